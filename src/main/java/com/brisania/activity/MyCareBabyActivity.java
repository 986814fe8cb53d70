/*
 * Lists the baby timelines the current user follows and lets the user open one, unfollow one with
 * a long press, or search for more. The list is loaded by an AsyncTask using Spring's RestTemplate
 * and appended to careBabyList, which the adapter displays. Unfollowing is a Volley POST that
 * removes the row only when the server confirms it. Coming back from the search screen with result
 * 111 clears the list and loads it again.
 */
package com.brisania.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.adapter.AdapterMyCareBaby;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.entity.AddCareReq;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.timeline.otherbaby.fragment.SearchBabyFragment;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 我关心的宝贝
 */
public class MyCareBabyActivity extends BrisaniaBase implements View.OnClickListener {


    private TextView backTv;
    private TextView titleTv;
    private TextView searchTv;
    private ListView careBabyLv;
    private AdapterMyCareBaby adapterMyCareBaby;
    private List<AllBabyView> careBabyList;

    /**
     * Read from preferences and 0 if absent. Both the load and the unfollow requests use it.
     */
    private long uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_care_baby);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        searchTv = (TextView) findViewById(R.id.search_baby_tv);
        careBabyLv = (ListView) findViewById(R.id.care_baby_lv);
    }

    private void initData() {
        titleTv.setText("我关心的宝贝");
        uid = PreferencesUtils.getLong(this,"uid",0L);

        careBabyList = new ArrayList<AllBabyView>();
        adapterMyCareBaby = new AdapterMyCareBaby(this,careBabyList);
        careBabyLv.setAdapter(adapterMyCareBaby);
        // The URL's {uid} variable is filled from the uid field, not from the string passed here.
        new BrisaniaGetAllAttentionHttp().execute(uid+"");
    }

    private void initEvent(){
        backTv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        careBabyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!DoubleClickUtils.isFastDoubleClick()){
                    Intent intent = new Intent();
                    // The ListView has no header rows here, so position indexes careBabyList
                    // directly.
                    intent.putExtra("tid",careBabyList.get(position).getTimelineId());
                    intent.setClass(MyCareBabyActivity.this,BabyHomePageActivity.class);
                    startActivity(intent);
                }
            }
        });

        careBabyLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The first callback does nothing. Only the second one unfollows the pressed row.
                BrisaniaHelper.ShowSureDialog(MyCareBabyActivity.this,"亲，注意哦", "取消","确定","确定取消关心？", new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                    }
                }, new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        cancelCare(position);
                    }
                });
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    /**
     * position is captured when the dialog is shown, and the row at that index is removed on
     * success.
     */
    private void cancelCare(final int position){
        showLoadingProgressDialog();
        AddCareReq addCareReq = new AddCareReq();
        addCareReq.setUid(uid+"");
        addCareReq.setTid(careBabyList.get(position).getTimelineId()+"");
        BrisaniaHttpPost cancelCare = new BrisaniaHttpPost("http://www.babyapp.example/api/timeline/attention/del", addCareReq, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    // Success requires a "status" field set to true. A false or missing status, or
                    // an unparseable body, shows the network toast and keeps the row.
                    if (object.has("status") && object.getBoolean("status")){
                        PromptTool.showBrisaniaCenterToast(MyCareBabyActivity.this, "取消成功");
                        careBabyList.remove(position);
                        adapterMyCareBaby.notifyDataSetChanged();
                    }else {
                        PromptTool.showNetWorkToast(MyCareBabyActivity.this,R.string.bad_network);
                    }
                } catch (JSONException e) {
                    PromptTool.showNetWorkToast(MyCareBabyActivity.this,R.string.bad_network);
                    e.printStackTrace();
                } 
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                PromptTool.showNetWorkToast(MyCareBabyActivity.this,R.string.bad_network);
                volleyError.printStackTrace();
            }
        });
        cancelCare.setTag("cancelCare");
        BrisaniaVolley.addRequest(cancelCare);
    }
    @Override
    public void onClick(View v) {
        if (!DoubleClickUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.search_baby_tv:
                    // The search screen is started for a result with request code 110, which
                    // onActivityResult checks.
                    Intent intent = new Intent(this,SearchBabyFragment.class);
                    startActivityForResult(intent,110);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugConfig.debug) {
            Log.v("Log", "MyCareBabyActivity--onActivityResult ~~~ " + requestCode + "-----" + resultCode);
        }
        // The list is cleared before reloading because onPostExecute appends; without it every
        // followed baby would appear twice.
        if (requestCode == 110 && resultCode == 111){
            careBabyList.clear();
            adapterMyCareBaby.notifyDataSetChanged();
            new BrisaniaGetAllAttentionHttp().execute(uid+"");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onPreExecute shows the dialog and onPostExecute updates the list, both on the UI thread.
     * doInBackground does the blocking GET off it.
     */
    class BrisaniaGetAllAttentionHttp extends AsyncTask<String, Void, List<AllBabyView>> {

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected List<AllBabyView> doInBackground(String... params) {
            List<AllBabyView> solrAllBabyResponses = null;
            try {
                // The request carries requestHeaders and has no body.
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                // The String and Jackson converters let the JSON array response be read straight
                // into AllBabyView[].
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());

                String url = "http://www.babyapp.example/mobile/attention/timelines?uid={uid}&p=1&s=-1";
                // The {uid} template variable is expanded from the uid field. p=1&s=-1 are sent as
                // fixed values.
                ResponseEntity<AllBabyView[]> responseEntity = restTemplate.exchange(
                        url,
                        HttpMethod.GET, requestEntity, AllBabyView[].class, uid);
                // The status is kept so onPostExecute can decide what to show.
                mHttpStatusCode = responseEntity.getStatusCode().value();
                AllBabyView[] result = responseEntity.getBody();
                // A missing body becomes an empty list. The fixed-size list from Arrays.asList is
                // only read when it is copied into careBabyList.
                return result == null ? new ArrayList<AllBabyView>() : Arrays.asList(result);
            } catch (RestClientException e) {
                // -1 marks a failed request, and null is returned. RestTemplate's default error
                // handling also raises a RestClientException for 4xx and 5xx replies.
                mHttpStatusCode = -1;
            }
            return solrAllBabyResponses;
        }

        @Override
        protected void onPostExecute(List<AllBabyView> allBabyViews) {
            dismissProgressDialog();
            // A failure shows a toast. Rows are added only for a 200 reply with at least one item;
            // any other outcome leaves the list as it is.
            if (mHttpStatusCode == -1){
                PromptTool.showNetWorkToast(MyCareBabyActivity.this,R.string.bad_network);
            }else if (mHttpStatusCode == 200 && allBabyViews != null && allBabyViews.size() >0){
                careBabyList.addAll(allBabyViews);
                adapterMyCareBaby.notifyDataSetChanged();
            }

        }
    }

}
