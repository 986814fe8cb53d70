/*
 * Shows a gift's picture URLs in an endlessly swipeable pager. It uses the same wrap-around scheme
 * as the banner: Integer.MAX_VALUE pages, with each position mapped back to a URL by modulo. Each
 * page loads its picture with "/640x318" appended. Tapping a page opens PicDetailActivity with the
 * whole URL list and the real index.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisania.activity.PicDetailActivity;
import com.brisania.common.DebugConfig;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftBannerAdapter extends PagerAdapter {
    private Context context;
    private List<String> pictruesUrl;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    public GiftBannerAdapter(Context context, List<String> pictruesUrl,
            ImageLoader imageLoader, DisplayImageOptions options) {
        super();
        this.context = context;
        this.pictruesUrl = pictruesUrl;
        this.imageLoader = imageLoader;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list reports no pages, which keeps the modulo in instantiateItem from dividing
        // by zero.
        if (pictruesUrl.size() == 0) {
            return 0;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the pager position onto the list. For example, with 4 URLs, position 10 gives 2,
        // and a negative remainder is shifted up by the size.
        int index = position % pictruesUrl.size();
        final int fPosition;
        if (index < 0) {
            fPosition = index + pictruesUrl.size();
        } else {
            fPosition = index;
        }
        View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(com.makeramen.R.id.image);
        String pictureUrl = pictruesUrl.get(fPosition);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicDetailActivity.class);
                // The cast requires the list passed to the constructor to be an ArrayList. Any
                // other List type throws ClassCastException when the page is clicked.
                intent.putExtra("pics", (ArrayList<String>)pictruesUrl);
                // Sends the wrapped list index, not the pager position, so the detail screen opens
                // on the same picture.
                intent.putExtra("position", fPosition);
                context.startActivity(intent);
            }
        });
        imageLoader.displayImage(pictureUrl + "/640x318", imageView, options);

        // The verbose log is written only when DebugConfig.debug is true.
        if (DebugConfig.debug) {
            Log.v("Log", "GiftBannerAdapter--instantiateItem ~~~ pager-img");
        }
        container.addView(imageLayout, 0);
        return imageLayout;
    }
}
