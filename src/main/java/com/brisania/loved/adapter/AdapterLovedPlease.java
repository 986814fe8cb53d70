/*
 * Lists pending family invitations and lets the user accept or ignore each one. refresh swaps in
 * the FamilyView rows and redraws. getView binds a recycled LovedAttentionItem row with the
 * avatar, the name and a role message, and wires its two buttons. Accept starts a background GET
 * straight away, while ignore first asks for confirmation. Both tasks show a progress dialog and
 * read a Boolean body. On a 200 reply they remove the row, redraw, and notify the optional
 * OnLoveAttentionClickListener. The tasks' callbacks run back on the UI thread against the same
 * list.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.FamilyView;
import com.brisania.interfaces.OnLoveAttentionClickListener;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.view.LovedAttentionItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AdapterLovedPlease extends BrisaniaAdapter {

	/**
	 * Backing rows. The list is null until refresh is called, and getCount reports that state as
	 * zero rows.
	 */
	private ArrayList<FamilyView> mFamilyViews;
	/**
	 * Holds the holder of the row most recently bound; each getView call reassigns it.
	 */
	private ViewHolder holder;
	Context mContext;
	private OnLoveAttentionClickListener onLoveAttentionClickListener;
	
	public void setOnLoveAttentionClickListener(
			OnLoveAttentionClickListener onLoveAttentionClickListener) {
		this.onLoveAttentionClickListener = onLoveAttentionClickListener;
	}

	public AdapterLovedPlease(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Stores the image loader and reads the saved uid, which defaults to 0 when none is stored.
	 * The one-argument constructor sets neither of them.
	 */
	public AdapterLovedPlease(Context context, ImageLoader imageLoader) {
		super(context);
		mContext = context;
		this.imageLoader = imageLoader;
		uid = PreferencesUtils.getLong(context, "uid", 0L);
	}

	public List<FamilyView> getmFamilyViews() {
		return mFamilyViews;
	}

	/**
	 * Keeps the caller's list itself and does not copy it, so the removals made later by the tasks
	 * also change that list.
	 */
	public void refresh(ArrayList<FamilyView> datas) {
		mFamilyViews = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFamilyViews != null ? mFamilyViews.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws if called before refresh. getCount returns 0 in that case, so the list view has
		// no rows to request.
		return mFamilyViews.get(position);
	}

	/**
	 * A LovedAttentionItem is built, and its child views are cached in a ViewHolder tag, only when
	 * convertView is null. Recycled rows therefore rebind without further lookups. Both button
	 * listeners are replaced on each call, because a recycled view still carries the listeners set
	 * for its old position. Blocking descendant focus at the end keeps the buttons from taking
	 * focus away from the row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FamilyView data = mFamilyViews.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new LovedAttentionItem(mContext);
			holder.mIgnore = ((LovedAttentionItem) convertView).getmIgnore();
			holder.mAccept = ((LovedAttentionItem) convertView).getmAccept();
			holder.mWho = ((LovedAttentionItem) convertView).getmWho();
			holder.mMessage = ((LovedAttentionItem) convertView).getmMessage();
			holder.mSay = ((LovedAttentionItem) convertView).getmSay();
			holder.mCirclePhoto = ((LovedAttentionItem) convertView)
					.getmCirclePhoto();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads the inviter's avatar from the attachment download endpoint, using the attachment
		// id and the 100x100 size with the app-wide default display options.
		imageLoader.displayImage(
				"http://www.babyapp.example/commons/ucenter/attachment/download/"
						+ data.getUserAttachmentId() + "/100x100",
				holder.mCirclePhoto,
				BrisaniaApplication.getDefaultOptions());
		holder.mWho.setText(data.getUserName());
		holder.mSay.setText("");
		// The message says the user is invited to be their baby's role, with the role name
		// appended from the invitation.
		holder.mMessage.setText("邀请您成为TA宝贝的" + data.getRoleName());
		holder.mIgnore.setTag(position);
		holder.mAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// executeOnExecutor exists only from API 11. The thread pool lets this task run
				// alongside other tasks instead of waiting behind them in the serial default
				// queue.
				if (Build.VERSION.SDK_INT >= 11) {
					new BrisaniaAcceptAttentionHttp().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							mFamilyViews.get(position).getId().toString());
				} else {
					new BrisaniaAcceptAttentionHttp().execute(mFamilyViews.get(
							position).getId().toString());
				}
			}

			// Handles one acceptance. Its input is the invitation id as a string, and its output
			// is the Boolean body, or null when the request failed.
			class BrisaniaAcceptAttentionHttp extends
					AsyncTask<String, Void, Boolean> {

				String aid;

				@Override
				protected void onPreExecute() {
					showLoadingProgressDialog();
				}

				@Override
				protected Boolean doInBackground(String... params) {
					aid = params[0];
					Boolean isIgnore = null;
					try {
						// Each request reuses the inherited requestHeaders. A fresh RestTemplate
						// is given string and Jackson converters so that a JSON true or false body
						// can be read as a Boolean.
						HttpEntity<?> requestEntity = new HttpEntity<Object>(
								requestHeaders);
						RestTemplate restTemplate = new RestTemplate();
						restTemplate.getMessageConverters().add(
								new StringHttpMessageConverter());
						restTemplate.getMessageConverters().add(
								new MappingJackson2HttpMessageConverter());
						// The {fid} placeholder is filled from the first URI variable, which is
						// aid.
						ResponseEntity<Boolean> response = restTemplate
								.exchange(
										"http://www.babyapp.example/mobile/"
												+ "family/accept?"
												+ "fid={fid}",
										HttpMethod.GET, requestEntity,
										Boolean.class, aid, uid);
						// Stores the status in the inherited field, where onPostExecute reads it
						// back on the UI thread.
						mHttpStatusCode = response.getStatusCode().value();
						if (DebugConfig.debug)
							Log.v("QiLog",
									"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
											+ response.getStatusCode());
						isIgnore = response.getBody();
					} catch (RestClientException e) {
						// Any RestClientException is flagged as -1. This includes error statuses
						// such as 404, which RestTemplate's default handler throws.
						mHttpStatusCode = -1;
					}
					return isIgnore;
				}

				@Override
				protected void onPostExecute(Boolean isIgnore) {
					// Only -1 and 200 are handled. A -1 shows a poor-network face. A 200 with a
					// non-null body shows an accepted face, fires the listener and drops the row.
					// Any other status, or a null body, leaves the list and the dialog as they
					// are.
					if (mHttpStatusCode == -1) {
						dismissProgressDialog();
						showCryFace("网络不给力哦~");
					} else if (mHttpStatusCode == 200) {
						if (isIgnore != null) {
							dismissProgressDialog();
							showSmileface("已同意");
							if (onLoveAttentionClickListener != null)
								onLoveAttentionClickListener.onClick();
							// Removes the row at the position this view was bound to, then redraws
							// so that the remaining rows rebind.
							mFamilyViews.remove(position);
							AdapterLovedPlease.this.notifyDataSetChanged();
						}
					}
				}
			}
		});
		holder.mIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring asks first with a note title, OK and Cancel labels, and the
				// sure-to-ignore prompt. The request is started only when the answer is true.
				BrisaniaHelper.ShowSureDialog(mContext,R.string.prompt_dlg_note,R.string.DialogOk,R.string.DialogCancel,
						R.string.prompt_dlg_sureToIgnore, new OnSureClick() {

							@Override
							public void onClick(Boolean sure) {
								if (sure) {
									if (Build.VERSION.SDK_INT >= 11) {
										new BrisaniaIgnoreAttentionHttp().executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												mFamilyViews.get(position)
														.getId().toString());
									} else {
										new BrisaniaIgnoreAttentionHttp().execute(mFamilyViews
												.get(position).getId().toString());
									}
								}

							}
						});
			}

			// Mirrors the accept task but calls the ignore endpoint with the invitation id as fid,
			// and shows an ignored face on success.
			class BrisaniaIgnoreAttentionHttp extends
					AsyncTask<String, Void, Boolean> {

				String fid;

				@Override
				protected void onPreExecute() {
					showLoadingProgressDialog();
				}

				@Override
				protected Boolean doInBackground(String... params) {
					fid = params[0];
					Boolean isIgnore = null;
					try {
						HttpEntity<?> requestEntity = new HttpEntity<Object>(
								requestHeaders);
						RestTemplate restTemplate = new RestTemplate();
						restTemplate.getMessageConverters().add(
								new StringHttpMessageConverter());
						restTemplate.getMessageConverters().add(
								new MappingJackson2HttpMessageConverter());
						// The id is the only URI variable passed here, and it fills {fid}.
						ResponseEntity<Boolean> response = restTemplate
								.exchange(
										"http://www.babyapp.example/mobile/" + "family/ignore?"
												+ "fid={fid}", HttpMethod.GET,
										requestEntity, Boolean.class, fid);
						mHttpStatusCode = response.getStatusCode().value();
						if (DebugConfig.debug)
							Log.v("QiLog",
									"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
											+ response.getStatusCode());
						isIgnore = response.getBody();
					} catch (RestClientException e) {
						// Network failures and error statuses alike are flagged as -1 for
						// onPostExecute.
						mHttpStatusCode = -1;
					}
					return isIgnore;
				}

				@Override
				protected void onPostExecute(Boolean isIgnore) {

					// The handling matches the accept task: -1 shows the poor-network face, and a
					// 200 with a body removes the row and notifies the listener.
					if (mHttpStatusCode == -1) {
						dismissProgressDialog();
						showCryFace("网络不给力哦~");
					} else if (mHttpStatusCode == 200) {

						if (isIgnore != null) {
							dismissProgressDialog();
							showSmileface("已忽略");
							if (onLoveAttentionClickListener != null)
								onLoveAttentionClickListener.onClick();
							mFamilyViews.remove(position);
							AdapterLovedPlease.this.notifyDataSetChanged();
						}
					}

				}
			}
		});
		((LovedAttentionItem) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag. getView fills and reads only the ignore,
	 * accept, name, message, say and avatar fields.
	 */
	public static class ViewHolder {
		private TextView mRecordNo;
		public TextView mDiary;
		private RoundedImageView mCirclePhoto;
		private RoundedImageView mBabyCirclePhoto;
		private TextView mIgnore;
		private TextView mAccept;
		private TextView mWho;
		private TextView mMessage;
		private TextView mSay;
		private TextView mPermission;
		public BrisaniaPhotoItem mBrisaniaPhotoItem;
		public ListView mCommListView;
		protected List<ImageView> imageViews;
		protected String[] imageResouce;
	}
}
