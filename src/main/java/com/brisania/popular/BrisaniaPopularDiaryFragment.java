/*
 * Builds a screen of family and friends' diary updates, entirely in code, around a pull-to-refresh
 * list. At creation it shows any list cached under "news", then always queues a request for page
 * one. Pulling down reloads page one, and pulling up appends the next page. The three response
 * handlers share mDiaryViews, noMoreDiary and timePoint: first-page handlers replace the list and
 * the cache, while the load-more handler appends to the list. Tapping a row opens the diary detail
 * activity with that entry passed as a serializable extra, and a centered text view serves as the
 * list's empty view and error hint.
 */
package com.brisania.popular;

import android.content.Intent;
import android.graphics.Color;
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
import com.brisania.deprecated.AdapterFriendTrendsView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on BrisaniaBase for progress dialogs, toasts, showCryFace and the lastTimeFormat used in
 * the refresh labels.
 */
public class BrisaniaPopularDiaryFragment extends BrisaniaBase {

    private BrisaniaTop mBrisaniaTop;
    private RelativeLayout mainLayout;
    private RelativeLayout ListLayout;
    private BrisaniaListView listView;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private AdapterFriendTrendsView mAdapterDiaryView;
    /**
     * Entries on screen. The cache or first-page responses replace the list, pull-up responses
     * grow it in place, and the row click listener reads it by position. It is null until the
     * cache or a response fills it.
     */
    private List<DiaryView> mDiaryViews;
    private AdapterMenu mAdapterMenu;

    private RelativeLayout bottomLayout;
    private SimpleDateFormat dateformat;
    private TextView EmptyViewText;
    private RelativeLayout.LayoutParams mEmptyViewTextRLP;

    private boolean getdata = true;
    /**
     * Set when a response holds a count other than pageSize, such as 7 with a page size of 10.
     * First-page responses clear it, and while it is set a pull-up sends no request.
     */
    private boolean noMoreDiary = false;
    /**
     * Page asked for by pull-up, derived from how many entries are loaded.
     */
    private int pageNo;
    private int pageSize = 10;

    /**
     * Kept so it can be cancelled at the next pull-up, so at most one load-more request is
     * pending.
     */
    private BrisaniaHttpGet httpMoreRequest;// 加载更多日记请求
    /**
     * Latest pull-down request. It stays null until the first pull-down, so the first pull skips
     * the cancel and the delayed completion.
     */
    private BrisaniaHttpGet httpRequests;
    private String httpURL;
    private String MoreDiaryURL;

    private List<AllBabyView> mAllBabyViews;

    /**
     * Epoch milliseconds of the last successful load, formatted into the pull-to-refresh label.
     */
    private Long timePoint;// 上次加载获取刷新时间
    /**
     * Read from preferences with 0 when absent, and put into every request URL.
     */
    private Long uid;
    private HashMap<String, String> mFamilyRoleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();

        timePoint = new Date(System.currentTimeMillis()).getTime();

        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ListLayout = new RelativeLayout(this);
        bottomLayout = new RelativeLayout(this);

        bottomLayout.setId(ViewIdGenerator.getId());
        mainLayout.setId(ViewIdGenerator.getId());

        mBrisaniaTop = new BrisaniaTop(this, BrisaniaHelper.BrisaniaDrawableList(this,
                R.drawable.icon_return, R.drawable.icon_return),
                getString(R.string.app_name), null);

        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
        mBrisaniaTop.setText("亲友动态");
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 返回按钮点击
                finish();
            }
        });

        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        mBrisaniaTop.onRightClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns stack-from-bottom on if it is off, then always turns it off, so the flag
                // ends cleared whatever it was before.
                if (((ListView) listView.getRefreshableView()).isStackFromBottom() == false) {
                    ((ListView) listView.getRefreshableView()).setStackFromBottom(true);
                }
                ((ListView) listView.getRefreshableView()).setStackFromBottom(false);
            }
        });

        listView = new BrisaniaListView(this);
        // mDiaryViews is still null here, and the adapter only gets rows later through fresh.
        mAdapterDiaryView = new AdapterFriendTrendsView(this, mDiaryViews);
        listView.setAdapter(mAdapterDiaryView);

        listView.getLoadingLayoutProxy().setLoadingDrawable(
                this.getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        // The label starts at the creation time until a response updates it.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(System.currentTimeMillis())));
        listView.setPadding(0, 0, 0, 0);

        listView.setId(ViewIdGenerator.getId());
        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        ListRLP.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        ListRLP.topMargin = BrisaniaHelper.px2dip(20);
        mainLayout.addView(listView, ListRLP);
        mainLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));

        // 当点击宝宝日记列表条目，显示具体宝宝日记内容
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                if (DebugConfig.debug) {
                    Log.v("QiLog", BrisaniaPopularDiaryFragment.class.getName() + ".onItemClick ~~~ " + position);
                }

                Intent intent = new Intent();
                // Rows map to mDiaryViews one index lower: position 3 opens entry 2, while
                // position 0 falls back to entry 0.
                if (position - 1 >= 0) {
                    intent.putExtra("DiaryView", (Serializable) mDiaryViews.get(position - 1));
                } else {
                    intent.putExtra("DiaryView", (Serializable) mDiaryViews.get(position));
                }
                intent.setClass(BrisaniaPopularDiaryFragment.this,
                        BrisaniaDiaryDetailActivity.class);
                startActivity(intent);
            }
        });

        uid = PreferencesUtils.getLong(this, "uid", 0L);

        // 发起网络请求，获取我可见的亲友动态信息
        httpURL = "http://www.diary-service.example" + String.format(
                "/mobile/news?uid=%s&pageNo=%s&pageSize=%s", uid, 1, this.pageSize);
        // Built once for page one and queued further down, after any cached list has been put on
        // screen.
        final BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(httpURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        // Only successful responses move timePoint, so the label keeps the last
                        // good load across failures.
                        timePoint = new Date(System.currentTimeMillis()).getTime();
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "上次刷新"
                                        + lastTimeFormat.format(new Date(
                                        timePoint))
                        );
                        try {
                            // Cleared before parsing so that a full first page re-enables pull-up:
                            // 10 entries keep it false, 4 set it true.
                            noMoreDiary = false;
                            mDiaryViews = new ObjectMapper().readValue(response, new TypeReference<List<DiaryView>>() {
                            });

                            // readValue yields null for a JSON null body, so this check guards the
                            // size call.
                            if (mDiaryViews != null) {
                                if (mDiaryViews.size() != pageSize) {
                                    noMoreDiary = true;
                                }
                            }

                            // Stores the first page under "news", the key read at startup, as the
                            // pull-down handler does.
                            BrisaniaApplication.getCache().put("news",
                                    mDiaryViews);
                            mAdapterDiaryView.fresh(mDiaryViews);
                            // An IOException from parsing skips the adapter update, the cache
                            // write and onRefreshComplete. Only the stack trace is printed.
                            listView.onRefreshComplete();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        showCryFace(getString(R.string.bad_network));
                        listView.onRefreshComplete();
                        // The empty text is shown only when the failure still carries an HTTP 200
                        // response; any other failure shows just the cry face.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 200) {
                            EmptyViewText.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // 点击亲友动态导航到亲友动态页面时，上次获取动态信息不为空，就直接显示出来
        mDiaryViews = (List<DiaryView>) BrisaniaApplication.getCache()
                .getAsObject("news");

        // Both branches queue the same request. Only an empty or missing cache shows the blocking
        // progress dialog first, while cached rows are shown at once.
        if (mDiaryViews != null && mDiaryViews.size() != 0) {
            mAdapterDiaryView.fresh(mDiaryViews);
            BrisaniaVolley.addRequest(httpRequest);
        } else {
            showLoadingProgressDialog();
            BrisaniaVolley.addRequest(httpRequest);
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 手动刷新亲友动态信息

                if (httpRequests != null) {
                    // Cancels the earlier pull-down and ends the refresh indicator after 1000 ms,
                    // in case the cancelled request never calls back.
                    httpRequests.cancel();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }

                // 刷新时重新从第一页加载
                httpURL = "http://www.diary-service.example" + String.format(
                        "/mobile/news?uid=%s&pageNo=%s&pageSize=%s", uid, 1,
                        pageSize);
                // A fresh request object each pull, always for page one, with the same handling as
                // the startup request.
                httpRequests = new BrisaniaHttpGet(httpURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dismissProgressDialog();
                                timePoint = new Date(System.currentTimeMillis()).getTime();
                                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                                try {
                                    noMoreDiary = false;
                                    mDiaryViews = new ObjectMapper().readValue(response, new TypeReference<List<DiaryView>>() {
                                    });

                                    if (mDiaryViews != null) {
                                        if (mDiaryViews.size() != pageSize) {
                                            noMoreDiary = true;
                                        }
                                    }

                                    BrisaniaApplication.getCache().put("news", mDiaryViews
                                    );
                                    mAdapterDiaryView.fresh(mDiaryViews);
                                    listView.onRefreshComplete();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissProgressDialog();
                                showCryFace(getString(R.string.bad_network));
                                listView.onRefreshComplete();
                                if (error.networkResponse != null && error.networkResponse.statusCode == 200) {
                                    EmptyViewText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                BrisaniaVolley.addRequest(httpRequests);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多的亲友动态

                if (httpMoreRequest != null) {
                    httpMoreRequest.cancel();
                }
                // With no more pages, no request is sent: after 1000 ms the indicator closes and a
                // centered toast says nothing is left.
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
                    if (mDiaryViews != null) {
                        // Assumes the loaded pages are full. 20 entries with a page size of 10
                        // give 20/10+1 = 3, and 25 give 2+1 = 3 as well.
                        pageNo = mDiaryViews.size() / pageSize + 1;
                    } else {
                        pageNo = 1;
                    }
                    MoreDiaryURL = "http://www.diary-service.example" + String.format(
                            "/mobile/news?uid=%s&pageNo=%s&pageSize=%s", uid,
                            pageNo, pageSize);

                    httpMoreRequest = new BrisaniaHttpGet(MoreDiaryURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            timePoint = new Date(System.currentTimeMillis())
                                    .getTime();
                            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    "上次刷新"
                                            + lastTimeFormat.format(new Date(
                                            timePoint)));
                            try {
                                List<DiaryView> mDiaryView = new ObjectMapper().readValue(response, new TypeReference<List<DiaryView>>() {
                                });
                                // A null body adds nothing but still ends the refresh. Any page
                                // that is not exactly pageSize long marks the end.
                                if (mDiaryView != null) {
                                    if (mDiaryView.size() != pageSize) {
                                        noMoreDiary = true;
                                    }
                                    if (mDiaryViews == null) {
                                        mDiaryViews = mDiaryView;
                                    } else {
                                        // Appends in place and never writes the cache, so the next
                                        // start shows only the first page.
                                        mDiaryViews.addAll(mDiaryView);
                                    }
                                    mAdapterDiaryView.fresh(mDiaryViews);
                                }
                                listView.onRefreshComplete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showCryFace(getString(R.string.bad_network));
                            listView.onRefreshComplete();
                            if (error.networkResponse != null && error.networkResponse.statusCode == 200) {
                                EmptyViewText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    BrisaniaVolley.addRequest(httpMoreRequest);
                }
            }
        });

        // 当取不到亲友动态信息时，显示的文本视图
        EmptyViewText = new TextView(this);
        EmptyViewText.setText("刷新试试");
        EmptyViewText.setTextSize(30);
        EmptyViewText.setGravity(Gravity.CENTER);
        EmptyViewText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmptyViewTextRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmptyViewTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        // mainLayout is set first, as setContentView removes whatever the window held before.
        setContentView(mainLayout);
        // addContentView lays the text over the existing content, centered in the window, rather
        // than inside mainLayout.
        this.addContentView(EmptyViewText, mEmptyViewTextRLP);
        // As the empty view, the ListView shows or hides this text when its adapter reports data
        // changes.
        listView.getRefreshableView().setEmptyView(EmptyViewText);
        // Hidden at first so it does not cover the list before any data arrives.
        EmptyViewText.setVisibility(View.GONE);
    }

    private void freshHeaderView() {
    }

    /**
     * The lifecycle overrides only delegate to the base class.
     */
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
}
