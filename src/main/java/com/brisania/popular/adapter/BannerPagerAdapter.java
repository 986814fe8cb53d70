/*
 * Drives an endlessly swipeable banner carousel of advertisements. When the list is non-empty,
 * getCount reports Integer.MAX_VALUE pages, and instantiateItem wraps each pager position back to
 * an ad by modulo. Each page inflates an image, loads the ad's cover URL with "/640x318" appended,
 * and attaches a click handler. The click handler ignores fast double clicks and opens a target
 * chosen by the ad's type. Pages are added to the container and returned as their own keys.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisania.activity.ActivitiesDetailActivity;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.ReadDetailActivity;
import com.brisania.data.AdvertiseView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.log.CustomLog;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    private List<AdvertiseView> advertiseViews;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    private HashMap<String, String> mFamilyRoleName;

    private static final String TAG = "BannerPagerAdapter";

    public BannerPagerAdapter(Context context, List<AdvertiseView> advertiseViews,
            ImageLoader imageLoader, DisplayImageOptions options) {
        super();
        this.context = context;
        this.advertiseViews = advertiseViews;
        this.imageLoader = imageLoader;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list reports no pages, which also keeps instantiateItem from taking a modulo by
        // zero.
        if (advertiseViews.size() == 0) {
            return 0;
        } else {
            // The very large count lets the user keep swiping, while positions wrap onto the real
            // list in instantiateItem.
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
        // For example, with 3 ads, position 7 gives index 1.
        int index = position % advertiseViews.size();
        final int fPosition;
        // Java's % keeps the sign of the left operand. For a negative position, adding the size
        // brings the index into range, for example -1 % 3 = -1, which becomes 2.
        if (index < 0) {
            fPosition = index + advertiseViews.size();
        } else {
            fPosition = index;
        }
        View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
        // The image id comes from the com.makeramen resources, not the app's own R.
        ImageView imageView = (ImageView) imageLayout.findViewById(com.makeramen.R.id.image);
        // Held final so that the click listener opens the ad this page shows.
        final AdvertiseView advertiseView = advertiseViews.get(fPosition);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    int type = advertiseView.getType();
                    CustomLog.e(TAG, "advertiseType: " + type);
                    switch (type) {
                        case -1:// 外部跳转
                            // Type -1 opens pushUrl with an ACTION_VIEW intent, and only when
                            // pushUrl is non-null and non-empty.
                            if (advertiseView.getPushUrl() != null
                                    && advertiseView.getPushUrl().length() > 0) {
                                Uri uri = Uri.parse(advertiseView.getPushUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                context.startActivity(intent);
                            }
                            break;
                        case 1: {// 横幅到日记详情
                            Intent intentToDiary = new Intent(context,
                                    BrisaniaDiaryDetailActivity.class);
                            // pushUrl must be a numeric string here. A non-numeric value makes
                            // Long.parseLong throw NumberFormatException on click.
                            intentToDiary.putExtra("did", Long.parseLong(advertiseView.getPushUrl()));
                             context.startActivity(intentToDiary);
                        }
                            break;
                        case 2: {// 横幅到商品详情
                            Intent goodsIntent = new Intent(context, GoodsDetailActivity.class);
                            // This case parses pushUrl as an int gift id, with the same
                            // NumberFormatException on non-numeric text.
                            goodsIntent.putExtra("giftId",
                                    Integer.parseInt(advertiseView.getPushUrl()));
                            context.startActivity(goodsIntent);
                        }
                            break;
                        case 3: {// 横幅到活动详情
                            Intent intent = new Intent(context, ActivitiesDetailActivity.class);
                            // Types 3 and 4 take the id from getPostInfo rather than from pushUrl.
                            intent.putExtra("postId", advertiseView.getPostInfo().getId());
                            context.startActivity(intent);
                        }
                            break;
                        case 4: {// 横幅到阅读详情
                            Intent intent = new Intent(context, ReadDetailActivity.class);
                            intent.putExtra("postId", advertiseView.getPostInfo().getId());
                            context.startActivity(intent);
                        }
                            break;
                        default:
                            // Any other type with a non-empty pushUrl sends the URL and title as
                            // extras. An empty pushUrl does nothing.
                            if (advertiseView.getPushUrl() != null
                                    && advertiseView.getPushUrl().length() > 0) {
                                Intent intent = new Intent(context, BrisaniaPushWebFragment.class);
                                intent.putExtra("url", advertiseView.getPushUrl());
                                intent.putExtra("title", advertiseView.getTitle());
                                context.startActivity(intent);
                            }
                            break;
                    }

                }
            }
        });

        // The fixed "/640x318" suffix is appended to every cover URL before loading.
        imageLoader.displayImage(advertiseView.getCoverUrl() + "/640x318", imageView,
                options);
        container.addView(imageLayout, 0);
        return imageLayout;
    }
}
