/*
 * Renders an order's history as a vertical timeline, with one OrderHistory per row in list order.
 * The first row uses the rgb_255_143_33 text colour and a yellow point, later rows are grey, and
 * the connecting line is hidden under the last row. Each row's text is the action name followed by
 * a grey memo, and the date is the created date shortened by three characters.
 */
package com.brisania.setting.adpater;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.setting.entities.OrderHistory;
import com.meet.baby.R;

import java.util.List;

/**
 * 订单详情适配器
 */

public class OrderDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and never copied, so edits to this list show only after the list view is
     * told to refresh.
     */
    private List<OrderHistory> histories;

    public OrderDetailAdapter(Context context, List<OrderHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike a null-checked count, this throws NullPointerException
        // when no list was given.
        return histories.size();
    }

    @Override
    public Object getItem(int i) {
        return histories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
            holder = new ViewHolder();
            holder.tvAction = (TextView) view.findViewById(R.id.tv_action);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.tvOrderHistoryLine = (TextView) view.findViewById(R.id.tv_order_history_line);
            holder.tvOrderHistoryPoint = (TextView) view.findViewById(R.id.tv_order_history_point);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OrderHistory history = histories.get(i);
        Resources r = context.getResources();
        // Both branches set the colour and the point background explicitly, because a recycled row
        // may still carry the highlight it had at position 0.
        if (i == 0) {
            holder.tvAction.setTextColor(r.getColor(R.color.rgb_255_143_33));
            holder.tvOrderHistoryPoint.setBackgroundResource(R.drawable.order_history_point_yellow);
        } else {
            holder.tvAction.setTextColor(r.getColor(R.color.rgb_180_180_180));
            holder.tvOrderHistoryPoint.setBackgroundResource(R.drawable.order_history_point_grey);
        }

        // Hides the line below the final entry only. With three entries, rows 0 and 1 keep their
        // line and row 2 loses it.
        if (i == getCount() - 1) {
            holder.tvOrderHistoryLine.setVisibility(View.GONE);
        } else {
            holder.tvOrderHistoryLine.setVisibility(View.VISIBLE);
        }

        fixAction(holder.tvAction, history);
        // Drops the last three characters of the created date, so a 19-character value is shown as
        // its first 16. A value shorter than three characters throws
        // StringIndexOutOfBoundsException.
        holder.tvDate.setText(history.getCreatedDate().substring(0, history.getCreatedDate().length() - 3));
        return view;
    }

    /**
     * Clears the recycled text first, then appends the action name, a space and the memo. The
     * ForegroundColorSpan covers the whole memo, so only the memo is grey while the action name
     * keeps the colour chosen in getView.
     */
    private void fixAction(TextView tvAction, OrderHistory history) {
        tvAction.setText("");
        tvAction.append(history.getActionName());
        tvAction.append(" ");
        SpannableString memoSpan = new SpannableString(history.getMemo());
        memoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rgb_180_180_180)), 0, memoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAction.append(memoSpan);
    }


    public static class ViewHolder{
        private TextView tvAction;
        private TextView tvDate;
        private TextView tvOrderHistoryLine;
        private TextView tvOrderHistoryPoint;
    }
}
