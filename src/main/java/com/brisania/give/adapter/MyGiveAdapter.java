package com.brisania.give.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.give.entities.GiveView;
import com.brisania.xutils.DateDifferent;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGiveAdapter extends BaseAdapter {

    private Context context;
    private List<GiveView> giveViewList;
    private ImageLoader imageLoader;

    public MyGiveAdapter(Context context, List<GiveView> giveViewList, ImageLoader imageLoader) {
        this.context = context;
        this.giveViewList = giveViewList;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // The count is the list size. The list is shared and read on every call.
        return giveViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return giveViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so the id is not tied to the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. Otherwise the tag holder is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_give_list, null);
            holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            holder.detailTv = (TextView) convertView.findViewById(R.id.detail_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiveView giveView = giveViewList.get(position);

        // The recipient avatar loads only if its URL is not null. Otherwise the previous image
        // stays on a reused view.
        if (giveView.getToAvatarUrl() != null) {
            imageLoader.displayImage(giveView.getToAvatarUrl(), holder.userImg, BrisaniaApplication.getDefaultOptions());
        }
        // A null name or date leaves the text already in the view.
        if (giveView.getToName() != null) {
            holder.nameTv.setText(giveView.getToName());
        }
        if (giveView.getCreatedDate() != null) {
            holder.timeTv.setText(DateDifferent.dateFormat(giveView.getCreatedDate()));
        }
        // Unlike the name check above, this concatenation runs even for a null name and shows
        // "我打赏了null".
        holder.detailTv.setText("我打赏了" + giveView.getToName());
        // The fee is followed by the yuan sign. For example, a fee of 3 shows "3元".
        holder.moneyTv.setText(giveView.getFee() + "元");


        return convertView;
    }

    /**
     * 为了缓存item
     */
    public static class ViewHolder {
        private ImageView userImg; //个人头像
        private TextView nameTv; //用户名
        private TextView timeTv; //时间
        private TextView moneyTv; //金额
        private TextView detailTv; //详情
    }

}
