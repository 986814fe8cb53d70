/*
 * Builds a screen for one baby's timeline item: a top bar, a header with the baby's photo, name
 * and age, and a label whose text depends on the item's attention status. The whole view tree is
 * built in onCreate, and onCreateView only returns it, so onCreate must have run first. When the
 * status is "unattention", tapping the label opens an input alert. Non-empty input starts
 * BrisaniaHttpApplyAttention with uid, tid and the input. A 200 response whose body is "true"
 * switches the label to the waiting text. The background tasks write the inherited
 * mHttpStatusCode, and their onPostExecute reads it on the UI thread.
 */
package com.brisania.deprecated;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.CareState;
import com.brisania.main.BrisaniaFragment;
import com.brisania.timeline.otherbaby.view.OtherHeaderView;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class BrisaniaPopularBabyFragment extends BrisaniaFragment
{
	/**
	 * The item being shown, set by the one-argument constructor or read back from the arguments in
	 * onCreate.
	 */
	private AllBabyView mTimelineView;

	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;

	private OtherHeaderView mOtherHeader;
	private RelativeLayout.LayoutParams mOtherHeaderRLP;

	/**
	 * Current user id from preferences, 0 when no "uid" entry is stored.
	 */
	private long uid;
	/**
	 * Copied from the item's timeline id in onCreate and read later by the click handler when
	 * applying.
	 */
	private Long tid;

	private TextView info;
	private RelativeLayout.LayoutParams infoRLP;

	protected RelativeLayout bodyLayout;

	/**
	 * Used when the system recreates the fragment; the item then comes only from the
	 * "timelineView" argument.
	 */
	public BrisaniaPopularBabyFragment() {
	}

	public BrisaniaPopularBabyFragment(AllBabyView pDetailBabyCareItem) {
		mTimelineView = pDetailBabyCareItem;
		// Kept in the arguments as well, for the empty constructor the system recreates it with.
		Bundle args = new Bundle();
		args.putSerializable("timelineView", pDetailBabyCareItem);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the arguments only when no constructor set the field.
		if (mTimelineView == null && getArguments() != null) {
			mTimelineView = (AllBabyView) getArguments().getSerializable("timelineView");
		}

		// Built here rather than in onCreateView, so the same bodyLayout instance is returned on
		// every onCreateView call.
		bodyLayout = new RelativeLayout(getActivity());
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
				"#FFFFFF", 0));

		uid = PreferencesUtils.getLong(getActivity(), "uid", 0L);

		mBrisaniaTop = new BrisaniaTop(getActivity(), R.drawable.icon_return,
				R.string.baby_quickAttention, null);
		// Generated ids let the BELOW rules chain the views: the header sits below this bar, and
		// the label sits below the header.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		mOtherHeader = new OtherHeaderView(getActivity());
		mOtherHeader.setId(ViewIdGenerator.getId());
		mOtherHeaderRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mOtherHeaderRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mOtherHeaderRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(mOtherHeader, mOtherHeaderRLP);

		// The timeline attachment id is preferred, and the plain attachment id is used when it is
		// null. For example, with a null timeline id and an attachment id of 42, the path ends in
		// "42/100x100".
		if (mTimelineView.getTimelineAttachmentId() != null) {
			imageLoader.displayImage("http://www.babyserver.example/commons/attachment/download/"
					+ mTimelineView.getTimelineAttachmentId() + "/100x100",
					mOtherHeader.getmBabyCirclePhoto(), BrisaniaApplication.getDefaultOptions());
		} else {
			imageLoader.displayImage(
					"http://www.babyserver.example/commons/attachment/download/"
							+ mTimelineView.getAttachmentId() + "/100x100",
					mOtherHeader.getmBabyCirclePhoto(), BrisaniaApplication.getDefaultOptions());

		}
		tid = mTimelineView.getTimelineId();
		mOtherHeader.getmWhoSay().setText(mTimelineView.getTimelineName());
		// The age text is computed from the current time and the item's birthdate at creation and
		// is not refreshed later.
		mOtherHeader.getmBirth().setText(
				BrisaniaHelper.getBabyYMD(
						new Date(System.currentTimeMillis()),
						mTimelineView.getBirthdate(), false));

		info = new TextView(getActivity());
		// Sizes and margins go through the px2sp and px2dim helpers rather than raw pixel values.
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
		// The status must be non-null here because equalsIgnoreCase is called on it. "await" shows
		// the waiting text with no click handling. Any status other than "await" or "unattention"
		// leaves the label empty.
		if (mTimelineView.getAttentionStatus().equalsIgnoreCase("await")) {
			info.setText(R.string.text_baby_okAndWait);
		} else if (mTimelineView.getAttentionStatus().equalsIgnoreCase(
				"unattention")) {
			info.setText(R.string.text_baby_add);
			// The grey rounded background marks the label as tappable and is cleared once an apply
			// succeeds.
			info.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
					"#EEEEEE", BrisaniaHelper.px2dim(5)));
			info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BrisaniaFragment.OnAlertClickListener mAddBabyClickListener = new BrisaniaFragment.OnAlertClickListener() {
						@Override
						public void onClick(String input,
								BrisaniaInputAlert inputAlert) {
							// Logging runs only when DebugConfig.debug is on.
							if (DebugConfig.debug) {
								Log.v("QiLog",
										"com.brisania.loved.adapter.AdapterSearchBaby.onClick"
												+ uid + " ~~~ " + input);
							}

							if (DebugConfig.debug) {

								Log.v("QiLog",
										"com.brisania.loved.adapter.AdapterSearchBaby.onClick ~~~ "
												+ tid
												+ mTimelineView.getTimelineName()
												+ mTimelineView.getName());
							}

							// Empty input keeps the alert open and shows a prompt. Otherwise the
							// alert is dismissed before the request starts.
							if (input.isEmpty()) {
								showCryFace(getActivity(),R.string.prompt_dlg_need_verify);
							} else {
								inputAlert.dismiss();
								// The order matters: the task reads s[0] as uid, s[1] as tid and
								// s[2] as the memo text.
								new BrisaniaHttpApplyAttention().execute(uid
										+ "", tid + "", input);
							}
						}
					};
					showInputAlert(
							getString(R.string.prompt_dlg_verify_title),
							getString(R.string.prompt_dlg_verify_content),
							mAddBabyClickListener, null);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container nothing is attached. Otherwise the layout prepared in onCreate is
		// handed back.
		if (container == null) {
			return null;
		} else {
			if (DebugConfig.debug) {
				Log.v("QiLog", "FragmentLoved.onCreateView ~~~ ");
			}
		}

		return bodyLayout;
	}

	/**
	 * Checks the attention state with a GET request and maps the JSON body to CareState. uid and
	 * the timeline id come from the fragment's fields, not from the execute arguments.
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
				// The String converter handles text bodies and the Jackson converter handles JSON
				// bodies such as CareState.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<CareState> responseEntity = restTemplate
						.exchange(
								"http://www.babyserver.example/mobile/attention/check?uid={uid}&tid={tid}",
								HttpMethod.GET, requestEntity, CareState.class,
								uid, mTimelineView.getTimelineId());
				// 状态码
				mHttpStatusCode = responseEntity.getStatusCode().value();
				// Stays null on failure, so onPostExecute can receive null.
				mCareState = responseEntity.getBody();
			} catch (final RestClientException exception) {
				// -1 marks a client or network failure for onPostExecute, which runs on the UI
				// thread after this method returns.
				mHttpStatusCode = -1;
			}

			return mCareState;
		}

		@Override
		protected void onPostExecute(CareState r) {
			dismissProgressDialog();

			// A failure shows a message and stops before any status check.
			if (mHttpStatusCode == -1) {
				showMsg("网络不给力哦~");
				return;
			}

			if (mHttpStatusCode == 200) {
				if (r != null) {
				}
			}
		}
	}

	/**
	 * Sends the apply request and, on success, switches the label to the waiting state.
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
				// The template variables are filled in order, with s[0], s[1] and s[2] going into
				// uid, tid and memo. RestTemplate encodes them into the query string, so memo text
				// containing spaces or '&' is escaped.
				ResponseEntity<String> responseEntity = restTemplate
						.exchange(
								"http://www.babyserver.example/mobile/attention/apply?uid={uid}&tid={tid}&memo={memo}",
								HttpMethod.GET, requestEntity, String.class, s[0],
								s[1], s[2]);
				// 状态码
				mHttpStatusCode = responseEntity.getStatusCode().value();
				r = responseEntity.getBody();
			} catch (final RestClientException exception) {
				// In debug builds the exception text is logged before the -1 marker is set.
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
									+ exception.toString());
				}
				mHttpStatusCode = -1;
			}

			return r;
		}

		@Override
		protected void onPostExecute(String r) {
			dismissProgressDialog();

			// Unlike the check task, a failure here returns without showing any message.
			if (mHttpStatusCode == -1) {
				return;
			}

			if (mHttpStatusCode == 200) {
				if (r != null) {
					// Only an exact "true" body counts as success. Any other body, or any status
					// other than 200, leaves the label unchanged.
					if (r.equals("true")) {
						info.setText(R.string.text_baby_okAndWait);
						info.setBackgroundDrawable(null);
					}
				}
			}
		}
	}
}
