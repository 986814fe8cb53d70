/*
 * Shows a pageable list of the shared time-flow entries of the user whose uid is stored in
 * preferences, fetched with Volley and parsed with Jackson. The first page loads when the screen
 * is created; pull-down reloads page 1 and pull-up appends the next page until the server reports
 * no more. Tapping an entry opens the diary detail screen for a result, and onActivityResult
 * applies the returned changes to the cached entry. The list `timeFlowViews` is shared with the
 * adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.adapter.TimeFlowAdapter;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.rest.PageResponse;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.entities.TimeFlowResponse;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareTimeFlowActivity extends BrisaniaBase implements View.OnClickListener {
    
    private Context context;
    /**
     * Read from preferences with a default of 0 and sent as the uid query parameter of every page
     * request.
     */
    private long uid;
    private long tid;
    
    // 标题栏和列表
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvEmpty;
    private BrisaniaListView lvShareTimeFlow;
    
    /**
     * Set once a response says there is no next page; freshTimeFlow clears it, and while it is
     * set, pull-up makes no request.
     */
    private boolean noMoreDiary = false;
    /**
     * Time the latest request started; it is shown in the "last refreshed" label when that
     * request's response arrives.
     */
    private long timePoint;
    
    private TimeFlowResponse timeFlowResponse;
    private PageResponse<TimeFlowView> pageResponse;
    private List<TimeFlowView> timeFlowViews;
    private TimeFlowAdapter adapter;
    
    /**
     * Page the next request asks for: freshTimeFlow resets it to 1, and it becomes the server's
     * nextPage after each non-empty response.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    
    private final int REQ_TO_TIME_FLOW_DETAIL = 89;
    public static final int REQ_GIVE = 233;
    /**
     * Index in timeFlowViews of the entry last opened in the detail screen, used to apply that
     * screen's result.
     */
    private int curPosition;
    /**
     * Static index of the entry a REQ_GIVE result is applied to; onActivityResult checks it
     * against the list size before using it.
     */
    public static int timeflowGivePosition = 0;
    
    @Override
    public void onClick(View v) {
        // Clicks that DoubleClickUtils judges too fast are ignored; only the back view is handled.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.tv_left:
                
                finish();
                
                break;
            
            default:
                break;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initDataSet and initEvent use the views it looks up, and
        // initDataSet starts the first load.
        setContentView(R.layout.activity_share_time_flow);
        initView();
        initDataSet();
        initEvent();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK results are applied; a cancelled detail screen leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQ_TO_TIME_FLOW_DETAIL:
                
                // A deleted entry is removed by index, which shifts every later entry down by one.
                boolean delete = data.getBooleanExtra("delete", false);
                if (delete) {
                    timeFlowViews.remove(curPosition);
                }else {
                    TimeFlowView timeFlowView = timeFlowViews.get(curPosition);
                    
                    // Each extra defaults to the entry's current value, so a missing extra leaves
                    // that field unchanged.
                    timeFlowView.setFavorCount(data.getIntExtra("praiseCount", timeFlowView.getFavorCount()));
                    timeFlowView.setCommentCount(data.getIntExtra("commentCount", timeFlowView.getCommentCount()));
                    timeFlowView.setIsFavor(data.getBooleanExtra("praise", timeFlowView.getIsFavor()));
                    // The reward is added rather than replaced: a sum of 10 with selectedMoney 5
                    // becomes 15, and a missing extra adds 0.
                    timeFlowView.setRewardSum(timeFlowView.getRewardSum() + data.getIntExtra("selectedMoney", 0));
                    
                    if (data.getStringExtra("publicLevel") != null) {
                        timeFlowView.setPublicLevel(data.getStringExtra("publicLevel"));
                    }
                }
                adapter.notifyDataSetChanged();
                
                break;
            case REQ_GIVE: {
                // An index at or past the end of the list is skipped, but the adapter is still
                // refreshed.
                if (timeflowGivePosition<timeFlowViews.size()) {
                    TimeFlowView timeFlowView = timeFlowViews.get(timeflowGivePosition);
                    timeFlowView.setRewardSum(timeFlowView.getRewardSum() + data.getIntExtra("selectedMoney", 0));
                }
                adapter.notifyDataSetChanged();
            }
            
            default:
                break;
            }
        }
    }
    
    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvEmpty= (TextView) findViewById(R.id.tv_empty);
        lvShareTimeFlow= (BrisaniaListView) findViewById(R.id.lv_share_time_flow);
    }
    
    private void initDataSet() {
        context = this;
        tid = PreferencesUtils.getLong(context, "tid", 0L);
        uid = PreferencesUtils.getLong(context, "uid", 0L);
        
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null,
                null, null);
        tvTitle.setText("分享的时光流");
        
        timeFlowViews = new ArrayList<TimeFlowView>();
        adapter = new TimeFlowAdapter(context, timeFlowViews, imageLoader);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        lvShareTimeFlow.setMode(PullToRefreshBase.Mode.BOTH);
        timePoint = System.currentTimeMillis();
        lvShareTimeFlow.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
        lvShareTimeFlow.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        
        lvShareTimeFlow.setAdapter(adapter);
        lvShareTimeFlow.setEmptyView(tvEmpty);
        
        // The dialog is closed by either Volley listener in getTimeFlow.
        showLoadingProgressDialog();
        freshTimeFlow();
    }
    
    private void initEvent() {
        tvLeft.setOnClickListener(this);
        
        lvShareTimeFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防止快速双击
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // Positions reported by this list are one ahead of timeFlowViews indices, so
                    // position 1 opens entry 0.
                    curPosition = position - 1;
                    TimeFlowView timeFlowView = timeFlowViews.get(curPosition);
                    
                    Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
                    intent.putExtra("timeFlowsFlag", 1);
                    intent.putExtra("timeflowView", timeFlowView);
                    intent.putExtra("did", timeFlowView.getId());
                    startActivityForResult(intent, REQ_TO_TIME_FLOW_DETAIL);
                    
                }
            }
        });
        
        lvShareTimeFlow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                
                // Reloads from page 1; the response replaces the list instead of appending.
                freshTimeFlow();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                
                if (noMoreDiary) {
                    // With no pages left, no request is sent; the refresh is ended after 500 ms on
                    // the main thread and a toast says there is nothing more.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvShareTimeFlow.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 500);
                }else{
                    getTimeFlow();
                    
                }
                
            }
        });
        
    }
    
    
    private void freshTimeFlow() {
        // Resetting both lets a reload fetch page 1 again even after the last page was reached.
        pageNo = 1;
        noMoreDiary = false;
        getTimeFlow();
    }
    
    /**
     * 网路不给力处理
     */
    private void badNetWork() {
        // The empty view shows the bad-network tip whenever the list is empty after a response or
        // an error; otherwise it is hidden.
        if (timeFlowViews == null || timeFlowViews.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            fixEmptyTips("网络不给力");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bad_network), null, null);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }
    
    private void fixEmptyTips(String msg) {
        // The text is cleared and the message appended, so the view holds only this message in the
        // grey colour.
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(msg);
    }
    
    /**
     * 下载时光流
     */
    private void getTimeFlow() {
        timePoint = System.currentTimeMillis();
        // s is the page size (10) and p the page number, so the first request asks for entries
        // 1–10 of this uid.
        String url = String.format("https://www.app.example/api/diary/timeflow/share?s=%s&p=%s&uid=%s", 
                pageSize,
                pageNo,
                uid
                );
        BrisaniaHttpGet request = new BrisaniaHttpGet(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lvShareTimeFlow.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            // Fields in the JSON with no matching property are ignored instead of
                            // making readValue throw.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            timeFlowResponse = mapper.readValue(response, TimeFlowResponse.class);
                            
                            pageResponse = timeFlowResponse.getPage();
                            // A null page, null result or empty result leaves the list, pageNo and
                            // noMoreDiary as they were.
                            if (pageResponse != null && pageResponse.getResult() != null && pageResponse.getResult().size() > 0) {
                                // Page 1 replaces the cached entries; later pages are appended
                                // after them.
                                if (pageNo == 1) {
                                    timeFlowViews.clear();
                                    timeFlowViews.addAll(pageResponse.getResult());
                                }else{
                                    timeFlowViews.addAll(pageResponse.getResult());
                                    
                                }
                                // 如果还有则下一页
                                if (pageResponse.isHasNext()) {
                                    // The next pull-up asks for the page number the server
                                    // returned, not pageNo + 1.
                                    pageNo=pageResponse.getNextPage();
                                }else{
                                    noMoreDiary = true;
                                }
                            }
                        } catch (IOException e) {
                            
                            e.printStackTrace();
                        }
                        
                        // These run for every successful response, parsed or not, so the
                        // empty-view state, adapter and indicators stay in step with the list.
                        badNetWork();
                        adapter.notifyDataSetChanged();
                        dismissProgressDialog();
                        lvShareTimeFlow.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        badNetWork();
                        lvShareTimeFlow.onRefreshComplete();
                        error.printStackTrace();
                        PromptTool.showNetWorkToast(context, R.string.bad_network);
                    }
                });
        // The tag lets this request be matched by name in the Volley queue.
        request.setTag("getTimeFlow");
        BrisaniaVolley.addRequest(request);
    }
    
}
