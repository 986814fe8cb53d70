/*
 * Fills TopItem rows from a list of maps, each row showing five text fields read from the keys
 * "mLLeftText", "mLeftText", "mMainText", "mRightText" and "mRRightText". Views are created once
 * per row and cached in a ViewHolder stored as the view's tag. When DebugConfig.debug is set, each
 * bound value is also logged.
 */
package com.brisania.mbook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.common.DebugConfig;
import com.brisania.mbook.view.TopItem;

import java.util.List;
import java.util.Map;

public class AdapterTop extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> TopItemData;

    /**
     * The list must be non-null, because getCount calls size on it directly.
     */
    public AdapterTop(Context context, List<Map<String, Object>> TopItemData) {
        this.mContext = context;
        this.TopItemData = TopItemData;
    }

    /**
     * Only replaces the list reference; it does not itself call notifyDataSetChanged.
     */
    public void fresh(List<Map<String, Object>> TopItemData) {
        this.TopItemData = TopItemData;
    }

    @Override
    public Object getItem(int position) {
        return TopItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return TopItemData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Builds the TopItem and caches its five text views on first use; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new TopItem(mContext);

            holder.mLLeftText = ((TopItem) convertView).getmLLeftText();
            holder.mLeftText = ((TopItem) convertView).getmLeftText();
            holder.mMainText = ((TopItem) convertView).getmMainText();
            holder.mRightText = ((TopItem) convertView).getmRightText();
            holder.mRRightText = ((TopItem) convertView).getmRRightText();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each map value is cast to String, so values under these keys must be String or null,
        // otherwise the cast throws ClassCastException.
        holder.mLLeftText.setText((String) TopItemData.get(position).get("mLLeftText"));
        holder.mLeftText.setText((String) TopItemData.get(position).get("mLeftText"));
        holder.mMainText.setText((String) TopItemData.get(position).get("mMainText"));
        holder.mRightText.setText((String) TopItemData.get(position).get("mRightText"));
        holder.mRRightText.setText((String) TopItemData.get(position).get("mRRightText"));

        // Debug-only logging of each of the five values for this position.
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.adapter.AdapterTop.getView ~~~ "
                    + TopItemData.get(position).get("mLLeftText"));
        }
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.adapter.AdapterTop.getView ~~~ "
                    + TopItemData.get(position).get("mLeftText"));
        }
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.adapter.AdapterTop.getView ~~~ "
                    + TopItemData.get(position).get("mMainText"));
        }
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.adapter.AdapterTop.getView ~~~ "
                    + TopItemData.get(position).get("mRightText"));
        }
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.adapter.AdapterTop.getView ~~~ "
                    + TopItemData.get(position).get("mRRightText"));
        }
        return convertView;
    }

    public final class ViewHolder {
        private TextView mLLeftText;
        private TextView mLeftText;
        private TextView mMainText;
        private TextView mRightText;
        private TextView mRRightText;
    }
}
