/*
 * Shows the current user's photo album as a month grid fetched from a web service, plus a tile for
 * photos still waiting to upload. onCreate builds the layout in code and calls init, which wires
 * the views, starts the album fetch and reads pending uploads from the local database. Both tiles
 * launch other screens, and onActivityResult routes their results by request code: 100 saves newly
 * picked photos and starts the upload, and 66 reloads everything. While the screen is in the
 * foreground, a broadcast receiver listens for a "FRESH" option that reloads the album without a
 * progress dialog. The tasks and the receiver all share mAlbumViewInfo, mUploadPhotoCache and the
 * inherited mHttpStatusCode.
 */
package com.brisania.album.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brisania.BrisaniaApplication;
import com.brisania.App.BrisaniaHelper;
import com.brisania.album.Adapter.BrisaniaGalleryAdapter;
import com.brisania.album.view.BrisaniaGalleryDBItem;
import com.brisania.common.DebugConfig;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaBase;
import com.brisania.pick.GalleryPickInfo;
import com.brisania.pick.PickFromGallery;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.lidroid.xutils.exception.DbException;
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

public class BrisaniaAlbumFragment extends BrisaniaBase {
	private GridView mGridGallery;
	/**
	 * User id read from preferences in onCreate, defaulting to 0, and passed as the tid query
	 * parameter of every album request.
	 */
	private long tid;
	/**
	 * Month entries backing the grid. The item click handler indexes into this list by grid
	 * position, so it must stay the same list the adapter was last given.
	 */
	private ArrayList<AlbumView> mAlbumViewInfo;
	private BrisaniaGalleryAdapter mBrisaniaGalleryAdapter;
	/**
	 * Photos still waiting to be uploaded
	 */
    private ArrayList<GalleryPickInfo> mUploadPhotoCache;
    /**
     * Accumulates the pages fetched by BrisaniaGetAlbumMonth; each successful non-empty page is
     * appended.
     */
    private ArrayList<AlbumView> mAlbumViews;
    
    private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout.LayoutParams mGridGalleryRLP;
    private RelativeLayout bodyLayout;
    /**
     * Tile shown above the grid while there are pending uploads; tapping it opens the pending
     * list.
     */
    private BrisaniaGalleryDBItem uploading;
    private BrisaniaAlbumReceiver mBrisaniaAlbumReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android window feature request must come before setContentView below, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tid = PreferencesUtils.getLong(BrisaniaAlbumFragment.this, "tid", 0);
		bodyLayout = new RelativeLayout(BrisaniaAlbumFragment.this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(bodyLayout);
        // init relies on bodyLayout already being the content view, because it adds every child to
        // it.
        init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause clears this field, so each resume creates a fresh receiver.
		if(mBrisaniaAlbumReceiver == null){
			mBrisaniaAlbumReceiver = new BrisaniaAlbumReceiver();
		}
		IntentFilter mActionFilter = new IntentFilter(
				"BrisaniaAlbumFragment");
		// Registered with BrisaniaApplication.BROADCAST_PERMISSION, so only senders that hold that
		// permission can deliver the "BrisaniaAlbumFragment" action.
		registerReceiver(mBrisaniaAlbumReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering is paired with the registration in onResume; the field is nulled so a
		// later pause does not unregister the same receiver a second time, which Android rejects.
		if(mBrisaniaAlbumReceiver != null){
			unregisterReceiver(mBrisaniaAlbumReceiver);
			mBrisaniaAlbumReceiver = null;
		}
	}

	private void init() {
		mBrisaniaTop = new BrisaniaTop(BrisaniaAlbumFragment.this, R.drawable.icon_return, R.string.baby_album, R.drawable.icon_addvideo);
		// These explicit ids let the RelativeLayout BELOW rules place the upload tile under the
		// top bar and the grid under the tile.
		mBrisaniaTop.setId(99);
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		uploading = new BrisaniaGalleryDBItem(BrisaniaAlbumFragment.this);
		uploading.setVisibility(View.GONE);
		uploading.getmPhotoDate().setText(R.string.uploading);
		uploading.setId(88);
		RelativeLayout.LayoutParams uploadingRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(150),BrisaniaHelper.px2dim(150));
		uploadingRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(uploading, uploadingRLP);
		uploading.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the cached pending list read by getOfflineFromDataBase; request code 66
				// makes onActivityResult reload both the album and the pending tile on return.
				intent.putExtra("GalleryPickInfo", mUploadPhotoCache);
				intent.setClass(BrisaniaAlbumFragment.this, BrisaniaAlbumDataBaseFragment.class);
				BrisaniaAlbumFragment.this.startActivityForResult(intent, 66);
			}
		});
    	mGridGalleryRLP =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mGridGalleryRLP.addRule(RelativeLayout.BELOW, uploading.getId());
		mGridGallery = new GridView(BrisaniaAlbumFragment.this);
    	mGridGallery.setNumColumns(4);
    	mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));
    	bodyLayout.addView(mGridGallery, mGridGalleryRLP);
    	// The adapter is built before any album data has arrived; onPostExecute later supplies the
    	// list through fresh.
    	mBrisaniaGalleryAdapter = new BrisaniaGalleryAdapter(BrisaniaAlbumFragment.this, mAlbumViewInfo,imageLoader);
    	mGridGallery.setAdapter(mBrisaniaGalleryAdapter);
    	// Pauses image loading while the grid scrolls and while it flings, so thumbnails are not
    	// decoded mid-scroll.
    	mGridGallery.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		mGridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 		  
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("AlbumViewInfo",(Serializable) mAlbumViewInfo.get(position));
				intent.setClass(BrisaniaAlbumFragment.this, BrisaniaAlbumMonthFragment.class);
				startActivity(intent);
			}

		});
		// On HONEYCOMB and later, the fetch runs on its own single-thread executor rather than
		// through the default execute path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new BrisaniaGetAlbumInfo().executeOnExecutor(Executors
					.newSingleThreadExecutor());
		} else {
			new BrisaniaGetAlbumInfo().execute();
		}
		mBrisaniaTop.onRightClicked(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BrisaniaAlbumFragment.this, PickFromGallery.class);
				// Request code 100 routes the picked photos into the save-and-upload branch of
				// onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
		mBrisaniaTop.onLeftClicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pending uploads come from the local database and do not wait for the network fetch
		// above.
		getOfflineFromDataBase();
    }	
 
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick is saved; a cancelled pick falls through to the request-66 check
		// and then to super.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			List<GalleryPickInfo> mGalleryPickInfo = (ArrayList<GalleryPickInfo>) data.getExtras().get("GalleryPickInfo");
			if(mGalleryPickInfo != null){
				try {
					// The picks are persisted before the tile refresh, so getOfflineFromDataBase
					// counts them as well as any earlier pending ones.
					mDbUtils.saveAll(mGalleryPickInfo);
					if (DebugConfig.debug) {
						Log.v("QiLog",
								"com.brisania.album.fragment.BrisaniaAlbumFragment.onActivityResult getJson ~~~ "
										+ getJson(mDbUtils.findAll(GalleryPickInfo.class)));
					}
				} catch (DbException e) {
					// Even when saving fails, the tile refresh and StartUpLoad below still run.
					showCryFace(BrisaniaAlbumFragment.this, R.string.sorry);
				}
				getOfflineFromDataBase();
				StartUpLoad();
			}
			
			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.album.Fragment.BrisaniaAlbumFragment.onActivityResult GalleryPickInfo ~~~ "
								+ getJson(mGalleryPickInfo));
			}
		}
		// Unlike the pick branch, this runs for any result code, so returning from the pending
		// list always reloads the album and the tile.
		if (requestCode == 66) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new BrisaniaGetAlbumInfo().executeOnExecutor(Executors
						.newSingleThreadExecutor());
			} else {
				new BrisaniaGetAlbumInfo().execute();
			}
			
			getOfflineFromDataBase();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Loads the photos pending upload from the database and shows the upload tile.
	 */
	private void getOfflineFromDataBase() {
			try {
				mUploadPhotoCache = (ArrayList<GalleryPickInfo>) mDbUtils.findAll(GalleryPickInfo.class);
				if(mUploadPhotoCache != null && mUploadPhotoCache.size()>0){
					uploading.setVisibility(View.VISIBLE);
					uploading.getmPhotoDate().setText(getString(R.string.uploadingphoto, mUploadPhotoCache.size()));
					imageLoader.displayImage("file://" + mUploadPhotoCache.get(0).getPhotoPath(), uploading.getmImageView());
				}else{
					uploading.setVisibility(View.GONE);
				}
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.album.fragment.BrisaniaAlbumFragment.getOfflineFromDataBase ~~~ "
									+ getJson(mUploadPhotoCache));
				}
			} catch (DbException e) {

			}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the image loader's in-memory bitmaps when the screen is destroyed.
		imageLoader.clearMemoryCache();
		System.gc();
	}
	
	
	
	/** Loads the album overview */
	private class BrisaniaGetAlbumInfo extends
			AsyncTask<String, Void, List<AlbumView>> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected List<AlbumView> doInBackground(String... params) {
			RestTemplate restTemplate = null;
			ResponseEntity<AlbumView[]> response = null;
			List<AlbumView> result = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				response = restTemplate.exchange("http://www.api.example/mobile/album/?tid={tid}",
						HttpMethod.GET, requestEntity, AlbumView[].class, tid);
				mHttpStatusCode = response.getStatusCode().value();
				if (response.getBody() != null) {
					// Arrays.asList gives a fixed-size view of the array, which is why
					// onPostExecute copies it into an ArrayList.
					result = Arrays.asList(response.getBody());
				}
			} catch (RestClientException e) {
				// -1 marks a client-side or network failure so onPostExecute can show the
				// bad-network face instead of testing a status.
				mHttpStatusCode = -1;
				if (DebugConfig.debug)
					Log.v("QiLog",
							("BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e
									.getMessage()));
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200
					&& mAlbumView != null
					&& mAlbumView.size() > 0) {
				for(int i= 0 ; i< mAlbumView.size() ; i++){
					
				}
				mAlbumViewInfo = new ArrayList<AlbumView>(mAlbumView);
				mBrisaniaGalleryAdapter.fresh(mAlbumViewInfo);
				if (DebugConfig.debug)
					Log.v("QiLog",
							("com.brisania.album.Fragment.BrisaniaAlbumFragment.BrisaniaGetAlbumInfo.onPostExecute ~~~ "
									+ getJson(mAlbumView)));
				for(int i= 0 ; i< mAlbumView.size() ; i++){
					if(i == mAlbumView.size()-1){
						
					}
				}
			} else if (mHttpStatusCode == 200) {
			
			}

		}
	}

	private class BrisaniaGetAlbumMonth extends
			AsyncTask<AlbumView, Void, List<AlbumView>> {
		AlbumView mAlbumView;
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected List<AlbumView> doInBackground(AlbumView... params) {
			RestTemplate restTemplate = null;
			ResponseEntity<AlbumView[]> response = null;
			List<AlbumView> result = null;
			mAlbumView = params[0];
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				response = restTemplate.exchange("http://www.api.example/mobile/album/month?tid={tid}&photoYear={photoYear}&photoMonth={photoMonth}",
						HttpMethod.GET, requestEntity, AlbumView[].class, tid,mAlbumView.getPhotoYear(),mAlbumView.getPhotoMonth());
				mHttpStatusCode = response.getStatusCode().value();
				if (response.getBody() != null) {
					result = Arrays.asList(response.getBody());
				}
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				if (DebugConfig.debug)
					Log.v("QiLog",
							("BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e
									.getMessage()));
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200
					&& mAlbumView != null
					&& mAlbumView.size() > 0) {
				// The first non-empty page creates the list and later pages are appended, so
				// repeated calls build up every month's entries in order of completion.
				if(mAlbumViews == null){
					mAlbumViews = new ArrayList<AlbumView>(mAlbumView);
				}else{
					mAlbumViews.addAll(new ArrayList<AlbumView>(mAlbumView));
				}
			} else if (mHttpStatusCode == 200) {
				//到底了
			}

		}

	}
	
	private class BrisaniaGetAlbumInfoFresh extends
	AsyncTask<String, Void, List<AlbumView>>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<AlbumView> doInBackground(String... params) {
			RestTemplate restTemplate = null;
			ResponseEntity<AlbumView[]> response = null;
			List<AlbumView> result = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				response = restTemplate.exchange("http://www.api.example/mobile/album/?tid={tid}",
						HttpMethod.GET, requestEntity, AlbumView[].class, tid);
				mHttpStatusCode = response.getStatusCode().value();
				if (response.getBody() != null) {
					result = Arrays.asList(response.getBody());
				}
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				if (DebugConfig.debug)
					Log.v("QiLog",
							("BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e
									.getMessage()));
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200
					&& mAlbumView != null
					&& mAlbumView.size() > 0) {
				// Replaces the grid data only on a 200 response with at least one month; an empty
				// reply leaves the grid as it was.
				mAlbumViewInfo = new ArrayList<AlbumView>(mAlbumView);
				mBrisaniaGalleryAdapter.fresh(mAlbumViewInfo);
			} else if (mHttpStatusCode == 200) {
			
			}
		}
		
	}
	public class BrisaniaAlbumReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DebugConfig.debug)
				Log.v("QiLog",
						("com.brisania.album.Fragment.BrisaniaAlbumFragment.BrisaniaAlbumReceiver.onReceive ~~~ "));
			if (intent.getStringExtra("Option") != null) {
				String mOption = intent.getStringExtra("Option");
				if (DebugConfig.debug)
					Log.v("QiLog",
							("com.brisania.album.Fragment.BrisaniaAlbumFragment.BrisaniaAlbumReceiver.onReceive mOption ~~~ "
									+ mOption));
				if(mOption.equals("FRESH")){
					new BrisaniaGetAlbumInfoFresh().execute();
					getOfflineFromDataBase();
				}
			}
		}
	}

	
}
