/*
 * Shows another baby's profile header, passed in by the launching intent, and lets the current
 * user ask to follow that baby. onCreate stacks a top bar, the header and a status label in
 * bodyLayout, each placed below the one before it by generated ids, then starts a background check
 * of the follow state. The label's text and click behaviour depend on the baby's attention status.
 * For "unattention", a tap opens an input dialog whose text is sent as the memo of an apply
 * request. Both AsyncTasks share the inherited mHttpStatusCode: doInBackground writes it and
 * onPostExecute reads it, with -1 marking a RestClientException.
 */
package com.brisania.deprecated;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.brisania.xutils.ViewIdGenerator;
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

@Deprecated
public class BrisaniaOtherBabyFragment extends BrisaniaTemplate
{
	/**
	 * Baby record taken from the "TimelineView" intent extra. onCreate dereferences the extras,
	 * this object and its attention status without null checks, so all must be present.
	 */
	private AllBabyView mTimelineView;

	private OtherHeaderView mOtherHeader;
	private RelativeLayout.LayoutParams mOtherHeaderRLP;

	/**
	 * Current user's id from preferences, 0 when none is stored. It is sent as the uid parameter
	 * of both requests.
	 */
	private long uid;

	/**
	 * Status label under the header. A successful apply request switches its text to the waiting
	 * message.
	 */
	private TextView info;
	private RelativeLayout.LayoutParams infoRLP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mTimelineView = (AllBabyView) intent.getExtras().get("TimelineView");

		uid = PreferencesUtils.getLong(BrisaniaOtherBabyFragment.this, "uid",
				0L);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.baby_mineAttention, null);
		// Generated ids let later views use RelativeLayout.BELOW rules against this bar, so it
		// must be added before the header that refers to it.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
				"#FFFFFF", 0));

		mOtherHeader = new OtherHeaderView(BrisaniaOtherBabyFragment.this);
		mOtherHeader.setId(ViewIdGenerator.getId());
		mOtherHeaderRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mOtherHeaderRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mOtherHeaderRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(mOtherHeader, mOtherHeaderRLP);

		// A timeline attachment id selects the timeline's photo and name; otherwise the baby's own
		// are used. The photo URL is ATTACHMENTURL + id + "/100x100".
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

		// Age text computed by getBabyYMD from the current time and the birthdate.
		mOtherHeader.getmBirth().setText(
				BrisaniaHelper.getBabyYMD(
						new Date(System.currentTimeMillis()),
						mTimelineView.getBirthdate(), false));

		mBrisaniaTop.onLeftClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BrisaniaOtherBabyFragment.this.finish();
			}
		});

		// From API level 11 on, the check runs on its own new single-thread executor; older
		// versions fall back to plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new BrisaniaHttpCheckAttention().executeOnExecutor(Executors
					.newSingleThreadExecutor());
		} else {
			new BrisaniaHttpCheckAttention().execute();
		}

		info = new TextView(BrisaniaOtherBabyFragment.this);
		info.setTextSize(BrisaniaHelper.px2sp(30));
		info.setTextColor(Color.parseColor("#5FA863"));
		infoRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.addRule(RelativeLayout.BELOW, mOtherHeader.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(30);
		bodyLayout.addView(info, infoRLP);
		info.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));
		// Status is compared ignoring case. "await" shows the waiting text with no action, and
		// "unattention" turns the label into a rounded grey button. Any other value leaves the
		// label with no text and no listener.
		if (mTimelineView.getAttentionStatus().equalsIgnoreCase("await")) {
			info.setText(R.string.text_baby_okAndWait);
		} else if (mTimelineView.getAttentionStatus().equalsIgnoreCase(
				"unattention")) {
			info.setText(R.string.text_baby_add);
			info.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
					"#EEEEEE", BrisaniaHelper.px2dim(5)));
			info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BrisaniaBase.OnAlertClickListener mSendSoundClickListener = new BrisaniaBase.OnAlertClickListener() {
						@Override
						public void onClick(String input,
								BrisaniaInputAlert inputAlert) {
							// The dialog is closed before the request starts, so it cannot be
							// submitted again while the request runs.
							inputAlert.dismiss();

							if (DebugConfig.debug) {
								Log.v("QiLog",
										"com.brisania.loved.adapter.AdapterSearchBaby.onClick"
												+ uid + " ~~~ " + input);
							}

							if (DebugConfig.debug) {
								Log.v("QiLog",
										"com.brisania.loved.adapter.AdapterSearchBaby.onClick ~~~ "
												+ mTimelineView.getId());
							}

							// Arguments are passed as strings in the order uid, baby id, memo. The
							// apply task reads them as s[0], s[1] and s[2] for its {uid}, {tid}
							// and {memo} variables.
							new BrisaniaHttpApplyAttention().execute(
									uid + "", mTimelineView.getId() + "", input);
						}
					};
					showInputAlert(
							getString(R.string.prompt_dlg_verify_title),
							getString(R.string.prompt_dlg_verify_content),
							mSendSoundClickListener, null);
				}
			});
		}
	}

	/**
	 * Asks the server for the follow state of uid and the timeline id. The JSON body is mapped to
	 * CareState.
	 */
	private class BrisaniaHttpCheckAttention extends
			AsyncTask<String, Void, CareState> {

		int positionx;

		@Override
		protected void onPreExecute() {
			// progress bar
			showLoadingProgressDialog();
		}

		@Override
		protected CareState doInBackground(String... s) {
			CareState mCareState = null;

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);

				RestTemplate restTemplate = new RestTemplate();
				// Converters are appended to the RestTemplate's defaults.
				// MappingJackson2HttpMessageConverter is the one that can turn the JSON body into
				// CareState.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				// Template variables are filled by position, so uid fills {uid} and the timeline
				// id fills {tid}.
				ResponseEntity<CareState> responseEntity = restTemplate
						.exchange(
								"http://www.babyserver.example/mobile/attention/check?uid={uid}&tid={tid}",
								HttpMethod.GET, requestEntity, CareState.class,
								uid, mTimelineView.getTimelineId());
				// 状态码
				mHttpStatusCode = responseEntity.getStatusCode().value();
				mCareState = responseEntity.getBody();
			} catch (final RestClientException exception) {
				// -1 flags a failed request, which onPostExecute reports with the cry face.
				mHttpStatusCode = -1;
			}

			return mCareState;
		}

		@Override
		protected void onPostExecute(CareState r) {
			dismissProgressDialog();

			// A failed request hides the progress dialog, shows the bad-network face and stops.
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
				return;
			}

			if (mHttpStatusCode == 200) {
				if (r != null) {
				}
			}
		}
	}

	/**
	 * Sends the follow application with the user's memo and reads the reply body as a plain
	 * string.
	 */
	private class BrisaniaHttpApplyAttention extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// progress bar
			showLoadingProgressDialog();
		}

		@Override
		protected String doInBackground(String... s) {
			String r = null;

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);

				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				// RestTemplate expands and URI-encodes each template variable. This lets memo text
				// with spaces or '&' travel as a single query value.
				ResponseEntity<String> responseEntity = restTemplate
						.exchange(
								"http://www.babyserver.example/mobile/attention/apply?uid={uid}&tid={tid}&memo={memo}",
								HttpMethod.GET, requestEntity, String.class, s[0],
								s[1], s[2]);
				// 状态码
				mHttpStatusCode = responseEntity.getStatusCode().value();
				r = responseEntity.getBody();
			} catch (final RestClientException exception) {
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
									+ exception.toString());
				}
				// Same -1 marker as the check task. Here the failure is also logged in debug
				// builds.
				mHttpStatusCode = -1;
			}

			return r;
		}

		@Override
		protected void onPostExecute(String r) {
			dismissProgressDialog();

			// On failure the task only hides the progress dialog and shows no message.
			if (mHttpStatusCode == -1) {
				return;
			}

			if (mHttpStatusCode == 200) {
				if (r != null) {
					// Only the exact body "true" counts as success. The label then shows the
					// waiting text, and its grey button background is removed.
					if (r.equals("true")) {
						info.setText(R.string.text_baby_okAndWait);
						info.setBackgroundDrawable(null);
					}
				}
			}
		}
	}
}
