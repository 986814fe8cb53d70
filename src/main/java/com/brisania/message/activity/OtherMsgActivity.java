/*
 * Shows the message thread between the signed-in user and one other user as a paged,
 * pull-to-refresh list, and opens the linked diary entry when a row is tapped. onCreate builds the
 * views, reads both user ids, and starts the first page request. Pull-down reloads from page one,
 * and pull-up appends the next page. All three paths share curPage, noMoreMsg and pageResponse.
 * Each Volley response sets curPage to the server's next page, or sets noMoreMsg when no page
 * follows, before handleList or the pull-up handler appends the results.
 */
package com.brisania.message.activity;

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
import com.brisania.data.MessageView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.adapter.OtherMsgAdapter;
import com.brisania.message.entities.OtherPageResponse;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtherMsgActivity extends BrisaniaBase {

    /**
     * UI组件
     */
    private TextView titleTv;
    private TextView backTv;
    private BrisaniaListView otherMsgLv;

    /**
     * 消息列表
     */
    private List<MessageView> otherMsgList;
    private OtherMsgAdapter otherMsgAdapter;

    private OtherPageResponse pageResponse;

    /**
     * Id of the signed-in user, read from preferences under "uid" (0 when absent), sent as the
     * toId query parameter.
     */
    private long toId;
    /**
     * Id of the other party, taken from the "fromId" intent extra with a default of 1.
     */
    private Long fromId;
    /**
     * Set once a response reports no further page; pull-up then only shows a toast and sends no
     * request.
     */
    private boolean noMoreMsg = false;
    private int pageSize = 20;
    /**
     * Page sent as the p parameter; each response replaces it with getNextPage(), so after page 1
     * with nextPage 2 the next pull-up asks for p=2.
     */
    private int curPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_other);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化
     */
    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        backTv = (TextView) findViewById(R.id.tv_left);
        otherMsgLv = (BrisaniaListView) findViewById(R.id.lv_message);
        otherMsgLv.initView(this);
        otherMsgLv.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        otherMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
    }

    /**
     * 初始化 数据
     */
    private void initData() {
        toId = PreferencesUtils.getLong(this, "uid", 0L);
        Intent intent = getIntent();
        fromId = intent.getLongExtra("fromId", 1L);
        String nickName = intent.getStringExtra("nickName");
        titleTv.setText(nickName);

        otherMsgList = new ArrayList<MessageView>();
        // The adapter holds this same list, so adding to or clearing otherMsgList and then calling
        // notifyDataSetChanged is how rows change on screen.
        otherMsgAdapter = new OtherMsgAdapter(this, otherMsgList, imageLoader);
        otherMsgLv.getRefreshableView().setAdapter(otherMsgAdapter);

        // Starts the first load with curPage still 1, so its response clears the list before
        // adding.
        getMessageListOther();
    }

    private void initEvent() {

        backTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    finish();
                }
            }
        });

        otherMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // position - 1 treats the list's first row as a header, so the tapped row at
                    // position 1 maps to index 0 of otherMsgList.
                    Intent intent = new Intent(OtherMsgActivity.this, BrisaniaDiaryDetailActivity.class);
                    /**
                     * 根据点击位置和相应bean类获取diary id同时传递给日志详情activity
                     */
                    intent.putExtra("did", otherMsgList.get(position - 1).getDiaryId());
                    // Entries whose tags contain "timeflow" also pass timeFlowsFlag = 1 to the
                    // detail screen; a null tag string skips the check.
                    if (otherMsgList.get(position - 1).getDiaryTags() != null && otherMsgList.get(position - 1).getDiaryTags()
                            .contains("timeflow")) {
                        intent.putExtra("timeFlowsFlag", 1);
                    }
                    startActivity(intent);

                }
            }
        });

        otherMsgLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                otherMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
                // The refresh indicator is closed after one second whether or not the request has
                // answered yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otherMsgLv.onRefreshComplete();
                    }
                }, 1000);


                // Resetting to page 1 makes onResponse clear the old rows before adding the fresh
                // first page, and re-enables pull-up.
                curPage = 1;
                noMoreMsg = false;
                String url = String.format("http://www.babydiary.example/api/message/user/list?s=%s&fromId=%s&toId=%s&p=%s", pageSize,
                        fromId, toId, curPage);

                BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // This mapper keeps Jackson's default settings, while the first load
                            // sets FAIL_ON_UNKNOWN_PROPERTIES to false; a parse failure is only
                            // printed and leaves the list as it was.
                            pageResponse = new ObjectMapper().readValue(s, OtherPageResponse.class);
                            if (curPage == 1) {
                                otherMsgList.clear();
                            }
                            // A null response or hasNext false marks the end, so later pull-ups
                            // stop requesting.
                            if (pageResponse != null && pageResponse.isHasNext()) {
                                curPage = pageResponse.getNextPage();
                            } else {
                                noMoreMsg = true;
                            }
                            handleList();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        PromptTool.showNetWorkToast(OtherMsgActivity.this, R.string.bad_network);
                        otherMsgLv.onRefreshComplete();
                    }
                });

                BrisaniaVolley.addRequest(httpRequests);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                otherMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otherMsgLv.onRefreshComplete();
                    }
                }, 1000);


                // When the last page is already loaded, only the toast shows; the delayed runnable
                // above still closes the indicator.
                if (noMoreMsg) {
                    showBrisaniaCenterToast("没有了哦");
                } else {
                    // Uses the curPage left by the last response, so pages load in order without
                    // repeats while noMoreMsg stays false.
                    String url = String.format("http://www.babydiary.example/api/message/user/list?s=%s&fromId=%s&toId=%s&p=%s", pageSize,
                            fromId, toId, curPage);

                    BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                pageResponse = new ObjectMapper().readValue(s, OtherPageResponse.class);
                                // Paging state is updated before the rows are appended, so the
                                // next pull-up already targets the following page.
                                if (pageResponse != null && pageResponse.isHasNext()) {
                                    curPage = pageResponse.getNextPage();
                                } else {
                                    noMoreMsg = true;
                                }

                                // Rows are appended without clearing, which keeps earlier pages
                                // above the new one.
                                if (pageResponse != null) {
                                    otherMsgList.addAll(pageResponse.getResult());
                                    otherMsgAdapter.notifyDataSetChanged();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PromptTool.showNetWorkToast(OtherMsgActivity.this, R.string.bad_network);
                            otherMsgLv.onRefreshComplete();
                        }
                    });

                    BrisaniaVolley.addRequest(httpMoreRequest);
                }

            }
        });
    }


    /**
     * Appends the parsed page's results to the shared list and redraws; it does nothing when
     * parsing gave null.
     */
    private void handleList() {
        if (pageResponse != null) {
            otherMsgList.addAll(pageResponse.getResult());
            otherMsgAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Loads the current page behind a progress dialog, and the dialog is dismissed on both success
     * and error.
     */
    private void getMessageListOther() {
        showLoadingProgressDialog();
        String url = String.format("http://www.babydiary.example/api/message/user/list?s=%s&fromId=%s&toId=%s&p=%s", pageSize, fromId,
                toId, curPage);

        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissProgressDialog();
                try {
                    // Unknown JSON fields are ignored here, so extra server properties do not make
                    // the parse throw.
                    pageResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue
                            (s, OtherPageResponse.class);
                    if (curPage == 1) {
                        otherMsgList.clear();
                    }


                    if (pageResponse != null && pageResponse.isHasNext()) {
                        curPage = pageResponse.getNextPage();
                    } else {
                        noMoreMsg = true;
                    }

                    handleList();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                volleyError.printStackTrace();
                PromptTool.showNetWorkToast(OtherMsgActivity.this, R.string.bad_network);
                otherMsgLv.onRefreshComplete();
            }
        });

        BrisaniaVolley.addRequest(get);
    }

    /**
     * Calling setResult before super.finish makes every close, through the back label or the
     * default system back that calls finish, return RESULT_OK to the caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
