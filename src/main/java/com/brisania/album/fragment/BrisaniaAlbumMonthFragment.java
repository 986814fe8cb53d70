/*
 * Shows every photo of one month in a four-column grid and opens a full-size viewer on click.
 * onCreate reads the tid from preferences and the month's AlbumView from the launching intent,
 * then builds the layout in code. init then adds a top bar and the grid, binds the adapter to the
 * still-null mAlbumViews, and starts BrisaniaGetAlbumMonth. That task fetches the month's records
 * by tid, year and month on a background thread and stores the status in the inherited
 * mHttpStatusCode. onPostExecute then reads that status on the UI thread, either showing an error
 * face or appending the records to mAlbumViews and passing that list to the adapter through fresh.
 */
package com.brisania.album.fragment;

import com.brisania.pick.GalleryPickInfo;
import com.brisania.deprecated.BrisaniaGalleryDBAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.common.DebugConfig;
import com.brisania.album.Adapter.BrisaniaGalleryAdapter;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpStatus;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class BrisaniaAlbumMonthFragment extends
		BrisaniaBase {

	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout bodyLayout;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout.LayoutParams mGridGalleryRLP;
	private GridView mGridGallery;
	private BrisaniaGalleryAdapter mBrisaniaGalleryAdapter;
	private ArrayList<AlbumView> mAlbumViews;
	private AlbumView mAlbumViewInfo;
	/**
	 * Sent as the tid query parameter of the month request.
	 */
	private long tid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Falls back to 0 when no tid has been stored.
		tid = PreferencesUtils.getLong(BrisaniaAlbumMonthFragment.this, "tid", 0);
		// Requires the intent to carry extras with an AlbumView under AlbumViewInfo; getExtras
		// returns null otherwise and this line throws. The record's year and month choose which
		// month is fetched.
		mAlbumViewInfo = (AlbumView) getIntent().getExtras().get("AlbumViewInfo");
		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(bodyLayout);
		// init adds its views to bodyLayout, so the layout has to exist and be set as content
		// first.
		init();
	}
	
	private void init() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_album, null);
		// The grid's BELOW rule refers to this id, so it must be set before that rule is added.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		mGridGalleryRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGridGalleryRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        mGridGallery = new GridView(BrisaniaAlbumMonthFragment.this);
        mGridGallery.setNumColumns(4);
        mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));
        bodyLayout.addView(mGridGallery, mGridGalleryRLP);
        // mAlbumViews is still null here, so the grid shows nothing until onPostExecute calls
        // fresh.
        mBrisaniaGalleryAdapter = new BrisaniaGalleryAdapter(BrisaniaAlbumMonthFragment.this, mAlbumViews, imageLoader);
        mGridGallery.setAdapter(mBrisaniaGalleryAdapter);
        mGridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    ArrayList<String> mAlbumUrls = new ArrayList<String>();
                    // Cells only exist after onPostExecute has filled mAlbumViews and handed that
                    // same list to the adapter, so the list is non-null here. With 3 records the
                    // viewer gets 3 URLs, and position indexes into them.
                    for (int i = 0; i < mAlbumViews.size(); i++) {
                        // ATTACHMENTURL is inherited; the 500x500 suffix requests a larger size
                        // than the adapter's 200x200 thumbnails.
                        mAlbumUrls.add(ATTACHMENTURL + mAlbumViews.get(i).getPhotoId() + "/500x500");
                    }
                    intent.putExtra("mAlbumUrls", mAlbumUrls);
                    intent.putExtra("position", position);
                    intent.setClass(BrisaniaAlbumMonthFragment.this, BrisaniaAlbumViewFragment.class);
					startActivity(intent);
				}
        	});
		// The two true flags pause the universal image loader during touch scrolls and during
		// flings.
		mGridGallery.setOnScrollListener(new PauseOnScrollListener(imageLoader,true,true));
        // From API 11 on, plain execute runs AsyncTasks one after another, so a new single-thread
        // executor lets this fetch start without waiting on other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
        	new BrisaniaGetAlbumMonth().executeOnExecutor(Executors.newSingleThreadExecutor(), mAlbumViewInfo);
        } else {
        	new BrisaniaGetAlbumMonth().execute(mAlbumViewInfo);
        }
		mBrisaniaTop.onLeftClicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK reaches the extras, so data is expected to be
		// non-null on that path.
		if (resultCode == RESULT_OK && requestCode == 100) {
			@SuppressWarnings("unchecked")
			final ArrayList<GalleryPickInfo> mGalleryPickInfo = (ArrayList<GalleryPickInfo>) data.getExtras().get("GalleryPickInfo");
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Takes the month record as its input and yields the fetched records, or null if none came
	 * back.
	 */
	private class BrisaniaGetAlbumMonth extends AsyncTask<AlbumView, Void, List<AlbumView>> {

		AlbumView mAlbumView;
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected List<AlbumView> doInBackground(AlbumView... params) {
			// Only the first argument is used; it supplies the year and month.
			mAlbumView = params[0];
			List<AlbumView> result = null;
			try {
				// requestHeaders is inherited and sent with the GET.
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                // Jackson maps the JSON array in the response body to AlbumView[].
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // The URI variables fill the placeholders in order: tid, then photoYear, then
                // photoMonth.
                ResponseEntity<AlbumView[]> response = restTemplate.exchange("http://www.photoalbum.example/mobile/album/month?tid={tid}&photoYear={photoYear}&photoMonth={photoMonth}", HttpMethod.GET, requestEntity, AlbumView[].class, tid, mAlbumView.getPhotoYear(), mAlbumView.getPhotoMonth());
                // Written on the background thread and read in onPostExecute. Spring's default
                // error handler throws on 4xx and 5xx replies, so those statuses end up in the
                // catch block.
                mHttpStatusCode = response.getStatusCode().value();
                if (response.getBody() != null) {
                    // Arrays.asList gives a fixed-size view of the array; onPostExecute copies it
                    // before storing or appending.
                    result = Arrays.asList(response.getBody());
                }
			} catch (RestClientException e) {
				// -1 marks a failed request and selects the bad-network message in onPostExecute.
				mHttpStatusCode = -1;
				if (DebugConfig.debug) Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
			}
			// Null after a failure or when the body is empty.
			return result;
		}

		@Override
		protected void onPostExecute(List<AlbumView> mAlbumView) {
			dismissProgressDialog();
			// A status of -1 shows the error face, and 200 merges the records. Any other status
			// only dismisses the dialog.
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == HttpStatus.SC_OK) {
                // Here the parameter named mAlbumView is the fetched list, not the task's field of
                // the same name.
                if (mAlbumView != null && mAlbumView.size() > 0) {
                    // The first batch creates the backing list and later batches are appended to
                    // it.
                    if (mAlbumViews == null) {
                        mAlbumViews = new ArrayList<AlbumView>(mAlbumView);
                    } else {
                        mAlbumViews.addAll(new ArrayList<AlbumView>(mAlbumView));
                    }
                    // The same list object is passed on every call, so the adapter and this screen
                    // share it.
                    mBrisaniaGalleryAdapter.fresh(mAlbumViews);
                }
			}
		}
	}
}
