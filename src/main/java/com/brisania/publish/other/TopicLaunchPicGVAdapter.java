/*
 * Feeds a grid with thumbnails of local image files followed by one add cell, capped at three
 * cells in all. getCount and getItemViewType together decide which positions are pictures and
 * which is the add cell. getView inflates one shared layout for both, loads pictures through the
 * shared ImageLoader and marks checked ones.
 */
package com.brisania.publish.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.publish.data.ImageBean;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicLaunchPicGVAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference, so the caller's changes appear after notifyDataSetChanged.
     */
    private List<ImageBean> imageData;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private final int TYPE_PICTURE = 0;
    private final int TYPE_ADD = 1;
    private final int TOTAL_ITEMS = 3;

    public TopicLaunchPicGVAdapter(Context context, List<ImageBean> imageData) {
        this.context = context;
        this.imageData = imageData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fewer than three images adds one add cell; otherwise the count stops at three. For
        // example, 0 images give 1 cell, 2 give 3 (two pictures plus the add cell), and 5 give 3
        // pictures with no add cell.
        return imageData.size() < TOTAL_ITEMS ? imageData.size() + 1 : TOTAL_ITEMS;
    }

    @Override
    public Object getItem(int position) {
        // Valid only below imageData.size(); getView calls it only for picture positions.
        return imageData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < imageData.size() ? TYPE_PICTURE : TYPE_ADD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pic, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cell height is the screen width divided by 5.5, truncated: a width of 1080 gives 196.
        int item_height = (int) (BrisaniaHelper.screenWidth / 5.5);
        convertView.setLayoutParams(new AbsListView.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, item_height));

        // Reset on every bind, because a recycled view keeps the previous cell's state; only
        // checked pictures turn it back on.
        holder.tv_ok.setVisibility(View.GONE);

        switch (getItemViewType(position)) {
            case TYPE_PICTURE:
                ImageBean bean = (ImageBean) getItem(position);
                imageLoader.displayImage("file://" + bean.path
                        , holder.iv_pic, BrisaniaApplication.getLocalOptions());
                if (bean.isChecked) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.tv_ok.setSelected(true);
                }
                break;
            case TYPE_ADD:
                holder.iv_pic.setImageResource(R.drawable.btn_add_pic);
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_pic;
        TextView tv_ok;
    }
}
