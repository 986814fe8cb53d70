/*
 * Binds each activity entity in a list to a row that shows its title, scheduled date, post age,
 * view count and cover image. getView inflates a row only when no recycled view is given and
 * caches its child views in a ViewHolder tag. It then rebinds every field on each call, because a
 * recycled row still carries the previous item's state. The activity date decides how the row
 * looks. A missing, empty or unparseable date shows the to-be-decided label. A date at or before
 * the current time shows the ended overlay and a grey date. A future date keeps the orange date
 * and hides the overlay.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.ActivityEntity;
import com.brisania.xutils.DateDifferent;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: ActivitiesAdapter
 * @Description: 精彩活动页面的enities适配器
 * 
 */
public class ActivitiesAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Held by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<ActivityEntity> activityEntities;
	private Context context;

	public ActivitiesAdapter(Context context, List<ActivityEntity> enities) {
		this.context = context;
		this.activityEntities = enities;
	}

	@Override
	public int getCount() {
		return activityEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return activityEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow the order of the list rather than the
		// entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activities, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvActivityDate = (TextView) convertView.findViewById(R.id.tv_activity_date);
			holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.tvReadCount = (TextView) convertView.findViewById(R.id.tv_read_count);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.rlEnded = (RelativeLayout) convertView.findViewById(R.id.rl_ended);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Pattern used only for displaying the activity date; parsing uses the helper's shared
		// simpleFormat.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		ActivityEntity entity = activityEntities.get(position);

		// Reset to the not-ended look first so a recycled row that showed an ended activity drops
		// the overlay on the empty-date and parse-failure paths, which do not set it themselves.
		holder.rlEnded.setVisibility(View.GONE);
		holder.tvActivityDate.setTextColor(context.getResources().getColor(R.color.rgb_245_167_28));
		if (null == entity.getPostInfo().getActivityDate()
				|| 0 == entity.getPostInfo().getActivityDate().length()) {
			holder.tvActivityDate.setText("时间：待定");
		} else {
			Date date;
			try {
				date = BrisaniaHelper.simpleFormat.parse(entity.getPostInfo().getActivityDate());

				// Compares epoch milliseconds, so an activity dated exactly now already counts as
				// ended.
				if (date.getTime() <= System.currentTimeMillis()) {
					holder.rlEnded.setVisibility(View.VISIBLE);
					holder.tvActivityDate.setTextColor(context.getResources().getColor(
							R.color.rgb_180_180_180));
				} else {
					holder.rlEnded.setVisibility(View.GONE);
					holder.tvActivityDate.setTextColor(context.getResources().getColor(
							R.color.rgb_245_167_28));
				}

				holder.tvActivityDate.setText(String.format("时间：%s", format.format(date)));
			} catch (ParseException e) {
				holder.tvActivityDate.setText("时间：待定");
				e.printStackTrace();
			}
		}

		holder.tvTitle.setText(entity.getTitle());
		holder.tvReadCount.setText(entity.getPostInfo().getViewCount());
		try {
			Date date = BrisaniaHelper.simpleFormat.parse(entity.getPostInfo().getPostDate());
			// DateDifferent.dateFormat turns the parsed post date into the displayed creation
			// text; a parse failure shows the unknown label instead.
			holder.tvCreateDate.setText(DateDifferent.dateFormat(date));
		} catch (ParseException e) {
			holder.tvCreateDate.setText("未知");
			e.printStackTrace();
		}

		if (entity.getCoverUrl() != null && entity.getCoverUrl().length() > 0)
			imageLoader.displayImage(entity.getCoverUrl(), holder.ivCover,
					BrisaniaApplication.getDefaultOptions());
		else {
			// Cancels any pending load for this recycled ImageView so an earlier item's cover
			// cannot arrive later and overwrite the placeholder.
			imageLoader.cancelDisplayTask(holder.ivCover);
			holder.ivCover.setImageResource(R.drawable.pictures_no);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvActivityDate;
		private TextView tvCreateDate;
		private TextView tvReadCount;
		private ImageView ivCover;
		private RelativeLayout rlEnded;
	}
}
