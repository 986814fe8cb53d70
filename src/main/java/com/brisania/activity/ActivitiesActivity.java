/*
 * Shows a list of activity posts, filtered by a horizontal strip of tag tabs. On creation it loads
 * the tag list over HTTP, selects the first tag and fetches page one of posts for it. Tapping
 * another tab resets paging and fetches that tag's posts. In the pull-to-refresh list, pulling
 * down reloads from page one and pulling up appends the next page until the server reports no more
 * pages. pageNo, noMoreDiary and termId are shared by every loading path, so freshActivities must
 * reset them before any first-page request.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.adapter.ActivitiesAdapter;
import com.brisania.adapter.NavigationAdapter;
import com.brisania.entity.ActivityEntity;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动 Activities
 * */
public class ActivitiesActivity extends BrisaniaBase implements View.OnClickListener {

    private final static String TAG = "ActivitiesActivity";

    private Context context;
    private TextView tvLeft, tvTitle, tvRight, tvEmpty;
    private HListView hlv;
    private BrisaniaListView lv;

    private NavigationAdapter navigationAdapter;
    /**
     * Backs navigationAdapter and is changed in place, so notifyDataSetChanged is enough to redraw
     * the tabs.
     */
    private List<Navigation> navigations;

    private ActivitiesAdapter activitiesAdapter;
    /**
     * Backs activitiesAdapter and is cleared or appended in place, never replaced.
     */
    private List<ActivityEntity> activityEntities;
    /**
     * Index of the highlighted tab. It starts at 0, which matches the first tab being marked
     * selected when tags load.
     */
    private int curHPosition;

    /**
     * Set once a response reports hasNext false. While set, pull-up makes no request, until
     * freshActivities clears it.
     */
    private boolean noMoreDiary = false;
    /**
     * Page to request next. After each successful load it is overwritten with the server's
     * nextPage.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Tag id of the current filter, reused by the pull-down and pull-up handlers.
     */
    private int termId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_with_navigation);
        // initView must run first, because initDataSet configures the views it looks up and then
        // starts the tag request.
        initView();
        initDataSet();
        initEvent();
    }

    public void onClick(View v) {
        // Quick repeated taps are ignored. Only tv_left has an action, which closes the screen;
        // tv_right is registered but falls to default.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        hlv = (HListView) findViewById(R.id.hlv);
        lv = (BrisaniaListView) findViewById(R.id.lv);
    }

    private void initDataSet() {
        context = this;
        tvTitle.setText("活动");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);

        navigations = new ArrayList<>();
        activityEntities = new ArrayList<>();

        navigationAdapter = new NavigationAdapter(context, navigations);
        hlv.setAdapter(navigationAdapter);

        activitiesAdapter = new ActivitiesAdapter(context, activityEntities);
        // The empty view appears only when the adapter has no rows, and emptyList and badNetWork
        // set its text and image.
        lv.setEmptyView(tvEmpty);
        // BOTH turns on pull-down and pull-up, which are routed to the OnRefreshListener2 set in
        // initEvent.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
        // The pull, release and refreshing labels are blanked, so only the last-updated label
        // shows loading text.
        lv.getLoadingLayoutProxy().setLoadingDrawable(null);
        lv.getLoadingLayoutProxy().setPullLabel("");
        lv.getLoadingLayoutProxy().setReleaseLabel("");
        lv.getLoadingLayoutProxy().setRefreshingLabel("");
        lv.setAdapter(activitiesAdapter);

        // Posts are fetched only after this tag request succeeds, because freshActivities is
        // called from its response.
        getActivityNavigations();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        hlv.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // The old tab is unselected before the new one is selected, keeping exactly
                    // one highlighted. For example, moving from tab 0 to tab 2 clears 0, sets 2
                    // and stores curHPosition = 2.
                    navigations.get(curHPosition).setIsSelected(false);
                    Navigation item = navigations.get(position);
                    item.setIsSelected(true);
                    curHPosition = position;
                    navigationAdapter.notifyDataSetChanged();
                    freshActivities(item.getId());
                }
            }
        });

        lv.getRefreshableView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // Tapped positions are one ahead of activityEntities, so position 1 reads
                    // entity 0.
                    ActivityEntity activity = activityEntities.get(position - 1);
                    Intent intent = new Intent(context, ActivitiesDetailActivity.class);
                    intent.putExtra("postId", activity.getPostInfo().getId());
                    startActivity(intent);
                }
            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page one for the current tag, clearing the rows already
                // shown.
                freshActivities(termId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no pages left, no request is sent. The refresh indicator is ended after
                // 1000 ms and the toast is shown then.
                if (noMoreDiary) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            lv.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 1000);
                } else {
                    // Requests pageNo, which holds the nextPage taken from the previous response.
                    getActivities(termId);
                }
            }
        });
    }

    private void emptyList() {
        // Acts only when nothing is loaded; a list that has rows keeps them and the empty view
        // stays hidden.
        if (activityEntities == null || activityEntities.size() == 0) {
            fixEmptyTips("暂无活动");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_order_record), null, null);
        }
    }

    private void badNetWork() {
        // A failure while rows are already shown changes nothing here, so a failed pull-up leaves
        // the loaded pages visible.
        if (activityEntities == null || activityEntities.size() == 0) {
            fixEmptyTips("网络不给力");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_no_network), null, null);
        }
    }

    private void fixEmptyTips(String tips) {
        // Clearing and then appending leaves exactly the given tip as the text.
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(tips);
    }

    private void freshActivities(int termId) {
        // Clearing rows and notifying at once keeps the previous tag's posts from showing while
        // the new request runs. termId is stored so later refreshes use the same tag.
        pageNo = 1;
        noMoreDiary = false;
        this.termId = termId;
        activityEntities.clear();
        activitiesAdapter.notifyDataSetChanged();
        getActivities(termId);
    }

    private void getActivityNavigations() {
        BrisaniaHttpGet tag = new BrisaniaHttpGet("http://www.kidsapp.example/api/term/list/activity_tag?p=1&s=-1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // Parses the "result" field as a list of Navigation, ignoring JSON
                            // properties the class does not declare.
                            List<Navigation> navigationInfos = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                                    .readValue(res.getString("result"),
                                            new TypeReference<List<Navigation>>() {
                                            });
                            // A null or empty list leaves the existing tabs and posts as they are.
                            // Otherwise the first tab is selected and its posts are requested.
                            if (navigationInfos != null && navigationInfos.size() > 0) {
                                navigations.clear();
                                navigations.addAll(navigationInfos);
                                navigations.get(0).setIsSelected(true);
                                termId = navigations.get(0).getId();
                                freshActivities(termId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both success and a parse failure, so the tab strip is always
                        // redrawn and any dialog dismissed.
                        navigationAdapter.notifyDataSetChanged();
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                badNetWork();
                error.printStackTrace();
            }
        });
        tag.setTag("getActivityNavigations");
        BrisaniaVolley.addRequest(tag);
    }

    private void getActivities(final int termId) {
        // Every response and error path below dismisses this dialog.
        showLoadingProgressDialog();
        // For example, termId 5, pageNo 1 and pageSize 10 give termIdList=5&p=1&s=10.
        String url = String.format("http://www.kidsapp.example/api/content/list?type=3&enabled=1&termIdList=%s&p=%s&s=%s",
                termId, pageNo, pageSize);
        CustomLog.e(TAG, "url: " + url);
        BrisaniaHttpGet tag = new BrisaniaHttpGet(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            List<ActivityEntity> activityInfos = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                                    .readValue(res.getString("result"),
                                            new TypeReference<List<ActivityEntity>>() {
                                            });
                            if (activityInfos != null && activityInfos.size() > 0) {
                                // Page one replaces the rows, which covers both refreshes and tab
                                // switches. Later pages append. An empty page changes nothing.
                                if (pageNo == 1) {
                                    activityEntities.clear();
                                    activityEntities.addAll(activityInfos);
                                } else {
                                    activityEntities.addAll(activityInfos);
                                }
                            }

                            // When true, pageNo jumps to the server-supplied nextPage rather than
                            // pageNo + 1. When false, noMoreDiary stops further pull-up requests.
                            // A missing key throws into the catch below and leaves the paging
                            // state as it was.
                            if (res.getBoolean("hasNext")) {
                                pageNo = res.getInt("nextPage");
                            } else {
                                noMoreDiary = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, so the empty tip, dialog and pull
                        // indicator are always updated.
                        emptyList();
                        activitiesAdapter.notifyDataSetChanged();
                        dismissProgressDialog();
                        lv.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // pageNo is left unchanged here, so the next pull-up asks for the same page again.
                badNetWork();
                dismissProgressDialog();
                lv.onRefreshComplete();
                error.printStackTrace();
            }
        });
        tag.setTag("getActivities");
        BrisaniaVolley.addRequest(tag);
    }
}
