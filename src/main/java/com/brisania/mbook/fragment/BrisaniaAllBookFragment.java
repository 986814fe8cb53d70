/*
 * Shows the user's books in a three-column grid under a title bar, and opens a detail screen when
 * a cell is tapped. onCreate reads uid and tid from preferences and builds the white root layout.
 * init then adds the title bar and the grid and starts BrisaniaGetAlbumInfo. That task requests
 * the book list and stores the HTTP status in mHttpStatusCode on the worker thread. onPostExecute
 * reads that status on the main thread and either shows a network-error face or hands the list to
 * the adapter, which then shares one list instance with the click handler.
 */
package com.brisania.mbook.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brisania.data.BookView;
import com.brisania.main.BrisaniaBase;
import com.brisania.mbook.adapter.BrisaniaBookAdapter;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.view.BrisaniaAlert;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class BrisaniaAllBookFragment extends BrisaniaBase {

    /**
     * Backing list for the grid: replaced in onPostExecute by a fresh copy of the downloaded
     * books, and indexed by grid position when a cell is tapped.
     */
    private ArrayList<BookView> mBookViewInfo;

    private ArrayList<BookView> mBookViews;

    /**
     * Starts empty in onCreate and is sent as-is, as an extra, with every tap that opens
     * BrisaniaBookFragment.
     */
    private HashMap<String, String> mFamilyRoleNameHashMap;

    /**
     * Both default to 0 when the preference is absent, and they fill the {uid} and {tid} slots of
     * the request URL.
     */
    private long tid, uid;

    private int scanMode;

    private BrisaniaTop mBrisaniaTop;

    private BrisaniaBookAdapter mBrisaniaBookAdapter;

    private BrisaniaAlbumReceiver mBrisaniaAlbumReceiver;

    private RelativeLayout bodyLayout;

    private GridView mGridGallery;

    private RelativeLayout.LayoutParams mGridGalleryRLP, mBrisaniaTopRLP;

    private BrisaniaAlert mScanModeAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFamilyRoleNameHashMap = new HashMap<String, String>();

        uid = PreferencesUtils.getLong(BrisaniaAllBookFragment.this, "uid", 0);
        tid = PreferencesUtils.getLong(BrisaniaAllBookFragment.this, "tid", 0);

        bodyLayout = new RelativeLayout(this);
        bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(bodyLayout);

        // init adds its views to bodyLayout, so bodyLayout must be created and set as content
        // first.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    private void init() {
        mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_book, null);
        // The grid's BELOW rule refers to this generated id; without it the grid would overlap the
        // title bar.
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

        mGridGalleryRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGridGalleryRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        mGridGallery = new GridView(this);
        mGridGallery.setNumColumns(3);
        mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));
        bodyLayout.addView(mGridGallery, mGridGalleryRLP);

        // The adapter gets whatever mBookViewInfo holds at this point; fresh() gives it the
        // downloaded list once the task finishes.
        mBrisaniaBookAdapter = new BrisaniaBookAdapter(this, mBookViewInfo);
        mGridGallery.setAdapter(mBrisaniaBookAdapter);
        mGridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast selects the Serializable overload of putExtra, and it throws
                // ClassCastException at run time if a BookView is not Serializable.
                intent.putExtra("BookViewInfo", (Serializable) mBookViewInfo.get(position));
                intent.putExtra("FamilyRoleNameHashMap", mFamilyRoleNameHashMap);
                intent.setClass(BrisaniaAllBookFragment.this, BrisaniaBookFragment.class);
                startActivity(intent);
            }

        });
        // From API 11 on, execute() queues every task on one shared serial thread, so a dedicated
        // single-thread executor keeps this request from waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new BrisaniaGetAlbumInfo().executeOnExecutor(Executors.newSingleThreadExecutor());
        else
            new BrisaniaGetAlbumInfo().execute();
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow closes this screen.
                finish();
            }
        });

    }

    public class BrisaniaAlbumReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null test comes first, so equals is never called on a missing "Option" extra.
            if (intent.getStringExtra("Option") != null
                    && (intent.getStringExtra("Option").equals("FRESH"))) {
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private class BrisaniaGetAlbumInfo extends
    AsyncTask<String, Void, List<BookView>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request; onPostExecute dismisses the dialog
            // whatever the outcome.
            showLoadingProgressDialog();
        }

        @Override
        protected List<BookView> doInBackground(String... params) {
            List<BookView> mBookView = null;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                RestTemplate mBookResponse = new RestTemplate();
                // These converters are appended to the defaults; the Jackson one turns a JSON
                // array body into BookView[].
                mBookResponse.getMessageConverters().add(
                        new StringHttpMessageConverter());
                mBookResponse.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // URI variables are filled by position, uid then tid: uid 42 and tid 7 give
                // ...?uid=42&tid=7.
                ResponseEntity<BookView[]> result = mBookResponse.exchange(
                        "http://www.babydiary.example/mobile/diary/month?uid={uid}&tid={tid}", HttpMethod.GET,
                        requestEntity, BookView[].class, uid,
                        tid);
                // RestTemplate's default error handler throws on 4xx and 5xx replies, so those
                // reach the catch below and only non-error codes are stored here.
                mHttpStatusCode = result.getStatusCode().value();
                // An empty body leaves the list null, which onPostExecute treats as no books.
                if (result.getBody() != null) {
                    mBookView = Arrays.asList(result.getBody());
                }
            } catch (RestClientException e) {
                // -1 marks any request failure, covering both unreachable hosts and error status
                // codes, and onPostExecute maps it to the bad-network message.
                mHttpStatusCode = -1;
            }
            return mBookView;
        }

        @Override
        protected void onPostExecute(List<BookView> mBookView) {
            dismissProgressDialog();
            // Only -1 and 200 change what is shown; any other status just dismisses the dialog.
            if (mHttpStatusCode == -1) {
                showCryFace(getString(R.string.bad_network));
            } else if (mHttpStatusCode == 200) {
                // A null or empty list leaves the grid showing its previous contents.
                if (mBookView != null && mBookView.size() > 0) {
                    for (int i = 0; i < mBookView.size(); i++) {
                    }
                    // Copying into an ArrayList gives a resizable list instead of the fixed-size
                    // Arrays.asList view over the response array.
                    mBookViewInfo = new ArrayList(mBookView);
                    // The adapter and the click handler now share this same list, so a tapped
                    // position maps to the book shown there.
                    mBrisaniaBookAdapter.fresh(mBookViewInfo);
                } else if (mHttpStatusCode == 200) {
                }
            }

        }
    }

}
