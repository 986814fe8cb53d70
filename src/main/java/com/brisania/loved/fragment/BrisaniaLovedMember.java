/*
 * Builds a screen listing a family's members plus the pending requests to join it, and keeps a
 * stored founder flag up to date for the current user. onCreate lays out a header bar and two
 * full-height lists inside one ScrollView, then starts two independent loads. The
 * BrisaniaGetFamilyMemberInfo AsyncTask fetches members through a RestTemplate and splits them
 * into enabled members and disabled entries. The Volley request built by
 * BrisaniaGetFamilyMemberunhandle fills the pending list. The "isFounder" preference written after
 * the member load decides whether tapping the add header opens FindLovedFragment.
 */
package com.brisania.loved.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.FamilyView;
import com.brisania.data.LovedPleaseView;
import com.brisania.http.BrisaniaJSONObjectRequest;
import com.brisania.interfaces.OnLoveAttentionClickListener;
import com.brisania.loved.adapter.AdapterLovedPlease;
import com.brisania.loved.adapter.FamilyMemberAdapter;
import com.brisania.loved.view.BrisaniaAddFamily;
import com.brisania.loved.view.BrisaniaAddMember;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaSlideDeleteListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaLovedMember extends BrisaniaBase {

    private RelativeLayout bodyLayout;
    private BrisaniaTop mBrisaniaTop;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private ListView pleaseListView;
    private ListView mSlideToDeleteList;
    private RelativeLayout.LayoutParams mSlideToDeleteListRLP;
    private FamilyMemberAdapter memberAdapter;
    private AdapterLovedPlease mAdapterLovedPlease;
    private BrisaniaAddFamily familyItem;
    private BrisaniaAddMember memberItem;
    private RelativeLayout.LayoutParams lineRLP;
    /**
     * Edit-mode toggle flipped by the header's right button and passed to memberAdapter.edit, so
     * it mirrors what the adapter was last told.
     */
    private Boolean canEdit = false;
    /**
     * Pending-request Volley request, created in BrisaniaGetFamilyMemberunhandle and resubmitted
     * unchanged by the attention click handler, so it must be built before that handler fires.
     */
    private BrisaniaJSONObjectRequest httpRequest;
    /**
     * Rows shown in pleaseListView; click positions index straight into it because that list has
     * no header.
     */
    private ArrayList<FamilyView> mLovedPleaseViews;
    /**
     * Enabled members shown in mSlideToDeleteList, set only after a successful non-empty member
     * load.
     */
    private List<FamilyView> mFamilyViews;
    private String httpURL;
    /**
     * Current user id read from preferences, defaulting to 0; it fills the uid query parameter of
     * both requests.
     */
    private long uid;
    /**
     * Collects members whose isEnabled() is false during a member load so they can be removed from
     * mFamilyViews.
     */
    private ArrayList<FamilyView> pleaseViews = new ArrayList<FamilyView>();
    private HashMap<String, String> mFamilyRoleName;
    private LovedPleaseView mLovedPlease;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "uid" preference yields 0, which is then sent to the server as is.
        uid = PreferencesUtils.getLong(this, "uid", 0);
        bodyLayout = new RelativeLayout(this);
        bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Both lists sit inside one ScrollView and measure themselves to full height (see
        // initListView), so the whole page scrolls as a single column.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(bodyLayout);
        setContentView(scrollView);
        mBrisaniaTop = new BrisaniaTop(this,
                R.drawable.icon_return, R.string.title_family_member_list,
                R.string.text_edit);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

        pleaseListView = initListView(this);
        pleaseListView.setId(ViewIdGenerator.getId());
        RelativeLayout.LayoutParams pleaseListViewRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pleaseListViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        bodyLayout.addView(pleaseListView,pleaseListViewRLP);

        TextView line = new TextView(this);
        line.setId(ViewIdGenerator.getId());
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        lineRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BrisaniaHelper.px2dim(1f));
        lineRLP.addRule(RelativeLayout.BELOW, pleaseListView.getId());
        bodyLayout.addView(line, lineRLP);
        mSlideToDeleteList = initListView(this);
        mSlideToDeleteListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mSlideToDeleteListRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mSlideToDeleteListRLP.addRule(RelativeLayout.BELOW, line.getId());
        mSlideToDeleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DebugConfig.debug) {
                    Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedMember.onItemClick ~~~ ");
                }
                Intent intent = new Intent();
                // The add-family item is registered as the list's header at position 0, so member
                // rows start at position 1 and need the minus one; for example, tapping position 3
                // opens the member stored at index 2.
                intent.putExtra("uid", mFamilyViews.get(position - 1).getUserId());
                intent.setClass(BrisaniaLovedMember.this, BrisaniaHomepageActivity.class);
                startActivity(intent);
            }
        });
        bodyLayout.addView(mSlideToDeleteList, mSlideToDeleteListRLP);
        new LinearLayout(this);
        memberAdapter = new FamilyMemberAdapter(this);
        mAdapterLovedPlease = new AdapterLovedPlease(this);
        familyItem = new BrisaniaAddFamily(this);
        familyItem.getmUserCirclePhoto().setImageResource(R.drawable.btn_add_hd);
        familyItem.getmWho().setText(R.string.text_member_add);
        familyItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "isFounder" is rewritten at the end of each member load, so before the first
                // load finishes this reads the value stored by an earlier visit, defaulting to
                // false.
                if (PreferencesUtils.getBoolean(BrisaniaLovedMember.this, "isFounder", false)) {
                    Intent intent = new Intent();
                    intent.setClass(BrisaniaLovedMember.this, com.brisania.loved.fragment.FindLovedFragment.class);
                    // Opens FindLovedFragment with request code 66.
                    startActivityForResult(intent, 66);
                } else {
                    // Non-founders get a smiley-face message saying only the creator can add
                    // members.
                    showSmileyFace("只有创建者才可以哦~");
                }
            }
        });
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        mSlideToDeleteList.addHeaderView(familyItem);
        // Kept hidden until a member load that did not fail makes it visible in onPostExecute.
        familyItem.setVisibility(View.GONE);
        pleaseListView.setAdapter(mAdapterLovedPlease);
        mSlideToDeleteList.setAdapter(memberAdapter);
        pleaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.putExtra("uid", mLovedPleaseViews.get(position).getUserId());
                intent.setClass(BrisaniaLovedMember.this, BrisaniaHomepageActivity.class);
                startActivity(intent);
            }
        });
        mAdapterLovedPlease.setOnLoveAttentionClickListener(new OnLoveAttentionClickListener() {

            @Override
            public void onClick() {
                // Resubmits the stored pending-request query and then reloads the member list, so
                // both sections refresh after the adapter reports an attention click.
                BrisaniaVolley.addRequest(httpRequest);
                if (DebugConfig.debug) {
                    Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedMember.onClick ~~~ ");
                }
                // On API 11 and above each load gets its own new single-thread executor instead of
                // the shared default one; older versions only offer execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    new BrisaniaGetFamilyMemberInfo().executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
                } else {
                    new BrisaniaGetFamilyMemberInfo().execute(new String[0]);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= 11) {
            new BrisaniaGetFamilyMemberInfo().executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);

        } else {
            new BrisaniaGetFamilyMemberInfo().execute(new String[0]);
        }
        // Pending requests are fetched through Volley in parallel with the member task, so either
        // list may fill first.
        BrisaniaGetFamilyMemberunhandle();
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right button is forced visible and its compound drawables are cleared, so it shows
        // only the edit or complete text.
        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        mBrisaniaTop.getmRightBtn().setCompoundDrawables(null, null, null, null);
        mBrisaniaTop.onRightClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips edit mode: the first tap switches to the complete label and turns
                // on the adapter's edit mode, the second tap reverts both.
                canEdit = !canEdit;
                mBrisaniaTop.getmRightBtn().setText(canEdit ? R.string.text_complete : R.string.text_edit);
                memberAdapter.edit(canEdit);

            }
        });
    }

    /**
     * Builds and queues a GET request for the current uid's pending join requests, with the shared
     * volleyHeaders, and keeps it in httpRequest for later resubmission.
     */
    private void BrisaniaGetFamilyMemberunhandle() {
        httpURL = "https://www.family-app.example" + String.format("/mobile/family/unhandle?uid=%s", uid);
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedMember.BrisaniaGetFamilyMemberunhandle ~~~ " + httpURL);
        }
        httpRequest = new BrisaniaJSONObjectRequest(httpURL, volleyHeaders,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ObjectMapper mObjectMapper = new ObjectMapper();
                        // This local list shadows the mFamilyViews field, so parsing pending
                        // requests never touches the member list used by the member click handler.
                        List<FamilyView> mFamilyViews;
                        try {
                            // The response's "result" value is read as a string and parsed by
                            // Jackson into a list of FamilyView rows.
                            String json = jsonObject.getString("result");
                            if (mLovedPlease != null) {
                                mLovedPleaseViews = mLovedPlease.getFamilyViews();
                            }
                            mFamilyViews = mObjectMapper.readValue(json,
                                    new TypeReference<List<FamilyView>>() {
                                    });
                            if (mFamilyViews != null) {
                                // A fresh copy becomes the pending list and is pushed to its
                                // adapter, replacing any value taken from mLovedPlease just above.
                                mLovedPleaseViews = new ArrayList<FamilyView>(mFamilyViews);
                                mAdapterLovedPlease.refresh(mLovedPleaseViews);
                            }
                            if (DebugConfig.debug) {
                                Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedMember.onResponse ~~~ " + getJson(mLovedPleaseViews));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server failures show the bad-network cry face.
                showCryFace(BrisaniaLovedMember.this, R.string.bad_network);
            }
        });
        BrisaniaVolley.addRequest(httpRequest);
    }

    // 数据集合转换为Map格式便于后续检索用
    private HashMap<String, String> getRoleNameData(List<FamilyView> list) {
        HashMap<String, String> roleName = new HashMap<String, String>();
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                roleName.put(list.get(i).getUserName(),
                        list.get(i).getRoleName());
            }
        }
        return roleName;
    }

    /**
     * Same setup as initListView but on a BrisaniaSlideDeleteListView and without the touch
     * interception, keeping the expanded measuring and gradient divider.
     */
    private BrisaniaSlideDeleteListView initDeleteListView(Context context) {
        GradientDrawable mGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor("#E0E0E0"),
                Color.parseColor("#D0D0D0"),
                Color.parseColor("#E0E0E0")});
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        BrisaniaSlideDeleteListView listView = new BrisaniaSlideDeleteListView(
                context) {
            @Override
            protected void onMeasure(int widthMeasureSpec,
                                     int heightMeasureSpec) {
                int expandSpec = MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
            }
        };
        listView.setCacheColorHint(0);
        listView.setFocusable(false);
        listView.setDivider(mGradientDrawable);
        listView.setDividerHeight(2);
        return listView;
    }

    /**
     * 初始化 ListView
     */
    private ListView initListView(Context context) {
        // Divider is a two-pixel vertical gradient from light grey to slightly darker grey and
        // back.
        GradientDrawable mGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor("#E0E0E0"),
                Color.parseColor("#D0D0D0"),
                Color.parseColor("#E0E0E0")});
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ListView listView = new ListView(context) {
            // Running totals of horizontal and vertical travel since the last ACTION_DOWN, plus
            // the last pointer position, used to tell swipes from scrolls.
            private float xDistance, yDistance, xLast, yLast;

            @Override
            protected void onMeasure(int widthMeasureSpec,
                                     int heightMeasureSpec) {
                // MeasureSpec keeps the size in its low 30 bits, so shifting right by two gives
                // the largest size it can hold; with AT_MOST the list measures every row and
                // reports its full height, which lets it grow inside the outer ScrollView rather
                // than scroll on its own.
                int expandSpec = MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture resets both totals and records the starting point.
                        xDistance = yDistance = 0f;
                        xLast = ev.getX();
                        yLast = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float curX = ev.getX();
                        final float curY = ev.getY();

                        // Totals add absolute steps, so back-and-forth motion still counts; for
                        // example, moves of 10 px right then 8 px left with 3 px down give
                        // xDistance 18 and yDistance 3.
                        xDistance += Math.abs(curX - xLast);
                        yDistance += Math.abs(curY - yLast);
                        xLast = curX;
                        yLast = curY;

                        // 横向滑动时不拦截，交给子视图处理
                        if (xDistance > yDistance) {
                            return false;
                        }
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        // A zero cache color hint disables the solid-color scrolling cache, and setting focusable
        // to false keeps the lists from taking focus away from the surrounding views.
        listView.setCacheColorHint(0);
        listView.setFocusable(false);
        listView.setDivider(mGradientDrawable);
        listView.setDividerHeight(2);
        return listView;
    }

    /**
     * 获取服务器端数据
     */
    private class BrisaniaGetFamilyMemberInfo extends
            AsyncTask<String, Void, List<FamilyView>> {

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog that onPostExecute dismisses, for both the first load and
            // each reload.
            BrisaniaLovedMember.this.showLoadingProgressDialog();
        }

        @Override
        protected List<FamilyView> doInBackground(String... params) {
            List<FamilyView> mFamilyView = null;
            try {
                // Sends the screen's shared requestHeaders with an empty body.
                HttpEntity<String> requestEntity = new HttpEntity<String>(
                        BrisaniaLovedMember.this.requestHeaders);
                RestTemplate mRestTemplate = new RestTemplate();
                // String and Jackson converters are appended so the JSON array body can be read
                // straight into FamilyView[].
                mRestTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                mRestTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                // The uid is expanded into the {uid} template variable of the members URL.
                ResponseEntity<FamilyView[]> result = mRestTemplate.exchange(
                        "https://www.family-app.example/mobile/family/members?uid={uid}",
                        HttpMethod.GET, requestEntity, FamilyView[].class,
                        BrisaniaLovedMember.this.uid);
                // The status code is stored on the screen for onPostExecute to branch on.
                BrisaniaLovedMember.this.mHttpStatusCode = result
                        .getStatusCode().value();
                mFamilyView = Arrays.asList(result.getBody());
            } catch (RestClientException e) {
                // Any RestClientException is marked by status -1 and a null result; the message is
                // logged only in debug builds.
                BrisaniaLovedMember.this.mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
                                    + e.getMessage());
                }
            }
            return mFamilyView;
        }

        @Override
        protected void onPostExecute(List<FamilyView> mFamilyView) {
            BrisaniaLovedMember.this.dismissProgressDialog();

            // On a failed call the error face appears and the right button text is cleared, and
            // the add header stays hidden.
            if (mHttpStatusCode == -1) {
                BrisaniaLovedMember.this.showCryFace(getString(R.string.bad_network));
                mBrisaniaTop.getmRightBtn().setText("");
            } else {
                if (mHttpStatusCode == 200
                        && mFamilyView != null && mFamilyView.size() > 0) {

                    // The received list is copied into a new ArrayList so disabled entries can be
                    // removed from it.
                    mFamilyViews = new ArrayList<FamilyView>(mFamilyView);
                    // Reset first, so the flag ends true only if this user's own entry is marked
                    // founder in the current response.
                    PreferencesUtils.putBoolean(BrisaniaLovedMember.this, "isFounder", false);
                    for (int i = 0; i < mFamilyViews.size(); i++) {
                        if (mFamilyViews.get(i).getUserId() == uid && mFamilyViews.get(i).isFounder())
                            PreferencesUtils.putBoolean(BrisaniaLovedMember.this, "isFounder", true);
                        // Indices match mFamilyViews because it is a fresh copy of mFamilyView
                        // with the same order.
                        if(mFamilyView.get(i).isEnabled()== false){
                            pleaseViews.add(mFamilyView.get(i));
                        }
                    }
                    // removeAll drops every entry equal to one in pleaseViews, leaving only
                    // enabled members for the adapter.
                    mFamilyViews.removeAll(pleaseViews);
                    memberAdapter.refresh(mFamilyViews);
                    // Role names are built from the full response, including disabled entries.
                    mFamilyRoleName = getRoleNameData(mFamilyView);
                    mBrisaniaTop.getmRightBtn().setText(R.string.text_edit);
                } else if (mHttpStatusCode == 200) {
                    // 没有成员时隐藏编辑按钮
                    mBrisaniaTop.getmRightBtn().setVisibility(View.INVISIBLE);
                    // A successful empty response hides the edit button and marks the user as
                    // founder, so the add header will open the search screen.
                    PreferencesUtils.putBoolean(BrisaniaLovedMember.this, "isFounder", true);
                }
                // Reached for every non-failed status, including a non-200 one, so the add header
                // shows whenever the call itself did not throw.
                familyItem.setVisibility(View.VISIBLE);
            }

        }
    }
}
