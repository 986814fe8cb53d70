/*
 * Supplies list rows that show an empty-state message, one row per EmptyView item, whose icon
 * resource and text fill the row. Each row is built in code as a RelativeLayout with the message
 * text on top and a fixed publish-diary prompt centred below it. getView builds that layout only
 * for a new row and caches its two TextViews in a ViewHolder stored as the view's tag, so a
 * recycled row only has its top drawable and text swapped.
 */
package com.brisania.timeline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.data.EmptyView;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.List;

/**
 * 空View 
 */
public class AdapterEmpty extends BrisaniaAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, and may be null, in which case getCount reports zero rows.
	 */
	private List<EmptyView> mEmptyView;
	/**
	 * Reassigned on every getView call, so it only holds a meaningful value within a single call.
	 */
	ViewHolder holder;
	
	/**
	 * The context is replaced too, so rows built after this call use the new one.
	 */
	public void fresh(Context context, List<EmptyView> holds) {
		mContext = context;
		mEmptyView = holds;
		notifyDataSetChanged();
	}
	
	public AdapterEmpty(Context context, List<EmptyView> holds) {
		super(context);
		mContext = context;
		mEmptyView = holds;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// No bounds or null check; callers must pass a position below getCount.
		return mEmptyView.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return (mEmptyView == null) ? 0 : mEmptyView.size();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = new EmptyLayout(mContext);

			holder.emptyText = ((EmptyLayout) convertView).getEmptyText();
			holder.publishDiaryText = ((EmptyLayout) convertView).getPublishDiaryText();
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The drawable goes in the top slot, so the icon sits above the message at its intrinsic
		// size; getDrawable(int) is the deprecated overload that the suppression on getView
		// covers.
		holder.emptyText.setCompoundDrawablesWithIntrinsicBounds(null, 
				mContext.getResources().getDrawable(mEmptyView.get(position).getEmptyRes()), null, null);
		holder.emptyText.setText(mEmptyView.get(position).getText());
		return convertView;
	}

	private TextView EmptyText(Context context) {
		TextView emptyText = new TextView(context);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setBackgroundColor(Color.parseColor("#FFFFFF"));
		emptyText.setTextSize(BrisaniaHelper.px2sp(24));
		emptyText.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE", "#5b5c5d"));
		// These AbsListView params are replaced when EmptyLayout adds the view with its own
		// RelativeLayout params.
		emptyText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return emptyText;
	}

	private TextView PublishDiaryText(Context context) {
		TextView publishDiaryText = new TextView(context);
		publishDiaryText.setGravity(Gravity.CENTER);
		publishDiaryText.setBackgroundResource(R.drawable.btn_thx_1);
		publishDiaryText.setTextSize(BrisaniaHelper.px2sp(20));
		// The prompt text comes from a fixed string resource and no click listener is attached
		// here.
		publishDiaryText.setText(R.string.empty_publish_diary);
		publishDiaryText.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE", "#5b5c5d"));
		publishDiaryText.setPadding(BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5), 
				BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5));
		
		return publishDiaryText;
	}
	
	/**
	 * Non-static so it can call the adapter's EmptyText and PublishDiaryText builders.
	 */
	private class EmptyLayout extends RelativeLayout {
		private TextView emptyText;
		private TextView publishDiaryText;

		public TextView getEmptyText() {
			return emptyText;
		}

		public TextView getPublishDiaryText() {
			return publishDiaryText;
		}

		public EmptyLayout(Context context) {
			super(context);

			RelativeLayout.LayoutParams emptyTextRLL = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
			
			emptyText = EmptyText(context);
			// The BELOW rule on the prompt refers to this id, so without it RelativeLayout could
			// not place the prompt under the message.
			emptyText.setId(ViewIdGenerator.getId());
			addView(emptyText, emptyTextRLL);
			
			RelativeLayout.LayoutParams publishDiaryTextRLL = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			
			publishDiaryText = PublishDiaryText(context);
			publishDiaryTextRLL.addRule(RelativeLayout.BELOW, emptyText.getId());
			publishDiaryTextRLL.addRule(RelativeLayout.CENTER_HORIZONTAL);
			publishDiaryTextRLL.topMargin = BrisaniaHelper.px2dim(10);
			publishDiaryTextRLL.bottomMargin = BrisaniaHelper.px2dim(20);
			addView(publishDiaryText, publishDiaryTextRLL);
		}
		
	}

	public static class ViewHolder {
		private TextView emptyText;
		/**
		 * Cached alongside emptyText, but getView only ever changes emptyText.
		 */
		private TextView publishDiaryText;
	}
	
}
