/*
 * Shows the list of babies the signed-in user follows and lets the user open, unfollow or search
 * for them. onCreate builds the whole view tree in code: a top bar, a list whose header holds a
 * search entry and two divider lines, and an AttentionAdapter bound to mTimelineViews.
 * excuteAttention first shows whatever list was cached under "Attention" and then refreshes it
 * from the server through BrisaniaGetAllAttentionHttp, which puts followed entries before the
 * others and writes the result back to the cache. Unfollowing runs through a confirm dialog and
 * its own AsyncTask, which removes the row and updates the same cache entry. The network tasks
 * report their outcome through the inherited mHttpStatusCode field, with -1 meaning the request
 * threw.
 */
package com.brisania.deprecated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.interfaces.OnDeleteBtnListener;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.adapter.AdapterSearchBaby;
import com.brisania.loved.adapter.AttentionAdapter;
import com.brisania.loved.fragment.BrisaniaLovedAttention;
import com.brisania.loved.fragment.BrisaniaLovedMember;
import com.brisania.loved.view.SearchHeaderView;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.BrisaniaPopularDiaryFragment;
import com.brisania.timeline.otherbaby.fragment.SearchBabyFragment;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class FragmentLoved extends BrisaniaBase implements View.OnClickListener {
    /**
     * The screen itself is stored here as the Context for views, preferences, dialogs and intents.
     */
    private Context mContext;

    /**
     * Both ids are read from preferences in onCreate and fall back to 0 when unset; uid fills the
     * follow-list request and tid the users-by-timeline request.
     */
    private long uid;
    private long tid;
    public BrisaniaTop mBrisaniaTop;
    private BrisaniaListView mAttentionBabyList;
    /**
     * Backing list for the follow list; excuteAttention may replace this reference with the cached
     * list, and the click and delete handlers read the field at event time, so they see whichever
     * list is current.
     */
    private ArrayList<AllBabyView> mTimelineViews;
    private AttentionAdapter mAttentionAdapter;

    private RelativeLayout mainBody;
    LinearLayout mTools;
    TextView family, careabout, sameage;
    private GradientDrawable mGradientDrawable;

    /**
     * Tag values that onClick switches on; a view must carry one of these as an Integer tag to
     * start a screen.
     */
    private final int CLICK_FamilyMember = 1;
    private final int CLICK_AttentionMyBaby = 2;
    private final int CLICK_SameAge = 3;
    private RelativeLayout.LayoutParams linearLayoutRLP;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private AdapterSearchBaby mAdapterSearchBaby;
    /**
     * Accumulates search results across pages for mAdapterSearchBaby instead of replacing them.
     */
    private ArrayList<AllBabyView> mAttentionViews;
    /**
     * Set back to true whenever the search screen returns with request code 110.
     */
    private boolean first = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugConfig.debug) {
            Log.v("QiLog", "FragmentLoved.onCreate ~~~ ");
        }
        // The rest of onCreate relies on mContext, so it must be set before any view or preference
        // call.
        mContext = this;
        // Missing preferences yield 0, which is then sent to the server as a literal "0" uid.
        uid = PreferencesUtils.getLong(mContext, "uid", 0L);
        tid = PreferencesUtils.getLong(mContext, "tid", 0L);

        mAttentionBabyList = new BrisaniaListView(mContext);
        mTimelineViews = new ArrayList<AllBabyView>();
        // The adapter receives the empty list now; later data reaches it through refresh calls
        // rather than by mutating this first instance.
        mAttentionAdapter = new AttentionAdapter(mContext, imageLoader, mTimelineViews);

        mainBody = new RelativeLayout(mContext);
        mainBody.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
        linearLayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT on both axes the bottom alignment has no visible effect unless the
        // parent is taller than the view allows.
        linearLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainBody.setLayoutParams(linearLayoutRLP);
        setContentView(mainBody);

        // The top bar needs a generated id so that the list can be placed BELOW it in the
        // RelativeLayout.
        mBrisaniaTop = new BrisaniaTop(mContext, R.drawable.icon_return,
                R.string.baby_mineAttention, R.string.text_edit);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainBody.addView(mBrisaniaTop, mBrisaniaTopRLP);
        // The left button closes the screen outright; there is no unsaved state to confirm.
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        // Clearing compound drawables leaves the right button showing only its text, which the
        // edit toggle switches between edit and complete.
        mBrisaniaTop.getmRightBtn().setCompoundDrawables(null, null, null, null);
        mBrisaniaTop.onRightClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // canEdit is initialised false at field declaration, so the first tap enters edit
                // mode and the label changes to the complete text.
                canEdit = !canEdit;
                mBrisaniaTop.getmRightBtn()
                        .setText(canEdit ? R.string.text_complete : R.string.text_edit);
                mAttentionAdapter.edit(canEdit);
            }
        });

        SearchHeaderView mSearchHeaderView = new SearchHeaderView(mContext);
        // Tapping the search header hides the top bar and opens the search screen;
        // onActivityResult shows the bar again when that screen returns.
        mSearchHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBrisaniaTop.setVisibility(View.GONE);
                showSearchBabyView();
            }
        });
        mSearchHeaderView.setId(ViewIdGenerator.getId());
        mTools = new LinearLayout(mContext);
        mTools.setOrientation(LinearLayout.VERTICAL);

        mTools.addView(mSearchHeaderView);

        sameage = new TextView(mContext);
        sameage.setOnClickListener(this);
        sameage.setTag(CLICK_SameAge);
        // The divider height comes from px2dip(2), and both divider lines share these params.
        LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, BrisaniaHelper.px2dip(2));

        TextView line = new TextView(mContext);
        line.setBackgroundResource(R.drawable.devider);
        mTools.addView(line, llps);
        TextView line1 = new TextView(mContext);
        line1.setBackgroundResource(R.drawable.devider);
        mTools.addView(line1, llps);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mTools.setId(ViewIdGenerator.getId());
        RelativeLayout.LayoutParams mToolsRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mToolsRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());

        RelativeLayout.LayoutParams mAttentionBabyListRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list fills the remaining space under the top bar.
        mAttentionBabyListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        mainBody.addView(mAttentionBabyList, mAttentionBabyListRLP);

        // The header must be added through getRefreshableView before setAdapter so that it appears
        // above the adapter rows; it also shifts item positions, which onItemClick compensates
        // for.
        mAttentionBabyList.getRefreshableView().addHeaderView(mTools);
        mAttentionBabyList.setAdapter(mAttentionAdapter);

        // A vertical light, dark, light gradient drawn as a 2-pixel divider between rows.
        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor("#E0E0E0"), Color.parseColor("#D0D0D0"),
                Color.parseColor("#E0E0E0")});
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A cache colour hint of 0 is transparent, so the list background is not replaced by a
        // solid colour while scrolling.
        mAttentionBabyList.getRefreshableView().setCacheColorHint(0);
        mAttentionBabyList.getRefreshableView().setDivider(mGradientDrawable);
        mAttentionBabyList.getRefreshableView().setDividerHeight(2);

        // The list was created just above and is empty, so this branch runs and starts the first
        // load.
        if (mTimelineViews == null || mTimelineViews.size() == 0) {
            excuteAttention();
        }

        mAttentionViews = new ArrayList<AllBabyView>();
        mAdapterSearchBaby = new AdapterSearchBaby(mContext, imageLoader);
        // Each row's delete button asks for confirmation before any request is sent; cancelling
        // does nothing.
        mAttentionAdapter.setOnDeleteBtnListener(new OnDeleteBtnListener() {

            @Override
            public void onDeleteClick(View view, final int position) {
                BrisaniaHelper.ShowSureDialog(mContext, R.string.prompt_dlg_note,
                        R.string.DialogOk, R.string.DialogCancel,
                        R.string.prompt_dlg_sureToCancel, new OnSureClick() {

                            @Override
                            public void onClick(Boolean sure) {
                                if (sure) {
                                    // The row's id is turned into the aid query value; the row
                                    // index is kept in position for removal after the reply.
                                    new BrisaniaIgnoreAttentionHttp().execute(mTimelineViews
                                            .get(position).getId().toString());
                                }
                            }

                            // Unfollows one entry: shows a progress dialog, sends a GET to the
                            // ignore endpoint and expects a Boolean body.
                            class BrisaniaIgnoreAttentionHttp extends AsyncTask<String, Void, Boolean> {
                                /**
                                 * Holds the aid string from params[0] and shadows the outer uid
                                 * field inside this task.
                                 */
                                String uid;

                                @Override
                                protected void onPreExecute() {
                                    showLoadingProgressDialog();
                                }

                                @Override
                                protected Boolean doInBackground(String... params) {
                                    // Stays null if the request throws, and onPostExecute then
                                    // takes the -1 branch.
                                    Boolean body = null;
                                    uid = params[0];

                                    try {
                                        HttpEntity<?> requestEntity = new HttpEntity<Object>(
                                                requestHeaders);
                                        RestTemplate restTemplate = new RestTemplate();
                                        // A string converter and a Jackson JSON converter are
                                        // added so that the Boolean body can be parsed from JSON.
                                        restTemplate.getMessageConverters().add(
                                                new StringHttpMessageConverter());
                                        restTemplate.getMessageConverters().add(
                                                new MappingJackson2HttpMessageConverter());
                                        // The {aid} placeholder is filled from the single vararg,
                                        // so params[0] must be present or indexing fails before
                                        // the request.
                                        ResponseEntity<Boolean> response = restTemplate
                                                .exchange(
                                                        "https://www.app.example/mobile/attention/ignore?aid={aid}",
                                                        HttpMethod.GET, requestEntity,
                                                        Boolean.class, uid);

                                        mHttpStatusCode = response.getStatusCode().value();
                                        if (DebugConfig.debug) {
                                            Log.v("QiLog",
                                                    "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                                            + response.getStatusCode());
                                        }
                                        body = response.getBody();
                                    } catch (RestClientException e) {
                                        // Any RestClientException, including a non-2xx response
                                        // under the template's default error handling, is reported
                                        // as -1.
                                        mHttpStatusCode = -1;
                                    }
                                    return body;
                                }

                                @Override
                                protected void onPostExecute(Boolean isIgnore) {
                                    // -1 means the request failed, so the dialog is closed and a
                                    // network error face is shown.
                                    if (mHttpStatusCode == -1) {
                                        dismissProgressDialog();
                                        showCryFace(mContext, R.string.bad_network);
                                    } else if (mHttpStatusCode == 200 && (isIgnore != null)) {
                                        // A 200 with a non-null body always closes the dialog, but
                                        // only a true body changes the list.
                                        dismissProgressDialog();
                                        if (isIgnore) {
                                            showSmileyFace(mContext,
                                                    R.string.prompt_toast_removeSucceed);
                                            // The list, the adapter and the cache are updated
                                            // together so that the next excuteAttention shows the
                                            // list without the removed row from cache as well.
                                            mTimelineViews.remove(position);
                                            mAttentionAdapter.notifyDataSetChanged();
                                            BrisaniaApplication.getCache().put("Attention",
                                                    mTimelineViews);
                                        }
                                    } else {
                                        // Any other status, or a 200 with a null body, only closes
                                        // the dialog with no message.
                                        dismissProgressDialog();
                                    }
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onStart() {
        // The log line runs before super.onStart.
        if (DebugConfig.debug) {
            Log.v("QiLog", "FragmentLoved.onStart ~~~ ");
        }
        super.onStart();
    }

    /**
     * Sets the row click handler, shows the cached follow list at once, then starts a fresh
     * download; it runs from onCreate and again after the search screen returns.
     */
    public void excuteAttention() {
        if (DebugConfig.debug) {
            Log.v("QiLog", "FragmentLoved.excuteAttention ~~~ ");
        }
        // The listener is set again on each call; the new one replaces the previous one.
        mAttentionBabyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Adapter rows start after the header views, e.g. with two header views a tap at
                // position 3 maps to index 1.
                int index = position - mAttentionBabyList.getRefreshableView().getHeaderViewsCount();
                // Taps on a header or on positions beyond the data are ignored.
                if (index < 0 || index >= mTimelineViews.size()) {
                    return;
                }
                // The tapped entry's timeline id is passed as "tid" to the baby home page.
                intent.putExtra("tid", mTimelineViews.get(index).getTimelineId());
                intent.setClass(mContext, BabyHomePageActivity.class);
                startActivity(intent);
            }

        });

        // The cache returns an Object, so the cast assumes only ArrayList<AllBabyView> is stored
        // under "Attention", as this class does.
        mTimelineViews = (ArrayList<AllBabyView>) BrisaniaApplication.getCache().getAsObject(
                "Attention");
        // On a cache hit the cached rows appear before the network reply.
        if (mTimelineViews != null) {
            mAttentionAdapter.refresh(mTimelineViews);
        } else {
            // With no cache entry a new empty list is used, so later code can call size and clear
            // on it without a null check.
            mTimelineViews = new ArrayList<AllBabyView>();
        }
        // uid is passed as a string, but the task builds its URL from the uid field and ignores
        // its arguments.
        new BrisaniaGetAllAttentionHttp().execute("" + uid);
    }

    private void showSearchBabyView() {
        Intent intent = new Intent(mContext, SearchBabyFragment.class);
        // Request code 110 is the value onActivityResult checks to reload the list.
        startActivityForResult(intent, 110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Undoes the hiding done when the search header was tapped, whatever the request code.
        mBrisaniaTop.setVisibility(View.VISIBLE);
        if (DebugConfig.debug) {
            Log.v("QiLog",
                    "com.meet.baby.FragmentLoved.onActivityResult requestCode resultCode ~~~ "
                            + requestCode + "&" + resultCode);
        }
        // Returning from the search screen resets first and reloads, so follows made there show up
        // in the list.
        if (requestCode == 110) {
            first = true;
        }
        if (requestCode == 110) {
            excuteAttention();
        }
        // The base class receives the result after the reload has been started.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds a single-line, marquee-ellipsized row label with the given icon on the left and a
     * fixed arrow icon on the right.
     */
    private TextView iniTextView(int resStr, int resDrawable) {
        TextView textView = new TextView(mContext);
        textView.setText(resStr);
        // Text and background use colour lists from BrisaniaHelper, so the colours change with the
        // view's pressed state.
        textView.setTextColor(BrisaniaHelper.BrisaniaColorList("#666666", "#333333"));
        textView.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#AAE1F5", "#FFFFFF"));
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine();
        textView.setTextSize(BrisaniaHelper.px2sp(25));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
                BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));

        Drawable drawable = getResources().getDrawable(R.drawable.icon_particular);
        Drawable res = getResources().getDrawable(resDrawable);
        // The intrinsic-bounds variant sizes both drawables from the resources themselves, so no
        // setBounds call is needed.
        textView.setCompoundDrawablesWithIntrinsicBounds(res, null, drawable, null);
        textView.setCompoundDrawablePadding(BrisaniaHelper.px2dim(15));
        return textView;
    }

    /**
     * Creates a plain ListView styled like the follow list, with the same gradient divider.
     */
    private ListView initListView() {
        // This replaces the mGradientDrawable field that onCreate set, and returns a new instance
        // rather than sharing the one already in use.
        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor("#E0E0E0"), Color.parseColor("#D0D0D0"),
                Color.parseColor("#E0E0E0")});
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ListView listView = new ListView(mContext);
        listView.setCacheColorHint(0);
        // Making the list non-focusable leaves focus and clicks to the views that contain it.
        listView.setFocusable(false);
        listView.setDivider(mGradientDrawable);
        listView.setDividerHeight(2);
        return listView;
    }

    /**
     * Creates a section label whose top and bottom borders are painted by BorderTextView.
     */
    private BorderTextView initSeparator(int textId) {
        BorderTextView tv = new BorderTextView(mContext);
        tv.setText(textId);
        tv.setTextSize(BrisaniaHelper.px2sp(18));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(BrisaniaHelper.px2dip(5), 0, 0, 0);
        return tv;
    }

    /**
     * TextView that paints a horizontal light, dark, light gradient line along its top and bottom
     * edges.
     */
    public class BorderTextView extends TextView {
        public BorderTextView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            // The shader spans the full view width, so the dark colour sits in the middle of each
            // border.
            Shader mShader = new LinearGradient(0, 0, getWidth(), 0, new int[]{
                    Color.parseColor("#E0E0E0"), Color.parseColor("#D0D0D0"),
                    Color.parseColor("#E0E0E0")}, null, Shader.TileMode.MIRROR);
            paint.setShader(mShader);
            // The stroke is centred on the line's y value, so half of the 10-pixel band at y = 0
            // and y = height lies outside the view.
            paint.setStrokeWidth(10);
            if (DebugConfig.debug) {
                Log.v("QiLog",
                        "com.brisania.deprecated.FragmentLoved.BorderTextView.onDraw this.getWidth()@this.getHeight () ~~~ "
                                + this.getWidth() + "@" + this.getHeight());
            }
            canvas.drawLine(0, 0, getWidth(), 0, paint); // 上边框
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint); // 下边框
            // The borders are drawn before super.onDraw, so the text is painted over them.
            super.onDraw(canvas);
        }
    }

    /** 根据时间线tid获取关注用户 **/
    class BrisaniaGetAllUsersHttp extends AsyncTask<String, Void, List<AllBabyView>> {
        /**
         * Holds params[0]; the request itself fills {tid} from the outer tid field.
         */
        String uid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<AllBabyView> doInBackground(final String... params) {
            List<AllBabyView> body = null;
            uid = params[0];

            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // The response is mapped to an AllBabyView array and then wrapped with
                // Arrays.asList, a fixed-size list backed by that array.
                ResponseEntity<AllBabyView[]> response = restTemplate
                        .exchange(
                                "https://www.app.example/mobile/attention/users?tid={tid}",
                                HttpMethod.GET, requestEntity, AllBabyView[].class, tid);
                // The status is stored in the shared mHttpStatusCode field, which the other tasks
                // in this class also write.
                mHttpStatusCode = response.getStatusCode().value();
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                    + response.getStatusCode());
                }
                body = Arrays.asList(response.getBody());
            } catch (RestClientException e) {
                // On failure body stays null and onPostExecute sees -1.
                mHttpStatusCode = -1;
            }
            return body;
        }

        @Override
        protected void onPostExecute(final List<AllBabyView> timelineViews) {
            // On failure a Runnable with an empty body is scheduled to run after 5000 ms on the
            // thread that creates the Handler.
            if (mHttpStatusCode == -1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 5000);
            } else if (mHttpStatusCode == 200 && timelineViews != null && timelineViews.size() > 0) {
                // A 200 with at least one entry closes the progress dialog and then scans the
                // list.
                dismissProgressDialog();
                List<AllBabyView> temp = timelineViews;
                if (temp != null) {
                    int size = temp.size();
                    // The loop stops at the first entry whose status equals "unattention"
                    // case-sensitively, and nothing else happens in it.
                    for (int i = 0; i < size; i++) {
                        AllBabyView temp1 = temp.get(i);
                        if (temp1.getAttentionStatus().equals("unattention")) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads all timelines tied to uid and rebuilds mTimelineViews with followed entries first.
     */
    class BrisaniaGetAllAttentionHttp extends AsyncTask<String, Void, List<AllBabyView>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<AllBabyView> doInBackground(final String... params) {
            // A null body from a thrown exception leads onPostExecute to the -1 branch, which
            // leaves the list as it is.
            List<AllBabyView> body = null;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // The {uid} placeholder is filled from the outer uid field, not from params.
                ResponseEntity<AllBabyView[]> response = restTemplate
                        .exchange(
                                "https://www.app.example/mobile/attention/timelines?uid={uid}",
                                HttpMethod.GET, requestEntity, AllBabyView[].class, uid);
                // The status is read on the worker thread and checked on the main thread in
                // onPostExecute.
                mHttpStatusCode = response.getStatusCode().value();
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                    + response.getStatusCode());
                }
                // Arrays.asList gives a fixed-size view, which is why the result is copied into
                // mTimelineViews rather than kept as the backing list.
                body = Arrays.asList(response.getBody());
            } catch (RestClientException e) {
                mHttpStatusCode = -1;
            }
            return body;
        }

        @Override
        protected void onPostExecute(final List<AllBabyView> timelineViews) {
            // A failed request, a non-200 status or an empty reply leaves the cached list on
            // screen unchanged.
            if (mHttpStatusCode == -1) {
            } else if (mHttpStatusCode == 200 && timelineViews != null && timelineViews.size() > 0) {
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.brisania.deprecated.FragmentLoved.BrisaniaGetAllAttentionHttp.onPostExecute ~~~ "
                                    + getJson(timelineViews));
                }
                // The reply is copied into mTimelineViews in place, so the list instance the
                // adapter and cache hold stays the same.
                List<AllBabyView> tempViews = timelineViews;
                if (mTimelineViews.size() > 0) {
                    mTimelineViews.clear();
                }
                int size = tempViews.size();
                if (size > 0) {
                    List<AllBabyView> cacheList = new ArrayList<AllBabyView>();
                    AllBabyView temp = null;
                    // Entries whose status equals "attention" ignoring case go into
                    // mTimelineViews; every other status goes into cacheList.
                    for (int i = 0; i < size; i++) {
                        temp = tempViews.get(i);
                        if (temp.getAttentionStatus().equalsIgnoreCase("attention")) {
                            mTimelineViews.add(temp);
                        } else {
                            cacheList.add(temp);
                        }
                    }
                    // Each group is ordered by getBirthdate().compareTo through comparator c; e.g.
                    // A attention 2015, B other 2013, C attention 2012 becomes C, A, B.
                    if (mTimelineViews.size() > 0) {
                        Collections.sort(mTimelineViews, c);// 按照出生日期排序
                    }
                    // The other entries are appended after the followed ones, so followed entries
                    // always come first.
                    if (cacheList.size() > 0) {
                        Collections.sort(cacheList, c);// 按照出生日期排序
                        mTimelineViews.addAll(cacheList);
                    }
                    // The adapter and the "Attention" cache are both updated from the same list,
                    // so the next excuteAttention shows this order at once.
                    mAttentionAdapter.refresh(mTimelineViews);
                    BrisaniaApplication.getCache().put("Attention", mTimelineViews);
                } else {
                    mAttentionAdapter.refresh(null);
                }
            }
        }
    }

    /** 搜索宝宝 **/
    private class BrisaniaHttpSearchBaby extends AsyncTask<String, Void, List<AllBabyView>> {
        /**
         * Holds the fourth parameter, the page size, parsed as an integer.
         */
        int positionx;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<AllBabyView> doInBackground(String... params) {
            List<AllBabyView> body = null;
            // Expected params are uid, keyword, page number and page size; the Integer.valueOf
            // parse sits outside the try, so a non-numeric page size is not turned into -1.
            positionx = Integer.valueOf(params[3]);
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // The four placeholders are filled in order from params[0] to params[3].
                ResponseEntity<AllBabyView[]> response = restTemplate
                        .exchange(
                                "https://www.app.example/mobile/timeline/search?uid={uid}&keyword={keyword}&pageNo={pageNo}&pageSize={pageSize}",
                                HttpMethod.GET, requestEntity, AllBabyView[].class, params[0],
                                params[1], params[2], params[3]);
                mHttpStatusCode = response.getStatusCode().value();
                body = Arrays.asList(response.getBody());
            } catch (RestClientException e) {
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
                                    + e.toString());
                }
                // Any RestClientException makes onPostExecute skip the adapter update.
                mHttpStatusCode = -1;
            }
            return body;
        }

        @Override
        protected void onPostExecute(List<AllBabyView> result) {
            // Only a 200 with a non-empty result changes the search list; anything else leaves
            // earlier results in place.
            if (mHttpStatusCode == -1) {
            } else if (mHttpStatusCode == 200 && result != null && result.size() > 0) {
                // Results are appended, so pages accumulate; e.g. two pages of 10 give 20 entries.
                if (mAttentionViews == null) {
                    mAttentionViews = new ArrayList<AllBabyView>(result);
                } else {
                    mAttentionViews.addAll(new ArrayList<AllBabyView>(result));
                }
                // The toast shows the running total, such as "20" after the second page of 10.
                showBrisaniaToastLast("" + mAttentionViews.size());
                // The adapter gets the full accumulated list each time.
                mAdapterSearchBaby.refresh(mAttentionViews);
            }
        }
    }

    /**
     * Handles clicks from views registered with this listener and opens the screen matching the
     * view's tag.
     */
    @Override
    public void onClick(View v) {
        if (DebugConfig.debug) {
            Log.v("QiLog", "FragmentLoved.onClick ~~~ ");
        }
        // The cast needs an Integer tag on every registered view; in onCreate only sameage is
        // registered, with CLICK_SameAge.
        int tag = (Integer) v.getTag();
        Intent intent = new Intent();
        // Each case starts its screen with an Intent that carries no extras; an unknown tag does
        // nothing.
        switch (tag) {
            case CLICK_FamilyMember:
                intent.setClass(mContext, BrisaniaLovedMember.class);
                startActivity(intent);
                break;
            case CLICK_AttentionMyBaby:
                intent.setClass(mContext, BrisaniaLovedAttention.class);
                startActivity(intent);
                break;
            case CLICK_SameAge:
                intent.setClass(mContext, BrisaniaPopularDiaryFragment.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Orders entries by birthdate in ascending natural order; a null birthdate on the left-hand
     * entry would throw.
     */
    private Comparator<AllBabyView> c = new Comparator<AllBabyView>() {

        @Override
        public int compare(AllBabyView s, AllBabyView e) {
            return s.getBirthdate().compareTo(e.getBirthdate());
        }
    };

    /**
     * Toggled by the top bar's right button and passed to the adapter's edit method to switch edit
     * mode.
     */
    private Boolean canEdit = false;
}
