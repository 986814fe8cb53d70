/*
 * Shows a swipeable full-screen pager over the image URIs passed in the launching intent under
 * "pics", opening at the index given as "position". The title shows "current/total" and is
 * refreshed whenever the page changes. The left button closes the screen. The right button fetches
 * the current image through the inherited image loader, writes it as a JPEG, adds it to the
 * gallery and shows the saved path in a toast.
 */
package com.brisania.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.adapter.PicPagerAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.view.ViewPagerWithHandleTouchException;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PicDetailActivity extends BrisaniaBase implements View.OnClickListener {
	private TextView tvLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private ViewPagerWithHandleTouchException vpPic;

	private PicPagerAdapter picPagerAdapter;
	private ArrayList<String> pics;
	/**
	 * Zero-based index of the page on screen; set by onPageSelected and read by savePic to pick
	 * which URI to save.
	 */
	private int curPosition;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_detail);
		// Must run first, because initDataSet and initEvent both use the views it looks up.
		initView();
		initDataSet();
		initEvent();

	}

	@Override
	public void onClick(View v) {
		// Taps arriving too quickly after the previous one are ignored, so a burst of taps starts
		// at most one save or finish.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {

			case R.id.tv_left:
				finish();
				break;
				
			case R.id.tv_right:
				savePic();
				break;

			default:
				break;
			}
		}

	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);

		vpPic = (ViewPagerWithHandleTouchException) findViewById(R.id.vp_pic);
	}

	private void initDataSet() {
		context = this;

		// The "pics" extra must be present, since pics.size() is called on it immediately below.
		pics = (ArrayList<String>) getIntent().getSerializableExtra("pics");
		curPosition = getIntent().getIntExtra("position", 0);

		// The title is one-based: position 2 in a list of 5 shows "3/5".
		tvTitle.setText(curPosition + 1 + "/" + pics.size());

		picPagerAdapter = new PicPagerAdapter(context,pics);
		vpPic.setAdapter(picPagerAdapter);
		vpPic.setCurrentItem(curPosition);
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		vpPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				curPosition = position;
				tvTitle.setText(curPosition + 1 + "/" + pics.size());
			}
		});
	}
	private void savePic(){
		// Saving goes through a load of the current URI; the listener callbacks report start and
		// failure by toast and write the file on completion.
		imageLoader.loadImage(pics.get(curPosition), BrisaniaApplication.getDefaultOptions(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				showBrisaniaCenterToast("图片正在保存中…");
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showBrisaniaCenterToast("图片保存失败");
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				try {
					// Appending the current millisecond time gives saves made at different moments
					// distinct file names.
					File file = saveBitmapJPG("baby"+System.currentTimeMillis(), bitmap);
					if(file!=null){
						exportToGallery(file.getPath());
				    	PromptTool.showBrisaniaCenterToast(context, String.format("图片已成功保存至：%s",file.getAbsolutePath()));
					}
					if(bitmap!=null){
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
}
