/*
 * Shows up to three images in a horizontal row of equal cells and reports taps on them.
 * Construction through the Context constructors, or initSetting after the AttributeSet
 * constructors, builds three LinearLayout cells in order, each wrapping one ImageView. The setters
 * then size the cells, hide those past the array length and pass each of the first three entries
 * to the shared ImageLoader, either as local file paths or as ids on a remote download path.
 * Clicks go through onClick into setNormalState and setSelectedState, which track the selected
 * index in lastButton and forward it to the registered OnItemChangedListener.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.temp.DiaryPictureView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 此控件用于横向显示最多三张图片
 * 
 */
public class BrisaniaPhotoItem extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Only assigned by the Context constructors; the AttributeSet constructors leave it null.
	 */
	private Context mContext;
	/**
	 * One ImageView per cell, with the same index as the cell in layouts; filled by initImageView.
	 */
	protected List<ImageView> imageViews;
	/**
	 * The three cell containers, filled by initLayoiut; the setters use the same positions to
	 * index imageViews.
	 */
	List<LinearLayout> layouts;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Last non-null array passed to a setter; a null call hides the row but leaves the previous
	 * array in place.
	 */
	protected String[] imageResouces;

	public List<ImageView> getImageViews() {
		return imageViews;
	}

	public String[] getImageResouce() {
		return imageResouces;
	}


	/**
	 * Treats entries as local paths. Null hides every cell and the whole row. Otherwise cell i is
	 * visible only when i < length, so 2 paths show cells 0 and 1 and hide cell 2, while 5 paths
	 * show all three cells and load only the first three. An empty array leaves the row visible
	 * with every cell hidden and nothing loaded.
	 */
	public void setImageResouce(String[] imageResouce) {
		
		
		if(imageResouce==null){
			for (int i = 0; i < layouts.size(); i++) {
				layouts.get(i).setVisibility(View.GONE);
			}
			this.setVisibility(View.GONE);
		}else{
			if(this.getVisibility()==View.GONE){
				this.setVisibility(View.VISIBLE);
			}
			int sizeNI=0;
			this.imageResouces = imageResouce;
			
			for (int i = 0; i < layouts.size(); i++) {
				// Re-applies the square size on every call, so with photoWith = 900 each cell is
				// 300 by 300 with weight 1.
				layouts.get(i).setLayoutParams(
						new LayoutParams(
								photoWith / 3,
								photoWith / 3,1));
				if(imageResouces.length>i){
					
					layouts.get(i).setVisibility(View.VISIBLE);
				}else{
					
					layouts.get(i).setVisibility(View.GONE);
				}
			}
			// 如果图片大于三张，则只显示前三张图片
			if (imageResouces.length <= 3) {
				sizeNI = imageResouces.length;
			} else {
				sizeNI = 3;
			}

			for (int i = 0; i < sizeNI; i++) {
				imageLoader.displayImage("file://" + imageResouces[i],
						imageViews.get(i), BrisaniaApplication.getDefaultOptions());

			}
		}
	}

	/**
	 * Same visibility rules as the one-argument overload, but each entry is appended to the remote
	 * download path with a 300x300 size suffix.
	 */
	public void setImageResouce(String[] imageResouce,
			List<DiaryPictureView> diaryPictureView) {

		if(imageResouce!=null){
			if(this.getVisibility()==View.GONE){
				this.setVisibility(View.VISIBLE);
			}
			this.imageResouces = imageResouce;
			for (int i = 0; i < layouts.size(); i++) {
				layouts.get(i).setLayoutParams(
						new LayoutParams(
								photoWith / 3,
								photoWith / 3,1));
				if(imageResouces.length>i){
					layouts.get(i).setVisibility(View.VISIBLE);
				}else{
					layouts.get(i).setVisibility(View.GONE);
				}
			}
			// Walks the array but breaks at index 3, so at most the first three cells receive an
			// image.
			for (int i = 0; i < imageResouce.length; i++) {
		        int sizeNI=0;
				// 如果图片大于三张，则只显示前三张图片
						if (imageResouces.length <= 3) {
							sizeNI = imageResouces.length;
						} else {
							sizeNI = 3;
						}
				
				if(i<3){
					imageLoader.displayImage("http://www.photos.example/commons/attachment/download/"
							+ imageResouces[i] + "/300x300", imageViews
							.get(i), BrisaniaApplication.getDefaultOptions());

				}else{
					break;
				}
			}
		}else{
			for (int i = 0; i < layouts.size(); i++) {
				layouts.get(i).setVisibility(View.GONE);
			}
			this.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Variant for remote ids that uses fixed 150 by 150 cells instead of a size derived from
	 * photoWith, and requests the 150x150 image size to match.
	 */
	public void setPhotoResouce(String[] imageResouce) {
		if(imageResouce==null){
			for (int i = 0; i < layouts.size(); i++) {
				layouts.get(i).setVisibility(View.GONE);
			}
			this.setVisibility(View.GONE);
		}else{
			if(this.getVisibility()==View.GONE){
				this.setVisibility(View.VISIBLE);
			}
			this.imageResouces = imageResouce;
			int sizeNI = 0;
			for (int i = 0; i < layouts.size(); i++) {
				if (imageResouce.length <= 3) {
					sizeNI = imageResouce.length;
				} else {
					sizeNI = 3;
				}
				layouts.get(i).setLayoutParams(
						new LayoutParams(
								150,
								150,1));
				if(imageResouces.length>i){
					layouts.get(i).setVisibility(View.VISIBLE);
				}else{
					layouts.get(i).setVisibility(View.GONE);
				}
				
			}
			// Logs the request for the first id, and only when DebugConfig.debug is on.
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.meet.BrisaniaView.BrisaniaPhotoItem.setImageResouce ~~~ http://www.photos.example/commons/attachment/download/"
								+ imageResouces[0] + "/150x150");
			if (imageResouces.length > 3) {
				sizeNI = 3;
			} else {
				sizeNI = imageResouces.length;
			}
			for (int i = 0; i < sizeNI; i++) {
				
				imageLoader.displayImage("http://www.photos.example/commons/attachment/download/"
						+ imageResouces[i] + "/150x150", imageViews
						.get(i), BrisaniaApplication.getDefaultOptions());

			}
		}
				
	}


	/**
	 * Index of the currently selected image, or -1 before any click; onClick clears this index
	 * before selecting the new one.
	 */
	private int lastButton = -1;

	/**
	 * Total row width shared by the three cells, computed from the smaller screen side through
	 * BrisaniaHelper.px2dip. The field initialiser runs before each constructor body, so the
	 * (Context, int) constructor can override it before initView uses it.
	 */
	private int photoWith = BrisaniaHelper.px2dip(Math.min(BrisaniaHelper.screenWidth,
			BrisaniaHelper.screenHeight));// 三张图片所占的总宽度

	/**
	 * 需要注意的是，在代码中new BrisaniaPhotoItem() 方法执行的时候不会执行
	 * public BrisaniaPhotoItem(Context context, AttributeSet
	 * attrs)构造函数的内容，其它操作方式会执行此构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public BrisaniaPhotoItem(Context context, AttributeSet attrs) {
		// Only calls super, so layouts and imageViews stay null until initSetting is called; any
		// setter or click before that throws a NullPointerException.
		super(context, attrs);
	}

	public BrisaniaPhotoItem(Context context) {
		super(context);
		BrisaniaPhotoItem.this.mContext = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams templp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Plain LinearLayout params sized to content, for placing this row inside a LinearLayout
		// parent.
		this.setLayoutParams(templp);
		this.initView();
	}
	public BrisaniaPhotoItem(Context context,int with) {
		super(context);
		BrisaniaPhotoItem.this.mContext = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// Must be set before initView, which sizes the image views from it.
		this.photoWith=with;
		// MATCH_PARENT RelativeLayout params, for placing this row inside a RelativeLayout parent.
		RelativeLayout.LayoutParams templp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(templp);
		this.initView();
	}
/**
 * 初始化界面的一些设置
 */
	public void initSetting() {
		// Completes setup for instances built through the AttributeSet constructors, in the same
		// way as the one-argument constructor. Call it only once per instance, since each call
		// adds three more cells.
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams templp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(templp);
		this.initView();
	}
	public BrisaniaPhotoItem(Context context, AttributeSet attrs,
			int defStyleAttr) {
		// Like the two-argument AttributeSet constructor, this leaves all setup to initSetting.
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 初始化界面元素
	 */
	protected void initView() {
		// The cells must exist before initImageView places an image into each of them.
		this.initLayoiut();
		this.initImageView();
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		this.setPadding(0, 0, 0, BrisaniaHelper.px2dip(20.0F));
	}

	/**
	 * 初始参数化布局
	 */
	protected void initLayoiut() {
		layouts = new ArrayList<LinearLayout>();
		LinearLayout linearLayout;
		// Adds three cells to this row in index order; each gets the same right padding of
		// px2dip(20) as spacing.
		for (int i = 0; i < 3; i++) {
			linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER);
			BrisaniaPhotoItem.this.addView(linearLayout);
			if (i == 0) {
				linearLayout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(0.0F));
			}
			if (i == 1) {
				linearLayout.setPadding(BrisaniaHelper.px2dip(0.0F),BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(0.0F));
			}
			if (i == 2) {
				linearLayout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(0.0F));
			}
			layouts.add(linearLayout);
		}
	}

/**
 * 初始化imageview
 */
	protected void initImageView() {
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			ImageView imageView = new ImageView(getContext());
			// Id and tag both equal the cell index, and onClick reads the tag back as an Integer
			// to know which image was tapped.
			imageView.setId(i);
			imageView.setTag(i);// 为每一个图标设置addtag值与id值相等
			imageView.setOnClickListener(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		// One params object is shared by the three image views, so each starts as a photoWith / 3
		// square with weight 1.
		LinearLayout.LayoutParams layoutP = new LayoutParams(
				photoWith / 3, photoWith / 3, 1);
		layouts.get(0).addView(imageViews.get(0), layoutP);//设置布局 
		layouts.get(1).addView(imageViews.get(1), layoutP);
		layouts.get(2).addView(imageViews.get(2), layoutP);
	}

	/**
	 * 图片点击事件的回调接口
	 */
	public interface OnItemChangedListener {
		public void onItemChanged(int index);
	}

	private OnItemChangedListener onItemChangedListener;

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		// Deselects the previous image first, so at most one image is selected at a time; when
		// lastButton is -1 nothing is cleared.
		this.setNormalState(lastButton);
		this.setSelectedState(i);
	}

	/**
	 * Marks image i selected, notifies the listener and records i as lastButton. The range check
	 * runs only when a listener is set, and the listener is called without a null check, so
	 * setOnItemChangedListener must run before the first click.
	 */
	public void setSelectedState(int i) {
		if (i != -1) {
			if (null != onItemChangedListener) {
				if (i > imageViews.size()) {
					throw new RuntimeException(
							"the value of default bar item can not bigger than string array's length");
				}
			}
		}
		imageViews.get(i).setSelected(true);
		onItemChangedListener.onItemChanged(i);
		lastButton =i;
	}

	public void setNormalState(int i) {
		// -1 stands for no selection and is skipped.
		if (i != -1) {
			if (i > imageViews.size()) {
				throw new RuntimeException(
						"the value of default bar item can not bigger than string array's length");
			}
			imageViews.get(i).setSelected(false);
		}
	}

	/**
	 * 
	 * 设置图片点击的监听器
	 * 
	 * @param onItemChangedListener
	 */
	public void setOnItemChangedListener(
			OnItemChangedListener onItemChangedListener) {
		// Replaces any earlier listener; only one is kept.
		this.onItemChangedListener = onItemChangedListener;
	}

}
