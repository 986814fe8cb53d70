/*
 * Adapts a list of AllBabyView records to BrisaniaBabyItem rows. For each row it loads a photo
 * through ImageLoader and sets the name text. The list and the Context are held by reference.
 * fresh swaps both and calls notifyDataSetChanged, so the attached list view asks again for its
 * count and views.
 */
package com.brisania.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AllBabyView;
import com.brisania.personal.view.BrisaniaBabyItem;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Feeds one BrisaniaBabyItem per baby: a round photo above a name.
 */
public class AdapterAllBabyInfo extends BaseAdapter {
    private Context mContext;
    private List<AllBabyView> menuItemData;

    /**
     * Replaces both references without copying the list, so changes made later to the passed list
     * show up on the next redraw.
     */
    public void fresh(Context context, List<AllBabyView> list) {
        this.mContext = context;
        this.menuItemData = list;
        notifyDataSetChanged();
    }

    public AdapterAllBabyInfo(Context context, List<AllBabyView> list) {
        this.mContext = context;
        this.menuItemData = list;
    }

    @Override
    public Object getItem(int position) {
        return this.menuItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different record after fresh changes the list.
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which lets the adapter be built before any data exists.
        return (this.menuItemData == null ? 0 : this.menuItemData.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row creates a BrisaniaBabyItem and caches its two child views in a ViewHolder
        // stored as the tag. A recycled row reuses that tag, which works because every row this
        // adapter returns is a BrisaniaBabyItem.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BrisaniaBabyItem(this.mContext);
            holder.roundedImageView = ((BrisaniaBabyItem) convertView).getmCirclePhotoView();
            holder.mBabyName = ((BrisaniaBabyItem) convertView).getmBabyName();
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo source depends on attentionStatus. When it is null, the record's attachment id
        // goes into the download path; otherwise its timeline attachment id does. In both cases
        // the path ends in "/500x500".
        if (this.menuItemData.get(position).getAttentionStatus() == null) {
            ImageLoader.getInstance().displayImage(
                    "http://www.photohost.example/commons/attachment/download/"
                            + this.menuItemData.get(position).getAttachmentId() + "/500x500",
                    holder.roundedImageView, BrisaniaApplication.getDefaultOptions());
        }
        else
            ImageLoader.getInstance().displayImage(
                    "http://www.photohost.example/commons/attachment/download/"
                            + this.menuItemData.get(position).getTimelineAttachmentId() + "/500x500",
                    holder.roundedImageView, BrisaniaApplication.getDefaultOptions());
        // The name always comes from the timeline name, whichever photo branch ran. Descendant
        // focus is then blocked, so the row as a whole takes focus instead of its photo or text.
        holder.mBabyName.setText(this.menuItemData.get(position).getTimelineName());
        ((BrisaniaBabyItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }

    public final class ViewHolder {
        public RoundedImageView roundedImageView;
        public TextView mBabyName;
    }
}
