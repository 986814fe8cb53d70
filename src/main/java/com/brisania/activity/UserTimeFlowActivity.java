/*
 * Shows the user's timeline entries in a pull-to-refresh list. Entries are fetched a page at a
 * time over HTTP and merged with entries still stored in the local database waiting for upload.
 * onCreate builds the views, reads tid from preferences and requests page one. Pulling down resets
 * to page one, and pulling up asks for the next page until the server reports none left. Results
 * from the make and detail screens, and a broadcast whose Option extra is FRESH, update the same
 * list, which the adapter shares and which is changed in place before each notifyDataSetChanged.
 */
package com.brisania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.TimeFlowAdapter;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.entity.DBUnUploadTimeFlow;
import com.brisania.entity.UnUploadTimeFlowInfo;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.rest.PageResponse;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.entities.TimeFlowResponse;
import com.brisania.publish.data.ImageBean;
import com.brisania.timeline.activity.BrisaniaMakeTimeflowActivity;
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

public class UserTimeFlowActivity extends BrisaniaBase implements View.OnClickListener {
    /**
     * Assigned in initView, so initView must run before initDataSet, which passes it to
     * PreferencesUtils and the adapter.
     */
    private Context context;

    private TimeFlowResponse timeFlowResponse;
    private PageResponse<TimeFlowView> pageResponse;

    /**
     * Read from preferences with a default of 0 and sent as the tid query parameter of every page
     * request.
     */
    private long tid;
    private long uid;

    private TextView tvLeft, tvTitle;
    private View headerTimeFlow;
    private ImageView ivMakeTimeFlow;
    private TextView tvEmpty;
    private BrisaniaListView lvUserTimeFlow;

    /**
     * The same list object is handed to TimeFlowAdapter, so it is only changed in place (clear,
     * addAll, remove) and never reassigned; reassigning it would leave the adapter showing the old
     * list.
     */
    private List<TimeFlowView> timeFlowViews;
    private TimeFlowAdapter adapter;
    /**
     * Index into timeFlowViews of the entry opened in the detail screen; it is set on item click
     * and read back when that screen returns its result.
     */
    private int curPosition;

    /**
     * Captured when a request starts and shown in the last-updated label once the response
     * arrives.
     */
    private long timePoint;
    /**
     * Set when the server says there is no next page; pull-up then skips the request, and
     * freshTimeFlow clears it.
     */
    private boolean noMoreDiary = false;

    /**
     * Page to request next: 1 for a fresh load, then whatever getNextPage returned.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Request codes that let onActivityResult tell the detail screen's result from the make
     * screen's.
     */
    private final int REQ_TO_TIME_FLOW_DETAIL = 89;
    private final int REQ_TO_MAKE_TIME_FLOW = 90;

    /**
     * Rows of the local table of entries not yet uploaded, reloaded on each getOfflineFromDataBase
     * call.
     */
    private List<DBUnUploadTimeFlow> localCache;
    private BrisaniaTimeFlowReceiver timeFlowReceiver; //时光流刷新广播

    @Override
    public void onClick(View view) {
        // A rapid second tap is dropped, so the make screen cannot be started twice.
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
        case R.id.tv_left:
            finish();
            break;
        case R.id.iv_make_time_flow:
            Intent intent = new Intent(context, BrisaniaMakeTimeflowActivity.class);
            // Started for a result so that a new entry saved locally can be merged into the list
            // when the screen returns.
            startActivityForResult(intent, REQ_TO_MAKE_TIME_FLOW);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_time_flow);

        // The order matters: the views must exist and the context be set before data setup, and
        // listeners are attached only after the adapter is in place.
        initView();
        initDataSet();
        initEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens change nothing; only RESULT_OK carries data to apply.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQ_TO_MAKE_TIME_FLOW:
            // Re-reads the local table so the new, not-yet-uploaded entry appears at the top;
            // emptyDiary then hides the empty tip if the list is no longer empty.
            getOfflineFromDataBase();
            emptyDiary();
            adapter.notifyDataSetChanged();
            break;
        case REQ_TO_TIME_FLOW_DETAIL:
            // A deleted entry is dropped by the index saved at click time. Otherwise its counts
            // are updated, and each getIntExtra or getBooleanExtra falls back to the current
            // value, so missing extras leave fields unchanged.
            if (data.getBooleanExtra("delete", false)) {
                timeFlowViews.remove(curPosition);
            } else {
                TimeFlowView timeFlowView = timeFlowViews.get(curPosition);
                timeFlowView.setFavorCount(data.getIntExtra("praiseCount", timeFlowView.getFavorCount()));
                timeFlowView.setCommentCount(data.getIntExtra("commentCount", timeFlowView.getCommentCount()));
                timeFlowView.setIsFavor(data.getBooleanExtra("praise", timeFlowView.getIsFavor()));
                // publicLevel is only overwritten when the detail screen sent one.
                if (data.getStringExtra("publicLevel") != null) {
                    timeFlowView.setPublicLevel(data.getStringExtra("publicLevel"));
                }
            }
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册广播接收器，接收时光流刷新消息
        if (timeFlowReceiver == null) {
            timeFlowReceiver = new BrisaniaTimeFlowReceiver();
            // This receiver is registered once, on the first onResume, and unregistered in onDestroy.
            // The action string must match what the sender broadcasts.
            IntentFilter intentFilter = new IntentFilter("BrisaniaMyTimeflowFragment");
            registerReceiver(timeFlowReceiver, intentFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only created in onResume; if it never ran, there is
        // nothing to unregister.
        if (timeFlowReceiver != null) {
            unregisterReceiver(timeFlowReceiver);
        }
    }

    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        context = UserTimeFlowActivity.this;
        // Inflated with no parent because it is attached as a list header in initDataSet rather
        // than placed in the layout.
        headerTimeFlow = LayoutInflater.from(context).inflate(R.layout.header_user_time_flow, null);
        ivMakeTimeFlow = (ImageView) headerTimeFlow.findViewById(R.id.iv_make_time_flow);
        tvEmpty = (TextView) headerTimeFlow.findViewById(R.id.tv_empty);
        lvUserTimeFlow = (BrisaniaListView) findViewById(R.id.lv_user_time_flow);
    }

    private void initDataSet() {
        // Both default to 0 when the preference has never been stored.
        tid = PreferencesUtils.getLong(context, "tid", 0);
        uid = PreferencesUtils.getLong(context, "uid", 0);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null,
                                                       null);
        tvTitle.setText("我的时光流");

        timeFlowViews = new ArrayList<TimeFlowView>();
        adapter = new TimeFlowAdapter(context, timeFlowViews, imageLoader);
        // The header is added before setAdapter, so it sits above the data rows.
        lvUserTimeFlow.getRefreshableView().addHeaderView(headerTimeFlow);
        // BOTH turns on pull-down, which reloads page one, and pull-up, which loads the next page.
        lvUserTimeFlow.setMode(PullToRefreshBase.Mode.BOTH);
        timePoint = System.currentTimeMillis();
        lvUserTimeFlow.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
        lvUserTimeFlow.getLoadingLayoutProxy().setLoadingDrawable(
                this.getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        lvUserTimeFlow.setAdapter(adapter);

        // The dialog is closed in both the success and error callbacks of getTimeFlow.
        showLoadingProgressDialog();
        freshTimeFlow();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        ivMakeTimeFlow.setOnClickListener(this);

        lvUserTimeFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                // The first two list positions are not data rows, so position 2 maps to index 0;
                // for example, position 5 opens timeFlowViews.get(3).
                if (position < 2) {
                    return;
                }
                if (timeFlowViews == null || timeFlowViews.size() == 0) {
                    return;
                }
                TimeFlowView timeFlowView = timeFlowViews.get(position - 2);
                // Entries with id 0 have no server copy to open, so a waiting message is shown
                // instead.
                if (timeFlowView.getId() != 0) {
                    curPosition = position - 2;
                    Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
                    intent.putExtra("timeFlowsFlag", 1);
                    intent.putExtra("timeflowView", timeFlowView);
                    intent.putExtra("did", timeFlowView.getId());
                    startActivityForResult(intent, REQ_TO_TIME_FLOW_DETAIL);
                } else {
                    showBrisaniaCenterToast("上传中，请稍后...");
                }
            }
        });

        lvUserTimeFlow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                freshTimeFlow();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (noMoreDiary) {
                    // No request is made. The refresh indicator is ended and the message shown 500
                    // ms later through a Handler on the current thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvUserTimeFlow.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 500);
                } else {
                    getTimeFlow();
                }
            }
        });
    }

    private void freshTimeFlow() {
        // Resetting both fields makes the next response replace the list instead of appending to
        // it.
        pageNo = 1;
        noMoreDiary = false;
        getTimeFlow();
    }

    /**
     * 从数据库读取离线信息
     */
    private void getOfflineFromDataBase() {
        try {
            // findAll returns every stored row; a null or empty result leaves the list untouched.
            localCache = dbManager.findAll(DBUnUploadTimeFlow.class);
            if (localCache != null && localCache.size() > 0) {
                List<TimeFlowView> timeFlowViewList = new ArrayList<TimeFlowView>();
                for (DBUnUploadTimeFlow dbUnUploadTimeFlow : localCache) {
                    // Unknown JSON fields are ignored rather than failing the parse, and any other
                    // failure jumps to the catch before the list is changed.
                    UnUploadTimeFlowInfo unUploadTimeFlowInfo = new ObjectMapper().configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                            dbUnUploadTimeFlow.getUnUploadTimeFlowInfo(), UnUploadTimeFlowInfo.class);
                    List<ImageBean> imageBeans = unUploadTimeFlowInfo.getTimeflowList();
                    List<String> pictureUrls = new ArrayList<String>();
                    for (ImageBean imageBean : imageBeans) {
                        if (imageBean.getPath() != null && imageBean.getPath().length() > 0) {
                            pictureUrls.add("file://" + imageBean.getPath());
                        } else if (imageBean.getPictureUrl() != null && imageBean.getPictureUrl().length() > 0) {
                            pictureUrls.add(imageBean.getPictureUrl());
                        } else {
                            pictureUrls.add("");
                        }
                    }

                    TimeFlowView timeFlowView = new TimeFlowView();
                    timeFlowView.setDiaryContent(unUploadTimeFlowInfo.getTitle());
                    timeFlowView.setPictureUrls(pictureUrls);
                    timeFlowView.setPublicLevel("" + unUploadTimeFlowInfo.getPublicLevel());
                    // The isSql flag marks the entry as locally made, which is how the next call
                    // finds and replaces it.
                    timeFlowView.setDeviceId(2);
                    timeFlowView.setSql(true);
                    // The avatar URL is built from the stored attachment id, and the nickname gets
                    // a suffix marking the entry as offline.
                    timeFlowView.setUserAttachmentUrl("http://www.diary-server.example/commons/ucenter/attachment/download/"
                            + PreferencesUtils.getLong(context, "UAttachmentId") + "/100x100");
                    timeFlowView.setUserNickname(PreferencesUtils.getString(context, "nickname", "user") + "[离线时光流]");
                    timeFlowView.setCreatedDate(System.currentTimeMillis());

                    // Inserting each entry at index 0 reverses table order: rows A, B, C become C,
                    // B, A.
                    timeFlowViewList.add(0, timeFlowView);
                }
                // Local entries added by an earlier call are removed first, so repeated calls
                // replace them instead of duplicating them.
                List<TimeFlowView> removes = new ArrayList<TimeFlowView>();
                for (TimeFlowView temp : timeFlowViews) {
                    if (temp.isSql()) {
                        removes.add(temp);
                    }
                }
                timeFlowViews.removeAll(removes);
                // Offline entries always sit above the server entries.
                timeFlowViews.addAll(0, timeFlowViewList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络异常
     */
    private void badNetWork() {
        // The network-failure tip is shown only when nothing is already listed; otherwise the
        // existing entries stay visible and the tip is hidden.
        if (timeFlowViews == null || timeFlowViews.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            fixEmptyTips("网络不给力");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bad_network),
                                                            null, null);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * is no timeflow？
     */
    private void emptyDiary() {
        if (timeFlowViews == null || timeFlowViews.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            fixEmptyTips("还没有时光流");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                                                    .getDrawable(R.drawable.pic_order_record), null,
                                                            null);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 设置提示
     */
    private void fixEmptyTips(String text) {
        // Text is cleared and then appended, and the colour is reset each time, so the tip looks
        // the same for both messages.
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(text);
    }

    /**
     * 获取时光流
     */
    private void getTimeFlow() {
        // The start time is stored before the asynchronous call, and the response handler formats
        // it into the label.
        timePoint = System.currentTimeMillis();
        // With pageSize 10 and pageNo 2, the query carries s=10 and p=2 along with the tid.
        String url = String.format("http://www.diary-server.example/api/diary/timeline/timeflow?s=%s&p=%s&tid=%s",
                pageSize, pageNo, tid);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                lvUserTimeFlow.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                try {
                    timeFlowResponse = new ObjectMapper().configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response,
                                 TimeFlowResponse.class);
                    pageResponse = timeFlowResponse.getPage();
                    // An empty or missing page leaves the list, pageNo and noMoreDiary unchanged.
                    if (pageResponse != null && pageResponse.getResult() != null && pageResponse.getResult().size() > 0) {
                        // Page one replaces the list and then re-merges local entries;
                        // getOfflineFromDataBase places them at the front.
                        if (pageNo == 1) {
                            timeFlowViews.clear();
                            timeFlowViews.addAll(pageResponse.getResult());
                            getOfflineFromDataBase();
                        } else {
                            timeFlowViews.addAll(pageResponse.getResult());
                        }
                        // For example, if page 1 reports hasNext with nextPage 2, the next pull-up
                        // requests p=2; once hasNext is false, pull-up stops making requests.
                        if (pageResponse.isHasNext()) {//有下一页
                            pageNo = pageResponse.getNextPage();
                        } else {
                            noMoreDiary = true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after every response, so the empty tip reflects the list as it now stands.
                emptyDiary();
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
                lvUserTimeFlow.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                badNetWork();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                lvUserTimeFlow.onRefreshComplete();
                volleyError.printStackTrace();
            }
        });
        // The tag groups this request under a fixed name in the shared Volley queue.
        get.setTag("getTimeFlow");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * @ClassName: BrisaniaTimeFlowReceiver
     * @Description: 广播接收器
     */
    public class BrisaniaTimeFlowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an Option extra equal to FRESH triggers a reload from page one; any other
            // broadcast on this action is ignored.
            if (intent.getStringExtra("Option") != null) {
                if (intent.getStringExtra("Option").equals("FRESH")) {
                    freshTimeFlow();
                }
            }
        }
    }
}
