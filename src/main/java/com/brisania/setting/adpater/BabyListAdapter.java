/*
 * Shows a list of AllBabyView entries as rows holding the baby's name, a birthday line and a
 * 100x100 photo loaded through the imageLoader field. The list is kept by reference and swapped
 * through fresh, which also redraws the list. Rows are recycled through a ViewHolder stored as
 * each row's tag.
 */
package com.brisania.setting.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.App.ACache;
import com.brisania.BrisaniaApplication;
import com.brisania.data.AllBabyView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.DateDifferent;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.util.HashMap;
import java.util.List;

public class BabyListAdapter extends BrisaniaAdapter {
    private Context mContext;
    private List<AllBabyView> mAllBabyView;
    /**
     * Scratch holder shared across getView calls. It is cleared and reassigned on every call, so
     * it only refers to the row being bound at that moment.
     */
    ViewHolder holder;
    private ACache mCache;

    /**
     * The last two parameters are not stored. Unlike the two-argument constructor, this one also
     * obtains the ACache for the given context.
     */
    public BabyListAdapter(Context context, List<AllBabyView> allBabyViewList, AllBabyView allBabyView, HashMap<String, String> familyRoleNameHashMap) {
        super(context);
        this.mContext = context;
        this.mAllBabyView = allBabyViewList;
        this.mCache = ACache.get(context);
    }


    /**
     * Replaces both the context used for inflating rows and the backing list, then asks the list
     * view to rebind every visible row.
     */
    public void fresh(Context context, List<AllBabyView> allList){
        this.mContext = context;
        this.mAllBabyView = allList;
        this.notifyDataSetChanged();
    }

    public BabyListAdapter(Context context, List<AllBabyView> allBabyViewList) {
        super(context);
        this.mContext = context;
        this.mAllBabyView = allBabyViewList;
    }

    @Override
    public Object getItem(int position) {
        return mAllBabyView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data has arrived.
        return mAllBabyView == null ? 0 : mAllBabyView.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // A new row is inflated only when there is no recycled view. Otherwise the child views
        // found earlier are taken back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_baby, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.baby_name_tv);
            holder.birthTv = (TextView) convertView.findViewById(R.id.baby_birth_tv);
            holder.mBabyCirclePhoto = (RoundedImageView)convertView.findViewById(R.id.baby_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(mAllBabyView.get(position).getName());
        holder.birthTv.setText("生日：" + DateDifferent.getBirthDate(mAllBabyView.get(position).getBirthdate()));

        // The photo path is the attachment id followed by a fixed size suffix, so id 42 is
        // requested as ".../42/100x100".
        imageLoader.displayImage("http://www.shop.example/commons/attachment/download/"
                + mAllBabyView.get(position).getAttachmentId() + "/100x100",
                holder.mBabyCirclePhoto, BrisaniaApplication.getDefaultOptions());

        return convertView;

    }

    public static class ViewHolder{
        private TextView nameTv;
        private TextView birthTv;
        private RoundedImageView mBabyCirclePhoto;
    }
}
