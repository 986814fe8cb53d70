/*
 * Hosts the app's four bottom-bar tabs, each a fragment created on first use inside mainBody and
 * afterwards only shown or hidden. onCreate runs in a fixed order. It re-posts any crash report
 * that sendAppCrashReport left in preferences, copies the stored access codes into the shared
 * BrisaniaApi headers, and asks the server for its time. It then builds the layout in code, loads
 * the user's babies and opens the first tab, or the message tab when started from a push receiver.
 * With no stored uid it opens the login screen instead. Receivers registered in onResume update
 * the message badge, and onDestroy removes them and stops the upload services.
 */
package com.brisania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.common.ViewHandleUtils;
import com.brisania.data.AllBabyView;
import com.brisania.fragment.FoundFragment;
import com.brisania.fragment.RecordFragment;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.Crash;
import com.brisania.http.rest.Version;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.fragment.MessageFragment;
import com.brisania.receiver.AdvertiseReceiver;
import com.brisania.setting.fragment.FragmentSetting;
import com.brisania.tool.BaiduLoacationTool;
import com.brisania.widgets.BrisaniaBottomBar;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 主界面：底栏四个标签（发现、记录、消息、我）
 */
public class BrisaniaMainActivity extends BrisaniaBase {


    private static final String TAG = "BrisaniaMainActivity";
    ImageSpan imageSpanPencil, imageSpanNoMsg;
    SpannableString spannableStringNoData, spannableStringNoMsg;
    public BrisaniaBottomBar bottomBar;
    /**
     * The activity itself, kept as a field so anonymous listeners and request callbacks can use it
     * as their Context.
     */
    private Context context = this;
    FragmentTransaction mFragmentTransaction;

    RelativeLayout.LayoutParams rlp_tv;
    private BrisaniaReceiver mBrisaniaReceiver;
    /**
     * Stays null when the saved crash time is missing or cannot be parsed, and is then sent as is.
     */
    private Date crashDate;
    /**
     * uid is 0 when no user is stored, which onCreate treats as logged out; tid is the selected
     * baby id, filled by getBabyInfos when still 0.
     */
    private long uid, tid;
    private RelativeLayout mainBody;
    private RelativeLayout mainLayout;
    private RelativeLayout.LayoutParams mainBodyRLP, bottomBarRLP;
    private FragmentSetting mFragmentSetting;
    public RecordFragment recordFragment;
    public FoundFragment foundFragment;
    private MessageFragment messageFragment;
    private String version;
    private String description, upversion;
    TextView textViewBaby;

    /**
     * Message code that makes mHandler hide the loading hint and stop the timer.
     */
    private final int UPDATE_VIEW = 0;
    private Handler mHandler = null;
    /**
     * These private timer fields hide the protected ones with the same names in BrisaniaBase; only
     * these copies are used here.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Milliseconds passed to Timer.schedule: the first run comes after delay, then one run every
     * period.
     */
    private int delay = 5000;
    private int period = 1000;
    private boolean isPause = false;
    private boolean isStop = true;
    /**
     * Index of the selected tab: 0 found, 1 record, 2 message, 3 me, matching the order of
     * getBottomBarData and of showDetails.
     */
    private int curPosition;
    /**
     * Rebuilt by showDetails in tab order; an entry stays null until its tab has been opened once.
     */
    private Fragment fragments[] = new Fragment[4];
    private AdvertiseReceiver mAdvertiseReceiver;
    private BaiduLoacationTool baiduLoacationTool;


    /**
     * Shows a two-button dialog about the crash. A second click arriving too fast is ignored by
     * DoubleClickUtils. When the callback gets false, the report, the stored uid (0 if none) and
     * the current time are saved with crashFlag set, so the next onCreate of this activity posts
     * them. In both cases the whole application then exits.
     */
    public static void sendAppCrashReport(final Context context, final String crashReport) {
        BrisaniaHelper.ShowSureDialog(context, Integer.valueOf(R.string.app_error), Integer.valueOf(R.string.no_report),
                Integer.valueOf(R.string.submit_report), Integer.valueOf(R.string.app_error_message),
                new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        if (!DoubleClickUtils.isFastDoubleClick()) {
                            // 保存错误报告
                            if (!sure) {
                                PreferencesUtils.putString(context, "crashInfo", crashReport);
                                PreferencesUtils.putLong(context, "crashUserId", PreferencesUtils.getLong(context, "uid", 0l));
                                // onCreate parses this back with the same
                                // BrisaniaHelper.simpleFormat, so the two must keep using one
                                // format.
                                PreferencesUtils.putString(context, "crashTime", BrisaniaHelper.simpleFormat.format(new Date()));
                                PreferencesUtils.putBoolean(context, "crashFlag", true);
                            }
                            // 关闭当前整个应用
                            BrisaniaApplication.getInstance().exit();
                        }
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BrisaniaBase.onCreate must run first: it registers the activity with the application and
        // sets up the helpers used below.
        super.onCreate(savedInstanceState);

        //是否有崩溃报告
        if (PreferencesUtils.getBoolean(context, "crashFlag")) {
            // The report gets type "2" and the device as brand-model, for example "brand-model1".
            // crashFlag is cleared only when the post succeeds, so a failed upload is retried at
            // the next start.
            Crash crashInfo = new Crash();
            crashInfo.setType("2");
            crashInfo.setParams(Build.BRAND + "-" + Build.MODEL);

            try {
                crashDate = BrisaniaHelper.simpleFormat.parse(PreferencesUtils.getString(context, "crashTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            crashInfo.setCreatDate(crashDate);
            crashInfo.setCreateBy(PreferencesUtils.getLong(context, "crashUserId", 0l));
            crashInfo.setException(PreferencesUtils.getString(context, "crashInfo"));
            sendExceptionInfo(crashInfo);
        }

        // The same two stored codes go into the three header holders used by RestTemplate, Volley
        // and requestParams. The base class's volleyHeaders field refers to the same map as
        // BrisaniaApi.volleyHeaders, so the requests below already carry these values.
        BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
        BrisaniaApi.requestHeaders.set("Ucenter-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));

        BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
        BrisaniaApi.volleyHeaders.put("Ucenter-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));

        BrisaniaApi.requestParams.setHeader("Ucenter-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
        BrisaniaApi.requestParams.setHeader("Ucenter-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));

        /**
         * 获取服务器时间
         */
        BrisaniaHttpGet request = new BrisaniaHttpGet(
                "http://www.service.example/mobile/system/date",
                volleyHeaders,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // The body is the server time in milliseconds, and the stored value is
                            // server minus local: server 1000500 and local 1000000 give 500. A
                            // non-numeric body keeps the old value. BrisaniaBase.onCreate has
                            // already read TimeDifference, so this activity keeps the previous
                            // offset; screens created later get the new one.
                            PreferencesUtils.putLong(context, "TimeDifference", Long.valueOf(s) - System.currentTimeMillis());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }
        );
        BrisaniaVolley.addRequest(request);

        // The views are built in code. Their generated ids let the RelativeLayout rules and the
        // fragment transactions refer to them.
        mainLayout = new RelativeLayout(context);
        mainBody = new RelativeLayout(context);
        bottomBar = new BrisaniaBottomBar(context, getBottomBarData(context));

        mainLayout.setId(ViewIdGenerator.getId());
        mainBody.setId(ViewIdGenerator.getId());
        bottomBar.setId(ViewIdGenerator.getId());

        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mainLayout.setBackgroundResource(R.color.white);
        setContentView(mainLayout);

        mainBodyRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // mainBody sits above the bottom bar, so the fragments never lie under it.
        mainBodyRLP.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        mainLayout.addView(mainBody, mainBodyRLP);

        bottomBarRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBarRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(bottomBar, bottomBarRLP);
        bottomBar.setOnItemChangedListener(new BrisaniaBottomBar.OnItemChangedListener() {
            // The record tab (1) opens only when a "TimelineView" is stored, which getBabyInfos
            // saves once the user has a baby.
            @Override
            public void onItemChanged(int index) {
                /**
                 * 判断是否已有宝宝，如果没有就展示新手引导界面
                 */
                if (index == 1 && PreferencesUtils.getString(context, "TimelineView") == null) {
                    // The bar has already switched to the record tab. Selecting curPosition again
                    // and clearing tab 1 puts the highlight back before the add-baby screen opens.
                    bottomBar.setSelectedState(curPosition);
                    bottomBar.setNormalState(1);
                    Intent intent = new Intent(context, ChooseAddBabyWayActivity.class);
                    startActivity(intent);
                } else {
                    curPosition = index;
                    showDetails(curPosition);
                }
            }
        });

        textViewBaby = new TextView(context);
        spannableStringNoData = new SpannableString(getString(R.string.noData));
        spannableStringNoData.setSpan(imageSpanPencil, 16, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringNoMsg = new SpannableString(getString(R.string.nomsg));
        spannableStringNoMsg.setSpan(imageSpanNoMsg, 9, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        rlp_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp_tv.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Both ids default to 0 when the preferences hold none.
        uid = PreferencesUtils.getLong(context, "uid", 0);
        tid = PreferencesUtils.getLong(context, "tid", 0);

        // The request is asynchronous. Its response later fills BabyNum, TimelineView and tid and
        // broadcasts that the baby data changed.
        getBabyInfos();

        //显示第一个fragment
        showDetails(curPosition);

        // The handler is created on the UI thread, so messages posted from the Timer's thread
        // through sendMessage are handled where hideLoading may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_VIEW:
                        hideLoading();
                        stopTimer();
                        break;
                }
            }
        };

        // Without a user, the login screen opens in a new task, uploads stop and the activity
        // finishes. finish() does not end this method, so the calls below still run.
        if (uid == 0) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            StopUpLoad();
            finish();
        }

        CheckUpdate();

        enableSwitchFlag();

        // Location is started here and stopped in onDestroy.
        baiduLoacationTool = new BaiduLoacationTool(this);
        baiduLoacationTool.initData();

        // Started from the push receiver: every fragment created so far is hidden and the message
        // tab (2) is shown. Otherwise the first tab stays selected.
        if ("receiver".equals(getIntent().getStringExtra("from"))) {
            curPosition = 2;
            //切换到消息界面
            //要隐藏home和record
            FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) if (f != null) ftm.hide(f);
            ftm.commit();

            showDetails(curPosition);
        } else {
            curPosition = 0;
        }
        // Makes the bar's highlight match the fragment that was actually shown.
        bottomBar.setSelectedState(curPosition);
    }
    /**
     * 显示第 i 个fragment，并隐藏它前面可见的fragment
     */
    public void ShowHideFragment(int i){
        // Shows fragments[i] and hides, among the first three, only the visible ones with a lower
        // index. Each of those entries must already exist (showDetails creates them), since they
        // are dereferenced.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(!fragments[i].isVisible()){
            ft.show(fragments[i]);
        }
        for(int n=0 ; n < 3 ; n++){
            if(n < i && fragments[n].isVisible()){
                ft.hide(fragments[n]);
            }
        }
        ft.commit();
    }

    /**
     * The existing timer and task are reused. With delay 5000 and period 1000 the first
     * UPDATE_VIEW comes after 5 s, and handling it calls stopTimer, so in practice one message is
     * sent.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendMessage(UPDATE_VIEW);
                }
            };
        }

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, delay, period);
    }

    /**
     * Both fields are set to null because a cancelled Timer or TimerTask cannot be scheduled
     * again; the next startTimer builds new ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Can be called from any thread. The message goes to the handler's UI thread, and nothing is
     * sent before onCreate has created mHandler.
     */
    public void sendMessage(int id) {
        if (mHandler != null) {
            Message message = Message.obtain(mHandler, id);
            mHandler.sendMessage(message);
        }
    }

    /**
     * 显示底栏四个fragment的布局
     */
    private void showDetails(int position) {
        // All created fragments are hidden first. The fragment for position is then added once to
        // mainBody, or shown if it already exists, so each tab keeps its state. A position outside
        // 0 to 3 only hides everything.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 0:
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    ft.add(mainBody.getId(), foundFragment);
                } else {
                    ft.show(foundFragment);
                }
                break;
            case 1:
                if (recordFragment == null) {
                    recordFragment = new RecordFragment();
                    ft.add(mainBody.getId(), recordFragment);
                } else {
                    ft.show(recordFragment);
                }
                break;
            case 2:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    ft.add(mainBody.getId(), messageFragment);
                } else {
                    ft.show(messageFragment);
                }
                break;
            case 3:
                if (mFragmentSetting == null) {
                    mFragmentSetting = new FragmentSetting();
                    ft.add(mainBody.getId(), mFragmentSetting);
                } else {
                    ft.show(mFragmentSetting);
                }
                break;
        }
        // Rebuilt after the switch so that a fragment created just now is included for
        // ShowHideFragment and the hide loop in onCreate.
        fragments = new Fragment[]{foundFragment, recordFragment, messageFragment, mFragmentSetting};
        ft.commit();
    }

    /**
     * 删除最后一个宝贝后回到发现页
     */
    public void showFirstFragment() {
        // Resets the tab index, the fragment shown and the bar highlight together so the three
        // stay in step.
        curPosition = 0;
        showDetails(curPosition);
        bottomBar.setSelectedState(curPosition);
    }

    /**
     * 第一次加载记录后显示一次使用引导
     */
    public void setGuideVisible() {
        // Adds a full-screen image as the last child of mainLayout, so it is drawn over the tabs
        // and bar; tapping removes it. Each call adds another image.
        final ImageView guide = new ImageView(context);
        guide.setImageResource(R.drawable.guide_record);
        guide.setScaleType(ImageView.ScaleType.FIT_XY);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.removeView(guide);
            }
        });
        mainLayout.addView(guide, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only fragments already created are hidden. The hides are added to the caller's transaction,
     * and the caller commits it.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (foundFragment != null) {  //不为空
            transaction.hide(foundFragment);
        }
        if (recordFragment != null) {
            transaction.hide(recordFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (mFragmentSetting != null) {
            transaction.hide(mFragmentSetting);
        }
    }

    /**
     * Time of the last back press that showed the quit toast. Starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back twice within 2000 ms exits the app. A press at 10000 shows the toast and
        // stores 10000. A press at 11500 (gap 1500) exits. A press at 12500 instead (gap 2500)
        // shows the toast again. The exit work runs on a new thread, and returning true keeps the
        // default back handling from finishing only this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.prompt_toast_quit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "APP Close");
                        StopUpLoad();
                        BrisaniaApplication.getInstance().exit();
                    }
                }).start();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a REQ_GIVE result with RESULT_OK is passed straight to foundFragment; super still
        // does its own dispatch afterwards.
        if (requestCode == FoundFragment.REQ_GIVE && resultCode == RESULT_OK) {
            foundFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The receivers are registered once in onResume (only while null), and removed and cleared
        // here.
        super.onDestroy();

        if (mBrisaniaReceiver != null) {
            unregisterReceiver(mBrisaniaReceiver);
            mBrisaniaReceiver = null;
        }
        if (mAdvertiseReceiver != null) {
            unregisterReceiver(mAdvertiseReceiver);
            mAdvertiseReceiver = null;
        }

        baiduLoacationTool.stopLocation();
        StopUpLoad();
    }

    @Override
    public List<Map<String, Object>> getBottomBarData(Context context) {
        return super.getBottomBarData(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBrisaniaReceiver == null) {
            mBrisaniaReceiver = new BrisaniaMainActivity.BrisaniaReceiver();
            registerReceiver(mBrisaniaReceiver, new IntentFilter("BrisaniaMessage"), BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
        if (mAdvertiseReceiver == null) {
            mAdvertiseReceiver = new AdvertiseReceiver(this);
            registerReceiver(mAdvertiseReceiver, new IntentFilter("BrisaniaAdvertise"), BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
        MobclickAgent.onEvent(context, "APP Open");
        JPushInterface.onResume(context);
    }

    /**
     * 检查更新
     */
    private void CheckUpdate() {
        // If the package lookup fails, version stays null and is formatted into the query as
        // "null".
        PackageManager manager = this.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = String.format("http://www.service.example/api/version/check?os=android&ver=%s", version);

        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, volleyHeaders,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // The progress dialog is closed on both success and error.
                        dismissProgressDialog();
                        try {
                            JSONObject object = new JSONObject(jsonString);
                            // The update dialog opens only when "result" is above 0 and the
                            // "version" object has a non-empty downloadUrl. Any parse error is
                            // only logged.
                            if (object.getInt("result") > 0) {
                                final Version versionResult = new ObjectMapper().readValue(object.getJSONObject("version").toString(), Version.class);
                                if (versionResult.getDownloadUrl() != null && !versionResult.getDownloadUrl().equals("")) {
                                    upVersion(versionResult);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        showCryFace(context, R.string.bad_network);
                    }
                });
        httpRequest.setTag("checkUpdate");
        BrisaniaVolley.addRequest(httpRequest);
    }

    /**
     * The dialog title is a fixed text plus the new version number, and the description passes
     * through ViewHandleUtils.sortString. A false callback opens downloadUrl with a VIEW intent. A
     * true callback exits the app only when isEnforce is set, so a forced update cannot be put
     * off.
     */
    private void upVersion(final Version versionResult) {
        BrisaniaHelper.ShowSureDialog(context,
                "下载新版本" + versionResult.getVersion(),
                Integer.valueOf(R.string.update_after),
                Integer.valueOf(R.string.update_now),
                ViewHandleUtils.sortString(versionResult.getDescription()),
                new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        if (!DoubleClickUtils.isFastDoubleClick()) {
                            if (!sure) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(versionResult.getDownloadUrl()));
                                startActivity(intent);
                            } else {
                                if (versionResult.isEnforce())
                                    BrisaniaApplication.getInstance().exit();
                            }
                        }
                    }
                });
    }

    public void getBabyInfos() {
        // The response is a JSON list of the user's babies. The raw text is cached as
        // "TimelineViews" before parsing, and unknown JSON properties are ignored.
        String url = String.format("http://www.service.example/mobile/timeline/menu/?uid=%s&p=1&s=-1", uid);

        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, volleyHeaders,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        try {
                            //cache all the babyinfo in this user
                            PreferencesUtils.putString(context, "TimelineViews",
                                    jsonString);
                            List<AllBabyView> allBabyInfos =
                                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                                            .readValue(jsonString, new TypeReference<List<AllBabyView>>() {
                                            });
                            // BabyNum holds the count, for example 3 for a list of three. The
                            // first baby becomes the default attachment, TimelineView and tid only
                            // where those are still unset, so an earlier choice is kept.
                            if (allBabyInfos == null || allBabyInfos.size() == 0) {
                                PreferencesUtils.putInt(
                                        context,
                                        "BabyNum", 0);
                            } else {
                                PreferencesUtils.putInt(
                                        context,
                                        "BabyNum", allBabyInfos.size());
                                AllBabyView allBabyInfo = allBabyInfos.get(0);
                                if (PreferencesUtils.getLong(context, "BAttachmentId", 0) == 0) {
                                    PreferencesUtils.putLong(context, "BAttachmentId", allBabyInfo.getAttachmentId());
                                    PreferencesUtils.putString(context, "BAttachmentUrl", allBabyInfo
                                            .getTimelineAttachmentUrl());
                                }
                                if (PreferencesUtils.getString(context, "TimelineView") == null)
                                    PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(allBabyInfo));
                                if (PreferencesUtils.getLong(context, "tid", 0) == 0) {
                                    PreferencesUtils.putLong(context, "tid", allBabyInfo.getId());
                                }
                            }

                            // Tells listeners of "BrisaniaDiaryFragment" that the baby info was
                            // reloaded. It is sent only when parsing succeeds.
                            Intent intent = new Intent("BrisaniaDiaryFragment");
                            intent.putExtra("Option", "BabyInfo");
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure shows the same network face as a request error, but
                            // the raw JSON has already been cached.
                            showCryFace(getApplicationContext(), R.string.bad_network);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showCryFace(getApplicationContext(), R.string.bad_network);
                    }
                }
        );
        httpRequest.setTag("getBabyInfos");
        BrisaniaVolley.addRequest(httpRequest);
    }

    public void enableSwitchFlag() {
        // Stores true under "switchFlag" each time onCreate runs.
        PreferencesUtils.putBoolean(context, "switchFlag", true);
    }

    /**
     * Unlike CheckUpdate, this lets the package lookup exception reach the caller.
     */
    public String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * The Crash object is posted as the request body. crashFlag is cleared only in the success
     * callback, and a failure is just logged, so the saved report stays for the next start.
     */
    public void sendExceptionInfo(Crash crashInfo) {
        BrisaniaHttpPost post = new BrisaniaHttpPost(
                "http://www.service.example/api/log/save",
                crashInfo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        PreferencesUtils.putBoolean(context, "crashFlag", false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "msg" + volleyError.getMessage());
                    }
                });
        BrisaniaVolley.addRequest(post);
    }

    /**
     * Handles "BrisaniaMessage" broadcasts whose Option is "Message": a Num above 0 shows that
     * count on the bar, and 0 or a missing Num hides the badge. Other options are ignored.
     */
    private class BrisaniaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("Option") != null && intent.getStringExtra("Option").equals("Message")) {
                int num = intent.getIntExtra("Num", 0);
                if (num > 0) {
                    bottomBar.showMessageNum(num);
                } else {
                    bottomBar.hideMessageNum();
                }
            }
        }
    }
}
