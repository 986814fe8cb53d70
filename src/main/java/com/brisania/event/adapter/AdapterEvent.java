/*
 * A list adapter that shows one EventItemLL row per ActivityView: a year, a month and a day taken
 * in GMT+8, an optional text body and an optional picture. A picture comes from a remote
 * attachment id when isSql is false, and from a local file path, rotated by a stored angle, when
 * it is true. Tapping a picture gathers the pictures of all rows into one URL list and starts the
 * album viewer at the tapped picture's index. fresh swaps the whole list and redraws.
 */
package com.brisania.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.data.ActivityView;
import com.brisania.event.view.EventItemLL;
import com.brisania.main.BrisaniaAdapter;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@Deprecated
public class AdapterEvent extends BrisaniaAdapter {

	/**
	 * Keeps the given list reference and redraws; passing null leaves getCount at 0.
	 */
	public void fresh(List<ActivityView> activityView) {
		mActivityView = activityView;
		notifyDataSetChanged();
	}

	public AdapterEvent(Context context, List<ActivityView> activityView) {
		super(context);
		this.mContext = context;
		this.mActivityView = activityView;

		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
		timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
	}

	public AdapterEvent(Context context) {
		super(context);
		this.mContext = context;
		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
		timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
	}

	private List<ActivityView> mActivityView;
	private Context mContext;
	/**
	 * Reassigned on every getView call, so it is only valid inside that call.
	 */
	ViewHolder holder;
	private final SimpleDateFormat dateformat;
	private final SimpleDateFormat timeformat;

	/**
	 * Caches one row's child views and is stored as the row's tag, so a recycled row skips the
	 * lookups.
	 */
	public static class ViewHolder {

		private TextView mYear;
		private TextView mMonth;
		private TextView mDay;
		private TextView mContent;
		private ImageView mImageView;
		public LinearLayout mPictureLayout;

	}

	@Override
	public Object getItem(int position) {
		return mActivityView.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when fresh reorders the list.
		return position;
	}

	@Override
	public int getCount() {
		return mActivityView == null ? 0 : mActivityView.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActivityView data = mActivityView.get(position);
		holder = null;
		// Only rows this adapter created are recycled, so an existing view is always an
		// EventItemLL whose tag is a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = new EventItemLL(mContext);

			holder.mYear = ((EventItemLL) convertView).getYear();
			holder.mMonth = ((EventItemLL) convertView).getMonth();
			holder.mDay = ((EventItemLL) convertView).getDay();

			holder.mContent = ((EventItemLL) convertView).getContent();
			holder.mImageView = ((EventItemLL) convertView).getImageView();

			holder.mPictureLayout = ((EventItemLL) convertView)
					.getPictureLayout();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fixed to GMT+8, so the date parts do not follow the device zone; a missing date shows
		// the current day.
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

		if (data.getActivityDate() != null) {
			date.setTime(data.getActivityDate());
		} else {
			date.setTime(new Date(System.currentTimeMillis()));
		}

		holder.mYear.setText("" + date.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so one is added and padded; March gives 2+1, shown as "03"
		// plus the month suffix.
		holder.mMonth.setText(new DecimalFormat("00").format(date
				.get((Calendar.MONTH)) + 1)
				+ mContext.getString(R.string.date_mon));
		holder.mDay.setText(new DecimalFormat("00").format(date
				.get(Calendar.DAY_OF_MONTH)));

		// Text counts only if it is non-null, non-empty and not the literal "null" in any case;
		// otherwise the view is hidden so a recycled row drops its old text.
		if (data.getActivityContent() != null
				&& data.getActivityContent().length() != 0
				&& !data.getActivityContent().equalsIgnoreCase("null")) {
			holder.mContent.setText(getHtmlText(data.getActivityContent()));
			holder.mContent.setVisibility(View.VISIBLE);
		} else {
			holder.mContent.setVisibility(View.GONE);
		}

		if (!data.isSql()) {
			Long picurl = data.getActivityPicture();
			// Both a null id and an id of 0 mean no picture.
			if (picurl != null && picurl != 0) {
				imageLoader.displayImage(
						"http://www.photobook.example/commons/attachment/download/"
								+ picurl + "/300x300", holder.mImageView);
				holder.mPictureLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mPictureLayout.setVisibility(View.GONE);
			}
		} else {
			if (data.getActivityPicturePath() != null
					&& !data.getActivityPicturePath().isEmpty()) {
				holder.mPictureLayout.setVisibility(View.VISIBLE);
				// A nonzero angle needs per-row options, because the post-processor must capture
				// this row's angle.
				if (data.getActivityPictureAngle() != 0) {
					DisplayImageOptions optionRight = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.defaultimg)
							.showImageOnFail(R.drawable.defaultimg)
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.postProcessor(new BitmapProcessor() {
								public Matrix matrix;

								@Override
								public Bitmap process(Bitmap bitmap) {
									matrix = new Matrix();
									matrix.setRotate(data
											.getActivityPictureAngle());
									// Rotation, with filtering, around the origin; createBitmap
									// returns the rotated result, so at 90 degrees width and
									// height swap.
									return Bitmap.createBitmap(bitmap, 0, 0,
											bitmap.getWidth(),
											bitmap.getHeight(), matrix, true);
								}
							}).considerExifParams(true).build();

					imageLoader.displayImage(
							"file://" + data.getActivityPicturePath(),
							holder.mImageView, optionRight);
				} else {
					imageLoader.displayImage(
							"file://" + data.getActivityPicturePath(),
							holder.mImageView, BrisaniaApplication.getOptions());
				}
			} else {
				holder.mPictureLayout.setVisibility(View.GONE);
			}
		}

		// Built anew on each bind and captures this row's position; the list is scanned at click
		// time.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			ArrayList<String> mAlbumUrls;

			int mAlbumNum;

			@Override
			public void onClick(View v) {
				// start to jump album list
				Intent intent = new Intent();

				mAlbumNum = 0;
				mAlbumUrls = new ArrayList<String>();

				for (int i = 0; i < mActivityView.size(); i++) {

					// A row is skipped only if it has neither an attachment id nor a local path.
					if (mActivityView.get(i).getActivityPicture() == null
							|| mActivityView.get(i).getActivityPicture() == 0) {
						if (mActivityView.get(i).getActivityPicturePath() == null
								|| mActivityView.get(i).getActivityPicturePath()
										.isEmpty()) {
							continue;
						}
					}

					if (mActivityView.get(i).isSql()) {

						mAlbumUrls.add("file://"
								+ mActivityView.get(i).getActivityPicturePath());

					} else {

						mAlbumUrls
								.add("http://www.photobook.example/commons/attachment/download/"
										+ mActivityView.get(i)
												.getActivityPicture()
										+ "/500x500");
					}

					// Counts kept pictures before the tapped row to get its index: with pictures
					// at rows 0 and 2 and row 2 tapped, the URL list has 2 entries and the index
					// is 1.
					if (i < position) {
						mAlbumNum++;
					}

				}

				// Nothing is started when no row has a picture.
				if (mAlbumUrls.size() > 0) {
					intent.putExtra("mAlbumUrls", mAlbumUrls);
					intent.putExtra("position", mAlbumNum);
					intent.setClass(mContext, BrisaniaAlbumViewFragment.class);
					mContext.startActivity(intent);

				}
			}
		};

		// Replaces any listener left on a recycled row, so clicks use this row's position.
		holder.mPictureLayout.setOnClickListener(onClickListener);
		return convertView;
	}
}
