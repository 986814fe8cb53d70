/*
 * Activity screen for choosing a baby. The upper "book" area shows the selected baby's details and
 * family members, and a list below it holds the babies. onCreate builds every view in code and
 * restores the user from preferences. It then either fills the screen from the application cache
 * or starts BrisaniaGetFamilyMemberInfo and BrisaniaGetAttentionBabyInfo, whose onPostExecute
 * methods fill mFamilyViews, mAllBabyViews and the adapters on the UI thread. The three AsyncTask
 * classes all write their HTTP status into the same mHttpStatusCode field, using -1 when the
 * request threw, and read it back in onPostExecute. onDestroy saves the lists under keys suffixed
 * with the user id, so the next onCreate can fill the screen from the cache without the network.
 */
package com.brisania.temp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.auth.BrisaniaTVLogin;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyView;
import com.brisania.data.UserView;
import com.brisania.http.rest.Login;
import com.brisania.loved.adapter.FamilyMemberAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.personal.adapter.AdapterAllBabyInfo;
import com.brisania.widgets.BrisaniaMenu;
import com.brisania.widgets.BrisaniaMenuBar;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaBabyChoose extends BrisaniaBase {
    private SimpleDateFormat dateformat;
    private List<FamilyView> mFamilyViews;
    private TextView babyName, babyBirthday, babyRecordDay, babyRecordNum, babyParents;
    private FamilyMemberAdapter mAdapterFamilyMembers;
    private ListView mFamilyMembersList;
    private TextView tv_chooseBaby, chooseNext, chooseLast, bookRight, bookLeft;

    private RelativeLayout mainLayout, ListLayout, bookRightLayout, bottomLayout;
    private LinearLayout bookLayout, bookLeftLayout;
    private ListView listView;
    private AdapterAllBabyInfo babyAdapter;
    private List<AllBabyView> mAllBabyViews;
    /**
     * Maps each family member's user name to their role name; it is built by getRoleNameData after
     * members load and is saved to the cache in onDestroy.
     */
    private HashMap<String, String> mFamilyRoleName;
    private BrisaniaMenu mBrisaniaMenu;
    private BrisaniaMenuBar mBrisaniaMenuBar;
    private UserView userView;
    /**
     * When true, onKeyDown finishes the activity on any key before handling the key itself.
     */
    private boolean noBaby;
    /**
     * Index shared by the list selection listener, which sets it, and BrisaniaGetBabyInfo, which
     * writes into that slot and then advances it.
     */
    private int positions = 0;
    /**
     * Set once the family request returns no members; from then on the selection code stops
     * toggling the parents label and member list.
     */
    private boolean NoBabyParents = false;
    private AdapterView.OnItemClickListener listener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			// The stored user JSON is parsed with Jackson; if parsing throws IOException an empty
			// UserView is used, so onCreate carries on with that object rather than stopping here.
			userView = (new ObjectMapper()).readValue(PreferencesUtils.getString(this, "UserView"), UserView.class);
		} catch (IOException e) {
			userView = new UserView();
		}
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        tv_chooseBaby = new TextView(this);
        mainLayout = new RelativeLayout(this);
        /*主部分布局*/
        bookLayout = new LinearLayout(this);
        ListLayout = new RelativeLayout(this);
        /*主部分和列表整体外套布局里,(选择下一个或者上一个布局)*/
        bottomLayout = new RelativeLayout(this);

        tv_chooseBaby.setText("选择宝贝");
        tv_chooseBaby.setTextSize(BrisaniaHelper.px2sp(60));
        tv_chooseBaby.setTextColor(Color.parseColor("#333333"));
        RelativeLayout.LayoutParams tvRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvRLP.leftMargin = BrisaniaHelper.px2dip(40);
        tvRLP.topMargin = BrisaniaHelper.px2dip(40);


        // Ids are assigned because RelativeLayout rules such as BELOW and RIGHT_OF refer to
        // sibling views by id; bookLayout's id is later the anchor that places the bottom area
        // beneath the book.
        mainLayout.setId(ViewIdGenerator.getId());
        bookLayout.setPadding(BrisaniaHelper.px2dip(15), BrisaniaHelper.px2dip(25), BrisaniaHelper.px2dip(15), BrisaniaHelper.px2dip(45));
        bookLayout.setId(ViewIdGenerator.getId());
        mainLayout.addView(tv_chooseBaby, tvRLP);
        RelativeLayout.LayoutParams bookRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bookRLP.topMargin = BrisaniaHelper.px2dip(140);

        RelativeLayout.LayoutParams babyListRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        babyListRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams ListLayoutRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        ListLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mainLayout.addView(bookLayout, bookRLP);
        listView = new ListView(this);
        bookLeftLayout = new LinearLayout(this);
        bookRightLayout = new RelativeLayout(this);

        bookLeftLayout.setPadding(BrisaniaHelper.px2dip(20), 0, BrisaniaHelper.px2dip(20), 0);
        bookRightLayout.setPadding(BrisaniaHelper.px2dip(20), 0, BrisaniaHelper.px2dip(20), 0);
        bookLeft = new TextView(this);
        bookLeft.setTextSize(BrisaniaHelper.px2dip(100));
        bookLeftLayout.addView(bookLeft, new LinearLayout.LayoutParams(BrisaniaHelper.px2dip(578), BrisaniaHelper.px2dip(700)));
        /*左半边结束*/
        bookRight = new TextView(this);
        bookRight.setTextSize(BrisaniaHelper.px2dip(100));
        // Each detail label gets its own id before it is added because the next label's BELOW rule
        // anchors to it, stacking name, birthday, record days, today's records and parents from
        // top to bottom.
        babyName = initTextView(this);
        babyName.setId(ViewIdGenerator.getId());
        babyBirthday = initTextView(this);
        babyBirthday.setId(ViewIdGenerator.getId());
        babyRecordDay = initTextView(this);
        babyRecordDay.setId(ViewIdGenerator.getId());
        babyRecordNum = initTextView(this);
        babyRecordNum.setId(ViewIdGenerator.getId());
        babyParents = initTextView(this);
        babyParents.setId(ViewIdGenerator.getId());
        babyParents.setText("家长：");
        // Starts INVISIBLE rather than GONE so it still takes up space; the member list is
        // positioned RIGHT_OF this label. Selecting an own baby makes it visible unless
        // NoBabyParents is set.
        babyParents.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams bookRightDataRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRightDataRLP.topMargin = BrisaniaHelper.px2dip(20);
        bookRightLayout.addView(babyName, bookRightDataRLP);
        RelativeLayout.LayoutParams bookRightDataRLP1 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRightDataRLP1.topMargin = BrisaniaHelper.px2dip(40);
        bookRightDataRLP1.addRule(RelativeLayout.BELOW, babyName.getId());
        bookRightLayout.addView(babyBirthday, bookRightDataRLP1);
        RelativeLayout.LayoutParams bookRightDataRLP2 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRightDataRLP2.topMargin = BrisaniaHelper.px2dip(40);
        bookRightDataRLP2.addRule(RelativeLayout.BELOW, babyBirthday.getId());
        bookRightLayout.addView(babyRecordDay, bookRightDataRLP2);
        RelativeLayout.LayoutParams bookRightDataRLP3 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRightDataRLP3.topMargin = BrisaniaHelper.px2dip(40);
        bookRightDataRLP3.addRule(RelativeLayout.BELOW, babyRecordDay.getId());
        bookRightLayout.addView(babyRecordNum, bookRightDataRLP3);
        RelativeLayout.LayoutParams bookRightDataRLP4 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookRightDataRLP4.topMargin = BrisaniaHelper.px2dip(40);
        bookRightDataRLP4.addRule(RelativeLayout.BELOW, babyRecordNum.getId());
        bookRightLayout.addView(babyParents, bookRightDataRLP4);
        RelativeLayout.LayoutParams bookRightDataRLP5 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed below the today's-records label and to the right of the parents label, so the
        // member list sits on the same row as that label instead of under it.
        bookRightDataRLP5.addRule(RelativeLayout.BELOW, babyRecordNum.getId());
        bookRightDataRLP5.topMargin = BrisaniaHelper.px2dip(40);
        bookRightDataRLP5.addRule(RelativeLayout.RIGHT_OF, babyParents.getId());
        mFamilyMembersList = new ListView(this);
        // Not focusable, so key focus does not land on the member list.
        mFamilyMembersList.setFocusable(false);
        mAdapterFamilyMembers = new FamilyMemberAdapter(this);
        mFamilyMembersList.setAdapter(mAdapterFamilyMembers);
        bookRightLayout.addView(mFamilyMembersList, bookRightDataRLP5);
        // One LayoutParams instance with weight 0.5 is shared by both halves, so the left and
        // right pages get the same size and an equal share of any spare width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BrisaniaHelper.px2dip(600), BrisaniaHelper.px2dip(600), 0.5f);
        bookLayout.addView(bookLeftLayout, layoutParams);
        bookLayout.addView(bookRightLayout, layoutParams);

        chooseNext = new TextView(this);
        chooseNext.setId(ViewIdGenerator.getId());
        chooseNext.setGravity(Gravity.CENTER_VERTICAL);
        chooseLast = new TextView(this);
        chooseLast.setId(ViewIdGenerator.getId());
        chooseLast.setGravity(Gravity.CENTER_VERTICAL);
        setContentView(mainLayout);

        // mAllBabyViews has not been assigned yet at this point; the list the adapter actually
        // shows is handed over later through babyAdapter.fresh.
        babyAdapter = new AdapterAllBabyInfo(this, mAllBabyViews);
        listView.setAdapter(babyAdapter);
        // A transparent cache hint keeps the ListView from drawing its default solid background
        // behind rows while scrolling.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, BrisaniaHelper.px2dip(180));
        ListRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        ListLayout.addView(listView, ListRLP);
        RelativeLayout.LayoutParams bottomRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The baby list area sits between chooseLast and chooseNext. These rules rely on the two
        // ids set above, and the two text views themselves are added to bottomLayout further down.
        bottomRLP.addRule(RelativeLayout.RIGHT_OF, chooseLast.getId());
        bottomRLP.addRule(RelativeLayout.LEFT_OF, chooseNext.getId());
        bottomRLP.leftMargin = BrisaniaHelper.px2dip(50);
        bottomRLP.rightMargin = BrisaniaHelper.px2dip(50);
        bottomLayout.addView(ListLayout, bottomRLP);


        babyListRLP.addRule(RelativeLayout.BELOW, bookLayout.getId());
        babyListRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        babyListRLP.topMargin = BrisaniaHelper.px2dip(40);
        mainLayout.addView(bottomLayout, babyListRLP);
        // Refreshes the detail panel whenever the list selection moves. An entry whose
        // attentionStatus is null counts as an own baby and shows its name, record days and
        // today's count. Any other entry is a followed baby: it shows the timeline name and hides
        // both record rows. For example, selecting a followed baby at index 2 hides the record
        // rows and sets positions to 2.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mAllBabyViews.get(position).getAttentionStatus() == null)
                {

                    babyName.setText("宝贝：" + mAllBabyViews.get(position).getName());
                    babyBirthday.setText("生日：" + dateformat.format(mAllBabyViews.get(position).getBirthdate()));
                    babyRecordDay.setText("已有记录：" + mAllBabyViews.get(position).getDaysOfRecord() + "天");
                    babyRecordNum.setText("今日记录：" + mAllBabyViews.get(position).getTodayRecords() + "条");
                    babyRecordDay.setVisibility(View.VISIBLE);
                    babyRecordNum.setVisibility(View.VISIBLE);
                    // The parents label and member list are toggled only while members exist;
                    // after NoBabyParents is set they stay as BrisaniaGetFamilyMemberInfo left
                    // them.
                    if(!NoBabyParents)
                        babyParents.setVisibility(View.VISIBLE);
                    if(!NoBabyParents)
                        mFamilyMembersList.setVisibility(View.VISIBLE);
                } else {
                    babyName.setText("宝贝：" + mAllBabyViews.get(position).getTimelineName());
                    babyBirthday.setText("生日：" + dateformat.format(mAllBabyViews.get(position).getBirthdate()));
                    babyRecordDay.setVisibility(View.INVISIBLE);
                    babyRecordNum.setVisibility(View.INVISIBLE);
                    if(!NoBabyParents)
                        babyParents.setVisibility(View.INVISIBLE);
                    if(!NoBabyParents)
                        mFamilyMembersList.setVisibility(View.INVISIBLE);
                }

                positions = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        RelativeLayout.LayoutParams NextRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        NextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        NextRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        NextRLP.rightMargin = BrisaniaHelper.px2dip(100);

        RelativeLayout.LayoutParams LastRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LastRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        LastRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        LastRLP.leftMargin = BrisaniaHelper.px2dip(100);
        bottomLayout.addView(chooseLast, LastRLP);
        bottomLayout.addView(chooseNext, NextRLP);

        // The cache key joins a prefix to the user id, so id 42 reads AllBabyViews42; onDestroy
        // and BrisaniaGetAttentionBabyInfo write to the same key.
        mAllBabyViews = (ArrayList<AllBabyView>) BrisaniaApplication.getCache().getAsObject("AllBabyViews" + userView.getId());
        // A null or empty cache starts an empty list, which BrisaniaGetAttentionBabyInfo appends
        // to, and launches both the family-member request and the followed-baby request.
        if (mAllBabyViews == null || mAllBabyViews.isEmpty()) {
            mAllBabyViews = new ArrayList<AllBabyView>();
            new BrisaniaGetFamilyMemberInfo().execute(userView.getUserId().toString());
            new BrisaniaGetAttentionBabyInfo().execute(userView.getUserId().toString());
        } else {
        	  // On the cached path, family members also come from the cache, and the panel is
        	  // filled for entry 0 here using the same rules as the selection listener.
        	  mFamilyViews = (ArrayList<FamilyView>) BrisaniaApplication.getCache().getAsObject("FamilyView" + userView.getId());
              mAdapterFamilyMembers.refresh(mFamilyViews);
            babyAdapter.fresh(this, mAllBabyViews);
            if (mAllBabyViews.get(0).getAttentionStatus() == null)
            {
                babyName.setText("宝贝：" + mAllBabyViews.get(0).getName());
                babyBirthday.setText("生日：" + dateformat.format(mAllBabyViews.get(0).getBirthdate()));
                babyRecordDay.setText("已有记录：" + mAllBabyViews.get(0).getDaysOfRecord() + "天");
                babyRecordNum.setText("今日记录：" + mAllBabyViews.get(0).getTodayRecords() + "条");
                babyRecordDay.setVisibility(View.VISIBLE);
                babyRecordNum.setVisibility(View.VISIBLE);
                if(!NoBabyParents)
                    babyParents.setVisibility(View.VISIBLE);
                if(!NoBabyParents)
                    mFamilyMembersList.setVisibility(View.VISIBLE);
            }else {
                babyName.setText("宝贝：" + mAllBabyViews.get(0).getTimelineName());
                babyBirthday.setText("生日：" + dateformat.format(mAllBabyViews.get(0).getBirthdate()));
                babyRecordDay.setVisibility(View.INVISIBLE);
                babyRecordNum.setVisibility(View.INVISIBLE);
                if(!NoBabyParents)
                    babyParents.setVisibility(View.INVISIBLE);
                if(!NoBabyParents)
                    mFamilyMembersList.setVisibility(View.INVISIBLE);
            }
        }

        //////////////////////////home键、菜单键的最底层部分//////////////////////
        mBrisaniaMenuBar = new BrisaniaMenuBar(this, getMenuItemData(this));
        mBrisaniaMenu = new BrisaniaMenu(this, mBrisaniaMenuBar);
        mBrisaniaMenuBar.setOnItemChangedListener(new BrisaniaMenuBar.OnItemChangedListener() {

            @Override
            public void onItemChanged(int which) {
                Intent intent = new Intent();
                // Index 0 reloads family members, 1 logs out, and 2 only closes the menu; any
                // other index does nothing.
                switch (which) {
                    case 0:
                        new BrisaniaGetFamilyMemberInfo().execute(userView.getUserId().toString());
                        mBrisaniaMenu.dismiss();
                        break;
                    case 1:
                        // The Login object is read out before clear() and put back afterwards, so
                        // it is the only cache entry that survives the logout before the login
                        // screen opens.
                        Login login = (Login) BrisaniaApplication.getCache().getAsObject("Login");// 保留用户账号，清空密码
                        login.setPassword("");
                        BrisaniaApplication.getCache().clear();
                        BrisaniaApplication.getCache().put("Login", login);
                        intent.setClass(BrisaniaBabyChoose.this, BrisaniaTVLogin.class);
                        startActivity(intent);
                        mBrisaniaMenu.dismiss();
                        break;
                    case 2:
                        mBrisaniaMenu.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        
    }

    /**
     * Builds a user name to role name map. An empty list gives an empty map, and when two members
     * share a user name the later role wins because put overwrites the earlier one.
     */
    private HashMap<String, String> getRoleNameData(List<FamilyView> mFamilyViews) {
        HashMap<String, String> mFamilyRoleData = new HashMap<String,String>();
        int count = mFamilyViews.size();
        if(count > 0){
            for(int i = 0; i < count; i++) {
                mFamilyRoleData.put(mFamilyViews.get(i).getUserName(), mFamilyViews.get(i).getRoleName());
            }
        }
        return mFamilyRoleData;
    }

    /**
     * Shared styling for the detail labels: text size 48 passed through px2dip, and dark grey
     * text.
     */
    private TextView initTextView(Context c) {
        TextView tt = new TextView(c);
        tt.setTextSize(BrisaniaHelper.px2dip(48));
        tt.setTextColor(Color.parseColor("#333333"));
        return tt;
    }

    /**
     * Schedules a task that finishes the activity; mTimer, mTimerTask, delay and period are
     * inherited fields. After finishing, the task cancels the timer and nulls both fields, so a
     * later call builds a new Timer and TimerTask instead of scheduling on a cancelled Timer,
     * which would throw IllegalStateException.
     */
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    finish();
                    mTimer.cancel();
                    mTimer = null;
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
            };
        }
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, delay, period);
    }

    /**
     * When noBaby is set, any key first finishes the activity. MENU opens the menu and BACK
     * finishes, and both consume the event by returning true; every other key goes to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.onKeyDown ~~~ ");
        }
        if (noBaby) finish();
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mBrisaniaMenu.show();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Returns a new, empty list of item maps for the menu bar.
     */
    private List<Map<String, Object>> getMenuItemData(Context c) {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        Map<String, Object> data;
        data = new HashMap<String, Object>();

        return datas;
    }

    /**
     * Loads the babies that the user given in params[0] follows, and appends those marked
     * attention to the activity's list.
     */
    class BrisaniaGetAttentionBabyInfo extends AsyncTask<String, Void, List<AllBabyView>> {
        String uid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<AllBabyView> doInBackground(String... params) {
            uid = params[0];
            List<AllBabyView> mAllBabyViews;
            try {
                // requestHeaders is inherited, and each request in this class sends it through its
                // own new RestTemplate.
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                // Both converters are appended to RestTemplate's defaults so the JSON array body
                // can be read into AllBabyView[].
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // The uid is filled into the {uid} template variable of the URL as a URI variable.
                ResponseEntity<AllBabyView[]> result1 = restTemplate.exchange(
                        "http://www.babyhost.example/mobile/attention/timelines?uid={uid}",
                        HttpMethod.GET, requestEntity, AllBabyView[].class, uid);

                mHttpStatusCode = result1.getStatusCode().value();
                AllBabyView[] allbabyviews = result1.getBody();
                // Arrays.asList gives a fixed-size view of the array; onPostExecute copies it into
                // an ArrayList before indexing it.
                mAllBabyViews = Arrays.asList(allbabyviews);
            } catch (RestClientException e) {
                // -1 is the failure marker checked in onPostExecute, and the returned list is null
                // in this case.
                mHttpStatusCode = -1;
                mAllBabyViews = null;
            }
            return mAllBabyViews;
        }

        @Override
        protected void onPostExecute(List<AllBabyView> mAllBabyViewsOld) {
            // The progress dialog is dismissed whatever the outcome, before the status check.
            dismissProgressDialog();
            if (mHttpStatusCode != -1 && mHttpStatusCode == 200) {
                List<AllBabyView> mAllBabyViews;
                if (mAllBabyViewsOld != null && mAllBabyViewsOld.size() > 0) {

                    mAllBabyViews = new ArrayList<AllBabyView>(mAllBabyViewsOld);

                    // Each fetched entry whose status equals attention is appended after any
                    // entries already in the activity's list, and the merged list is then cached
                    // and given to the adapter. For example, if 3 entries are fetched and 2 are
                    // attention, 2 are added.
                    for (int i = 0; i < mAllBabyViewsOld.size(); i++) {
                        if (mAllBabyViewsOld.get(i).getAttentionStatus().equals("attention"))//先判断是否是关注的宝贝，如果是再加入列表
                            BrisaniaBabyChoose.this.mAllBabyViews.add(mAllBabyViews.get(i));
                    }
                    BrisaniaApplication.getCache().put("AllBabyViews" + userView.getId(), BrisaniaBabyChoose.this.mAllBabyViews);
                    babyAdapter.fresh(BrisaniaBabyChoose.this, BrisaniaBabyChoose.this.mAllBabyViews);

                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // Saves the current lists under the user-specific keys that onCreate reads back, so
        // reopening the screen can skip the network; the puts run before the superclass teardown.
        BrisaniaApplication.getCache().put("AllBabyViews" + userView.getId(), mAllBabyViews);
        BrisaniaApplication.getCache().put("FamilyView" + userView.getId(), mFamilyViews);
        BrisaniaApplication.getCache().put("FamilyRoleName" + userView.getId(), mFamilyRoleName);
        super.onDestroy();
    }

    /**
     * Loads family members for the user id given in params[0] over HTTPS; it is started from
     * onCreate when the cache is empty and from menu item 0.
     */
    class BrisaniaGetFamilyMemberInfo extends AsyncTask<String, Void, List<FamilyView>> {
        String uid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<FamilyView> doInBackground(String... params) {
            uid = params[0];
            List<FamilyView> mFamilyMembers;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                ResponseEntity<FamilyView[]> result1 = restTemplate.exchange(
                        "https://www.babyhost.example/mobile/family/members?uid={uid}",
                        HttpMethod.GET, requestEntity, FamilyView[].class, uid);

                mHttpStatusCode = result1.getStatusCode().value();
                FamilyView[] getAllFamilyView = result1.getBody();
                mFamilyMembers = Arrays.asList(getAllFamilyView);
            } catch (RestClientException e) {
                // On failure the status is -1 and the list is null, so onPostExecute leaves the
                // screen unchanged.
                mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
                mFamilyMembers = null;
            }
            return mFamilyMembers;
        }

        @Override
        protected void onPostExecute(List<FamilyView> mFamilyMembers) {
            // On 200 with members, the list is copied, cached, shown in the member adapter and
            // turned into the role-name map. On 200 with a null or empty list, the parents label
            // is removed from the layout with GONE and NoBabyParents keeps the selection code from
            // showing it again. Any other status changes nothing.
            if (mHttpStatusCode != -1) {
                if (mHttpStatusCode == 200) {
                    if (mFamilyMembers != null && mFamilyMembers.size() > 0) {
                        mFamilyViews = new ArrayList<FamilyView>(mFamilyMembers);
                        BrisaniaApplication.getCache().put("FamilyView" + userView.getId(), mFamilyViews);

                        mAdapterFamilyMembers.refresh(mFamilyMembers);
                        mFamilyRoleName = getRoleNameData(mFamilyMembers);
                    } else if (mHttpStatusCode == 200) {
                        babyParents.setVisibility(View.GONE);
                        NoBabyParents = true;
                    }
                }
            }
        }
    }

    /**
     * Fetches one timeline by the id given in params[0] and writes it into mAllBabyViews at index
     * positions.
     */
    class BrisaniaGetBabyInfo extends AsyncTask<String, Void, AllBabyView> {
        String tids;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AllBabyView doInBackground(String... params) {
            tids = params[0];
            AllBabyView mAllBabyViews;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                ResponseEntity<AllBabyView> result1 = restTemplate.exchange(
                        "http://www.babyhost.example/mobile/timeline/?tid={tid}",
                        HttpMethod.GET, requestEntity, AllBabyView.class, tids);

                mHttpStatusCode = result1.getStatusCode().value();
                mAllBabyViews = result1.getBody();
            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
                mAllBabyViews = null;
            }
            return mAllBabyViews;
        }

        @Override
        protected void onPostExecute(AllBabyView mAllBabyViewOld) {
            if (mHttpStatusCode != -1) {
                if (mHttpStatusCode == 200) {
                    if (mAllBabyViewOld != null) {

                        // set replaces the entry in place, so positions must be a valid index into
                        // the activity's list. The record labels are rewritten only for index 0,
                        // the entry the panel shows first.
                        BrisaniaBabyChoose.this.mAllBabyViews.set(positions, mAllBabyViewOld);
                        if (positions == 0) {
                            babyRecordDay.setText("已有记录：" + mAllBabyViewOld.getDaysOfRecord() + "天");
                            babyRecordNum.setText("今日记录：" + mAllBabyViewOld.getTodayRecords() + "条");
                        }
                    }
                }
                // positions advances after every response that did not fail, even a non-200 or a
                // null body, and the adapter is refreshed; a reply while positions is 0 updates
                // entry 0 and leaves positions at 1.
                positions++;
                babyAdapter.fresh(BrisaniaBabyChoose.this, BrisaniaBabyChoose.this.mAllBabyViews);
            }
        }
    }
}
