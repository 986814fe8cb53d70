/*
 * Builds the discover tab: a pull-to-refresh list of time-flow entries followed by paged popular
 * diaries, with a banner and an area pager as list headers. On first inflation, cached responses
 * from the shared Volley queue are drawn at once, and then four network requests refresh settings,
 * banner, time flow and diaries. Each request's handler rewrites the shared lists and notifies the
 * adapter, and handleDiaryViews also moves the paging state (pageNo, noMoreDiary) used by pull-up
 * loading. Row taps store curPosition before opening a detail screen, and onActivityResult uses
 * that index to patch or remove the same row. A scan button starts a QR scanner, and its result is
 * routed to a login screen, a server lookup or an open/copy dialog.
 */
package com.brisania.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.ActivitiesActivity;
import com.brisania.activity.ActivitiesDetailActivity;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.BrisaniaQRcodeLogin;
import com.brisania.activity.MallActivity;
import com.brisania.activity.ReadActivity;
import com.brisania.activity.ReadDetailActivity;
import com.brisania.activity.ScanQRCodeActivity;
import com.brisania.adapter.FoundAdapter;
import com.brisania.data.AdvertiseView;
import com.brisania.data.DiaryView;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.PageResponse;
import com.brisania.interfaces.OnSureClick;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaFragment;
import com.brisania.popular.adapter.AreaSelPagerAdapter;
import com.brisania.popular.adapter.BannerPagerAdapter;
import com.brisania.popular.data.AreaSelPagerItem;
import com.brisania.popular.entities.TimeFlowResponse;
import com.brisania.tool.PromptTool;
import com.brisania.view.BannerView;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment extends BrisaniaFragment implements View.OnClickListener {
    private static final String TAG = "FoundFragment";

    /**
     * Root view inflated once and returned again on later onCreateView calls, so every view field
     * below stays bound to it for the fragment's lifetime.
     */
    private View convertView;

    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvTitle;
    private BrisaniaListView lvFound;


    private View headerFound;

    private ViewPager vpArea;
    private TextView tvEmpty;

    private BannerView bannerView;

    /**
     * Time of the last diary request, shown in the pull-to-refresh "last updated" label once that
     * request succeeds.
     */
    private long timePoint;

    private Context context;

    private FoundAdapter foundAdapter;
    /**
     * Diaries are shown after all time-flow entries, so a diary's list index is its row index
     * minus timeFlowViews.size().
     */
    private List<DiaryView> diaryViews;
    /**
     * Shown ahead of the diaries; it is replaced only when a time-flow response carries at least
     * one entry.
     */
    private List<TimeFlowView> timeFlowViews;
    private List<AdvertiseView> advertiseViews;
    private List<AreaSelPagerItem> areaSelPagerItems;
    private BannerPagerAdapter bannerPagerAdapter;
    private AreaSelPagerAdapter areaSelPagerAdapter;

    /**
     * Index of a diary whose reward count is raised when a REQ_GIVE result arrives; it is public
     * and static, and this class only reads it.
     */
    public static int diaryGivePosition = 0;
    /**
     * Index of a time-flow entry whose reward count is raised when a REQ_GIVE result arrives,
     * checked separately from diaryGivePosition.
     */
    public static int timeflowGivePosition = 0;

    /**
     * Row index with the header rows subtracted, set by the item click listener and read back in
     * onActivityResult, so the result handling relies on it still pointing at the row that was
     * opened.
     */
    private int curPosition;
    /**
     * User id read from preferences, defaulting to 0, and sent as the uid query parameter of the
     * time-flow and diary requests.
     */
    private long uid;

    /**
     * Request code for reward results; it is public so other classes can start a reward screen
     * whose result comes back here.
     */
    public static final int REQ_GIVE = 233;
    private final int REQ_TO_DETAIL = 88;
    private final int REQ_TO_TIME_FLOW_DETAIL = 89;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container nothing is inflated, and convertView stays null until a later
        // call with a container.
        if (container == null) {
            return null;
        }
        // The inflated view is kept across calls, and initView, initDataSet and initEvent run only
        // when it is first inflated, so header views are added to the list once.
        if (convertView == null) {
            context = inflater.getContext();
            convertView = inflater.inflate(R.layout.fragment_found, container, false);
            initView();
            initDataSet();
            initEvent();
        }
        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the lists only change when the detail, reward or scan
        // screen reports RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_TO_DETAIL:
                    // Converts the clicked row to a diary index: with 2 time-flow entries,
                    // curPosition 5 becomes diary index 3.
                    int position = curPosition;
                    if (timeFlowViews.size() > 0) {
                        position = curPosition - timeFlowViews.size();
                    }
                    // The bound check keeps a stale index from throwing if the diary list has
                    // shrunk since the row was clicked.
                    if (position < diaryViews.size()) {
                        // A "delete" flag from the detail screen removes the diary; otherwise its
                        // counts are refreshed, and each extra falls back to the current value
                        // when it is missing.
                        if (data.getBooleanExtra("delete", false)) {
                            diaryViews.remove(position);
                        } else {
                            DiaryView diaryView = diaryViews.get(position);
                            //更新点赞与评论数
                            diaryView.setFavorCount(data.getIntExtra("praiseCount", diaryView.getFavorCount()));
                            diaryView.setCommentCount(data.getIntExtra("commentCount", diaryView.getCommentCount()));
                            diaryView.setIsFavor(data.getBooleanExtra("praise", diaryView.getIsFavor()));
                            //更新打赏的数量
                            diaryView.setRewardSum(diaryView.getRewardSum() + data.getIntExtra("selectedMoney", 0));

                            // Public level is overwritten only when the detail screen returned
                            // one, so a missing extra keeps the old level.
                            if (data.getStringExtra("publicLevel") != null) {
                                diaryView.setPublicLevel(data.getStringExtra("publicLevel"));
                            }
                        }
                        // The adapter reads the same list objects, so one notify redraws both the
                        // removed and the updated rows.
                        foundAdapter.notifyDataSetChanged();
                    }
                    break;
                case REQ_TO_TIME_FLOW_DETAIL:
                    // Time-flow rows come first in the list, so curPosition is already their index
                    // and needs no offset.
                    position = curPosition;
                    if (position < timeFlowViews.size()) {
                        if (data.getBooleanExtra("delete", false)) {
                            // Removing the entry shifts the remaining time-flow rows and all diary
                            // rows up by one.
                            timeFlowViews.remove(position);
                        } else {
                            TimeFlowView timeFlowView = timeFlowViews.get(position);
                            //更新点赞与评论数
                            timeFlowView.setFavorCount(data.getIntExtra("praiseCount", timeFlowView.getFavorCount()));
                            timeFlowView.setCommentCount(data.getIntExtra("commentCount", timeFlowView.getCommentCount()));
                            timeFlowView.setIsFavor(data.getBooleanExtra("praise", timeFlowView.getIsFavor()));
                            //更新打赏的数量
                            timeFlowView.setRewardSum(timeFlowView.getRewardSum() + data.getIntExtra("selectedMoney", 0));
                            if (data.getStringExtra("publicLevel") != null) {
                                timeFlowView.setPublicLevel(data.getStringExtra("publicLevel"));
                            }
                        }

                        foundAdapter.notifyDataSetChanged();
                    }
                    break;
                case REQ_GIVE:
                    // Both indexes are checked and applied on their own, so each in-range list
                    // gets selectedMoney (0 when absent) added to its reward sum.
                    if (diaryGivePosition < diaryViews.size()) {
                        DiaryView diaryEntity = diaryViews.get(diaryGivePosition);
                        diaryEntity.setRewardSum(diaryEntity.getRewardSum() + data.getIntExtra("selectedMoney", 0));
                    }
                    if (timeflowGivePosition < timeFlowViews.size()) {
                        TimeFlowView timeFlowView = timeFlowViews.get(timeflowGivePosition);
                        timeFlowView.setRewardSum(timeFlowView.getRewardSum() + data.getIntExtra("selectedMoney", 0));
                    }
                    foundAdapter.notifyDataSetChanged();
                    break;
                // 237 is the request code the scan button passes to the QR scanner in onClick.
                case 237:
                    String resultString = data.getStringExtra("resultString");

                    // Branches are tested in order: the prefix pattern first, then the service
                    // address, then any other non-null text; a null result does nothing.
                    if (resultString != null && isQrCodeString(resultString)) {
                        Intent intent = new Intent(context, BrisaniaQRcodeLogin.class);
                        intent.putExtra("qrcode", resultString);
                        context.startActivity(intent);

                    } else if (resultString != null && resultString.contains("http://www.service.example")) {
                        // Codes containing the service's own address are resolved on the server,
                        // which answers with a content type and id.
                        handleQRCode(resultString);

                    } else if (resultString != null) {
                        // Any other content is shown in a dialog; its cancel callback is empty, so
                        // only the open button acts.
                        BrisaniaHelper.ShowSureDialog(context,
                                "二维码内容",
                                "取消",
                                "打开",
                                resultString,
                                new OnSureClick() {

                                    @Override
                                    public void onClick(Boolean isOK) {

                                    }
                                },
                                new OnSureClick() {

                                    @Override
                                    public void onClick(Boolean isOK) {
                                        // Text starting with "http" is opened through a VIEW
                                        // intent; anything else cannot be opened and is copied to
                                        // the clipboard instead.
                                        if (resultString.startsWith("http")) {

                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri url = Uri.parse(resultString);
                                            intent.setData(url);
                                            startActivity(intent);

                                        } else {
                                            BrisaniaHelper.copy(context, resultString);
                                            PromptTool.showBrisaniaCenterToast(context, "内容无法打开，已复制到剪切板");
                                        }

                                    }
                                });
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 判断一个字符串是否是二维码相关的字符串
     */
    protected boolean isQrCodeString(String qrcode) {
        // Null input is rejected before the regex is built, so the matcher never sees null.
        if (qrcode == null) {
            return false;
        }
        boolean isAllNum = true;
        // Because of the "^" anchor, find() succeeds only when the string begins with this prefix,
        // so the check is a prefix test despite the variable name.
        Pattern p = Pattern.compile("^meetlanbao.*");
        Matcher m = p.matcher(qrcode);
        isAllNum = m.find();
        return isAllNum;
    }

    /**
     * 返回顶部
     */
    public void retureTop() {
        // Jumps only when there are rows; setSelection(0) targets the first row of the inner
        // ListView, which is the banner header.
        if (lvFound != null && foundAdapter.getCount() > 0) {
            lvFound.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that follow another one too closely are dropped, so a double tap cannot start two
        // scanners.
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_right:    //二维码扫描
                Intent intent = new Intent(context, ScanQRCodeActivity.class);
                // The scanner is started for a result so its text comes back to onActivityResult
                // under code 237.
                startActivityForResult(intent, 237);
                break;

            default:
                break;
        }
    }

    private void initView() {
        tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
        tvRight = (TextView) convertView.findViewById(R.id.tv_right);
        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        lvFound = (BrisaniaListView) convertView.findViewById(R.id.lv_found);
        // The header is inflated without a parent because ListView.addHeaderView attaches it
        // later.
        headerFound = LayoutInflater.from(context).inflate(R.layout.header_found, null);
        vpArea = (ViewPager) headerFound.findViewById(R.id.vp_area);
        tvEmpty = (TextView) headerFound.findViewById(R.id.tv_empty);
        bannerView = new BannerView(context);
    }

    /**
     * Set when the server reports no further diary page, and cleared by initReqParam; while true,
     * pull-up shows a toast instead of requesting.
     */
    private boolean noMoreDiary = false;        //是否已没有更多

    /**
     * Diary page requested next: 1 means the response replaces the list, and any other value means
     * it is appended.
     */
    private int pageNo = 1;

    /**
     * Read from preferences; when true the area pager gets a third, mall entry.
     */
    private boolean switchFlag = false;

    private void initDataSet() {
        tvLeft.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);

        // Replaces the right button's text look with the scan icon drawn to the left of its text.
        tvRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_saoyisao), null, null, null);
        tvTitle.setText("发现");

        // Both values are read once, so preference changes take effect only when the view is
        // inflated again.
        uid = PreferencesUtils.getLong(context, "uid", 0L);
        switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);

        diaryViews = new ArrayList<DiaryView>();
        timeFlowViews = new ArrayList<TimeFlowView>();

        // The adapter is given these same list objects, so handlers must change them in place
        // (clear/addAll) rather than replace them, or the adapter would keep drawing the old
        // lists.
        foundAdapter = new FoundAdapter(context, diaryViews, timeFlowViews);

        // Banner comes first and the area header second; the click listener subtracts header rows,
        // so adding or removing a header means changing that offset too.
        lvFound.getRefreshableView().addHeaderView(bannerView);
        lvFound.getRefreshableView().addHeaderView(headerFound);
        // BOTH enables pull-down, which refreshes everything, and pull-up, which loads the next
        // diary page.
        lvFound.setMode(PullToRefreshBase.Mode.BOTH);

        // The label starts with the time of inflation and is updated after each successful diary
        // request.
        timePoint = System.currentTimeMillis();

        lvFound.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
        lvFound.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));

        lvFound.setAdapter(foundAdapter);

        areaSelPagerItems = new ArrayList<AreaSelPagerItem>();
        // The pager list begins empty and is filled by handleGoodsDate from the settings response.
        areaSelPagerAdapter = new AreaSelPagerAdapter(context, areaSelPagerItems, imageLoader, BrisaniaApplication.getDefaultOptions());


        vpArea.setAdapter(areaSelPagerAdapter);

        // Cached responses are drawn first so the list has content while the network requests run.
        loadCache();

        // Must run after the adapters and lists are set up, since every response handler writes
        // into them.
        freshFoundFragment();
    }

    private void initEvent() {
        tvRight.setOnClickListener(this);

        lvFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fast repeat taps are dropped so one row does not open two detail screens.
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }

                // skip the list's header rows
                curPosition = position - 3;
                // Negative values are header rows, which open nothing.
                if (curPosition < 0) {
                    return;
                }

                // With time-flow entries present, the first rows belong to them and the rest map
                // to diaries: with 2 entries, curPosition 1 opens a time flow and curPosition 2
                // opens diary 0.
                if (timeFlowViews.size() > 0) {
                    if (curPosition < timeFlowViews.size()) {
                        TimeFlowView timeFlowView = timeFlowViews.get(curPosition);
                        Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
                        intent.putExtra("timeFlowsFlag", 1);
                        intent.putExtra("timeflowView", timeFlowView);
                        intent.putExtra("did", timeFlowView.getId());
                        startActivityForResult(intent, REQ_TO_TIME_FLOW_DETAIL);
                    } else {
                        // Diary index is offset by the number of time-flow rows, the same offset
                        // onActivityResult applies.
                        DiaryView diaryView = diaryViews.get(curPosition - timeFlowViews.size());
                        Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
                        intent.putExtra("did", diaryView.getId());
                        startActivityForResult(intent, REQ_TO_DETAIL);
                    }
                } else {
                    DiaryView diaryView = diaryViews.get(curPosition);
                    Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
                    intent.putExtra("did", diaryView.getId());
                    startActivityForResult(intent, REQ_TO_DETAIL);
                }

            }
        });

        lvFound.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                freshFoundFragment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no more pages, the spinner is stopped after a 500 ms delay so the pull
                // animation can finish before the toast shows.
                if (noMoreDiary) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            lvFound.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 500);
                } else {
                    // Requests the page stored in pageNo, which handleDiaryViews moved forward
                    // after the last page.
                    getDiaryViews();
                }
            }
        });
    }


    private void badNetWork() {
        // The empty tip is shown only when no diaries are loaded; when there are diaries it is
        // hidden, so a failed page load with items on screen shows only the toast.
        if (diaryViews == null || diaryViews.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            fixEmptyTips("网络不给力");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.pic_no_network), null, null);

        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void fixEmptyTips(String tips) {
        // The text is cleared and then appended, which resets any earlier tip text before the new
        // one is added.
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(tips);
    }

    private void loadCache() {
        // Resets pageNo to 1 first so the diary cache key below matches the first-page URL.
        initReqParam();

        Cache.Entry entry;
        // Cache keys are the exact request URLs, so a URL changed in a getter but not here would
        // silently miss the cache.
        entry = BrisaniaVolley.getRequestQueue().getCache().get("http://www.service.example/api/content/hot");
        if (entry != null) {
            String response = new String(entry.data);
            handleAdvertise(response);
        }

        entry = BrisaniaVolley.getRequestQueue().getCache().get("http://www.service.example/api/global/settings");
        if (entry != null) {
            String response = new String(entry.data);
            handleGoodsDate(response);
        }

        // Must be built exactly like getTimeFlow's URL (size 2, page 1, uid) to find that
        // request's cached response.
        String url = String.format("http://www.service.example/api/diary/timeflow/share?s=%s&p=%s&uid=%s", 2, 1, uid);
        entry = BrisaniaVolley.getRequestQueue().getCache().get(url);
        if (entry != null) {
            String response = new String(entry.data);
            handleTimeFlow(response);
        }

        // Matches the first-page diary URL of getDiaryViews, and with pageNo 1 handleDiaryViews
        // replaces the list.
        url = String.format("http://www.service.example/api/diary/popular/list?s=10&p=%s&uid=%s", pageNo, uid);

        entry = BrisaniaVolley.getRequestQueue().getCache().get(url);
        if (entry != null) {
            String response = new String(entry.data);
            handleDiaryViews(response);
        }
    }

    private void freshFoundFragment() {
        // Resetting paging first makes the diary response replace the list instead of appending to
        // it.
        initReqParam();

        // The four requests are sent together and their responses may arrive in any order; each
        // handler touches only its own part of the screen.
        getGoodsDate();
        getAdvertise();
        getTimeFlow();
        getDiaryViews();
    }

    private void initReqParam() {
        // Clearing noMoreDiary after a refresh lets pull-up loading resume from page 2.
        pageNo = 1;
        noMoreDiary = false;
    }


    private void noNetWorkBanner() {
        // Builds a one-item list pointing at a local drawable for the banner.
        advertiseViews = new ArrayList<AdvertiseView>();
        AdvertiseView advertiseView = new AdvertiseView();
        advertiseView.setPushUrl("drawable://2131165297");
        advertiseViews.add(advertiseView);
    }

    private List<AreaSelPagerItem> getAreaSelPagerItems(boolean hasNewGoods) {
        List<AreaSelPagerItem> areas = new ArrayList<AreaSelPagerItem>();
        AreaSelPagerItem activity = new AreaSelPagerItem();
        activity.setImageUrl("drawable://2131165497");
        activity.setName("活动");
        activity.setHasNew(false);
        areas.add(activity);
        AreaSelPagerItem read = new AreaSelPagerItem();
        read.setImageUrl("drawable://2131165561");
        read.setName("阅读");
        read.setHasNew(false);
        areas.add(read);

        // The mall entry is added only when switchFlag is set, so the pager holds two or three
        // items, and only this entry can carry the new mark.
        if (switchFlag) {
            AreaSelPagerItem exchange = new AreaSelPagerItem();
            exchange.setImageUrl("drawable://2131165525");
            exchange.setName("商城");
            exchange.setHasNew(hasNewGoods);
            areas.add(exchange);
        }
        return areas;
    }

    private void getGoodsDate() {
        // The response is also stored in Volley's cache under this URL, which loadCache reads on
        // the next inflation.
        BrisaniaHttpGet request = new BrisaniaHttpGet("http://www.service.example/api/global/settings",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleGoodsDate(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only shows a toast, so the area pager keeps whatever the cache filled
                // in.
                error.printStackTrace();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            }
        });

        request.setTag("getGoodsDate");
        BrisaniaVolley.addRequest(request);
    }

    private void handleGoodsDate(String response) {
        try {
            JSONObject result = new JSONObject(response);
            JSONObject object = result.getJSONObject("result");
            // When the key is missing, today's formatted date is used, so it counts as new unless
            // today's date is already stored.
            String goodsDate = object.optString("goods.update", BrisaniaHelper.simpleFormat.format(new Date(System.currentTimeMillis())));
            boolean hasNewGoods;
            // "New" means the server date differs from the stored one: stored "A" and received "B"
            // gives true, and storing "B" below makes the next identical response give false.
            if (!goodsDate.trim().equals(PreferencesUtils.getString(context, "goodsDate"))) {
                hasNewGoods = true;
            } else {
                hasNewGoods = false;
            }

            String bookDate = object.optString("book.update", BrisaniaHelper.simpleFormat.format(new Date(System.currentTimeMillis())));
            boolean hasNewBook;

            if (!bookDate.trim().equals(PreferencesUtils.getString(context, "bookDate"))) {
                hasNewBook = true;
            } else {
                hasNewBook = false;
            }

            CustomLog.e(TAG, String.format("hasNewBook: %s", hasNewBook));
            // The book flag is only written to preferences for other screens; this class does not
            // use it.
            PreferencesUtils.putBoolean(context, "hasNewBook", hasNewBook);

            // Saving the dates after the comparison makes each new date count as new only once.
            PreferencesUtils.putString(context, "goodsDate", goodsDate);
            PreferencesUtils.putString(context, "bookDate", bookDate);

            // optInt yields 0 when a size key is missing, and that 0 is stored as well.
            int itemWidth = object.optInt("item.width");
            int itemHeight = object.optInt("item.height");
            PreferencesUtils.putInt(context, "itemWidth", itemWidth);
            PreferencesUtils.putInt(context, "itemHeight", itemHeight);

            // Refilled in place because the pager adapter holds this same list.
            areaSelPagerItems.clear();
            areaSelPagerItems.addAll(getAreaSelPagerItems(hasNewGoods));

            areaSelPagerAdapter.notifyDataSetChanged();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void getDiaryViews() {
        // Taken at request time so the label shows when the request was sent, not when it
        // finished.
        timePoint = System.currentTimeMillis();

        String url = String.format("http://www.service.example/api/diary/popular/list?s=10&p=%s&uid=%s", pageNo, uid);
        BrisaniaHttpGet diaryRequest = new BrisaniaHttpGet(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        lvFound.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                        handleDiaryViews(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors still stop the refresh spinner; otherwise the list would stay in its
                // loading state.
                badNetWork();
                lvFound.onRefreshComplete();
                error.printStackTrace();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            }
        });

        diaryRequest.setTag("getDiaryViews");
        BrisaniaVolley.addRequest(diaryRequest);
    }

    private void handleDiaryViews(String response) {
        try {
            JSONObject respObj = new JSONObject(response);
            JSONObject page = respObj.getJSONObject("page");

            // Unknown JSON fields are ignored so extra server fields do not make the whole page
            // fail to parse.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);

            // The "result" array is read as a string and parsed again by Jackson into DiaryView
            // objects.
            List<DiaryView> diaryInfos = mapper.readValue(
                    page.getString("result"),
                    new TypeReference<List<DiaryView>>() {
                    });
            if (diaryInfos != null && diaryViews != null) {
                // Page 1 replaces the list (refresh or cache), and later pages are appended for
                // pull-up loading.
                if (pageNo == 1) {
                    diaryViews.clear();
                    diaryViews.addAll(diaryInfos);
                } else {
                    diaryViews.addAll(diaryInfos);
                }
            }

            // With hasNext true, pageNo takes the server's nextPage (page 1 with nextPage 2 makes
            // the next pull-up request p=2); otherwise pull-up stops requesting.
            if (page.getBoolean("hasNext")) {
                pageNo = page.getInt("nextPage");
            } else {
                noMoreDiary = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These three steps run after any parse failure too, so the spinner always stops and the
        // empty tip matches the list.
        badNetWork();
        foundAdapter.notifyDataSetChanged();
        lvFound.onRefreshComplete();
    }


    private void getTimeFlow() {
        // Always the first page of two entries, so time flows do not page; this must match the
        // cache key in loadCache.
        String url = String.format("http://www.service.example/api/diary/timeflow/share?s=%s&p=%s&uid=%s", 2, 1, uid);

        BrisaniaHttpGet request = new BrisaniaHttpGet(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleTimeFlow(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                error.printStackTrace();
            }
        });

        request.setTag("getTimeFlow");
        BrisaniaVolley.addRequest(request);
    }

    private void handleTimeFlow(String response) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // Jackson's parse and mapping errors are subclasses of IOException, so the catch below
            // covers malformed responses.
            TimeFlowResponse timeFlowResponse = mapper.readValue(response, TimeFlowResponse.class);
            PageResponse<TimeFlowView> page = timeFlowResponse.getPage();
            // An empty or missing page keeps the entries already shown instead of clearing them.
            if (page != null && page.getResult() != null && page.getResult().size() > 0) {
                timeFlowViews.clear();
                timeFlowViews.addAll(page.getResult());
                foundAdapter.notifyDataSetChanged();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getAdvertise() {
        BrisaniaHttpGet request = new BrisaniaHttpGet("http://www.service.example/api/content/hot",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleAdvertise(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                // On failure the banner is reset to an empty adapter with a count of 0.
                advertiseViews = new ArrayList<AdvertiseView>();
                bannerPagerAdapter = new BannerPagerAdapter(context, advertiseViews, imageLoader,
                        BrisaniaApplication.getDefaultOptions());
                bannerView.init(context, advertiseViews.size(), bannerPagerAdapter);
                error.printStackTrace();
            }
        });

        request.setTag("getAdvertise");
        BrisaniaVolley.addRequest(request);
    }

    private void handleAdvertise(String response) {
        try {
            JSONObject resp = new JSONObject(response);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);

            // Assigns a new list to the field, which is safe here because each banner adapter is
            // built from the list just parsed.
            advertiseViews = mapper.readValue(
                    resp.getString("result"),
                    new TypeReference<List<AdvertiseView>>() {
                    });
            // An empty result leaves the current banner as it was.
            if (advertiseViews != null && advertiseViews.size() > 0) {
                bannerPagerAdapter = new BannerPagerAdapter(context, advertiseViews, imageLoader,
                        BrisaniaApplication.getDefaultOptions());
                bannerView.init(context, advertiseViews.size(), bannerPagerAdapter);
            }
        } catch (Exception e) {
            // Any parse failure lands here, including a missing "result" key.
            noNetWorkBanner();

            // After the fallback list is built it is replaced by an empty one, so the banner is
            // set up with a count of 0.
            advertiseViews = new ArrayList<AdvertiseView>();
            bannerPagerAdapter = new BannerPagerAdapter(context, advertiseViews, imageLoader,
                    BrisaniaApplication.getDefaultOptions());
            bannerView.init(context, advertiseViews.size(), bannerPagerAdapter);

            e.printStackTrace();
        }
    }

    private void handleQRCode(final String url) {
        // Posts to the scanned URL itself, and the server's reply decides which screen opens.
        BrisaniaHttpPost request = new BrisaniaHttpPost(url, null,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);

                            JSONObject result = object.optJSONObject("result");

                            // A reply without a "result" object is treated as an expired code.
                            if (result == null) {
                                PromptTool.showBrisaniaCenterToast(context, "二维码已失效");
                            } else {
                                String type = result.optString("type", "");
                                // memoId defaults to 0, which opens the list screen for the type
                                // instead of a detail screen.
                                int memoId = result.optInt("memoId", 0);
                                String content = result.optString("content", url);

                                CustomLog.e(TAG, "type：" + type);
                                CustomLog.e(TAG, "memoId：" + memoId);

                                // Switching on a String is safe here because optString with a ""
                                // default never returns null.
                                switch (type) {
                                    case "goods":
                                        if (memoId == 0) {
                                            Intent goodsIntent = new Intent(context, MallActivity.class);
                                            startActivity(goodsIntent);
                                        } else {
                                            Intent goodsIntent = new Intent(context, GoodsDetailActivity.class);
                                            goodsIntent.putExtra("giftId", memoId);
                                            startActivity(goodsIntent);
                                        }
                                        break;
                                    case "activity":
                                        if (memoId == 0) {
                                            Intent activityIntent = new Intent(context, ActivitiesActivity.class);
                                            startActivity(activityIntent);
                                        } else {
                                            Intent activityIntent = new Intent(context, ActivitiesDetailActivity.class);
                                            // Cast to long so the extra is stored as a long value
                                            // rather than an int.
                                            activityIntent.putExtra("postId", (long) memoId);
                                            startActivity(activityIntent);
                                        }
                                        break;
                                    case "post":
                                        if (memoId == 0) {
                                            Intent postIntent = new Intent(context, ReadActivity.class);
                                            startActivity(postIntent);
                                        } else {
                                            Intent postIntent = new Intent(context, ReadDetailActivity.class);
                                            postIntent.putExtra("postId", (long) memoId);
                                            startActivity(postIntent);
                                        }
                                        break;
                                    // Unknown types show the same expired-code toast as a missing
                                    // result or a parse failure.
                                    default:
                                        PromptTool.showBrisaniaCenterToast(context, "二维码已失效");
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PromptTool.showBrisaniaCenterToast(context, "二维码已失效");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses getActivity() rather than the stored context.
                PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
                error.printStackTrace();
            }
        });

        request.setTag("handleQRCode");
        BrisaniaVolley.addRequest(request);
    }
}
