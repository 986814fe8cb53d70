/*
 * Shows a paged list of events fetched from a server for the stored tid, with events still held in
 * the local upload cache placed at the front of the list. Pulling down reloads from page one,
 * pulling up loads the next page, and a long press asks for confirmation before sending a delete
 * request. The field activityViews is the one list shared by the adapter, the network callbacks
 * and the cache merge, so each change to it is followed by notifyDataSetChanged. A broadcast
 * received while the screen is in the foreground also triggers a reload, and results from the
 * publish and detail screens re-merge the cached events.
 */
package com.brisania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.EventAdapter;
import com.brisania.data.ActivityView;
import com.brisania.entity.IDReq;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * 大事件
 */
public class EventActivity extends BrisaniaBase implements View.OnClickListener {

    /**
     * Set to this activity in initDataSet and used as the context for dialogs, toasts, preferences
     * and intents.
     */
    private Context context;

    private BrisaniaListView lvEvent;

    private EventAdapter adapter;

    /**
     * Backing list owned by the adapter; server rows and rows built from the local cache (marked
     * with setSql(true)) live together here.
     */
    private List<ActivityView> activityViews;

    private TextView tvLeft;

    private TextView tvTitle;

    private TextView tvRight;

    private TextView tvEmpty;

    private View vLine;

    /**
     * Read from preferences with a default of 0 when no value is stored; sent with every list and
     * delete request and used to filter the local cache.
     */
    private long tid;

    private long uid;

    // 是否已没有更多数据
    private boolean noMoreDiary = false;

    /**
     * Next page to request; reset to 1 by freshEvents and advanced from the server's nextPage
     * value after each successful response.
     */
    private int pageNo = 1;

    private int pageSize = 10;

    private int curPosition;

    /**
     * Time at which the last list request was sent, shown later as the pull-to-refresh label
     * rather than the time the response arrived.
     */
    private long timePoint;

    private BrisaniaEventReceiver brisaniaEventReceiver;

    // 显示当前数据库中有多少条数据
    private int dataBaseActivityViewNum = 0;

    /**
     * Request codes that onActivityResult uses to tell the publish screen's result from the detail
     * screen's.
     */
    private final int REQ_TO_PUBLISH_EVENT = 99;

    private final int REQ_TO_EVENT_DETAIL = 88;

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils reports as too fast are ignored, so a quick double tap cannot
        // open the publish screen twice.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    this.finish();
                    break;
                case R.id.tv_right:
                    Intent intent = new Intent(context,
                            BrisaniaPublishEventActivity.class);
                    startActivityForResult(intent, REQ_TO_PUBLISH_EVENT);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // Order matters: initDataSet uses the views found by initView, and initEvent wires
        // listeners that use the adapter created in initDataSet.
        initView();
        initDataSet();
        initEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result changes the list; a cancelled publish or detail screen leaves it
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_TO_PUBLISH_EVENT:
                    // A new event is not fetched from the server here; it appears because
                    // getOfflineFromDataBase rebuilds the cached rows at the top of the list.
                    getOfflineFromDataBase();
                    adapter.notifyDataSetChanged();
                    handleLine();
                    break;
                case REQ_TO_EVENT_DETAIL:
                    activityViews.remove(curPosition);
                    getOfflineFromDataBase();
                    adapter.notifyDataSetChanged();
                    handleLine();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is recreated on each resume because onPause unregisters it and sets the
        // field to null, so it only hears broadcasts while the screen is in the foreground.
        if (brisaniaEventReceiver == null)
            brisaniaEventReceiver = new BrisaniaEventReceiver();
        IntentFilter mActionFilter = new IntentFilter(
                "BrisaniaEventFragment");
        // Registration requires the sender to hold the application's broadcast permission, so only
        // senders with it can trigger a reload.
        registerReceiver(brisaniaEventReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (brisaniaEventReceiver != null) {
            unregisterReceiver(brisaniaEventReceiver);
            brisaniaEventReceiver = null;
        }
    }

    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        vLine = findViewById(R.id.v_line);
        lvEvent = (BrisaniaListView) findViewById(R.id.lv_event);
    }

    private void initDataSet() {
        context = this;
        tid = PreferencesUtils.getLong(context, "tid", 0L);
        uid = PreferencesUtils.getLong(context, "uid", 0L);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.btn_back), null, null, null);
        tvTitle.setText("大事件");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(
             getResources().getDrawable(R.drawable.icon_addvideo), null, null, null);
        activityViews = new ArrayList<ActivityView>();
        adapter = new EventAdapter(context, activityViews, imageLoader);
        // BOTH enables pull down for reload and pull up for the next page.
        lvEvent.setMode(PullToRefreshBase.Mode.BOTH);
        lvEvent.setAdapter(adapter);
        lvEvent.setEmptyView(tvEmpty);
        // Starts the first network load during onCreate; the list stays empty until the response
        // arrives.
        freshEvents();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        lvEvent.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                BrisaniaHelper.ShowSureDialog(context, R.string.prompt_dlg_note,
                        R.string.DialogOk, R.string.DialogCancel, R.string.prompt_dlg_sureToRemoveEvent,
                        new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        if(!DoubleClickUtils.isFastDoubleClick()){
                            if(sure){
                                // The list position is one higher than the activityViews index, so
                                // position 1 maps to index 0 and is converted before deleting.
                                deleteEvent(position-1);
                            }
                        }
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        lvEvent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                showLoadingProgressDialog();
                freshEvents();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // When the last page has already been loaded no request is sent; the refresh
                // indicator is closed after one second with a toast instead.
                if (noMoreDiary) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvEvent.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }

                    }, 1000);
                } else {
                    getEvents();
                }
            }
        });
    }

    private void freshEvents() {
        // Resetting both values makes the next response take the page-one path, which clears the
        // list and re-merges the cache.
        pageNo = 1;
        noMoreDiary = false;
        getEvents();
    }

    private void handleLine() {
        // The divider line is shown only when the list has at least one row.
        if (activityViews == null || activityViews.size() == 0) {
            vLine.setVisibility(View.GONE);
        } else {
            vLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新界面的广播接收器
     */
    private class BrisaniaEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose Option extra equals FRESH reloads; intents without the extra
            // are ignored.
            if (intent.getStringExtra("Option") != null) {
                if (intent.getStringExtra("Option").equals("FRESH")) {
                    freshEvents();
                }
            }
        }
    }

    /**
     * 获取离线时的大事件信息
     */
    private void getOfflineFromDataBase() {
        // Rebuilds the cached events at the head of activityViews: each call removes every row
        // marked as local and inserts fresh rows from the current cache, so repeated calls never
        // duplicate them. If the query fails or returns no rows, the list is left exactly as it
        // was.
        dataBaseActivityViewNum = 0;
        if (this.activityViews == null) {
            this.activityViews = new ArrayList<ActivityView>();
        }

        List<UploadEventCache> mUploadEventCache = null;
        try {
            mUploadEventCache = BrisaniaApplication
                    .getDbManager()
                    .selector(UploadEventCache.class)
                    .where("tid", "=", tid)
                    .orderBy("createdDate", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        List<ActivityView> ActivityViewList = new ArrayList<ActivityView>();
        if (mUploadEventCache != null && mUploadEventCache.size() > 0) {
            for (UploadEventCache aMUploadEventCache : mUploadEventCache) {
                ActivityView ActivityView = new ActivityView();
                if (aMUploadEventCache.getmPhotoPath() != null) {
                    // The stored photo path loses its first and last character; for example, a
                    // 9-character string keeps characters 1 to 7.
                    ActivityView.setActivityPicturePath(aMUploadEventCache
                            .getmPhotoPath().substring(
                                    1,
                                    aMUploadEventCache.getmPhotoPath().length() - 1));
                    ActivityView.setActivityPictureAngle(aMUploadEventCache
                            .getmPhotoAngle());
                }
                if (aMUploadEventCache.getActivityDate() != null) {
                    ActivityView.setActivityDate(new Date(aMUploadEventCache
                            .getActivityDate()));
                }
                // Marks the row as coming from the local cache, which is how the next call finds
                // and removes it before re-inserting.
                ActivityView.setSql(true);
                ActivityView.setActivityContent(aMUploadEventCache
                        .getActivityContent());
                ActivityViewList.add(ActivityView);
            }
            dataBaseActivityViewNum = ActivityViewList.size();
            List<ActivityView> removes = new ArrayList<ActivityView>();
            for (ActivityView activityView : activityViews){
                if (activityView.isSql()){
                    removes.add(activityView);
                }
            }
            activityViews.removeAll(removes);
            // Inserting at index 0 keeps cached events above server events, in the order the query
            // returned them.
            this.activityViews.addAll(0, ActivityViewList);
        }
    }

    /**
     * Sends a delete for the row at the given list index, identified by its id together with uid
     * and tid. The row is removed locally only after the server answers with a true status.
     */
    private void deleteEvent(final int position){
        showLoadingProgressDialog();
        IDReq idReq = new IDReq();
        idReq.setAid(activityViews.get(position).getId());
        idReq.setUid(uid);
        idReq.setTid(tid);
        BrisaniaHttpPost post = new BrisaniaHttpPost("http://www.babyhome.example/api/timeline/activity/delete", idReq,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null && !response.isEmpty()){
                            try {
                                JSONObject object = new JSONObject(response);
                                // A missing or false status leaves the list unchanged and shows no
                                // toast, although the dialog is still dismissed below.
                                if(object.has("status") && object.getBoolean("status")){
                                    PromptTool.showFinishToast(context,R.string.prompt_toast_removeSucceed);
                                    // Removal by index relies on the list not having changed since
                                    // the dialog was confirmed, because the index was captured at
                                    // long-press time.
                                    activityViews.remove(position);
                                    getOfflineFromDataBase();
                                    handleLine();
                                }
                            } catch (JSONException e) {
                                PromptTool.showBrisaniaCenterToast(context,getString(R.string.prompt_toast_removeFailed));
                                e.printStackTrace();
                            }
                        }
                        // Runs for every successful HTTP response, including empty or unparseable
                        // ones, so the progress dialog is always closed.
                        adapter.notifyDataSetChanged();
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                PromptTool.showBrisaniaCenterToast(context,getString(R.string.prompt_toast_removeFailed));
            }
        });
        post.setTag("deleteEvent");
        BrisaniaVolley.addRequest(post);
    }

    private void getEvents() {
        timePoint = System.currentTimeMillis();
        // Builds the page query from tid, pageNo and pageSize; for example, the second page of ten
        // is requested with p=2 and s=10.
        String url = String.format("http://www.babyhome.example/api/timeline/activity?tid=%s&p=%s&s=%s", tid, pageNo, pageSize);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                lvEvent.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新"+
						lastTimeFormat.format(new Date(timePoint)));
                try{
                    JSONObject object = new JSONObject(response);
                    JSONObject page = object.getJSONObject("page");
                    // Unknown JSON fields are ignored, so extra server properties do not fail the
                    // mapping into ActivityView.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    List<ActivityView> activityInfos = mapper.readValue(
                            page.getString("result"),
                            new TypeReference<List<ActivityView>>() {});
                    if (activityViews != null && activityInfos != null) {
                        // Page one replaces the whole list and then re-adds cached events at the
                        // front; later pages are appended after what is already shown.
                        if (pageNo == 1) {
                            activityViews.clear();
                            activityViews.addAll(activityInfos);
                            getOfflineFromDataBase();
                            handleLine();
                        } else {
                            activityViews.addAll(activityInfos);
                        }
                    }
                    // The next page number comes from the server instead of being incremented
                    // locally; once hasNext is false, pull up stops sending requests.
                    if (page.getBoolean("hasNext")) {
                        pageNo = page.getInt("nextPage");
                    }else{
                        noMoreDiary = true;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The empty-list prompt is set only after the first response, so before any data
                // arrives the empty view shows no text.
                tvEmpty.setText("还没有大事件哦～\n点击右上角加号发布大事件");
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
                lvEvent.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error pageNo and noMoreDiary are unchanged, so the next pull up
                // retries the same page.
                dismissProgressDialog();
                PromptTool.showNetWorkToast(context,R.string.bad_network);
                lvEvent.onRefreshComplete();
                error.printStackTrace();
            }
        });
        get.setTag("getEvents");
        BrisaniaVolley.addRequest(get);
    }

}
