/*
 * Fills a list view with rows for tips received, taken from GiveView items: the giver's avatar
 * loaded from a full URL, the giver's name, the formatted creation date, a fixed detail line and
 * the fee. It uses the same item_give_list layout as MyGiveAdapter, which has a detail_tv slot
 * that GiveDiaryAdapter's layout lacks. Rows are recycled through a ViewHolder kept in each row's
 * tag, so findViewById runs only for newly inflated rows.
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

public class GiveMeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing data indexed directly by position; its size is the row count.
     */
    private List<GiveView> giveViewList;
    private ImageLoader imageLoader;

    public GiveMeAdapter(Context context, List<GiveView> giveViewList, ImageLoader imageLoader) {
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
        // The row id is just the position, so it changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, a new one is inflated and its five child views are cached in a
        // fresh holder attached by setTag.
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
            // This cast works because every row this adapter inflates carries a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        GiveView giveView = giveViewList.get(position);

        // The avatar is requested only when a full URL is present. When it is null, the image view
        // keeps whatever a recycled row last displayed.
        if (giveView.getCreateByAvatarUrl() != null) {
            imageLoader.displayImage(giveView.getCreateByAvatarUrl(), holder.userImg, BrisaniaApplication.getDefaultOptions());
        }
        // Name and date follow the same rule: a null value skips the setText, leaving the reused
        // row's earlier text.
        if (giveView.getCreateByName() != null) {
            holder.nameTv.setText(giveView.getCreateByName());
        }
        if (giveView.getCreatedDate() != null) {
            holder.timeTv.setText(DateDifferent.dateFormat(giveView.getCreatedDate()));
        }
        // The detail line is the same fixed text, 打赏了我, for every row.
        holder.detailTv.setText("打赏了我");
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
        private TextView detailTv; //详情
    }

}
