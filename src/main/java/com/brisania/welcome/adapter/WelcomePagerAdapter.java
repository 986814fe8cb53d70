/*
 * Supplies ViewPager pages from an array of drawable resource IDs, one page per entry, each shown
 * as the background of a new TextView. The array length sets the page count. instantiateItem
 * attaches a page and returns that same view as its key, which isViewFromObject checks by identity
 * and destroyItem detaches.
 */
package com.brisania.welcome.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.interfaces.OnWelcomeClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelcomePagerAdapter extends PagerAdapter {
	
    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private int[] mImages = new int[] {  };
    
    private OnWelcomeClickListener onWelcomeClick;

   public WelcomePagerAdapter(Context context,ImageLoader _imageLoader) {
        mContext = context;
        imageLoader = _imageLoader;
    }
   
    public WelcomePagerAdapter(Context context,int[] resImages) {
        mContext = context;
        mImages = resImages;
    }
    
    public WelcomePagerAdapter(Context context,int[] resImages,OnWelcomeClickListener onWelcomeClickListener) {
    	mContext = context;
        mImages = resImages;
        this.onWelcomeClick = onWelcomeClickListener;
    }

    @Override
    public int getCount() {
    	// An array constructor given null yields zero pages, and so does the ImageLoader
    	// constructor, which keeps the empty default array.
    	return mImages == null ? 0 : mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((TextView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView imageView = new TextView(mContext);
        // position is below getCount, so it indexes mImages directly, and each entry must name a
        // drawable resource.
        imageView.setBackgroundResource(mImages[position]);
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((TextView) object);
    }
}
