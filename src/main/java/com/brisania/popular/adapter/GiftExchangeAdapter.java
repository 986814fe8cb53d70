/*
 * Builds each gift cell in code, with no layout resource, and fills it from the GoodsEntity at
 * that position. The list passed in is kept by reference, so the count and content follow that
 * list on each redraw, and a null list shows an empty grid. Cells are recycled through a
 * ViewHolder stored as the view's tag, so the views of a cell are created once and rebound on
 * every call.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.entities.GoodsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Two-column grid of the gifts that can be exchanged: cover, name and price (price times
 * discount), with "已兑完" once none remain.
 */
public class GiftExchangeAdapter extends BrisaniaAdapter {
	private List<GoodsEntity> giftList;

	public GiftExchangeAdapter(Context context, List<GoodsEntity> giftList, ImageLoader imageLoader) {
		super(context);
		this.giftList = giftList;
		if (imageLoader != null) {
			this.imageLoader = imageLoader;
		}
	}

	@Override
	public int getCount() {
		return giftList == null ? 0 : giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			// Eight density-independent pixels converted to pixels and rounded; on a 2.0 density
			// screen 8 * 2 + 0.5 = 16.5, which is cast to 16.
			int pad = (int) (8 * density + 0.5f);
			// Two columns: the cover is a square half the screen wide, less the padding.
			int side = mContext.getResources().getDisplayMetrics().widthPixels / 2 - 2 * pad;
			LinearLayout cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setPadding(pad, pad, pad, pad);
			cell.setBackgroundColor(Color.WHITE);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.ivCover = new ImageView(mContext);
			holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cover is a square of side pixels. For example, a 1080 px screen with pad 24
			// gives 1080 / 2 - 48 = 492. When the screen is so narrow that side is zero or less,
			// the image wraps its content instead.
			cell.addView(holder.ivCover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					side > 0 ? side : LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.tvName = new TextView(mContext);
			holder.tvName.setSingleLine(true);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.tvName.setTextColor(Color.parseColor("#333333"));
			cell.addView(holder.tvName);
			LinearLayout priceRow = new LinearLayout(mContext);
			priceRow.setOrientation(LinearLayout.HORIZONTAL);
			priceRow.setGravity(Gravity.CENTER_VERTICAL);
			holder.tvPrice = new TextView(mContext);
			holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.tvPrice.setTextColor(Color.parseColor("#FF6A6A"));
			// Width 0 with weight 1 makes the price take all the room the remaining-count text
			// leaves free, which pushes tvRemain to the right edge.
			priceRow.addView(holder.tvPrice, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.tvRemain = new TextView(mContext);
			holder.tvRemain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvRemain.setTextColor(Color.parseColor("#999999"));
			priceRow.addView(holder.tvRemain);
			cell.addView(priceRow);
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites all four views, so a recycled cell keeps nothing from the gift it
		// showed before.
		GoodsEntity goods = giftList.get(position);
		// This pattern always prints two decimals and at least one integer digit; price 12.5 with
		// discount 0.8 shows as 10.00.
		DecimalFormat df = new DecimalFormat("######0.00");
		holder.tvName.setText(goods.getName());
		holder.tvPrice.setText(String.format("￥%s", df.format(goods.getPrice() * goods.getDiscount())));
		// Zero and negative remain both show the sold-out label; otherwise remain 7 reads 剩余7.
		holder.tvRemain.setText(goods.getRemain() <= 0 ? "已兑完" : String.format("剩余%s", goods.getRemain()));
		// Called on every bind, recycled cells included, so the cover always belongs to the
		// current position.
		imageLoader.displayImage(goods.getCoverImgUrl(), holder.ivCover, BrisaniaApplication.getDefaultOptions());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView ivCover;
		private TextView tvName;
		private TextView tvPrice;
		private TextView tvRemain;
	}
}
