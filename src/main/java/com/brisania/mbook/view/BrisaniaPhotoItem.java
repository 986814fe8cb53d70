/*
 * Shows up to three photos side by side, each in its own padded cell that takes an equal share of
 * spare width. The constructors set orientation and an optional cell width, then initView builds
 * the three cells and puts one ResizableImageView in each. setImageResouce shows one cell per id,
 * hides the rest, and asks the shared ImageLoader to fetch each photo at 300x300 from the
 * attachment download URL. Once a drawable arrives, ResizableImageView widens itself to keep the
 * picture's aspect ratio at the row height.
 */
package com.brisania.mbook.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaTVHelper;
import com.brisania.BrisaniaApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BrisaniaPhotoItem extends LinearLayout{
	

	/**
	 * Three cells; cell i always holds imageViews.get(i).
	 */
	List<LinearLayout> layouts;
	protected List<ImageView> imageViews;
	protected String[] imageResouces;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Width in pixels for each cell. The one-argument constructor leaves it at 0, which makes the
	 * cells wrap their content.
	 */
	private int photoWith;
	public BrisaniaPhotoItem(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initView();
	}
	
	public BrisaniaPhotoItem(Context context, int with) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Must be set before initView, because initLayoiut reads it when sizing the cells.
		this.photoWith=with;
		setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initView();
	}
	
	public List<ImageView> getImageViews() {
		return imageViews;
	}
	public String[] getImageResouce() {
		return imageResouces;
	}
	/**
	 * 设置要显示的图片
	 * 
	 * @param imageResouce 图片资源标识，为null时隐藏整个控件
	 */
	public void setImageResouce(String[] imageResouce) {
		if(imageResouce==null)
		{
			for (int i = 0; i < layouts.size(); i++) {
				layouts.get(i).setVisibility(View.GONE);
			}
			setVisibility(View.GONE);
		}else
		{
			if(getVisibility()==View.GONE)
			{
				setVisibility(View.VISIBLE);
			}
			// Keeps the caller's array itself, so getImageResouce returns that same array.
			imageResouces=imageResouce;
			// A cell is shown only if an id exists for its index. Two ids show cells 0 and 1 and
			// hide cell 2; an empty array hides all three cells while the item itself stays
			// visible.
			for (int i = 0; i < layouts.size(); i++) {
				if(imageResouces.length>i)
				{
					layouts.get(i).setVisibility(View.VISIBLE);
				}else
				{
					layouts.get(i).setVisibility(View.GONE);
				}
			}
			// Bounded by both sizes, so any ids past the third are ignored.
			for (int i = 0; i < imageResouces.length && i < imageViews.size(); i++) {
				imageLoader.displayImage("http://www.babydiary.example/commons/attachment/download/"+imageResouces[i]+"/300x300",imageViews.get(i),  BrisaniaApplication.getDefaultOptions());
			}
		}
	}

	/**
	 * 初始化子布局和图片控件
	 */
	protected void initView() {
		initLayoiut();
		initImageView();
	}

	/**
	 * 初始化子布局
	 */
	protected void initLayoiut() {
		layouts = new ArrayList<LinearLayout>();
		// Weight 1 on each cell splits the row's spare width evenly.
		for (int i = 0; i < 3; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			if(photoWith!=0)
			{
				layout.setLayoutParams(new LinearLayout.LayoutParams(photoWith, ViewGroup.LayoutParams.MATCH_PARENT, 1));	
			}else
			{
				layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));	
			}
			layout.setGravity(Gravity.CENTER);
			addView(layout);
			layout.setPadding(BrisaniaTVHelper.px2dip(30), BrisaniaTVHelper.px2dip(30), BrisaniaTVHelper.px2dip(30), BrisaniaTVHelper.px2dip(30));
			layouts.add(layout);
		}
	}

	/**
	 * 初始化图片控件，并添加到子布局中
	 */
	protected void initImageView() {
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			ImageView imageView = new ResizableImageView(getContext());
			imageView.setAdjustViewBounds(true);
			imageViews.add(imageView);
		}
		// One LayoutParams instance serves all three image views; each view fills its cell's
		// height and wraps its width.
		LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layouts.get(0).addView(imageViews.get(0), layoutP);
		layouts.get(1).addView(imageViews.get(1), layoutP);
		layouts.get(2).addView(imageViews.get(2), layoutP);
	}
	
	public class ResizableImageView extends ImageView {
		public ResizableImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			Drawable d = getDrawable();

			if (d != null) {
				// width follows the drawable's aspect ratio at the given height, rounded up
				int height = MeasureSpec.getSize(heightMeasureSpec);
				// A 400x300 drawable at height 300 gives ceil(300*400/300) = 400. The width spec
				// is not consulted.
				int width = (int) Math.ceil((float) height * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
				setMeasuredDimension(width, height);
			} else {
				// Until an image is loaded there is no drawable, so normal ImageView measuring
				// applies.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
}
