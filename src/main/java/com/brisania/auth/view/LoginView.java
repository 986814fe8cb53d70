/*
 * Builds a login form in code inside a RelativeLayout: an account field with suffix autocomplete
 * and a tap-to-clear icon, a password field, a login button, two hidden buttons in the sina and QQ
 * fields, and two text links underneath. The constructor runs the builders one after another. Each
 * child is placed with BELOW rules that point at ids given to children from other builders, so the
 * id constants are what tie the widgets together. Getters hand the widgets to the caller, which
 * attaches click and submit handling; this view itself handles only layout, the clear icon and the
 * suggestion list.
 */
package com.brisania.auth.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.auth.adapter.AutoCompleteTextAdapter;
import com.brisania.common.DebugConfig;
import com.brisania.widgets.DelEditText;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginView extends RelativeLayout {
	protected Context context;
	/**
	 * Child view ids. The layout rules refer to ID_TITLE, ID_MOREONE, ID_MORE, ID_LOGIN and
	 * ID_OTHER, so these values must stay distinct from one another.
	 */
	protected static final int ID_TEXT=20;
	protected static final int MAGIN=410;
	protected static final int ID_OTHER=30;
	protected static final int ID_LOGIN=40;
	protected static final int ID_LABLE=50;
	protected static final int ID_TITLE=60;
	protected static final int ID_TITLEIMAGE=70;
	protected static final int ID_TITLEJIANTOU=80;
	protected static final int ID_MOREONE=90;
	protected static final int ID_MORE=10;
	protected static final int ID_FORGET=100;
	protected QEditText mAccount;
	protected EditText mPassword;
	protected TextView QQ;
	protected TextView sina;
	protected TextView mLogin;
	protected TextView mRegisterNew;
	protected TextView line; 
	protected TextView findCode;
	private GradientDrawable mGradientNormal;
	private GradientDrawable mGradientChange;
	
	/**
	 * Replaced with a new list on every edit whose text has no @, then wrapped in a new adapter.
	 */
	private ArrayList<String> mList;//自动填充数据
	
	/**
	 * The getters return the live child widgets, so callers read input and attach listeners
	 * through them.
	 */
	public TextView getQQ() {
		return QQ;
	}


	public TextView getSina() {
		return sina;
	}
	
	public TextView getmLogin() {
		return mLogin;
	}

	public EditText getmAccount() {
		return mAccount;
	}

	public EditText getmPassword() {
		return mPassword;
	}

	public TextView getmRegisterNew() {
		return mRegisterNew;
	}
	
	public TextView getFindCode() {
		return findCode;
	}

	public LoginView(Context context) {
		super(context);
		this.context=context;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.parseColor("#EEEEEE"));
		setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
		setFocusable(false);
		// RelativeLayout resolves the BELOW rules by id when it lays out, not in the order
		// children are added, so rules can point at children created by another builder.
		setMore();
		setLogin();
		setRegisterAndLogin();
		setOtherLogin();
		setFindCode();
	}

	protected void setMore(){
		// Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
		// top corners are rounded; the password field below uses the mirror array so the two
		// fields stack as one rounded box.
		mAccount=new QEditText(getContext(), new float[]{5,5,5,5,0,0,0,0});
		mAccount.setSingleLine(true);
		mAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		RelativeLayout.LayoutParams mAccountRLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mAccountRLP.addRule(RelativeLayout.BELOW, ID_TITLE);
		this.addView(mAccount, mAccountRLP);
		mAccount.setId(ID_MOREONE);
		mAccount.setSingleLine(true);
		mAccount.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mAccount.setTextSize(BrisaniaHelper.px2sp(22));
		mAccount.setFocusable(true);
		mAccount.setRawInputType(InputType.TYPE_CLASS_TEXT);
		mAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mAccount.setPadding(BrisaniaHelper.px2dim(10),BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		mAccount.setHint(R.string.hint_login_enter_email_or_nickname);
		mAccount.addTextChangedListener(new TextWatcher() {
			// Starts true to match the field having no icon, so the drawable is swapped only when
			// the text goes from empty to non-empty or back.
			private boolean isnull=true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					if (!isnull) {
						mAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						isnull = true;
					}
				}else {
					if (isnull) {
						mAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_cancel), null);
						isnull = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}

			@Override
			public void afterTextChanged(Editable s) {
				//未输入@时，为输入内容补全邮箱后缀
				if (!isQString(s.toString())) {
					if (DebugConfig.debug) {
						Log.v("QiLog", "LoginView.afterTextChanged ~~~ "+s.toString()+isQString(s.toString()));
					}
					mList=new ArrayList<String>();
					for (int i=0; i<BrisaniaHelper.mAutoCompleteList.length; i++) {
						mList.add(s+BrisaniaHelper.mAutoCompleteList[i]);
					}
					// A new adapter is created on each qualifying edit rather than updating the
					// old one.
					mAccount.setAdapter(new AutoCompleteTextAdapter(context, mList));
				}
			}
		});
		mAccount.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touch=false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX=(int) event.getX();
					// Treats a release in the rightmost strip as a tap on the clear icon. The
					// strip is the intrinsic width of icon_more_change plus px2dim(10): with a 400
					// px wide view, a 32 px icon and 10 px of padding, any x above 358 qualifies,
					// but only while the field has text.
					if (curX>v.getWidth()-getResources().getDrawable(R.drawable.icon_more_change).getIntrinsicWidth()-BrisaniaHelper.px2dim(10)
							&& !TextUtils.isEmpty(mAccount.getText())) {
						// setText("") also fires the watcher, which resets isnull to true and
						// rebuilds the suggestions from the empty text.
						mAccount.setText("");
						mAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						// The tap is passed to the view while its input type is TYPE_NULL. The
						// cached type is then restored; skipping the restore would leave the field
						// with no input type.
						int cacheInputType=mAccount.getInputType();
						mAccount.setInputType(InputType.TYPE_NULL);
						mAccount.onTouchEvent(event);
						mAccount.setInputType(cacheInputType);
						touch=true;
					}
					break;

				default:
					break;
				}
				// Returning true consumes a handled clear tap so the default touch handling is
				// skipped; every other event returns false and is handled normally.
				return touch;
			}
		});
		mPassword=new DelEditText(getContext(), R.drawable.icon_cancel, null);
		this.addView(mPassword);
		RelativeLayout.LayoutParams mPasswordRLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPasswordRLP.addRule(RelativeLayout.BELOW, ID_MOREONE);
		mPassword.setPadding(BrisaniaHelper.px2dim(10),BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		mPassword.setId(ID_MORE);
		mPassword.setSingleLine(true);
		mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPassword.setTextSize(BrisaniaHelper.px2sp(22));
		mPassword.setLayoutParams(mPasswordRLP);
		// 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), which masks
		// the typed characters.
		mPassword.setInputType(129);
		mPassword.setHint(R.string.hint_login_enter_passcode);
		mPassword.setBackgroundDrawable(BrisaniaHelper.BrisaniaRadiiShape("#FFFFFF", new float[]{0,0,0,0,5,5,5,5}));
	}

	//判断字符串中是否包含@
	protected boolean isQString(String qrcode){
		// A null string counts as having no @, so the caller keeps rebuilding suggestions.
		if (qrcode==null) {
			return false;
		}
		else {
			boolean b = true;
			// "(.*.)" needs at least one character before the @, so "a@" and "ann@x" match but
			// "@x" does not and still gets suggestions.
			Pattern pattern = Pattern.compile("^(.*.)@.*+");
			Matcher mat = pattern.matcher(qrcode);
			if (!mat.find()) {
				b = false;
			}
			return b;	
		}
	}
	protected void setLogin(){
		mLogin=new TextView(context);
		mLogin.setId(ID_LOGIN);
		mLogin.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#AACF52", "#AACF52", 5));
		// Arguments are in the order normal, pressed, focused and unable, so the text is white
		// when enabled and idle, and grey when pressed or focused.
		mLogin.setTextColor(createColorStateList(Color.parseColor("#ffffff"), Color.parseColor("#979797"), Color.parseColor("#979797"),Color.parseColor("#32608e")));
		mLogin.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mLoginRLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchored to ID_MORE, the password field, so the button sits under both inputs.
		mLoginRLP.addRule(RelativeLayout.BELOW, ID_MORE);
		mLoginRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLoginRLP.setMargins(0, BrisaniaHelper.px2dim(20), 0, 0);
		mLogin.setGravity(Gravity.CENTER);
		mLogin.setText(R.string.login);
		mLogin.setTextSize(BrisaniaHelper.px2sp(30));
		this.addView(mLogin, mLoginRLP);
		setIT();
	}

	private void setIT(){
	}

	protected void setOtherLogin(){
		// mGradientNormal and mGradientChange are each created once and passed to
		// BrisaniaShapeDrawableList for both the sina and QQ backgrounds.
		mGradientNormal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#F0F0F0"),Color.parseColor("#FDFDFD"),Color.parseColor("#F0F0F0")});
		mGradientNormal.setCornerRadius(5f);
		mGradientNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		mGradientChange = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#E6E6E6"),Color.parseColor("#EDEDED"),Color.parseColor("#E6E6E6")});
		mGradientChange.setCornerRadius(5f);
		mGradientChange.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, ID_LOGIN);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(0, BrisaniaHelper.px2dim(20), 0, 0);
		sina = new TextView(context);
		sina.setGravity(Gravity.CENTER);
		sina.setId(ID_OTHER);
		sina.setText(R.string.login_via_sina);
		sina.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#5FA863"));
		sina.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeDrawableList(mGradientChange, mGradientNormal));
		sina.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
		sina.setTextSize(BrisaniaHelper.px2sp(25));
		sina.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10));
		sina.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.login_icon_sina), null, null, null);
		addView(sina, params);
		// sina is GONE but keeps ID_OTHER. RelativeLayout follows a GONE anchor's own BELOW rule,
		// so views placed below ID_OTHER end up below the login button.
		sina.setVisibility(View.GONE);//隐藏新浪、腾讯登录
		RelativeLayout.LayoutParams params1= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.BELOW, ID_LOGIN);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.setMargins(0, BrisaniaHelper.px2dim(20), 0, 0);
		QQ = new TextView(context);
		QQ.setGravity(Gravity.CENTER);
		QQ.setText(R.string.login_via_qq);
		QQ.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#5FA863"));
		QQ.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
		QQ.setTextSize(BrisaniaHelper.px2sp(25));
		QQ.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10));
		QQ.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.login_icon_qq), null, null, null);
		QQ.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeDrawableList(mGradientChange, mGradientNormal));
		// QQ has no id, so no rule can anchor to it; it is only right-aligned opposite sina.
		QQ.setVisibility(View.GONE);
		addView(QQ, params1);
	}
	
	private void setFindCode(){
		findCode = new TextView(context);
		findCode.setId(ID_FORGET);
		RelativeLayout.LayoutParams lpt=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Left-aligned under ID_OTHER, while mRegisterNew is right-aligned under the same anchor,
		// so the two links share one row.
		lpt.addRule(RelativeLayout.BELOW, ID_OTHER);
		lpt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpt.setMargins(0, BrisaniaHelper.px2dim(20), 0, 0);
		findCode.setLayoutParams(lpt);
		findCode.setText(R.string.text_pass_forget);
		findCode.setGravity(Gravity.CENTER);
		findCode.setTextSize(BrisaniaHelper.px2sp(20));
		findCode.setTextColor(BrisaniaHelper.BrisaniaColorList("#AACF52", "#AACF52"));
		findCode.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
		addView(findCode);
	}

	protected void setRegisterAndLogin(){
		mRegisterNew=new TextView(context);
		RelativeLayout.LayoutParams mRegisterNewRLP=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Same anchor and top margin as findCode, on the opposite side.
		mRegisterNewRLP.addRule(RelativeLayout.BELOW, ID_OTHER);
		mRegisterNewRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRegisterNewRLP.setMargins(0, BrisaniaHelper.px2dim(20), 0, 0);
		mRegisterNew.setGravity(Gravity.CENTER);
		mRegisterNew.setText(R.string.signin);
		mRegisterNew.setTextSize(BrisaniaHelper.px2sp(20));
		mRegisterNew.setTextColor(BrisaniaHelper.BrisaniaColorList("#AACF52", "#AACF52"));
		mRegisterNew.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
		addView(mRegisterNew, mRegisterNewRLP);
	}

	/**
	 * *
	 * @param normal 	颜色
	 * @param pressed	颜色
	 * @param focused	颜色
	 * @param unable	颜色
	 * 
	 * 	如果不需要特殊显示，必须把不需要特殊的在下面的states中去除，否则无效。
	 * @return colors.主要用来TextView或者Button的文字颜色列表
	 */
	public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable){
		// ColorStateList uses the first state set that matches, top to bottom. Enabled and pressed
		// gives pressed; enabled and focused gives focused; any other enabled state gives normal;
		// disabled but focused gives focused; disabled in a focused window gives unable; anything
		// else falls through to the empty set and gives normal.
		int[] colors=new int[]{pressed,focused,normal,focused,unable,normal};
		int[][] states=new int[6][];
		states[0]=new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled};
		states[1]=new int[]{android.R.attr.state_enabled,android.R.attr.state_focused};
		states[2]=new int[]{android.R.attr.state_enabled};
		states[3]=new int[]{android.R.attr.state_focused};
		states[4]=new int[]{android.R.attr.state_window_focused};
		states[5]=new int[]{};
		return new ColorStateList(states, colors);
	}

	/**
	 * The account field: an AutoCompleteTextView that paints its own rounded white background
	 * using the corner radii passed in.
	 */
	private class QEditText extends AutoCompleteTextView{
		float[] mRadiusArray;
		private final GradientDrawable mGradientDrawable;
		public QEditText(Context context, float[] RadiusArray) {
			super(context);
			mRadiusArray=RadiusArray;
			mGradientDrawable=new GradientDrawable();
		}

		@Override
		/**
		 * 绘制线条
		 */
		protected void onDraw(Canvas canvas) {
			// Draws a 3 px line along the bottom edge using the view's own text paint, then
			// reapplies the rounded white background on every draw before the normal text drawing
			// runs.
			Paint paint = getPaint();
			paint.setColor(Color.parseColor("#F2F2F2"));
			paint.setStrokeWidth(3);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
			mGradientDrawable.setCornerRadii(mRadiusArray);
			mGradientDrawable.setColor(Color.parseColor("#FFFFFF"));
			setBackgroundDrawable(mGradientDrawable);
			super.onDraw(canvas);
		};
	}

}
