package com.brisania.diarydetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.data.DiaryVisitView;
import com.brisania.diarydetail.view.BrisaniaVisitorItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.DoubleClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of the avatars of a diary's visitors. Tapping an avatar opens that user's home
 * page.
 */
public class VisitorAdapter extends BrisaniaAdapter {
	/**
	 * Held by reference; outside changes show only after notifyDataSetChanged.
	 */
	private List<DiaryVisitView> visitList;

	public VisitorAdapter(Context context, List<DiaryVisitView> visitList) {
		super(context);
		// A diary without visitors comes back with no list at all; it shows as an empty row.
		this.visitList = visitList == null ? new ArrayList<DiaryVisitView>() : visitList;
	}

	@Override
	public int getCount() {
		return visitList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = new BrisaniaVisitorItem(mContext);
			holder = new ViewHolder();
			holder.item = (BrisaniaVisitorItem) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DiaryVisitView visit = visitList.get(position);
		// The avatar is the user-centre attachment of the visitor.
		imageLoader.displayImage(USERCENTERAVATAR + visit.getUserAttachmentId(),
				holder.item.getmCirclePhotoView(), BrisaniaApplication.getOptions());
		// Rebound on every bind, so a recycled item never opens the previous visitor's page.
		holder.item.getmCirclePhotoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check has to come before longValue(), because unboxing a null userId
				// throws.
				if (!DoubleClickUtils.isFastDoubleClick() && visit.getUserId() != null) {
					Intent intent = new Intent();
					// Sent as a primitive long under "uid", matching what FavorAdapter passes
					// under the same key.
					intent.putExtra("uid", visit.getUserId().longValue());
					intent.setClass(mContext, BrisaniaHomepageActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private BrisaniaVisitorItem item;
	}
}
