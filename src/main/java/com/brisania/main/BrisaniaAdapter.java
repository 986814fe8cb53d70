/*
 * Base list adapter that gives its subclasses shared state and UI helpers: the signed-in uid from
 * preferences, the shared HTTP headers, server URL prefixes and an image loader. On its own it
 * reports no rows. The helpers turn a Date into a relative time label, strip HTML to plain text,
 * show icon toasts and timed messages, run two reusable loading dialogs, and open confirm and
 * input dialogs. The timed message and input dialogs post delayed work through new Handler(), so
 * they must be called on a thread with a Looper, normally the UI thread.
 */
package com.brisania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.common.ViewHandleUtils;
import com.brisania.http.BrisaniaApi;
import com.brisania.interfaces.OnSureClick;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaCommDialog;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.BrisaniaMsg;
import com.brisania.widgets.LoadingDialog;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.http.HttpHeaders;

public class BrisaniaAdapter extends BaseAdapter{
	/**
	 * One process-wide loader instance, shared by every adapter built on this class.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected int mHttpStatusCode;
	protected SimpleDateFormat dateformat;
	protected SimpleDateFormat timeformat;
	protected String nickname;
	protected long UAttachmentId;
	protected long uid;
	protected Context mContext;
	/**
	 * Labels for visibility levels, indexed 0 to 2: private, semi-public, public.
	 */
	protected String[] mPublicLevel={"私密","半公开","公开"};
	public static final String BASEURL = "http://www.kidsdiary.example";
	/**
	 * Download path prefixes built on BASEURL, so changing BASEURL moves both of them.
	 */
	public static final String ATTACHMENTURL = BASEURL + "/commons/attachment/download/";
	public static final String USERCENTERAVATAR = BASEURL + "/commons/ucenter/attachment/download/";
	/**
	 * The constructor assigns the same object as the static BrisaniaApi.requestHeaders, so a
	 * header changed through either reference is seen by both.
	 */
	public HttpHeaders requestHeaders;//传递到后台的Http Headers
	/**
	 * Declared as ProgressDialog but filled with a LoadingDialog; created on first use and kept
	 * apart from progressDialog.
	 */
	private ProgressDialog trProgressDialog;
	private LoadingDialog progressDialog;
	private BrisaniaMsg mBrisaniaMsg;
	
	public BrisaniaAdapter(Context context) {
		super();
		// Falls back to 0 when no "uid" preference is stored; it is read once, so a later login
		// does not update this adapter.
		uid = PreferencesUtils.getLong(context, "uid", 0);
		mContext = context;
		requestHeaders = BrisaniaApi.requestHeaders;
	}
	
	/**
	 * The base adapter reports zero rows and returns a null item, id and view, so a list shows
	 * nothing unless these are overridden.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/*
	 * 计算时间差函数
	 * @param CommentCreatedDate 时间格式，Data类型
	 * @return 当时间差值大于1周，则显示日期，如：2014-03-04 10:00:00
	 *   
	 */
	public String getCommentTimeGap(Date CommentCreatedDate){
		// Gap in milliseconds between now and the given date: positive means the date is in the
		// past. A null date throws a NullPointerException here.
		Long gap = new Date(System.currentTimeMillis()).getTime() - CommentCreatedDate.getTime();
		// A gap of exactly 0 takes the future branch and yields "0" with the seconds-later suffix.
		if(gap > 0){
			// 604800000 ms is seven days; older dates fall through to a formatted date instead.
			if(Math.abs(gap) <= 604800000){
				if(gap >= 86400000){
					// Each unit is rounded, not truncated. For example, 90 minutes = 5400000 ms
					// passes the hour check, and 5400000/3600000f = 1.5 rounds to 2, giving "2
					// hours ago".
					return Math.abs(Math.round(gap/86400000f)) + "天前";
				}else if(gap >= 3600000){
					return Math.abs(Math.round(gap/3600000f)) + "小时前";
				}else if(gap >= 60000){
					return Math.abs(Math.round(gap/60000f)) + "分钟前";
				}else {
					return Math.abs(Math.round(gap/1000f)) + "秒前";
				}
			}else{
				// More than a week in the past shows the full date and time; a new formatter is
				// built per call.
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = mFormat.format(CommentCreatedDate);
				return date;
			}
		}else{
			// Future dates use the absolute gap for the thresholds, with the same one-week cutoff.
			if(Math.abs(gap) <= 604800000){
				if(Math.abs(gap) >= 86400000){
					return Math.abs(Math.round(gap/86400000f)) + "天后";
				}else if(Math.abs(gap) >= 3600000){
					return Math.abs(Math.round(gap/3600000f)) + "小时后";
				}else if(Math.abs(gap) >= 60000){
					return Math.abs(Math.round(gap/60000f)) + "分钟后";
				}else {
					return Math.abs(Math.round(gap/1000f)) + "秒后";
				}
			}else{
				// More than a week ahead shows the date only, prefixed with "in the future".
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = mFormat.format(CommentCreatedDate);
				return "在未来 " + date;
			}
		}
	}
	
	/*
	 * 还原html转义字符
	 * @return 还原后的字符串
	 *   
	 */
	public String HtmlFliterReverse(String in) {
		// A null input throws on the first replaceAll. None of the patterns contain regex
		// metacharacters, so each is matched literally.
		String out = in;
		// "&amp;" is handled first, so an entity it exposes is decoded by a later step: "&amp;lt;"
		// becomes "&lt;" and then "<".
		out = out.replaceAll("&amp;", "&");
		out = out.replaceAll("&lt;", "<");
		out = out.replaceAll("&gt;", ">");
		out = out.replaceAll("<br>", "\n");
		out = out.replaceAll("&quot;", "\"");
		out = out.replaceAll("&nbsp;", " ");
		out = out.replaceAll("&acute;", "\'");
		return out;
	}
	
	//Toast 居中对齐
	public void showSmileface(Object msg){
		CharSequence text = "";
		// An Integer is read as a string resource id. Any other type leaves text as the empty
		// literal, so no toast is shown.
		if (msg instanceof Integer) {
			text = mContext.getText((Integer) msg);
		} else if (msg instanceof String) {
			text = (String) msg;
		}
		if (text != null && text != "") {
			// Builds a custom toast view: a rounded, semi-transparent black vertical box with the
			// icon above white text, centred on screen. Padding values are raw pixels.
			final Toast toast = new Toast(mContext);
			// 外层布局管理器，用来管理icon和提示信息  
			final LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER);
			layout.setPadding(12, 12, 12, 12);
			layout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lParams);
			GradientDrawable gd = new GradientDrawable();
			// Alpha 200 out of 255 keeps the black background mostly opaque.
			gd.setColor(Color.parseColor("#000000"));
			gd.setAlpha(200);
			gd.setCornerRadius(5);
			layout.setBackgroundDrawable(gd);
			// icon
			final ImageView iconBbImageView = new ImageView(mContext);
			iconBbImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iconBbImageView.setBackgroundResource(R.drawable.smileface);
			// text  
			final TextView message = new TextView(mContext);
			message.setText(text);
			message.setTextColor(Color.parseColor("#FFFFFF"));
			// Text size is taken from BrisaniaHelper.px2sp(30) rather than a fixed sp value.
			message.setTextSize(BrisaniaHelper.px2sp(30));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			message.setPadding(48, 0, 48, 0);;
			// 添加各控件  
			layout.addView(iconBbImageView);
			layout.addView(message);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);  
			toast.show();
		}
	}
	/**
	 * Same layout and rules as showSmileface; only the icon drawable differs.
	 */
	public void showCryFace(Object msg){
		CharSequence text = "";
		if (msg instanceof Integer) {
			text = mContext.getText((Integer) msg);
		} else if (msg instanceof String) {
			text = (String) msg;
		}
		if (text != null && text != "") {
			final Toast toast = new Toast(mContext);
			// 外层布局管理器，用来管理icon和提示信息  
			final LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER);
			layout.setPadding(12, 12, 12, 12);
			layout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lParams);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#000000"));
			gd.setAlpha(200);
			gd.setCornerRadius(5);
			layout.setBackgroundDrawable(gd);
			// icon
			final ImageView iconBbImageView = new ImageView(mContext);
			iconBbImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iconBbImageView.setBackgroundResource(R.drawable.cryface);
			// text  
			final TextView message = new TextView(mContext);
			message.setText(text);
			message.setTextColor(Color.parseColor("#FFFFFF"));
			message.setTextSize(BrisaniaHelper.px2sp(30));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			message.setPadding(48, 0, 48, 0);;
			// 添加各控件  
			layout.addView(iconBbImageView);
			layout.addView(message);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);  
			toast.show();
		}
	}
	/** 统一显示提示toast框
	 * @param msg toast中显示的信息
	 */
	public void showBrisaniaCenterToast(String msg) {
		// Delegates to PromptTool, passing this adapter's context.
		PromptTool.showBrisaniaCenterToast(mContext, msg);
	}

	/**
	 * Lazily creates one dialog and reuses it on later calls. Calling show again while it is
	 * visible does not stack a second dialog.
	 */
	public void showProgressDialog() {
		if (trProgressDialog == null) {
			trProgressDialog = new LoadingDialog(mContext);
			trProgressDialog.setIndeterminate(true);
		}
		trProgressDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing if the dialog was never created.
		if (trProgressDialog != null) {
			trProgressDialog.dismiss();
		}
	}
	/**
	 *  loading框
	 */
	public void showLoadingProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(mContext,R.style.TransparentProgressDialog);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.show();
	}
	/**
	 * 隐藏progressDialog
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * html 过滤
	 * 
	 */
	public String getHtmlText(String text){
		// Null gives an empty string. Otherwise Html.fromHtml drops tags and decodes entities, and
		// HtmlFliterReverse then replaces any entity text still left.
		String htmlText = "";
		if (text == null) {
			htmlText = "";
		} else {
			@SuppressWarnings("deprecation")
			String temp = Html.fromHtml(text).toString();
			htmlText = HtmlFliterReverse(temp);
		}
		return htmlText;
	}
	/**
	 * msg
	 * 
	 * @param msg 内容
	 * @param timeout 超时时间（秒）
	 */
	public void showMsg(String msg, final int timeout) {
		// Skips null or empty-literal messages, and does nothing while a previous message is still
		// showing, so calls made during that time are dropped rather than queued.
		if (msg != null && msg != "" && !(mBrisaniaMsg != null && mBrisaniaMsg.isShowing())) {
			mBrisaniaMsg = new BrisaniaMsg(mContext, msg);
			mBrisaniaMsg.show();
			Handler handler = new Handler();
			// The timeout is in seconds: a value of 3 posts the dismissal 3000 ms later. The
			// runnable reads the field when it runs, not the instance created here.
			handler.postDelayed(new Runnable() {
			public void run() {
				if (mBrisaniaMsg.isShowing())
					mBrisaniaMsg.dismiss();
				}
			}, timeout * 1000);
		}
	}
	/**
	 * Serialises with a new Jackson ObjectMapper on each call. It returns null on failure and logs
	 * the error only when DebugConfig.debug is set.
	 */
	protected String getJson(Object object) {
		String json = null;
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			json = objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.main.BrisaniaAdapter.getJson ~~~ " + e.toString());
		}
		return json;
	}
	/**
	 * 确认dialog
	 * 
	 */
	protected void ShowSureDialog(final Context context,
			Object headlineText, Object leftBtnText, Object rightBtnText,
			Object content, final OnSureClick onClick) {
		// Both buttons dismiss the dialog before calling back: left passes true, right passes
		// false, and a null listener just closes it. The content object goes to the dialog's edit
		// text field.
		final BrisaniaCommDialog mBrisaniaDialog = new BrisaniaCommDialog(context);
		mBrisaniaDialog.getmBrisaniaDialogView().getLeftBtn()
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mBrisaniaDialog.dismiss();
						if (onClick != null) {
							onClick.onClick(true);
						}
					}
				});
		mBrisaniaDialog.getmBrisaniaDialogView().getRightBtn()
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mBrisaniaDialog.dismiss();
						if (onClick != null) {
							onClick.onClick(false);
						}
					}
				});
		mBrisaniaDialog.getmBrisaniaDialogView().setHeadline(headlineText);
		mBrisaniaDialog.getmBrisaniaDialogView().setEditText(content);
		mBrisaniaDialog.getmBrisaniaDialogView().setBtnText(leftBtnText,rightBtnText);
		mBrisaniaDialog.show();
	}
	/**
	 * 输入框dialog
	 * 
	 */
	protected void showInputAlert(CharSequence text, String content,
			final BrisaniaFragment.OnAlertClickListener okListener,
			final BrisaniaFragment.OnAlertClickListener cancelListener) {
		// The OK button does not dismiss the alert; the listener gets the alert and decides
		// whether to close it. Cancel dismisses first and then reports the current text.
		final BrisaniaInputAlert mBrisaniaInputAlert = new BrisaniaInputAlert(mContext);
		mBrisaniaInputAlert.getInputAlertView().getOkBtn()
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (okListener != null) {
							okListener.onClick(mBrisaniaInputAlert.getText(),mBrisaniaInputAlert);
						}
					}
				});

		mBrisaniaInputAlert.getInputAlertView().getCancelBtn()
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mBrisaniaInputAlert.dismiss();
						if (cancelListener != null) {
							cancelListener.onClick(mBrisaniaInputAlert.getText(),mBrisaniaInputAlert);
						}
					}
				});
		mBrisaniaInputAlert.getInputAlertView().getHeadline().setText(text);
		mBrisaniaInputAlert.getInputAlertView().getInput().setHint(content);
		mBrisaniaInputAlert.show();
		//0.5秒后弹出输入框
		Handler handler = new Handler();  
		handler.postDelayed(new Runnable(){  
		    public void run() {  
		    	// toggleSoftInput flips the keyboard's current state rather than forcing it open,
		    	// half a second after the alert is shown.
		    	InputMethodManager inputManager = (InputMethodManager) mBrisaniaInputAlert.getInputAlertView().getInput().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		    }  
		 }, 500);  
	}
	/**
	 * 输入框dialog
	 * 
	 */
	public void showInputAlert(CharSequence text, String content,
							   final BrisaniaBase.OnAlertClickListener okListener,
							   final BrisaniaBase.OnAlertClickListener cancelListener) {
		final BrisaniaInputAlert mBrisaniaInputAlert = new BrisaniaInputAlert(mContext);
		mBrisaniaInputAlert.getInputAlertView().getOkBtn()
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (okListener != null) {
							okListener.onClick(mBrisaniaInputAlert.getText(),mBrisaniaInputAlert);
						}
					}
				});

		mBrisaniaInputAlert.getInputAlertView().getCancelBtn()
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mBrisaniaInputAlert.dismiss();
						if (cancelListener != null) {
							cancelListener.onClick(mBrisaniaInputAlert.getText(),mBrisaniaInputAlert);
						}
					}
				});
		// Cancelling by back key or an outside touch skips the Cancel button, so the keyboard is
		// removed here instead.
		mBrisaniaInputAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ViewHandleUtils.deleteKeyBoardForce(mContext);
			}
		});
		mBrisaniaInputAlert.getInputAlertView().getHeadline().setText(text);
		mBrisaniaInputAlert.getInputAlertView().getInput().setHint(content);
		mBrisaniaInputAlert.show();
		//0.5秒后弹出输入框
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run() {
				// Opens the keyboard on the input field once the 500 ms delay has passed after
				// show.
				ViewHandleUtils.showKeyBoard(mContext, mBrisaniaInputAlert.getInputAlertView().getInput());
			}
		}, 500);
	}
}
