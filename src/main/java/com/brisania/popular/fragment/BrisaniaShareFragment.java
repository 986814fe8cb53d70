/*
 * Builds a pull-to-refresh feed screen whose list carries two header pagers above the diary
 * entries: an auto-rotating advertisement banner and a row of section entries. onCreate builds the
 * whole view tree once and fires three HTTP requests: a paged popular-diary list, a time-flow page
 * and the banner list. Pull-down repeats all three from page 1, and pull-up appends the next diary
 * page until a short page sets noMoreDiary. A tapped row opens the diary detail screen with
 * request code 233 for a diary or 234 for one of the first two time-flow rows, and
 * onActivityResult removes or updates that entry through mPosition. Banner rotation runs on a
 * background thread that advances the shared what counter every five seconds and hands the index
 * to viewHandler; touching the banner pauses it and onDestroy ends it.
 */
package com.brisania.popular.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.adapter.AdapterMenu;
import com.brisania.data.AdvertiseView;
import com.brisania.data.DiaryView;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.rest.PageResponse;
import com.brisania.main.BrisaniaFragment;
import com.brisania.popular.adapter.AdapterPopularDiaryView;
import com.brisania.popular.adapter.AreaSelPagerAdapter;
import com.brisania.popular.adapter.BannerPagerAdapter;
import com.brisania.popular.data.AreaSelPagerItem;
import com.brisania.popular.entities.TimeFlowResponse;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Marked deprecated. All views, adapters and requests are set up in onCreate, so onCreateView only
 * hands back the layout built there.
 */
@Deprecated
public class BrisaniaShareFragment extends BrisaniaFragment {

    private static final String TAG = "BrisaniaShareFragment";

    private static ExecutorService exec = Executors.newSingleThreadExecutor();

    private Context context;
    /**
     * mainLayout is the root returned by onCreateView. bottomLayout only receives an id, which the
     * list's ABOVE rule refers to.
     */
    private RelativeLayout mainLayout, bottomLayout;
    private BrisaniaTop mBrisaniaTop;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP, mEmptyViewTextRLP;

    private AdapterMenu mAdapterMenu;
    private AdapterPopularDiaryView mAdapterDiaryView;

    private BrisaniaListView listView;
    private BrisaniaHttpGet httpRequests;
    private DisplayImageOptions options;

    // 数据(日记)
    private List<DiaryView> mDiaryViews;
    /**
     * Whenever this list is non-empty, the click listener treats ids 0 and 1 as time-flow rows and
     * shifts every later id down by two into mDiaryViews.
     */
    private List<TimeFlowView> mTimeflowViews;

    private List<AdvertiseView> mAdvertiseViews;

    // banner相关变量
    private View bannerHeaderView;
    private ViewPager bannerPagers;
    private BannerPagerAdapter bannerPagerAdapter;
    private LayoutInflater inflater;
    /**
     * Holds one indicator dot per advertisement and is rebuilt by initBannerPoint. The dot at what
     * modulo the array length gets the focus drawable and all others get the blur drawable.
     */
    private ImageView[] imageViews;
    private ViewGroup viewPoints;
    private ImageView imageView;
    /**
     * Holds the banner page index shared by the rotation thread, viewHandler and the page
     * listener. It grows past the ad count and is reduced modulo the dot count to find the active
     * dot.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * Cleared while a finger is down or moving on the banner so the rotation loop stops sending
     * pages, and set again on release.
     */
    private boolean isContinue = true;
    /**
     * Lets repeated banner loads, one per pull-down, start only a single rotation thread.
     */
    private boolean isFirstStart = true;
    /**
     * Volatile so the rotation thread sees the stop set by onDestroy and leaves its loop.
     */
    private volatile boolean isBannerStopped = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. The rotation thread passes the target page as msg.what, and this
     * handler applies it to the pager so the background thread never touches the ViewPager.
     * Exceptions from setCurrentItem are only printed.
     */
    private final Handler viewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                bannerPagers.setCurrentItem(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View areaHeaderView;
    private ViewPager areaPagers;
    private AreaSelPagerAdapter areaSelPagerAdapter;
    private List<AreaSelPagerItem> areas;
    private TextView EmptyViewText;
    private String MoreDiaryURL;
    private boolean getdata = true;
    /**
     * Set when a diary page does not hold exactly pageSize entries. Pull-up then stops requesting
     * and only shows a toast, and every page-1 load resets it.
     */
    private boolean noMoreDiary = false;
    private PageResponse<TimeFlowView> pageResponse;
    private TimeFlowResponse timeFlowResponse;
    /**
     * Sent as the page size in every diary and time-flow URL, and compared with each response's
     * length to detect the last page.
     */
    private int pageSize = 10;
    /**
     * Page number for the time-flow requests; nothing in this class changes it from 1.
     */
    private int curPage = 1;
    /**
     * Next diary page for pull-up, derived from how many diaries are already loaded.
     */
    private int pageNo;
    /**
     * Index of the tapped entry, in mDiaryViews for request 233 or in mTimeflowViews for request
     * 234, read back in onActivityResult.
     */
    private int mPosition;
    /**
     * Millisecond time of the last successful diary load, shown in the pull-to-refresh "last
     * refreshed" label.
     */
    private Long timePoint ;
    private Long uid ;
    private String httpURL;
    private BrisaniaHttpGet httpMoreRequest;
    private boolean switchFlag = false;

    @SuppressWarnings({"MagicConstant", "RedundantCast"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        inflater = LayoutInflater.from(context);
        timePoint = new Date(System.currentTimeMillis()).getTime();
        // Falls back to 0 when no uid is stored. The value goes into the time-flow URL.
        uid = PreferencesUtils.getLong(getActivity(), "uid", 0L);
        // Read before initAreaSelHeader runs, because getAreaSelPagerItems uses it to decide
        // whether a fourth section entry is added.
        switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
        mainLayout = new RelativeLayout(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which is what the MagicConstant suppression
        // covers.
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        bottomLayout = new RelativeLayout(getActivity());
        bottomLayout.setId(ViewIdGenerator.getId());

        mainLayout.setId(ViewIdGenerator.getId());
        mBrisaniaTop = new BrisaniaTop(getActivity(), null,
                R.string.baby_share, null);
        mBrisaniaTop.setId(ViewIdGenerator.getId());

        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(-1, -2);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
        mBrisaniaTop.getmLeftBtn().setVisibility(View.GONE);

        timePoint = new Date(System.currentTimeMillis()).getTime();
        dateformat = new SimpleDateFormat("yyyy-MM-dd");

        // Shared display options for banner and section images: a colour while loading, fallback
        // drawables for an empty URI or a failure, and memory and disk caching. RGB_565 uses two
        // bytes per pixel instead of four, and the fade runs for zero milliseconds.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.defaultimg)
                .showImageOnFail(R.drawable.event_picture_hold)
                .showImageOnLoading(R.color.rgb_234_234_234)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .considerExifParams(true).build();

        // The list must exist before the two init calls below, since both add header views to its
        // inner ListView.
        listView = new BrisaniaListView(getActivity());

        // The banner header is added first, so it sits above the section pager in the list.
        initBannerHeader();
        initAreaSelHeader();

        // 获取轮播图片信息
        getList();

        // 设置日记View
        mDiaryViews = new ArrayList<DiaryView>();
        mTimeflowViews = new ArrayList<TimeFlowView>();

        // The adapter holds both lists by reference. The request callbacks clear and refill them
        // in place and then call notifyDataSetChanged, so the list fields must never be
        // reassigned.
        mAdapterDiaryView = new AdapterPopularDiaryView(getActivity(),
                mDiaryViews, mTimeflowViews);
        listView.setAdapter(mAdapterDiaryView);

        listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                + lastTimeFormat.format(new Date(System.currentTimeMillis())));
        listView.setPadding(0, 0, 0, 0);

        listView.setId(ViewIdGenerator.getId());
        // Fills the space between the title bar and bottomLayout.
        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(-1, -1);
        ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        ListRLP.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        mainLayout.addView(listView, ListRLP);
        mainLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));

        // 详情跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Worked mapping: with no time-flow items, id 3 opens mDiaryViews[3]. With
                // time-flow items present, id 0 or 1 opens that time-flow entry, and id 5 opens
                // mDiaryViews[3].
                int idx = (int) (id);
                if (mTimeflowViews == null
                        || mTimeflowViews.size() == 0) {
                    Intent intent = new Intent(getActivity(),
                            BrisaniaDiaryDetailActivity.class);
                    intent.putExtra("did", mDiaryViews.get(idx).getId());
                    mPosition = idx;
                    startActivityForResult(intent, 233);

                } else if (mTimeflowViews != null && idx >= 2) {
                    Intent intent = new Intent(getActivity(),
                            BrisaniaDiaryDetailActivity.class);
                    intent.putExtra("did", mDiaryViews.get(idx - 2).getId());
                    mPosition = idx - 2;
                    startActivityForResult(intent, 233);

                } else if (mTimeflowViews != null && idx < 2) {
                    // The time-flow object itself is passed as a Serializable extra along with its
                    // id and a flag of 1, and the request code 234 tells onActivityResult which
                    // list mPosition indexes.
                    mPosition = idx;
                    Intent intent = new Intent();
                    intent.putExtra("timeFlowsFlag", 1);
                    intent.putExtra("timeflowView", (Serializable) mTimeflowViews.get(idx));
                    intent.putExtra("did", mTimeflowViews.get(idx).getId());
                    intent.setClass(getActivity(),
                            BrisaniaDiaryDetailActivity.class);
                    startActivityForResult(intent, 234);

                }
            }

        });

        //popularDiaryUrl分页获取数据
        httpURL = "http://www.sharehost.example"
                + String.format("/mobile/popular?pageNo=%s&pageSize=%s", 1, pageSize);

        // Loads diary page 1 with the BrisaniaApi headers. On success the list is cleared before
        // refilling, so this replaces whatever is shown rather than appending to it.
        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(httpURL, BrisaniaApi.volleyHeaders,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        timePoint = new Date(System.currentTimeMillis()).getTime();
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                                + lastTimeFormat.format(new Date(timePoint)));
                        try {
                            noMoreDiary = false;
                            mDiaryViews.clear();

                            List<DiaryView> temp = new ObjectMapper().readValue(response,
                                    new TypeReference<List<DiaryView>>() {
                                    });

                            mDiaryViews.addAll(temp);

                            // For example, with pageSize 10 a reply of 7 diaries sets noMoreDiary;
                            // exactly 10 leaves pull-up enabled.
                            if (temp != null && temp.size() != pageSize) {
                                noMoreDiary = true;
                            }
                            mAdapterDiaryView.notifyDataSetChanged();
                            listView.onRefreshComplete();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        showCryFace(getActivity(), R.string.bad_network);
                        listView.onRefreshComplete();
                        // The empty text is shown only for errors that still carry a 200 status
                        // and only once that view exists; other failures show just the bad-network
                        // face.
                        if (volleyError.networkResponse != null
                                && volleyError.networkResponse.statusCode == 200
                                && EmptyViewText != null) {
                            EmptyViewText.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        BrisaniaVolley.addRequest(httpRequest);

        //timeflow分页获取数据
        String timeflowUrl = String.format(
                "http://www.sharehost.example/api/diary/timeflow/share?s=%s&p=%s&uid=%s",
                pageSize,  curPage,uid,timePoint);

        // Requests time-flow page curPage for this uid. The reply is a wrapper whose page result
        // replaces mTimeflowViews.
        BrisaniaHttpGet httpRequest_timeflow = new BrisaniaHttpGet(timeflowUrl, BrisaniaApi.volleyHeaders,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            // Unknown JSON fields are ignored for this wrapper, while the diary
                            // lists use a default ObjectMapper.
                            timeFlowResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
                                    readValue(response, TimeFlowResponse.class);
                            pageResponse = timeFlowResponse.getPage();
                            // When the reply has no page object, the earlier time-flow items stay
                            // in place.
                            if (pageResponse != null) {
                                mTimeflowViews.clear();
                                mTimeflowViews.addAll(pageResponse.getResult());
                            }
                            mAdapterDiaryView.notifyDataSetChanged();
                            listView.onRefreshComplete();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
        BrisaniaVolley.addRequest(httpRequest_timeflow);

        // OnRefreshListener2 gives separate callbacks: pulling down reloads everything from page
        // 1, and pulling up appends the next diary page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Cancels a still-running reload and closes the spinner after one second, since a
                // cancelled Volley request delivers neither callback.
                if (httpRequests != null) {
                    httpRequests.cancel();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }

                //popularDiaryUrl分页获取数据
                httpURL = "http://www.sharehost.example"
                        + String.format("/mobile/popular?pageNo=%s&pageSize=%s", 1, pageSize);
                // Repeats the page-1 diary load from onCreate, storing it in httpRequests so the
                // next pull-down can cancel it. This request passes no BrisaniaApi headers.
                httpRequests = new BrisaniaHttpGet(httpURL,
                        new Response.Listener<String>() {


                            @Override
                            public void onResponse(String response) {
                                dismissProgressDialog();
                                timePoint = new Date(System.currentTimeMillis()).getTime();
                                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                                        + lastTimeFormat.format(new Date(timePoint)));
                                try {
                                    noMoreDiary = false;
                                    mDiaryViews.clear();

                                    List<DiaryView> temp = new ObjectMapper().readValue(response,
                                            new TypeReference<List<DiaryView>>() {
                                            });

                                    mDiaryViews.addAll(temp);

                                    if (temp != null && temp.size() != pageSize) {
                                        noMoreDiary = true;
                                    }
                                    mAdapterDiaryView.notifyDataSetChanged();
                                    listView.onRefreshComplete();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        showCryFace(getActivity(), R.string.bad_network);
                        listView.onRefreshComplete();
                        if (volleyError.networkResponse != null
                                && volleyError.networkResponse.statusCode == 200
                                && EmptyViewText != null) {
                            EmptyViewText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                );
                BrisaniaVolley.addRequest(httpRequests);

                //timeflow分页获取数据
                String timeflowUrl = String.format(
                        "http://www.sharehost.example/api/diary/timeflow/share?s=%s&p=%s&uid=%s",
                        pageSize, curPage,uid,timePoint);

                // Reloads the time-flow page the same way as onCreate; failures here are silently
                // ignored.
                BrisaniaHttpGet httpRequest_timeflow = new BrisaniaHttpGet(timeflowUrl,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    timeFlowResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
                                            readValue(response, TimeFlowResponse.class);
                                    pageResponse = timeFlowResponse.getPage();
                                    if (pageResponse != null) {
                                        mTimeflowViews.clear();
                                        mTimeflowViews.addAll(pageResponse.getResult());
                                    }
                                    mAdapterDiaryView.notifyDataSetChanged();

                                    listView.onRefreshComplete();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
                BrisaniaVolley.addRequest(httpRequest_timeflow);
                // 获取banner
                getList();
            }

            // Appends the next diary page unless the last reply was short.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Cancels an unfinished append so two replies cannot both land on the list.
                if (httpMoreRequest != null) {
                    httpMoreRequest.cancel();
                }

                // When no diaries are left, no request is sent. The spinner closes and a toast
                // appears after one second.
                if (noMoreDiary) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 1000);
                    return;
                }

                if (mDiaryViews != null) {
                    // Integer division: 20 loaded diaries at pageSize 10 give 20 / 10 + 1 = 3.
                    pageNo = mDiaryViews.size() / pageSize + 1;
                } else {
                    pageNo = 1;
                }
                MoreDiaryURL = "http://www.sharehost.example" + String.format("/mobile/popular?pageNo=%s&pageSize=%s",
                        pageNo, pageSize);
                httpMoreRequest = new BrisaniaHttpGet(MoreDiaryURL,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                timePoint = new Date(System.currentTimeMillis()).getTime();
                                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"
                                        + lastTimeFormat.format(new Date(timePoint)));
                                try {
                                    List<DiaryView> mDiaryView = new ObjectMapper().readValue(response,
                                            new TypeReference<List<DiaryView>>() {
                                            });
                                    // Unlike the page-1 loads this appends without clearing, and a
                                    // short page marks the end for later pulls.
                                    if (mDiaryView != null) {
                                        if (mDiaryView.size() != pageSize) {
                                            noMoreDiary = true;
                                        }

                                        mDiaryViews.addAll(mDiaryView);
                                        mAdapterDiaryView.notifyDataSetChanged();

                                    }
                                    listView.onRefreshComplete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showCryFace(getActivity(), R.string.bad_network);
                        listView.onRefreshComplete();
                        if (volleyError.networkResponse != null
                                && volleyError.networkResponse.statusCode == 200
                                && EmptyViewText != null) {
                            EmptyViewText.setVisibility(View.VISIBLE);
                        }
                    }
                }

                );
                BrisaniaVolley.addRequest(httpMoreRequest);
            }
        });

    }

    @SuppressWarnings("MagicConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The size check guards against the list having shrunk, for example through a reload,
        // while the detail screen was open.
        if (resultCode == Activity.RESULT_OK && requestCode == 233 && mPosition < mDiaryViews.size()) {
            if (data.getBooleanExtra("delete", false)) {
                mDiaryViews.remove(mPosition);
                mAdapterDiaryView.notifyDataSetChanged();
            }
        }
        // Only positions 0 and 1 map to time-flow rows, matching the click listener.
        if (resultCode == Activity.RESULT_OK && requestCode == 234 && mPosition < 2) {
            if (data.getBooleanExtra("delete", false)) {
                mTimeflowViews.remove(mPosition);
                mAdapterDiaryView.notifyDataSetChanged();
            }
        }

        // 已删除的条目不再更新计数
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && !data.getBooleanExtra("delete", false)) {
            // Each count falls back to its current value when the detail screen did not return
            // that extra.
            DiaryView mDiaryView = mDiaryViews.get(mPosition);
            mDiaryView.setFavorCount(data.getIntExtra("praiseCount", mDiaryView.getFavorCount()));
            mDiaryView.setCommentCount(data.getIntExtra("commentCount", mDiaryView.getCommentCount()));
            mDiaryView.setIsFavor(data.getBooleanExtra("praise", mDiaryView.getIsFavor()));
            mAdapterDiaryView.notifyDataSetChanged();
        }

        if (requestCode == 234 && resultCode == Activity.RESULT_OK && !data.getBooleanExtra("delete", false)) {
            TimeFlowView mDiaryView = mTimeflowViews.get(mPosition);
            mDiaryView.setFavorCount(data.getIntExtra("praiseCount", mDiaryView.getFavorCount()));
            mDiaryView.setCommentCount(data.getIntExtra("commentCount", mDiaryView.getCommentCount()));
            mDiaryView.setIsFavor(data.getBooleanExtra("praise", mDiaryView.getIsFavor()));
            mAdapterDiaryView.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns the same mainLayout built in onCreate, or no view at all when there is no container
     * to attach to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return mainLayout;
    }

    /**
     * 分区选择模块
     */
    private void initAreaSelHeader() {
        areaHeaderView = inflater.inflate(R.layout.header_found, null);
        areaPagers = (ViewPager) areaHeaderView
                .findViewById(R.id.vp_area);
        // Added with isSelectable false, so header rows do not act as list items.
        listView.getRefreshableView().addHeaderView(areaHeaderView, null,false);

        // Builds the fixed entries, which depend on switchFlag having been read already.
        areas = getAreaSelPagerItems();
        areaSelPagerAdapter = new AreaSelPagerAdapter(context, areas, imageLoader,
                options);
        areaPagers.setAdapter(areaSelPagerAdapter);

    }

    /**
     * banner
     */
    private void initBannerHeader() {
        bannerHeaderView = inflater.inflate(R.layout.header_banner, null);
        bannerPagers = (ViewPager) bannerHeaderView
                .findViewById(R.id.vp_banner);
        viewPoints = (ViewGroup) bannerHeaderView
                .findViewById(R.id.vg_point);
        bannerPagers.setOnPageChangeListener(new NavigationPageChangeListener());
        bannerPagers.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Returning false leaves the touch to the pager, so manual swiping still works while
        // rotation pauses.
        bannerPagers.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        //banner大小
        bannerHeaderView.setMinimumHeight(getAdjustment().calculateCurrentNormalSizeViaHeight(360));
        // The minimum height is scaled from 360 by getAdjustment. The banner is added as a header
        // before the section header.
        listView.getRefreshableView().addHeaderView(bannerHeaderView, null,false);

        // Reset so the first banner reply starts the rotation thread.
        isFirstStart = true;
        mAdvertiseViews = new ArrayList<AdvertiseView>();

        // Starts with an empty ad list; getList later swaps in a fresh adapter with the downloaded
        // ads.
        bannerPagerAdapter = new BannerPagerAdapter(context, mAdvertiseViews, imageLoader,
                options);
        bannerPagers.setAdapter(bannerPagerAdapter);

        bannerPagers.setCurrentItem(0);
    }

    /**
     * Rebuilds the indicator dots for the current ad list, resets what to a starting page and
     * starts rotation on the first call.
     */
    private void initBannerPoint() {
        if (mAdvertiseViews.size() == 0) {
            what = new AtomicInteger(0);
        } else {
            // The start index is a multiple of the ad count, so it maps to dot 0. For example, 4
            // ads give 400, and 400 % 4 = 0.
            what = new AtomicInteger(mAdvertiseViews.size() * 100);
        }
        viewPoints.removeAllViews();

        imageViews = new ImageView[mAdvertiseViews.size()];

        for (int i = 0; i < mAdvertiseViews.size(); i++) {
            imageView = new ImageView(context);
            // Dot size and side padding are scaled from 18 and 5 by getAdjustment so they follow
            // the screen width.
            int width = getAdjustment().calculateCurrentNormalSizeViaWidth(18);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            int padding = getAdjustment().calculateCurrentNormalSizeViaWidth(5);
            imageView.setPadding(padding, 0, padding, 0);
            imageViews[i] = imageView;

            // Dot 0 starts focused; the loop after the thread start sets the final focus from
            // what.
            if (i == 0) {
                imageViews[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.dot_focus));
            } else {
                imageViews[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.dot_blur));
            }

            viewPoints.addView(imageViews[i]);
        }

        // Moves the pager to the start index before any rotation message arrives.
        bannerPagers.setCurrentItem(what.get());

        // Later banner reloads reuse the running thread, which reads the what field fresh on each
        // pass and so follows the new counter.
        if (isFirstStart) {

            // 自动轮播
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sends the current index, then increments it and sleeps five
                    // seconds. For example, with what at 400 page 400 is shown, what becomes 401,
                    // and page 401 follows five seconds later.
                    while (!isBannerStopped) {
                        if (isContinue) {
                            viewHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            }).start();
            isFirstStart = false;
        }

        // Marks the dot for what modulo the dot count as focused and blurs the rest.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setImageDrawable(getResources().getDrawable(
                    R.drawable.dot_focus));
            if ((what.get()) % imageViews.length != i) {
                imageViews[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.dot_blur));
            }

        }

    }

    /**
     * Ends the rotation loop and drops queued page messages so the handler no longer moves a
     * destroyed pager.
     */
    @Override
    public void onDestroy() {
        isBannerStopped = true;
        viewHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Increments the page counter and then blocks the calling thread for five seconds, so it must
     * only run on the rotation thread.
     */
    private void whatOption() {
        what.incrementAndGet();
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取banner广告列表
     */
    private void getList() {
        // Fetches the banner advertisement list on each call, from onCreate and from every
        // pull-down. Failures are only logged.
        String adverUrl = "http://www.sharehost.example/openmobile/advertise";

        BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(adverUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Assigns a new list to mAdvertiseViews, which the previous adapter
                            // does not see. That is why a new adapter is built and set here.
                            mAdvertiseViews = new ObjectMapper().readValue(response, new TypeReference<List<AdvertiseView>>() {
                            });
                            bannerPagerAdapter = new BannerPagerAdapter(
                                    context, mAdvertiseViews, imageLoader,
                                    options);
                            bannerPagers.setAdapter(bannerPagerAdapter);
                            // Runs after the adapter swap so the dots and start index match the
                            // new ad count.
                            initBannerPoint();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "msg" + volleyError.getMessage());
            }
        });

        BrisaniaVolley.addRequest(httpRequests);
    }


    private List<AreaSelPagerItem> getAreaSelPagerItems() {
        List<AreaSelPagerItem> areas = new ArrayList<AreaSelPagerItem>();

        AreaSelPagerItem wenxue = new AreaSelPagerItem();
        wenxue.setImageUrl("drawable://" + R.drawable.baby_found_learn_btn);
        wenxue.setName("问学");
        areas.add(wenxue);

        AreaSelPagerItem activity = new AreaSelPagerItem();
        activity.setImageUrl("drawable://" + R.drawable.baby_found_activity_btn);
        activity.setName("活动");
        areas.add(activity);

        AreaSelPagerItem read = new AreaSelPagerItem();
        read.setImageUrl("drawable://" + R.drawable.baby_found_read_btn);
        read.setName("阅读");
        areas.add(read);

        if (switchFlag) {
            AreaSelPagerItem exchange = new AreaSelPagerItem();
            exchange.setImageUrl("drawable://" + R.drawable.baby_found_btn_gift);
            exchange.setName("兑换礼物");
            areas.add(exchange);
        }

        return areas;
    }

    /**
     * Keeps the indicator dots and the shared counter in step with the page shown.
     */
    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reduces the large page index to a dot index. For example, page 402 with 4 dots gives
            // dot 2.
            int pos = position % imageViews.length;
            // Storing the position makes rotation continue from the page the user swiped to
            // instead of jumping back.
            what.getAndSet(position);

            for (int i = 0; i < imageViews.length; i++) {

                imageViews[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.dot_focus));

                if (pos != i) {
                    imageViews[i].setImageDrawable(getResources().getDrawable(
                            R.drawable.dot_blur));
                }

            }

        }
    }
}
