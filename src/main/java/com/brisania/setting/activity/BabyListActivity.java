/*
 * Shows the user's baby growth records as a list, letting the user open, add or delete one, and
 * keeps a set of shared preferences ("TimelineViews", "tid", "TimelineView", "BAttachmentId",
 * "BAttachmentUrl", "BabyNum") in step with that list. On creation AsynGetBaby reads the cached
 * list in the background and builds the adapter, and only if the cache gives no babies it calls
 * getTid to fetch the list from the server. Returning from the detail screen calls getBabyInfos,
 * which refreshes the cache and fills unset defaults from the first baby. Deleting posts to the
 * server and then updates both the in-memory list and the cache. Each of these paths broadcasts
 * "BrisaniaDiaryFragment" so the home page can refresh.
 */
package com.brisania.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaBabyInfoActivity;
import com.brisania.data.AllBabyView;
import com.brisania.entity.IDReq;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.adpater.BabyListAdapter;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长记录列表界面，点击添加按钮，跳转到成长记录用户信息，添加成长记录
 */
public class BabyListActivity extends BrisaniaBase {

    /**
     * Data index i of this list is shown at ListView position i + 1, because the header view takes
     * position 0; it is replaced wholesale by showBabies, getTid and AsynGetBaby.
     */
    private ArrayList<AllBabyView> mAllBabyViews;
    private ListView babyListView;
    private RelativeLayout headerRL;
    private Button addBabyBtn;
    private LinearLayout addBabyLL;
    private TextView titleTv, backTv;
    private BabyListAdapter babyListAdapter;
    private Context context;
    private TextView noBabyTv;
    /**
     * Both are read from preferences with a default of 0; tid is the id of the currently shown
     * record and is only reassigned here in deleteBaby.
     */
    private long uid, tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_list);

        // initView must run first because initData sets the title and starts AsynGetBaby, whose
        // onPostExecute uses the list and empty-state views.
        initView();
        initData();
        initEvent();
    }


    private void initView() {
        babyListView = (ListView) findViewById(R.id.baby_listView);
        titleTv = (TextView) findViewById(R.id.tv_title);
        backTv = (TextView) findViewById(R.id.tv_left);
        noBabyTv = (TextView) findViewById(R.id.no_baby_tv);
        addBabyBtn = (Button) findViewById(R.id.add_baby_btn);
        // Inflated with no parent so it can be attached as a list header below.
        headerRL = (RelativeLayout) getLayoutInflater().inflate(R.layout.baby_list_header, null);
        addBabyLL = (LinearLayout) headerRL.findViewById(R.id.add_baby_ll);
        // Adding the header shifts every item position by one, which is why the click handlers
        // subtract 1.
        babyListView.addHeaderView(headerRL);
    }

    private void initData() {
        context = this;
        uid = PreferencesUtils.getLong(context, "uid", 0L);
        tid = PreferencesUtils.getLong(context, "tid", 0L);
        titleTv.setText(R.string.setting_mybabay);

        //异步读取缓存的宝贝列表
        AsynGetBaby asynGetBaby = new AsynGetBaby ();
        // The adapter is only created in this task's onPostExecute, so showBabies depends on it
        // having finished.
        asynGetBaby.execute();

    }

    private void initEvent() {

        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both this header row and the empty-state button open the info screen in create mode with
        // request code 1.
        addBabyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BabyListActivity.this, BrisaniaBabyInfoActivity.class);
                intent.putExtra("create", true);
                startActivityForResult(intent, 1);
            }
        });

        addBabyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BabyListActivity.this, BrisaniaBabyInfoActivity.class);
                intent.putExtra("create", true);

                startActivityForResult(intent, 1);
            }
        });

        // Registering even a null listener marks the header as clickable, so taps on it are
        // handled by the header itself.
        headerRL.setOnClickListener(null);

        babyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(BabyListActivity.this, BrisaniaBabyInfoActivity.class);

                // Converts the list position to a data index, e.g. a tap on position 2 opens
                // mAllBabyViews[1].
                intent.putExtra("babyId", mAllBabyViews.get(position - 1).getId());
                startActivityForResult(intent, 1);

            }
        });

        babyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The first callback belongs to the cancel button and does nothing; only the
                // confirm callback deletes.
                BrisaniaHelper.ShowSureDialog(BabyListActivity.this, "亲，注意哦", "取消", "确定", "确定删除该宝贝？", new OnSureClick() {
                    @Override
                    public void onClick(Boolean simple) {
                    }
                }, new OnSureClick() {
                    @Override
                    public void onClick(Boolean simple) {
                        // Passes a data index, not a list position, so deleteBaby indexes
                        // mAllBabyViews directly.
                        deleteBaby(position - 1);
                    }
                });

                return true;
            }
        });
    }

    /**
     * 删除宝贝成长记录
     *
     * @param position 列表中的下标
     */
    private void deleteBaby(final int position) {
        // The dialog is dismissed on success, on a JSON error and on a network error.
        showLoadingProgressDialog();
        // The id is captured before the request so it can still be compared with tid after the
        // entry has been removed from the list.
        final long delTid = mAllBabyViews.get(position).getId();
        final IDReq idReq = new IDReq();
        idReq.setUid(uid);
        idReq.setTid(delTid);
        BrisaniaHttpPost post = new BrisaniaHttpPost("http://www.babyapp.example/api/timeline/delete", idReq, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    // Only a true "status" changes local state; otherwise the server's "msg" is
                    // shown and the list stays as it was.
                    if (object.getBoolean("status")) {
                        PromptTool.showFinishToast(BabyListActivity.this, R.string.prompt_toast_removeSucceed);

                        // position was fixed when the dialog was confirmed, so it has to be the
                        // same index in mAllBabyViews when the reply arrives.
                        mAllBabyViews.remove(position);
                        babyListAdapter.notifyDataSetChanged();
                        // The cache is rewritten from the trimmed list so that a later showBabies
                        // or AsynGetBaby does not bring the deleted baby back.
                        PreferencesUtils.putString(BabyListActivity.this, "TimelineViews", BrisaniaHelper.getJsonString(mAllBabyViews));

                        if (mAllBabyViews != null && mAllBabyViews.size() != 0) {
                            saveAllTid(mAllBabyViews);
                        }

                        // If the deleted record was the current one, the first remaining record
                        // becomes current; e.g. ids [5, 7] with tid 5, deleting index 0 leaves [7]
                        // and stores 7 as tid along with its cover and JSON.
                        if (mAllBabyViews.size() > 0) {
                            //修改当前tid
                            if (tid == delTid) {
                                tid = mAllBabyViews.get(0).getId();
                                PreferencesUtils.putLong(context, "BAttachmentId", mAllBabyViews.get(0).getAttachmentId());
                                PreferencesUtils.putString(context, "BAttachmentUrl", mAllBabyViews.get(0).getTimelineAttachmentUrl());
                                PreferencesUtils.putLong(context, "tid", mAllBabyViews.get(0).getId());
                                PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(mAllBabyViews.get(0)));
                            }

                        } else {
                            //无成长记录
                            PreferencesUtils.putString(context, "BAttachmentUrl", "");
                            // With no records left, the cover id and tid go back to 0, the value
                            // the other paths treat as unset.
                            PreferencesUtils.putLong(context, "BAttachmentId", 0);
                            PreferencesUtils.putString(context, "TimelineView", null);
                            PreferencesUtils.putLong(context, "tid", 0);
                        }
                        //通知主页刷新
                        Intent intent = new Intent("BrisaniaDiaryFragment");
                        // Sent after every successful delete, whether or not the current record
                        // changed.
                        intent.putExtra("Option", "BabyInfo");
                        sendBroadcast(intent);

                    } else {
                        PromptTool.showBrisaniaCenterToast(context, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not JSON or lacks "status"; local state stays
                    // unchanged.
                    PromptTool.showNetWorkToast(context, R.string.bad_network);
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                dismissProgressDialog();
                volleyError.printStackTrace();
            }
        });
        // The tag identifies this request within the shared Volley queue.
        post.setTag("deleteBaby");
        BrisaniaVolley.addRequest(post);
    }


    /*
       获取宝贝信息
     */
    public void getBabyInfos() {

        String url = String.format("http://www.babyapp.example/mobile/timeline/menu/?uid=%s&p=1&s=-1", uid);
        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, volleyHeaders, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {

                // The raw reply is cached before parsing, so "TimelineViews" is updated even when
                // parsing then fails.
                try {
                    //将宝宝保存起来
                    PreferencesUtils.putString(BabyListActivity.this, "TimelineViews",jsonString);
                    // Unknown JSON properties are ignored here, so extra server fields do not
                    // break parsing.
                    List<AllBabyView> allBabyInfos = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(jsonString, new TypeReference<List<AllBabyView>>() {
                    });

                    if (allBabyInfos != null && allBabyInfos.size() != 0) {
                        saveAllTid(allBabyInfos);
                    }

                    //成长记录信息处理
                    if (allBabyInfos != null && allBabyInfos.size() != 0) {
                        // The cover, TimelineView and tid are only filled from the first baby when
                        // they are still unset (0 or null), so an existing selection survives a
                        // refresh.
                        PreferencesUtils.putInt(BabyListActivity.this, "BabyNum", allBabyInfos.size());

                        AllBabyView allBabyInfo = allBabyInfos.get(0);

                        //未设置时使用第一个宝贝的封面
                        if (PreferencesUtils.getLong(BabyListActivity.this, "BAttachmentId", 0) == 0) {
                            PreferencesUtils.putLong(BabyListActivity.this, "BAttachmentId", allBabyInfo.getAttachmentId());
                            PreferencesUtils.putString(BabyListActivity.this, "BAttachmentUrl", allBabyInfo.getTimelineAttachmentUrl());
                        }
                        if (PreferencesUtils.getString(BabyListActivity.this, "TimelineView") == null) {
                            PreferencesUtils.putString(BabyListActivity.this, "TimelineView", BrisaniaHelper.getJsonString(allBabyInfo));
                        }
                        //获取tid
                        if (PreferencesUtils.getLong(BabyListActivity.this, "tid", 0) == 0) {
                            PreferencesUtils.putLong(BabyListActivity.this, "tid", allBabyInfo.getId());
                        }
                    } else {
                        PreferencesUtils.putInt(BabyListActivity.this, "BabyNum", 0);
                    }
                    //通知主页刷新
                    Intent intent = new Intent("BrisaniaDiaryFragment");
                    intent.putExtra("Option", "BabyInfo");
                    sendBroadcast(intent);
                    // Redraws from the cache just written; on a parse failure the catch below
                    // skips this redraw.
                    showBabies();


                } catch (Exception e) {
                    e.printStackTrace();
                    PromptTool.showNetWorkToast(getApplicationContext(), R.string.bad_network);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // No progress dialog is shown for this request, so none is dismissed here.
                PromptTool.showNetWorkToast(getApplicationContext(), R.string.bad_network);

            }
        });
        httpRequest.setTag("getBabyInfos");
        BrisaniaVolley.addRequest(httpRequest);

    }


    /*
		获取成长记录
	 */
    public void getTid() {
        String url = String.format("http://www.babyapp.example/mobile/timeline/menu/?uid=%s&p=1&s=-1", uid);
        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, volleyHeaders, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                try {
                    // The reply is stored first and then read back from preferences, so the parsed
                    // list is exactly what the cache now holds.
                    PreferencesUtils.putString(getApplicationContext(), "TimelineViews", jsonString);
                    //新增数据返回时获取成长记录数据

                    List<AllBabyView> allBabyInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(PreferencesUtils.getString(getApplicationContext(), "TimelineViews"), new TypeReference<List<AllBabyView>>() {
                            });

                    // Non-empty replies rebuild mAllBabyViews and re-resolve which record is
                    // current.
                    if (allBabyInfo != null && allBabyInfo.size() != 0) {
                        mAllBabyViews = new ArrayList<AllBabyView>();
                        mAllBabyViews.addAll(allBabyInfo);
                        //将当前显示的tid筛选出来
                        long tempTid = PreferencesUtils.getLong(getApplicationContext(), "tid", 0L);
                        // TimelineView is cleared first so that it ends up non-null only if a
                        // record with the stored tid is found; e.g. stored tid 9 against ids [5,
                        // 7] finds no match and falls through to the first record.
                        PreferencesUtils.putString(context, "TimelineView", null);
                        for (AllBabyView temp : allBabyInfo) {
                            if (tempTid == temp.getId()) {
                                PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(temp));
                            }
                        }

                        String strTimelineView = PreferencesUtils.getString(getApplicationContext(), "TimelineView", null);
                        // When no match was found, record 0 becomes current and its cover and id
                        // overwrite the stored ones.
                        if (strTimelineView == null || strTimelineView.trim().length() == 0) {

                            PreferencesUtils.putString(getApplicationContext(), "TimelineView", BrisaniaHelper.getJsonString(mAllBabyViews.get(0)));
                            PreferencesUtils.putLong(getApplicationContext(), "BAttachmentId", mAllBabyViews.get(0).getAttachmentId());
                            PreferencesUtils.putString(getApplicationContext(), "BAttachmentUrl", mAllBabyViews.get(0).getTimelineAttachmentUrl());
                            PreferencesUtils.putLong(getApplicationContext(), "tid", mAllBabyViews.get(0).getId());
                        }

                    } else {
                        // An empty reply resets every current-record key to its unset value.
                        mAllBabyViews = new ArrayList<AllBabyView>();
                        PreferencesUtils.putString(context, "BAttachmentUrl", "");
                        PreferencesUtils.putLong(context, "BAttachmentId", 0);
                        PreferencesUtils.putString(context, "TimelineView", null);
                        PreferencesUtils.putLong(context, "tid", 0);
                    }
                    // BabyNum matches the list size, 0 when the reply was empty.
                    PreferencesUtils.putInt(context, "BabyNum", mAllBabyViews.size());
                    //通知主页刷新
                    Intent intent = new Intent("BrisaniaDiaryFragment");
                    // Unlike the other two broadcasts, this one uses the upper-case option and
                    // carries the whole list as an extra.
                    intent.putExtra("Option", "BABYINFO");
                    intent.putExtra("TimelineViews", mAllBabyViews);
                    sendBroadcast(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                    PromptTool.showNetWorkToast(context, R.string.bad_network);
                }
                // Runs even when parsing failed, so the screen is always redrawn from whatever the
                // cache holds.
                showBabies();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismisses any progress dialog that is showing, since no reply will arrive to do
                // it.
                dismissProgressDialog();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            }
        });
        httpRequest.setTag("getTid");
        BrisaniaVolley.addRequest(httpRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, including cancelled returns; showBabies first
        // redraws from the old cache, and getBabyInfos redraws again once its reply is cached.
        getBabyInfos();
        showBabies();
    }

    /** Draws the list from the babies stored under "TimelineViews". */
    private void showBabies() {
        try {
            // This mapper keeps Jackson's default of failing on unknown properties; any exception,
            // including that one, leaves an empty list.
            mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(
                    PreferencesUtils.getString(this, "TimelineViews"),
                    new TypeReference<List<AllBabyView>>() {
                    });

        } catch (Exception e) {
            mAllBabyViews = new ArrayList<AllBabyView>();
            e.printStackTrace();
        }
        // Exactly one of the list or the empty-state text and add button is visible.
        if (mAllBabyViews.size() == 0) {
            babyListView.setVisibility(View.GONE);
            noBabyTv.setVisibility(View.VISIBLE);
            addBabyBtn.setVisibility(View.VISIBLE);

        } else {
            babyListView.setVisibility(View.VISIBLE);
            noBabyTv.setVisibility(View.GONE);
            addBabyBtn.setVisibility(View.GONE);


        }
        // Hands the freshly parsed list to the existing adapter instead of creating a new one.
        babyListAdapter.fresh(this, mAllBabyViews);
    }

    /**
     * Reads the cached list off the UI thread and then sets up the list view on the UI thread.
     */
    private class AsynGetBaby extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // The cast relies on Jackson building an ArrayList for a List target; any failure
                // falls back to an empty list.
                mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(PreferencesUtils.getString(context, "TimelineViews"), new TypeReference<List<AllBabyView>>() {
                });

            } catch (Exception e) {
                mAllBabyViews = new ArrayList<AllBabyView>();
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {
            // Chooses between the list and the empty state, as showBabies does.
            if (mAllBabyViews == null || mAllBabyViews.size() == 0) {
                babyListView.setVisibility(View.GONE);
                noBabyTv.setVisibility(View.VISIBLE);
                addBabyBtn.setVisibility(View.VISIBLE);

            } else {
                babyListView.setVisibility(View.VISIBLE);
                noBabyTv.setVisibility(View.GONE);
                addBabyBtn.setVisibility(View.GONE);

            }

            // Makes sure the adapter never receives null.
            if (mAllBabyViews == null) {
                mAllBabyViews = new ArrayList<AllBabyView>();
            }

            // Creates the adapter that showBabies and deleteBaby later refresh.
            babyListAdapter = new BabyListAdapter(context, mAllBabyViews);
            babyListView.setAdapter(babyListAdapter);
            // An empty cache triggers a server fetch; getTid then rewrites the cache and calls
            // showBabies.
            if (mAllBabyViews == null || mAllBabyViews.size() == 0) {
                getTid();
            }

            super.onPostExecute(arg0);

        }
    }

}
