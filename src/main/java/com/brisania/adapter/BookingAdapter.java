/*
 * Binds a list of goods to rows showing a tagged title, a discounted price, a struck-through
 * original price, freight, a memo and a cover image. getView reuses row views through the
 * ViewHolder tag. It rebinds every field on each call, since a recycled row still holds the
 * previous item's text and colours.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.res.Resources;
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

public class BookingAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsEntity> goodsEntities;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public BookingAdapter(Context context, List<GoodsEntity> goodsEntities) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_booking, null);
            holder.tvFreight = (TextView) convertView.findViewById(R.id.tv_freight);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvMemo = (TextView) convertView.findViewById(R.id.tv_memo);
            holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            // Strike-through is set once at inflation because the paint flag stays on the recycled
            // view.
            holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsEntity goodsEntity = goodsEntities.get(position);
        // The pattern always shows two decimals and at least one integer digit, so 5 formats as
        // 5.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        fixTitle(holder.tvTitle, goodsEntity);
        // The shown price is price times discount: price 100 with discount 0.8 shows ￥80.00, with
        // the original ￥100.00 beside it. A discount of exactly 1.0 clears the original price
        // instead.
        holder.tvPrice.setText(String.format("￥%s", df.format(goodsEntity.getPrice() * goodsEntity.getDiscount())));
        if (goodsEntity.getDiscount() != 1.0f) {
            holder.tvOriginalPrice.setText(String.format("￥%s", df.format(goodsEntity.getPrice())));
        } else {
            holder.tvOriginalPrice.setText("");
        }
        // A freight of exactly zero shows a fixed no-freight label; otherwise the amount is shown
        // with two decimals.
        holder.tvFreight.setText(goodsEntity.getTranPrice() == 0.0f ? "免运费" : String.format("运费：￥%s", df.format(goodsEntity.getTranPrice())));
        Resources resources = context.getResources();
        // The normal price colour is set first so that a row recycled from a greyed item is reset.
        // The price then turns grey when stock is zero or the deadline has passed.
        holder.tvPrice.setTextColor(resources.getColor(R.color.rgb_242_80_34));
        if (goodsEntity.getRemain() == 0) {
            holder.tvPrice.setTextColor(resources.getColor(R.color.rgb_180_180_180));
        }
        if (goodsEntity.getDeadLine() != null && goodsEntity.getDeadLine().length() > 0) {
            try {
                long cur = System.currentTimeMillis();
                // The deadline is parsed with the shared helper format, and a deadline equal to
                // now already counts as passed. An unparsable deadline is printed and leaves the
                // colour unchanged.
                Date date = BrisaniaHelper.simpleFormat.parse(goodsEntity.getDeadLine());
                long dead = date.getTime();
                if (dead <= cur) {
                    holder.tvPrice.setTextColor(resources.getColor(R.color.rgb_180_180_180));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Null and empty memos both hide the memo line, so it takes no space in the row.
        if (goodsEntity.getMemo() == null || goodsEntity.getMemo().length() == 0) {
            holder.tvMemo.setVisibility(View.GONE);
        } else {
            holder.tvMemo.setVisibility(View.VISIBLE);
            holder.tvMemo.setText(goodsEntity.getMemo());
        }
        imageLoader.displayImage(goodsEntity.getCoverImgUrl(), holder.ivCover, BrisaniaApplication.getDefaultOptions());
        return convertView;
    }

    /**
     * Rebuilds the title from scratch. Each term flagged to show its tag is written first as
     * "[name]" in its own colour, and the goods name follows. The tag colour is used only when it
     * has exactly seven characters, such as # followed by six hex digits; otherwise dark grey
     * #333333 is used.
     */
    private void fixTitle(TextView tvTitle, GoodsEntity goodsEntity) {
        tvTitle.setText("");
        List<Navigation> navigations = goodsEntity.getTermList();
        if (navigations != null && navigations.size() > 0) {
            for (Navigation navigation : navigations) {
                if (navigation.isShowTag()) {
                    String tag = String.format("[%s]", navigation.getName());
                    SpannableString bookSpan = new SpannableString(tag);
                    bookSpan.setSpan(new ForegroundColorSpan(Color.parseColor(navigation.getTagColor() != null && navigation.getTagColor().length() == 7 ? navigation.getTagColor() : "#333333")), 0, bookSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTitle.append(bookSpan);
                }
            }
        }
        tvTitle.append(goodsEntity.getName());
    }

    private static class ViewHolder {

        private TextView tvTitle;
        private TextView tvMemo;
        private TextView tvOriginalPrice;
        private TextView tvPrice;
        private ImageView ivCover;
        private TextView tvFreight;
    }
}
