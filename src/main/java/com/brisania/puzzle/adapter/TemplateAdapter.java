/*
 * Shows a list of TemplateEntity items as fixed-size thumbnails, each wrapped in a RelativeLayout
 * built in code rather than inflated. A recycled row keeps its ViewHolder in the tag. Every bind
 * reapplies the image and the background colour. The colour depends on whether the entity is
 * selected, so a change in selection shows up only after its row is bound again.
 */
package com.brisania.puzzle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.puzzle.entity.TemplateEntity;
import com.brisania.tool.DensityTool;
import com.meet.baby.R;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {

	private Context context;

	private List<TemplateEntity> templateList;

	public TemplateAdapter(Context context, List<TemplateEntity> templateList) {
		this.context = context;
		this.templateList = templateList;
	}

	@Override
	public int getCount() {
		return templateList.size();
	}

	@Override
	public Object getItem(int position) {
		return templateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			RelativeLayout parentRL=new RelativeLayout(context);
			vh.imageView = new ImageView(context);
			// One dp of padding on each side leaves a thin frame where the background colour shows
			// as a border around the image.
			vh.imageView.setPadding(DensityTool.dip2px(context, 1), DensityTool.dip2px(context, 1), DensityTool.dip2px(context, 1), DensityTool.dip2px(context, 1));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					DensityTool.dip2px(context, 45),
					DensityTool.dip2px(context, 60));
			// Copies only the 45 x 60 dp size from llp, since llp has no margins yet.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(llp);

			// With 10 dp side margins and 5 dp top and bottom margins, each cell takes 65 x 70 dp.
			rlp.setMargins(DensityTool.dip2px(context, 10),
					DensityTool.dip2px(context, 5),
					DensityTool.dip2px(context, 10),
					DensityTool.dip2px(context, 5));
			
			parentRL.addView(vh.imageView, rlp);
			convertView = parentRL;
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The value from getPath is passed to setImageResource, so it must be a drawable resource
		// id.
		vh.imageView.setImageResource(templateList.get(position).getPath());
		// Both branches set a colour, so a recycled view never keeps the previous row's highlight.
		if(templateList.get(position).isSelected()){
			vh.imageView.setBackgroundColor(context.getResources().getColor(R.color.rgb_255_171_23));
		}else{
			vh.imageView.setBackgroundColor(context.getResources().getColor(R.color.rgb_225_225_225));
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView imageView;
	}
}
