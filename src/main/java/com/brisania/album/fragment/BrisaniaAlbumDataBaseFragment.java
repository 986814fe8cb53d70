/*
 * Builds a photo grid screen entirely in code, from a list of picked photos passed in by the
 * launching intent, and opens a viewer at the tapped photo. onCreate reads that list, installs a
 * white full-screen RelativeLayout, then init() adds a top bar, a four-column grid below it, the
 * grid's adapter and its listeners. The adapter and the item-click handler read the same list, so
 * grid positions map directly onto list indexes.
 */
package com.brisania.album.fragment;

import com.brisania.deprecated.BrisaniaGalleryDBAdapter;
import com.brisania.pick.GalleryPickInfo;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/*
 * 废起来的图库 BrisaniaAlbumDataBaseFragment
 */

// 图库
@Deprecated
public class BrisaniaAlbumDataBaseFragment extends BrisaniaBase {

	/**
	 * Read from preferences in onCreate, falling back to 0 when the "tid" key is absent.
	 */
	private long tid = 0;// this id for baby

	/**
	 * Supplied by the launching intent under the "GalleryPickInfo" extra, which must be present
	 * because getExtras() is dereferenced directly; init() depends on this being set first.
	 */
	private ArrayList<GalleryPickInfo> mGalleryPickInfos;// Gallery Info From OutSide
	
	private RelativeLayout bodyLayout;

	private BrisaniaTop mBrisaniaTop;// top bar
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;// top params

	private GridView mGridGallery;
	private RelativeLayout.LayoutParams mGridGalleryRLP;

	private BrisaniaGalleryDBAdapter mBrisaniaGalleryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		tid = PreferencesUtils.getLong(this, "tid", 0);

		// Unchecked cast: the extra is assumed to be an ArrayList of GalleryPickInfo.
		mGalleryPickInfos = (ArrayList<GalleryPickInfo>) getIntent().getExtras().get("GalleryPickInfo");

		// new 一个相对布局
		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 整个相对布局使用setContentView添加进 activity
		setContentView(bodyLayout);
		// init() must run after bodyLayout exists, since every view it builds is added to
		// bodyLayout.
		init();
	}

	private void init() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_album, null);
		// The grid's BELOW rule refers to this id, so it must be set before the grid's layout
		// params are built.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		
		// add GridView
		mGridGalleryRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mGridGalleryRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mGridGallery = new GridView(this);
		mGridGallery.setNumColumns(4);
		mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));
		bodyLayout.addView(mGridGallery, mGridGalleryRLP);

		// imageLoader comes from BrisaniaBase; the adapter and the scroll listener share it.
		mBrisaniaGalleryAdapter = new BrisaniaGalleryDBAdapter(this, mGalleryPickInfos, imageLoader);

		mGridGallery.setAdapter(mBrisaniaGalleryAdapter);

		mGridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				ArrayList<String> mAlbumUrls = new ArrayList<String>();
				for (int i = 0; i < mGalleryPickInfos.size(); i++) {
					mAlbumUrls.add("file://" + mGalleryPickInfos.get(i).getPhotoPath());
				}
				intent.putExtra("mAlbumUrls", mAlbumUrls);
				intent.putExtra("position", position);
				intent.setClass(BrisaniaAlbumDataBaseFragment.this, BrisaniaAlbumViewFragment.class);
				BrisaniaAlbumDataBaseFragment.this.startActivity(intent);
			}

		});

		// The two true flags pause image loading both while the user drags the grid and while it
		// flings.
		mGridGallery.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		// left
		mBrisaniaTop.onLeftClicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BrisaniaAlbumDataBaseFragment.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 100 reads the returned "GalleryPickInfo"
		// extra.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			ArrayList<GalleryPickInfo> mGalleryPickInfo = (ArrayList<GalleryPickInfo>) data.getExtras().get("GalleryPickInfo");
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
