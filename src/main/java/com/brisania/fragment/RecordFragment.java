/*
 * Shows the diary timeline of the chosen baby. The screen has a header with the baby's avatar, age
 * and record counts, a horizontal strip of months, and a pull-to-refresh list of diaries filtered
 * by privacy level. freshDiary is the hub: it resets paging and fires three Volley requests, and
 * their handlers fill allBabyView, bookViews and diaryViews in whatever order the responses
 * arrive. The selected baby id (tid), the privacy filter and the header data are mirrored into
 * PreferencesUtils, so other screens and later launches read the same values. Baby switching,
 * deletion and broadcasts on the "BrisaniaDiaryFragment" action all lead back to freshDiary, and
 * unsent diaries from the local database are merged in at the top of the list.
 */
package com.brisania.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.brisania.activity.BabyAlbumActivity;
import com.brisania.activity.BabyBookActivity;
import com.brisania.activity.EventActivity;
import com.brisania.activity.BrisaniaBabyInfoActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.UserTimeFlowActivity;
import com.brisania.adapter.HLVTimelineAdapter;
import com.brisania.adapter.RecordAdapter;
import com.brisania.data.AllBabyView;
import com.brisania.data.BookView;
import com.brisania.data.DiaryView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.entity.IDReq;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.log.CustomLog;
import com.brisania.loved.fragment.BrisaniaLovedAttention;
import com.brisania.main.BrisaniaFragment;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.setting.fragment.OfflineDiaryFragment;
import com.brisania.timeline.adapter.AdapterBabyList;
import com.brisania.timeline.view.ChooseBaby;
import com.brisania.timeline.view.HeaderBottomItem;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.widgets.BrisaniaPopupWindow;
import com.brisania.widgets.view.BrisaniaSelectMenu;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header and title-bar views. Every listener and list set
 * up here lives as long as the cached convertView, so setup happens once per fragment instance.
 */
public class RecordFragment extends BrisaniaFragment implements View.OnClickListener {
    private static final String TAG = "RecordFragment";

    /*返回顶部*/
    public void retureTop() {
        // Jumps back to the first row, which is the header. It does nothing before the list exists
        // or while the record adapter is empty.
        if (lvRecord != null && recordAdapter.getCount() > 0) {
            lvRecord.getRefreshableView().setSelection(0);
        }
    }

    /**
     * convertView caches the inflated root. context is the inflater's context and is used for
     * preferences, intents, dialogs and the receiver.
     */
    private View convertView;
    private Context context;

    /**
     * Request codes for startActivityForResult: onActivityResult reloads offline drafts after
     * publishing, or patches one diary after its detail screen closes. The album screen uses the
     * literal 200, which no case handles.
     */
    private final int REQ_TO_PUBLISH = 365;
    private final int REQ_TO_DETAIL = 88;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }
        // The inflated view is kept in convertView and returned again on later calls, so the setup
        // below runs once per instance. The order matters: initView finds the widgets, and
        // initDataSet builds the adapters and selectMenu (through setAuthortyView) and starts the
        // first load. initEvent then attaches listeners, including one on selectMenu that would
        // fail if it were still null.
        if (convertView == null) {
            context = inflater.getContext();
            convertView = inflater.inflate(R.layout.fragment_record, container, false);
            showLoadingProgressDialog();
            initView();
            initDataSet();
            initEvent();
        }
        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_TO_PUBLISH:
                    // A newly published diary may still be waiting in the local upload table.
                    // Offline rows are therefore reloaded into the top of diaryViews before the
                    // empty tip and the list are refreshed.
                    getOfflineFromDataBase();
                    emptyDiary();
                    recordAdapter.notifyDataSetChanged();
                    break;
                case REQ_TO_DETAIL:
                    // curPosition was set when the diary row was tapped. The bound check guards
                    // against the list having shrunk since then, for example after a refresh while
                    // the detail screen was open.
                    if (curPosition < diaryViews.size()) {
                        // A true "delete" extra removes the row. Otherwise each field falls back
                        // to its current value when its extra is absent, so a detail screen that
                        // returns only some extras changes only those fields.
                        if (data.getBooleanExtra("delete", false)) {
                            diaryViews.remove(curPosition);
                        } else {
                            DiaryView diary = diaryViews.get(curPosition);
                            diary.setFavorCount(data.getIntExtra("praiseCount", diary.getFavorCount()));
                            diary.setCommentCount(data.getIntExtra("commentCount", diary.getCommentCount()));
                            diary.setIsFavor(data.getBooleanExtra("praise", diary.getIsFavor()));
                            if (data.getStringExtra("publicLevel") != null)
                                diary.setPublicLevel(data.getStringExtra("publicLevel"));
                        }
                        emptyDiary();
                        recordAdapter.notifyDataSetChanged();
                        // Header counts such as today's records may have changed, so the timeline
                        // header is fetched again.
                        getTimelineInfo();
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that DoubleClickUtils reports as a fast double click are ignored, so one gesture
        // cannot open a screen twice.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_left:
                    publicLevelWindow.showAuthortyPop();
                    break;
                case R.id.tv_right:
                    // 没有宝贝时先提示创建
                    if (PreferencesUtils.getLong(context, "tid", 0) != 0) {
                        Intent intent = new Intent(context, BrisaniaPublishActivity.class);
                        startActivityForResult(intent, REQ_TO_PUBLISH);
                    } else {
                        BrisaniaHelper.ShowSureDialog(context, R.string.add_baby_now, R.string.create_later, R.string.create_now, R.string.create_for_who,
                                new OnSureClick() {
                                    @Override
                                    public void onClick(Boolean sure) {
                                        if (!sure) {
                                            Intent intent = new Intent(context, BrisaniaBabyInfoActivity.class);
                                            intent.putExtra("create", true);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }
                    break;
                case R.id.tv_title:
                    chooseBaby.show();
                    break;
                case R.id.tv_relatives:
                    Intent intent = new Intent(context, BrisaniaLovedAttention.class);
                    startActivity(intent);
                    break;
                case R.id.iv_avatar:
                    ivAvatarOnClick();
                    break;
                case R.id.tv_album:
                    intentToAlbum();
                    break;
                case R.id.baby_book_rl:
                    intentToBabyBook();
                    break;
                case R.id.timeflow_rl:
                    intentToTimeflow();
                    break;
                case R.id.event_rl:
                    intentToEvent();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only once and kept until onDestroy, so broadcasts are handled
        // even while the fragment is paused. The permission argument limits senders to those
        // holding BROADCAST_PERMISSION.
        if (recordReceiver == null) {
            recordReceiver = new BrisaniaRecordReceiver();
            IntentFilter mActionFilter = new IntentFilter("BrisaniaDiaryFragment");
            context.registerReceiver(recordReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering with the same context and nulling the field pairs with onResume's null
        // check, so a later onResume would register a new receiver.
        if (recordReceiver != null) {
            context.unregisterReceiver(recordReceiver);
            recordReceiver = null;
        }
    }
    private TextView tvLeft;// 公开
    private TextView tvRight; // 写日志
    private TextView tvTitle;

    private ImageView greenTopBg;

    private BrisaniaListView lvRecord;
    /**
     * headerRecord is a separate layout added to the list as a header in initDataSet, so the
     * header widgets below scroll together with the diaries.
     */
    private View headerRecord;

    private TextView tvTime;// 2周
    private ImageView ivNew; // new一本书
    private TextView tvRecord;// 记录34天

    private RoundedImageView ivAvatar;
    private TextView tvRelatives;// 亲友

    private TextView albumTv; // 相册入口

    /**
     * hlvTimeline shows bookViews: entry 0 is the 'all months' tag and the rest are months from
     * the server. rlTimeline wraps the strip and stays hidden until month data arrives.
     */
    private HListView hlvTimeline;
    private RelativeLayout rlTimeline;
    /**
     * tvEmpty sits in the header and shows either the empty-diary tip or the network tip.
     */
    private TextView tvEmpty;

    private RelativeLayout babyBookRL;
    private RelativeLayout timeflowRL;
    private RelativeLayout eventRL;

    private View headerTimeline;
    private TextView tvTimelineAll;
    private ImageView ivPoint;

    /**
     * Only looks up widgets, and it must run before initDataSet and initEvent, which use every
     * field set here. Header widgets are found in headerRecord rather than convertView because
     * that layout is inflated on its own.
     */
    private void initView() {
        tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
        tvRight = (TextView) convertView.findViewById(R.id.tv_right);
        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

        greenTopBg = (ImageView) convertView.findViewById(R.id.green_top_bg);

        lvRecord = (BrisaniaListView) convertView.findViewById(R.id.lv_record);

        headerRecord = LayoutInflater.from(context).inflate(R.layout.header_record, null);
        tvTime = (TextView) headerRecord.findViewById(R.id.tv_time);
        ivNew = (ImageView) headerRecord.findViewById(R.id.iv_new);
        tvRecord = (TextView) headerRecord.findViewById(R.id.tv_record);
        ivAvatar = (RoundedImageView) headerRecord.findViewById(R.id.iv_avatar);
        tvRelatives = (TextView) headerRecord.findViewById(R.id.tv_relatives);
        albumTv = (TextView) headerRecord.findViewById(R.id.tv_album);
        hlvTimeline = (HListView) headerRecord.findViewById(R.id.hlv_timeline);
        rlTimeline = (RelativeLayout) headerRecord.findViewById(R.id.rl_timeline);
        tvEmpty = (TextView) headerRecord.findViewById(R.id.tv_empty);
        babyBookRL = (RelativeLayout) headerRecord.findViewById(R.id.baby_book_rl);
        timeflowRL = (RelativeLayout) headerRecord.findViewById(R.id.timeflow_rl);
        eventRL = (RelativeLayout) headerRecord.findViewById(R.id.event_rl);

        headerTimeline = LayoutInflater.from(context).inflate(R.layout.header_timeline, null);
        tvTimelineAll = (TextView) headerRecord.findViewById(R.id.tv_timeline_all);
        ivPoint = (ImageView) headerRecord.findViewById(R.id.iv_point);
    }

    /* 从本地获得的权限 */
    private int publicLevel = -2;

    // -2全部,-1私密,0半公开,1公开
    private int iconSort[] = {R.drawable.icon_all, R.drawable.icon_privacy, R.drawable.icon_lessopen,
            R.drawable.icon_open};
    // 更新diary使用的数据
    private long uid;
    /**
     * tid is the id of the baby whose data is shown, and it goes into every request URL; 0 means
     * no baby. The baby list, the broadcast receiver, deleteBaby and getBookViews can all replace
     * it.
     */
    private long tid;
    /**
     * year and month filter the diary request, and both empty means all months. emptyDiary reads
     * their lengths, so initYearAndMouth and initReqParam keep them non-null.
     */
    private String year;
    private String month;
    /**
     * level is the privacy filter as sent to the server: empty for all (publicLevel -2), otherwise
     * the number itself, so publicLevel 0 gives "0".
     */
    private String level;
    private String BAttachmentUrl;
     /**
      * Rows of the diary list: diaries from the server, plus offline drafts with getSql() true and
      * id 0 that getOfflineFromDataBase places at the front.
      */
     private List<DiaryView> diaryViews;
     private RecordAdapter recordAdapter;
    private BrisaniaSelectMenu selectMenu;
    /**
     * Popup anchored on tvLeft that holds selectMenu; setAuthortyView builds it.
     */
    private BrisaniaPopupWindow publicLevelWindow;

    /**
     * Restores the saved filter and identity, builds all adapters over the shared lists, then
     * starts loading through initHeaderView. The saved PublicType must be between -2 and 1 because
     * it indexes iconSort after adding 2: -1 picks iconSort[1], and any value outside the range
     * would be out of bounds.
     */
    private void initDataSet() {
        publicLevel = PreferencesUtils.getInt(context, "PublicType", -2);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(iconSort[publicLevel + 2]), null);
        BAttachmentUrl = PreferencesUtils.getString(context, "BAttachmentUrl");
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_write), null);
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_down_list), null);
        tvTitle.setText("印象宝贝");

        uid = PreferencesUtils.getLong(context, "uid", 0);
        tid = PreferencesUtils.getLong(context, "tid", 0);

        ivAvatar.setBorderColor(BrisaniaHelper.BrisaniaColorList("#3399FE", "#F4F9F6"));
        ivAvatar.mutateBackground(true);

        // The adapters keep these list instances, so later code clears and refills them in place
        // rather than assigning new lists.
        bookViews = new ArrayList<BookView>();
        hlvTimelineAdapter = new HLVTimelineAdapter(context, bookViews);
        hlvTimeline.setAdapter(hlvTimelineAdapter);

        allBabyView = new AllBabyView();
        allBabyViews = new ArrayList<AllBabyView>();
        // The chooser's list height starts from the saved BabyNum count and is adjusted later with
        // changeListHeight.
        chooseBaby = new ChooseBaby(context, PreferencesUtils.getInt(context, "BabyNum", 0));
        babyListAdapter = new AdapterBabyList(context, allBabyViews);
        chooseBaby.getmBabyList().setAdapter(babyListAdapter);

        setAuthortyView();

        diaryViews = new ArrayList<DiaryView>();
        recordAdapter = new RecordAdapter(context, diaryViews);
        // The header is added before setAdapter so that the wrapped list includes it. Because it
        // shifts the diary rows, item clicks subtract an offset.
        lvRecord.getRefreshableView().addHeaderView(headerRecord);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        lvRecord.setMode(PullToRefreshBase.Mode.BOTH);
        // timePoint feeds the 'last refreshed' label; getDiaryViews resets it when each diary
        // request starts.
        timePoint = System.currentTimeMillis();
        lvRecord.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
        lvRecord.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        lvRecord.setAdapter(recordAdapter);

        // 图书馆新提醒
        if (PreferencesUtils.getBoolean(context, "hasNewBook", false)) {
            ivNew.setVisibility(View.VISIBLE);
        }

        // 初始化HeaderView
        initHeaderView();
    }

    /**
     * Attaches every listener. It needs selectMenu, chooseBaby and the adapters created in
     * initDataSet.
     */
    private void initEvent() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvRelatives.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        albumTv.setOnClickListener(this);
        babyBookRL.setOnClickListener(this);
        timeflowRL.setOnClickListener(this);
        eventRL.setOnClickListener(this);
        greenTopBg.setOnClickListener(this);

        hlvTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // index remembers the selected month chip, so tapping the selected chip again
                    // does nothing. Otherwise the selection moves. Position 0, the 'all' tag from
                    // addAllBookTag, clears year and month, while any other chip supplies its own
                    // year and month. freshDiary then reloads from page 1.
                    if (index != position) {
                        index = position;
                        showLoadingProgressDialog();
                        setAllBookViewSelected(false);
                        BookView bookView = bookViews.get(position);
                        bookView.setIsSelected(true);
                        hlvTimelineAdapter.notifyDataSetChanged();
                        if (position == 0) {
                            initYearAndMouth();
                        } else {
                            year = bookView.getYear() + "";
                            month = bookView.getMonth() + "";
                        }
                        freshDiary();
                    }
                }
            }
        });

        lvRecord.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {

                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // Diary rows start at list position 2, so position 2 maps to diaryViews[0] and
                    // smaller positions are ignored. Server diaries (not from SQL, non-zero id)
                    // open the detail screen for a result; offline drafts open the offline list
                    // instead.
                    if (diaryViews != null && diaryViews.size() > 0 && position - 2 >= 0) {
                        if (!diaryViews.get(position - 2).getSql() && diaryViews.get(position - 2).getId() != 0) {
                            Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
                            curPosition = position - 2;
                            intent.putExtra("did", diaryViews.get(curPosition).getId());
                            startActivityForResult(intent, REQ_TO_DETAIL);
                        } else {
                            Intent intent = new Intent(context, OfflineDiaryFragment.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        lvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pull-down restarts from page 1 through freshDiary.
                freshDiary();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // After the last page no request is sent. The indicator is closed and a toast
                // shown 500 ms later through a Handler on the current thread.
                if (noMoreDiary) {
                    /*没有更多的可选择*/
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            lvRecord.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }

                    }, 500);
                } else {
                    // Otherwise the filter fields are rebuilt as in initReqParam but pageNo is
                    // kept. getDiaryViews therefore fetches the page that the last
                    // handleDiaryViews stored, and the result is appended.
                    level = "";
                    if (publicLevel != -2) {
                        level = String.format("%d", publicLevel);
                    }
                    if (year == null)
                        year = "";
                    if (month == null)
                        month = "";
                    getDiaryViews();
                }
            }
        });

        selectMenu.setOnItemChangedListener(new BrisaniaSelectMenu.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {

                publicLevelWindow.dismiss();
                // Menu positions 0 to 3 map to publicLevel -2 to 1 in the order built by
                // getListData, so position 1 gives -1. Picking the level already in use only
                // closes the popup.
                if (publicLevel != position - 2) {
                    publicLevel = position - 2;
                    tvLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(iconSort[publicLevel + 2]), null);// 权限
                    /* 授权状态存入本地 */
                    PreferencesUtils.putInt(context, "PublicType", publicLevel);
                    freshDiary();
                }
            }
        });

        lvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The green top bar appears once the first two rows have scrolled away, or once
                // the first visible child has moved at least SCROLL_HEIGHT pixels up. For example,
                // a child top of -250 gives a scroll of 250, which is enough.
                if (firstVisibleItem > 1 || getScrollY() >= SCROLL_HEIGHT) {
                    greenTopBg.setVisibility(View.VISIBLE);
                } else {
                    greenTopBg.setVisibility(View.INVISIBLE);
                }
            }
        });

        // baby dialog event
        initChooseBabyEvent();

    }

    /**
     * Builds the privacy popup: a vertical LinearLayout holding a triangle pointer image, inset by
     * a small left margin, above the selectMenu rows from getListData. The menu starts on the row
     * for the current publicLevel, at index publicLevel + 2.
     */
    private void setAuthortyView() {
        selectMenu = new BrisaniaSelectMenu(context, getListData(context));
        selectMenu.setSelectedDefautState(publicLevel + 2);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView babyImageView = new ImageView(context);
        babyImageView.setImageResource(R.drawable.triangle);
        LinearLayout.LayoutParams babyImageViewLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        babyImageViewLLP.gravity = Gravity.LEFT;
        babyImageViewLLP.setMargins(BrisaniaHelper.px2dim(10), 0, 0, 0);
        linearLayout.addView(babyImageView, babyImageViewLLP);
        linearLayout.addView(selectMenu);

        publicLevelWindow = new BrisaniaPopupWindow(tvLeft, linearLayout);
    }

    /**
     * Pixel threshold compared with getScrollY in the scroll listener.
     */
    private final int SCROLL_HEIGHT = 200;

    /*得到列表第一个可见项的滚动高度*/
    private int getScrollY() {

        // Only the first attached child is measured, so the value is how far its top sits above
        // the list's top edge, not the list's total scroll. An empty list gives 0.
        View c = lvRecord.getRefreshableView().getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        return -top;
    }

    /**
     * Paging state for the diary request. pageNo is the next page to fetch, and noMoreDiary stops
     * pull-up once the server reports no next page; initReqParam resets both.
     */
    private boolean noMoreDiary = false;
    private int pageNo = 1;

    /**
     * 获得宝宝的详细信息的入口
     */
    private void initHeaderView() {
        // Parses the cached baby list (TimelineViews) and current baby (TimelineView) off the main
        // thread. On success the list is refilled and the current baby's avatar fields are written
        // back to preferences. An IOException leaves both as they were and reports false.
        AsyncTask<String, String, Boolean> asyncTask = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                boolean isSuccess = true;
                List<AllBabyView> allBabyInfos;
                try {
                    allBabyInfos = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(PreferencesUtils.getString(context, "TimelineViews"), new TypeReference<List<AllBabyView>>() {
                            });

                    allBabyView = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                            PreferencesUtils.getString(context, "TimelineView"), AllBabyView.class);
                    allBabyViews.clear();
                    allBabyViews.addAll(allBabyInfos);
                    BAttachmentUrl = allBabyView.getTimelineAttachmentUrl();
                    PreferencesUtils.putString(context, "BAttachmentUrl", BAttachmentUrl);
                    PreferencesUtils.putLong(context, "BAttachmentId", allBabyView.getAttachmentId());
                    PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(allBabyView));
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Loading starts whether or not parsing succeeded, so a launch with nothing cached
                // still requests the timeline, months and diaries. Only the chooser and the header
                // wait for a successful parse.
                initYearAndMouth();
                freshDiary();
                if (aBoolean) {
                    chooseBaby.changeListHeight(allBabyViews.size());
                    babyListAdapter.notifyDataSetChanged();
                    freshHeaderView();
                }
            }
        };
        asyncTask.execute();

    }

    private ChooseBaby chooseBaby;
    private AdapterBabyList babyListAdapter;
    /**
     * Babies shown in the chooser, shared with babyListAdapter. allBabyView is the baby currently
     * shown and is replaced by server and broadcast data.
     */
    private List<AllBabyView> allBabyViews;
    private long timePoint;
    private AllBabyView allBabyView;

    /**
     * Reads tid from preferences rather than the field. With a baby selected it opens the info
     * screen for that id; otherwise it opens the same screen in creation mode.
     */
    private void ivAvatarOnClick() {
        if (PreferencesUtils.getLong(getActivity(), "tid", 0) != 0) {
            Intent intent = new Intent(getActivity(), BrisaniaBabyInfoActivity.class);
            // 传递baby的babyId
            intent.putExtra("babyId", PreferencesUtils.getLong(getActivity(), "tid", 0));
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BrisaniaBabyInfoActivity.class);
            intent.putExtra("create", true);
            startActivity(intent);
        }
    }

    /**
     * Shared fallback for the header shortcuts when no baby exists; the creation screen opens when
     * the dialog callback reports false.
     */
    private void intentToAddBaby() {
        BrisaniaHelper.ShowSureDialog(context, R.string.add_baby_now, R.string.create_later, R.string.create_now, R.string.create_for_who,
                new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        if (!sure) {
                            Intent intent = new Intent();
                            intent.putExtra("create", true);
                            intent.setClass(context, BrisaniaBabyInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Each shortcut below checks the saved tid first and calls intentToAddBaby when it is 0.
     * Opening the book also hides the new-book badge that initDataSet showed from hasNewBook, but
     * the preference itself is not changed here.
     */
    private void intentToBabyBook() {
        if (PreferencesUtils.getLong(context, "tid", 0) != 0) {
            ivNew.setVisibility(View.GONE);
            Intent intent = new Intent(context, BabyBookActivity.class);
            startActivity(intent);
        } else {
            intentToAddBaby();
        }
    }

    private void intentToAlbum() {
        if (PreferencesUtils.getLong(context, "tid", 0) != 0) {
            Intent intent = new Intent(context, BabyAlbumActivity.class);
            // Request code 200 matches no case in onActivityResult, so the album's result has no
            // effect on this screen.
            startActivityForResult(intent, 200);
        } else {
            intentToAddBaby();
        }
    }

    private void intentToTimeflow() {
        if (PreferencesUtils.getLong(context, "tid", 0) != 0) {
            Intent intent = new Intent(context, UserTimeFlowActivity.class);
            startActivity(intent);
        } else {
            intentToAddBaby();
        }
    }

    private void intentToEvent() {
        if (PreferencesUtils.getLong(context, "tid", 0) != 0) {
            Intent intent = new Intent(context, EventActivity.class);
            startActivity(intent);
        } else {
            intentToAddBaby();
        }
    }

    private void initChooseBabyEvent() {
        // A long press closes the chooser and asks for confirmation. The captured position is
        // passed to deleteBaby when the callback reports false.
        chooseBaby.getmBabyList().setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> adapterView, View view, final int position, long l) {

                chooseBaby.dismiss();
                BrisaniaHelper.ShowSureDialog(context, R.string.prompt_dlg_note, R.string.app_cancel, R.string.app_ok, R.string.prompt_dlg_sureToDeleteBaby, new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        if (!sure) {
                            deleteBaby(position);
                        }
                    }
                });

                return true;
            }
        });

        // The extra row of the chooser opens baby creation and closes the dialog.
        chooseBaby.getBabyListItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BrisaniaBabyInfoActivity.class);
                intent.putExtra("create", true);
                startActivity(intent);
                chooseBaby.dismiss();
            }
        });

        // Switches baby. The chosen entry becomes allBabyView, and its id, avatar url, attachment
        // id and JSON are saved, and a "BrisaniaSettingFragment" broadcast carries the new
        // attachment id. The privacy filter is reset to all (-2) in both the menu and preferences,
        // the month strip goes back to 'all', and freshDiary reloads everything for the new tid.
        chooseBaby.getmBabyList().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                chooseBaby.dismiss();
                showLoadingProgressDialog();
                allBabyView = allBabyViews.get(position);
                BAttachmentUrl = allBabyView.getTimelineAttachmentUrl();
                tid = allBabyView.getId();
                PreferencesUtils.putString(context, "BAttachmentUrl", BAttachmentUrl);
                PreferencesUtils.putLong(context, "BAttachmentId", allBabyView.getAttachmentId());
                PreferencesUtils.putLong(context, "tid", tid);
                PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(allBabyView));
                Intent intent = new Intent("BrisaniaSettingFragment");
                intent.putExtra("Option", "BAvatar");
                intent.putExtra("BAttachmentId", allBabyView.getAttachmentId());
                context.sendBroadcast(intent);
                // Old diaries are cleared at once, so the previous baby's entries are not shown
                // while the new request is in flight.
                if (diaryViews != null && diaryViews.size() > 0) {
                    diaryViews.clear();
                    recordAdapter.notifyDataSetChanged();
                }

                // The old row is reset to normal before the default row is selected, so only one
                // menu row looks selected.
                selectMenu.setNormalState(publicLevel + 2);
                publicLevel = -2;
                tvLeft.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(iconSort[publicLevel + 2]), null);// 权限
                selectMenu.setSelectedDefautState(publicLevel + 2);
                PreferencesUtils.putInt(context, "PublicType", publicLevel);

                initHlvTimelineParams();
                initYearAndMouth();
                freshDiary();
            }
        });
        // Row 0 starts checked.
        chooseBaby.getmBabyList().setItemsCanFocus(true);
        chooseBaby.getmBabyList().setItemChecked(0, true);

    }

    /**
     * Empty strings mean no month filter in the diary URL and a general wording in emptyDiary.
     */
    private void initYearAndMouth() {
        year = "";
        month = "";
    }

    /**
     * A null birthdate is taken as 'no baby data yet' and leaves the header unchanged. The avatar
     * falls back to a fixed default image URL when no attachment url is stored. getDaysOfRecord
     * and getTodayRecords must be non-null, since toString is called on both.
     */
    private void freshHeaderView() {
        if (allBabyView != null && allBabyView.getBirthdate() != null) {
            tvTitle.setText(allBabyView.getName());
            if (BAttachmentUrl != null && BAttachmentUrl.length() > 0) {
                imageLoader.displayImage(BAttachmentUrl, ivAvatar, BrisaniaApplication.getDefaultOptions());
            } else {
                imageLoader.displayImage("http://www.babydiary.example/commons/attachment/download/0/500x500", ivAvatar,
                        BrisaniaApplication.getDefaultOptions());
            }
            tvTime.setText(allBabyView.getAge());
            tvRecord.setText("记录" + allBabyView.getDaysOfRecord().toString() + "天,今天记录" + allBabyView.getTodayRecords().toString() + "条");
        }
    }

    private List<BookView> bookViews;
    private HLVTimelineAdapter hlvTimelineAdapter;
    /**
     * Position in bookViews of the selected month chip; 0 is the 'all' tag.
     */
    private int index; // 选中的
    private HeaderBottomItem hbiNavigation;

    private void setAllBookViewSelected(boolean is) {
        for (BookView bookView : bookViews) {
            bookView.setIsSelected(is);
        }
    }

    /**
     * Parses the month list from the "result" field. An empty result or empty list returns before
     * anything changes, so the old strip stays. Otherwise bookViews becomes the 'all' tag followed
     * by the server months.
     */
    private void handleBookViews(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);
            String result = jsonObject.getString("result");
            if (result == null || result.length() == 0)
                return;
            List<BookView> bookViewtemps = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(result, new TypeReference<List<BookView>>() {
                    });
            if (bookViewtemps == null || bookViewtemps.size() == 0)
                return;
            bookViews.clear();
            addAllBookTag();
            bookViews.addAll(bookViewtemps);
            // Marks which chips show a year label: every third chip from position 1 (1, 4, 7, ...)
            // and any chip whose year differs from the one before it. With five months the size is
            // 6 and i runs from 1 to 4, marking 1 and 4, plus 3 if months 2 and 3 fall in
            // different years. The loop stops at size - 2 because it reads i + 1.
            for (int i = 1; i < (bookViews.size() - 1); i++) {
                if ((i - 1) % 3 == 0) {
                    bookViews.get(i).setIsShowYear(true);
                }
                BookView cur = bookViews.get(i);
                BookView next = bookViews.get(i + 1);
                if (cur.getYear() != next.getYear())
                    next.setIsShowYear(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The strip shows whenever bookViews has any entry, including an earlier list kept after a
        // failed parse.
        if (bookViews.size() > 0)
            rlTimeline.setVisibility(View.VISIBLE);
        else
            rlTimeline.setVisibility(View.GONE);
        initHlvTimeline();
    }

    /**
     * 初始化时间轴
     */
    private void initHlvTimeline() {
        // Keeps the previously chosen chip selected after a reload. If index is beyond the new
        // list, no chip is selected.
        setAllBookViewSelected(false);
        CustomLog.e(TAG, String.format("bookViews.size()%d", bookViews.size()));
        if (bookViews.size() > index)
            bookViews.get(index).setIsSelected(true);
        hlvTimelineAdapter.notifyDataSetChanged();
    }

    /**
     * Turns this tid's UploadDiaryCache rows, ordered by createdDate, into DiaryView rows marked
     * as SQL drafts with id 0; the list click uses that marking to tell drafts from server
     * diaries.
     */
    private void getOfflineFromDataBase() {
        if (diaryViews == null)
            diaryViews = new ArrayList<DiaryView>();
        List<UploadDiaryCache> mUploadDiaryCache = null;

        try {
            mUploadDiaryCache = BrisaniaApplication.getDbManager().selector(UploadDiaryCache.class).where("tid", "=", tid)
                    .orderBy("createdDate", true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<DiaryView> diaryViewList = new ArrayList<DiaryView>();
        if (mUploadDiaryCache != null && mUploadDiaryCache.size() > 0) {
            DiaryView diaryView;
            String[] mPhotoPathList;
            String[] mPhotoAngleList;
            List<String> pathList;
            List<String> angleList;
            String mPhotoPathString;
            String mPhotoAngleString;
            for (UploadDiaryCache aMUploadDiaryCache : mUploadDiaryCache) {
                diaryView = new DiaryView();
                diaryView.setSql(true);
                pathList = new ArrayList<String>();
                angleList = new ArrayList<String>();
                diaryView.setDiarySoundsPath(aMUploadDiaryCache.getSoundPath());
                /*获取图片链接*/
                mPhotoPathString = aMUploadDiaryCache.getmPhotoPathList();
                mPhotoPathList = null;
                if (mPhotoPathString != null)
                    mPhotoPathList = mPhotoPathString.substring(1, mPhotoPathString.length() - 1).split(", ");
                /*从一个singleJson里面等到[]*/
                if (mPhotoPathList != null) {
                    mPhotoAngleString = aMUploadDiaryCache.getmPhotoAngleList();
                    mPhotoAngleList = null;
                    if (mPhotoAngleString != null)
                        mPhotoAngleList = mPhotoAngleString.substring(1, mPhotoAngleString.length() - 1).split(", ");
                    for (String aMPhotoPathList : mPhotoPathList) {
                        if (aMPhotoPathList != null && !aMPhotoPathList.isEmpty()
                                && !aMPhotoPathList.equalsIgnoreCase(null) && !aMPhotoPathList.toString().equalsIgnoreCase("null")
                                && !aMPhotoPathList.equalsIgnoreCase("null")) {
                            pathList.add(aMPhotoPathList);
                        }
                    }
                    diaryView.setDiaryPictures(pathList.toArray(new String[pathList.size()]));
                    diaryView.setPictureUrls(pathList);
                }
                diaryView.setDiaryContent(aMUploadDiaryCache.getDiaryContent());
                diaryView.setPublicLevel(aMUploadDiaryCache.getPublicDiary());
                diaryView.setDeviceId(aMUploadDiaryCache.getDeviceId());
                diaryView.setUserNickname(aMUploadDiaryCache.getNickname());
                diaryView.setUserId(aMUploadDiaryCache.getUid());
                diaryView.setId(0L);
                diaryView.setDiaryDate(new Date(aMUploadDiaryCache.getCreatedDate()));
                diaryViewList.add(diaryView);
            }

            // Existing drafts are removed before the fresh ones are inserted at index 0, so
            // reloads do not duplicate them. When the table has no rows for this tid, this block
            // is skipped and diaryViews is left as it was.
            List<DiaryView> removes = new ArrayList<DiaryView>();
            for (DiaryView diaryEntity : diaryViews) {
                if (diaryEntity.getSql())
                    removes.add(diaryEntity);
            }
            diaryViews.removeAll(removes);
            diaryViews.addAll(0, diaryViewList);
        }
    }

    /**
     * Shows the network tip only when there is nothing to display. With diaries already loaded,
     * the old list stays and the tip is hidden.
     */
    private void badNetWork() {
        if (diaryViews == null || diaryViews.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            fixEmptyTips("网络不给力");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_no_network), null, null);
        } else
            tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Builds the empty tip from the filters. With the month strip visible, a month prefix is added
     * when year or month is set, followed by a phrase for the current publicLevel; a chosen month
     * with publicLevel -1 gives the prefix plus the private phrase. With the strip hidden a
     * general message is used. year and month must be non-null.
     */
    private void emptyDiary() {
        if (diaryViews == null || diaryViews.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            StringBuilder tips = new StringBuilder();
            if (rlTimeline.getVisibility() == View.VISIBLE) {
                if (year.length() == 0 && month.length() == 0)
                    tips.append("");
                else
                    tips.append("该月");
                switch (publicLevel) {
                    case -2:
                        tips.append("没有日志");
                        break;
                    case -1:
                        tips.append("没有私密的日志");
                        break;
                    case 0:
                        tips.append("没有半公开的日志");
                        break;
                    case 1:
                        tips.append("没有公开的日志");
                        break;
                }
            } else {
                tips.append("这里还什么都没有哦");
            }
            fixEmptyTips(tips.toString());
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_no_diary), null, null);
        } else
            tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Clears the text, sets the grey color, then appends the tip.
     */
    private void fixEmptyTips(String tips) {
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(tips);
    }

    /**
     * The three requests are sent together and may finish in any order. getBookViews reads
     * allBabyView as it is now, before the timeline response may replace it.
     */
    private void freshDiary() {
        // 重置请求参数后重新拉取宝贝信息、时间轴和日志
        initReqParam();
        getTimelineInfo();
        getBookViews();
        getDiaryViews();
    }

    /**
     * pageNo 1 and noMoreDiary false make the next diary response replace the list instead of
     * appending to it.
     */
    private void initReqParam() {
        pageNo = 1;
        noMoreDiary = false;
        level = "";
        if (publicLevel != -2) {
            level = String.format("%d", publicLevel);
        }
        if (year == null)
            year = "";
        if (month == null)
            month = "";
    }

    /**
     * Fills the screen from Volley's cache without going to the network. The cache is keyed by
     * URL, so these URLs must be built exactly as in getTimelineInfo, getBookViews and
     * getDiaryViews, including pageNo 1 after initReqParam. Missing entries are skipped.
     */
    private void loadCache() {
        initReqParam();
        String url = String.format("http://www.babydiary.example/mobile/timeline/?tid=%s", tid);

        Cache.Entry entry = BrisaniaVolley.getRequestQueue().getCache().get(url);
        if (entry != null)
            handleTimelineInfo(new String(entry.data));

        url = String.format("http://www.babydiary.example/api/diary/timeline/month?uid=%s&tid=%s&s=-1", uid, tid);
        entry = BrisaniaVolley.getRequestQueue().getCache().get(url);
        if (entry != null)
            handleBookViews(new String(entry.data));

        url = String.format("http://www.babydiary.example/api/diary/timeline/diary?s=10&p=%s&uid=%s&tid=%s&year=%s&month=%s&publicLevel=%s",
                pageNo, uid, tid, year, month, level);
        entry = BrisaniaVolley.getRequestQueue().getCache().get(url);
        if (entry != null)
            handleDiaryViews(new String(entry.data));

    }

    /**
     * Four rows in menu order. Their positions 0 to 3 map to publicLevel -2 to 1 and must match
     * the order of iconSort.
     */
    private List<Map<String, Object>> getListData(Context context) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> menuItem = new HashMap<String, Object>();
        menuItem.put("text", "全部");
        menuItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(context, R.drawable.icon_all_click, R.drawable.icon_all));
        list.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("text", "私密");
        menuItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(context, R.drawable.icon_privacy_click, R.drawable.icon_privacy));
        list.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("text", "半公开");
        menuItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(context, R.drawable.icon_lessopen_click, R.drawable.icon_lessopen));
        list.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("text", "公开");
        menuItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(context, R.drawable.icon_open_click, R.drawable.icon_open));
        list.add(menuItem);

        return list;
    }

    /**
     * Index in diaryViews of the diary opened with REQ_TO_DETAIL.
     */
    private int curPosition;
    private BrisaniaRecordReceiver recordReceiver;

    /**
     * The 'all months' entry at position 0. It has no year or month, starts selected, and is
     * re-added on each successful month load.
     */
    private void addAllBookTag() {
        BookView bookView = new BookView();
        bookView.setIsSelected(true);
        bookView.setIsShowYear(false);
        bookViews.add(bookView);
    }

    /**
     * Picks the id for the request from allBabyView: its own id when getAttentionStatus is null,
     * otherwise its timeline id. The id is stored in tid, so getDiaryViews, which freshDiary calls
     * next, uses the same value; a null id leaves tid unchanged. Errors are only logged, so the
     * strip keeps its previous contents.
     */
    private void getBookViews() {
        if (allBabyView.getAttentionStatus() == null) {
            if (allBabyView.getId() != null)
                tid = allBabyView.getId();
        } else {
            if (allBabyView.getTimelineId() != null)
                tid = allBabyView.getTimelineId();
        }
        String url = String.format("http://www.babydiary.example/api/diary/timeline/month?uid=%s&tid=%s&s=-1", uid, tid);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                handleBookViews(resp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        get.setTag("getBookViews");
        BrisaniaVolley.addRequest(get);
    }

    private void getDiaryViews() {
        // Ten diaries per page (s=10). The timestamp is taken now, so the label shows when the
        // request started.
        timePoint = System.currentTimeMillis();
        String url = String.format("http://www.babydiary.example/api/diary/timeline/diary?s=10&p=%s&uid=%s&tid=%s&year=%s&month=%s&publicLevel=%s",
                pageNo, uid, tid, year, month, level);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                lvRecord.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
                handleDiaryViews(resp);
                // The first successful load clears isGuide and asks the host to show the guide,
                // which requires the fragment to be hosted by BrisaniaMainActivity.
                if (PreferencesUtils.getBoolean(context, "isGuide", true)) {
                    PreferencesUtils.putBoolean(context, "isGuide", false);
                    ((BrisaniaMainActivity) context).setGuideVisible();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the spinner and pull indicator are closed so the user can pull again.
                dismissProgressDialog();
                badNetWork();
                lvRecord.onRefreshComplete();
                volleyError.printStackTrace();
            }
        });
        get.setTag("getDiaryViews");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * Handles the "Option" extra of broadcasts on the "BrisaniaDiaryFragment" action; a missing
     * extra or an unknown value is ignored.
     */
    private class BrisaniaRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("Option") != null) {
                String str = intent.getStringExtra("Option");
                switch (str) {
                    case "FRESH":
                        // FRESH reloads everything with the strip selection back on 'all', while
                        // the current year and month filters are kept.
                        initHlvTimelineParams();
                        freshDiary();
                        break;
                    case "BABYINFO": {
                        // BABYINFO carries the current baby and the baby list in the intent. The
                        // diaries reload only when the baby id differs from tid, so a change of
                        // name or avatar just redraws the header. The TimelineViews extra must be
                        // present, since addAll runs before any check.
                        allBabyView = (AllBabyView) intent.getSerializableExtra("AllBabyView");
                        List<AllBabyView> allBabyInfos = (List<AllBabyView>) intent.getSerializableExtra("TimelineViews");
                        allBabyViews.clear();
                        allBabyViews.addAll(allBabyInfos);
                        if (allBabyViews != null && allBabyViews.size() > 0) {
                            chooseBaby.changeListHeight(allBabyViews.size());
                            babyListAdapter.notifyDataSetChanged();
                        }
                        if (allBabyView != null) {
                            BAttachmentUrl = allBabyView.getTimelineAttachmentUrl();
                            freshHeaderView();
                            if (tid != allBabyView.getId()) {
                                tid = allBabyView.getId();
                                initYearAndMouth();
                                initHlvTimelineParams();
                                freshDiary();
                            }
                        }
                        break;
                    }
                    case "BabyInfo": {
                        // BabyInfo reads the same data from preferences instead, plus the saved
                        // filter and avatar url. Parse errors keep the previous values, and
                        // allBabyView must still be non-null afterwards.
                        publicLevel = PreferencesUtils.getInt(context, "PublicType", -2);
                        tvLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(iconSort[publicLevel + 2]), null);// 权限
                        BAttachmentUrl = PreferencesUtils.getString(context, "BAttachmentUrl");
                        try {
                            allBabyView = new ObjectMapper().configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                                    PreferencesUtils.getString(context, "TimelineView"), AllBabyView.class);
                            List<AllBabyView> allBabyInfos = new ObjectMapper().configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                                    PreferencesUtils.getString(context, "TimelineViews"),
                                    new TypeReference<List<AllBabyView>>() {
                                    });
                            allBabyViews.clear();
                            allBabyViews.addAll(allBabyInfos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        chooseBaby.changeListHeight(allBabyViews.size());
                        babyListAdapter.notifyDataSetChanged();
                        freshHeaderView();
                        if (allBabyView.getId() != null) {
                            if (tid != allBabyView.getId()) {
                                tid = allBabyView.getId();
                                initYearAndMouth();
                                initHlvTimelineParams();
                                freshDiary();
                            }
                        }
                        break;
                    }
                    case "NOBABY":
                        // NOBABY clears the strip selection, the diaries and the chooser and shows
                        // the add-baby title; tid is not changed here.
                        setAllBookViewSelected(false);
                        initHlvTimelineParams();
                        if (diaryViews != null && diaryViews.size() != 0) {
                            diaryViews.clear();
                            emptyDiary();
                            recordAdapter.notifyDataSetChanged();
                        }
                        if (allBabyViews != null && allBabyViews.size() != 0) {
                            allBabyViews.clear();
                            chooseBaby.changeListHeight(allBabyViews.size());
                            babyListAdapter.notifyDataSetChanged();
                            tvTitle.setText("添加宝贝");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Page 1 replaces the list and then merges offline drafts at the front; later pages are
     * appended. The next page number comes from the server's nextPage, not from pageNo + 1.
     * Whatever the parse result, the tip, adapter, spinner and pull indicator are updated, so a
     * bad response still ends the loading state.
     */
    private void handleDiaryViews(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject page = jsonObject.getJSONObject("page");
            List<DiaryView> diaryInfos = new ObjectMapper().configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                    page.getString("result"), new TypeReference<List<DiaryView>>() {
                    });
            if (diaryInfos != null && diaryViews != null) {
                if (pageNo == 1) {
                    diaryViews.clear();
                    diaryViews.addAll(diaryInfos);
                    getOfflineFromDataBase();
                } else
                    diaryViews.addAll(diaryInfos);
            }

            if (page.getBoolean("hasNext"))
                pageNo = page.getInt("nextPage");
            else
                noMoreDiary = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        emptyDiary();
        recordAdapter.notifyDataSetChanged();
        dismissProgressDialog();
        lvRecord.onRefreshComplete();
    }

    /**
     * Fetches the current baby's header data. A failure closes the spinner and shows the
     * bad-network toast but keeps the old header.
     */
    private void getTimelineInfo() {
        String url = String.format("http://www.babydiary.example/mobile/timeline/?tid=%s", tid);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                handleTimelineInfo(resp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                volleyError.printStackTrace();
            }
        });
        get.setTag("getTimelineInfo");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * A parsed response replaces allBabyView, is saved to preferences as a baby switch would be,
     * and redraws the header. A parse error shows the network toast instead, and the spinner is
     * closed either way.
     */
    private void handleTimelineInfo(String resp) {
        try {
            AllBabyView allBabyInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(resp, AllBabyView.class);
            if (allBabyInfo != null) {
                allBabyView = allBabyInfo;
                BAttachmentUrl = allBabyView.getTimelineAttachmentUrl();
                PreferencesUtils.putString(context, "BAttachmentUrl", BAttachmentUrl);
                PreferencesUtils.putLong(context, "BAttachmentId", allBabyView.getAttachmentId());
                PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(allBabyView));
                freshHeaderView();
            }
        } catch (IOException e) {
            PromptTool.showNetWorkToast(context, R.string.bad_network);
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * Sends uid and the chosen baby's id. The position and id are captured now because the
     * response arrives later.
     */
    private void deleteBaby(final int index) {
        showLoadingProgressDialog();
        final int position = index;
        final long delTid = allBabyViews.get(position).getId();
        IDReq idReq = new IDReq();
        idReq.setUid(uid);
        idReq.setTid(delTid);
        BrisaniaHttpPost post = new BrisaniaHttpPost("http://www.babydiary.example/api/timeline/delete", idReq,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(resp);
                            // On success the entry is dropped and the remaining list is saved. If
                            // the deleted baby was the one shown, the first remaining baby becomes
                            // current and everything reloads; deleting another baby only updates
                            // the chooser. With no babies left, the stored selection is cleared to
                            // tid 0 and the host is asked to show its first fragment.
                            if (jsonObject.getBoolean("status")) {
                                PromptTool.showFinishToast(context, R.string.prompt_toast_removeSucceed);
                                allBabyViews.remove(position);
                                PreferencesUtils.putString(context, "TimelineViews", BrisaniaHelper.getJsonString(allBabyViews));
                                if (allBabyViews == null || allBabyViews.size() == 0)
                                    ;
                                else
                                    saveAllTid(allBabyViews);
                                chooseBaby.changeListHeight(allBabyViews.size());
                                babyListAdapter.notifyDataSetChanged();
                                if (allBabyViews.size() > 0) {
                                    if (tid == delTid) {
                                        allBabyView = allBabyViews.get(0);
                                        tid = allBabyView.getId();
                                        BAttachmentUrl = allBabyView.getTimelineAttachmentUrl();
                                        PreferencesUtils.putLong(context, "BAttachmentId", allBabyView.getAttachmentId());
                                        PreferencesUtils.putString(context, "BAttachmentUrl", BAttachmentUrl);
                                        PreferencesUtils.putLong(context, "tid", tid);
                                        PreferencesUtils.putString(context, "TimelineView", BrisaniaHelper.getJsonString(allBabyView));
                                        if (diaryViews != null && diaryViews.size() > 0) {
                                            diaryViews.clear();
                                            recordAdapter.notifyDataSetChanged();
                                        }
                                        initYearAndMouth();
                                        initHlvTimelineParams();
                                        freshDiary();
                                    }
                                } else {
                                    tvTitle.setText("添加宝贝");
                                    allBabyView.setName("创建记录册");
                                    BAttachmentUrl = "";
                                    PreferencesUtils.putString(context, "BAttachmentUrl", BAttachmentUrl);
                                    PreferencesUtils.putLong(context, "BAttachmentId", 0);
                                    PreferencesUtils.putString(context, "TimelineView", null);
                                    PreferencesUtils.putLong(context, "tid", 0);
                                    ((BrisaniaMainActivity) context).showFirstFragment();
                                }
                            } else {
                                // A false status shows the server's msg text.
                                PromptTool.showBrisaniaCenterToast(context, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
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
        post.setTag("deleteBaby");
        BrisaniaVolley.addRequest(post);
    }

    /**
     * Puts the month strip back on the 'all' chip and hides it until handleBookViews shows it
     * again.
     */
    private void initHlvTimelineParams() {
        // 初始化参数
        index = 0;
        rlTimeline.setVisibility(View.GONE);
    }
}
