/*
 * Binds the babies the user cares about to rows that show an avatar, a name and a
 * waiting-for-approval label. The avatar URL is built from a fixed download path, the entry's
 * timeline attachment id and a 100x100 size suffix, and it loads through the superclass's
 * imageLoader. fresh swaps the backing list and redraws.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AllBabyView;
import com.brisania.main.BrisaniaAdapter;
import com.meet.baby.R;

import java.util.List;

/**
 * @description: 关心宝宝条目适配器.
 * 
 */
public class AdapterMyCareBaby extends BrisaniaAdapter {
	private Context context;
	private List<AllBabyView> allBabyViews;
	
	public AdapterMyCareBaby(Context context, List<AllBabyView> allBabyViews) {
		super(context);
		this.context = context;
		this.allBabyViews = allBabyViews;
	}

	//刷新
	public void fresh(List<AllBabyView> list) {
		this.allBabyViews = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allBabyViews.size();
	}

	@Override
	public Object getItem(int position) {
		return allBabyViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_my_care_baby, null);
			holder.ivAvatar = (ImageView) view.findViewById(R.id.care_baby_img);
			holder.nameTv = (TextView) view.findViewById(R.id.care_baby_name_tv);
			holder.stateTv = (TextView) view.findViewById(R.id.care_baby_state_tv);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		AllBabyView allBabyView = allBabyViews.get(position);
		// For an attachment id of 7, the request path ends in /7/100x100.
		imageLoader.displayImage("http://www.babyhome.example/commons/attachment/download/" + allBabyView.getTimelineAttachmentId()+"/100x100",
				holder.ivAvatar, BrisaniaApplication.getDefaultOptions());

		holder.nameTv.setText(allBabyView.getTimelineName() + "");

		//关注状态
		if (allBabyView.getAttentionStatus().equals("await")) {
			// Only the await status gets a label; every other status sets empty text, so a
			// recycled row clears any earlier label.
			holder.stateTv.setText("等待同意");
		}
		else {
			holder.stateTv.setText("");
		}

		return view;
	}

	private static class ViewHolder {
		private ImageView ivAvatar;
		private TextView nameTv;
		private TextView stateTv;
	}
}
