/*
 * Turns a list of picture URLs into full-screen pager pages. Each page is a bare ImageView with a
 * black background, created per position and loaded through ImageLoader with the default options.
 * Pages are removed from the container when the pager destroys them.
 */
package com.brisania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisania.BrisaniaApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen picture pages of PicDetailActivity, one image per URL in pics.
 */
public class PicPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> pics;
	private ImageLoader imageLoader;

	public PicPagerAdapter(Context context, ArrayList<String> pics) {
		super();
		this.context = context;
		// A null list becomes empty; any other list is kept by reference and not copied.
		this.pics = pics == null ? new ArrayList<String>() : pics;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the ImageView itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView ivPic = new ImageView(context);
		ivPic.setBackgroundColor(Color.BLACK);
		ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Match-parent on both sides makes each picture fill the pager, letterboxed by FIT_CENTER
		// on black.
		ivPic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageLoader.displayImage(pics.get(position), ivPic, BrisaniaApplication.getDefaultOptions());
		container.addView(ivPic);
		return ivPic;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
