/*
 * Backs a list of babies found by a search, drawing each row with a round photo, a name, a birth
 * date and an attention button whose label and behaviour depend on the row's attention status.
 * Data comes in through the refresh overloads, and getView binds each AllBabyView to a recycled
 * SearchBabyItem. Tapping the button on an "unattention" row opens a verification input alert, and
 * a non-empty text starts a background GET apply request. A response of "true" marks that row
 * "await", redraws the list and sets careFlag. The background tasks store their result code in the
 * shared inherited mHttpStatusCode in doInBackground and read it back in onPostExecute.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.CareState;
import com.brisania.loved.view.SearchBabyItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.main.BrisaniaFragment;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaDialog;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * dateformat, requestHeaders, mHttpStatusCode and the dialog and toast helpers are not declared
 * here, so they come from BrisaniaAdapter and are shared by every task this adapter starts.
 */
public class AdapterSearchBaby extends BrisaniaAdapter {
	/**
	 * Stays null until a refresh call; getCount then reports 0, so getItem and getView are not
	 * asked for rows.
	 */
	private List<AllBabyView> mTimelineViews;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Read once from the "uid" preference, default 0, and sent as the first parameter of every
	 * apply and check request.
	 */
	private long uid;
	/**
	 * When true, the attention button is GONE on every row, whatever the status.
	 */
	private Boolean hideBtn = false;
	/**
	 * Set to true after a successful apply and never reset in this class; callers read it through
	 * getCareFlag.
	 */
	private boolean careFlag = false;
	private ImageLoader imageLoader;
	Context mContext;
	
	public AdapterSearchBaby(Context context, ImageLoader imageLoader){
		super(context);
		mContext = context;
		this.imageLoader = imageLoader;
		dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// Because uid is read only here, a later change to the preference is not seen by an
		// existing adapter.
		uid = PreferencesUtils.getLong(context, "uid", 0);
	}
	
	/**
	 * Java picks this overload for any ArrayList argument, so it keeps the current hideBtn value,
	 * while the List overload below resets it to false.
	 */
	public void refresh(ArrayList<AllBabyView> mTimelineView) {
		this.mTimelineViews = mTimelineView;
		this.notifyDataSetChanged();
	}

	public List<AllBabyView> getmTimelineViews() {
		return mTimelineViews;
	}

	public void refresh(List<AllBabyView> datas) {
		this.mTimelineViews = datas;
		this.hideBtn = false;
		this.notifyDataSetChanged();
	}
	
	/**
	 * hideBtn is a Boolean and is unboxed in getView, so passing null here makes the next row bind
	 * throw.
	 */
	public void refresh(List<AllBabyView> datas, Boolean hideBtn) {
		this.mTimelineViews = datas;
		this.hideBtn = hideBtn;
		this.notifyDataSetChanged();
	}
	public boolean getCareFlag(){
		return careFlag;
	}
	@Override
	public int getCount() {
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.loved.adapter.AdapterSearchBaby.getCount ~~~ ");
		
		if (mTimelineViews != null)
		{
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.loved.adapter.AdapterSearchBaby.getCount @@@@@ ~~~ " + mTimelineViews.size());
			
			return mTimelineViews.size();
		}
		
		return 0;

	}

	@Override
	public Object getItem(int position) {
		// Assumes refresh has supplied a list; positions come from the range getCount reported.
		return mTimelineViews.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final AllBabyView data = mTimelineViews.get(position);
		// On first use a SearchBabyItem is built and its child views are cached in a holder stored
		// as the view's tag, so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new SearchBabyItem(mContext);
			holder.mBirth = ((SearchBabyItem)convertView).getmBirth();
			holder.mSayTime = (((SearchBabyItem)convertView).getmSayTime());
			holder.mWho = (((SearchBabyItem)convertView).getmWho());
			holder.mAttention = (((SearchBabyItem)convertView).getmAttention());
			holder.mBabyCirclePhoto = ((SearchBabyItem)convertView).getmBabyCirclePhoto();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The photo prefers the baby's own attachment and falls back to the timeline attachment
		// when that id is null or 0. For example, attachmentId 0 and timelineAttachmentId 57
		// request ".../download/57/100x100".
		if (data.getAttachmentId() != null && data.getAttachmentId() != 0)
		{
			imageLoader.displayImage("http://www.babyapp.example/commons/attachment/download/"  +  data.getAttachmentId() +  "/100x100", holder.mBabyCirclePhoto, BrisaniaApplication.getDefaultOptions());
		}
		else
		{
			imageLoader.displayImage("http://www.babyapp.example/commons/attachment/download/"  +  data.getTimelineAttachmentId() +  "/100x100", holder.mBabyCirclePhoto, BrisaniaApplication.getDefaultOptions());
		}
		
		// status must be non-null. "unattention" is matched exactly and "await" ignoring case, and
		// any other value shows the confirmed label.
		String status = data.getAttentionStatus();
		if(status.equals("unattention"))
		{
			holder.mAttention.setText(R.string.text_baby_attention);
			// A fresh listener is set on each bind, so it always captures the position and data of
			// the row now shown.
			holder.mAttention.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v) {
					BrisaniaFragment.OnAlertClickListener listener = new BrisaniaFragment.OnAlertClickListener() {
	
						@Override
						public void onClick(String text, BrisaniaInputAlert inputAlert) {
							if (DebugConfig.debug)
								Log.v("QiLog", "com.brisania.loved.adapter.AdapterSearchBaby.onClick" + uid + " ~~~ " + text);
							
							// Empty text keeps the alert open with a toast; only non-empty text
							// dismisses it and sends the request.
							if (text.isEmpty()) {
								showBrisaniaCenterToast("亲，您没有填验证信息哦~");
							} else {
								inputAlert.dismiss();
								BrisaniaHttpApplyAttention attenApply = new BrisaniaHttpApplyAttention();
								// Parameters are uid, baby id, memo text and row position. The id
								// is read from the list held at tap time, and the position lets
								// onPostExecute update that row.
								attenApply.execute("" + uid, "" + mTimelineViews.get(position).getId(), text, ""+position);
							}
						}
	
					};
					showInputAlert(mContext.getString(R.string.prompt_dlg_verify_title), mContext.getString(R.string.prompt_dlg_verify_content),
							listener, null);
				}

				class BrisaniaIgnoreAttentionHttp extends AsyncTask<String, Void, Boolean> {

					String uid;
					@Override
					protected void onPreExecute() {
						showLoadingProgressDialog();
					}

					@Override
					protected Boolean doInBackground(String... params) {
						uid = params[0];
						Boolean baby = null;
						try {
							
							HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
					    	RestTemplate restTemplate = new RestTemplate();
					    	restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
					    	restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
					    	
					    	ResponseEntity<Boolean> urlResponse = restTemplate.exchange("http://www.babyapp.example/mobile/attention/ignore?aid={aid}",
			                HttpMethod.GET, requestEntity, Boolean.class, uid);
					    	
					    	mHttpStatusCode = urlResponse.getStatusCode().value();
					    	if (DebugConfig.debug)
					    		Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " +urlResponse.getStatusCode() );
					    	baby = urlResponse.getBody();

						} catch (RestClientException e) {
							mHttpStatusCode = -1;
						}
						return baby;
					}

					@Override
					protected void onPostExecute(Boolean isIgnore) {
						if (mHttpStatusCode == -1) {
							dismissProgressDialog();
							PromptTool.showNetWorkToast(mContext, R.string.bad_network);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 5000);
						} else if (mHttpStatusCode == 200 && isIgnore != null) {
							dismissProgressDialog();
							PromptTool.showFinishToast(mContext, R.string.delete_success);
						}else{
							dismissProgressDialog();
						}
					}
				}
			});
		}
		else if(status.equalsIgnoreCase("await"))
		{
			holder.mAttention.setText(R.string.text_waitAgree);
			holder.mAttention.setClickable(false);
		}
		else
		{
			holder.mAttention.setText(R.string.text_baby_ok);
			holder.mAttention.setClickable(false);
		}
		
		// Runs after the status branch, so hiding overrides whatever label was just set.
		if (hideBtn)
			holder.mAttention.setVisibility(View.GONE);
		else
			holder.mAttention.setVisibility(View.VISIBLE);

		// A missing or empty baby name falls back to the timeline name.
		if(data.getName() != null && ! data.getName().isEmpty())
			holder.mWho.setText(data.getName());
		else
			holder.mWho.setText(data.getTimelineName());
		
		// Uses the yyyy-MM-dd pattern set in the constructor, so a birth date of 5 March 2019
		// shows as "2019-03-05".
		holder.mBirth.setText(dateformat.format(data.getBirthdate()));

		return convertView;
	}

	/**
	 * 查询关注状态
	 */
	public void check(long tid){
		// Ids of 0 or below start no request.
		if(tid > 0){
			BrisaniaHttpCheckAttention checkAtten = new BrisaniaHttpCheckAttention();
			checkAtten.execute("" + uid, "" + tid);
		}
	}
	
	/**
	 * Reads the attention state for a user and baby pair in the background and shows the loading
	 * dialog while it runs.
	 */
	private class BrisaniaHttpCheckAttention extends AsyncTask<String, Void, CareState> {
		int position;
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected CareState doInBackground(String... params) {
			// check() passes only uid and tid, so the position is optional
			if (params.length > 3)
				position = Integer.valueOf(params[3]);
			// Stays null if the request throws, with mHttpStatusCode set to -1.
			CareState response = null;
			try {
				
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		    	RestTemplate restTemplate = new RestTemplate();
		    	restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		    	restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		    	
		    	ResponseEntity<CareState> urlResponse = restTemplate.exchange("http://www.babyapp.example/api/user/profile?uid=%s",
                HttpMethod.GET, requestEntity, CareState.class, params[0], params[1]);
		    	
		    	mHttpStatusCode = urlResponse.getStatusCode().value();
		    	response = urlResponse.getBody();
		    	
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
			}

			return response;
		}

		@Override
		protected void onPostExecute(CareState result) {
			// The loading dialog is dismissed first, so it closes on every outcome.
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
			} else if (mHttpStatusCode == 200 && result != null) {
			} else if (result == null) {
			}
		}
	}
	
	/**
	 * Click listener tied to one row position and baby id.
	 */
	public class ApplyListener implements View.OnClickListener 
	{
		private long tid;
		private int position;
		
		/**
		 * Building the listener starts the apply request at once, using the fixed memo and this
		 * position, before any click.
		 */
		public ApplyListener(int position, Long id)
		{
			tid = id;
			this.position = position;
			BrisaniaHttpApplyAttention attenApply = new BrisaniaHttpApplyAttention();
			attenApply.execute("" + uid, "" + tid, "验证信息", ""+this.position);
		}
		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * Expects four string parameters in order: uid, target baby id, memo, row position.
	 */
	private class BrisaniaHttpApplyAttention extends AsyncTask<String, Void, String> {
		int position;
		
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Parsed on the background thread, so a missing fourth parameter or a non-numeric one
			// makes the task fail here.
			position = Integer.valueOf(params[3]);
			String response = null;
			try {
				
				// A new RestTemplate is built per request, with string and Jackson converters
				// added, and carries the inherited requestHeaders.
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		    	RestTemplate restTemplate = new RestTemplate();
		    	restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		    	restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		    	
		    	// The URI template variables are filled in order from uid, tid and memo, and
		    	// RestTemplate encodes them, so memo text with spaces or Chinese characters is
		    	// sent safely.
		    	ResponseEntity<String> urlResponse = restTemplate.exchange("http://www.babyapp.example/mobile/attention/apply?uid={uid}&tid={tid}&memo={memo}",
                HttpMethod.GET, requestEntity, String.class, params[0], params[1], params[2]);
		    	
		    	// mHttpStatusCode is shared with the other tasks, and onPostExecute reads it back.
		    	// RestTemplate throws a RestClientException on 4xx and 5xx replies by default, so
		    	// those also end up as -1.
		    	mHttpStatusCode = urlResponse.getStatusCode().value();
		    	response = urlResponse.getBody();

			} catch (RestClientException e) {
				if (DebugConfig.debug)
					Log.v("QiLog", "com.brisania.loved.adapter.AdapterSearchBaby.BrisaniaHttpApplyAttention.doInBackground ~~~ " + e.toString());
				mHttpStatusCode = -1;
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch, so the loading dialog closes even when the request
			// failed.
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				
			} else {
				if (DebugConfig.debug)
					Log.v("QiLog", "com.brisania.loved.adapter.AdapterSearchBaby.BrisaniaHttpApplyAttention.onPostExecute ~~~ " + result);
				
				// Only a 200 status with the body exactly "true" counts as success. A body of
				// "false" or any other text leaves the row unchanged without a message.
				if (mHttpStatusCode == 200 && result != null && result.equals("true")) {
					{
						// position indexes whatever list mTimelineViews holds when the response
						// arrives. Setting "await" makes the next bind show the waiting label on a
						// non-clickable button.
						mTimelineViews.get(position).setAttentionStatus("await");
						PromptTool.showFinishToast(mContext, R.string.have_send_care);
						notifyDataSetChanged();
						// Set only after a successful apply, which is the one place careFlag
						// becomes true.
						careFlag = true;
					}
							
				}
			}
		}
	}

	private class OnIgnoreListener implements View.OnClickListener {

		private AllBabyView data;
		private int position;

		private OnIgnoreListener(AllBabyView data, int position) {
			this.data = data;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			BrisaniaDialog babyDialog = BrisaniaDialog.newDialog(R.string.prompt_dlg_note, R.string.prompt_dlg_sureToCancel,
					new BrisaniaDialog.BrisaniaDialogListener() {

						@Override
						public void onPositiveButtonClicked(DialogFragment dialogFragment) {
							new BrisaniaIgnoreAttentionHttp().execute(data.getId().toString());
						}

						@Override
						public void onNegativeButtonClicked(DialogFragment dialogFragment) {
							// User cancelled the dialog
						}
					});
			babyDialog.show(((BrisaniaBase)mContext).getSupportFragmentManager(), "");
		}

		class BrisaniaIgnoreAttentionHttp extends AsyncTask<String, Void, Boolean> {

			String uid;
			@Override
			protected void onPreExecute() {
				showLoadingProgressDialog();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				uid = params[0];
				Boolean baby = null;
				try {
					
					HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
			    	RestTemplate restTemplate = new RestTemplate();
			    	restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			    	restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
			    	
			    	ResponseEntity<Boolean> urlResponse = restTemplate.exchange("http://www.babyapp.example/mobile/attention/ignore?aid={aid}",
	                HttpMethod.GET, requestEntity, Boolean.class, uid);
			    	
			    	mHttpStatusCode = urlResponse.getStatusCode().value();
			    	if (DebugConfig.debug)
			    		Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " +urlResponse.getStatusCode() );
			    	baby = urlResponse.getBody();

				} catch (RestClientException e) {
					mHttpStatusCode = -1;
				}
				return baby;
			}

			@Override
			protected void onPostExecute(Boolean isIgnore) {
				if (mHttpStatusCode == -1) {
					dismissProgressDialog();
					PromptTool.showNetWorkToast(mContext, R.string.bad_network);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 5000);
				} else if (mHttpStatusCode == 200 && isIgnore != null) {
					dismissProgressDialog();
				}else{
					dismissProgressDialog();
				}
			}
		}
	}

	/**
	 * getView fills only mBabyCirclePhoto, mSayTime, mWho, mAttention and mBirth from the
	 * SearchBabyItem accessors.
	 */
	public static class ViewHolder {
		private RoundedImageView mBabyCirclePhoto;
		private RoundedImageView mUserCirclePhoto;
		private TextView mWho;
		private TextView mPermission;
		private TextView mRecordNo;
		private TextView mSayTime;

		private TextView mBirth;
		private TextView mAvatar;
		private TextView mMessage;
		public TextView mAttention;

		public TextView mDiary;

		public BrisaniaPhotoItem mBrisaniaPhotoItem;
		public ListView mCommListView;
		protected List<ImageView> imageViews;
		protected String[] imageResouce;
		List<LinearLayout> layouts;
	}

}
