/*
 * Lets the user pick several images from the device's DCIM folders in a four-column grid and
 * returns the picks to the caller. onCreate sets a white root layout, and init builds a title bar
 * with back and confirm buttons over a GridView backed by PickAdapter. A background thread queries
 * MediaStore and turns each row into a GalleryPickInfo stamped with the stored uid and tid. The
 * list is posted through the Handler to the main thread and added to the adapter there. Tapping a
 * cell goes to the adapter; confirming returns the selection with RESULT_OK and finishes.
 */
package com.brisania.deprecated;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;

@Deprecated
public class PickFromGallery extends BrisaniaBase {
	
	private RelativeLayout 				bodyLayout;
	private BrisaniaTop 					mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout.LayoutParams mGridGalleryRLP;
	
	/**
	 * Created in init on the main thread, so runnables posted from the loader thread run on the
	 * main thread.
	 */
	Handler handler;
	GridView	mGridGallery;
	PickAdapter adapter;
	private DisplayImageOptions defaultOptions;
	
	private long uid;
	private long tid;
	
	View.OnClickListener mOkClickListener 	= new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			ArrayList<GalleryPickInfo> selected = adapter.getSelected();
			
			Intent data = new Intent();
			// An ArrayList takes the Serializable overload of putExtra, so the caller reads it
			// with getSerializableExtra under "GalleryPickInfo".
			data.putExtra("GalleryPickInfo", selected);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};
	
	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener(){

	    public void onItemClick(AdapterView<?> parent, View v, int position,
	    		long id) {
			// Both the tapped view and its position go to the adapter, which keeps the selection
			// state.
			adapter.changeSelection(v, position);
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The ids are read before init starts the loader thread, which copies them into every
		// item; missing preferences give 0.
		uid = PreferencesUtils.getLong(this, "uid",0);
		tid = PreferencesUtils.getLong(this, "tid",0);
		
		this.bodyLayout = new RelativeLayout(this);
		this.bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		this.bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(this.bodyLayout);
		String key = this.getIntent().getDataString();
		this.init();
	}
	
	private void init(){
		this.mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.title_pick, R.drawable.icon_right);
		this.mBrisaniaTop.setId(ViewIdGenerator.getId());
		this.mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.bodyLayout.addView(this.mBrisaniaTop, this.mBrisaniaTopRLP);
		
		
        handler = new Handler();
        
        this.mGridGallery = new GridView(this);
        this.mGridGalleryRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The grid sits under the title bar by referring to the id set on the bar just above.
        this.mGridGalleryRLP.addRule(RelativeLayout.BELOW, this.mBrisaniaTop.getId());
        this.bodyLayout.addView(this.mGridGallery, this.mGridGalleryRLP);
        
        this.mGridGallery.setGravity(Gravity.TOP);
        // Four columns stretch to share the width, separated by the checkbox_padding dimension
        // both ways.
        this.mGridGallery.setNumColumns(4);
        this.mGridGallery.setPadding(0, 0, 0, 0);
        this.mGridGallery.setHorizontalSpacing(this.getResources().getDimensionPixelSize(R.dimen.checkbox_padding));
        this.mGridGallery.setVerticalSpacing(this.getResources().getDimensionPixelSize(R.dimen.checkbox_padding));
        
        this.mGridGallery.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.mGridGallery.setVerticalScrollBarEnabled(false);
        this.mGridGallery.setFastScrollEnabled(true);
        
        // 列表背景
        this.mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));

        // The adapter receives the imageLoader inherited from the base class and starts empty
        // until the loader thread's post arrives.
        adapter = new PickAdapter(this, imageLoader);
        
        this.mGridGallery.setOnItemClickListener(mItemMulClickListener);
        this.mGridGallery.setAdapter(adapter);
        
        // The right button acts as the confirm button and is made visible explicitly before its
        // listener is attached.
        this.mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        this.mBrisaniaTop.onRightClicked(this.mOkClickListener);
        
        this.mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // The MediaStore query runs off the main thread; only the posted runnable touches the
        // adapter, keeping adapter changes on the main thread.
        new Thread() {
			public void run() {
				final ArrayList<GalleryPickInfo> photos = getGalleryPhotos();
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(photos);
						checkImageStatus();
					}
				});
			};
		}.start();
	}
	
	private void checkImageStatus() {
        if (adapter.isEmpty()) {
        }
    }
	
	/**
	 * Returns every image whose path contains DCIM, newest first. A null or empty cursor gives an
	 * empty list. An exception is printed, and whatever rows were read before it are still
	 * returned. The cursor is closed in finally in every case.
	 */
	private ArrayList<GalleryPickInfo> getGalleryPhotos() {
		ArrayList<GalleryPickInfo> galleryList = new ArrayList<GalleryPickInfo>();
		Cursor imagecursor = null;
		try
		{
			String[] proj = { 
			MediaStore.Images.Media.DATE_TAKEN, //图片抓取时间
			MediaStore.Images.Media.DATA, //图片在SD卡上的文件路径
			MediaStore.Images.Media._ID, //图片编号
			MediaStore.Images.Media.DATE_ADDED, //图片被添加的时间
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.DISPLAY_NAME,//文件名
			MediaStore.Images.Media.SIZE
			};
			String[] proj1={
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA
			};
			// SQL LIKE with % on both sides matches DCIM anywhere in the file path.
			String dcimDir = MediaStore.Images.Media.DATA + " LIKE \"%DCIM%\"";		
			// 获得图片cursor
			final String orderBy = MediaStore.Images.Media.DATE_TAKEN;//按时间编排  
			imagecursor = 
				mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				proj, dcimDir, null, orderBy);
			if (imagecursor != null && imagecursor.getCount() > 0) 
			{
			 while(imagecursor.moveToNext()) 
			 {
			 	GalleryPickInfo mGalleryPickInfo = new GalleryPickInfo();
			 	// Per MediaStore, DATE_TAKEN is in milliseconds while DATE_ADDED and DATE_MODIFIED
			 	// are in seconds; a null column value comes back from getLong as 0.
			 	mGalleryPickInfo.setPhotoDateTaken(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
				mGalleryPickInfo.setPhotoDateAdded(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
				mGalleryPickInfo.setPhotoDateModified(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
				mGalleryPickInfo.setPhotoPath(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				mGalleryPickInfo.setPhotoSize(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
				// This is the time of the scan, not of the photo, so all items from one scan carry
				// nearly the same value.
				mGalleryPickInfo.setCreatedDate(System.currentTimeMillis());
				mGalleryPickInfo.setUid(uid);
				mGalleryPickInfo.setTid(tid);
				galleryList.add(mGalleryPickInfo);
			 }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if (imagecursor != null) 
			imagecursor.close();
		}
		// The query sorts by DATE_TAKEN ascending, so reversing puts the newest first. For
		// example, 100, 200, 300 becomes 300, 200, 100. Rows with a null DATE_TAKEN sort first in
		// SQLite and so end up last.
		Collections.reverse(galleryList);
		return galleryList;
	}
	
	private void startQuery(Uri uri) {
	}

	private final class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
		}
	}
}
