/*
 * Runs the settings screen. onCreate builds the top bar and shows the installed version name, and
 * initEvent sends every row and the logout button to onClick. Rows either open another screen or
 * clear caches in place. Logout runs only after the user confirms in a dialog; it then wipes the
 * login state and starts the login page in a cleared task.
 */
package com.brisania.setting.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaModifyPasswordActivity;
import com.brisania.activity.FeedbackActivity;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.common.JPushCustomUtil;
import com.brisania.http.BrisaniaApi;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.other.AboutUsActivity;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

/**
 * 设置：修改密码、意见反馈、清除缓存、关于我们，以及退出登录。
 * <p>
 * 退出登录先确认，然后停止上传、清空本地的登录信息和请求头，关闭所有界面并回到登录页。
 */
public class SettingActivity extends BrisaniaBase implements View.OnClickListener {

	private BrisaniaTop mBrisaniaTop;
	private TextView tvModifyPassword, tvFeedback, tvClearCache, tvAboutUs, tvVersion;
	private Button btnLogout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		initView();
		initEvent();
	}

	private void initView() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, "设置", null);
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_setting_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		tvModifyPassword = (TextView) findViewById(R.id.tv_setting_modify_password);
		tvFeedback = (TextView) findViewById(R.id.tv_setting_feedback);
		tvClearCache = (TextView) findViewById(R.id.tv_setting_clear_cache);
		tvAboutUs = (TextView) findViewById(R.id.tv_setting_about_us);
		tvVersion = (TextView) findViewById(R.id.tv_setting_version);
		btnLogout = (Button) findViewById(R.id.btn_setting_logout);
		// This is null when the package lookup fails; the version text then stays as the layout
		// sets it.
		String version = getVersionName();
		if (version != null) {
			tvVersion.setText("当前版本：" + version);
		}
	}

	private void initEvent() {
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvModifyPassword.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvClearCache.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Quick repeat taps are dropped for every item, including logout, so two screens or two
		// dialogs do not open.
		if (DoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_setting_modify_password:
				startActivity(new Intent(this, BrisaniaModifyPasswordActivity.class));
				break;
			case R.id.tv_setting_feedback:
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case R.id.tv_setting_about_us:
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
			case R.id.tv_setting_clear_cache:
				clearCache();
				break;
			case R.id.btn_setting_logout:
				// 左键“取消”回调 true，右键“退出”回调 false
				ShowSureDialog(this, "提示", "取消", "退出", "确定退出当前账号吗？", new OnSureClick() {
					@Override
					public void onClick(Boolean sure) {
						// Only false confirms the logout; a null result does nothing, just like
						// cancel.
						if (sure != null && !sure) {
							logout();
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * 清除图片的内存和磁盘缓存以及网络请求缓存。
	 */
	private void clearCache() {
		// Any exception is printed and swallowed, so the "cleared" toast appears even if a step
		// failed.
		try {
			// The image caches are cleared only when the loader is initialised; otherwise this
			// step is skipped.
			if (imageLoader.isInited()) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
			}
			// Both the queue and its cache are checked first, so a missing one skips only the
			// request-cache step.
			if (BrisaniaVolley.getRequestQueue() != null && BrisaniaVolley.getRequestQueue().getCache() != null) {
				BrisaniaVolley.getRequestQueue().getCache().clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showBrisaniaCenterToast("缓存已清除");
	}

	/**
	 * 退出登录：清空登录信息，关闭所有界面，回到登录页。
	 */
	private void logout() {
		// Uploads are stopped before the stored login data is cleared, and the header values are
		// removed after that.
		StopUpLoad();
		BrisaniaApplication.getInstance().clearAllData();
		// Both auth headers are set to empty strings in both header stores, so later requests no
		// longer send the old values.
		BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", "");
		BrisaniaApi.volleyHeaders.put("Ucenter-Code", "");
		BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", "");
		BrisaniaApi.requestHeaders.set("Ucenter-Code", "");
		try {
			// The push tag is switched to the visitor tag. Throwable is caught so that a failure
			// in the push SDK cannot stop the rest of the logout.
			JPushCustomUtil.setTag(getApplicationContext(), "proTagVisitor");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		BrisaniaApplication.getInstance().logout();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
		// return to a logged-in screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads versionName for this package from PackageManager and returns null if the package is
	 * not found.
	 */
	private String getVersionName() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
