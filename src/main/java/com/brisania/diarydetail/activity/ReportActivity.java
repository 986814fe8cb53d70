/*
 * Shows eight fixed report reasons between a header and a footer holding a description box, lets
 * the user select at most one, and posts the chosen reason for the diary whose id came in the
 * intent. onCreate runs initView, initData and initEvent in that order, because the data and the
 * listeners need the views found first. The item-click handler keeps three things in step: each
 * reason map's selectedCode ("0" selected, "1" not), preIndex pointing at the last selected row,
 * and sendFlag. The send button calls postReport only while sendFlag is true, and a true status in
 * the reply closes the page.
 */
package com.brisania.diarydetail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.diarydetail.adapter.ReportAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 举报页面
 * 
 */
public class ReportActivity extends BrisaniaBase implements View.OnClickListener {

    /**
     * Index into reportList of the last selected row, not the ListView position, which is one
     * higher because of the header. It starts at 0, so the first selection resets row 0 to "1"
     * with no visible effect.
     */
    private int preIndex = 0;

    // 标题
    private TextView backTv;

    private TextView titleTv;

    /**
     * Right-hand title-bar text used as the send button; its click is handled in onClick under
     * R.id.tv_right.
     */
    private TextView sendTv;

    // ListView
    private ListView reportLv;

    /**
     * Rows backing the adapter, in display order; each map holds the reason text sent to the
     * server and a selectedCode flag.
     */
    private List<Map<String, String>> reportList;

    private Map<String, String> pornMap, adMap, inducementMap, insultMap,
            politicalMap, illegalMap, infringementMap, otherMap;

    private View header, footer;

    private ReportAdapter reportAdapter;

    // 描述 Edittext
    private EditText addDescriptionEt;

    // 标记 默认为false 没选择
    private boolean sendFlag = false;

    /**
     * Current user id read from preferences and sent as createdBy; 0 when nothing is stored.
     */
    private long uid;

    /**
     * Id of the diary being reported, from the did intent extra; 0 when the extra is absent.
     */
    private long did;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        sendTv = (TextView) findViewById(R.id.tv_right);
        reportLv = (ListView) findViewById(R.id.choose_reason_lv);
        // Adding this header shifts every reason row down by one list position, which is why the
        // click handler subtracts 1.
        header = getLayoutInflater().inflate(R.layout.header_report, null);
        footer = getLayoutInflater().inflate(R.layout.footer_report, null);
        addDescriptionEt = (EditText) footer
                .findViewById(R.id.add_description_edit);
        reportLv.addHeaderView(header);
        reportLv.addFooterView(footer);
    }

    private void initData() {
        titleTv.setText("选择原因");
        sendTv.setText("发送");

        uid = PreferencesUtils.getLong(this, "uid", 0);
        did = getIntent().getLongExtra("did", 0);

        // Every reason starts with selectedCode "1", so nothing is selected and sendFlag stays
        // false until a row is tapped.
        reportList = new ArrayList<Map<String, String>>();
        pornMap = new HashMap<String, String>();
        pornMap.put("reason", "色情低俗");
        pornMap.put("selectedCode", "1");
        reportList.add(pornMap);

        adMap = new HashMap<String, String>();
        adMap.put("reason", "广告骚扰");
        adMap.put("selectedCode", "1");
        reportList.add(adMap);

        inducementMap = new HashMap<String, String>();
        inducementMap.put("reason", "诱导分享");
        inducementMap.put("selectedCode", "1");
        reportList.add(inducementMap);

        insultMap = new HashMap<String, String>();
        insultMap.put("reason", "谣言");
        insultMap.put("selectedCode", "1");
        reportList.add(insultMap);

        politicalMap = new HashMap<String, String>();
        politicalMap.put("reason", "政治敏感");
        politicalMap.put("selectedCode", "1");
        reportList.add(politicalMap);

        illegalMap = new HashMap<String, String>();
        illegalMap.put("reason", "违法(暴力恐怖、违禁品等)");
        illegalMap.put("selectedCode", "1");
        reportList.add(illegalMap);

        infringementMap = new HashMap<String, String>();
        infringementMap.put("reason", "侵权举报");
        infringementMap.put("selectedCode", "1");
        reportList.add(infringementMap);

        otherMap = new HashMap<String, String>();
        otherMap.put("reason", "其他(收集隐私等)");
        otherMap.put("selectedCode", "1");
        reportList.add(otherMap);

        // The click handler edits these same map objects and then calls notifyDataSetChanged to
        // redraw the rows.
        reportAdapter = new ReportAdapter(this, reportList);
        reportLv.setAdapter(reportAdapter);
    }

    private void initEvent() {
        backTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);

        // Registering a null listener still marks the header and footer clickable, so taps on them
        // are consumed there and do not reach the item-click handler, where position - 1 would not
        // be a reason row.
        header.setOnClickListener(null);
        footer.setOnClickListener(null);
        reportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // Position 0 is the header, so position - 1 is the reason index. Tapping the
                    // selected row clears it; any other tap clears the previous row and selects
                    // this one. Example: a first tap on the third reason gives position 3, index
                    // 2, which holds "1", so row 0 becomes "1", row 2 becomes "0", preIndex 2 and
                    // sendFlag true. Tapping it again finds "0" with preIndex 2 and clears it,
                    // setting sendFlag false.
                    if (reportList.get(position - 1).get("selectedCode") == "0"
                            && preIndex == position - 1) {
                        reportList.get(position - 1).put("selectedCode", "1");
                        reportAdapter.notifyDataSetChanged();

                        sendFlag = false;
                    } else {
                        reportList.get(preIndex).put("selectedCode", "1");
                        reportList.get(position - 1).put("selectedCode", "0");
                        preIndex = position - 1;

                        sendFlag = true;
                        reportAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /*
     * "createdBy",添加人
     */
    private void postReport() {
        // Builds a form POST with diary.id, the reason of the row at preIndex, the description
        // only when the box is not empty, and createdBy, then adds three authorization headers and
        // sends it asynchronously through xUtils. It relies on onClick calling it only while
        // sendFlag is true, so that preIndex names a selected row.
        String url = "http://www.diaryapp.example/api/report/save";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("diary.id", "" + did);
        params.addBodyParameter("reason", reportList.get(preIndex).get("reason"));
        if (!addDescriptionEt.getText().toString().isEmpty()) {
            params.addBodyParameter("description", addDescriptionEt.getText()
                    .toString());
        }
        params.addBodyParameter("createdBy", "" + uid);
        // 添加头部
        params.addHeader("Ucenter-Authorization",
                "YOUR_APP_ID:YOUR_APP_SECRET");
        // The other two headers are read from stored preferences under Access_code and Access.
        params.addHeader("Ucenter-Code",
                PreferencesUtils.getString(getApplicationContext(), "Access_code"));
        params.addHeader("Ucenter-VerifyCode",
                PreferencesUtils.getString(getApplicationContext(), "Access"));
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // A request failure only shows a toast; the page stays open with the selection intact,
            // so the user can send again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 失败处理
                PromptTool.showNetWorkToast(ReportActivity.this,
                        R.string.bad_network);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String data) {

                // 解析json,通过status的true/false判断是否成功
                boolean flag = false;
                // A body that is not JSON, or that has no boolean status, leaves flag false and is
                // reported as a failure.
                try {
                    flag = new JSONObject(data).optBoolean("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (flag) {
                    // true成功
                    PromptTool.showFinishToast(ReportActivity.this,
                            R.string.report_success);
                    // The page closes only after the server confirms the report.
                    finish();
                } else {
                    // false失败
                    showBrisaniaCenterToast("举报失败");
                }
            }

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to accept a cached result and to go on with the
                // network request.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps that DoubleClickUtils reports as a fast double click are ignored for both buttons.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (view.getId()) {
            case R.id.tv_left:
                this.finish();
                break;

            case R.id.tv_right:

                // 标记如果为true发送请求
                if (sendFlag) {
                    postReport();
                } else {
                    showBrisaniaCenterToast("请选择举报原因");
                }
                break;
            default:
                break;
            }
        }

    }
}
