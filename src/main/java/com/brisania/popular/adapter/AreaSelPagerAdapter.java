/*
 * Pages a list of area items into a ViewPager, four per page, using the item_area_pager layout
 * with four fixed slots. instantiateItem fills each slot that has an item through setViewData and
 * hides the slots past the end of the list. setViewData picks the slot by the item's index modulo
 * 4 and attaches a MyClickListener carrying the item's absolute index. The listener routes indexes
 * 0 to 2 to their screens, and index 2 also hides the slot-2 "new" badge remembered in ivVisiable.
 * The adapter saves and restores no pager state.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.activity.ActivitiesActivity;
import com.brisania.activity.MallActivity;
import com.brisania.activity.ReadActivity;
import com.brisania.log.CustomLog;
import com.brisania.popular.data.AreaSelPagerItem;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AreaSelPagerAdapter extends PagerAdapter {
    private Context context;
    private List<AreaSelPagerItem> areas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    private static final String TAG = "AreaSelPagerAdapter";
    /**
     * Holds the last slot-2 badge that setViewData made visible. Each page showing such a badge
     * overwrites it, and the click for index 2 hides it.
     */
    private ImageView ivVisiable;

    public AreaSelPagerAdapter(Context context, List<AreaSelPagerItem> areas,
                               ImageLoader imageLoader, DisplayImageOptions options) {
        super();
        this.context = context;
        this.areas = areas;
        this.imageLoader = imageLoader;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // This is a ceiling division. For example, 9 items give 9 / 4 = 2 plus 1, so 3 pages; 8
        // items give exactly 2 pages; 0 items give 0 pages.
        return areas.size() % 4 == 0 ? areas.size() / 4 : areas.size() / 4 + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches its key only
        // when they are the same view.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets a new holder because pages are inflated fresh and never recycled.
        ViewHolder holder = new ViewHolder();
        View areaContainer = inflater.inflate(R.layout.item_area_pager, container, false);
        holder.iv_area_0 = (ImageView) areaContainer.findViewById(R.id.iv_area_0);
        holder.iv_area_1 = (ImageView) areaContainer.findViewById(R.id.iv_area_1);
        holder.iv_area_2 = (ImageView) areaContainer.findViewById(R.id.iv_area_2);
        holder.iv_area_3 = (ImageView) areaContainer.findViewById(R.id.iv_area_3);

        holder.iv_new_0 = (ImageView) areaContainer.findViewById(R.id.iv_new_0);
        holder.iv_new_1 = (ImageView) areaContainer.findViewById(R.id.iv_new_1);
        holder.iv_new_2 = (ImageView) areaContainer.findViewById(R.id.iv_new_2);
        holder.iv_new_3 = (ImageView) areaContainer.findViewById(R.id.iv_new_3);

        holder.tv_area_0 = (TextView) areaContainer.findViewById(R.id.tv_area_0);
        holder.tv_area_1 = (TextView) areaContainer.findViewById(R.id.tv_area_1);
        holder.tv_area_2 = (TextView) areaContainer.findViewById(R.id.tv_area_2);
        holder.tv_area_3 = (TextView) areaContainer.findViewById(R.id.tv_area_3);

        holder.rl_area_0 = (RelativeLayout) areaContainer.findViewById(R.id.rl_area_0);
        holder.rl_area_1 = (RelativeLayout) areaContainer.findViewById(R.id.rl_area_1);
        holder.rl_area_2 = (RelativeLayout) areaContainer.findViewById(R.id.rl_area_2);
        holder.rl_area_3 = (RelativeLayout) areaContainer.findViewById(R.id.rl_area_3);
        // For example, page 2 covers items 8 to 11.
        int pageStartIndex = position * 4;
        for (int i = 0; i < 4; i++) {
            int pageItemIndex = pageStartIndex + i;
            // With 9 items on page 2, only index 8 is filled, and slots 1 to 3 are set to GONE.
            if (pageItemIndex < areas.size()) {
                AreaSelPagerItem area = areas.get(pageItemIndex);
                setViewData(pageItemIndex, holder, area);
            } else {
                switch (i) {
                    case 0:
                        holder.rl_area_0.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.rl_area_1.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.rl_area_2.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.rl_area_3.setVisibility(View.GONE);
                        break;
                }
            }
        }
        // The page is added to the container and returned as its own key for isViewFromObject.
        container.addView(areaContainer, 0);
        return areaContainer;
    }

    /**
     * pageItemIndex % 4 equals the loop's slot number, because every page starts at a multiple of
     * 4. The absolute index still goes to the click listener.
     */
    private void setViewData(int pageItemIndex, ViewHolder holder, AreaSelPagerItem area) {
        String url = area.getImageUrl();
        String name = area.getName();
        boolean hasNew = area.isHasNew();
        switch (pageItemIndex % 4) {
            case 0:
                holder.rl_area_0.setVisibility(View.VISIBLE);
                imageLoader.displayImage(url, holder.iv_area_0, options);
                holder.tv_area_0.setText(name);
                holder.rl_area_0.setOnClickListener(new MyClickListener(pageItemIndex));
                // The badge is set both ways so that it reflects only this item.
                if (hasNew) {
                    holder.iv_new_0.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new_0.setVisibility(View.GONE);
                }

                break;
            case 1:
                holder.rl_area_1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(url, holder.iv_area_1, options);
                holder.tv_area_1.setText(name);
                holder.rl_area_1.setOnClickListener(new MyClickListener(pageItemIndex));
                if (hasNew) {
                    holder.iv_new_1.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new_1.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.rl_area_2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(url, holder.iv_area_2, options);
                holder.tv_area_2.setText(name);
                holder.rl_area_2.setOnClickListener(new MyClickListener(pageItemIndex));
                if (hasNew) {
                    holder.iv_new_2.setVisibility(View.VISIBLE);
                    // Only slot 2 records its badge, so the mall click can hide it later.
                    ivVisiable = holder.iv_new_2;
                } else {
                    holder.iv_new_2.setVisibility(View.GONE);
                }
                break;
            case 3:
                holder.rl_area_3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(url, holder.iv_area_3, options);
                holder.tv_area_3.setText(name);
                holder.rl_area_3.setOnClickListener(new MyClickListener(pageItemIndex));
                if (hasNew) {
                    holder.iv_new_3.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new_3.setVisibility(View.GONE);
                }
                break;
        }
    }

    private class ViewHolder {
        ImageView iv_area_0;
        ImageView iv_area_1;
        ImageView iv_area_2;
        ImageView iv_area_3;
        ImageView iv_new_0;
        ImageView iv_new_1;
        ImageView iv_new_2;
        ImageView iv_new_3;
        TextView tv_area_0;
        TextView tv_area_1;
        TextView tv_area_2;
        TextView tv_area_3;
        RelativeLayout rl_area_0;
        RelativeLayout rl_area_1;
        RelativeLayout rl_area_2;
        RelativeLayout rl_area_3;
    }

    private class MyClickListener implements View.OnClickListener {
        private int index;

        public MyClickListener(int i) {
            this.index = i;
            // Logs the item index at debug level each time a listener is created.
            CustomLog.d(TAG, i + "");
        }

        @Override
        public void onClick(View v) {
            // Clicks that DoubleClickUtils reports as a fast double click are ignored.
            if (!DoubleClickUtils.isFastDoubleClick()) {
                // Routing uses the absolute item index. Only indexes 0, 1 and 2 open a screen, and
                // every other index falls through with no action.
                switch (index) {
                    case 0:
                        Intent intent0 = new Intent(context, ActivitiesActivity.class);
                        context.startActivity(intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(context, ReadActivity.class);
                        context.startActivity(intent1);
                        break;
                    case 2:
                        // Hides the remembered badge, if it is still shown, before opening the
                        // mall screen.
                        if (null != ivVisiable && ivVisiable.getVisibility() == View.VISIBLE)
                            ivVisiable.setVisibility(View.GONE);
                        Intent intent2 = new Intent(context, MallActivity.class);
                        context.startActivity(intent2);
                        break;
                    case 3:
                        break;
                }
            }
        }
    }
}
