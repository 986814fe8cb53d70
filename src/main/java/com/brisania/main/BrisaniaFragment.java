/*
 * Gives support fragments shared helpers: a screen Adjustment from the display metrics, the saved
 * server time difference, toasts, a timed message box, one reusable loading dialog, an input alert
 * that raises the keyboard, JSON writing and saving baby ids to preferences. onAttach fills
 * mAdjustment and mTimeDifference from the activity, and getAdjustment rebuilds the Adjustment
 * lazily if it is still null. Every helper that needs a window first checks getActivity() and does
 * nothing while the fragment is detached. onDestroy closes the progress dialog and any message box
 * that is showing, so they do not outlive the fragment.
 */
package com.brisania.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.Adjustment;
import com.brisania.common.DebugConfig;
import com.brisania.common.ViewHandleUtils;
import com.brisania.data.AllBabyView;
import com.brisania.http.BrisaniaApi;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.BrisaniaMsg;
import com.brisania.widgets.LoadingDialog;
import com.brisania.xutils.PreferencesUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;

/**
 * Base of the support fragments: the same request headers, image loader, date formats and
 * dialog and toast helpers as BrisaniaBase, working on the fragment's activity.
 */
public class BrisaniaFragment extends Fragment {

	/**
	 * The two download prefixes below are built on this value when the class loads.
	 */
	public static final String BASEURL = BrisaniaApi.BASEURL;
	public static final String ATTACHMENTURL = BASEURL + "/commons/attachment/download/";
	public static final String USERCENTERAVATAR = BASEURL + "/commons/ucenter/attachment/download/";

	/**
	 * Universal Image Loader's process-wide singleton, so every fragment shares its caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected int mHttpStatusCode;
	/** Headers for RestTemplate calls; shared with BrisaniaApi */
	public HttpHeaders requestHeaders = BrisaniaApi.requestHeaders;
	/** Headers for Volley calls; shared with BrisaniaApi */
	public Map<String, String> volleyHeaders = BrisaniaApi.volleyHeaders;

	/**
	 * No locale or time zone is passed, so these formatters use the device defaults, and
	 * SimpleDateFormat instances are not thread-safe.
	 */
	protected SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	protected SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** format of the "上次刷新" label of pull-to-refresh lists */
	protected SimpleDateFormat lastTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** server time minus local time, saved at start-up as "TimeDifference" */
	protected Long mTimeDifference = 0L;

	/**
	 * Null until onAttach runs; getAdjustment fills it in if it is still missing.
	 */
	private Adjustment mAdjustment;
	/**
	 * Created on the first show and reused by both show methods; showLoadingProgressDialog does
	 * not reset a message set earlier by showProgressDialog.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Last message box shown; showMsg checks it to avoid stacking boxes, and onDestroy closes it.
	 */
	private BrisaniaMsg mBrisaniaMsg;

	/**
	 * Click listener of the input alert: text is what the user typed.
	 */
	public interface OnAlertClickListener {
		void onClick(String text, BrisaniaInputAlert alert);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Adjustment takes height, width and scaledDensity in that order, read when the fragment
		// attaches.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mAdjustment = new Adjustment(dm.heightPixels, dm.widthPixels, dm.scaledDensity);
		// Defaults to 0 when the value was never saved, so times are then left unadjusted.
		mTimeDifference = PreferencesUtils.getLong(activity, "TimeDifference", 0L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dialogs are closed before super.onDestroy so none stays on the activity window after the
		// fragment is gone.
		dismissProgressDialog();
		if (mBrisaniaMsg != null && mBrisaniaMsg.isShowing()) {
			mBrisaniaMsg.dismiss();
		}
		super.onDestroy();
	}

	public Adjustment getAdjustment() {
		// Covers calls made before onAttach; while detached it still returns null.
		if (mAdjustment == null && getActivity() != null) {
			DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
			mAdjustment = new Adjustment(dm.heightPixels, dm.widthPixels, dm.scaledDensity);
		}
		return mAdjustment;
	}

	/*------------------------------ 提示 ------------------------------*/

	/** 统一显示提示toast框 */
	public void showBrisaniaCenterToast(String msg) {
		// A toast needs a Context, so while the fragment is detached the message is dropped.
		if (getActivity() != null) {
			PromptTool.showBrisaniaCenterToast(getActivity(), msg);
		}
	}

	public void showBrisaniaTopToast(String msg) {
		if (getActivity() != null) {
			PromptTool.showBrisaniaTopToast(getActivity(), msg);
		}
	}

	public void showCryFace(Object msg) {
		// When the fragment is detached, getActivity() is null, and that null is what reaches
		// BrisaniaBase.showFaceToast.
		showFaceToast(getActivity(), msg, R.drawable.cryface);
	}

	public void showCryFace(Context context, int resId) {
		// The id is boxed to Integer so it travels through the same Object parameter that text
		// messages use.
		showFaceToast(context, Integer.valueOf(resId), R.drawable.cryface);
	}

	public void showSmileyFace(Object msg) {
		showFaceToast(getActivity(), msg, R.drawable.smileface);
	}

	public void showSmileyFace(Context context, int resId) {
		showFaceToast(context, Integer.valueOf(resId), R.drawable.smileface);
	}

	/**
	 * Toast 居中对齐 (BrisaniaBase's face toast) on the given context or this fragment's activity.
	 */
	private void showFaceToast(Context context, Object msg, int icon) {
		// The fragment's activity is used only when no context was given.
		BrisaniaBase.showFaceToast(context != null ? context : getActivity(), msg, icon);
	}

	/**
	 * msg
	 *
	 * @param msg 内容
	 * @param timeout 超时时间（秒）
	 */
	public void showMsg(String msg, final int timeout) {
		if (getActivity() == null) {
			return;
		}
		// A null or empty msg shows nothing, and while an earlier box is still showing the new
		// message is dropped rather than queued.
		if (msg != null && msg.length() > 0 && !(mBrisaniaMsg != null && mBrisaniaMsg.isShowing())) {
			mBrisaniaMsg = new BrisaniaMsg(getActivity(), msg);
			mBrisaniaMsg.show();
			// Kept in a local so the delayed dismiss closes this box, even if mBrisaniaMsg has
			// since been replaced.
			final BrisaniaMsg shown = mBrisaniaMsg;
			// Handler() binds to the calling thread's Looper, so this must run on a looper thread;
			// the timeout is in seconds, so 2 becomes 2000 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (shown.isShowing())
						shown.dismiss();
				}
			}, timeout * 1000);
		}
	}

	public void showMsg(String msg) {
		// Default timeout of two seconds.
		showMsg(msg, 2);
	}

	/*------------------------------ 进度框 ------------------------------*/

	/**
	 * loading框
	 */
	public void showLoadingProgressDialog() {
		// Skips showing a dialog on a window that is being torn down.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Built only once and kept for later calls.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity(), R.style.TransparentProgressDialog);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.show();
	}

	/**
	 * Progress dialog with a message, closed by dismissProgressDialog.
	 */
	public void showProgressDialog(String msg) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity(), R.style.TransparentProgressDialog);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 隐藏progressDialog
	 */
	public void dismissProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden, so onDestroy and
		// callbacks can call it at any time.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 输入框dialog: okListener gets the typed text (the alert stays open), cancel closes it.
	 */
	public void showInputAlert(CharSequence text, String content, final OnAlertClickListener okListener,
			final OnAlertClickListener cancelListener) {
		// Captured once as final because the listeners and the delayed keyboard call below need
		// it.
		final Context context = getActivity();
		if (context == null) {
			return;
		}
		final BrisaniaInputAlert mBrisaniaInputAlert = new BrisaniaInputAlert(context);
		// The alert is passed to the listener so it can call dismiss once the text is accepted.
		mBrisaniaInputAlert.getInputAlertView().getOkBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
				}
			}
		});
		// Cancel dismisses first, so the listener gets an alert that is already closed but can
		// still read its text.
		mBrisaniaInputAlert.getInputAlertView().getCancelBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBrisaniaInputAlert.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
				}
			}
		});
		// Runs only when the dialog is cancelled, for example with the back key; the Cancel button
		// above calls dismiss instead.
		mBrisaniaInputAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ViewHandleUtils.deleteKeyBoardForce(context);
			}
		});
		mBrisaniaInputAlert.getInputAlertView().getHeadline().setText(text);
		mBrisaniaInputAlert.getInputAlertView().getInput().setHint(content);
		// The alert must be showing before the keyboard request, which is posted after it so the
		// input is on screen when it takes focus.
		mBrisaniaInputAlert.show();
		// 0.5秒后弹出输入框
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ViewHandleUtils.showKeyBoard(context, mBrisaniaInputAlert.getInputAlertView().getInput());
			}
		}, 500);
	}

	/*------------------------------ 数据 ------------------------------*/

	/**
	 * Serialises object to JSON with Jackson; null when it cannot be written.
	 */
	protected String getJson(Object object) {
		// Stays null when writing fails, which is what callers receive.
		String json = null;
		try {
			// A new mapper with default settings is made on each call, so a type Jackson cannot
			// write leads to null.
			json = new ObjectMapper().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			// The exception is logged only in debug builds and is otherwise swallowed.
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.main.BrisaniaFragment.getJson ~~~ " + e.toString());
		}
		return json;
	}

	/**
	 * Saves the ids of all the user's babies as "allBabyTid", comma separated.
	 */
	public void saveAllTid(List<AllBabyView> allBabyViews) {
		// Preferences need a Context; while detached nothing is saved and the old value stays.
		if (getActivity() == null) {
			return;
		}
		// Example: ids 12, a null entry and 34 give "12,34"; a null or empty list stores "",
		// replacing any earlier value.
		StringBuilder tids = new StringBuilder();
		if (allBabyViews != null) {
			for (int i = 0; i < allBabyViews.size(); i++) {
				if (allBabyViews.get(i) == null) {
					continue;
				}
				// Commas go only between ids, so there is never a leading or trailing comma.
				if (tids.length() > 0) {
					tids.append(",");
				}
				tids.append(allBabyViews.get(i).getId());
			}
		}
		PreferencesUtils.putString(getActivity(), "allBabyTid", tids.toString());
	}

	/**
	 * Age of a baby born on birthdate at the date now, such as "1岁2个月3天" (BrisaniaHelper.getBabyYMD).
	 */
	public CharSequence getBabyYMD(Date now, Date birthdate, boolean simple) {
		// Hands the arguments to BrisaniaHelper unchanged.
		return BrisaniaHelper.getBabyYMD(now, birthdate, simple);
	}

}
