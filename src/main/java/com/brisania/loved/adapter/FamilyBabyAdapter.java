/*
 * Shows a list of babies as family-member rows with a name, birth date, a fixed role label and a
 * round avatar, and handles swipe-to-reveal delete buttons and server calls to remove entries.
 * Callers hand in data through refresh, and getView binds each row through a cached ViewHolder.
 * One FlingListener, shared by all rows, shows or hides the delete button of the row last handed
 * to setView. The background tasks write the HTTP result into the shared mHttpStatusCode, with -1
 * meaning the request threw, and their onPostExecute reads it back. After a successful ignore
 * call, GetTid reloads the baby list, caches the chosen baby in preferences and broadcasts it to
 * "BrisaniaDiaryFragment".
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.view.BrisaniaFamilyMemberItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.widgets.BrisaniaDialog;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.IOException;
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
 * imageLoader, uid, dateformat, requestHeaders, mHttpStatusCode and the progress and face dialog
 * helpers are used here but not declared, so they come from BrisaniaAdapter.
 */
public class FamilyBabyAdapter extends BrisaniaAdapter {
	
	/**
	 * Used for views, preferences and broadcasts, and cast to BrisaniaBase when a dialog is shown.
	 */
	Context mContext;
	private List<AllBabyView> mAllBabyViews;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	private ViewHolder holder;
	private Boolean canEdit = false;
	private boolean isFounder;
	private float x;
	private float ux;
	private TextView lastDelete;
	/**
	 * One listener and one detector serve every row, so the row a fling acts on is whatever view
	 * was last passed to setView.
	 */
	private final FlingListener listener = new FlingListener();
	private final GestureDetector detector = new GestureDetector(listener);

	public FamilyBabyAdapter(Context context) {
		super(context);
		mContext = context;
		// Falls back to 0 when no "uid" is stored, and GetTid later sends this value.
		uid = PreferencesUtils.getLong(mContext, "uid", 0);
		dateformat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	public void refresh(List<AllBabyView> mAllBabyViews){
		this.mAllBabyViews = mAllBabyViews;
		notifyDataSetChanged();
	}
	
	public List<AllBabyView> getmAllBabyViews() {
		return mAllBabyViews;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list is empty until refresh supplies data.
		return mAllBabyViews != null ? mAllBabyViews.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Has no null check, so it relies on being called only for positions below getCount.
		return mAllBabyViews.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AllBabyView data = mAllBabyViews.get(position);
		// A row is built only when no recycled view is offered, and its child views are cached in
		// the tag so later binds skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new BrisaniaFamilyMemberItem(mContext);
			holder.mWho = ((BrisaniaFamilyMemberItem) convertView).getmWho();
			holder.mCareBaby = ((BrisaniaFamilyMemberItem) convertView)
					.getmCareBaby();
			holder.mBirth = ((BrisaniaFamilyMemberItem) convertView)
					.getmBirth();
			holder.mRole = ((BrisaniaFamilyMemberItem) convertView)
					.getmRole();
			holder.mDelete = ((BrisaniaFamilyMemberItem) convertView)
					.getmDelete();

			holder.mUserCirclePhoto = ((BrisaniaFamilyMemberItem) convertView).getmUserCirclePhoto();
			holder.familyMemberItem = (BrisaniaFamilyMemberItem) convertView;
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (!(data.getUserAttachmentId() == null)
				|| data.getGender().intValue() != 0) {
		}
		
		if (data.getUserName() != null) {
			holder.mWho.setText(data.getName());
		}
		
		// Both branches set visibility, because a recycled row may still carry the state of the
		// baby it showed before.
		if (data.getBirthdate() != null) {
			holder.mBirth.setText(dateformat.format(data.getBirthdate()));
			if (!holder.mBirth.isShown()) {
				holder.mBirth.setVisibility(View.VISIBLE);
			}
		}else {
			holder.mBirth.setVisibility(View.GONE);
		}
		holder.mRole.setText("宝贝");
	
		// The avatar URL is the attachment id followed by a fixed size suffix; an attachment id of
		// 25 gives ".../download/25/100x100".
		imageLoader.displayImage("http://www.service.example/commons/attachment/download/" + data.getAttachmentId() + "/100x100",
				holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());

		// Every bind hides the delete button again, so only a fresh fling on a row shows it.
		holder.mDelete.setVisibility(View.GONE);
		holder.mDelete.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Asks the user to confirm releasing the baby, using the helper's
						// sure/cancel dialog with an OnSureClick callback.
						BrisaniaHelper.ShowSureDialog(mContext, R.string.prompt_dlg_note,
								R.string.DialogOk, R.string.DialogCancel, R.string.prompt_dlg_sureToRelease,
								new OnSureClick() {

									@Override
									public void onClick(Boolean sure) {

										if(sure) {
										}

									}
								});
						
						
						BrisaniaDialog.newDialog(R.string.prompt_dlg_note,
								R.string.prompt_dlg_sureToRelease, new BrisaniaDialog.BrisaniaDialogListener() {

									@Override
									public void onPositiveButtonClicked(
											DialogFragment dialogFragment) {


									}

									@Override
									public void onNegativeButtonClicked(
											DialogFragment dialogFragment) {

									}
								});
					}

					class BrisaniaIgnoreLovedHttp extends AsyncTask<String, Void, Boolean> {
						String fid;

						@Override
						protected void onPreExecute() {
							showLoadingProgressDialog();
						}

						@Override
						protected Boolean doInBackground(String... params) {
							// The first argument passed to execute is substituted into the {fid}
							// placeholder of the request URI.
							fid = params[0];
							try {
								HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
								RestTemplate restTemplate = new RestTemplate();
								// The String and Jackson converters let RestTemplate read the JSON
								// body as a Boolean.
								restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
								restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
								ResponseEntity<Boolean> response = restTemplate.exchange("https://www.service.example/mobile/family/ignore?fid={fid}",
										HttpMethod.GET, requestEntity, Boolean.class, fid);
								// Stored in the inherited field so onPostExecute, which runs on
								// the UI thread, can branch on it.
								mHttpStatusCode = response.getStatusCode().value();
								if (DebugConfig.debug)
									Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());

								return response.getBody();
							} catch (RestClientException exception) {
								// -1 marks a thrown request, which onPostExecute reports as a
								// network failure.
								mHttpStatusCode = -1;
								return null;
							}
						}

						/**
						 * Only a 200 with a non-null body dismisses the spinner, and only a true
						 * body shows the success face and reloads the list.
						 */
						protected void onPostExecute(Boolean isIgnore) {
							if (mHttpStatusCode == -1) {
								dismissProgressDialog();
								showCryFace("网络不给力哦~");
							} else if (mHttpStatusCode == 200 && isIgnore != null) {
								dismissProgressDialog();
								if (isIgnore) {
									showSmileface("已删除");
									notifyDataSetChanged();
									// Reloads the baby list from the server so the cached
									// selection and the diary screen reflect the removal.
									GetTid(uid);
								}
							}
						}
					};
				});

		((BrisaniaFamilyMemberItem)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	private class OnIgnoreListener implements View.OnClickListener {
		private FamilyView data;
		private int position;

		/**
		 * Keeps the row's FamilyView so the confirm button can send its id.
		 */
		private OnIgnoreListener(FamilyView data, int position) {
			this.data = data;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			BrisaniaDialog babyDialog = BrisaniaDialog.newDialog(R.string.prompt_dlg_note,
					R.string.prompt_dlg_sureToCancel, new BrisaniaDialog.BrisaniaDialogListener() {

						@Override
						public void onPositiveButtonClicked(
								DialogFragment dialogFragment) {
							// Runs only after the user confirms, passing the entry id as a string.
							new BrisaniaIgnoreAttentionHttp().execute(data.getId().toString());
						}

						@Override
						public void onNegativeButtonClicked(
								DialogFragment dialogFragment) {

						}
					});
			// mContext must be a BrisaniaBase, or this cast throws ClassCastException.
			babyDialog.show(((BrisaniaBase)mContext).getSupportFragmentManager(),"");
		}

		class BrisaniaIgnoreAttentionHttp extends AsyncTask<String, Void, Boolean> {
			String uid;

			@Override
			protected void onPreExecute() {
				showLoadingProgressDialog();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Despite its name, this field holds the entry id passed to execute, and it fills
				// the {aid} placeholder.
				uid = params[0];
				try {
					HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
					RestTemplate restTemplate = new RestTemplate();
					restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
					restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
					ResponseEntity<Boolean> response = restTemplate.exchange("http://www.service.example/mobile/attention/ignore?aid={aid}",
							HttpMethod.GET, requestEntity, Boolean.class, uid);
					mHttpStatusCode = response.getStatusCode().value();
					if (DebugConfig.debug)
						Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());

					return response.getBody();
				} catch (RestClientException exception) {
					mHttpStatusCode = -1;
					return null;
				}
			}

			protected void onPostExecute(Boolean isIgnore) {
				if (mHttpStatusCode == -1) {
					dismissProgressDialog();
					showCryFace("网络不给力哦~");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

						}
					}, 5000);

				} else if (mHttpStatusCode == 200 && isIgnore != null) {
					dismissProgressDialog();
					if (isIgnore) {
						// A true body only rebinds the rows, because this task does not change
						// mAllBabyViews.
						notifyDataSetChanged();
					}
					dismissProgressDialog();
				}
			}
		}
	}

	// Reloads the baby list, caches the selected baby and broadcasts the result to the diary screen.
	private void GetTid(Long uid){
		// String.format turns the Long into text, so a uid of 42 gives
		// "/mobile/timeline/menu/?uid=42".
		String url = "http://www.service.example" + String.format("/mobile/timeline/menu/?uid=%s", uid);
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.auth.BrisaniaLogin.GetTid ~~~ " + url);
		BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, BrisaniaApi.volleyHeaders, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				dismissProgressDialog();
				try {
					// The raw JSON is saved before parsing, so it stays cached even if the parse
					// below throws.
					PreferencesUtils.putString(mContext, "TimelineViews", jsonString);

					// Jackson builds an ArrayList by default for a List target, which the cast
					// relies on.
					ArrayList<AllBabyView> mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(PreferencesUtils.getString(mContext, "TimelineViews"),
							new TypeReference<List<AllBabyView>>() {
							});
					// With no babies left, the selected-baby keys are reset and the diary screen
					// is told there is no baby.
					if (null == mAllBabyViews || mAllBabyViews.size() == 0) {

						PreferencesUtils.putString(mContext, "BAttachmentUrl", null);
						PreferencesUtils.putLong(mContext, "BAttachmentId", 0);
						PreferencesUtils.putString(mContext, "TimelineView", null);
						PreferencesUtils.putLong(mContext, "tid", 0);

						Intent intent = new Intent("BrisaniaDiaryFragment");
						intent.putExtra("Option", "NOBABY");
						mContext.sendBroadcast(intent);
					} else {
						// The previous selection is read here, before the put at the end of this
						// branch overwrites "tid".
						long tid = PreferencesUtils.getLong(mContext, "tid", 0);
						PreferencesUtils.putLong(mContext, "BAttachmentId", mAllBabyViews.get(0).getAttachmentId());
						PreferencesUtils.putString(mContext, "BAttachmentUrl", mAllBabyViews.get(0).getTimelineAttachmentUrl());
						PreferencesUtils.putString(mContext, "TimelineView",
								BrisaniaHelper.getJsonString(mAllBabyViews.get(0)));
						PreferencesUtils.putLong(mContext, "tid", mAllBabyViews.get(0).getId());

						AllBabyView mAllBabyView = mAllBabyViews.get(0);
						// The first baby is the default, and a baby whose id equals the old tid
						// replaces it; with ids [7, 12] and a stored tid of 12, baby 7 is written
						// first and baby 12 then overwrites it.
						for (int i = 0; i < mAllBabyViews.size(); i++) {
							if (mAllBabyViews.get(i).getId() == tid) {
								PreferencesUtils.putLong(mContext, "BAttachmentId", mAllBabyViews.get(i).getAttachmentId());
								PreferencesUtils.putString(mContext, "BAttachmentUrl", mAllBabyViews.get(i).getTimelineAttachmentUrl());
								PreferencesUtils.putString(mContext, "TimelineView", BrisaniaHelper.getJsonString(mAllBabyViews.get(i)));
								PreferencesUtils.putLong(mContext, "tid", mAllBabyViews.get(i).getId());
								mAllBabyView = mAllBabyViews.get(i);
							}
						}
						Intent intent = new Intent("BrisaniaDiaryFragment");
						intent.putExtra("Option", "BABYINFO");
						// The whole list and the chosen baby travel as serializable extras for the
						// diary screen's receiver.
						intent.putExtra("TimelineViews",mAllBabyViews);
						intent.putExtra("AllBabyView",mAllBabyView);
						mContext.sendBroadcast(intent);
					}
				} catch (IOException e) {
					// On a parse failure the preferences keep the raw JSON, and no broadcast is
					// sent.
					dismissProgressDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgressDialog();
				showCryFace(R.string.bad_network);
			}
		});
		// The tag lets this request be identified inside the shared Volley queue.
		httpRequest.setTag("GetTid");
		BrisaniaVolley.addRequest(httpRequest);
	}


	/**
	 * A swipe to the right reveals the row's delete button with a slide-in, and a swipe to the
	 * left hides it.
	 */
	class FlingListener implements GestureDetector.OnGestureListener {
		BrisaniaFamilyMemberItem itemView;
		FamilyView item;
		private int num;

		public FamilyView getItem() {
			return item;
		}

		public void setItem(FamilyView item) {
			this.item = item;
		}

		public void setNum(int item) {
			this.num = item;
		}

		/**
		 * setView must be called before a fling arrives, since onFling uses itemView without a
		 * null check.
		 */
		public void setView(View v) {
			// The view must be a BrisaniaFamilyMemberItem, or this cast throws.
			itemView = (BrisaniaFamilyMemberItem) v;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onDown ~~~ ");

			// Returning true from onDown keeps the gesture stream alive, so GestureDetector can
			// report the later fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onFling ~~~ " + (e2.getX() - e1.getX()));
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onFling BrisaniaHelper ~~~ " + BrisaniaHelper.px2dim(100));

			AnimationSet set = new AnimationSet(true);
			// The animation starts one full width of the button to the right and moves to its own
			// place, so the button slides in from the right over 500 ms.
			TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);

			slideOutAnimation.setDuration(500);

			// If BrisaniaHelper.dip2px(10) returns 20, a fling from x=100 to x=160 (a difference
			// of 60) shows the button, one from 160 to 100 hides it, and one of 15 either way
			// leaves it unchanged.
			if (e2.getX() - e1.getX() > BrisaniaHelper.dip2px(10)) {
				set.addAnimation(slideOutAnimation);
				itemView.getmDelete().startAnimation(set);
				itemView.getmDelete().setVisibility(View.VISIBLE);
			} else if (e1.getX() - e2.getX() > BrisaniaHelper.dip2px(10)) {
				itemView.getmDelete().setVisibility(View.GONE);
			}

			// Returning false reports the fling as not consumed.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Every row is rebound after the flag is stored.
	 */
	public void edit(Boolean canEdit){
		this.canEdit = canEdit;
		notifyDataSetChanged();
	}

	/**
	 * Caches the child views of one BrisaniaFamilyMemberItem; getView fills only the name, care,
	 * birth, role, delete, photo and item fields.
	 */
	public static class ViewHolder {
		private BrisaniaFamilyMemberItem familyMemberItem;
		private TextView mWho;
		private TextView mCareBaby;
		private TextView mBirth;
		private TextView mRole;
		public TextView mDiary;
		public TextView mDelete;
		protected String[] imageResouce;
		protected List<ImageView> imageViews;
		private RoundedImageView mUserCirclePhoto;
		public BrisaniaPhotoItem mBrisaniaPhotoItem;
		public ListView mCommListView;
	}
}
