/*
 * Shows the profile of another user's baby, built from an AllBabyView: a top bar, a header with
 * the baby's photo, name and age, and a status label that reflects the follow state. onCreate
 * builds the whole view tree once, and onCreateView only returns that layout. When the state is
 * "unattention", tapping the label opens a verification input dialog. The entered text is sent
 * with the stored uid and the chosen tid by BrisaniaHttpApplyAttention, and a "true" reply
 * switches the label to the waiting text. The HTTP tasks pass their outcome through the inherited
 * mHttpStatusCode field, which is set to -1 when a RestClientException is caught.
 */
package com.brisania.popular.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.meet.baby.R;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaPopularBabyFragment extends BrisaniaFragment {

	/**
	 * Read from preferences in onCreate; 0 when no "uid" entry is stored.
	 */
	private long 		uid;
	protected RelativeLayout bodyLayout;
	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private OtherHeaderView mOtherHeader;
	private RelativeLayout.LayoutParams mOtherHeaderRLP;
	private TextView info;
	private RelativeLayout.LayoutParams infoRLP;
	private AllBabyView mTimelineView;
	/**
	 * Target timeline id sent in the apply request; set in onCreate from either the timeline
	 * fields or the item's own id, depending on the attachment branch.
	 */
	private Long tid;
	
	public BrisaniaPopularBabyFragment(){}
	
	public BrisaniaPopularBabyFragment(AllBabyView pDetailBabyCareItem) {
		// The direct reference lets onCreate skip deserializing when the fragment was built
		// through this constructor.
		mTimelineView = pDetailBabyCareItem;
		// Kept in the arguments as well, for the empty constructor the system recreates it with.
		Bundle args = new Bundle();
		args.putSerializable("timelineView", pDetailBabyCareItem);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read only when the field is still null, which is the case after
		// recreation through the empty constructor.
		if (mTimelineView == null && getArguments() != null) {
			mTimelineView = (AllBabyView) getArguments().getSerializable("timelineView");
		}
		
		bodyLayout = new RelativeLayout(getActivity());
		bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
		
		// The stored user id is read once here, and the apply task uses this value.
		uid = PreferencesUtils.getLong(getActivity(), "uid", 0L);
	
		this.mBrisaniaTop = new BrisaniaTop(getActivity(), R.drawable.icon_return, R.string.baby_quickAttention, null);
		// Ids 99 and 44 are the anchors for the BELOW rules on the header and the info label, so
		// each must stay unique within bodyLayout.
		this.mBrisaniaTop.setId(99);
		this.mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.bodyLayout.addView(this.mBrisaniaTop, this.mBrisaniaTopRLP);
		
		mOtherHeader =new OtherHeaderView(getActivity());
		mOtherHeader.setId(44);
		mOtherHeaderRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mOtherHeaderRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mOtherHeaderRLP.addRule(RelativeLayout.BELOW,mBrisaniaTop.getId());
		bodyLayout.addView(mOtherHeader,mOtherHeaderRLP);
		
		
		
		

            // With a timeline attachment id, the photo, tid and name come from the timeline
            // fields; otherwise they come from the item's own attachment id, id and name, so tid
            // always matches the photo and name shown.
            if (mTimelineView.getTimelineAttachmentId() != null) {
    			this.imageLoader.displayImage("http://www.app.example/commons/attachment/download/" + mTimelineView.getTimelineAttachmentId() + "/100x100",
    	        		mOtherHeader.getmBabyCirclePhoto(),BrisaniaApplication.getDefaultOptions());
    			tid = mTimelineView.getTimelineId();
    			mOtherHeader.getmWhoSay().setText(mTimelineView.getTimelineName());
    		}
    		else {
    			this.imageLoader.displayImage("http://www.app.example/commons/attachment/download/" + mTimelineView.getAttachmentId() + "/100x100",
    	        		mOtherHeader.getmBabyCirclePhoto(),BrisaniaApplication.getDefaultOptions());
    			tid=mTimelineView.getId();
    			mOtherHeader.getmWhoSay().setText(mTimelineView.getName());
    		}
    		// The age text comes from getBabyYMD, given the current time and the stored birthdate.
    		mOtherHeader.getmBirth().setText(getBabyYMD(new Date(System.currentTimeMillis()), mTimelineView.getBirthdate(), false));
    		
    		info=new TextView(getActivity());
    		info.setTextSize(BrisaniaHelper.px2sp(30));
    		info.setTextColor(Color.parseColor("#5FA863"));
    		
    		infoRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		infoRLP.addRule(RelativeLayout.BELOW,mOtherHeader.getId());
    		infoRLP.topMargin=BrisaniaHelper.px2dim(30);
    		bodyLayout.addView(info,infoRLP);
    		info.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));
    		// The status is compared case-insensitively. "await" shows the waiting text with no
    		// click handler, "unattention" gets a grey rounded background and the apply flow, and
    		// any other value leaves the label without text or handler.
    		if(mTimelineView.getAttentionStatus().equalsIgnoreCase("await")){
    			info.setText(R.string.text_baby_okAndWait);
    		}else if(mTimelineView.getAttentionStatus().equalsIgnoreCase("unattention")){
    			info.setText(R.string.text_baby_add);
    			info.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", BrisaniaHelper.px2dim(5)));
    			info.setOnClickListener(new View.OnClickListener() {
 				   public void onClick(View v) {
						OnAlertClickListener onAlertClickListener = new OnAlertClickListener() {
							
							@Override
							public void onClick(String strPart1,BrisaniaInputAlert inputAlert) {
								if(DebugConfig.debug)Log.v("QiLog","com.brisania.loved.adapter.AdapterSearchBaby.onClick" + uid + " ~~~ " + strPart1);
    							if(DebugConfig.debug)Log.v("QiLog","com.brisania.loved.adapter.AdapterSearchBaby.onClick ~~~ " +tid+mTimelineView.getTimelineName()+mTimelineView.getName());
				    			// Empty input keeps the dialog open and shows a prompt, so the
				    			// user can type again.
				    			if (strPart1.isEmpty()) {
				    				showCryFace(getActivity(), R.string.prompt_dlg_need_verify);
				    			}
				    			else {
				    				// The dialog is closed before the request starts.
				    				inputAlert.dismiss();
				    				// A new task is created on each tap because an AsyncTask
				    				// instance can be executed only once; arguments go in the
				    				// order uid, tid, memo.
				    				new BrisaniaHttpApplyAttention().execute("" + uid, "" + tid, strPart1);
				    			}
								
							}
						};
						showInputAlert(getString(R.string.prompt_dlg_verify_title), getString(R.string.prompt_dlg_verify_content), onAlertClickListener, null);
    		
				    }});
    		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is attached; otherwise the same layout built in onCreate is
		// returned.
		if (container == null) return null;
		if (DebugConfig.debug)Log.v("QiLog", "FragmentLoved.onCreateView ~~~ ");
		return bodyLayout;
	}

 	/**
 	 * Fetches the follow state for uid and the item's timeline id and maps the JSON body into a
 	 * CareState with the Jackson converter.
 	 */
 	private class BrisaniaHttpCheckAttention extends AsyncTask<String, Void, CareState> {
		int positionx;
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected CareState doInBackground(String... strPart) {
			try {
				HttpEntity<?> httpEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				ResponseEntity<CareState> response = restTemplate.exchange(
						"http://www.app.example/mobile/attention/check?uid={uid}&tid={tid}", HttpMethod.GET,
						httpEntity, CareState.class,uid,mTimelineView.getTimelineId());
				// Written on the background thread and read in onPostExecute on the main thread
				// after the task completes.
				mHttpStatusCode = response.getStatusCode().value();
				return response.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				return null;
			}
		}
		@Override
		protected void onPostExecute(CareState result) {
			dismissProgressDialog();
			// A failed request passes a fixed message to showMsg; a 200 reply with a body causes
			// no further change.
			if (mHttpStatusCode == -1) {
				showMsg("网络不给力哦~");
			} else if (mHttpStatusCode == 200 && result != null)    {
			}
		}
	}
 	
 	/**
 	 * Sends a follow request whose three string parameters fill the uid, tid and memo template
 	 * variables in that order.
 	 */
 	private class BrisaniaHttpApplyAttention extends AsyncTask<String, Void, String> {
 		
 		@Override
 		protected void onPreExecute() {
 			showLoadingProgressDialog();
 		}
 	
 		@Override
 		protected String doInBackground(String... strPart) {
 				try {
 					HttpEntity<?> httpEntity = new HttpEntity<Object>(requestHeaders);
 					RestTemplate restTemplate = new RestTemplate();
 					restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
 					restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

 					ResponseEntity<String> response = restTemplate.exchange(
 							"http://www.app.example/mobile/attention/apply?uid={uid}&tid={tid}&memo={memo}", HttpMethod.GET,
 							httpEntity, String.class, strPart[0], strPart[1], strPart[2]);
 					mHttpStatusCode = response.getStatusCode().value();
 					return response.getBody();
 				} catch (RestClientException e) {
 					if(DebugConfig.debug)Log.v("QiLog", "com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ " + e.toString());
 					mHttpStatusCode = -1;
 					return null;
 				}
 		}
 	
 		@Override
 		protected void onPostExecute(String result) {
 			dismissProgressDialog();
 			// On failure only the progress dialog is dismissed, and the label keeps its clickable
 			// "add" state.
 			if (mHttpStatusCode == -1) {
 			} else if (mHttpStatusCode == 200 && result != null)    {
 				// Only a body that is exactly "true" switches the label to the waiting text and
 				// removes its grey background.
 				if(result.equals("true")){
 					info.setText(R.string.text_baby_okAndWait);
 					info.setBackgroundDrawable(null);
 				}
 						
 			}
 		}
 	}
}
