/*
 * Fills a list view with transaction rows built from IncomeOrPayView items. Each row shows a fixed
 * icon, the memo, a time string from DateDifferent.getTimeDiff, the amount and a status label.
 * getView first resolves a ViewHolder, either by inflating item_pay_list or by reading the tag of
 * a recycled row. It then fills the plain fields and finally chooses the label's color by status
 * and its text by category. PayRecordAdapter shares this layout and structure but uses a different
 * icon, shows the absolute amount and has one different waiting label.
 */
package com.brisania.give.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.give.entities.IncomeOrPayView;
import com.brisania.xutils.DateDifferent;
import com.meet.baby.R;

import java.util.List;

/**
 * 交易记录适配器
 */

public class IncomeRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows come straight from this list by position; getCount is its size.
     */
    private List<IncomeOrPayView> incomeOrPayViewList;

    public IncomeRecordAdapter(Context context, List<IncomeOrPayView> incomeOrPayViewList) {
        this.context = context;
        this.incomeOrPayViewList = incomeOrPayViewList;
    }

    @Override
    public int getCount() {
        return incomeOrPayViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return incomeOrPayViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated without a parent and their child views are cached in the holder.
        // Later calls with this recycled view skip all findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_list, null);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IncomeOrPayView incomeOrPayView = incomeOrPayViewList.get(position);

        // Every row gets the same drawable, icon_money_0, so the icon does not depend on status or
        // category.
        holder.iconImg.setImageResource(R.drawable.icon_money_0);

        if (incomeOrPayView.getMemo() != null) {
            holder.nameTv.setText(incomeOrPayView.getMemo());
        }
        if (incomeOrPayView.getCreatedDate() != null) {
            // The relative time comes from getTimeDiff, unlike the dateFormat used by the give
            // adapters.
            holder.timeTv.setText(DateDifferent.getTimeDiff(incomeOrPayView.getCreatedDate()));
        }
        // The amount is shown as returned, sign included, followed by 元. PayRecordAdapter applies
        // Math.abs here instead.
        holder.moneyTv.setText(incomeOrPayView.getAmount() + "元");

        // Status 0 and 2 both use the #ff3600 text color, and 1 uses #aaacad. The inner switch on
        // category then sets the text. There is no default branch, so any other status, or a
        // category other than goods, reward or charge, sets neither color nor text in this call.
        switch (incomeOrPayView.getStatus()) {
            case 0:  //失败
                holder.typeTv.setTextColor(Color.parseColor("#ff3600"));

                // For example, status 0 with category reward sets the label to 打赏失败 in the #ff3600
                // color.
                switch (incomeOrPayView.getCategory()) {
                    case "goods":
                        holder.typeTv.setText("购买失败");
                        break;
                    case "reward":
                        holder.typeTv.setText("打赏失败");
                        break;
                    case "charge":
                        holder.typeTv.setText("充值失败");
                        break;
                }
                break;
            case 1:  //成功
                holder.typeTv.setTextColor(Color.parseColor("#aaacad"));

                switch (incomeOrPayView.getCategory()) {
                    case "goods":
                        holder.typeTv.setText("购买成功");
                        break;
                    case "reward":
                        holder.typeTv.setText("打赏成功");
                        break;
                    case "charge":
                        holder.typeTv.setText("充值成功");
                        break;
                }
                break;
            case 2:  //等待
                holder.typeTv.setTextColor(Color.parseColor("#ff3600"));
                // In the waiting status each category gets its own text. Goods reads 待付款, reward
                // reads 等待对方付款, and charge reads 已取消 rather than a waiting wording.
                switch (incomeOrPayView.getCategory()) {
                    case "goods":
                        holder.typeTv.setText("待付款");
                        break;
                    case "reward":
                        holder.typeTv.setText("等待对方付款");
                        break;
                    case "charge":
                        holder.typeTv.setText("已取消");
                        break;
                }
                break;
        }

        return convertView;
    }

    /**
     * 为了缓存item
     */
    public static class ViewHolder {
        private ImageView iconImg; //操作类型图标
        private TextView nameTv; //用户名
        private TextView timeTv; //时间
        private TextView typeTv;  //操作类型 有成功、失败、等待三种
        private TextView moneyTv; //金额
    }
}
