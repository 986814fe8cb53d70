/*
 * Shows device images whose stored path contains DCIM in a three-column grid and returns the
 * chosen ones to the caller. onCreate reads uid and tid from preferences and builds the page, then
 * init starts a background thread that queries MediaStore. The results come back through a Handler
 * created on the UI thread and are added to the PickAdapter. Tapping a cell toggles its selection
 * in the adapter, and the top bar's right button returns the adapter's selected list with
 * RESULT_OK before finishing.
 */
package com.brisania.pick;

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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 从相册中或得图片资源
 * */
public class PickFromGallery extends BrisaniaBase {
	/**
	 * Rows are added to it only inside the runnable posted to handler, so it is changed on the UI
	 * thread; both click listeners read it.
	 */
	PickAdapter adapter;
	private RelativeLayout bodyLayout;
	private DisplayImageOptions defaultOptions;
	/**
	 * Created in init on the UI thread, so anything posted to it runs there.
	 */
	Handler handler;

	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;

	GridView mGridGallery;
	private RelativeLayout.LayoutParams mGridGalleryRLP;

	/**
	 * Read from preferences in onCreate, defaulting to 0 when missing, and copied onto every
	 * GalleryPickInfo the query builds.
	 */
	private long uid;
	private long tid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.uid = PreferencesUtils.getLong(this, "uid", 0);
		this.tid = PreferencesUtils.getLong(this, "tid", 0);
		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(bodyLayout);
		getIntent().getDataString();
		initImageLoader();

		init();
	}

	/**
	 * 初始化图片加载
	 * */
	@SuppressWarnings("deprecation")
	private void initImageLoader() {
	}

	/***
	 * 初始化布局
	 * */
	private void init() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.title_pick, R.drawable.icon_right);
		// A fixed id lets the grid's BELOW rule refer to the top bar, since RelativeLayout rules
		// anchor on view ids.
		mBrisaniaTop.setId(99);
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		handler = new Handler();
		mGridGallery = new GridView(this);
		mGridGalleryRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mGridGalleryRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(mGridGallery, mGridGalleryRLP);
		mGridGallery.setGravity(Gravity.TOP);
		mGridGallery.setNumColumns(3);
		mGridGallery.setPadding(0, 0, 0, 0);
		// Negative vertical spacing pulls each grid row up so that rows sit slightly overlapped.
		mGridGallery.setVerticalSpacing(BrisaniaHelper.px2dip(-15));
		mGridGallery.setFastScrollEnabled(true);
		mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));
		adapter = new PickAdapter(this, imageLoader);

		mGridGallery.setOnItemClickListener(mItemMulClickListener);

		mGridGallery.setAdapter(adapter);

		// 完成时返回值
		mBrisaniaTop.onRightClicked(mOkClickListener);
		// 从返回返回
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Handler was made on the UI thread; the query runs on this thread and only
		// adapter.addAll is posted to the main thread. The thread ends after posting.
		new Thread() {

			@Override
			public void run() {
				// Runs the MediaStore query on this worker thread; photos is final so the posted
				// runnable can capture it.
				final ArrayList<GalleryPickInfo> photos = getGalleryPhotos();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Must run on the UI thread, because it changes the data behind the
						// GridView.
						adapter.addAll(photos);
						checkImageStatus();
					}
				});
			}
		}.start();
	}

	/***
	 * 检查图片获取结果
	 * */
	private void checkImageStatus() {
		if (adapter.isEmpty()) {
		}
	}

	/**
	 * 确定事件
	 * */
	View.OnClickListener mOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The selected list travels back to the caller as an extra under the key
			// GalleryPickInfo, alongside RESULT_OK.
			ArrayList<GalleryPickInfo> selected = adapter.getSelected();
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.pick.PickFromGallery.onClick ~~~ "
						+ getJson(selected));
			Intent it = new Intent();
			it.putExtra("GalleryPickInfo", selected);
			PickFromGallery.this.setResult(RESULT_OK, it);
			PickFromGallery.this.finish();
		}
	};

	/**
	 * 选择事件
	 * */
	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("static-access")
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// Passes both the tapped view and its position, leaving the selection state to the
			// adapter.
			adapter.changeSelection(v, position);
		}
	};

	/***
	 * 获得图片
	 * */
	private ArrayList<GalleryPickInfo> getGalleryPhotos() {
		// Always returns a list, which is empty when the query fails or matches no rows.
		ArrayList<GalleryPickInfo> galleryList = new ArrayList<GalleryPickInfo>();
		Cursor imagecursor = null;
		try {
			String[] columns = new String[] { MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATE_MODIFIED,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.SIZE };
			String[] thumColumns = new String[] {
			        MediaStore.Images.Thumbnails._ID,
			        MediaStore.Images.Thumbnails.DATA
			    };
			Uri sharedImagesUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// 只查找路径中含有DCIM的图片
			String where = MediaStore.Images.Media.DATA + " LIKE \"%DCIM%\"";
			// Rows come sorted ascending by DATE_TAKEN, which is columns[0], and the list is
			// reversed at the end so the newest come first. For example, taken times 100, 200 and
			// 300 are returned as 300, 200, 100.
			imagecursor = mContentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					where, null, columns[0]);

			/**
			 * Retrieving data from cursor
			 */
			if (imagecursor != null && imagecursor.getCount() > 0) {
				// The cursor starts before its first row, so the first moveToNext lands on row one
				// and the loop reads every row.
				while (imagecursor.moveToNext()) {

					GalleryPickInfo mGalleryPickInfo = new GalleryPickInfo();
					mGalleryPickInfo
							.setPhotoDateTaken(imagecursor.getLong(imagecursor
									.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
					mGalleryPickInfo
							.setPhotoDateAdded(imagecursor.getLong(imagecursor
									.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
					mGalleryPickInfo
							.setPhotoDateModified(imagecursor.getLong(imagecursor
									.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
					mGalleryPickInfo
							.setPhotoPath(imagecursor.getString(imagecursor
									.getColumnIndex(MediaStore.Images.Media.DATA)));
					mGalleryPickInfo.setPhotoSize(imagecursor.getLong(imagecursor
							.getColumnIndex(MediaStore.Images.Media.SIZE)));
					// This is the time of this load, not a MediaStore column, so all items from
					// one query carry nearly the same value.
					mGalleryPickInfo.setCreatedDate(System.currentTimeMillis());
					mGalleryPickInfo.setUid(uid);
					mGalleryPickInfo.setTid(tid);
					galleryList.add(mGalleryPickInfo);

				}
			}
		} catch (Exception e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.pick.PickFromGallery.getGalleryPhotos ~~~ "
						+ e.toString());
		} finally {
			// Closing in finally releases the cursor even when reading it threw.
			if (imagecursor != null) {
				imagecursor.close();
			}
		}
		Collections.reverse(galleryList);
		return galleryList;
	}

	private void startQuery(Uri uri) {
	}

	/**
	 * 查询完成父类调用
	 * */
	private final class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Only hands the result to AsyncQueryHandler's default handling.
			super.onQueryComplete(token, cookie, cursor);
		}
	}

}
