/*
 * Shows a list of diary-style timeline entries, one BrisaniaShareTimeFlow row per TimeFlowView.
 * The list is kept by reference and swapped through fresh, which then asks the list to redraw.
 * getView builds the row's child views once, caches them in a ViewHolder stored as the row's tag,
 * and fills them on every bind with the entry's date, nickname, diary text, avatar, visibility
 * label, device label and up to twelve picture URLs.
 */
package com.brisania.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.TimeFlowView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.view.BrisaniaOtherListBottom;
import com.brisania.popular.view.BrisaniaShareTimeFlow;
import com.brisania.popular.view.BrisaniaTimeflowPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.brisania.xutils.DateDifferent;
import com.makeramen.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Binds each TimeFlowView to a BrisaniaShareTimeFlow row. The list bottom bar is always hidden, and
 * the row's descendants never take focus.
 */
@Deprecated
public class AdapterMyTimeFlow extends BrisaniaAdapter {

	/**
	 * Backing list for the rows; it may be null, and getCount then reports 0 rows.
	 */
	private List<TimeFlowView> mTimeFlowViews;
	private List<String[]> mPictures;

	private final SimpleDateFormat dateformat;

	private Context mContext;

	// -1:私密，0 半公开，1 公开
	protected String[] mPublicLevel = new String[] { "私密", "半公开", "公开" };

	/**
	 * The list is kept by reference, so outside changes to it show up after the next
	 * notifyDataSetChanged.
	 */
	public AdapterMyTimeFlow(Context context, List<TimeFlowView> entries) {
		super(context);
		mTimeFlowViews = entries;
		mContext = context;
		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
	}

	/**
	 * A null argument is ignored and the current list stays; otherwise the list is replaced,
	 * mPictures is created or emptied, and the list view is told to rebind every visible row.
	 */
	public void fresh(List<TimeFlowView> timeFlowViews) {
		if (timeFlowViews != null) {
			mTimeFlowViews = timeFlowViews;
			if (null == mPictures) {
				mPictures = new ArrayList<String[]>();
			} else {
				mPictures.clear();
			}
			mTimeFlowViews = timeFlowViews;

			notifyDataSetChanged();
		}
	}

	/**
	 * Returns null for a null or empty list; otherwise it reads the list directly, so the position
	 * must be in range.
	 */
	public Object getItem(int position) {
		return mTimeFlowViews != null && mTimeFlowViews.size() > 0 ? mTimeFlowViews
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mTimeFlowViews != null ? mTimeFlowViews.size() : 0;
	}

	/**
	 * A single holder field shared by all calls; each getView call overwrites it before use, so it
	 * only holds the row currently being bound.
	 */
	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row gets its child views looked up once and its bottom bar hidden once; a recycled
		// row already carries these in its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = new BrisaniaShareTimeFlow(mContext);

			holder.mWhoSay = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaStartItem().getmWhoSay();
			holder.mSayTime = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaStartItem().getmSayTime();
			holder.mContent = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaOtherDiaryItem().getmDiary();
			holder.mBrisaniaTimeflowPhotoItem = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaTimeflowPhotoItem();
			holder.mBrisaniaStartItem = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaStartItem();
			holder.mUserCirclePhoto = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaStartItem().getmUserCirclePhoto();
			holder.mDevice = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaStartItem().getmDevice();
			holder.mPermission = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaStartItem().getmPermission();
			holder.mBrisaniaOtherListBottom = ((BrisaniaShareTimeFlow) convertView)
					.getmBrisaniaListBottom();
			holder.mBrisaniaOtherListBottom.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The created timestamp is formatted into mWhoSay and the nickname goes into mSayTime;
		// when the timestamp is null, mWhoSay is left unchanged.
		if (mTimeFlowViews.get(position).getCreatedDate() != null) {

			holder.mWhoSay.setText(DateDifferent
					.dateFormat(new Date(mTimeFlowViews.get(position)
							.getCreatedDate().longValue())));
		}
		holder.mSayTime.setText(mTimeFlowViews.get(position).getUserNickname());
		// A null diary is written as empty text so a recycled row does not keep the previous
		// entry's diary.
		if (mTimeFlowViews.get(position).getDiaryContent() != null) {

			holder.mContent.setText(mTimeFlowViews.get(position)
					.getDiaryContent());
		} else {
			holder.mContent.setText("");
		}

		// The avatar loads through the imageLoader inherited from BrisaniaAdapter, using the
		// application's default display options.
		imageLoader.displayImage(mTimeFlowViews.get(position)
				.getUserAttachmentUrl(), holder.mUserCirclePhoto,
				BrisaniaApplication.getDefaultOptions());

		((BrisaniaShareTimeFlow) convertView).setTag(holder);
		// Only levels -1 to 1 are shown; the array index is the level plus one, so "0" gives index
		// 1 and the label "-半公开". Any other level leaves the label unchanged.
		if (mTimeFlowViews.get(position).getPublicLevel() != null
				&& Integer.valueOf(mTimeFlowViews.get(position)
						.getPublicLevel()) < 2
				&& Integer.valueOf(mTimeFlowViews.get(position)
						.getPublicLevel()) >= -1) {

			holder.mPermission
					.setText("-"
							+ mPublicLevel[Integer.valueOf(mTimeFlowViews.get(
									position).getPublicLevel()) + 1]);
		}

		// Ids 1 to 4 each set a fixed source label; any other id leaves the device text unchanged.
		switch (mTimeFlowViews.get(position).getDeviceId()) {
		case 1:
			holder.mDevice.setText("发自网页");
			break;
		case 2:
			holder.mDevice.setText("来自Android");
			break;
		case 3:
			holder.mDevice.setText("来自iPhone");
			break;
		case 4:
			holder.mDevice.setText("来自iPad");
			break;
		default:
			break;
		}

		// There are twelve fixed slots: with 3 URLs, slots 0 to 2 are filled and 3 to 11 stay
		// null, and any URLs past the twelfth are dropped.
		String[] imgResources = new String[12];
		if (mTimeFlowViews.get(position).getPictureUrls() != null) {
			for (int i = 0; i < mTimeFlowViews.get(position).getPictureUrls()
					.size() && i < imgResources.length; i++) {
				imgResources[i] = mTimeFlowViews.get(position)
						.getPictureUrls().get(i);

			}
		}
		holder.mBrisaniaTimeflowPhotoItem.setImageResouce(imgResources);

		((BrisaniaShareTimeFlow) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	/**
	 * Cached child views of one BrisaniaShareTimeFlow row, stored as that row's tag.
	 */
	public static class ViewHolder {

		private TextView mWhoSay;

		private TextView mSayTime;

		private TextView mContent;

		private TextView mDevice;

		private TextView mPermission;

		private BrisaniaOtherListBottom mBrisaniaOtherListBottom;

		private BrisaniaTimeflowPhotoItem mBrisaniaTimeflowPhotoItem;

		private RoundedImageView mUserCirclePhoto;

		private BrisaniaStartItem mBrisaniaStartItem;

		protected List<ImageView> imageViews;

		protected String[] imageResouce;
	}
}
