package com.brisania.publish.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.brisania.BrisaniaApplication;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.publish.data.ImageBean;
import com.brisania.tool.PromptTool;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of ImagePickerActivity. Cell 0 is the camera cell (its bean is an empty
 * placeholder); every other cell shows a photo with a check mark when chosen. Tapping a photo
 * toggles it, as long as the limit given at construction is not reached.
 */
public class PicSelectAdapter extends BrisaniaAdapter {
	private GridView mGridView;
	private ImagePickerActivity.OnImageSelectedCountListener mOnImageSelectedCountListener;
	private ImagePickerActivity.OnImageSelectedListener mOnImageSelectedListener;
	private int mLimit;
	private List<ImageBean> mImageBeans = new ArrayList<ImageBean>();

	public PicSelectAdapter(Context context, GridView gridView,
			ImagePickerActivity.OnImageSelectedCountListener onImageSelectedCountListener, int limit) {
		super(context);
		this.mGridView = gridView;
		this.mOnImageSelectedCountListener = onImageSelectedCountListener;
		this.mLimit = limit;
	}

	public void setOnImageSelectedListener(ImagePickerActivity.OnImageSelectedListener onImageSelectedListener) {
		this.mOnImageSelectedListener = onImageSelectedListener;
	}

	/**
	 * Shows the images of group (its list itself, so later changes to it show on the next
	 * redraw).
	 */
	public void taggle(ImageGroup group) {
		if (group == null || group.getImageSets() == null) {
			mImageBeans = new ArrayList<ImageBean>();
		} else {
			mImageBeans = group.getImageSets();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImageBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = new GalleryPickItem(mContext);
			holder = new ViewHolder();
			holder.item = (GalleryPickItem) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView ivPhoto = holder.item.getmImageView();
		if (position == 0) {
			// The camera cell: its taps go to the grid's item click, which starts the camera.
			imageLoader.cancelDisplayTask(ivPhoto);
			// The pending load was cancelled just above, so a recycled cell's earlier photo cannot
			// land on the camera icon.
			ivPhoto.setImageResource(R.drawable.write_icon_camera);
			ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
			// A recycled cell may still carry a photo's click listener; clearing it and its
			// clickability lets the tap reach the grid's item click.
			ivPhoto.setOnClickListener(null);
			ivPhoto.setClickable(false);
			holder.item.getmCheck().setVisibility(View.GONE);
			return convertView;
		}
		final ImageBean bean = mImageBeans.get(position);
		// A cell last used as the camera cell still has CENTER, so the photo scale type is set on
		// every bind.
		ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage("file://" + bean.getPath(), ivPhoto, BrisaniaApplication.getLocalOptions());
		holder.item.getmCheck().setVisibility(bean.isChecked ? View.VISIBLE : View.GONE);
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.isChecked) {
					bean.setChecked(false);
				} else {
					// The limit counts what the listener reports, not this adapter's beans; with
					// no listener the count is 0, so only a limit of 0 or less refuses.
					int selected = mOnImageSelectedCountListener == null ? 0
							: mOnImageSelectedCountListener.getImageSelectedCount();
					// With limit 9 and 9 chosen, the tenth tap is refused; unchecking is never
					// limited.
					if (selected >= mLimit) {
						PromptTool.showBrisaniaCenterToast(mContext, String.format("最多只能选择%s张图片", mLimit));
						return;
					}
					bean.setChecked(true);
				}
				// Only this cell's mark changes, so no full notifyDataSetChanged is needed.
				holder.item.getmCheck().setVisibility(bean.isChecked ? View.VISIBLE : View.GONE);
				if (mOnImageSelectedListener != null) {
					mOnImageSelectedListener.notifyChecked();
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private GalleryPickItem item;
	}
}
