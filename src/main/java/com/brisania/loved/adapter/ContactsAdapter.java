/*
 * Lists phone contacts as ContactsItem rows, each with the contact's photo bitmap and name and an
 * invite button that opens the SMS composer for the contact's number. The message body fills the
 * invite_message string with the user's id, read from preferences in the constructor and
 * zero-padded to seven digits, and with a download link. Rows are recycled through a ViewHolder
 * kept in each view's tag, and refresh swaps the whole contact list.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.common.DebugConfig;
import com.brisania.data.ContactsInfo;
import com.brisania.loved.view.ContactsItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BrisaniaAdapter {


	Context mContext;

	/**
	 * Held by reference as passed; a null list counts as empty in getCount.
	 */
	private List<ContactsInfo> mContactsInfos;

	/**
	 * Cached on the row's tag; getView fills only mBirth, mSayTime, mWho, mInvite and
	 * mBabyCirclePhoto.
	 */
	public static class ViewHolder {
		List<LinearLayout> layouts;
		protected String[] imageResouce;
		protected List<ImageView> imageViews;

		public BrisaniaPhotoItem mBrisaniaPhotoItem;
		public ListView mCommListView;

		private RoundedImageView mUserCirclePhoto, mBabyCirclePhoto;
		private TextView mBirth;
		private TextView mWho;
		private TextView mPermission;
		private TextView mMessage;
		private TextView mAvatar;
		public TextView mDiary;
		public TextView mInvite;
		private TextView mRecordNo;
		private TextView mSayTime;

	}
	private static ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#AAAAAA"));

	public ContactsAdapter(Context c, ImageLoader loader,
			ArrayList<ContactsInfo> timelineViews) {
		super(c);
		mContext = c;
		imageLoader = loader;
		this.mContactsInfos = timelineViews;
		// Read once, with 0 when the key is absent, so a uid stored later only reaches a new
		// adapter.
		uid = PreferencesUtils.getLong(mContext, "uid", 0);
	}


	/**
	 * Java picks this overload for ArrayList arguments; it has the same effect as the List
	 * version.
	 */
	public void refresh(ArrayList<ContactsInfo> mTimelineView) {
		this.mContactsInfos = mTimelineView;
		notifyDataSetChanged();
	}

	public List<ContactsInfo> getmContactsInfos() {
		return mContactsInfos;
	}

	public void refresh(List<ContactsInfo> datas) {
		this.mContactsInfos = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (DebugConfig.debug)
		Log.v("QiLog",
				"com.brisania.loved.adapter.AttentionAdapter.getCount ~~~ "
						+  (mContactsInfos != null ? mContactsInfos.size() : 0));
		// A null list yields zero rows.
		return mContactsInfos != null ? mContactsInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactsInfos.get(position);
	}

	private SpannableString mWhoString;
	private ViewHolder holder;

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (DebugConfig.debug)
			Log.v("QiLog",
					"com.brisania.loved.adapter.AttentionAdapter.getView ~~~ "
							+  getJson(mContactsInfos.get(position)));

		final ContactsInfo data = (ContactsInfo) mContactsInfos
				.get(position);

		// A new row caches its child views in a holder on its tag; a recycled row reuses the
		// cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new ContactsItem(mContext);

			holder.mBirth = ((ContactsItem) convertView).getmBirth();
			holder.mSayTime = ((ContactsItem) convertView).getmSayTime();
			holder.mWho = ((ContactsItem) convertView).getmWho();
			holder.mInvite = ((ContactsItem) convertView).getInvite();
			holder.mBabyCirclePhoto = ((ContactsItem) convertView)
					.getmBabyCirclePhoto();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// The bitmap is set directly from the contact data, without the image loader.
		holder.mBabyCirclePhoto.setImageBitmap(mContactsInfos.get(position).getmContactsPhonto());
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.loved.adapter.ContactsAdapter.getView ~~~ " + mContactsInfos.get(position).getmContactsPhontoUri());
		holder.mWho
		.setText(mContactsInfos.get(position).getmContactsName());
		holder.mInvite.setTag( position);
		// Rebound on every bind so that the captured position matches the contact the recycled row
		// now shows.
		holder.mInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The smsto: URI carries the contact's number, and ACTION_SENDTO hands it to a
				// messaging app as the recipient.
				Uri uri = Uri.parse("smsto:" + mContactsInfos.get(position).getmContactsNumber());  
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				// The uid is zero-padded to seven digits (42 becomes "0000042") and passed with
				// the download link into the two placeholders of invite_message.
				it.putExtra("sms_body", String.format(mContext.getString(R.string.invite_message), String.format("%07d", uid),"http://www.photoshare.example/app/download "));
				mContext.startActivity(it);
				
			}
		});
		((ContactsItem) convertView)
		.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}
}
