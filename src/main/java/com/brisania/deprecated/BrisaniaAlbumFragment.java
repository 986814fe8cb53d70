/*
 * Builds an activity screen with a top bar, a tile for photos still waiting to upload, and a
 * four-column grid of albums fetched from a server for the baby id kept in preferences. onCreate
 * lays out the views, and init starts a background fetch whose result replaces mAlbumViewInfo and
 * refreshes the grid adapter. Picked photos come back through onActivityResult, are saved to the
 * local database, and are counted again by getOfflineFromDataBase, which drives the upload tile.
 * While the screen is resumed, a receiver listens for a "FRESH" broadcast that triggers a refetch
 * and a recount. The async tasks write the inherited mHttpStatusCode in the background, and their
 * onPostExecute reads it to choose between an error face and a refresh.
 */
package com.brisania.deprecated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.brisania.BrisaniaApplication;
import com.brisania.App.BrisaniaHelper;
import com.brisania.album.view.BrisaniaGalleryDBItem;
import com.brisania.album.Adapter.BrisaniaGalleryAdapter;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.xutils.ex.DbException;

/*
 * destinate the BrisaniaGalleryAdapter
 * 新启用的图库
 */

// 最早图库
@Deprecated
public class BrisaniaAlbumFragment extends BrisaniaBase {

	// list that needs to upload
	private ArrayList<GalleryPickInfo> mUploadPhotoCache;

	/**
	 * Read from preferences in onCreate and filled into the tid query parameter of every album
	 * request.
	 */
	private long tid = 0;// this id for baby

	private RelativeLayout bodyLayout;

	private BrisaniaTop mBrisaniaTop;// top bar
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;// top params
	
	/**
	 * Hidden until getOfflineFromDataBase finds at least one pending GalleryPickInfo row; tapping
	 * it opens the pending list with request code 66.
	 */
	private BrisaniaGalleryDBItem uploading;// dashboard -- last data from sqliteorm		
	
	// complicated part
	private GridView mGridGallery;
	private RelativeLayout.LayoutParams mGridGalleryRLP;
	
	private BrisaniaGalleryAdapter mBrisaniaGalleryAdapter;

	// 新开通的图库
	// 启动服务更新 Broadcast
	private BrisaniaAlbumReceiver mBrisaniaAlbumReceiver;
	/**
	 * Filled only by BrisaniaGetAlbumMonth: its first non-empty result creates the list and later
	 * results are appended to it.
	 */
	private ArrayList<AlbumView> mAlbumViews;
	/**
	 * Latest album list from the server, replaced as a whole on each successful fetch and read by
	 * grid position in the click handler, so it must match what the adapter shows.
	 */
	private ArrayList<AlbumView> mAlbumViewInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Defaults to 0 when the preference is missing, and requests are still sent with that
		// value.
		tid = PreferencesUtils.getLong(this, "tid", 0);

		// new 一个相对布局
		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 整个相对布局使用setContentView添加进 activity
		setContentView(bodyLayout);
		// init adds every child view to bodyLayout, so bodyLayout has to be created first.
		init();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// onPause nulls the receiver, so a new one is created on each resume.
		if (mBrisaniaAlbumReceiver == null) {
			mBrisaniaAlbumReceiver = new BrisaniaAlbumReceiver();
		}
		IntentFilter mActionFilter = new IntentFilter("BrisaniaAlbumFragment");
		// Only broadcasts with the action "BrisaniaAlbumFragment" from senders holding
		// BROADCAST_PERMISSION reach the receiver.
		registerReceiver(mBrisaniaAlbumReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; nulling the field makes the null check stop a
		// second unregister.
		if (this.mBrisaniaAlbumReceiver != null) {
			this.unregisterReceiver(mBrisaniaAlbumReceiver);
			this.mBrisaniaAlbumReceiver = null;
		}
	}

	private void init() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_album, R.drawable.icon_addvideo);
		// Generated ids let the BELOW rules point at views: the upload tile sits below the top bar
		// and the grid sits below the tile.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		// 最后一条上传数据不等于0
		uploading = new BrisaniaGalleryDBItem(this);
		// Starts hidden; the getOfflineFromDataBase call at the end of init decides whether to
		// show it.
		uploading.setVisibility(View.GONE);
		uploading.getmPhotoDate().setText(R.string.uploading);
		uploading.setId(ViewIdGenerator.getId());
		LayoutParams uploadingRLP = new LayoutParams(BrisaniaHelper.px2dim(150), BrisaniaHelper.px2dim(150));
		uploadingRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(uploading, uploadingRLP);
		uploading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends the pending list as it stood at the most recent getOfflineFromDataBase
				// call.
				intent.putExtra("GalleryPickInfo", mUploadPhotoCache);
				intent.setClass(BrisaniaAlbumFragment.this, BrisaniaAlbumDataBaseFragment.class);
				// Request code 66 makes onActivityResult refetch the albums and recount pending
				// uploads.
				startActivityForResult(intent, 66);
			}

		});

		// add GridView
		mGridGalleryRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mGridGalleryRLP.addRule(RelativeLayout.BELOW, uploading.getId());
		mGridGallery = new GridView(this);
		mGridGallery.setNumColumns(4);
		mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));

		bodyLayout.addView(mGridGallery, mGridGalleryRLP);
		// The real album list reaches the adapter later through fresh() once a fetch succeeds.
		mBrisaniaGalleryAdapter = new BrisaniaGalleryAdapter(this, mAlbumViewInfo, imageLoader);
		mGridGallery.setAdapter(mBrisaniaGalleryAdapter);
		// The two true flags pause image loading while the grid scrolls and while it flings.
		mGridGallery.setOnScrollListener(new PauseOnScrollListener(this.imageLoader, true, true));

		mGridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes mAlbumViewInfo directly, relying on the adapter holding the
				// same list.
				intent.putExtra("AlbumViewInfo", (Serializable) mAlbumViewInfo.get(position));
				intent.setClass(BrisaniaAlbumFragment.this, BrisaniaAlbumMonthFragment.class);
				startActivity(intent);
			}

		});

		// On API 11 and above the task gets its own new single-thread executor, so it does not
		// queue behind other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			new BrisaniaGetAlbumInfo().executeOnExecutor(Executors.newSingleThreadExecutor());
		}
		else
			new BrisaniaGetAlbumInfo().execute();

		mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
		mBrisaniaTop.onRightClicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加相册照片
				Intent intent = new Intent();
				intent.setClass(BrisaniaAlbumFragment.this, PickFromGallery.class);
				// Request code 100 marks a gallery pick, handled in onActivityResult.
				startActivityForResult(intent, 100);

			}
		});
		// back
		mBrisaniaTop.onLeftClicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BrisaniaAlbumFragment.this.finish();
			}
		});

		// Sets the upload tile from the database at once, without waiting for the network fetch.
		getOfflineFromDataBase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// take the photo from the gallery
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			List<GalleryPickInfo> mGalleryPickInfo = (ArrayList<GalleryPickInfo>) data.getExtras().get("GalleryPickInfo");
			if (mGalleryPickInfo != null) {
				try {
					// If saving fails, an error face is shown, but the code still recounts and
					// calls StartUpLoad, so the tile shows only what was actually stored.
					dbManager.save(mGalleryPickInfo);
				} catch (DbException e) {
					showCryFace(BrisaniaAlbumFragment.this, R.string.sorry);
					e.printStackTrace();
				}
				getOfflineFromDataBase();
				// start upload the photos
				StartUpLoad();
			}
		}
		
		// Runs for any result code, including a cancel, whenever the pending-upload screen
		// returns.
		if(requestCode == 66) {
			if (Build.VERSION.SDK_INT >= 11) {
				new BrisaniaGetAlbumInfo().executeOnExecutor(Executors.newSingleThreadExecutor());
			}
			else
				new BrisaniaGetAlbumInfo().execute();
			getOfflineFromDataBase();
		}
		// The base class gets the result only after this screen has handled it.
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void getOfflineFromDataBase() {
		// load all photos still waiting for upload from the database
		try {
			// Reloads the whole pending table each time; with 3 rows, for example, the tile shows
			// the uploadingphoto text formatted with 3 and the first row's photo as its thumbnail.
			mUploadPhotoCache = (ArrayList<GalleryPickInfo>) dbManager.findAll(GalleryPickInfo.class);
			if (mUploadPhotoCache != null && mUploadPhotoCache.size() > 0) {
				uploading.setVisibility(View.VISIBLE);
				uploading.getmPhotoDate().setText(getString(R.string.uploadingphoto, mUploadPhotoCache.size()));
				imageLoader.displayImage("file://" + mUploadPhotoCache.get(0).getPhotoPath(), uploading.getmImageView());
			}
			else
				uploading.setVisibility(View.GONE);

		} catch (DbException e) {
			// On a database error the tile keeps its previous state.
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	// 获取相册的数据
	private class BrisaniaGetAlbumInfo extends AsyncTask<String, Void, List<AlbumView>> {
		@Override
		protected void onPreExecute() {
			// The dialog is dismissed in onPostExecute on both the failure and the success path.
			showLoadingProgressDialog();
		}

		@Override
		@SuppressWarnings("unused")
		protected List<AlbumView> doInBackground(String... params) {
			// Stays null when the request throws.
			List<AlbumView> mAlbumViewInfoValue = null;
			try {
				// Headers come from the base class's requestHeaders.
				HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaAlbumFragment.this.requestHeaders);

				// 创建一个 RestTemplate 的请求
				RestTemplate restTemplate = new RestTemplate();

				// Add the String message converters
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				// Add the jackson message converters
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				// {tid} is expanded from tid, and the JSON array body is mapped to AlbumView[] by
				// the Jackson converter appended above.
				ResponseEntity<AlbumView[]> responseEntity = restTemplate.exchange("http://www.photoalbum.example/mobile/album/?tid={tid}", HttpMethod.GET, requestEntity, AlbumView[].class, tid);
				// Written on the background thread and read back on the UI thread in
				// onPostExecute; with RestTemplate's default error handler, 4xx and 5xx responses
				// throw instead and end up in the catch.
				mHttpStatusCode = responseEntity.getStatusCode().value();
				AlbumView[] result = responseEntity.getBody();
				// Arrays.asList returns a fixed-size view, which onPostExecute copies into a new
				// ArrayList.
				mAlbumViewInfoValue = Arrays.asList(result);
			} catch (RestClientException e) {
				// -1 marks any client-side failure, so it cannot clash with a real HTTP status.
				mHttpStatusCode = -1;
				e.printStackTrace();
			}
			return mAlbumViewInfoValue;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			// Only -1 and 200 are handled; any other status leaves the grid unchanged.
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200) {
				if (mAlbumView != null && mAlbumView.size() > 0) {
					for(int i = 0; i < mAlbumView.size(); i++) {
					}
					// The copy replaces the field, and the adapter gets the same reference so that
					// grid clicks index the list being shown.
					mAlbumViewInfo = new ArrayList<AlbumView>(mAlbumView);
					mBrisaniaGalleryAdapter.fresh(mAlbumViewInfo);
					for(int i = 0; i < mAlbumView.size(); i++) {
						if(i == mAlbumView.size() -1) {
						}
					}
				} else if (mHttpStatusCode == 200) {
				}
			}

		}
	}

	// when receiver the upload functuon
	public class BrisaniaAlbumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checking for null first keeps equals from failing when the extra is missing; any
			// value other than "FRESH" is ignored.
			if (intent.getStringExtra("Option") != null && intent.getStringExtra("Option").equals("FRESH")) {
				// Uses plain execute(), so on API 11 and above it runs on the shared serial
				// executor, unlike the fetches started in init and onActivityResult.
				new BrisaniaGetAlbumInfoFresh().execute();
				// refresh the pending upload entry
				getOfflineFromDataBase();
			}
		}
	}

	// when upload succeed, add flow again
	private class BrisaniaGetAlbumInfoFresh extends AsyncTask<String, Void, List<AlbumView>> {
		/**
		 * Shows no dialog, so a refresh from a broadcast updates the grid without a loading
		 * indicator.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		@SuppressWarnings("unused")
		protected List<AlbumView> doInBackground(String... params) {
			List<AlbumView> mAlbumViewInfoValue = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaAlbumFragment.this.requestHeaders);

				// 创建一个 RestTemplate 的请求
				RestTemplate restTemplate = new RestTemplate();

				// Add the String message converters
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				// Add the jackson message converters
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				// Same request as the first load, also keyed only by tid.
				ResponseEntity<AlbumView[]> responseEntity = restTemplate.exchange("http://www.photoalbum.example/mobile/album/?tid={tid}", HttpMethod.GET, requestEntity, AlbumView[].class, tid);
				mHttpStatusCode = responseEntity.getStatusCode().value();
				AlbumView[] result = responseEntity.getBody();
				mAlbumViewInfoValue = Arrays.asList(result);
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				e.printStackTrace();
			}
			return mAlbumViewInfoValue;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200) {
				if (mAlbumView != null && mAlbumView.size() > 0) {
					// Handled the same way as the first load: the list is replaced and the adapter
					// refreshed.
					mAlbumViewInfo = new ArrayList<AlbumView>(mAlbumView);
					mBrisaniaGalleryAdapter.fresh(mAlbumViewInfo);
				} else if (mHttpStatusCode == 200) {
				}
			}
		}
	}

	/**
	 * Fetches the albums for one year and month of a given AlbumView and adds them to mAlbumViews
	 * instead of replacing a list.
	 */
	private class BrisaniaGetAlbumMonth extends AsyncTask<AlbumView, Void, List<AlbumView>> {
		AlbumView mAlbumView;
		@Override
		protected void onPreExecute() {
		}

		@Override
		@SuppressWarnings("unused")
		protected List<AlbumView> doInBackground(AlbumView... params) {
			// Only the first parameter is used.
			mAlbumView = params[0];
			List<AlbumView> mAlbumViewInfoValue = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaAlbumFragment.this.requestHeaders);

				// 创建一个 RestTemplate 的请求
				RestTemplate restTemplate = new RestTemplate();

				// Add the String message converters
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				// Add the jackson message converters
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				// photoYear and photoMonth from that album fill the placeholders in order, after
				// tid.
				ResponseEntity<AlbumView[]> responseEntity = restTemplate.exchange("http://www.photoalbum.example/mobile/album/month?tid={tid}&photoYear={photoYear}&photoMonth={photoMonth}", HttpMethod.GET, requestEntity, AlbumView[].class, tid, mAlbumView.getPhotoYear(),
						mAlbumView.getPhotoMonth());
				mHttpStatusCode = responseEntity.getStatusCode().value();
				AlbumView[] result = responseEntity.getBody();
				mAlbumViewInfoValue = Arrays.asList(result);
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				e.printStackTrace();
			}
			return mAlbumViewInfoValue;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200) {
				if (mAlbumView != null && mAlbumView.size() > 0) {
					// With results of 2 and then 3 items, the list grows from 2 to 5.
					if(mAlbumViews == null) {
						mAlbumViews = new ArrayList<AlbumView>(mAlbumView);
					}
					else {
						mAlbumViews.addAll(new ArrayList<AlbumView>(mAlbumView));
					}
				} else if (mHttpStatusCode == 200) {
				}
			}
		}
	}
}
