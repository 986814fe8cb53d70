/*
 * The base activity for every screen. onCreate adds it to BrisaniaApplication's list, so the
 * application's exit() can close it. onCreate also measures the screen and opens the database
 * handles. onDestroy removes it and closes the dialogs, hints, popup and cursor it may still hold.
 * The request header fields point at the same objects as BrisaniaApi, so a header set anywhere is
 * seen by every screen's requests. The remaining methods are independent helpers that subclasses
 * call: upload services, toasts and dialogs, text checks, picture handling and the bottom bar
 * data.
 */
package com.brisania.main;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.Adjustment;
import com.brisania.common.DebugConfig;
import com.brisania.common.ViewHandleUtils;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyRoleView;
import com.brisania.http.BrisaniaApi;
import com.brisania.interfaces.OnSureClick;
import com.brisania.publish.data.ImageBean;
import com.brisania.service.UploadService;
import com.brisania.service.UploadTimeFlowService;
import com.brisania.tool.NotificationTool;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaHint;
import com.brisania.widgets.BrisaniaHintLast;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.BrisaniaMsg;
import com.brisania.widgets.LoadingDialog;
import com.brisania.xutils.PreferencesUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.springframework.http.HttpHeaders;
import org.xutils.DbManager;

/**
 * Base of every screen: registers itself with BrisaniaApplication, and holds the shared request
 * headers, image loader, database handles, date formats and the dialog, toast, picture and upload
 * helpers the screens use.
 */
public class BrisaniaBase extends FragmentActivity {

	private static final String TAG = "BrisaniaBase";
	/** id of the "saving picture" notification shown by showSaving/showSaved */
	private static final int NOTIFICATION_ID_SAVE_PICTURE = 996;

	public static final String BASEURL = BrisaniaApi.BASEURL;
	public static final String ATTACHMENTURL = BASEURL + "/commons/attachment/download/";
	public static final String USERCENTERAVATAR = BASEURL + "/commons/ucenter/attachment/download/";

	/**
	 * ImageLoader.getInstance returns the single shared Universal Image Loader instance.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected int mHttpStatusCode;
	/** Headers for RestTemplate calls; shared with BrisaniaApi so a login updates every screen */
	public HttpHeaders requestHeaders = BrisaniaApi.requestHeaders;
	/** Headers for Volley calls; shared with BrisaniaApi */
	public Map<String, String> volleyHeaders = BrisaniaApi.volleyHeaders;

	/**
	 * SimpleDateFormat keeps mutable state, so each of these per-activity instances should be used
	 * from one thread only.
	 */
	protected SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	protected SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** format of the "上次刷新" label of pull-to-refresh lists */
	protected SimpleDateFormat lastTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** server time minus local time, saved at start-up as "TimeDifference" */
	protected Long mTimeDifference = 0L;

	protected ContentResolver mContentResolver;
	/**
	 * Closed in onDestroy if a subclass leaves it open.
	 */
	protected Cursor mCursor;
	protected DbManager dbManager;
	/** old xUtils database helper some screens still use */
	protected DbUtils mDbUtils;

	protected Timer mTimer;
	protected TimerTask mTimerTask;
	protected int delay = 5000;
	protected int period = 1000;

	private Adjustment mAdjustment;
	/**
	 * progressDialog is shared by showLoadingProgressDialog and showProgressDialog(String) and
	 * closed by dismissProgressDialog. trProgressDialog belongs to showProgressDialog() and
	 * hideProgressDialog. Each is created once, on first use, and then reused.
	 */
	private LoadingDialog progressDialog;
	private ProgressDialog trProgressDialog;
	private BrisaniaMsg mBrisaniaMsg;
	private BrisaniaHint mBrisaniaHint;
	private BrisaniaHintLast mBrisaniaHintLast;
	/**
	 * At most one popup is tracked; showCenterPopWindow closes the previous one first.
	 */
	private PopupWindow mPopupWindow;
	private NotificationTool mNotificationTool;

	/**
	 * Click listener of the input alert: text is what the user typed.
	 */
	public interface OnAlertClickListener {
		/**
		 * The alert is passed in so the listener can close it; the ok button does not dismiss it
		 * by itself.
		 */
		void onClick(String text, BrisaniaInputAlert alert);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes right after super, so even a subclass that fails later in onCreate is
		// on the application's list.
		BrisaniaApplication.getInstance().addActivity(this);

		// screen size, densities and the design scale that px2dim/px2dip/px2sp work with
		BrisaniaHelper.initAppInfo(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Adjustment takes the height, then the width, then the scaled density.
		mAdjustment = new Adjustment(dm.heightPixels, dm.widthPixels, dm.scaledDensity);

		mContentResolver = getContentResolver();
		dbManager = BrisaniaApplication.getDbManager();
		try {
			// When creation fails, mDbUtils stays null, and screens that use it must check for
			// that.
			mDbUtils = DbUtils.create(this);
		} catch (RuntimeException e) {
			// xUtils not initialised (the application does that in its onCreate)
			Log.e(TAG, "DbUtils.create failed", e);
		}
		// Defaults to 0 when no server time has ever been stored.
		mTimeDifference = PreferencesUtils.getLong(this, "TimeDifference", 0L);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The activity leaves the application's list first. Every window it owns is then closed
		// before super.onDestroy, so no dialog outlives the activity.
		BrisaniaApplication.getInstance().removeActivity(this);
		dismissProgressDialog();
		hideProgressDialog();
		hideLoading();
		dismissPopWindow();
		if (mBrisaniaHintLast != null && mBrisaniaHintLast.isShowing()) {
			mBrisaniaHintLast.dismiss();
		}
		if (mBrisaniaMsg != null && mBrisaniaMsg.isShowing()) {
			mBrisaniaMsg.dismiss();
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}

	public Adjustment getAdjustment() {
		// Null until onCreate has run.
		return mAdjustment;
	}

	/*------------------------------ 上传 ------------------------------*/

	/**
	 * Starts the service that uploads the pictures, events and diaries saved offline.
	 */
	public void StartUpLoad() {
		// Starting a service that is already running only delivers another start request to it.
		startService(new Intent(this, UploadService.class));
	}

	/**
	 * Starts the service that posts the time flows saved offline.
	 */
	public void StartUpLoadTimeFlowInfo() {
		startService(new Intent(this, UploadTimeFlowService.class));
	}

	public void StopUpLoad() {
		// Stops both upload services; stopping a service that is not running has no effect.
		stopService(new Intent(this, UploadService.class));
		stopService(new Intent(this, UploadTimeFlowService.class));
	}

	/*------------------------------ 提示 ------------------------------*/

	/** 统一显示提示toast框 */
	public void showBrisaniaCenterToast(String msg) {
		PromptTool.showBrisaniaCenterToast(this, msg);
	}

	public void showBrisaniaTopToast(String msg) {
		PromptTool.showBrisaniaTopToast(this, msg);
	}

	/**
	 * Top toast shown for about duration milliseconds.
	 */
	public void showBrisaniaTopToast(String msg, int duration) {
		// A Toast offers only short or long durations, so a duration over 2000 picks LONG and 2000
		// or less picks SHORT. A Handler then cancels the toast after duration ms: 1500 gives a
		// SHORT toast closed at 1.5 s, and 3000 a LONG one closed at 3 s. Call this from a thread
		// with a Looper, such as the UI thread.
		if (msg == null || msg.length() == 0) {
			return;
		}
		final Toast toast = new Toast(this);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#000000"));
		gd.setAlpha(180);
		gd.setCornerRadius(5);
		TextView tv = new TextView(this);
		tv.setTextSize(BrisaniaHelper.px2sp(30));
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setBackgroundDrawable(gd);
		tv.setText(msg);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dip(10));
		toast.setView(tv);
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, BrisaniaHelper.px2dim(80));
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}

	/**
	 * Hint box at the bottom centre that closes itself after two seconds.
	 */
	public void showBrisaniaHintLast(String msg) {
		// An empty message or a finishing activity shows nothing. A hint already showing is
		// replaced. The delayed close holds its own reference, so it closes only this hint: A
		// shown at 0 s is replaced by B at 1 s, A's check at 2 s does nothing, and B closes at 3
		// s.
		if (msg == null || msg.length() == 0 || isFinishing()) {
			return;
		}
		if (mBrisaniaHintLast != null && mBrisaniaHintLast.isShowing()) {
			mBrisaniaHintLast.dismiss();
		}
		mBrisaniaHintLast = new BrisaniaHintLast(this, msg);
		mBrisaniaHintLast.show();
		final BrisaniaHintLast hint = mBrisaniaHintLast;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (hint.isShowing()) {
					hint.dismiss();
				}
			}
		}, 2000);
	}

	/**
	 * Short bottom toast.
	 */
	public void showBrisaniaToastLast(String msg) {
		PromptTool.showBrisaniaBottomToast(this, msg);
	}

	/**
	 * An Integer is read as a string resource and a CharSequence is shown as text; any other
	 * object shows nothing.
	 */
	public void showCryFace(Object msg) {
		showFaceToast(this, msg, R.drawable.cryface);
	}

	public void showCryFace(Context context, int resId) {
		// A null context falls back to this activity.
		showFaceToast(context != null ? context : this, Integer.valueOf(resId), R.drawable.cryface);
	}

	public void showSmileyFace(Object msg) {
		showFaceToast(this, msg, R.drawable.smileface);
	}

	public void showSmileyFace(Context context, int resId) {
		showFaceToast(context != null ? context : this, Integer.valueOf(resId), R.drawable.smileface);
	}

	/**
	 * Toast 居中对齐: an icon above the message on a dark rounded box.
	 */
	static void showFaceToast(Context context, Object msg, int icon) {
		// Without a context, or when the resolved text is empty, no toast is shown. The paddings
		// are raw pixels, while the text size goes through BrisaniaHelper.px2sp.
		if (context == null) {
			return;
		}
		CharSequence text = "";
		if (msg instanceof Integer) {
			text = context.getText((Integer) msg);
		} else if (msg instanceof CharSequence) {
			text = (CharSequence) msg;
		}
		if (text == null || text.length() == 0) {
			return;
		}
		Toast toast = new Toast(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(12, 12, 12, 12);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#000000"));
		gd.setAlpha(200);
		gd.setCornerRadius(5);
		layout.setBackgroundDrawable(gd);
		ImageView iconView = new ImageView(context);
		iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iconView.setBackgroundResource(icon);
		TextView message = new TextView(context);
		message.setText(text);
		message.setTextColor(Color.parseColor("#FFFFFF"));
		message.setTextSize(BrisaniaHelper.px2sp(30));
		message.setGravity(Gravity.CENTER);
		message.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		message.setPadding(48, 0, 48, 0);
		layout.addView(iconView);
		layout.addView(message);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * msg
	 *
	 * @param msg 内容
	 * @param timeout 超时时间（秒）
	 */
	public void showMsg(String msg, final int timeout) {
		// Skipped while another message is still showing. timeout is in seconds and becomes
		// milliseconds below, so the default of 2 closes the box after 2000 ms. The local copy
		// makes the delayed close act only on this box.
		if (msg != null && msg.length() > 0 && !(mBrisaniaMsg != null && mBrisaniaMsg.isShowing())) {
			mBrisaniaMsg = new BrisaniaMsg(this, msg);
			mBrisaniaMsg.show();
			final BrisaniaMsg shown = mBrisaniaMsg;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (shown.isShowing())
						shown.dismiss();
				}
			}, timeout * 1000);
		}
	}

	public void showMsg(String msg) {
		showMsg(msg, 2);
	}

	/*------------------------------ 进度框 ------------------------------*/

	/**
	 * loading框
	 */
	public void showLoadingProgressDialog() {
		// Nothing is shown once the activity is finishing, since a dialog cannot be attached to a
		// finishing window.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, R.style.TransparentProgressDialog);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.show();
	}

	/**
	 * 隐藏progressDialog
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Progress dialog with a message, closed by dismissProgressDialog.
	 */
	public void showProgressDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, R.style.TransparentProgressDialog);
			progressDialog.setIndeterminate(true);
		}
		// The message stays on the shared dialog, so a later showLoadingProgressDialog shows it
		// again.
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void showProgressDialog() {
		// Uses the second dialog, built without the transparent style; close it with
		// hideProgressDialog.
		if (trProgressDialog == null) {
			trProgressDialog = new LoadingDialog(this);
			trProgressDialog.setIndeterminate(true);
		}
		trProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (trProgressDialog != null && trProgressDialog.isShowing()) {
			trProgressDialog.dismiss();
		}
	}

	/**
	 * Shows a hint box with msg until hideLoading is called.
	 */
	public void showLoading(String msg) {
		if (isFinishing()) {
			return;
		}
		// Any previous hint is closed first, so at most one is open. hideLoading clears the field,
		// which makes repeated calls harmless.
		hideLoading();
		mBrisaniaHint = new BrisaniaHint(this, msg);
		mBrisaniaHint.show();
	}

	public void hideLoading() {
		if (mBrisaniaHint != null && mBrisaniaHint.isShowing()) {
			mBrisaniaHint.dismiss();
		}
		mBrisaniaHint = null;
	}

	/*------------------------------ 弹出框 ------------------------------*/

	/**
	 * Shows view in a full-screen popup window centred over parent.
	 */
	public void showCenterPopWindow(View view, View parent) {
		dismissPopWindow();
		// The popup fills the screen and takes focus. A background drawable is set so that touches
		// outside it and the back key can close it. A null parent falls back to the window's decor
		// view.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (parent == null) {
			parent = getWindow().getDecorView();
		}
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void dismissPopWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
	}

	/**
	 * 确认dialog
	 */
	protected void ShowSureDialog(final Context context, Object headlineText, Object leftBtnText,
			Object rightBtnText, Object content, final OnSureClick onClick) {
		// The same dialog BrisaniaHelper provides; the callback receives a Boolean telling which
		// button was pressed.
		BrisaniaHelper.ShowSureDialog(context, headlineText, leftBtnText, rightBtnText, content, onClick);
	}

	/**
	 * 输入框dialog: okListener gets the typed text (the alert stays open), cancel closes it.
	 */
	public void showInputAlert(CharSequence text, String content, final OnAlertClickListener okListener,
			final OnAlertClickListener cancelListener) {
		// The cancel button closes the alert before calling its listener, while the ok listener
		// decides for itself. A cancel by back or outside touch only forces the keyboard closed.
		// The keyboard is requested from a delayed post after show, so the input view is already
		// in the window.
		final Context context = this;
		final BrisaniaInputAlert mBrisaniaInputAlert = new BrisaniaInputAlert(context);
		mBrisaniaInputAlert.getInputAlertView().getOkBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
				}
			}
		});
		mBrisaniaInputAlert.getInputAlertView().getCancelBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBrisaniaInputAlert.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
				}
			}
		});
		mBrisaniaInputAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ViewHandleUtils.deleteKeyBoardForce(context);
			}
		});
		mBrisaniaInputAlert.getInputAlertView().getHeadline().setText(text);
		mBrisaniaInputAlert.getInputAlertView().getInput().setHint(content);
		mBrisaniaInputAlert.show();
		// 0.5秒后弹出输入框
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ViewHandleUtils.showKeyBoard(context, mBrisaniaInputAlert.getInputAlertView().getInput());
			}
		}, 500);
	}

	/**
	 * Hides the soft keyboard opened for editText.
	 */
	public void deleteKeyBoard(EditText editText) {
		if (editText == null) {
			return;
		}
		// The keyboard is closed through the window token of editText; a null editText is ignored.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/*------------------------------ 数据 ------------------------------*/

	/**
	 * Serialises object to JSON with Jackson; null when it cannot be written.
	 */
	protected String getJson(Object object) {
		String json = null;
		// A new ObjectMapper is built for each call. On failure, null is returned and the error is
		// logged only in debug builds.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			json = objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.main.BrisaniaBase.getJson ~~~ " + e.toString());
		}
		return json;
	}

	/**
	 * html 过滤
	 */
	public String getHtmlText(String text) {
		if (text == null) {
			return "";
		}
		// Html.fromHtml removes tags and decodes one level of entities, and the replacements
		// decode entities still left. For example "&amp;lt;" becomes "&lt;" and then "<". A null
		// input gives "".
		String out = Html.fromHtml(text).toString();
		out = out.replaceAll("&amp;", "&");
		out = out.replaceAll("&lt;", "<");
		out = out.replaceAll("&gt;", ">");
		out = out.replaceAll("<br>", "\n");
		out = out.replaceAll("&quot;", "\"");
		out = out.replaceAll("&nbsp;", " ");
		out = out.replaceAll("&acute;", "\'");
		return out;
	}

	/**
	 * Saves the ids of all the user's babies as "allBabyTid", comma separated.
	 */
	public void saveAllTid(List<AllBabyView> allBabyViews) {
		// Null entries are skipped, and a null or empty list stores "". Babies with ids 5 and 8
		// give "5,8".
		StringBuilder tids = new StringBuilder();
		if (allBabyViews != null) {
			for (int i = 0; i < allBabyViews.size(); i++) {
				if (allBabyViews.get(i) == null) {
					continue;
				}
				if (tids.length() > 0) {
					tids.append(",");
				}
				tids.append(allBabyViews.get(i).getId());
			}
		}
		PreferencesUtils.putString(this, "allBabyTid", tids.toString());
	}

	/**
	 * Drops later entries whose id was already seen, keeping the order of the rest.
	 */
	public void removeDuplicateWithOrder(List<AllBabyView> list) {
		if (list == null) {
			return;
		}
		// The list is changed in place, so it must support Iterator.remove. HashSet.add returns
		// false for an id already seen, and that entry is dropped; null entries are dropped too.
		// Ids [3, 5, 3, 7] become [3, 5, 7].
		Set<Long> ids = new HashSet<Long>();
		Iterator<AllBabyView> iterator = list.iterator();
		while (iterator.hasNext()) {
			AllBabyView view = iterator.next();
			if (view == null || !ids.add(view.getId())) {
				iterator.remove();
			}
		}
	}

	/**
	 * 获取角色: the nicknames of the roles, in order.
	 */
	protected String[] getRoleName(ArrayList<FamilyRoleView> familyRoleViews) {
		if (familyRoleViews == null) {
			// A null list gives an empty array, and a null nickname is copied as null.
			return new String[0];
		}
		String[] names = new String[familyRoleViews.size()];
		for (int i = 0; i < familyRoleViews.size(); i++) {
			names[i] = familyRoleViews.get(i).getNickname();
		}
		return names;
	}

	/**
	 * Midnight of the given day (month counted from 0) in milliseconds.
	 */
	public long getLongTimeFromCalendar(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear() also zeroes the milliseconds, so the result is exactly local midnight in the
		// default time zone. month 0 is January and 11 is December.
		calendar.clear();
		calendar.set(year, month, day, 0, 0, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Age of a baby born on birthdate at the date now, such as "1岁2个月3天" (BrisaniaHelper.getBabyYMD).
	 */
	public CharSequence getBabyYMD(Date now, Date birthdate, boolean simple) {
		return BrisaniaHelper.getBabyYMD(now, birthdate, simple);
	}


	/*------------------------------ 校验 ------------------------------*/

	/**
	 * False, with a hint, when text is empty.
	 */
	public boolean isTextString(String text) {
		// Text that is null or only whitespace counts as empty and shows a hint.
		if (text == null || text.trim().length() == 0) {
			showBrisaniaHintLast("说点什么吧~");
			return false;
		}
		return true;
	}

	public boolean isEmptyString(String text) {
		return text == null || text.trim().length() == 0;
	}

	public boolean isHttpString(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	/**
	 * 判断一个字符串是否是二维码相关的字符串
	 */
	protected boolean isQrCodeString(String qrcode) {
		if (qrcode == null) {
			return false;
		}
		// Only a string starting with the fixed prefix, in the same case, counts.
		return Pattern.compile("^meetlanbao.*").matcher(qrcode).find();
	}

	/**
	 * Nickname: 2 to 16 Chinese characters, letters, digits or underscores.
	 */
	public boolean isNameString(String name) {
		if (name == null) {
			return false;
		}
		return Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$", name);
	}

	public boolean isEmailString(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * Mainland mobile number: 11 digits starting with 1.
	 */
	public boolean isPhoneNO(String phone) {
		if (phone == null) {
			return false;
		}
		// The number has 11 digits: a 1, then a digit from 3 to 9, then nine more digits. A second
		// digit of 2 fails.
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/*------------------------------ 图片 ------------------------------*/

	public boolean isSDCARDMounted() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean hasSdCard() {
		return isSDCARDMounted();
	}

	/**
	 * Menu of the photo source popup: camera, album, cancel.
	 */
	protected List<Map<String, Object>> getPhotoFromMenu() {
		// A new list is built on each call. Its order gives the positions 0 camera, 1 album and 2
		// cancel.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "拍照");
		items.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "从相册获取");
		items.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "取消");
		items.add(map);
		return items;
	}

	/**
	 * Opens the system crop screen on uri, writing the result to outputUri.
	 */
	public void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY, int requestCode) {
		// The crop is fixed at 1:1. With return-data false, the crop screen writes the JPEG to
		// outputUri instead of putting the bitmap in the result Intent. If no activity handles the
		// crop action, startActivityForResult throws ActivityNotFoundException.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// The picture is decoded at full size with no sampling. null comes back on any error,
			// and also when the stream cannot be decoded.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Opens the system gallery; the picture comes back to onActivityResult with request code 11.
	 */
	public void intentToGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Subclasses compare this request code, 11, in onActivityResult.
		startActivityForResult(intent, 11);
	}

	/**
	 * The picture behind a gallery uri as an ImageBean (path and date taken), or null.
	 */
	public ImageBean getLocalPic(Uri uri) {
		if (uri == null) {
			return null;
		}
		ImageBean imageBean = null;
		Cursor cursor = null;
		try {
			// The DATA column is required: getColumnIndexOrThrow throws, which is caught, and null
			// is returned. A missing or 0 DATE_TAKEN falls back to the file's last-modified time.
			// A file uri with no row uses its path directly. The cursor is closed in every case.
			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				int dateIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				long date = dateIdx >= 0 ? cursor.getLong(dateIdx) : 0;
				if (path != null) {
					if (date == 0) {
						date = new File(path).lastModified();
					}
					imageBean = new ImageBean();
					imageBean.setPath(path);
					imageBean.setPhotoDate(date);
				}
			} else if ("file".equals(uri.getScheme())) {
				imageBean = new ImageBean();
				imageBean.setPath(uri.getPath());
				imageBean.setPhotoDate(new File(uri.getPath()).lastModified());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imageBean;
	}

	/**
	 * 读取图片属性：旋转的角度
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped. Flipped or transposed orientations and
			// unreadable files give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * JPEG of bitmap, Base64 encoded, or null.
	 */
	protected String getBase64PhotoFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compressed at quality 100. Base64.DEFAULT wraps the output in lines, so the text
		// contains newlines.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * The picture at path scaled down to about 1000 pixels, turned by degree and Base64 encoded;
	 * null when the file does not exist.
	 */
	public String getBase64ImgFromPath(String path, int degree) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size, without allocating pixels. The factor is the
		// larger of width/1000 and height/1000 in integer division: 4000x3000 gives 4 and about
		// 1000x750, 1500x900 gives 1, and 800x600 gives 0, raised to 1. The decoder may round the
		// factor down to a power of two, so 3 acts as 2.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = Math.max(options.outWidth / 1000, options.outHeight / 1000);
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize >= 1 ? inSampleSize : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			// Bitmap.createBitmap returns a new rotated bitmap, which is the one encoded and
			// recycled below.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		String data = getBase64PhotoFromBitmap(bitmap);
		bitmap.recycle();
		return data;
	}

	/**
	 * Writes bitmap as NAME.jpg into the app's picture folder and returns the file.
	 */
	public File saveBitmapJPG(String name, Bitmap bitmap) throws IOException {
		// Uses the app's external pictures folder, or an internal "pictures" folder when external
		// storage is unavailable. An existing file with the same name is overwritten, and the
		// stream is closed even if compress throws.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), "pictures");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Adds the picture file to the system gallery.
	 */
	public void exportToGallery(String path) {
		ContentValues values = new ContentValues();
		// Adds a MediaStore row for the path, then sends a media scan broadcast for the same file.
		// An insert error is only logged, and the scan is still requested.
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		try {
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/** Notification while a picture is being saved */
	public void showSaving() {
		// showSaving and showSaved share one notification id, so the saved notice replaces the
		// saving one and cancelNotification removes either.
		getNotificationTool().display(NOTIFICATION_ID_SAVE_PICTURE, "图片正在保存中…");
	}

	/** Notification that the picture was saved at path */
	public void showSaved(String path) {
		getNotificationTool().display(NOTIFICATION_ID_SAVE_PICTURE, "图片已保存至：" + path);
	}

	public void cancelNotification() {
		getNotificationTool().cancel(NOTIFICATION_ID_SAVE_PICTURE);
	}

	private NotificationTool getNotificationTool() {
		// The notification tool is created on first use and then kept for this activity.
		if (mNotificationTool == null) {
			mNotificationTool = new NotificationTool(this);
		}
		return mNotificationTool;
	}

	/*------------------------------ 底栏 ------------------------------*/

	/**
	 * Items of the main bottom bar: 发现, 记录, 消息, 我. Each map holds "Bg" and "drawableTop"
	 * (StateListDrawable) and "text" (string resource id), as BrisaniaBottomBar reads them; the icon
	 * shows its selected picture while the item is selected, focused or pressed.
	 */
	public List<Map<String, Object>> getBottomBarData(Context context) {
		// The three arrays are parallel, and their index is the tab position used by
		// BrisaniaMainActivity: 0 found through 3 me. A new StateListDrawable is built for each
		// item, because one Drawable instance holds a single bounds and state. The pressed state
		// is added before the empty fallback state, since the first matching entry wins.
		int[] texts = { R.string.tab_found, R.string.tab_record, R.string.tab_message, R.string.tab_me };
		int[] selected = { R.drawable.tab_found_selected, R.drawable.tab_record_selected,
				R.drawable.tab_message_selected, R.drawable.tab_me_selected };
		int[] normal = { R.drawable.tab_found_normal, R.drawable.tab_record_normal,
				R.drawable.tab_message_normal, R.drawable.tab_me_normal };
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < texts.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#F2F2F2")));
			bg.addState(new int[] {}, new ColorDrawable(Color.parseColor("#FFFFFF")));
			map.put("Bg", bg);
			map.put("drawableTop", BrisaniaHelper.BrisaniaDrawableList(context, selected[i], normal[i]));
			map.put("text", Integer.valueOf(texts[i]));
			list.add(map);
		}
		return list;
	}
}
