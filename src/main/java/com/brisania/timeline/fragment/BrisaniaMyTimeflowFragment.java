/*
 * Builds a screen in code that lists the user's time-flow diary entries. It has a top bar with a
 * back action, a pull-to-refresh list, and a header button that opens the entry editor.
 * BrisaniaMyTimeflowFresh fetches the server list with Volley and parses it with Jackson into
 * mTimeFlowViews, then getOfflineFromDataBase puts one locally stored, not-yet-uploaded entry in
 * front as a placeholder row. Tapping a row opens its detail screen unless it is that placeholder,
 * and a detail result flagged "delete" removes the row at the remembered mPosition. A broadcast
 * whose Option extra is "FRESH" reruns the reload.
 */
package com.brisania.timeline.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.App.BrisaniaHelper;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.entity.DBUnUploadTimeFlow;
import com.brisania.entity.UnUploadTimeFlowInfo;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.timeline.activity.BrisaniaMakeTimeflowActivity;
import com.brisania.timeline.adapter.AdapterMyTimeFlow;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class BrisaniaMyTimeflowFragment extends BrisaniaBase {
    /**
     * The screen itself, kept so getOfflineFromDataBase can read preferences through it.
     */
    private Context context;
    /**
     * Read from preferences at creation, defaulting to 0, and sent as the tid query parameter of
     * every reload.
     */
    private long tid;
    private RelativeLayout mainLayout;

    private BrisaniaTop mBrisaniaTop;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;

    private RelativeLayout.LayoutParams mListViewRLP;
    private BrisaniaListView listView;

    private AdapterMyTimeFlow mAdapterMyTimeFlow;
    private List<TimeFlowView> mTimeFlowViews;
    private BrisaniaTimeflowReceiver mBrisaniaTimeflowReceiver;

    private BrisaniaHttpGet httpRequest;
    private String httpURL;

    /**
     * Request code for the editor screen; on an OK result the pending local entry is read again
     * and put in front of the list.
     */
    protected final int MYTIMEFLOW_RESULT = 111;

    /**
     * Index into mTimeFlowViews of the last tapped row, which is the list position minus the two
     * header rows; onActivityResult uses it to know which row the detail screen deleted.
     */
    private int mPosition;

    /**
     * Rows read from the unuploaded-entry table. Only the first row is turned into a list entry,
     * and the field is reset to null right after it is parsed.
     */
    private List<DBUnUploadTimeFlow> localCache;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        tid = PreferencesUtils.getLong(this, "tid",0l);
        mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
        setContentView(mainLayout);

        mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_timeflow,null);
        // A generated id is needed because the list is placed BELOW the top bar by referring to
        // this id.
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

        mBrisaniaTop.onLeftClicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = new BrisaniaListView(this);
        mListViewRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mListViewRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mListViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        mainLayout.addView(listView, mListViewRLP);

        // mTimeFlowViews is still null here; the adapter gets real data later through fresh() once
        // a reload succeeds.
        mAdapterMyTimeFlow = new AdapterMyTimeFlow(this, mTimeFlowViews);
        listView.getRefreshableView().setAdapter(mAdapterMyTimeFlow);

        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams headerLLP = new RelativeLayout.LayoutParams(
                BrisaniaHelper.px2dim(350),BrisaniaHelper.px2dim(60));
        headerLLP.topMargin = BrisaniaHelper.px2dip(50);
        headerLLP.bottomMargin = BrisaniaHelper.px2dip(50);
        Button addTimeflowBtn = new Button(this);
        addTimeflowBtn.setBackgroundResource(R.drawable.btn_time_0);
        addTimeflowBtn.setTextColor(getResources().getColor(R.color.top_bar_bg));
        addTimeflowBtn.setTextSize(18);
        headerLayout.addView(addTimeflowBtn,headerLLP);
        addTimeflowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrisaniaMyTimeflowFragment.this, BrisaniaMakeTimeflowActivity.class);
                // The result comes back under MYTIMEFLOW_RESULT and is handled in
                // onActivityResult.
                startActivityForResult(intent, MYTIMEFLOW_RESULT);
            }
        });

        listView.getRefreshableView().addHeaderView(headerLayout);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first two rows are list headers
                if (mTimeFlowViews != null && position >= 2) {
                     mPosition = position - 2;
                    // getOfflineFromDataBase appends this suffix to the nickname of the pending
                    // row. Such a row is not yet on the server, so only a toast is shown instead
                    // of opening its details.
                    if (mTimeFlowViews.get(mPosition).getUserNickname().contains("(上传中...)")) {
                        showBrisaniaCenterToast("上传中，请稍后...");
                    } else {
                        Intent intent = new Intent();
                        // The detail screen receives the flag, the whole entry and its id. Request
                        // code 234 lets onActivityResult apply a deletion made there.
                        intent.putExtra("timeFlowsFlag", 1);
                        intent.putExtra("timeflowView", (Serializable) mTimeFlowViews.get(mPosition));
                        intent.putExtra("did", mTimeFlowViews.get(mPosition).getId());
                        intent.setClass(BrisaniaMyTimeflowFragment.this, BrisaniaDiaryDetailActivity.class);
                        startActivityForResult(intent, 234);
                    }
                }
            }
        });
        // The first load starts at once, and the list stays empty until the response arrives.
        BrisaniaMyTimeflowFresh();
    }

    /**
     * Reloads the whole server list (s=-1, one page), then puts the pending local entry in front.
     * Both success and error end the refresh animation and dismiss the progress dialog.
     */
    public void BrisaniaMyTimeflowFresh(){
        showLoadingProgressDialog();
        // tid is formatted as its decimal value, so a missing preference sends tid=0.
        httpURL = String.format("http://www.diary-host.example/api/diary/timeline/timeflow?s=%s&p=%s&tid=%s", -1, 1, tid);
        httpRequest = new BrisaniaHttpGet(httpURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String httpResponse) {
                        dismissProgressDialog();
                        try {
                            // The list is cleared before adding, so repeated reloads from a pull
                            // or a broadcast replace the rows instead of appending duplicates.
                            if (mTimeFlowViews != null) {
                                mTimeFlowViews.clear();
                            } else {
                                mTimeFlowViews = new ArrayList<TimeFlowView>();
                            }
                            // Expects a body shaped like {"page":{"result":[...]}}. A missing key
                            // throws a JSONException, and the catch below skips the adapter
                            // update.
                            JSONArray result = new JSONObject(httpResponse).getJSONObject("page").getJSONArray("result");
                            // Unknown JSON fields are ignored, so extra fields in the response do
                            // not make parsing fail.
                            ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            List<TimeFlowView> timeFlowBrisaniaDiaryViewsTemp = objectMapper.readValue(result.toString(),
                                    new TypeReference<List<TimeFlowView>>() {
                                    });
                            mTimeFlowViews.addAll(timeFlowBrisaniaDiaryViewsTemp);
                            // Runs after the server rows are added, so the pending entry lands at
                            // index 0 above them.
                            getOfflineFromDataBase();

                            mAdapterMyTimeFlow.fresh(mTimeFlowViews);
                            listView.onRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        // On a failed request the list keeps whatever rows it showed before.
                        showCryFace(BrisaniaMyTimeflowFragment.this, R.string.bad_network);
                        listView.onRefreshComplete();
                    }
                });
        BrisaniaVolley.addRequest(httpRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps repeated onResume calls from registering a second receiver. Only
        // senders holding BROADCAST_PERMISSION can reach it.
        if (mBrisaniaTimeflowReceiver == null) {
            mBrisaniaTimeflowReceiver = new BrisaniaTimeflowReceiver();
            IntentFilter intentFilter = new IntentFilter("BrisaniaMyTimeflowFragment");
            registerReceiver(mBrisaniaTimeflowReceiver, intentFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, so cancelling either child screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == MYTIMEFLOW_RESULT) {
                // An entry saved in the editor shows up as a pending row without a server reload.
                getOfflineFromDataBase();
            }
            // The size check keeps remove from going past the end if the list shrank since the
            // tap, for example after a reload.
            if (requestCode == 234 && mPosition < mTimeFlowViews.size()) {
                if (data.getBooleanExtra("delete", false)) {
                    mTimeFlowViews.remove(mPosition);
                    mAdapterMyTimeFlow.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Parses the first stored unuploaded entry from JSON into UnUploadTimeFlowInfo, builds a
     * TimeFlowView from it, inserts it at index 0 and refreshes the adapter. With no stored rows
     * nothing changes. Any exception is caught and only printed, leaving the list as it was.
     */
    private void getOfflineFromDataBase() {
        try {
            localCache = dbManager.findAll(DBUnUploadTimeFlow.class);
            if (localCache != null && localCache.size() > 0) {
                ObjectMapper objectMapper = new ObjectMapper().configure(
                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                UnUploadTimeFlowInfo unUploadTimeFlowInfo = objectMapper.readValue(
                        localCache.get(0).getUnUploadTimeFlowInfo(),
                        UnUploadTimeFlowInfo.class);
                localCache = null;
                List<ImageBean> imageBeans = unUploadTimeFlowInfo.getTimeflowList();
                List<String> pictureUrls = new ArrayList<>();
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
                // The public level is turned into a String with +"" because the view takes it as
                // text.
                timeFlowView.setPublicLevel(unUploadTimeFlowInfo.getPublicLevel()+"");
                timeFlowView.setDeviceId(2);
                // The avatar URL is built from the stored attachment id with a 100x100 size
                // suffix.
                timeFlowView.setUserAttachmentUrl("http://www.diary-host.example/commons/ucenter/attachment/download/"
                        + PreferencesUtils.getLong(context, "UAttachmentId") + "/100x100");
                // onItemClick checks for the suffix added here to block opening this row. The
                // nickname falls back to "user" when none is stored.
                timeFlowView.setUserNickname(PreferencesUtils
                        .getString(context, "nickname", "user") + "(上传中...)");
                // The pending row has no server date, so it is stamped with the current time.
                timeFlowView.setCreatedDate(System.currentTimeMillis());
                mTimeFlowViews.add(0, timeFlowView);
                mAdapterMyTimeFlow.fresh(mTimeFlowViews);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if onResume ran; it is unregistered so it does not outlive the
        // screen.
        if (mBrisaniaTimeflowReceiver != null) {
            unregisterReceiver(mBrisaniaTimeflowReceiver);
        }
        // Detaching the adapter and clearing the drawing cache drop what the list still holds.
        listView.setAdapter(null);
        listView.destroyDrawingCache();
    }

    /**
     * Receives broadcasts for the "BrisaniaMyTimeflowFragment" action. Only an Option extra equal
     * to "FRESH" starts a full reload, and any other or missing Option is ignored.
     */
    public class BrisaniaTimeflowReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is checked for null first, since calling equals on a missing extra would
            // throw.
            if(intent.getStringExtra("Option")!=null){
                if (intent.getStringExtra("Option").equals("FRESH")) {
                    BrisaniaMyTimeflowFresh();
                }
            }
        }
    }

}
