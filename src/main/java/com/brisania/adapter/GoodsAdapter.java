/*
 * Binds a list of goods entities to list rows, each showing a tagged title, the sold count, the
 * discounted price, a struck-through original price, freight, a status badge and a cover image.
 * getView inflates the row layout only when no recycled view is offered. It caches the looked-up
 * child views in a ViewHolder kept as the view's tag, then rebinds every field from the entity at
 * that position. fixTitle builds the title from coloured tag spans followed by the name. Covers
 * load through the shared ImageLoader singleton with the application's default display options.
 */
package com.brisania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.Navigation;
import com.brisania.popular.entities.GoodsEntity;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	/**
	 * Stored by reference, not copied; getCount, getItem and getView all read this same list.
	 */
	private List<GoodsEntity> goodsEntities;
	private Context context;

	public GoodsAdapter(Context context, List<GoodsEntity> goodsEntities) {
		this.context = context;
		this.goodsEntities = goodsEntities;
	}

	@Override
	public int getCount() {
		return goodsEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
			holder.tvFreight = (TextView) convertView.findViewById(R.id.tv_freight);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvSold = (TextView) convertView.findViewById(R.id.tv_sold);
			holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.vLine = convertView.findViewById(R.id.v_line);

			// The strike-through flag is set only at inflation; it stays on this recycled view's
			// paint, so rebinding need not reapply it.
			holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row hides the divider, so no line sits above the top item.
		if (position == 0) {
			holder.vLine.setVisibility(View.GONE);
		} else {
			holder.vLine.setVisibility(View.VISIBLE);
		}

		GoodsEntity goodsEntity = goodsEntities.get(position);
		DecimalFormat df = new DecimalFormat("######0.00");
		fixTitle(holder.tvTitle, goodsEntity);
		// Sold count is amount minus remain, e.g. amount 50 and remain 8 show 已售42件.
		holder.tvSold.setText(String.format("已售%s件", goodsEntity.getAmount() - goodsEntity.getRemain()));
		// The shown price is price times discount with two fixed decimals from the pattern above,
		// e.g. 12.5 at discount 0.8 shows ￥10.00.
		holder.tvPrice.setText(String.format("￥%s", df.format(goodsEntity.getPrice() * goodsEntity.getDiscount())));
		// The original price appears only when the discount is not exactly 1.0f; otherwise it is
		// cleared so a recycled row does not keep an old value.
		if (1.0f != goodsEntity.getDiscount()) {
			holder.tvOriginalPrice.setText(String.format("￥%s", df.format(goodsEntity.getPrice())));
		} else {
			holder.tvOriginalPrice.setText("");
		}
		holder.tvFreight.setText(goodsEntity.getTranPrice() == 0.0f ? "免运费" : String.format("运费：￥%s",
				df.format(goodsEntity.getTranPrice())));
		// The sold-out badge is set first; the deadline check below may replace it.
		if (0 == goodsEntity.getRemain()) {
			holder.ivStatus.setVisibility(View.VISIBLE);
			holder.ivStatus.setImageResource(R.drawable.icon_shouqing);
		} else {
			holder.ivStatus.setVisibility(View.GONE);
		}
		if (null != goodsEntity.getDeadLine() && goodsEntity.getDeadLine().length() > 0) {
			try {
				long cur = System.currentTimeMillis();
				Date date = BrisaniaHelper.simpleFormat.parse(goodsEntity.getDeadLine());
				long dead = date.getTime();
				// A deadline at or before now switches the badge to the ended icon, overriding
				// sold-out. A future deadline hides the badge only when stock remains, so a
				// sold-out badge survives. On a parse failure the badge keeps the state set above.
				if (dead <= cur) {
					holder.ivStatus.setVisibility(View.VISIBLE);
					holder.ivStatus.setImageResource(R.drawable.icon_end);
				} else {
					if (0 != goodsEntity.getRemain()) {
						holder.ivStatus.setVisibility(View.GONE);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		imageLoader.displayImage(goodsEntity.getCoverImgUrl(), holder.ivCover, BrisaniaApplication.getDefaultOptions());

		return convertView;
	}

	/**
	 * Clears the view first, since the appends below would otherwise add to a recycled row's
	 * earlier title. Each term whose tag is shown adds "[name]", coloured with its tag colour when
	 * that string has exactly 7 characters, such as "#FF6600", and #333333 otherwise. The entity
	 * name is appended last without colour.
	 */
	private void fixTitle(TextView tvTitle, GoodsEntity goodsEntity) {
		tvTitle.setText("");
		List<Navigation> navigations = goodsEntity.getTermList();
		if (null != navigations && navigations.size() > 0) {
			for (Navigation navigation : navigations) {
				if (navigation.isShowTag()) {
					String tag = String.format("[%s]", navigation.getName());
					SpannableString bookSpan = new SpannableString(tag);
					bookSpan.setSpan(
							new ForegroundColorSpan(Color.parseColor((null != navigation.getTagColor() && 7 == navigation
									.getTagColor().length()) ? navigation.getTagColor() : "#333333")), 0,
							bookSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvTitle.append(bookSpan);
				}
			}
		}
		tvTitle.append(goodsEntity.getName());
	}

	/**
	 * Holds child views found once per inflated row, so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		private ImageView ivCover, ivStatus;
		private TextView tvTitle, tvSold, tvPrice, tvFreight, tvOriginalPrice;
		private View vLine;
	}

}
