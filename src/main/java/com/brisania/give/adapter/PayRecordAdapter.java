/*
 * Fills a list view with payment rows built from IncomeOrPayView items, using the same
 * item_pay_list layout as IncomeRecordAdapter. Each row shows the icon_money_1 drawable, the memo,
 * a relative time from DateDifferent.getTimeDiff, the amount without its sign and a status label.
 * getView resolves a ViewHolder, either new or from the recycled row's tag. It fills the plain
 * fields, then picks the label color by status and the label text by category. Callers supply the
 * list, and the adapter reads it by position on every call.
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

public class PayRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list read by position; no copy is made, so the caller's later edits show after the
     * adapter is notified.
     */
    private List<IncomeOrPayView> incomeOrPayViewList;

    public PayRecordAdapter(Context context, List<IncomeOrPayView> incomeOrPayViewList) {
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
        // The row id equals the position and carries no identity of the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and child lookups happen only for brand-new rows. A recycled row reuses the
        // holder stored in its tag.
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

        // Every row in this adapter uses icon_money_1, one fixed drawable regardless of status or
        // category.
        holder.iconImg.setImageResource(R.drawable.icon_money_1);

        if (incomeOrPayView.getMemo() != null) {
            holder.nameTv.setText(incomeOrPayView.getMemo());
        }
        if (incomeOrPayView.getCreatedDate() != null) {
            holder.timeTv.setText(DateDifferent.getTimeDiff(incomeOrPayView.getCreatedDate()));
        }
        // Math.abs drops the sign, so an amount of -20 is shown as 20 followed by 元. Payments
        // display as positive numbers even if stored as negative.
        holder.moneyTv.setText(Math.abs(incomeOrPayView.getAmount()) + "元");

        // Status picks the color: 0 and 2 use #ff3600, and 1 uses #aaacad. The nested switch picks
        // the text by category. Statuses other than 0, 1 or 2, and categories other than goods,
        // reward or charge, leave the label untouched in this call.
        switch (incomeOrPayView.getStatus()) {
            case 0:  //失败
                holder.typeTv.setTextColor(Color.parseColor("#ff3600"));

                // For example, status 1 with category charge reads 充值成功 in #aaacad, while status 0
                // with the same category reads 充值失败 in #ff3600.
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
                // While waiting, goods and reward both read 待付款, and charge reads 已取消.
                switch (incomeOrPayView.getCategory()) {
                    case "goods":
                        holder.typeTv.setText("待付款");
                        break;
                    case "reward":
                        holder.typeTv.setText("待付款");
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
