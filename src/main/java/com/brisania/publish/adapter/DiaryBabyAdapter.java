/*
 * Supplies the rows of an Android list or grid from a list of AllBabyView items. Each row shows a
 * picture fetched through the injected ImageLoader, the item's name, and a check mark that is
 * visible only when the item reports itself selected. The list is held by reference and can be
 * swapped through fresh, which asks the attached view to redraw. Row views are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.brisania.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AllBabyView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiaryBabyAdapter extends BaseAdapter
{
    private Context              context;
    private ArrayList<AllBabyView> mAllBabyViews;

    /**
     * The list is kept by reference, not copied, and getCount calls size() on it, so a null list
     * throws NullPointerException as soon as the view asks for a count.
     */
    public DiaryBabyAdapter(final Context context, final ArrayList<AllBabyView> mAllBabyViews,
        final ImageLoader imageLoader)
    {
        super();
        this.context = context;
        this.mAllBabyViews = mAllBabyViews;
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces the backing list and triggers a redraw, so the next getView calls read the new
     * items.
     */
    public void fresh(final ArrayList<AllBabyView> mAllBabyViews)
    {
        this.mAllBabyViews = mAllBabyViews;
        notifyDataSetChanged();
    }

    private ImageLoader imageLoader;

    @Override
    public int getCount()
    {
        return mAllBabyViews.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return mAllBabyViews.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The id is just the position, so it does not follow an item when fresh supplies a
        // reordered list.
        return position;
    }

    /**
     * Holds the row currently being bound and is reset at the start of each getView call.
     */
    private ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        holder = null;
        // A new view is inflated and its three child views are looked up once. A recycled view
        // already carries its holder in the tag, so findViewById is skipped.
        if (null == convertView)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_diary_baby, null);
            holder.checkBabyImg = (ImageView)convertView.findViewById(R.id.check_baby_img);
            holder.babyImg = (ImageView)convertView.findViewById(R.id.baby_img);
            holder.babyNameTv = (TextView)convertView.findViewById(R.id.baby_name_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both branches set the visibility because a reused row may still show the previous item's
        // state. INVISIBLE keeps the check image's space in the layout.
        if (this.mAllBabyViews.get(position).getSelectState())
        {
            holder.checkBabyImg.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.checkBabyImg.setVisibility(View.INVISIBLE);
        }

        // The image address is built from the item's attachment id plus a fixed size suffix, and
        // the image loads with the application's default display options.
        imageLoader.displayImage("http://www.babydiary.example/commons/attachment/download/"
                + this.mAllBabyViews.get(position).getAttachmentId() + "/100x100", holder.babyImg,
            BrisaniaApplication.getDefaultOptions());
        // A null name clears the text, so the row does not keep the name it last showed.
        if (null != this.mAllBabyViews.get(position).getName())
        {
            holder.babyNameTv.setText(this.mAllBabyViews.get(position).getName());
        }
        else
        {
            holder.babyNameTv.setText("");
        }
        return convertView;
    }

    /**
     * Caches the looked-up child views of one inflated row.
     */
    private static class ViewHolder
    {
        private ImageView babyImg, checkBabyImg;
        private TextView  babyNameTv;

    }

}
