/*
 * An Android screen that shows a paged list of "event" activity records for the tid stored in
 * preferences, loaded with Volley as JSON and shown through AdapterEvent in a pull-to-refresh
 * list. The first request and every pull-down fetch page 1 and replace mActivityViews. Pull-up
 * fetches the next page and appends to it. A broadcast with Option FRESH and any returning child
 * screen trigger a reload or a rebuild of the local entries. mActivityViews, timePoint,
 * noMoreDiary and dataBaseActivityViewNum are shared by all these callbacks on the main thread.
 * The receiver is registered in onResume and unregistered in onPause, so broadcasts reach it only
 * while the screen is resumed.
 */
package com.brisania.event.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.brisania.BrisaniaApplication;
import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.data.ActivityView;
import com.brisania.event.adapter.AdapterEvent;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.publishevent.BrisaniaPublishEvent;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * ClassName : BrisaniaEventFragment <br/>
 * Description : 宝宝大事件 <br/>
 */
@Deprecated
public class BrisaniaEventFragment extends BrisaniaBase {

    private RelativeLayout mainLayout;
    private BrisaniaTop mBrisaniaTop;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private BrisaniaListView listView;
    private AdapterEvent mEventAdapter;
    /**
     * Index into mActivityViews of the item opened in the detail screen; onActivityResult removes
     * that index when the detail screen returns RESULT_OK.
     */
    private int mPosition;

    private String httpURL;
    public final int REQUEST_CODE = 100;
    private BrisaniaHttpGet httpRequest;
    private long tid;
    /**
     * Shared by the adapter, the click handler, the paging math and the offline merge; it stays
     * null until the first response or the first call to getOfflineFromDataBase.
     */
    private List<ActivityView> mActivityViews;// 获取的信息列表
    /**
     * Recomputed on each pull-up from the number of server items already loaded, so it is not
     * advanced by hand.
     */
    private int pageNo;// 每个tid的请求的page页
    private int pageSize = 10;// 每页包含多少内容

    private BrisaniaEventReceiver mBrisaniaEventReceiver;
    private TextView EmptyViewText;
    /**
     * Set when a response holds fewer than pageSize items; while it is true, pull-up sends no
     * request and only shows a toast.
     */
    private boolean noMoreDiary;
    /**
     * Written only by BrisaniaGetMoreEvent, which keeps its own end-of-data flag separate from
     * noMoreDiary.
     */
    private boolean noMoreEvent;
    private boolean getdata;
    private String MoreDiaryURL;
    private BrisaniaHttpGet httpMoreRequest;
    /**
     * Number of locally cached entries (isSql) placed at the front of mActivityViews; pull-up
     * subtracts it so that local entries do not shift the page number.
     */
    private int dataBaseActivityViewNum;
    // 调节屏幕适配的参数
    private RelativeLayout.LayoutParams mEmptyViewTextRLP;
    private RelativeLayout.LayoutParams mListViewRLP;

    /**
     * Upper time bound sent with every request (plus mTimeDifference); each successful response
     * resets it to the current time.
     */
    private long timePoint;
    /**
     * Kept in a field so that the broadcast receiver can start a pull-down reload directly,
     * without a user gesture.
     */
    private OnRefreshListener2<ListView> mRefreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to tid 0 when no tid has been saved in preferences.
        tid = PreferencesUtils.getLong(BrisaniaEventFragment.this, "tid", 0);
        timePoint = System.currentTimeMillis();

        mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentView(mainLayout);

        mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_tool_event,
                R.drawable.icon_addvideo);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        // Opens the publish screen with request code 99; onActivityResult handles any result from
        // it by rebuilding the local entries.
        mBrisaniaTop.onRightClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrisaniaEventFragment.this, BrisaniaPublishEvent.class);
                startActivityForResult(intent, 99);
            }
        });

        TextView text = new TextView(this);
        text.setText(R.string.text_event);
        text.setTextSize(BrisaniaHelper.px2sp(22));
        text.setTextColor(Color.parseColor("#336699"));
        LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_text.leftMargin = BrisaniaHelper.px2dip(7);

        listView = new BrisaniaListView(this);
        listView.setGravity(Gravity.CENTER);

        EmptyViewText = new TextView(this);
        EmptyViewText.setText("没有大事件哦～");
        EmptyViewText.setTextSize(30);
        EmptyViewText.setGravity(Gravity.CENTER);
        EmptyViewText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyViewTextRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmptyViewTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        mListViewRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mListViewRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mListViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());

        mainLayout.addView(listView, mListViewRLP);
        // The adapter is built before any data has arrived; later responses hand it lists through
        // fresh().
        mEventAdapter = new AdapterEvent(this, mActivityViews);
        listView.getRefreshableView().setAdapter(mEventAdapter);
        // The progress dialog stays up until one of the first request's listeners dismisses it.
        showLoadingProgressDialog();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions run one ahead of mActivityViews indexes, so position 0 maps to no
                // entry and is ignored.
                if (mActivityViews != null && (position - 1) >= 0) {
                    if (!mActivityViews.get(position - 1).isSql()) {
                        // 离线数据库内容，无点击事件
                        Intent intent = new Intent(BrisaniaEventFragment.this, BrisaniaEventDetailFragment.class);
                        intent.putExtra("ActivityView", mActivityViews.get(position - 1));
                        mPosition = position - 1;
                        startActivityForResult(intent, 88);
                    }
                }
            }
        });

        // The initial load always asks for page 1, bounded by the creation time plus
        // mTimeDifference.
        httpURL = "http://api.sample.example"
                + String.format("/mobile/activity?tid=%s&activityType=event&pageNo=%s&pageSize=%s&timePoint=%s", tid,
                        1, pageSize, timePoint + mTimeDifference);
        httpRequest = new BrisaniaHttpGet(httpURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The timestamp is refreshed before parsing, so the "last refreshed" label and
                // later requests use the response time even if parsing fails.
                timePoint = System.currentTimeMillis();
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "上次刷新" + lastTimeFormat.format(new Date(timePoint)));

                try {
                    // The flag is reset first, so a full page re-enables pull-up loading after an
                    // earlier short page.
                    noMoreDiary = false;
                    mActivityViews = new ObjectMapper().readValue(response, new TypeReference<List<ActivityView>>() {
                    });
                    // A short page ends paging; for example 7 items with pageSize 10 set
                    // noMoreDiary, while exactly 10 leave it false.
                    if (mActivityViews != null && mActivityViews.size() != pageSize) {
                        noMoreDiary = true;
                    }
                    // fresh() receives the whole replacement list, which discards anything
                    // appended by earlier pull-ups.
                    mEventAdapter.fresh(mActivityViews);
                    dismissProgressDialog();
                    listView.onRefreshComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    listView.onRefreshComplete();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                showCryFace(BrisaniaEventFragment.this, R.string.bad_network);
                listView.onRefreshComplete();
                // The empty-state text is shown only when the error carries an HTTP 200 response;
                // other failures show only the network error face.
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 200) {
                    EmptyViewText.setVisibility(View.VISIBLE);
                }

            }
        });

        BrisaniaVolley.addRequest(httpRequest);

        // The same listener object is stored in mRefreshListener, so user gestures and the FRESH
        // broadcast run the same code.
        listView.setOnRefreshListener(mRefreshListener = new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                httpURL = "http://api.sample.example"
                        + String.format(
                                "/mobile/activity?tid=%s&activityType=event&pageNo=%s&pageSize=%s&timePoint=%s", tid,
                                1, pageSize, timePoint + mTimeDifference);
                // Each pull-down replaces httpRequest with a new request; any earlier request is
                // not cancelled here.
                httpRequest = new BrisaniaHttpGet(httpURL, new Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        timePoint = System.currentTimeMillis();
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                        try {
                            noMoreDiary = false;
                            mActivityViews = new ObjectMapper().readValue(response,
                                    new TypeReference<List<ActivityView>>() {
                                    });
                            if (mActivityViews != null && mActivityViews.size() != pageSize) {
                                noMoreDiary = true;
                            }
                            mEventAdapter.fresh(mActivityViews);
                            dismissProgressDialog();
                            listView.onRefreshComplete();
                            // Unlike the initial load, a pull-down re-merges the locally cached
                            // entries into the fresh list after the server data is shown.
                            getOfflineFromDataBase();
                        } catch (IOException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            listView.onRefreshComplete();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        showCryFace(BrisaniaEventFragment.this, R.string.bad_network);
                        listView.onRefreshComplete();
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 200) {
                            EmptyViewText.setVisibility(View.VISIBLE);
                        }
                    }
                });

                BrisaniaVolley.addRequest(httpRequest);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With paging exhausted no request is sent; after one second the refresh indicator
                // is closed and a "no more" toast is shown.
                if (noMoreDiary) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 1000);
                } else {
                    if (mActivityViews != null) {
                        // Page number comes from the server items already shown; for example 22
                        // entries with 2 local ones and pageSize 10 give (22-2)/10+1 = 3.
                        pageNo = (mActivityViews.size() - dataBaseActivityViewNum) / pageSize + 1;
                    } else {
                        pageNo = 1;
                    }
                    if (DebugConfig.debug) {
                        Log.v("DevLog", "com.brisania.event.fragment.BrisaniaEventFragment.onPullUpToRefresh pageNo ~~~ "
                                + pageNo);
                    }
                    // Cancels an earlier page request still in flight, so two page loads cannot
                    // append to the list at the same time.
                    if (httpMoreRequest != null) {
                        httpMoreRequest.cancel();
                    }
                    MoreDiaryURL = "http://api.sample.example"
                            + String.format(
                                    "/mobile/activity?tid=%s&activityType=event&pageNo=%s&pageSize=%s&timePoint=%s", tid,
                                    pageNo, pageSize, timePoint + mTimeDifference);
                    httpMoreRequest = new BrisaniaHttpGet(MoreDiaryURL, new Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Same value as System.currentTimeMillis(); it moves the request bound
                            // forward just as the other listeners do.
                            timePoint = new Date(System.currentTimeMillis()).getTime();
                            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    "上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                            try {
                                List<ActivityView> mActivityView = new ObjectMapper().readValue(response,
                                        new TypeReference<List<ActivityView>>() {
                                        });
                                if (mActivityView != null) {
                                    if (DebugConfig.debug) {
                                        Log.v("DevLog", "com.brisania.event.fragment.BrisaniaEventFragment.onResponse ~~~ "
                                                + mActivityView.size());
                                    }
                                    // As with the first page, a short page sets noMoreDiary; this
                                    // listener never clears it.
                                    if (mActivityView.size() != pageSize) {
                                        noMoreDiary = true;
                                    }
                                    // When fewer than a full page of server items is present and
                                    // page 1 is being requested again, the existing entries are
                                    // cleared so page 1 is not appended twice.
                                    if (mActivityViews != null
                                            && (mActivityViews.size() - dataBaseActivityViewNum) < pageSize
                                            && pageNo == 1) {
                                        mActivityViews.clear(); // 校正数量
                                    }
                                    // Covers a pull-up that runs before any list exists, for
                                    // example while the first request is still pending.
                                    if (mActivityViews == null) {
                                        mActivityViews = new ArrayList<ActivityView>();
                                    }
                                    mActivityViews.addAll(mActivityView);
                                    mEventAdapter.fresh(mActivityViews);
                                }
                                // The indicator is closed even when the body parses to null, so
                                // the list never stays in its loading state.
                                listView.onRefreshComplete();
                            } catch (IOException e) {
                                e.printStackTrace();
                                listView.onRefreshComplete();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            showCryFace(BrisaniaEventFragment.this, R.string.bad_network);
                            listView.onRefreshComplete();
                            if (volleyError.networkResponse != null
                                    && volleyError.networkResponse.statusCode == 200) {
                                EmptyViewText.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    BrisaniaVolley.addRequest(httpMoreRequest);

                }
            }
        });

        // The empty text is added over the whole content area; setEmptyView then lets the ListView
        // show or hide it depending on whether the adapter has items.
        addContentView(EmptyViewText, mEmptyViewTextRLP);
        listView.getRefreshableView().setEmptyView(EmptyViewText);
        // 8 is View.GONE, so the empty text starts hidden until the list reports no items or an
        // error handler shows it.
        EmptyViewText.setVisibility(8);
    }

    private void excuteLocal() {
    }

    @Override
    public void onResume() {
        // onPause sets the field to null, so each resume creates and registers a new receiver
        // instance.
        if (mBrisaniaEventReceiver == null) {
            mBrisaniaEventReceiver = new BrisaniaEventReceiver();
        }
        IntentFilter mActionFilter = new IntentFilter("BrisaniaEventFragment");
        // Registering with BROADCAST_PERMISSION means only senders holding that permission can
        // deliver the FRESH action.
        registerReceiver(mBrisaniaEventReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBrisaniaEventReceiver != null) {
            unregisterReceiver(mBrisaniaEventReceiver);
            mBrisaniaEventReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 88 is the detail screen; RESULT_OK from it removes the entry opened there, using
        // mPosition saved at click time.
        if (resultCode == RESULT_OK && requestCode == 88) {
            mActivityViews.remove(mPosition);
            mEventAdapter.fresh(mActivityViews);
        }
        // Runs after every child result, including the publish screen's, so local entries are
        // rebuilt whether or not anything was removed.
        getOfflineFromDataBase();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listens for the "BrisaniaEventFragment" action while the screen is resumed and triggers a
     * full reload when told to.
     */
    public class BrisaniaEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any Option value other than "FRESH", or no Option at all, is ignored.
            if (intent.getStringExtra("Option") != null && intent.getStringExtra("Option").equals("FRESH")) {
                // Builds a new first-page request with the current time as its bound.
                timePoint = System.currentTimeMillis();
                // Reuses the pull-down handler, so the reload replaces the list and merges local
                // entries on success, like a user pull-down.
                mRefreshListener.onPullDownToRefresh(listView);
                getOfflineFromDataBase();
            }

        }

    }

    /**
     * Rebuilds the local (isSql) entries in mActivityViews from the upload cache, then puts them
     * in front of the server entries and updates dataBaseActivityViewNum.
     */
    private void getOfflineFromDataBase() {
        // The count is reset first, so it stays 0 whenever no cached entries are merged in.
        dataBaseActivityViewNum = 0;

        // Guarantees a non-null list for later callers such as pull-up and onActivityResult.
        if (mActivityViews == null) {
            mActivityViews = new ArrayList<ActivityView>();
        } else {
            for (int i = 0; i < mActivityViews.size(); i++) {
                if (mActivityViews.get(i).isSql()) {
                    mActivityViews.remove(mActivityViews.get(i));
                }
            }
        }
        List<UploadEventCache> mUploadEventCache = null;
        List<ActivityView> ActivityViewList = new ArrayList<ActivityView>();
        if (mUploadEventCache != null && mUploadEventCache.size() > 0) {
            for (int i = 0; i < mUploadEventCache.size(); i++) {
                ActivityView ActivityView = new ActivityView();
                ActivityView.setSql(true);
                List<String> photoPaths = new ArrayList<String>();
                List<Integer> photoAngles = new ArrayList<Integer>();

                // The stored path string has its first and last characters dropped; for example
                // "[a.jpg]" becomes "a.jpg". The string therefore needs at least two characters.
                if (mUploadEventCache.get(i).getmPhotoPath() != null) {
                    ActivityView.setActivityPicturePath(mUploadEventCache.get(i).getmPhotoPath()
                            .substring(1, mUploadEventCache.get(i).getmPhotoPath().length() - 1));
                    ActivityView.setActivityPictureAngle(mUploadEventCache.get(i).getmPhotoAngle());
                }
                // A missing date leaves the entry's date unset instead of building a Date from
                // null.
                if (mUploadEventCache.get(i).getActivityDate() != null) {
                    ActivityView.setActivityDate(new Date(mUploadEventCache.get(i).getActivityDate()));
                }
                ActivityView.setSql(true);
                ActivityView.setActivityContent(mUploadEventCache.get(i).getActivityContent());
                ActivityViewList.add(ActivityView);
            }
            // Set before insertion so that pull-up page math excludes exactly these entries; for
            // example 2 cached plus 10 server entries still give page 2.
            dataBaseActivityViewNum = ActivityViewList.size();
            for (ActivityView activityView : mActivityViews) {
                if (activityView.isSql()) {
                    mActivityViews.remove(activityView);
                }
            }
            // Inserting at index 0 keeps local entries ahead of all server entries, which the
            // offset in the pull-up page calculation assumes.
            mActivityViews.addAll(0, ActivityViewList);
            if (!listView.getRefreshableView().isStackFromBottom()) {
                listView.getRefreshableView().setStackFromBottom(true);
            }
            // Whatever the prior state, the list ends with stackFromBottom set to false before the
            // adapter is refreshed.
            listView.getRefreshableView().setStackFromBottom(false);
            mEventAdapter.fresh(mActivityViews);
        }
    }

    /**
     * Loads the next page on a background thread through Spring RestTemplate instead of Volley,
     * and appends it to mActivityViews in onPostExecute.
     */
    class BrisaniaGetMoreEvent extends AsyncTask<Void, Void, List<ActivityView>> {
        private int pageNo;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<ActivityView> doInBackground(Void... params) {

            if (mActivityViews == null) {
                pageNo = 1;
            } else {
                // Unlike the pull-up path, the page here comes from the full list size with no
                // offset for local entries; for example 20 entries give page 3.
                pageNo = mActivityViews.size() / pageSize + 1;
            }
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                // Adds a string and a Jackson JSON converter, so the body can be read directly as
                // an ActivityView array.
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // The URI variables fill the placeholders in order: tid, pageNo, pageSize, then
                // timePoint plus mTimeDifference.
                ResponseEntity<ActivityView[]> response = restTemplate.exchange(
                        "http://api.sample.example/mobile/activity?tid={tid}&activityType=event&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}",
                        HttpMethod.GET, requestEntity, ActivityView[].class, tid, pageNo, pageSize, timePoint
                                + mTimeDifference);
                mHttpStatusCode = response.getStatusCode().value();
                return Arrays.asList(response.getBody());
            } catch (RestClientException e) {
                // Any RestClientException is turned into status -1 and a null result, which
                // onPostExecute reports as a network failure.
                mHttpStatusCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ActivityView> mActivityView) {
            listView.onRefreshComplete();
            // Branches in order: network failure, status 200 with items (append and refresh), then
            // status 200 with no items (end of data); other statuses only close the indicator.
            if (mHttpStatusCode == -1) {
                showBrisaniaHintLast("网络不给力哦~");
            } else if (mHttpStatusCode == 200 && mActivityView != null && mActivityView.size() > 0) {
                mActivityViews.addAll(new ArrayList<ActivityView>(mActivityView));
                mEventAdapter.fresh(mActivityViews);
                getdata = true;
                noMoreEvent = false;
                // A partial page marks the end of data; for example 4 items with pageSize 10.
                if (mActivityView.size() != pageSize) {
                    noMoreEvent = true;
                }
            } else if (mHttpStatusCode == 200) {
                // An empty page at status 200 ends paging without changing the list.
                showBrisaniaCenterToast("没有了哦～");
                getdata = false;
                noMoreEvent = true;
            }
        }
    }

}
