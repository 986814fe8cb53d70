/*
 * Shows one timeline's diary entries in a pull-to-refresh list whose layout is built entirely in
 * code. onCreate works out the timeline id, then fills the list either from the application cache
 * or from a Volley GET for page one. Pull-down reloads page one and replaces both the list and the
 * cache entry; pull-up asks for the next page and appends to it. Tapping an entry opens the detail
 * screen for a result, and that result edits or removes the entry and rewrites the cache. The
 * shared mDiaryViews list is changed in turn by the Volley callbacks, the AsyncTask post-execute
 * hooks and onActivityResult, all of which run on the main thread.
 */
package com.brisania.timeline.otherbaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.AdapterMenu;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryView;
import com.brisania.data.FamilyView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.timeline.otherbaby.adapter.AdapterOtherDiaryView;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.widgets.BrisaniaMenu;
import com.brisania.widgets.BrisaniaMenuBar;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * @description 他人主页旧版本
 */
@Deprecated
public class BrisaniaOtherDiaryFragment extends BrisaniaBase {

    private String mTopPosition;
    /**
     * Epoch milliseconds of the last successful load, starting at creation time. The Volley URLs
     * send it plus the inherited mTimeDifference; each successful response resets it to the
     * current time.
     */
    private Long timePoint;
    private long uid;
    /**
     * Maps user name to role name. BrisaniaGetFamilyMemberInfo fills it, and only when that
     * request returns 200 with a non-empty member list.
     */
    private HashMap<String, String> mFamilyRoleName;
    /**
     * Set back to true after each successful load of new or older entries.
     */
    private boolean getdata = true;
    /**
     * Registered as the inner ListView's empty view and hidden at first. The error listeners make
     * it visible only when the failed response still carries status 200.
     */
    private TextView EmptyViewText;
    /**
     * True once a page comes back with a size other than pageSize. While it is set, pull-up only
     * shows a toast and sends no request.
     */
    private boolean noMoreDiary = false;
    private RelativeLayout bottomLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout ListLayout;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private RelativeLayout.LayoutParams mEmptyViewTextRLP;

    private BrisaniaGetNewDiary mBrisaniaGetNewDiary;
    private BrisaniaGetMoreDiary mBrisaniaGetMoreDiary;
    private BrisaniaDiaryReceiver mBrisaniaDiaryReceiver;

    private BrisaniaTop mBrisaniaTop;

    /**
     * Backing list for the adapter. It is null until the cache or a response supplies it. Page-one
     * loads replace it, page loads append to it, the new-diary task prepends to it, and
     * onActivityResult edits it in place.
     */
    private List<DiaryView> mDiaryViews;
    private BrisaniaListView listView;

    private int pageNo;
    /**
     * Entries per page. It is used both in the query strings and to decide whether the last page
     * has been reached.
     */
    private int pageSize = 10;
    private View currentSelectView;
    private String mIndex;
    private Long tid;
    private String httpURL;
    private String MoreDiaryURL;
    private int mListViewIndex;
    private int mListViewTopPosition;
    private int lastFirstVisibleItem;
    private boolean noDiary;
    private boolean isMyBaby = true;
    /**
     * Set by BrisaniaGetNewDiary: true when the server reports no newer entries, false after some
     * were added.
     */
    private boolean noMoreNewDiary;
    private boolean isFirstVisibleItem = true;
    private AdapterOtherDiaryView mAdapterDiaryView;

    /**
     * Holds the current page-one request so that a new pull-down can cancel one still in flight
     * before sending another.
     */
    private BrisaniaHttpGet httpRequest;
    private BrisaniaHttpGet httpMoreRequest;

    private BrisaniaMenuBar mBrisaniaMenuBar;
    private BrisaniaMenu mBrisaniaMenu;
    private AdapterMenu mAdapterMenu;
    /**
     * Index into mDiaryViews of the last tapped row. onActivityResult uses it to find the entry it
     * must update.
     */
    private int mPosition;
    /**
     * Timeline passed in under the "TimelineView" extra. It supplies the timeline id and the
     * title, and the AsyncTask loaders read it without a null check.
     */
    private AllBabyView mAllBabyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        // Wrapping the current time in a Date and reading it back gives the same millisecond value
        // as currentTimeMillis.
        timePoint = new Date(System.currentTimeMillis()).getTime();
        uid = PreferencesUtils.getLong(this, "uid");
        // getExtras() is dereferenced directly, so this screen must be started with an intent that
        // carries extras.
        mAllBabyView = (AllBabyView) intent.getExtras().get("TimelineView");

        if (DebugConfig.debug) {
            Log.v("QiLog", "BrisaniaOtherDiaryFragment.onCreate uid ~~~ " + uid);
        }

        // A null attention status selects the view's own id as the timeline id; any other status
        // selects its timeline id instead.
        if (mAllBabyView != null) {
            if (mAllBabyView.getAttentionStatus() == null) {
                tid = mAllBabyView.getId();
            } else {
                tid = mAllBabyView.getTimelineId();
            }
        }
        // An explicit non-zero "tid" extra overrides the id taken from the view. A zero value
        // counts as absent.
        if (intent.getLongExtra("tid", 0) != 0) {
            tid = intent.getLongExtra("tid", 0);
        }

        if (DebugConfig.debug) {
            Log.v("QiLog", "com.brisania.deprecated.BrisaniaOtherDiaryFragment.onCreate ~~~ " + getJson(mAllBabyView));
        }

        // Assigns a date format field inherited from the base class.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");

        mainLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainLayoutRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutRLP);

        // Created here but never given parameters or added to mainLayout in this method.
        ListLayout = new RelativeLayout(this);

        // Needs an id because the list is laid out above it.
        bottomLayout = new RelativeLayout(this);
        bottomLayout.setId(ViewIdGenerator.getId());
        RelativeLayout.LayoutParams bottomLayoutRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutRLP.leftMargin = BrisaniaHelper.px2dip(40);
        bottomLayoutRLP.topMargin = BrisaniaHelper.px2dip(40);


        mainLayout.setId(ViewIdGenerator.getId());


        RelativeLayout.LayoutParams mInfoTextRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mInfoTextRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams bookRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bookRLP.topMargin = BrisaniaHelper.px2dip(140);

        RelativeLayout.LayoutParams bookTitleRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookTitleRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Top bar with a return icon. It starts with the app name and is retitled once entries
        // arrive.
        mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, getString(R.string.app_name), null);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);


        // The left button simply closes this screen.
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrisaniaOtherDiaryFragment.this.finish();
            }
        });

        // listView
        listView = new BrisaniaListView(this);

        // mDiaryViews is still null at this point. Entries reach the adapter later through
        // fresh(), either from the cache branch or from a response.
        mAdapterDiaryView = new AdapterOtherDiaryView(this, imageLoader, mDiaryViews);
        listView.setAdapter(mAdapterDiaryView);
        listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        // The "last refreshed" label starts with the current time. Each successful load updates it
        // from the new timePoint.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(System.currentTimeMillis())));

        listView.setPadding(0, 0, 0, 0);
        listView.setId(ViewIdGenerator.getId());

        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list sits between the top bar and bottomLayout, with a small top margin.
        ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        ListRLP.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        ListRLP.topMargin = BrisaniaHelper.px2dip(20);

        mainLayout.addView(listView, ListRLP);
        mainLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));


        // Positions reported by the pull-to-refresh list are one ahead of mDiaryViews. Tapping
        // position 3 opens entry index 2, and position 0 falls back to index 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(BrisaniaOtherDiaryFragment.this, BrisaniaDiaryDetailActivity.class);
                // Stored before the detail screen opens, so that its result can be matched back to
                // the same entry.
                mPosition = position - 1;
                if (position >= 1) {

                    intent.putExtra("did", mDiaryViews.get(position - 1).getId());
                } else {
                    intent.putExtra("did", mDiaryViews.get(position).getId());
                }

                // Request code 88 is the one case onActivityResult handles.
                startActivityForResult(intent, 88);

            }
        });


        mBrisaniaMenu = new BrisaniaMenu(this, mBrisaniaMenuBar);

        // 无缓存时加载第一页日记
        httpURL = "http://www.babydiary.example"
                + String.format(
                "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                uid, tid, 1, pageSize, timePoint + mTimeDifference);

        // Built here in every case but queued only when the cache has no entry for this timeline.
        httpRequest = new BrisaniaHttpGet(httpURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        timePoint = new Date(System.currentTimeMillis()).getTime();
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                                + lastTimeFormat.format(new Date(timePoint)));
                        try {
                            noMoreDiary = false;
                            // Jackson parses the JSON array into a new list that replaces the old
                            // one. Entries shown before the refresh are dropped.
                            mDiaryViews = new ObjectMapper().readValue(
                                    response,
                                    new TypeReference<List<DiaryView>>() {
                                    });
                            if (mDiaryViews != null) {
                                // A short page ends paging: 7 entries sets noMoreDiary, while
                                // exactly 10 leaves it false until a later page comes back short.
                                if (mDiaryViews.size() != pageSize) {
                                    noMoreDiary = true;
                                }
                            }

                            mAdapterDiaryView.fresh(
                                    BrisaniaOtherDiaryFragment.this,
                                    mDiaryViews);
                            // The cache key is "DiaryView" followed by tid. String.valueOf and
                            // plain concatenation build the same key, so this write matches the
                            // read done below.
                            BrisaniaApplication.getCache().put("DiaryView" + String.valueOf(tid), mDiaryViews);
                            // The title comes from the timeline name, then from the baby name,
                            // then from the "TimelineName" extra when no view was passed.
                            if (mAllBabyView != null) {
                                if (mAllBabyView.getTimelineName() != null) {
                                    mBrisaniaTop.setText(mAllBabyView.getTimelineName());
                                } else {
                                    mBrisaniaTop.setText(mAllBabyView.getName());
                                }
                            } else {
                                mBrisaniaTop.setText(intent.getStringExtra("TimelineName"));
                            }
                            listView.onRefreshComplete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every failure shows the network error face and closes the refresh indicator.
                showCryFace(BrisaniaOtherDiaryFragment.this, R.string.bad_network);
                listView.onRefreshComplete();
                if (volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 200) {
                        EmptyViewText.setVisibility(View.VISIBLE);
                    }

                }
            }

        }
        );

        // Reads the cached list under the same key that the success handlers and onActivityResult
        // write.
        mDiaryViews = (List<DiaryView>) BrisaniaApplication.getCache().getAsObject("DiaryView" + tid);

        if (DebugConfig.debug) {
            Log.v("QiLog", "BrisaniaOtherDiaryFragment.onCreate ~~~ " + getJson(mDiaryViews));
        }

        if (DebugConfig.debug) {
            Log.v("QiLog", "BrisaniaOtherDiaryFragment.onCreate tid ~~~ " + tid);
        }

        // A cache miss triggers the network load. A cache hit shows the stored entries, and
        // nothing new is fetched until the user pulls down.
        if (mDiaryViews == null) {
            BrisaniaVolley.addRequest(httpRequest);
        } else {
            // Wrapped in a new ArrayList so that the later addAll and remove calls work on a
            // growable list of this screen's own.
            mDiaryViews = new ArrayList<DiaryView>(mDiaryViews);
            mAdapterDiaryView.fresh(BrisaniaOtherDiaryFragment.this, mDiaryViews);
            if (mAllBabyView != null) {
                if (mAllBabyView.getTimelineName() != null) {
                    mBrisaniaTop.setText(mAllBabyView.getTimelineName());
                } else {
                    mBrisaniaTop.setText(mAllBabyView.getName());
                }
            } else {
                mBrisaniaTop.setText(intent.getStringExtra("TimelineName"));
            }
        }

        // Pull-down reloads page one; pull-up loads the next page. Both callbacks share
        // mDiaryViews, noMoreDiary and timePoint.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> baseListView) {
                // Cancels any page-one request still pending, so that an older response cannot
                // overwrite the newer one.
                if (httpRequest != null) {
                    httpRequest.cancel();
                }
                // Rebuilt on every pull, so it carries the timePoint of the last successful load.
                httpURL = "http://www.babydiary.example"
                        + String.format(
                        "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                        uid, tid, 1, pageSize, timePoint + mTimeDifference);

                httpRequest = new BrisaniaHttpGet(httpURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        timePoint = new Date(System.currentTimeMillis()).getTime();
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                                + lastTimeFormat.format(new Date(timePoint)));
                        try {
                            noMoreDiary = false;
                            mDiaryViews = new ObjectMapper().readValue(
                                    response,
                                    new TypeReference<List<DiaryView>>() {
                                    });
                            if (mDiaryViews != null) {
                                if (mDiaryViews.size() != pageSize) {
                                    noMoreDiary = true;
                                }
                            }
                            // Replaces the adapter contents and the cache with this fresh first
                            // page, as the initial load does.
                            mAdapterDiaryView.fresh(BrisaniaOtherDiaryFragment.this, mDiaryViews);
                            BrisaniaApplication.getCache().put("DiaryView" + String.valueOf(tid),
                                    mDiaryViews);

                            if (mAllBabyView != null) {
                                if (mAllBabyView.getTimelineName() != null) {
                                    mBrisaniaTop.setText(mAllBabyView.getTimelineName());
                                } else {
                                    mBrisaniaTop.setText(mAllBabyView.getName());
                                }
                            } else {
                                mBrisaniaTop.setText(intent.getStringExtra("TimelineName"));
                            }
                            listView.onRefreshComplete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showCryFace(BrisaniaOtherDiaryFragment.this, R.string.bad_network);
                        listView.onRefreshComplete();
                        if (volleyError.networkResponse != null) {
                            int statusCode = volleyError.networkResponse.statusCode;
                            if (statusCode == 200) {
                                EmptyViewText.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                }

                );

                BrisaniaVolley.addRequest(httpRequest);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> baseListView) {
                // When paging has ended, the indicator is closed and a toast shown after a
                // one-second delay, with no request sent.
                if (noMoreDiary == true) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 1000);
                } else {
                    if (mDiaryViews != null) {
                        // The next page number comes from the entries already held: 20 entries
                        // gives 20/10+1 = 3. After a deletion, 19 gives 19/10+1 = 2.
                        pageNo = mDiaryViews.size() / pageSize + 1;
                    } else {
                        pageNo = 1;
                    }

                    MoreDiaryURL = "http://www.babydiary.example"
                            + String.format(
                            "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                            uid, tid, pageNo, pageSize, timePoint + mTimeDifference);

                    // Each page request is kept in its own field, apart from the page-one request,
                    // so pull-down's cancel does not touch it.
                    httpMoreRequest = new BrisaniaHttpGet(MoreDiaryURL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    timePoint = new Date(System
                                            .currentTimeMillis()).getTime();
                                    listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                                            + lastTimeFormat.format(new Date(
                                            timePoint)));
                                    try {
                                        List<DiaryView> mDiaryView = new ObjectMapper()
                                                .readValue(
                                                        response,
                                                        new TypeReference<List<DiaryView>>() {
                                                        });
                                        // A short page sets noMoreDiary, but this handler never
                                        // clears it. Only a page-one load or BrisaniaGetMoreDiary
                                        // resets it.
                                        if (mDiaryView != null) {
                                            if (mDiaryView.size() != pageSize) {
                                                noMoreDiary = true;
                                            }
                                            // Covers the case where no cache hit or first response
                                            // has yet supplied a list.
                                            if (mDiaryViews == null) {
                                                mDiaryViews = new ArrayList<DiaryView>();
                                            }
                                            // Older entries are appended at the end. This handler
                                            // does not write the cache, so the cached list keeps
                                            // only the first page until onActivityResult stores
                                            // the whole list.
                                            mDiaryViews.addAll(mDiaryView);
                                            mAdapterDiaryView.fresh(BrisaniaOtherDiaryFragment.this, mDiaryViews);
                                        }
                                        listView.onRefreshComplete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(
                                        VolleyError volleyError) {
                                    showCryFace(BrisaniaOtherDiaryFragment.this, R.string.bad_network);
                                    listView.onRefreshComplete();
                                    if (volleyError.networkResponse != null) {
                                        int statusCode = volleyError.networkResponse.statusCode;
                                        if (statusCode == 200) {
                                            EmptyViewText
                                                    .setVisibility(View.VISIBLE);
                                        }

                                    }
                                }

                            });
                    BrisaniaVolley.addRequest(httpMoreRequest);
                }
            }
        });

        // Added to the window on top of the content and registered as the list's empty view. It
        // stays hidden unless an error listener shows it.
        EmptyViewText = new TextView(this);
        EmptyViewText.setText("Ta没有公开的日志哦");
        EmptyViewText.setTextSize(24);
        EmptyViewText.setGravity(Gravity.CENTER);
        EmptyViewText
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        mEmptyViewTextRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mEmptyViewTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addContentView(EmptyViewText, mEmptyViewTextRLP);
        listView.getRefreshableView().setEmptyView(EmptyViewText);
        EmptyViewText.setVisibility(View.GONE);

        // Sets the code-built layout as the activity's content.
        setContentView(mainLayout);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    // 收到 FRESH 广播时拉取新日记
    public class BrisaniaDiaryReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("Option") != null) {
                if (intent.getStringExtra("Option").equals("FRESH")) {
                    new BrisaniaGetNewDiary().execute();
                }
            }
        }
    }

    /***
     * 获取宝宝家庭人名字与关系
     */
    class BrisaniaGetFamilyMemberInfo extends
            AsyncTask<String, Void, List<FamilyView>> {
        /**
         * This field shadows the outer uid. It holds the string parameter used in the URI
         * template.
         */
        String uid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<FamilyView> doInBackground(String... params) {
            List<FamilyView> mFamilyView = null;
            try {
                uid = params[0];
                // Sends the inherited requestHeaders. The added converters let RestTemplate map
                // the JSON body straight to a FamilyView array.
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                ResponseEntity<FamilyView[]> response = restTemplate.exchange(
                        "https://www.babydiary.example/mobile/family/members?uid={uid}", HttpMethod.GET, requestEntity,
                        FamilyView[].class, uid);
                // The status goes into the inherited mHttpStatusCode. A RestClientException sets
                // it to -1, and onPostExecute branches on it.
                mHttpStatusCode = response.getStatusCode().value();
                // Arrays.asList gives a fixed-size list view of the returned array.
                mFamilyView = Arrays.asList(response.getBody());

            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
            }

            return mFamilyView;
        }

        @Override
        protected void onPostExecute(List<FamilyView> mFamilyView) {
            // -1 shows a network hint; a 200 with members builds the map; any other status is
            // ignored.
            if (mHttpStatusCode == -1) {
                showBrisaniaHintLast("网络不给力哦~");
            } else if (mHttpStatusCode == 200) {
                if (mFamilyView != null && mFamilyView.size() > 0) {
                    mFamilyRoleName = getRoleNameData(mFamilyView);
                }
            }
        }
    }

    /**
     * Builds a user name to role name map. Later members with the same user name overwrite earlier
     * ones, and an empty list gives an empty map.
     */
    private HashMap<String, String> getRoleNameData(List<FamilyView> mBabyInfo) {
        HashMap<String, String> mData = new HashMap<String, String>();
        int s = mBabyInfo.size();
        if (s > 0) {
            for (int i = 0; i < s; i++) {
                mData.put(mBabyInfo.get(i).getUserName(), mBabyInfo.get(i)
                        .getRoleName());
            }
        }
        return mData;
    }

    /***
     * 获取新日记
     */
    class BrisaniaGetNewDiary extends AsyncTask<Void, Void, List<DiaryView>> {
        private int pageNo;
        /**
         * Shadows the outer tid. The timeline id is worked out again from mAllBabyView, so this
         * task needs that view and ignores a bare "tid" extra.
         */
        long tid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DiaryView> doInBackground(Void... voids) {
            List<DiaryView> mDiaryView = null;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                if (mDiaryViews == null) {
                    pageNo = 1;
                } else {
                    // Same page arithmetic as pull-up: 30 held entries gives page 4.
                    pageNo = mDiaryViews.size() / pageSize + 1;
                }

                if (mAllBabyView.getAttentionStatus() == null) {
                    tid = mAllBabyView.getId();
                } else {
                    tid = mAllBabyView.getTimelineId();
                }

                // RestTemplate fills the URI variables in order. timePoint is sent as is, without
                // mTimeDifference.
                ResponseEntity<DiaryView[]> response = restTemplate.exchange(
                        "http://www.babydiary.example"
                                + "/mobile/timeline/diary/new?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}", HttpMethod.GET,
                        requestEntity, DiaryView[].class, uid, tid, pageNo, pageSize, timePoint);
                mHttpStatusCode = response.getStatusCode().value();
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                    + response.getStatusCode());
                }

                mDiaryView = Arrays.asList(response.getBody());

            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
            }

            return mDiaryView;
        }

        @Override
        protected void onPostExecute(List<DiaryView> mDiaryView) {
            // Closes the refresh indicator whatever the outcome.
            listView.onRefreshComplete();
            if (mHttpStatusCode == -1) {
                showBrisaniaHintLast("网络不给力哦~");
            } else if (mHttpStatusCode == 200) {
                if (mDiaryView != null && mDiaryView.size() > 0) {
                    // Only a non-empty result moves timePoint and the label. An empty 200 instead
                    // sets noMoreNewDiary and shows a toast.
                    timePoint = new Date(System.currentTimeMillis()).getTime();
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                            + lastTimeFormat.format(new Date(timePoint)));
                    // addAll at index 0 puts the new entries, in server order, ahead of the
                    // existing ones. mDiaryViews must already be non-null here.
                    mDiaryViews.addAll(0, new ArrayList<DiaryView>(mDiaryView));
                    mAdapterDiaryView.fresh(BrisaniaOtherDiaryFragment.this,
                            mDiaryViews);
                    getdata = true;
                    noMoreNewDiary = false;
                } else {
                    showBrisaniaTopToast("没有了哦～");
                    noMoreNewDiary = true;
                }
            }
        }
    }

    /***
     * 获取更多日记
     */
    class BrisaniaGetMoreDiary extends AsyncTask<Void, Void, List<DiaryView>> {
        private int pageNo;
        long tid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DiaryView> doInBackground(Void... voids) {
            List<DiaryView> mDiaryView = null;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                if (mDiaryViews == null) {
                    pageNo = 1;
                } else {
                    pageNo = mDiaryViews.size() / pageSize + 1;
                }

                // Takes the timeline id from mAllBabyView with the same attention-status rule used
                // in onCreate.
                if (mAllBabyView.getAttentionStatus() == null) {
                    tid = mAllBabyView.getId();
                } else {
                    tid = mAllBabyView.getTimelineId();
                }

                ResponseEntity<DiaryView[]> response = restTemplate.exchange(
                        "http://www.babydiary.example"
                                + "/mobile/timeline/diary?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}", HttpMethod.GET,
                        requestEntity, DiaryView[].class, uid, tid, pageNo, pageSize, timePoint);
                mHttpStatusCode = response.getStatusCode().value();
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                    + response.getStatusCode());
                }

                mDiaryView = Arrays.asList(response.getBody());

            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
            }

            return mDiaryView;
        }

        @Override
        protected void onPostExecute(List<DiaryView> mDiaryView) {
            listView.onRefreshComplete();
            if (mHttpStatusCode == -1) {
                showBrisaniaHintLast("网络不给力哦~");
            } else if (mHttpStatusCode == 200) {
                if (mDiaryView != null && mDiaryView.size() > 0) {
                    // Appends to the existing list, which must be non-null. Like pull-up, it does
                    // not write the cache.
                    mDiaryViews.addAll(new ArrayList<DiaryView>(mDiaryView));
                    mAdapterDiaryView.fresh(BrisaniaOtherDiaryFragment.this,
                            mDiaryViews);
                    getdata = true;
                    // Cleared first and then set again for a short page: 10 entries leaves paging
                    // open, 4 closes it.
                    noMoreDiary = false;
                    if (mDiaryView.size() != pageSize) {
                        noMoreDiary = true;
                    }
                } else {
                    // An empty 200 result also ends paging.
                    showBrisaniaCenterToast("没有了哦");
                    noMoreDiary = true;
                }
            }
        }
    }


    /**
     * Applies what the detail screen reports about the tapped entry, then writes the whole list,
     * appended pages included, back to the cache.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 88:
                    // The index is checked against the current size, because the list may have
                    // been replaced or shortened while the detail screen was open.
                    if (mPosition < mDiaryViews.size()) {
                        // Delete
                        if (data.getBooleanExtra("delete", false)) {
                            // A "delete" result removes the entry, which shifts later entries up
                            // by one.
                            mDiaryViews.remove(mPosition);
                        } else {
                            // Set praise
                            DiaryView diaryView = mDiaryViews.get(mPosition);

                            // Each extra uses the entry's current value as its default, so a count
                            // or flag the detail screen did not send stays as it was.
                            diaryView.setFavorCount(data.getIntExtra("praiseCount", diaryView.getFavorCount()));
                            diaryView.setCommentCount(data.getIntExtra("commentCount", diaryView.getCommentCount()));
                            diaryView.setIsFavor(data.getBooleanExtra("praise", diaryView.getIsFavor()));
                        }
                        mAdapterDiaryView.fresh(this, mDiaryViews);
                        // Stores the edited list under the same key that the page-one loads write
                        // and that onCreate reads.
                        BrisaniaApplication.getCache().put("DiaryView" + tid, mDiaryViews);
                    }

                    break;

            }

        }

        // The base class still gets every result, including ones this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
