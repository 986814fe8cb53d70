/*
 * Shows the signed-in user's system notifications as a paged, pull-to-refresh list, with a
 * placeholder label when a page comes back empty. freshSystemMsg resets paging and fetches page
 * one, and it runs both at start and on pull-down. Pull-up fetches the next page unless an earlier
 * response reported no more pages. getMessageListSystem parses each response and updates curPage
 * or noMoreMsg. handleList then adds the rows to the list shared with the adapter, or switches to
 * the empty label.
 */
package com.brisania.message.activity;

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
import com.brisania.data.MessageView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.adapter.SystemMsgAdapter;
import com.brisania.message.entities.SystemPageResponse;
import com.brisania.setting.activity.FamilyMemberActivity;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知
 */
public class SystemMsgActivity extends BrisaniaBase {

    /**
     * UI组件
     */
    private TextView titleTv;
    private TextView backTv;
    /**
     * Label shown in place of the list when a response has no rows.
     */
    private TextView noMsgTv;
    private BrisaniaListView systemMsgLv;

    /**
     * 消息列表
     */
    private List<MessageView> systemMsgList;
    private SystemMsgAdapter systemMsgAdapter;

    private SystemPageResponse pageResponse;

    private Context context;
    private long toId;
    /**
     * Becomes true once a response reports no next page, and freshSystemMsg clears it again.
     */
    private boolean noMoreMsg = false;
    /**
     * Ten notifications are requested per page, sent as the s parameter.
     */
    private int pageSize = 10;
    private int curPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system);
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
        noMsgTv = (TextView) findViewById(R.id.no_msg_tv);
        systemMsgLv = (BrisaniaListView) findViewById(R.id.lv_message);
        systemMsgLv.initView(this);
        systemMsgLv.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        systemMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
    }

    /**
     * 初始化 数据
     */
    private void initData() {
        context = this;
        // The user id from preferences (0 when absent) is the only id sent, as toId.
        toId = PreferencesUtils.getLong(context, "uid", 0L);
        titleTv.setText("系统消息");

        systemMsgList = new ArrayList<MessageView>();
        systemMsgAdapter = new SystemMsgAdapter(context, systemMsgList, imageLoader);
        systemMsgLv.getRefreshableView().setAdapter(systemMsgAdapter);

        // The progress dialog is opened only for the first load, and each response or error
        // dismisses it.
        showLoadingProgressDialog();
        freshSystemMsg();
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

        systemMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // position - 1 treats the first row as a header, so position 1 reads index 0.
                    MessageView messageView = systemMsgList.get(position - 1);
                    // The null and empty checks come before the switch, because switching on a
                    // null string throws.
                    if (messageView.getAction() != null && messageView.getAction().length() > 0) {
                        Intent intent = new Intent();
                        // Only the "family_invite" action opens a screen, FamilyMemberActivity;
                        // any other action ignores the tap.
                        switch (messageView.getAction()) {
                            case "family_invite":                              //跳转到家长列表页
                                intent.setClass(context, FamilyMemberActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        systemMsgLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                freshSystemMsg();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (noMoreMsg) {
                    // When nothing is left to load, the indicator closes and the toast shows after
                    // 500 ms, with no request sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            systemMsgLv.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 500);
                } else {
                    getMessageListSystem();
                }
            }
        });
    }

    /**
     * 刷新消息
     */

    private void freshSystemMsg() {
        // Page 1 makes the response handler clear the list before adding, so a pull-down replaces
        // the rows rather than duplicating them.
        curPage = 1;
        noMoreMsg = false;
        getMessageListSystem();
    }


    private void handleList() {
        // A null response or an empty result shows noMsgTv and hides the list, whichever page was
        // requested.
        if (pageResponse != null && pageResponse.getResult().size() != 0) {
            noMsgTv.setVisibility(View.GONE);
            systemMsgLv.setVisibility(View.VISIBLE);
            systemMsgList.addAll(pageResponse.getResult());
            systemMsgAdapter.notifyDataSetChanged();
        } else {
            noMsgTv.setVisibility(View.VISIBLE);
            systemMsgLv.setVisibility(View.GONE);

        }
    }


    private void getMessageListSystem() {

        // The query sends page size, user id and page; no sender id is involved, unlike
        // user-to-user messages.
        String url = String.format("http://www.babydiary.example/api/message/system/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);

        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    pageResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(s,
                            SystemPageResponse.class);
                    // The list is cleared only for the first page, so later pages are appended
                    // after earlier ones.
                    if (curPage == 1) {
                        systemMsgList.clear();
                    }

                    // A next page moves curPage forward, for example from 1 to 2; otherwise
                    // noMoreMsg stops further pull-up requests.
                    if (pageResponse != null && pageResponse.isHasNext()) {
                        curPage = pageResponse.getNextPage();
                    } else {
                        noMoreMsg = true;
                    }

                    handleList();
                } catch (IOException e) {
                    e.printStackTrace();

                }
                // These run after the try/catch, so the dialog and refresh indicator close even
                // when parsing throws.
                dismissProgressDialog();
                systemMsgLv.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                systemMsgLv.onRefreshComplete();
                dismissProgressDialog();
                PromptTool.showNetWorkToast(SystemMsgActivity.this, R.string.bad_network);

                volleyError.printStackTrace();
            }
        });
        // The tag lets Volley's queue match this request by name, for example in cancelAll.
        get.setTag("getMessageListSystem");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * Setting RESULT_OK before super.finish means every way of leaving reports success to the
     * calling screen.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
