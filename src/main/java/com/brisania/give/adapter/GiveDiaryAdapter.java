/*
 * Fills a list view with one row per GiveView, showing the giver's avatar, name, formatted
 * creation date and fee. The ListView calls getCount and then getView for each visible position.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag, so child views are
 * looked up only when a row is first inflated. The list is held by reference, so later changes to
 * it appear only after the owner notifies the adapter.
 */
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

public class GiveDiaryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row i is element i of this list; getCount, getItem and getView all index it directly, so a
     * position outside the list throws from List.get.
     */
    private List<GiveView> giveViewList;
    private ImageLoader imageLoader;

    public GiveDiaryAdapter(Context context, List<GiveView> giveViewList, ImageLoader imageLoader) {
        this.context = context;
        this.giveViewList = giveViewList;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return giveViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return giveViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are found once and cached in a new holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent; the ListView attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_give_diary, null);
            holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            convertView.setTag(holder);
        } else {
            // For a recycled row, the holder stored by setTag gives the child views without
            // another findViewById.
            holder = (ViewHolder) convertView.getTag();
        }

        GiveView giveView = giveViewList.get(position);

        // The avatar URL is a fixed server prefix, then the giver's avatar value, then a /100x100
        // size suffix. It is loaded with the application's default display options, and no null
        // check is made on the avatar value.
        imageLoader.displayImage("http://www.babyapp.example/commons/ucenter/attachment/download/"
                + giveView.getCreateByAvatar() + "/100x100", holder.userImg, BrisaniaApplication.getDefaultOptions());

        // Name and date are written only when present; a null leaves whatever text the reused row
        // already shows.
        if (giveView.getCreateByName() != null) {
            holder.nameTv.setText(giveView.getCreateByName());
        }
        if (giveView.getCreatedDate() != null) {
            holder.timeTv.setText(DateDifferent.dateFormat(giveView.getCreatedDate()));
        }
        // The fee is shown as its value followed by 元.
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
    }

}
