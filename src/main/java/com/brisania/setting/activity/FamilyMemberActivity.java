/*
 * Shows the user's family members and their babies in one pull-to-refresh list, with a header that
 * has an add-family row and a row for a pending invitation. freshFamily starts three loads that
 * run independently: unHandleData fetches pending invitations, a background task fetches the
 * members, and AsynGetBaby reads the cached baby list from preferences, calling getTid to fetch it
 * from the network when the cache is empty. Each load that finishes refreshes the adapter with the
 * member list and baby list it currently has. The adapter shows members before babies, and
 * memberSize is used to turn a list position into a baby index. Accepting or rejecting an
 * invitation, removing a member and dissolving the family all go through agreeOrCancelAddFamily,
 * which reloads the screen afterwards.
 */
package com.brisania.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.FoundRelationshipActivity;
import com.brisania.activity.BrisaniaBabyInfoActivity;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyView;
import com.brisania.entity.IDReq;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.BrisaniaJSONObjectRequest;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.adapter.FamilyMemberAdapter;
import com.brisania.loved.view.BrisaniaFamilyMemberItem;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.entities.AgreeEntity;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The fields are shared by the Volley callbacks and the AsyncTask callbacks, all of which run on
 * the main thread, so no locking is used.
 */
public class FamilyMemberActivity extends BrisaniaBase {
	private FamilyMemberAdapter memberAdapter ;
	private TextView backTv ;
	private TextView titleTv ;
	private AllBabyView mAllBabyView;
	private List<FamilyView> mFamilyViews ;
	private RelativeLayout addFamilyRL ;
	private RelativeLayout addFamilyMessageRL ;
	private BrisaniaFamilyMemberItem inviteMessageItem ;
	private List<FamilyView> mLovedPleaseViews;
	private BrisaniaListView familyMemberLv ;
	private Context context;
	private long uid;
	/**
	 * Id of the current user's own membership record, found by matching uid in the member list. It
	 * is 0 until the members load, and it is the record sent when the user dissolves the family or
	 * removes their own entry.
	 */
	private long fid = 0;
	/**
	 * Member count from the last member load that did not fail. It is 0 before that, and while it
	 * is 0 anyone may open the add-family screen.
	 */
	private int memberSize = 0;
	/**
	 * Id of the currently selected baby timeline, read from preferences. deleteBaby moves it to
	 * the first remaining baby when the selected one is deleted.
	 */
	private long tid;
	private TextView tvDissolution ;
	private boolean isFounder = false;
	 /**
	  * Result of the last network parse in getTid. It is kept only so the list can be copied into
	  * mAllBabyViews.
	  */
	 private List<AllBabyView> allBabyInfo;
	 /**
	  * Baby list shown after the members. It is filled from the cache or the network and changed
	  * in place by deleteBaby.
	  */
	 private ArrayList<AllBabyView> mAllBabyViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_member);
		initView();
		initData();
		initEvent();
	}
	/**
	 * Request code for the add-family screen. It is the only request code that onActivityResult
	 * acts on.
	 */
	private final int REQ_FIND_LOVED = 0x42;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add-family screen returns without RESULT_OK, so the list is not reloaded.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQ_FIND_LOVED:
				freshFamily() ;
				break;
			}
		}
	}
	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		tvDissolution = (TextView) findViewById(R.id.tv_dissolution);
		familyMemberLv = (BrisaniaListView) findViewById(R.id.family_member_lv) ;
		// The header is inflated with no parent view and then attached as a list header below.
		View headerView = getLayoutInflater().inflate(R.layout.header_family, null);
		addFamilyRL = (RelativeLayout) headerView.findViewById(R.id.add_family_rl) ;
		addFamilyMessageRL = (RelativeLayout) headerView.findViewById(R.id.add_family_message_rl) ;
		// Stays hidden until unHandleData finds at least one pending invitation.
		addFamilyMessageRL.setVisibility(View.GONE) ;
		inviteMessageItem = (BrisaniaFamilyMemberItem) headerView.findViewById(R.id.family_member_item) ;
		inviteMessageItem.initView(this) ;
		// Adding this header to the inner ListView moves the data rows down. The click handlers
		// treat the first two positions as non-data rows and subtract 2.
		familyMemberLv.getRefreshableView().addHeaderView(headerView) ;
	}
	private void initData() {
		context = this;
		titleTv.setText("家庭成员");
		// Both ids default to 0 when they are not stored in preferences.
		uid = PreferencesUtils.getLong(this,
				"uid", 0);
		tid = PreferencesUtils.getLong(this,
				"tid", 0);
		memberAdapter = new FamilyMemberAdapter(this) ;
		// Only pulling down from the top starts a refresh, and each refresh calls freshFamily.
		familyMemberLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		familyMemberLv.setAdapter(memberAdapter) ;
		// The member task's onPostExecute dismisses this dialog. The getTid error path also
		// dismisses it.
		showLoadingProgressDialog();
		freshFamily() ;
	}
	private void initEvent() {
		backTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvDissolution.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The first callback is Cancel and does nothing. The confirm callback sends a
				// reject for the user's own record (fid); for a founder, the success handler
				// treats this as dissolving the family and closes the screen.
				BrisaniaHelper.ShowSureDialog(FamilyMemberActivity.this, "亲，注意哦", 
						 "取消", "确定", "确定解散家庭？", new OnSureClick() {
							
							@Override
							public void onClick(Boolean sure) {
								
							}
						}, new OnSureClick() {
							
							@Override
							public void onClick(Boolean sure) {
								agreeOrCancelAddFamily(false,fid) ;
							}
						}) ;
			}
		});
		addFamilyRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the founder may add members, unless no member list has loaded yet
				// (memberSize 0).
				if(isFounder||memberSize == 0){
					Intent intent = new Intent(FamilyMemberActivity.this,
							FoundRelationshipActivity.class);
					startActivityForResult(intent, REQ_FIND_LOVED);
				}else{
					showBrisaniaCenterToast("只有创建者才可以哦~");
				}
			}
		});
		initFamilyMemberLvEvent() ;
		initMessageItemEvent() ;
	}
	//刷新家庭
	private void freshFamily() {
		// The three loads run at the same time and can finish in any order, which is why each one
		// refreshes the adapter with whatever lists exist at that moment.
		unHandleData() ;
		new BrisaniaGetFamilyMemberInfo().execute() ;
		getbabyData();
	}

	private void initMessageItemEvent() {
		// The row itself is not clickable. Only the role button accepts, and a long press on the
		// row rejects.
		inviteMessageItem.setOnClickListener(null) ;
		inviteMessageItem.getmRole().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mLovedPleaseViews != null && mLovedPleaseViews.size()>0){
					// Accepts only the first pending invitation, the same one initMessageHeader
					// shows.
					agreeOrCancelAddFamily(true, mLovedPleaseViews.get(0).getId()) ;
				}
			}
		});
		inviteMessageItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				BrisaniaHelper.ShowSureDialog(FamilyMemberActivity.this, "亲，注意哦", 
						 "取消", "确定", "确定拒绝加入家庭？", new OnSureClick() {
							
							@Override
							public void onClick(Boolean sure) {
								
							}
						}, new OnSureClick() {
							
							@Override
							public void onClick(Boolean sure) {
								if(mLovedPleaseViews != null && mLovedPleaseViews.size()>0){
									agreeOrCancelAddFamily(false, mLovedPleaseViews.get(0).getId()) ;
								}
							}
						}) ;
				// Returning true consumes the long press so no normal click follows.
				return true;
			}
		});
	}
	
	
	private void initFamilyMemberLvEvent() {
		familyMemberLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				freshFamily() ;
			}
		});
		familyMemberLv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Positions below member count + 2 are members, at index position - 2. Example:
				// with 3 members, positions 2 to 4 are members and position 5 is baby 5 - 3 - 2 =
				// 0.
				if(mFamilyViews != null && position < (mFamilyViews.size()+2)){
					// A founder may remove anyone. Other users may remove only their own record,
					// whose id is fid.
					if(isFounder || fid == mFamilyViews.get(position-2).getId()){
						BrisaniaHelper.ShowSureDialog(FamilyMemberActivity.this, "亲，注意哦", 
								 "取消", "确定", "确定删除此人？", new OnSureClick() {
									
									@Override
									public void onClick(Boolean sure) {
										
									}
								}, new OnSureClick() {
									
									@Override
									public void onClick(Boolean sure) {
										// Removing a member uses the same request as rejecting an
										// invitation (enabled false), with the member's record id.
										agreeOrCancelAddFamily(false, mFamilyViews.get(position-2).getId()) ;
									}
								}) ;
					}else{
						showBrisaniaCenterToast("没有权限");
					}
				}else{
					BrisaniaHelper.ShowSureDialog(FamilyMemberActivity.this, "亲，注意哦", 
							 "取消", "确定", "确定删除该宝贝？", new OnSureClick() {
								
								@Override
								public void onClick(Boolean sure) {
									
								}
							}, new OnSureClick() {
								
								@Override
								public void onClick(Boolean sure) {
									// Converts the list position to an index into mAllBabyViews by
									// skipping the members and the two leading rows.
									deleteBaby(position - memberSize - 2);
								}
							}) ;
				}
				return true;
			}
		});
		familyMemberLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Uses the same position split as the long-click handler: member rows open a user
				// homepage and baby rows open that baby's info.
				if (mFamilyViews != null
						&& position < (mFamilyViews.size() + 2)) {
					intent.putExtra("uid", mFamilyViews.get(position - 2).getUserId());
					intent.setClass(FamilyMemberActivity.this,
							BrisaniaHomepageActivity.class);
				} else {
					intent.putExtra("babyId", mAllBabyViews.get(
									position - memberSize - 2).getId());
					intent.setClass(FamilyMemberActivity.this,
							BrisaniaBabyInfoActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	private void initMessageHeader(List<FamilyView> message) {
		// With no invitations the header text stays as it was; unHandleData controls whether the
		// row is visible.
		if(message.size() == 0){
			return;
		}
		// Loads the inviter's avatar by its attachment id at a 100x100 size.
		imageLoader.displayImage("http://www.family-diary.example/commons/attachment/download/"	+ message.get(0).getUserAttachmentId() + "/100x100",
				inviteMessageItem.getmUserCirclePhoto(),
				BrisaniaApplication.getDefaultOptions());
		if (message.get(0).getUserName() != null) {
			inviteMessageItem.getmWho().setText(message.get(0).getUserName());
		}
		inviteMessageItem.getmCareBaby().setTextSize(BrisaniaHelper.px2sp(20));
		inviteMessageItem.getmCareBaby().setSingleLine(true);
		// The invitation text puts the inviter's name before a fixed message. The role button
		// becomes the accept button with green colours.
		inviteMessageItem.getmCareBaby().setText(message.get(0).getUserName()+"想邀请您加入家庭");
		inviteMessageItem.getmRole().setText("同意");
		inviteMessageItem.getmRole().setBackgroundColor(Color.parseColor("#00C65E"));
		inviteMessageItem.getmRole().setTextColor(BrisaniaHelper.BrisaniaColorList("#00FF00","#FFFFFF"));
	}

	 
	  private void getbabyData() {
		   new AsynGetBaby().execute();
		  }
	 
	  /**
	   * Reads the cached baby JSON under the preferences key TimelineViews off the main thread.
	   * Any parse failure, including a missing entry, leaves an empty list.
	   */
	  private class AsynGetBaby extends AsyncTask<Void, Void, Void>{
		  @Override
		  protected Void doInBackground(Void... params) {
			  try {
				mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(
							PreferencesUtils.getString(context,
									"TimelineViews"),
							new TypeReference<List<AllBabyView>>() { });
			} catch (Exception e) {
				mAllBabyViews = new ArrayList<AllBabyView>();
				e.printStackTrace();
			}
			return null;
		  }
		  @Override
			protected void onPostExecute(Void result) {
			// mFamilyViews may still be null here if the member task has not finished, and the
			// adapter receives it as it is.
			memberAdapter.refresh(mFamilyViews,mAllBabyViews) ;
			// An empty cache falls back to the network in getTid, which ends the pull-refresh
			// itself. Otherwise the refresh ends here.
			if(mAllBabyViews==null||mAllBabyViews.size()==0){
				getTid();
			}else{
				familyMemberLv.onRefreshComplete();
			}
			super.onPostExecute(result);
		 }
	  }
	
	 /**
	  * index is a position in mAllBabyViews, already converted from the list position by the
	  * caller.
	  */
	 private void deleteBaby(int index) {
		 showLoadingProgressDialog();
		 final int position = index;
		 // The deleted id is taken before the request so the response can compare it with tid
		 // after the item is removed.
		 final long delTid = mAllBabyViews.get(position).getId();
		IDReq idReq = new IDReq() ;
		idReq.setUid(uid) ;
		idReq.setTid(delTid) ;
		BrisaniaHttpPost post = new BrisaniaHttpPost("https://www.family-diary.example/api/timeline/delete", idReq, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						try {
							JSONObject jObject = new JSONObject(response);
							if (jObject.getBoolean("status")) {
								PromptTool	.showFinishToast(context,R.string.prompt_toast_removeSucceed);
								
								// After removing the baby locally, the whole list is written back
								// to TimelineViews so later cache reads in AsynGetBaby match it.
								mAllBabyViews.remove(position);
								memberAdapter.notifyDataSetChanged();
								PreferencesUtils.putString(context, "TimelineViews",BrisaniaHelper.getJsonString(mAllBabyViews));
								if(mAllBabyViews!=null&&mAllBabyViews.size()!=0){
									saveAllTid(mAllBabyViews);
								}
								
								if(mAllBabyViews.size()>0){
									// Only when the deleted baby was the selected one does the
									// selection move to the first remaining baby, and the stored
									// attachment, id and JSON are updated to match.
									if(tid==delTid){
										tid = mAllBabyViews.get(0).getId();
										PreferencesUtils.putLong(context, "BAttachmentId", mAllBabyViews.get(0).getAttachmentId());
										PreferencesUtils.putString(context, "BAttachmentUrl", mAllBabyViews.get(0).getTimelineAttachmentUrl());
										PreferencesUtils.putLong(context, "tid", mAllBabyViews.get(0).getId());
										PreferencesUtils.putString(context,"TimelineView", BrisaniaHelper.getJsonString(mAllBabyViews.get(0)));
									}
								}else{
									// With no babies left, every selection key is reset to empty,
									// 0 or null.
									PreferencesUtils.putString(context, "BAttachmentUrl", "");
									PreferencesUtils.putLong(context, "BAttachmentId", 0L);
									PreferencesUtils.putString(context, "TimelineView", null);
									PreferencesUtils.putLong(context, "tid", 0L);
								}
								 // Broadcasts a change notice with an Option extra so receivers
								 // listening for this action can reload.
								 Intent intent=new Intent("BrisaniaDiaryFragment");
								 intent.putExtra("Option","BabyInfo");
								 sendBroadcast(intent);
							} else {
								PromptTool.showBrisaniaCenterToast(context,jObject.getString("msg"));
								}
							} catch (JSONException e) {
								PromptTool.showNetWorkToast(context,R.string.bad_network);
								e.printStackTrace();
							}
						// Reached after both success and failure statuses, so the dialog closes on
						// either.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						PromptTool.showNetWorkToast(context,R.string.bad_network);
						dismissProgressDialog();
						error.printStackTrace();
					}
				});
		post.setTag("deleteBaby") ;
		BrisaniaVolley.addRequest(post) ;
	}
	 
	
	private void unHandleData() {
		// uid is formatted into the query string.
		String httpURL = "https://www.family-diary.example" + String.format(
				"/mobile/family/unhandle?uid=%s", uid);
		BrisaniaJSONObjectRequest httpRequest = new BrisaniaJSONObjectRequest(httpURL,
				volleyHeaders, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							String strResult = result.getString("result");
							ObjectMapper mapper = new ObjectMapper();
							List<FamilyView> familyViewList = mapper.readValue(strResult,
									new TypeReference<List<FamilyView>>() {
									});
							if(familyViewList != null){
								// Copied into an ArrayList so the field holds its own list.
								mLovedPleaseViews = new ArrayList<FamilyView>(familyViewList);
								initMessageHeader(mLovedPleaseViews) ;
							}
							
							// The row shows when there is at least one invitation. If parsing
							// throws, the row keeps its current visibility.
							if(mLovedPleaseViews == null || mLovedPleaseViews.size() == 0){
								addFamilyMessageRL.setVisibility(View.GONE) ;
							}else{
								addFamilyMessageRL.setVisibility(View.VISIBLE) ;
							}
						} catch (Exception e) {
							e.printStackTrace();
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PromptTool.showNetWorkToast(FamilyMemberActivity.this,
								R.string.bad_network);
					}
				});
		BrisaniaVolley.addRequest(httpRequest);
	}

	/**
	 * A single endpoint handles all these actions: enable true accepts an invitation, and false
	 * rejects an invitation, removes a member or dissolves the family. id is the family record id,
	 * not a user id.
	 */
	private void agreeOrCancelAddFamily(boolean enable ,long id ) {
		AgreeEntity agree = new AgreeEntity() ;
		agree.setUid(uid) ;
		agree.setFid(id) ;
		agree.setEnabled(enable) ;
		String url = "https://www.family-diary.example/api/family/accept";
		BrisaniaHttpPost post = new BrisaniaHttpPost(url, agree,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response) ;
							if(json.getBoolean("status")){
								// Any successful action hides the invitation row until the reload
								// shows it again.
								addFamilyMessageRL.setVisibility(View.GONE) ;
								// Only a founder rejecting their own record means the family was
								// dissolved, and only that case closes the screen.
								if(!enable && isFounder && id == fid){
									PromptTool.showFinishToast(FamilyMemberActivity.this, R.string.dismiss_success) ;
									finish() ;
								}
							}else{
								PromptTool.showBrisaniaCenterToast(FamilyMemberActivity.this, json.getString("msg")) ;
							}
							// Reloads the screen after any parsed response, whether the status was
							// true or false.
							freshFamily() ;
						} catch (Exception e) {
							PromptTool.showNetWorkToast(FamilyMemberActivity.this,
									R.string.bad_network);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						PromptTool.showNetWorkToast(FamilyMemberActivity.this,
								R.string.bad_network);
					}
				});
		post.setTag("agreeOrCancelAddFamily") ;
		BrisaniaVolley.addRequest(post) ;
	}

	/**
	 * Loads the members with a blocking RestTemplate call on a background thread. The status code
	 * is passed to onPostExecute through mHttpStatusCode.
	 */
	private class BrisaniaGetFamilyMemberInfo extends
			AsyncTask<String, Void, List<FamilyView>> {

		
		@Override
		protected List<FamilyView> doInBackground(String... params) {
			List<FamilyView> list = null;
			
			try {
				if(DebugConfig.debug)
				Log.v("Log", "BrisaniaGetFamilyMemberInfo--doInBackground ~~~ "+ uid);
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// Adds string and Jackson JSON converters to the template's converter list so the
				// body can be read as a FamilyView array.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<FamilyView[]> response = restTemplate
						.exchange("https://www.family-diary.example/mobile/family/members?uid={uid}", HttpMethod.GET,
								requestEntity, FamilyView[].class, uid);
				mHttpStatusCode = response.getStatusCode().value();
				// Arrays.asList returns a fixed-size view, so onPostExecute copies it into an
				// ArrayList before use.
				list = Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				// Any RestClientException is stored as -1, including a 4xx or 5xx reply, which
				// RestTemplate's default error handler throws.
				mHttpStatusCode = -1;

			}
			return list;
		}

		@Override
		protected void onPostExecute(List<FamilyView> mFamilyView) {
			dismissProgressDialog();
			// After a failed load the previous member list and memberSize are left unchanged.
			if (mHttpStatusCode == -1) {
				PromptTool.showNetWorkToast(FamilyMemberActivity.this,
						R.string.bad_network);
			} else {
				
				// Starts from an empty list, so a status other than 200 clears the members.
				mFamilyViews = new ArrayList<FamilyView>() ;
				
				if (mHttpStatusCode == 200) {
					if (mFamilyView != null && mFamilyView.size() > 0) {
						mFamilyViews = new ArrayList<FamilyView>(mFamilyView) ;
						//默认不是创建者
						PreferencesUtils.putBoolean(FamilyMemberActivity.this, "isFounder", false);
						for (FamilyView familyView : mFamilyViews) {
							// Only the entry whose userId equals uid sets fid and the founder
							// flag.
							if(familyView.getUserId() == uid){
								if(familyView.isFounder()){
									PreferencesUtils.putBoolean(FamilyMemberActivity.this, "isFounder", true);
									fid = familyView.getId();
									isFounder = true;
								} else {
										PreferencesUtils.putBoolean(FamilyMemberActivity.this, "isFounder", false);
										fid = familyView.getId();
										isFounder = false;
								}
							}
						}
					}
					// The dissolve button is shown only to the founder.
					if(isFounder){
						tvDissolution.setText("解散家庭") ;
						tvDissolution.setVisibility(View.VISIBLE) ;
					}else{
					tvDissolution.setVisibility(View.GONE) ;
					}
				}
				memberAdapter.refresh(mFamilyViews,mAllBabyViews) ;
				if(mFamilyViews != null){
					// memberSize is updated here so positions map correctly after the next adapter
					// refresh.
					memberSize = mFamilyViews.size() ;
				}
				// The add-family row becomes visible after any load that did not fail.
				addFamilyRL.setVisibility(View.VISIBLE) ;
			}
		}
	}
	/**
	 * Fetches the full baby timeline list from the network. It stores the list in preferences,
	 * picks the selected baby, and broadcasts both to any receivers.
	 */
	public void getTid() {
		 String url=String.format("https://www.family-diary.example/mobile/timeline/menu/?uid=%s&p=1&s=-1",uid);
		 BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(
				url,volleyHeaders,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						try {
							// The raw response is cached before parsing, and the list is then
							// parsed back from the cache with unknown JSON properties ignored.
							PreferencesUtils.putString(getApplicationContext(), "TimelineViews",
									jsonString);
							
								allBabyInfo = new ObjectMapper()
										.configure(
												DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
												false)
										.readValue(
												PreferencesUtils.getString(
														getApplicationContext(),
														"TimelineViews"),
												new TypeReference<List<AllBabyView>>() {
												});
								if (allBabyInfo != null&&allBabyInfo.size() != 0) {
									mAllBabyViews = new ArrayList<AllBabyView>();
									mAllBabyViews.addAll(allBabyInfo);

									long tempTid = PreferencesUtils.getLong(
											getApplicationContext(), "tid", 0);
									
										// The selection is cleared first and then set again only
										// for the baby whose id equals the stored tid.
										PreferencesUtils.putString(context, "TimelineView", null);
									
									for (AllBabyView temp : allBabyInfo) {
										if (tempTid == temp.getId()) {
											PreferencesUtils.putString(context, "TimelineView",
													BrisaniaHelper.getJsonString(temp));
										}
									}
									String strTimelineView = PreferencesUtils
											.getString(
													getApplicationContext(),
													"TimelineView", null);
									// If the stored tid matches no baby, the first baby becomes
									// the selection and its keys are written.
									if (strTimelineView == null
											|| strTimelineView.trim().length() == 0) {
										PreferencesUtils.putString(
												getApplicationContext(),
												"TimelineView",
												BrisaniaHelper.getJsonString(mAllBabyViews
														.get(0)));
										PreferencesUtils
												.putLong(getApplicationContext(),
														"BAttachmentId",
														mAllBabyViews.get(0).getAttachmentId());
										PreferencesUtils.putString(
												getApplicationContext(),
												"BAttachmentUrl",
												mAllBabyViews.get(0)
														.getTimelineAttachmentUrl());
										PreferencesUtils.putLong(
												getApplicationContext(), "tid",
												mAllBabyViews.get(0).getId());
									}
									// Reads the selected baby back from preferences so
									// mAllBabyView matches what was stored.
									mAllBabyView = new ObjectMapper()
											.configure(
													DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
													false)
											.readValue(
													PreferencesUtils.getString(
															getApplicationContext(),
															"TimelineView"),
													AllBabyView.class);
								} else {
									// An empty or null result resets all selection keys, the same
									// way deleteBaby does when no babies remain.
									mAllBabyViews = new ArrayList<AllBabyView>();
									mAllBabyView = null;
									PreferencesUtils.putString(context, "BAttachmentUrl","");
									PreferencesUtils.putLong(context,"BAttachmentId",0L);
									PreferencesUtils.putString(context,"TimelineView", null);
										PreferencesUtils.putLong(context, "tid", 0L);
								}
							 // Stores the baby count, then broadcasts the list and the selected
							 // baby as extras.
							 PreferencesUtils.putInt(context, "BabyNum", mAllBabyViews.size());
							 Intent intent=new Intent("BrisaniaDiaryFragment");
							 intent.putExtra("Option","BABYINFO");
							 intent.putExtra("TimelineViews", mAllBabyViews);
							 intent.putExtra("AllBabyView", mAllBabyView);
							 sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
							PromptTool.showNetWorkToast(FamilyMemberActivity.this,R.string.bad_network);
						}
						// The list refreshes and the pull-refresh ends even when parsing failed.
						memberAdapter.refresh(mFamilyViews,mAllBabyViews);
						familyMemberLv.onRefreshComplete();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// This error path also closes the loading dialog that initData opened.
						dismissProgressDialog();
						// 网络获取失败，仍刷新列表
						memberAdapter.refresh(mFamilyViews,mAllBabyViews);
						PromptTool.showNetWorkToast(FamilyMemberActivity.this,R.string.bad_network);
						familyMemberLv.onRefreshComplete();
					}
				});
		 httpRequest.setTag("getTid");
		 BrisaniaVolley.addRequest(httpRequest);
	}

}
