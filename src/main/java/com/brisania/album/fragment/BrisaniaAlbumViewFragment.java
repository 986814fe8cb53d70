/*
 * Full-screen photo viewer on a black background for a list of album image URLs passed in the
 * starting Intent. onCreate builds every view in code: a translucent BrisaniaTop title bar with
 * back and save buttons and an "n/total" counter, and a ViewPager below it, filled by
 * BrisaniaPagerAdapter and opened at the requested position. The pager's change listener keeps the
 * counter and mCurrentPhoto in step with the visible page. The save button uses mCurrentPhoto to
 * pick a URL, downloads the image through the image loader and writes it to a JPEG file.
 */
package com.brisania.album.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.brisania.adapter.BrisaniaPagerAdapter;
import com.brisania.album.other.BasePagerAdapter;
import com.brisania.album.other.UrlPagerAdapter;
import com.brisania.common.DebugConfig;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.GalleryViewPager;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 点击相册后的图片浏览
 * 
 */
@Deprecated
public class BrisaniaAlbumViewFragment extends BrisaniaBase {

	private RelativeLayout bodyLayout;
	private BrisaniaTop mBrisaniaTop ;

	private LayoutParams mBrisaniaTopRLP;
	private LayoutParams mViewPagerRLP;

	private GalleryViewPager mViewPager;

	/**
	 * Index into mAlbumUrls that the save button acts on; only the BrisaniaPagerAdapter change
	 * listener writes it.
	 */
	private int mCurrentPhoto;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#000000"));
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		
		
		setContentView(bodyLayout);
		Window mWindow = getWindow();
		// Forces the window itself to full width and height, so the black body layout covers the
		// whole screen.
		mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		Intent intent= getIntent();
		// The starting Intent must carry extras: getExtras() returns null when it has none, and a
		// missing "mAlbumUrls" list is null and fails at the first size() call; a missing
		// "position" reads as 0.
		int position = intent.getExtras().getInt("position");
		final ArrayList<String> mAlbumUrls = intent.getExtras().getStringArrayList("mAlbumUrls");

		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter( this , mAlbumUrls );  
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {  
		    @Override  
		    public void onItemChange(int currentPosition) {  
		        Toast.makeText(BrisaniaAlbumViewFragment.this, "Current "+currentPosition, Toast.LENGTH_SHORT).show();
		        mBrisaniaTop.setText((currentPosition+1)+"/"+mAlbumUrls.size());

		    }  
		}); 
		
		// The counter is one-based: position 2 in a five-URL list shows "3/5".
		mBrisaniaTop = new BrisaniaTop(
				BrisaniaAlbumViewFragment.this,
				R.drawable.icon_return,
				(position+1)+"/"+mAlbumUrls.size(),
				R.string.text_save);
		// The pager's BELOW rule points at this generated id, so the id must be set before that
		// rule is built.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop,mBrisaniaTopRLP);
		/**
		 * 标题栏背景色
		 */
        GradientDrawable mGradientDrawableToolbar = new GradientDrawable();
        mGradientDrawableToolbar.setColor(Color.parseColor("#000000"));
        // Alpha runs from 0 to 255, so 80 leaves the black bar about 31% opaque over the photos.
        mGradientDrawableToolbar.setAlpha(80);
        mBrisaniaTop.setBackgroundDrawable(mGradientDrawableToolbar);

    	viewPager =new ViewPager(this);
		mViewPager = new GalleryViewPager(this);
		
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(position);
		
		mViewPagerRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mViewPagerRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    mViewPagerRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());

		bodyLayout.addView(viewPager,mViewPagerRLP);
		
		BrisaniaPagerAdapter mBrisaniaPagerAdapter = new BrisaniaPagerAdapter(this , mAlbumUrls);
		viewPager.setAdapter(mBrisaniaPagerAdapter);
		// This comes after setAdapter because a ViewPager with no adapter ignores setCurrentItem.
		viewPager.setCurrentItem(position);
		mBrisaniaPagerAdapter.setOnItemChangeListener(new BrisaniaPagerAdapter.OnItemChangeListener() {  
		    @Override  
		    public void onItemChange(int currentPosition) {  
		        // Receives the new page index and updates both the one-based counter and the save
		        // target.
		        mBrisaniaTop.setText((currentPosition+1)+"/"+mAlbumUrls.size());
		        mCurrentPhoto = currentPosition;
		    }  
		}); 
        
		/**
		 * 左边按钮点击事件
		 * 返回，finish 当前activity
		 */
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish runs only when isFastDoubleClick returns false, so taps it reports as too
				// quick are ignored.
				if (!DoubleClickUtils.isFastDoubleClick()) {
					finish();
				}
			}

		});

		/**
		 * 右边按钮点击事件，保存图片
		 */
		mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
		// Removes any icons from the right button, so it shows only its text.
		mBrisaniaTop.getmRightBtn().setCompoundDrawables(null, null, null, null);
		mBrisaniaTop.onRightClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					final String AlbumUrl = mAlbumUrls.get(mCurrentPhoto);
					final String[] subAlbumUrl = AlbumUrl.substring(7)
							.split("/");
					if (DebugConfig.debug) {
						Log.v("QiLog", "BrisaniaAlbumViewFragment.onClick ~~~ "
								+ AlbumUrl);
					}
					// The request goes to ATTACHMENTURL joined with the fifth piece, not to the
					// stored URL, and the listener callbacks drive the saving notice and the
					// toasts.
					imageLoader.loadImage(ATTACHMENTURL + "/"
							+ subAlbumUrl[4], new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							showSaving();
							showBrisaniaCenterToast("图片正在保存中…");

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							showBrisaniaCenterToast("图片保存失败");
							cancelNotification();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							File mFile = null;
							try {
								// The same piece becomes the saved file's name, and its path is
								// then passed to the gallery export and to the saved notice.
								mFile = saveBitmapJPG(subAlbumUrl[4],
										loadedImage);
								exportToGallery(mFile.getPath());
								showSaved(mFile.getPath());
								showBrisaniaCenterToast("保存成功\n下拉通知可查看");
							} catch (IOException e) {
								// On an IOException the only action is a log line in debug builds:
								// no failure toast is shown and the saving notice is not
								// cancelled.
								if (DebugConfig.debug) {
									Log.v("QiLog",
											"BrisaniaAlbumViewFragment.onLoadingComplete ~~~ "
													+ e.toString());
								}
							}
						}

						// Cancellation does nothing, so the saving notice shown at start stays as
						// it is.
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

				}
			}
		});

	}
	


	/**
	 * These lifecycle overrides only call the base class.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	


}
