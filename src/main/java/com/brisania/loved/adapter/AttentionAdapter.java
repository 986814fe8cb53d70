/*
 * Backs a list of followed baby timelines, where each row is an AttentionBabyList showing a round
 * photo fetched from the item's attachment id and the timeline name, plus a pending note when the
 * follow status is "await". A delete button appears on every row through edit(true), or on one row
 * at a time after a leftward fling, and a tap opens the timeline's home page. One FlingListener
 * and one GestureDetector serve all rows. Each touch first points the listener at the touched row,
 * its item and its position, then feeds the event to the detector. lastDelete keeps the last
 * touched row's delete button so the next touch can slide it away. Deletion itself goes to the
 * OnDeleteBtnListener set from outside.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.interfaces.OnDeleteBtnListener;
import com.brisania.loved.view.AttentionBabyList;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BrisaniaAdapter {
	/**
	 * Context used to build row views and to start the home page activity.
	 */
	Context mContext;

	/**
	 * Held by reference as passed to the constructor or refresh; a null list counts as empty in
	 * getCount.
	 */
	private List<AllBabyView> mTimelineViews;

	/**
	 * Cached on each row's tag so a recycled row skips its getter lookups; getView fills only
	 * mBirth, mSayTime, mWho, mDelete, mBabyCirclePhoto and babyList.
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
		public TextView mDelete;
		private TextView mRecordNo;
		private TextView mSayTime;
		private AttentionBabyList babyList;

	}
	/**
	 * A single grey span object is reused for the pending note of every row.
	 */
	private static ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#AAAAAA"));
	/**
	 * When true, every row shows its delete button, and the touch handler stops sliding away the
	 * previous row's button.
	 */
	private Boolean canEdit = false;

	public void setOnDeleteBtnListener(
			OnDeleteBtnListener onDeleteBtnListener) {
		this.onDeleteBtnListener = onDeleteBtnListener;
	}
	/**
	 * Receives delete clicks; while it is null, clicks on delete do nothing.
	 */
	private OnDeleteBtnListener onDeleteBtnListener;
	@SuppressWarnings("deprecation")
	public AttentionAdapter(Context c, ImageLoader loader,
			ArrayList<AllBabyView> timelineViews) {
		super(c);
		mContext = c;
		imageLoader = loader;
		this.mTimelineViews = timelineViews;
	}

	/**
	 * Redraws all rows so that getView applies the new delete visibility.
	 */
	public void edit(Boolean canEdit) {
		this.canEdit = canEdit;
		notifyDataSetChanged();

	}

	/**
	 * Java picks this overload for ArrayList arguments, so only those calls log the size; both
	 * overloads replace the list and make the view query getCount and getView again.
	 */
	public void refresh(ArrayList<AllBabyView> mTimelineView) {
		if (DebugConfig.debug)
			Log.v("QiLog",
					"com.brisania.loved.adapter.AttentionAdapter.refresh ~~~ "
							+ mTimelineView.size());
		this.mTimelineViews = mTimelineView;
		notifyDataSetChanged();
	}

	public List<AllBabyView> getmTimelineViews() {
		return mTimelineViews;
	}

	/**
	 * Same replacement as the ArrayList overload, without the debug log.
	 */
	public void refresh(List<AllBabyView> datas) {
		this.mTimelineViews = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the view shows nothing instead of reading it.
		return mTimelineViews != null ? mTimelineViews.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTimelineViews.get(position);
	}

	/**
	 * Gesture callbacks for whichever row was touched last; num, item and itemView are set by that
	 * row's touch listener just before each event reaches the detector.
	 */
	class FlingListener implements GestureDetector.OnGestureListener {
		private int num;
		AttentionBabyList itemView;
		AllBabyView item;

		public AllBabyView getItem() {
			return item;
		}

		public void setItem(AllBabyView item) {
			this.item = item;
		}

		public void setNum(int item) {
			num = item;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onDown ~~~ ");
			// Returning true on down makes the detector take the gesture, so the later fling or
			// tap callbacks arrive.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onFling ~~~ "
								+ (e2.getX() - e1.getX()));
				Log.v("QiLog",
						"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onFling BrisaniaHelper ~~~ "
								+ BrisaniaHelper.px2dim(100));
			}

			final AnimationSet animationSet = new AnimationSet(true);

			// Moves the button from one of its own widths to the right back to its place, so it
			// slides in from the right edge.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			// Horizontal travel must exceed 20 px in either direction: a press at x=300 released
			// at x=250 is 50 px leftward and reveals the button, while 15 px of travel changes
			// nothing.
			translateAnimation.setDuration(150);
			// swipe right hides the delete button, swipe left slides it in
			if (e2.getX() - e1.getX() > 20) {
				itemView.getmDelete().setVisibility(View.GONE);
			} else if (e1.getX() - e2.getX() > 20) {
				animationSet.addAnimation(translateAnimation);
				itemView.getmDelete().setVisibility(View.VISIBLE);
				itemView.getmDelete().startAnimation(animationSet);
			}

			// False is what detector.onTouchEvent returns for this release, and the row's touch
			// listener passes it on.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onScroll ~~~ ");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onShowPress ~~~ ");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onSingleTapUp ~~~ ");

			Intent intent = new Intent();
			// num was set to this row's position in onTouch, so the activity receives that row's
			// timeline id as "tid".
			intent.putExtra("tid", mTimelineViews.get(num).getTimelineId());
			intent.setClass(mContext, BabyHomePageActivity.class);
			mContext.startActivity(intent);
			return true;
		}

		/**
		 * The cast holds because getView only builds AttentionBabyList rows.
		 */
		public void setView(View v) {
			itemView = (AttentionBabyList) v;
		}
	}

	/**
	 * Shared by all rows instead of one per row, which is why the touch listener must repoint it
	 * before each event.
	 */
	private final FlingListener listener = new FlingListener();
	private final GestureDetector detector = new GestureDetector(listener);
	/**
	 * Delete button of the most recently touched row, slid away when any row is touched next.
	 */
	private TextView lastDelete;
	private SpannableString mWhoString;
	/**
	 * Overwritten on every getView call, so it is only meaningful inside the current call.
	 */
	private ViewHolder holder;
	private float x;
	private float ux;


	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (DebugConfig.debug)
			Log.v("QiLog",
					"com.brisania.loved.adapter.AttentionAdapter.getView ~~~ "
							+  getJson(mTimelineViews.get(position)));

		final AllBabyView data = (AllBabyView) mTimelineViews
				.get(position);

		if (data.getAttentionStatus().equals("await")) {

		}

		// A new row gets its child views cached in a holder on its tag; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new AttentionBabyList(mContext);

			holder.mBirth = ((AttentionBabyList) convertView).getmBirth();
			holder.mSayTime = ((AttentionBabyList) convertView).getmSayTime();
			holder.mWho = ((AttentionBabyList) convertView).getmWho();
			holder.mDelete = ((AttentionBabyList) convertView).getmDelete();
			holder.mBabyCirclePhoto = ((AttentionBabyList) convertView)
					.getmBabyCirclePhoto();
			holder.babyList = ((AttentionBabyList) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The photo URL is the attachment id plus a 100x100 size suffix, and the image loader puts
		// the result into the round photo view.
		imageLoader
				.displayImage(
						"http://www.photoshare.example/commons/attachment/download/"
								+ data.getTimelineAttachmentId() + "/100x100",
								holder.mBabyCirclePhoto,
								BrisaniaApplication.getDefaultOptions());
		// Set again on every bind because rows are recycled, so the captured position matches the
		// item now shown.
		holder.mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onDeleteBtnListener != null) {
					// Only the position is passed, with a null view, so the receiver has to
					// resolve it against its own list.
					onDeleteBtnListener.onDeleteClick(null, position);

				}
			}
		});
		// Also rebound on every bind so that data and position belong to the current item.
		holder.babyList.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View arg0, MotionEvent message) {
				// Outside edit mode, touching any row first slides out the previously revealed
				// delete button over 100 ms, so at most one stays open.
				if (!canEdit && lastDelete != null && lastDelete.isShown()) {
					AnimationSet animationSetGone = new AnimationSet(true);

					TranslateAnimation translateAnimationGone = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);

					translateAnimationGone.setDuration(100);

					animationSetGone.addAnimation(translateAnimationGone);
					lastDelete.startAnimation(animationSetGone);
					lastDelete.setVisibility(View.GONE);
				}
				// The row's button is recorded and the shared listener is repointed before the
				// detector sees the event, so fling and tap act on this row.
				lastDelete = ((AttentionBabyList) (arg0)).getmDelete();
				listener.setItem(data);
				listener.setNum(position);
				listener.setView(arg0);
				// On a down event this is true (onDown returns true), which keeps the rest of the
				// gesture coming to this row.
				return detector.onTouchEvent(message);


			}
		});

		// Compared without case here, unlike the earlier check.
		if (data.getAttentionStatus().equalsIgnoreCase("await")) {
			mWhoString = new SpannableString(
					data.getTimelineName()
					+ "\n("
					+ mContext.getString(R.string.text_waitAgree)
							+ ")");
			// The span starts after "name\n" and ends after the closing parenthesis. For a name
			// "Lily" (start 5) and a 4-character note, it ends at 5+1+4+1=11, so only "(note)" is
			// drawn grey at half size.
			mWhoString.setSpan(foregroundColorSpan, (data.getTimelineName() + "\n").length(), (data.getTimelineName() + "\n("
					+ mContext.getString(R.string.text_waitAgree)
							+ ")").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mWhoString.setSpan(new RelativeSizeSpan(0.5f), (data.getTimelineName() + "\n").length(), (data.getTimelineName() + "\n("
					+ mContext.getString(R.string.text_waitAgree)
							+ ")").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.mWho
			.setText(mWhoString);
		} else {
			holder.mWho.setText(data.getTimelineName());

		}
		// INVISIBLE hides the button but keeps its space. Rebinding in normal mode also hides any
		// button an earlier fling revealed.
		if (canEdit) {
			holder.mDelete.setVisibility(View.VISIBLE);
			holder.mDelete.setText("删除");
		} else {
			holder.mDelete.setVisibility(View.INVISIBLE);
		}
		if (DebugConfig.debug)
			Log.v("QiLog",
					"com.brisania.loved.adapter.AttentionAdapter.getView ~~~ "
							+ position);
		// The position goes in the tag, and blocking descendant focus stops the child views from
		// taking focus away from the row.
		holder.mDelete.setTag(position);
		((AttentionBabyList) convertView)
		.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}
}
