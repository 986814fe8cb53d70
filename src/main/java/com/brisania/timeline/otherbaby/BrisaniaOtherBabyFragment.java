/*
 * Shows another user's baby profile and lets the current user ask to follow it. onCreate reads the
 * baby record passed in the launching Intent and the signed-in uid from preferences, then stacks a
 * top bar, a header with photo, name and age, and a status label into bodyLayout. It then starts a
 * background attention check. When the record's status is unattention, the label becomes a button
 * that asks for a verification note and sends it through an apply task; if that succeeds, the
 * label switches to the waiting state. Both tasks report through the shared mHttpStatusCode,
 * written in doInBackground and read in onPostExecute, where -1 marks a failed request.
 */
package com.brisania.timeline.otherbaby;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.CareState;
import com.brisania.main.BrisaniaBase;
import com.brisania.timeline.otherbaby.view.OtherHeaderView;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.Date;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaOtherBabyFragment extends BrisaniaTemplate {

	private OtherHeaderView mOtherHeader;
	private RelativeLayout.LayoutParams mOtherHeaderRLP;

	private AllBabyView mTimelineView = null;
	private long uid;
	private TextView info;
	private RelativeLayout.LayoutParams infoRLP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// The caller must put an AllBabyView under the key TimelineView, because every later step
		// reads this record.
		mTimelineView = (AllBabyView) intent.getExtras().get("TimelineView");

		// Falls back to 0 when no uid was saved, and that value is then sent as the uid in both
		// requests.
		uid = PreferencesUtils.getLong(this, "uid", 0);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.baby_mineAttention, null);
		// The fixed ids let later views position themselves with BELOW rules: the header sits
		// below id 99, and the label sits below the header's id 44.
		mBrisaniaTop.setId(99);
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
				"#FFFFFF", 0));

		mOtherHeader = new OtherHeaderView(this);
		mOtherHeader.setId(44);
		mOtherHeaderRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mOtherHeaderRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mOtherHeaderRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(mOtherHeader, mOtherHeaderRLP);

		// A timeline attachment takes priority, and the name then also comes from the timeline.
		// For an id of 42 the URL becomes ATTACHMENTURL plus 42/100x100, asking for a 100-by-100
		// image. Otherwise the baby's own attachment and name are used.
		if (mTimelineView.getTimelineAttachmentId() != null) {
			imageLoader.displayImage(ATTACHMENTURL
					+ mTimelineView.getTimelineAttachmentId() + "/100x100",
					mOtherHeader.getmBabyCirclePhoto());

			mOtherHeader.getmWhoSay().setText(mTimelineView.getTimelineName());
		} else {
			imageLoader.displayImage(
					ATTACHMENTURL + mTimelineView.getAttachmentId() + "/100x100",
					mOtherHeader.getmBabyCirclePhoto());

			mOtherHeader.getmWhoSay().setText(mTimelineView.getName());
		}

		// The age text is computed against the current time, and the false flag is passed to
		// getBabyYMD as is.
		mOtherHeader.getmBirth()
				.setText(getBabyYMD(new Date(System.currentTimeMillis()),
						mTimelineView.getBirthdate(), false));
		
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// From API 11 the check runs on its own single-thread executor rather than the default
		// one, since older versions only offer execute.
		if (Build.VERSION.SDK_INT >= 11) {
			new BrisaniaHttpCheckAttention().executeOnExecutor(
					Executors.newSingleThreadExecutor(), new String[] {});
		} else {
			new BrisaniaHttpCheckAttention().execute(new String[] {});
		}

		info = new TextView(this);
		info.setTextSize(BrisaniaHelper.px2sp(30));
		info.setTextColor(Color.parseColor("#5FA863"));
		infoRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.addRule(RelativeLayout.BELOW, mOtherHeader.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(30);
		bodyLayout.addView(info, infoRLP);
		info.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));

		// Matching ignores case, so AWAIT also selects the waiting text. Any other status leaves
		// the label empty and without a click listener.
		if (mTimelineView.getAttentionStatus().equalsIgnoreCase("await")) {
			info.setText(R.string.text_baby_okAndWait);
		} else if (mTimelineView.getAttentionStatus().equalsIgnoreCase(
				"unattention")) {
			info.setText(R.string.text_baby_add);

			info.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
					"#EEEEEE", BrisaniaHelper.px2dim(5)));

			info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Runs when the user confirms the input dialog, and the typed note travels to
					// the server as the memo parameter.
					BrisaniaBase.OnAlertClickListener onAlertClickListener = new BrisaniaBase.OnAlertClickListener() {
						@Override
						public void onClick(String input, BrisaniaInputAlert inputAlert) {
							inputAlert.dismiss();
							if (DebugConfig.debug) {
								Log.v("QiLog", "com.brisania.loved.adapter.AdapterSearchBaby.onClick" + uid
										+ " ~~~ " + input);
							}

							if (DebugConfig.debug) {
								Log.v("QiLog",
										"com.brisania.loved.adapter.AdapterSearchBaby.onClick ~~~ "
												+ mTimelineView.getId());
							}

							// The parameters are positional: uid, baby id and note, which the
							// apply task reads as params[0], params[1] and params[2].
							new BrisaniaHttpApplyAttention().execute(new String[] {
									uid + "", mTimelineView.getId() + "",
									input });
						}
					};

					showInputAlert(
							getString(R.string.prompt_dlg_verify_title),
							getString(R.string.prompt_dlg_verify_content),
							onAlertClickListener, null);
				}
			});
		}
	}

	private class BrisaniaHttpCheckAttention extends
			AsyncTask<String, Void, CareState> {

		int positionx;

		@Override
		protected void onPreExecute() {

			showLoadingProgressDialog();

		}

		@Override
		protected CareState doInBackground(String... params) {
			// 创建请求头
			try {
				// Uses the base class's requestHeaders and builds a fresh RestTemplate with string
				// and JSON converters on every call.
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				// 创建RestTemplate实例
				RestTemplate restTemplate = new RestTemplate();
				// 添加字符串消息转换器
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				// 添加资源数据转换器
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				// 执行HTTP请求
				ResponseEntity<CareState> response = restTemplate
						.exchange(
								"http://www.babyapp.example/mobile/attention/check?uid={uid}&tid={tid}",
								HttpMethod.GET, requestEntity, CareState.class,
								uid, mTimelineView.getTimelineId());

				mHttpStatusCode = response.getStatusCode().value(); // 获取返回码

				return response.getBody();

			} catch (RestClientException e) {
				// Any RestClientException sets the code to -1 and returns null, which
				// onPostExecute treats as a network error.
				mHttpStatusCode = -1;
			}

			return null;
		}

		protected void onPostExecute(CareState careState) {

			dismissProgressDialog();

			// Only -1 shows the error face, and any other code that is not 200 produces no visible
			// change.
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
				return;
			}

			if (mHttpStatusCode == 200 && careState != null) {
				
			}

		}
	}

	/**
	 * Sends the follow request with the note; params must hold uid, baby id and note in that
	 * order.
	 */
	private class BrisaniaHttpApplyAttention extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// 创建请求头
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				// 创建RestTemplate实例
				RestTemplate restTemplate = new RestTemplate();
				// 添加字符串消息转换器
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				// 添加资源数据转换器
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				// 执行HTTP请求
				ResponseEntity<String> response = restTemplate.exchange(
						"http://www.babyapp.example/mobile/attention/apply?uid={uid}&tid={tid}&memo={memo}",
						HttpMethod.GET, requestEntity, String.class, params[0],
						params[1], params[2]);

				mHttpStatusCode = response.getStatusCode().value(); // 获取返回码
				return response.getBody();
			} catch (RestClientException e) {

				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
									+ e.toString());
				}
				mHttpStatusCode = -1;
			}

			return null;
		}

		protected void onPostExecute(String result) {
			dismissProgressDialog();

			// A failure returns quietly here, unlike in the check task, so the label stays
			// clickable for another try.
			if (mHttpStatusCode == -1) {
				return;
			}

			if (mHttpStatusCode == 200 && result != null) {
				// The server answers in plain text, and only the exact string true counts as
				// accepted. The label then shows the waiting text and loses its button background.
				if (result.equals("true")) {
					
					info.setText(R.string.text_baby_okAndWait);
					
					info.setBackgroundDrawable(null);
				}
			}

		}

	}

}
