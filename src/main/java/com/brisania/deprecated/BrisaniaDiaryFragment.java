/*
 * Builds in code a screen showing one baby's diary timeline. A top bar holds a visibility filter
 * popup, a baby picker and a write button, and below it sits a pull-to-refresh list whose header
 * shows the baby's photo, age, record counts and a horizontal strip of diary months. onCreate
 * creates the views, wires their listeners and starts the first page request; onCreateView only
 * returns that prebuilt layout. Diary pages arrive through Volley as JSON and are parsed with
 * Jackson into mDiaryViews, and getOfflineFromDataBase then puts locally stored, not yet uploaded
 * entries at the front and counts them for paging. The selected baby (tid), the filter
 * (mPublicLevel) and the "empty"/"nonetwork" flags live in shared preferences, and the two flags
 * decide whether the list shows the diary adapter or a one-row placeholder adapter. Broadcasts
 * with an "Option" extra, and results from the publish and detail screens, drive the later
 * reloads.
 */
package com.brisania.deprecated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyAlbumActivity;
import com.brisania.adapter.HLVTimelineAdapter;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.BookView;
import com.brisania.data.DiaryView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.event.fragment.BrisaniaEventFragment;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.fragment.BrisaniaLovedAttention;
import com.brisania.main.BrisaniaBase;
import com.brisania.main.BrisaniaFragment;
import com.brisania.mbook.fragment.BrisaniaAllBookFragment;
import com.brisania.model.DiaryViewList;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.setting.itemfragment.CreateBabyFragment;
import com.brisania.setting.itemfragment.OptionBabyActivity;
import com.brisania.timeline.adapter.AdapterBabyList;
import com.brisania.timeline.adapter.AdapterDiaryView;
import com.brisania.timeline.adapter.AdapterEmpty;
import com.brisania.timeline.data.EmptyView;
import com.brisania.timeline.fragment.BrisaniaMyTimeflowFragment;
import com.brisania.timeline.view.ChooseBaby;
import com.brisania.timeline.view.HeaderBottomItem;
import com.brisania.timeline.view.HeaderView;
import com.brisania.timeline.view.BrisaniaBabyTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.widgets.BrisaniaMenuList;
import com.brisania.widgets.BrisaniaPopupWindow;
import com.brisania.widgets.view.BrisaniaSelectMenu;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class BrisaniaDiaryFragment extends BrisaniaFragment {

    private static ExecutorService exec = Executors.newSingleThreadExecutor();

    private static final String TAG = "BrisaniaDiaryFragment";

    /**
     * Baby currently shown, read as JSON from the "TimelineView" preference and replaced on picker
     * taps or broadcasts. getBookViews and getDiaryViewFromTime call methods on it, so it must not
     * be null when they run; onCreate provides an empty AllBabyView if parsing fails.
     */
    private AllBabyView mAllBabyView;
    /**
     * Babies offered in the picker, parsed from the "TimelineViews" preference; mAdapterBabyList
     * and the picker's list height are built from it, and picker item positions index straight
     * into it.
     */
    private List<AllBabyView> mAllBabyViews;

    /**
     * Rows the diary adapter shows, in display order. It is null until a first-page response
     * arrives or getOfflineFromDataBase creates it. Locally saved, not yet uploaded entries sit at
     * the front with getSql() true, followed by server entries. Several callbacks replace the
     * reference instead of changing the list, and then hand the new list to
     * mAdapterDiaryView.fresh.
     */
    private List<DiaryView> mDiaryViews;
    /**
     * Entry last opened in the detail screen, set together with mPostion when a row is tapped.
     */
    private DiaryView mOptionDiaryView;
    private DiaryViewList diaryViewList;

    /**
     * Set when a page comes back with a size other than pageSize, for example 7 entries for a page
     * size of 10. While it is true, pulling up only completes the refresh after a second and shows
     * a toast instead of sending a request.
     */
    private boolean noMoreDiary = false;
    /**
     * pageSize is the number of entries asked for per page. Before each pull-up request, pageNo is
     * recomputed from the number of server entries already held, so its starting value of 2 is
     * overwritten before that request uses it.
     */
    private int pageSize = 10, pageNo = 2;

    /**
     * Root view built in onCreate and returned by onCreateView; it holds the top bar and the list.
     */
    private RelativeLayout mainLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout mEmptyLayout;

    private BrisaniaListView listView;

    // 宝贝头部基础信息
    private BrisaniaBabyTop mBrisaniaTop;
    /**
     * Four-entry filter menu shown in dw; an entry's index equals mPublicLevel + 2.
     */
    private BrisaniaSelectMenu selectMenu;

    /**
     * Baby picker dialog; its list uses mAdapterBabyList, and its extra item opens
     * CreateBabyFragment.
     */
    private ChooseBaby mChooseBaby;
    /**
     * List header with the baby photo, age text, record counts, bottom shortcuts and the month
     * strip.
     */
    private HeaderView mHeaderView;

    /**
     * Adapter for mDiaryViews. BadNetWork and EmptyDiary switch the list away from it to an
     * AdapterEmpty placeholder. The code switches back to it wherever the "empty" or "nonetwork"
     * preference flag is cleared.
     */
    private AdapterDiaryView mAdapterDiaryView;
    private AdapterBabyList mAdapterBabyList;

    /**
     * uid and tid come from preferences (0 if absent) and go into each request URL; tid is the
     * selected baby and also forms the cache key "DiaryView" + tid. timePoint holds a millisecond
     * timestamp sent as the timePoint parameter; onCreate sets it to the creation time and
     * responses reset it to their arrival time.
     */
    private Long uid;
    private long tid;
    private Long timePoint;

    private RelativeLayout.LayoutParams mBrisaniaTopRLP, mEmptyViewTextRLP;

    /**
     * Set through setEnable. When false, taps on the filter button and the title are ignored, and
     * the write button opens nothing, although its create-baby dialog can still appear when no tid
     * is stored.
     */
    private Boolean onClikOk = true; // 是否可以操作

    /**
     * Latest first-page request and latest pull-up request. They are kept so that starting a new
     * one can cancel the pending one first, as pullDownToRefresh and the pull-up handler do.
     */
    private BrisaniaHttpGet httpRequest, httpMoreRequest;

    /**
     * Popup anchored on the top bar's left button that shows selectMenu.
     */
    private BrisaniaPopupWindow dw;
    private BrisaniaPopupWindow babyPopupWindow;

    /**
     * Index into mDiaryViews (not the list position) of the entry opened in the detail screen;
     * onActivityResult and ReFresh use it after that screen returns.
     */
    private int mPostion;
    /**
     * Attachment id of the baby's avatar, put into the photo download path by freshHeaderView and
     * freshView.
     */
    private long BAttachmentId;
    private String MoreDiaryURL, httpURL;
    private HashMap<String, String> mFamilyRoleName;
    private TextView EmptyViewText;
    private ProgressBar mProgressBar;
    /**
     * Number of local, not yet uploaded entries that getOfflineFromDataBase put at the front of
     * mDiaryViews. Pull-up paging subtracts it so those rows are not counted as server entries:
     * with 23 rows of which 3 are local, the next page is (23 - 3) / 10 + 1 = 3.
     */
    private int dataBaseDiaryViewNum;
    private boolean isFirst;

    // 头部时间轴选择
    private View timelineHeader;
    /**
     * ivPoint and tvTimelineAll belong to the month strip's header entry and are restyled to show
     * whether that entry or a single month is selected.
     */
    private ImageView ivPoint;
    private TextView tvTimelineAll;
    /**
     * Months that have diaries for the current baby, filled by getBookViews and shown by
     * hlvTimelineAdapter. The list object is kept and only its contents are replaced, so the
     * adapter keeps the same instance.
     */
    private List<BookView> bookViews;
    private HLVTimelineAdapter hlvTimelineAdapter;
    /**
     * Visibility filter: -2 means all entries and sends no publicLevel parameter, while -1, 0 and
     * 1 pick one level and are sent as publicLevel. It is stored under the "PublicType"
     * preference. mPublicLevel + 2 indexes iconSort and the select menu, so -2 maps to 0 and 1
     * maps to 3.
     */
    private int mPublicLevel = -2;
    /**
     * Top-bar icons in select-menu order, indexed by mPublicLevel + 2; a stored level outside
     * -2..1 would index past this array.
     */
    private int[] iconSort = {R.drawable.icon_all,
            R.drawable.icon_privacy, R.drawable.icon_lessopen, R.drawable.icon_open};

    /**
     * Builds the whole view tree and wires its listeners before any view is requested. It restores
     * uid, tid, filter, avatar id and baby data from preferences, then starts the first diary load
     * through getDiaryViewAll and the month load through getBookViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First paging timestamp; the first-page requests send it, plus mTimeDifference, as the
        // timePoint parameter.
        timePoint = new Date(System.currentTimeMillis()).getTime();
        uid = PreferencesUtils.getLong(getActivity(), "uid", 0);
        tid = PreferencesUtils.getLong(getActivity(), "tid", 0);
        mPublicLevel = PreferencesUtils.getInt(getActivity(),
                "PublicType", -2);
        BAttachmentId = PreferencesUtils.getLong(getActivity(),
                "BAttachmentId", 0);
        // Both values are parsed from JSON strings stored in preferences. If either parse fails,
        // both are reset to empty objects, so the rest of onCreate can call size() and getters on
        // them without null checks.
        try {
            mAllBabyView = new ObjectMapper().readValue(
                    PreferencesUtils.getString(getActivity(),
                            "TimelineView"), AllBabyView.class);

            mAllBabyViews = new ObjectMapper().readValue(
                    PreferencesUtils.getString(getActivity(),
                            "TimelineViews"),
                    new TypeReference<List<AllBabyView>>() {
                    });
        } catch (Exception e) {
            mAllBabyView = new AllBabyView();
            mAllBabyViews = new ArrayList<AllBabyView>();
            e.printStackTrace();
        }

        // dateformat is an inherited field; this fragment gives it a year-month-day pattern.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        mainLayout = new RelativeLayout(getActivity());
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // bottomLayout gets a generated id so the list's ABOVE rule can refer to it.
        bottomLayout = new RelativeLayout(getActivity());
        bottomLayout.setId(ViewIdGenerator.getId());
        mainLayout.setId(ViewIdGenerator.getId());

        // 宝贝信息
        mChooseBaby = new ChooseBaby(getActivity(),
                mAllBabyViews.size());
        // The picker is sized by the baby count given in its constructor; the BABYINFO broadcast
        // later resizes it with changeListHeight.
        mAdapterBabyList = new AdapterBabyList(getActivity(),
                mAllBabyViews);
        // The picker's extra item opens baby creation and closes the picker.
        mChooseBaby.getBabyListItem().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                CreateBabyFragment.class);
                        startActivity(intent);
                        mChooseBaby.dismiss();
                    }
                });
        mChooseBaby.getmBabyList().setAdapter(mAdapterBabyList);
        // Choosing a baby makes it current. It is persisted, announced by broadcast, the diary
        // rows are emptied and the filter reset to all, and then the header and first page are
        // reloaded. mBrisaniaTop and selectMenu are assigned further down in onCreate; this
        // listener only runs after a tap, when both exist.
        mChooseBaby.getmBabyList().setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            android.widget.AdapterView<?> parent,
                            View view, int position, long id) {
                        mChooseBaby.dismiss();
                        // position indexes mAllBabyViews directly, because the picker's adapter is
                        // built on that list.
                        mAllBabyView = mAllBabyViews.get(position);
                        BAttachmentId = mAllBabyView.getAttachmentId();
                        tid = mAllBabyView.getId();

                        // onCreate, the write button and the BabyInfo broadcast handler all read
                        // these keys, so writing them here is what makes the new baby current for
                        // them.
                        PreferencesUtils.putLong(getActivity(),
                                "BAttachmentId", BAttachmentId);
                        PreferencesUtils.putLong(getActivity(), "tid",
                                tid);
                        PreferencesUtils.putString(getActivity(),
                                "BAttachmentUrl",
                                mAllBabyView.getTimelineAttachmentUrl());
                        PreferencesUtils.putString(getActivity(),
                                "TimelineView",
                                BrisaniaHelper
                                        .getJsonString(mAllBabyViews
                                                .get(position)));

                        // Ordinary broadcast with the settings screen's action name, carrying the
                        // new avatar id under Option "BAvatar" to any receiver registered for that
                        // action.
                        Intent intent = new Intent(
                                "BrisaniaSettingFragment");
                        intent.putExtra("Option", "BAvatar");
                        intent.putExtra("BAttachmentId",
                                BAttachmentId);
                        getActivity().sendBroadcast(intent);

                        // Setting stackFromBottom to true first makes the following false call a
                        // real change of the value, which makes the ListView request a new layout;
                        // the list ends up stacking from the top. The same pair appears wherever
                        // the list content is swapped.
                        if (!listView.getRefreshableView()
                                .isStackFromBottom()) {
                            listView.getRefreshableView()
                                    .setStackFromBottom(true);
                        }
                        listView.getRefreshableView().setStackFromBottom(
                                false);
                        // The old baby's rows are removed at once so they do not stay visible
                        // while the new page loads; this happens only when there are rows.
                        if (mDiaryViews != null
                                && mDiaryViews.size() > 0) {
                            mDiaryViews.clear();
                            mAdapterDiaryView.notifyDataSetChanged();
                        }

                        // Order matters here. The menu entry for the old filter is unmarked using
                        // the old mPublicLevel before the filter is reset to -2, and then the
                        // icon, the marked entry and the stored preference follow the new value.
                        // With filter 1, for example, the entry at index 3 is unmarked and index 0
                        // is marked.
                        selectMenu.setNormalState(mPublicLevel + 2);
                        mPublicLevel = -2;// 换宝宝后默认全部
                        mBrisaniaTop
                                .getmLeftBtn()
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        getResources()
                                                .getDrawable(
                                                        iconSort[mPublicLevel + 2]),
                                        null);
                        selectMenu.setSelectedDefautState(mPublicLevel + 2);
                        PreferencesUtils.putInt(getActivity(),
                                "PublicType", mPublicLevel);
                        // freshHeaderView redraws the header for the new baby and reloads local
                        // rows and months. BrisaniaHttpGet(), the method and not the request
                        // class, then fetches the first page for the new tid.
                        freshHeaderView();
                        BrisaniaHttpGet();
                    }
                });
        mChooseBaby.getmBabyList().setItemsCanFocus(true);
        mChooseBaby.getmBabyList().setItemChecked(0, true);

        // Title头部栏目
        mBrisaniaTop = new BrisaniaBabyTop(getActivity(),
                R.drawable.icon_all,
                getString(R.string.app_name), BrisaniaHelper
                .BrisaniaDrawableList(getActivity(),
                        R.drawable.btn_write,
                        R.drawable.btn_write));
        // The left button's right-hand icon reflects the filter restored from preferences.
        mBrisaniaTop
                .getmLeftBtn()
                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(iconSort[mPublicLevel + 2]),
                        null);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        // The top bar spans the width and is pinned to the top of mainLayout. The list is placed
        // below it by id, which is why the bar receives a generated id first.
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
        // Menu entries come from getListData, whose order matches iconSort.
        selectMenu = new BrisaniaSelectMenu(getActivity(),
                getListData(getActivity()));
        // Picking an entry closes the popup. Only if the level actually changes does the code
        // store it, update the icon, reset the list layout and reload the first page; picking the
        // current entry again does nothing more. Index 2, for example, becomes level 0.
        selectMenu
                .setOnItemChangedListener(new BrisaniaSelectMenu.OnItemChangedListener() {
                    @Override
                    public void onItemChanged(int index) {
                        dw.dismiss();
                        if (mPublicLevel != index - 2) {
                            mPublicLevel = index - 2;
                            mBrisaniaTop
                                    .getmLeftBtn()
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            null,
                                            getResources()
                                                    .getDrawable(
                                                            iconSort[mPublicLevel + 2]),
                                            null);
                            PreferencesUtils.putInt(getActivity(),
                                    "PublicType", mPublicLevel);
                            if (!listView.getRefreshableView()
                                    .isStackFromBottom()) {
                                listView.getRefreshableView()
                                        .setStackFromBottom(true);
                            }
                            listView.getRefreshableView().setStackFromBottom(
                                    false);
                            BrisaniaHttpGet();
                        }
                    }
                });
        // Marks the entry for the restored filter before the popup is first shown.
        selectMenu.setSelectedDefautState(mPublicLevel + 2);
        dw = new BrisaniaPopupWindow(mBrisaniaTop.getmLeftBtn(),
                selectMenu);

        // The left button opens the filter popup only while taps are enabled; the dismiss listener
        // installed on each open does nothing.
        mBrisaniaTop.onLeftClicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClikOk) {
                    dw.showLikePopDownMenu();
                    dw.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
        });
        // Tapping the title opens the baby picker while taps are enabled.
        mBrisaniaTop.onTitleClicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClikOk) {
                    mChooseBaby.show();
                }
            }
        });

        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        // The write button needs a stored tid. With one, it opens the publish screen with request
        // code 365, whose OK result makes onActivityResult reload local rows and months. Without
        // one, it shows the create-baby dialog, and the creation screen opens when the dialog
        // reports false.
        mBrisaniaTop.onRightClicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PreferencesUtils.getLong(getActivity(), "tid", 0) != 0) {
                    if (onClikOk) {
                        Intent intent = new Intent(getActivity(),
                                BrisaniaPublishActivity.class);
                        startActivityForResult(intent, 365);
                    }
                } else {
                    BrisaniaHelper.ShowSureDialog(getActivity(),
                            R.string.add_baby_now,
                            R.string.create_later,
                            R.string.create_now,
                            R.string.create_for_who,
                            new OnSureClick() {

                                @Override
                                public void onClick(Boolean sure) {
                                    if (!sure) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(),
                                                CreateBabyFragment.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                }
            }
        });

        // 下拉刷新的listview
        listView = new BrisaniaListView(getActivity());

        // The header view gets an id so the empty text's layout rule can refer to it; its
        // background is the cover image.
        mHeaderView = new HeaderView(getActivity());
        mHeaderView.setId(ViewIdGenerator.getId());
        mHeaderView.setBackgroundResource(R.drawable.bg_cover_1);

        AbsListView.LayoutParams mHeaderRLP = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mHeaderView.setLayoutParams(mHeaderRLP);

        // The adapter is created around mDiaryViews while it is still null; later responses pass
        // the real list through fresh().
        mAdapterDiaryView = new AdapterDiaryView(getActivity(),
                mDiaryViews);

        // On older Android versions, headers must be added before setAdapter, so the header is
        // added first.
        listView.getRefreshableView().addHeaderView(mHeaderView);
        listView.getRefreshableView().setSelectionAfterHeaderView();
        listView.setAdapter(mAdapterDiaryView);

        listView.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(
                        R.drawable.spinner_20_inner_holo));

        // The pull label starts with the creation time, formatted by the inherited lastTimeFormat;
        // each successful response rewrites it with the new timePoint.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "\u4e0a\u6b21\u5237\u65b0"
                        + lastTimeFormat.format(new Date(System
                        .currentTimeMillis())));

        listView.setPadding(0, 0, 0, 0);
        listView.setId(ViewIdGenerator.getId());
        // The list fills the space between the top bar and bottomLayout.
        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        ListRLP.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        mainLayout.addView(listView, ListRLP);
        if (!listView.getRefreshableView().isStackFromBottom()) {
            listView.getRefreshableView().setStackFromBottom(true);
        }
        listView.getRefreshableView().setStackFromBottom(false);
        // Starts the first load. mDiaryViews is still null here, so getDiaryViewAll sends the
        // request and fills the header from the restored baby right away.
        getDiaryViewAll();
        // Row taps: the code treats two positions as rows ahead of the diary entries, one of them
        // mHeaderView, so position 2 opens mDiaryViews.get(0). Local rows (getSql() true) and rows
        // with id 0 are not opened. The chosen entry is put in the application cache under
        // "DiaryView", its id goes along as "did", and request code 88 brings the result back to
        // onActivityResult.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                                    View view, int position, long id) {
                if (mDiaryViews != null && mDiaryViews.size() != 0) {
                    if ((position - 2) >= 0
                            && !mDiaryViews.get(position - 2).getSql()
                            && mDiaryViews.get(position - 2).getId() != 0) {
                        BrisaniaApplication.getCache().put("DiaryView",
                                (Serializable) mDiaryViews.get(position - 2));
                        Intent intent = new Intent(
                                getActivity(),
                                BrisaniaDiaryDetailActivity.class);
                        mPostion = position - 2;
                        intent.putExtra("did", mDiaryViews
                                .get(mPostion).getId());
                        mOptionDiaryView = mDiaryViews.get(position - 2);
                        startActivityForResult(intent, 88);
                    }
                } else if (PreferencesUtils.getBoolean(
                        getActivity(), "empty", false)) {
                    // When there are no rows and the "empty" flag set by EmptyDiary is on, the
                    // tapped row is the placeholder, so the tap acts like the write button.
                    if (PreferencesUtils.getLong(getActivity(), "tid",
                            0) != 0) { // 有宝宝去添加日志
                        Intent intent = new Intent(getActivity(),
                                BrisaniaPublishActivity.class);
                        startActivityForResult(intent, 365);
                    } else {
                        BrisaniaHelper.ShowSureDialog(getActivity(),
                                R.string.add_baby_now,
                                R.string.create_later,
                                R.string.create_now,
                                R.string.create_for_who,
                                new OnSureClick() {

                                    @Override
                                    public void onClick(Boolean sure) {
                                        if (!sure) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(),
                                                    CreateBabyFragment.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        listView.setFocusable(true);
        listView.requestFocus();

        // The baby photo opens the baby options screen for the stored tid, or baby creation when
        // no tid is stored.
        mHeaderView
                .getmBabyCirclePhoto()
                .setOnClickListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (PreferencesUtils.getLong(getActivity(),
                                        "tid", 0) != 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra(
                                            "babyId",
                                            PreferencesUtils.getLong(
                                                    getActivity(),
                                                    "tid", 0));
                                    intent.setClass(getActivity(),
                                            OptionBabyActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(),
                                            CreateBabyFragment.class);
                                    startActivity(intent);
                                }
                            }
                        });
        mHeaderView.getmRelatives().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                BrisaniaLovedAttention.class);
                        startActivity(intent);
                    }
                });

        // Bottom shortcuts by index: 0 opens the book list with mFamilyRoleName as an extra, and 3
        // opens the album with request code 200; both need a stored tid and otherwise show the
        // create-baby dialog. Indexes 1 and 2 open their screens without that check, and other
        // indexes are ignored.
        mHeaderView.getmHeaderBottomItem().setOnItemChangedListener(
                new HeaderBottomItem.OnItemChangedListener() {
                    @Override
                    public void onItemChanged(int index) {
                        Intent mIntent;
                        switch (index) {
                            case 0:
                                if (PreferencesUtils.getLong(getActivity(),
                                        "tid", 0) != 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra(
                                            "FamilyRoleNameHashMap",
                                            mFamilyRoleName);
                                    intent.setClass(getActivity(),
                                            BrisaniaAllBookFragment.class);
                                    startActivity(intent);
                                } else {
                                    BrisaniaHelper.ShowSureDialog(getActivity(),
                                            R.string.add_baby_now,
                                            R.string.create_later,
                                            R.string.create_now,
                                            R.string.create_for_who,
                                            new OnSureClick() {

                                                @Override
                                                public void onClick(Boolean sure) {
                                                    if (!sure) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity(),
                                                                CreateBabyFragment.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                }
                                break;
                            case 1:// 日志
                                mIntent = new Intent();
                                mIntent.setClass(getActivity(),
                                        BrisaniaMyTimeflowFragment.class);
                                startActivity(mIntent);
                                break;
                            case 2: // 活动
                                Intent intent1 = new Intent();
                                intent1.setClass(getActivity(),
                                        BrisaniaEventFragment.class);
                                startActivity(intent1);

                                break;
                            case 3: // 相册
                                if (PreferencesUtils.getLong(getActivity(),
                                        "tid", 0) != 0) {
                                    Intent i = new Intent();
                                    i.setClass(getActivity(),
                                            BabyAlbumActivity.class);
                                    startActivityForResult(i, 200);
                                } else {
                                    BrisaniaHelper.ShowSureDialog(getActivity(),
                                            R.string.add_baby_now,
                                            R.string.create_later,
                                            R.string.create_now,
                                            R.string.create_for_who,
                                            new OnSureClick() {

                                                @Override
                                                public void onClick(Boolean sure) {
                                                    if (!sure) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity(),
                                                                CreateBabyFragment.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        // OnRefreshListener2 separates the two pull directions: pulling down reloads the first
        // page, and pulling up appends the next one.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDownToRefresh();
            }

            // Pulling up loads the next page. It first calls StartUpLoad on the host, which
            // therefore has to be a BrisaniaBase, or the cast throws.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ((BrisaniaBase)getActivity()).StartUpLoad();
                // With no more pages, the refresh indicator stays for one second, then completes
                // and a toast appears; no request is sent. Handler() binds to the current thread's
                // looper, which is the main thread in this callback.
                if (noMoreDiary) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            showBrisaniaCenterToast("\u6ca1\u6709\u4e86\u54e6");
                        }
                    }, 1000);
                } else {
                    // Leaving the empty placeholder: the flag is cleared and the diary adapter
                    // restored before the request is sent.
                    if (PreferencesUtils.getBoolean(
                            getActivity(), "empty", false)) {
                        PreferencesUtils.putBoolean(
                                getActivity(), "empty", false);
                        listView.setAdapter(mAdapterDiaryView);
                    }
                    // The page number counts server rows only, and integer division drops the
                    // remainder. With 23 rows of which 3 are local, pageNo = (23 - 3) / 10 + 1 =
                    // 3; with 4 server rows it is 4 / 10 + 1 = 1.
                    if (mDiaryViews != null) {
                        pageNo = (mDiaryViews.size() - dataBaseDiaryViewNum)
                                / pageSize + 1;
                    } else {
                        pageNo = 1;
                    }
                    // Cancels a pending pull-up request so that two responses cannot both append.
                    if (httpMoreRequest != null) {
                        httpMoreRequest.cancel();
                    }
                    // Under the all filter no publicLevel parameter is sent.
                    if (mPublicLevel == -2) {
                        MoreDiaryURL = "http://www.babydiary.example"
                                + String.format(
                                "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                                uid, tid, pageNo, pageSize,
                                timePoint);
                    } else {
                        MoreDiaryURL = "http://www.babydiary.example"
                                + String.format(
                                "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s&publicLevel=%s",
                                uid, tid, pageNo, pageSize,
                                timePoint, mPublicLevel);
                    }
                    httpMoreRequest = new BrisaniaHttpGet(
                            MoreDiaryURL,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(
                                        String response) {
                                    // timePoint moves to the arrival time, and the pull label
                                    // shows it.
                                    timePoint = System
                                            .currentTimeMillis();
                                    listView.getLoadingLayoutProxy()
                                            .setLastUpdatedLabel(
                                                    "\u4e0a\u6b21\u5237\u65b0"
                                                            + lastTimeFormat
                                                            .format(new Date(
                                                                    timePoint)));
                                    try {
                                        List<DiaryView> mDiaryView = new ObjectMapper()
                                                .readValue(
                                                        response,
                                                        new TypeReference<List<DiaryView>>() {
                                                        });
                                        // A page whose size differs from pageSize marks the end of
                                        // paging.
                                        if (mDiaryView != null) {
                                            if (mDiaryView.size() != pageSize) {
                                                noMoreDiary = true;
                                            }
                                            // When fewer than a page of server rows is held and
                                            // pageNo is 1, the request fetched the first page
                                            // again, so the current rows are cleared before it is
                                            // added, which avoids duplicates. For example, 4
                                            // server rows give pageNo 1; they are cleared and the
                                            // returned page replaces them. The clear also drops
                                            // local rows from the list.
                                            if (mDiaryViews != null
                                                    && mDiaryViews
                                                    .size()
                                                    - dataBaseDiaryViewNum < pageSize
                                                    && pageNo == 1) {
                                                mDiaryViews
                                                        .clear();
                                            }
                                            if (mDiaryViews == null) {
                                                mDiaryViews = new ArrayList<DiaryView>();
                                            }
                                            mDiaryViews.addAll(mDiaryView);
                                            mAdapterDiaryView
                                                    .fresh(getActivity(),
                                                            mDiaryViews);
                                        }
                                        // EmptyDiary swaps in the placeholder if the list is still
                                        // empty under the all filter.
                                        EmptyDiary();
                                        listView.onRefreshComplete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(
                                VolleyError volleyError) {
                            // A failed request shows the inherited showCryFace notice. BadNetWork
                            // replaces the list with a network placeholder only when there are no
                            // rows. A networkResponse with status 200 means a response arrived but
                            // the request still failed; in that case the empty text is shown
                            // instead of the progress bar.
                            showCryFace(getActivity(),
                                    R.string.bad_network);
                            BadNetWork();
                            listView.onRefreshComplete();
                            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 200) {
                                EmptyViewText.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                    BrisaniaVolley.addRequest(httpMoreRequest);
                }
            }
        });

        // mEmptyLayout holds the empty text and a small progress bar centred in it. The text
        // starts hidden and the error handlers show it when the status is 200.
        mEmptyLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar = new ProgressBar(getActivity(), null,
                android.R.attr.progressBarStyleSmall);
        EmptyViewText = new TextView(getActivity());
        EmptyViewText.setText("\u6ca1\u6709\u65e5\u5fd7\u54e6~\n\u5237\u65b0\u8bd5\u8bd5");
        EmptyViewText.setTextSize(30);
        EmptyViewText.setGravity(Gravity.CENTER);
        EmptyViewText
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        mEmptyViewTextRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mEmptyViewTextRLP.addRule(RelativeLayout.BELOW,
                mHeaderView.getId());
        mEmptyLayout.addView(EmptyViewText);
        mEmptyLayout.addView(mProgressBar, params);
        EmptyViewText.setVisibility(View.GONE);

        // 头部时间轴选择
        timelineHeader = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_timeline, null);
        // timelineHeader becomes the month strip's first item, the entry that returns to the paged
        // list, so months start at strip position 1.
        tvTimelineAll = (TextView) timelineHeader
                .findViewById(R.id.tv_timeline_all);
        ivPoint = (ImageView) timelineHeader.findViewById(R.id.iv_point);
        mHeaderView.getHLVTimeline().addHeaderView(timelineHeader);

        // Tapping a month disables pulling, which stops paging while one month is listed. All
        // month marks and the header styling are cleared, the tapped month is marked, and its
        // entries replace the rows. bookViews.get(position - 1) skips the header item at position
        // 0.
        mHeaderView
                .getHLVTimeline()
                .setOnItemClickListener(
                        new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    it.sephiroth.android.library.widget.AdapterView<?> parent,
                                    View view, int position, long id) {
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                setAllBookViewSelected(false);
                                ivPoint.setImageResource(R.drawable.pic_time_point);
                                tvTimelineAll.setTextColor(getResources()
                                        .getColor(R.color.grey));
                                BookView bookView = bookViews
                                        .get(position - 1);
                                bookView.setIsSelected(true);
                                hlvTimelineAdapter
                                        .notifyDataSetChanged();
                                getDiaryViewFromTime(
                                        bookView.getYear() + "",
                                        bookView.getMonth() + "");
                            }
                        });

        // Tapping the header entry returns to the paged list. Pulling in both directions is
        // enabled again, month marks are cleared, and pullDownToRefresh reloads the first page
        // behind a progress dialog that its response or error handler dismisses.
        timelineHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                ivPoint.setImageResource(R.drawable.pic_time_point_click);
                tvTimelineAll.setTextColor(getResources().getColor(
                        R.color.rgb_1_196_93));
                setAllBookViewSelected(false);
                if (hlvTimelineAdapter != null) {
                    hlvTimelineAdapter.notifyDataSetChanged();
                }
                showProgressDialog("正在加载");
                pullDownToRefresh();
            }
        });

        // bookViews must exist before the adapter is built on it and before getBookViews fills it.
        bookViews = new ArrayList<BookView>();
        hlvTimelineAdapter = new HLVTimelineAdapter(getActivity(),
                bookViews);
        mHeaderView.getHLVTimeline().setAdapter(hlvTimelineAdapter);

        // Loads the months for the current baby; its response also marks the header entry as
        // selected.
        getBookViews();

    }

    public void initView() {

    }

    public void initData() {

    }

    public void initEvent() {

    }

    /**
     * Returns the layout built in onCreate, or null when there is no container to attach to; the
     * same mainLayout instance is returned on each call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return mainLayout;
    }

    /**
     * Reloads the first page from scratch. Paging and the end marker are reset, the diary adapter
     * is restored if the empty placeholder showed, and a pending first-page request is cancelled.
     * The response replaces mDiaryViews, re-merges local rows, refreshes the header and months,
     * and caches the list under "DiaryView" + tid.
     */
    private void pullDownToRefresh() {
        noMoreDiary = false;
        pageNo = 1;
        if (PreferencesUtils.getBoolean(getActivity(), "empty", false)) {
            PreferencesUtils.putBoolean(getActivity(), "empty", false);
            listView.setAdapter(mAdapterDiaryView);
        }
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        // The timestamp sent is timePoint plus the inherited mTimeDifference.
        if (mPublicLevel == -2) {// 全部
            httpURL = "http://www.babydiary.example"
                    + String.format(
                    "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                    uid, tid, 1, pageSize, timePoint
                            + mTimeDifference);
        } else {
            httpURL = "http://www.babydiary.example"
                    + String.format(
                    "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s&publicLevel=%s",
                    uid, tid, 1, pageSize, timePoint
                            + mTimeDifference, mPublicLevel);
        }
        httpRequest = new BrisaniaHttpGet(httpURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        timePoint = System.currentTimeMillis();
                        listView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        "\u4e0a\u6b21\u5237\u65b0"
                                                + lastTimeFormat.format(new Date(
                                                timePoint)));
                        try {
                            // The parsed page replaces the old list instead of extending it.
                            mDiaryViews = new ObjectMapper()
                                    .readValue(
                                            response,
                                            new TypeReference<List<DiaryView>>() {
                                            });
                            if (mDiaryViews != null) {
                                if (mDiaryViews.size() != pageSize) {
                                    noMoreDiary = true;
                                }
                            }
                            // getOfflineFromDataBase runs before fresh so the local rows are
                            // already at the front when the adapter redraws.
                            getOfflineFromDataBase();
                            mAdapterDiaryView.fresh(
                                    getActivity(),
                                    mDiaryViews);

                            // freshHeaderView calls getOfflineFromDataBase again. That method
                            // first removes rows with getSql() true, so local entries are not
                            // added twice.
                            freshHeaderView();
                            BrisaniaApplication.getCache()
                                    .put("DiaryView" + tid,
                                            (List<DiaryView>) mDiaryViews);
                            listView.onRefreshComplete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                BadNetWork();
                showCryFace(getActivity(),
                        R.string.bad_network);
                listView.onRefreshComplete();
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 200) {
                    EmptyViewText.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        BrisaniaVolley.addRequest(httpRequest);
    }

    /**
     * Used for the first load in onCreate. When no rows are held, it queues the first-page request
     * and fills the header from the restored baby at once with freshView. When rows are held, it
     * only redraws from them and sends nothing. Unlike pullDownToRefresh, it does not reset
     * pageNo, noMoreDiary or the empty flag beforehand, and it does not cancel an earlier request.
     */
    private void getDiaryViewAll() {
        if (mPublicLevel == -2) {// 全部
            httpURL = "http://www.babydiary.example"
                    + String.format(
                    "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                    uid, tid, 1, pageSize, timePoint
                            + mTimeDifference);
        } else {
            httpURL = "http://www.babydiary.example"
                    + String.format(
                    "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s&publicLevel=%s",
                    uid, tid, 1, pageSize, timePoint
                            + mTimeDifference, mPublicLevel);
        }
        httpRequest = new BrisaniaHttpGet(httpURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        timePoint = System.currentTimeMillis();
                        listView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        "\u4e0a\u6b21\u5237\u65b0"
                                                + lastTimeFormat.format(new Date(
                                                timePoint)));
                        try {
                            timePoint = new Date(
                                    System.currentTimeMillis())
                                    .getTime();
                            mDiaryViews = new ObjectMapper()
                                    .readValue(
                                            response,
                                            new TypeReference<List<DiaryView>>() {
                                            });
                            if (mDiaryViews != null) {
                                if (mDiaryViews.size() != pageSize) {
                                    noMoreDiary = true;
                                }
                            }
                            // Local rows are merged before the adapter redraws. This response does
                            // not redraw the header, since freshView already did so when the
                            // request was sent.
                            getOfflineFromDataBase();
                            mAdapterDiaryView.fresh(
                                    getActivity(),
                                    mDiaryViews);

                            BrisaniaApplication.getCache()
                                    .put("DiaryView" + tid,
                                            (List<DiaryView>) mDiaryViews);
                            listView.onRefreshComplete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                BadNetWork();
                showCryFace(getActivity(),
                        R.string.bad_network);
                listView.onRefreshComplete();
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 200) {
                    EmptyViewText.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // mDiaryViews is null on the call from onCreate, so that call takes this branch.
        if (mDiaryViews == null) {
            BrisaniaVolley.addRequest(httpRequest);
            freshView();
        } else {
            dismissProgressDialog();
            mAdapterDiaryView.fresh(getActivity(), mDiaryViews);
            freshHeaderView();
            if (mAllBabyView != null) {
                mBrisaniaTop.setTitle(mAllBabyView.getName());
            }
        }
    }

    /**
     * Shows a one-row network placeholder in place of the diary adapter, but only when no rows are
     * held, so a failure does not hide entries already shown. The "nonetwork" flag it sets tells
     * getOfflineFromDataBase to restore the diary adapter on the next merge.
     */
    private void BadNetWork() {
        if (mDiaryViews == null || mDiaryViews.size() == 0) {
            PreferencesUtils.putBoolean(getActivity(), "nonetwork",
                    true);
            List<EmptyView> emptyViews = new ArrayList<EmptyView>();
            EmptyView emptyView = new EmptyView();
            emptyView.setEmptyRes(R.drawable.bad_network);
            emptyView
                    .setText(getString(R.string.diary_empty_badnetwork));
            emptyViews.add(emptyView);

            AdapterEmpty adapterEmpty = new AdapterEmpty(getActivity(),
                    emptyViews);
            listView.setAdapter(adapterEmpty);
            adapterEmpty.notifyDataSetChanged();
        }
    }

    /**
     * Shows the no-diary placeholder, with a publish button, only under the all filter and with no
     * rows; an empty filtered result leaves the diary adapter in place. The "empty" flag makes a
     * list tap act like the write button. getOfflineFromDataBase clears it and then ends by
     * calling this method, so an empty result switches straight back to the placeholder.
     */
    private void EmptyDiary() {
        if (mPublicLevel == -2
                && (mDiaryViews == null || mDiaryViews.size() == 0)) {
            isFirst = true;
            PreferencesUtils.putBoolean(getActivity(), "empty", true);
            List<EmptyView> emptyViews = new ArrayList<EmptyView>();
            EmptyView emptyView = new EmptyView();
            emptyView.setEmptyRes(R.drawable.pic_no_diary);
            emptyView.setText(getString(R.string.diary_empty));
            emptyView.setBtnText(getString(R.string.empty_publish_diary));
            emptyViews.add(emptyView);

            AdapterEmpty adapterEmpty = new AdapterEmpty(getActivity(),
                    emptyViews);
            listView.setAdapter(adapterEmpty);
            adapterEmpty.notifyDataSetChanged();
        }
    }

    /**
     * Fills the title and header from mAllBabyView only when it has a birthdate. The record line
     * calls toString on both counters, so they must be set whenever a birthdate is. Local rows and
     * months are reloaded in either case.
     */
    private void freshHeaderView() {
        if (mAllBabyView != null && mAllBabyView.getBirthdate() != null) {
            mBrisaniaTop.setTitle(mAllBabyView.getName());
            // imageLoader is inherited. The avatar is requested by BAttachmentId with a 500x500
            // size segment, so BAttachmentId must be updated before this runs, as the picker and
            // broadcast handlers do.
            imageLoader
                    .displayImage(
                            "http://www.babydiary.example/commons/attachment/download/"
                                    + BAttachmentId + "/500x500",
                            mHeaderView.getmBabyCirclePhoto(),
                            BrisaniaApplication
                                    .getDefaultOptions());
            mHeaderView.getmBirth().setText(
                    mAllBabyView.getAge());
            mHeaderView
                    .getmRecordNo()
                    .setText(
                            "\u8bb0\u5f55"
                                    + mAllBabyView
                                    .getDaysOfRecord()
                                    .toString()
                                    + "\u5929,\u4eca\u5929\u8bb0\u5f55"
                                    + mAllBabyView
                                    .getTodayRecords()
                                    .toString()
                                    + "\u6761");

        }
        getOfflineFromDataBase();
        getBookViews();
    }

    /**
     * Does the same header fill as freshHeaderView, but is guarded by a non-empty picker list
     * instead of a birthdate, and does not reload local rows or months. mAllBabyViews must not be
     * null here.
     */
    private void freshView() {
        if (mAllBabyView != null && mAllBabyViews.size() > 0) {
            mBrisaniaTop.setTitle(mAllBabyView.getName());
            imageLoader
                    .displayImage(
                            "http://www.babydiary.example/commons/attachment/download/"
                                    + BAttachmentId + "/500x500",
                            mHeaderView.getmBabyCirclePhoto(),
                            BrisaniaApplication
                                    .getDefaultOptions());
            mHeaderView.getmBirth().setText(
                    mAllBabyView.getAge());
            mHeaderView
                    .getmRecordNo()
                    .setText(
                            "\u8bb0\u5f55"
                                    + mAllBabyView
                                    .getDaysOfRecord()
                                    .toString()
                                    + "\u5929,\u4eca\u5929\u8bb0\u5f55"
                                    + mAllBabyView
                                    .getTodayRecords()
                                    .toString()
                                    + "\u6761");
        }
    }

    /**
     * Registers the receiver on the first resume only, since the field stays set until onDestroy.
     * Pausing does not unregister it, so broadcasts are still handled while the fragment is in the
     * background. With a permission argument, Android delivers only broadcasts from senders
     * holding BrisaniaApplication.BROADCAST_PERMISSION.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBrisaniaDiaryReceiver == null) {
            mBrisaniaDiaryReceiver = new BrisaniaDiaryReceiver();
            IntentFilter mActionFilter = new IntentFilter(
                    "BrisaniaDiaryFragment");
            getActivity().registerReceiver(mBrisaniaDiaryReceiver,
                    mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private BrisaniaGetMoreDiary mBrisaniaGetMoreDiary;
    private BrisaniaGetNewDiary mBrisaniaGetNewDiary;

    /**
     * Reloads the first page after a baby or filter change. The method shares its name with the
     * request class: new BrisaniaHttpGet(...) builds a request, while BrisaniaHttpGet() calls this
     * method. It restores the diary adapter directly and stamps timePoint with the current time
     * before building the URL.
     */
    private void BrisaniaHttpGet() {
        timePoint = System.currentTimeMillis();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新" + lastTimeFormat.format(new Date(timePoint)));
        listView.setAdapter(mAdapterDiaryView);
        if (mPublicLevel == -2) {// 全部
            httpURL = "http://www.babydiary.example"
                    + String.format(
                    "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
                    uid, tid, 1, pageSize, timePoint
                            + mTimeDifference);
        } else {
            httpURL = "http://www.babydiary.example"
                    + String.format(
                    "/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s&publicLevel=%s",
                    uid, tid, 1, pageSize, timePoint
                            + mTimeDifference, mPublicLevel);
        }
        httpRequest = new BrisaniaHttpGet(httpURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // noMoreDiary is reset when the response arrives, not before the
                            // request is sent, so a pull-up in between still sees the old value.
                            noMoreDiary = false;
                            timePoint = new Date(
                                    System.currentTimeMillis())
                                    .getTime();
                            mDiaryViews = new ObjectMapper()
                                    .readValue(
                                            response,
                                            new TypeReference<List<DiaryView>>() {
                                            });
                            if (mDiaryViews != null) {
                                if (mDiaryViews.size() != pageSize) {
                                    noMoreDiary = true;
                                }
                            }
                            if (mDiaryViews != null
                                    && mDiaryViews.size() > 0) {
                            }
                            if (!listView.getRefreshableView()
                                    .isStackFromBottom()) {
                                listView.getRefreshableView()
                                        .setStackFromBottom(true);
                            }
                            listView.getRefreshableView().setStackFromBottom(
                                    false);
                            mAdapterDiaryView.fresh(
                                    getActivity(),
                                    mDiaryViews);
                            BrisaniaApplication.getCache().put(
                                    "DiaryView" + tid,
                                    (List<DiaryView>) mDiaryViews);

                            if (mDiaryViews != null) {
                            }

                            // Local rows are merged after the adapter update;
                            // getOfflineFromDataBase redraws the adapter again when there are any.
                            getOfflineFromDataBase();
                            listView.onRefreshComplete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // This error path shows no placeholder. It only sets the "nonetwork" flag, which the
            // next getOfflineFromDataBase clears along with restoring the diary adapter.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listView.onRefreshComplete();
                showCryFace(getActivity(),
                        R.string.bad_network);
                PreferencesUtils.putBoolean(getActivity(), "nonetwork", true);
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 200) {
                    EmptyViewText.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                Log.e(TAG, "msg " + volleyError.getMessage());
            }
        });
        BrisaniaVolley.addRequest(httpRequest);

    }

    /**
     * Lets the host enable or disable the top bar taps that check onClikOk.
     */
    public void setEnable(Boolean onClikOk) {
        this.onClikOk = onClikOk;
    }

    /**
     * Undoes the registration made in onResume while getActivity() still refers to the host, then
     * clears the field.
     */
    @Override
    public void onDestroy() {
        if (mBrisaniaDiaryReceiver != null) {
            getActivity().unregisterReceiver(mBrisaniaDiaryReceiver);
            mBrisaniaDiaryReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Re-merges locally stored, not yet uploaded diaries for the current tid into the front of
     * mDiaryViews and records their count in dataBaseDiaryViewNum. It restores the diary adapter
     * if either placeholder flag was set, then removes the previous local rows so that repeated
     * calls add no duplicates. Next it reads the UploadDiaryCache rows, turns each into a
     * DiaryView marked with setSql(true), and finishes with EmptyDiary. Many paths call it after
     * changing mDiaryViews.
     */
    private void getOfflineFromDataBase() {
        // The count is zeroed first, so it stays 0 when the query finds nothing or fails.
        dataBaseDiaryViewNum = 0;
        if (PreferencesUtils.getBoolean(getActivity(), "empty", false)) {
            PreferencesUtils.putBoolean(getActivity(), "empty", false);
            listView.setAdapter(mAdapterDiaryView);
        }
        if (PreferencesUtils.getBoolean(getActivity(), "nonetwork",
                false)) {
            PreferencesUtils.putBoolean(getActivity(), "nonetwork",
                    false);
            listView.setAdapter(mAdapterDiaryView);
        }
        if (mDiaryViews == null) {
            mDiaryViews = new ArrayList<DiaryView>();
        } else {
            // Removing a row shifts later rows left, so i is decremented to examine the row that
            // moved into the same index. With rows [local, local, server], both local rows are
            // removed at index 0 and the loop ends with [server].
            for (int i = 0; i < mDiaryViews.size(); i++) {
                if (mDiaryViews.get(i).getSql()) {
                    mDiaryViews.remove(mDiaryViews.get(i));
                    i--;
                }
            }
        }
        List<UploadDiaryCache> mUploadDiaryCache = null;
        // A query failure is printed and treated as no local rows.
        try {
            mUploadDiaryCache = BrisaniaApplication.getDbManager()
                    .selector(UploadDiaryCache.class)
                    .where("tid", "=", tid)
                    .orderBy("createdDate", true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<DiaryView> diaryViewList = new ArrayList<DiaryView>();
        if (mUploadDiaryCache != null && mUploadDiaryCache.size() > 0) {
            for (int i = 0; i < mUploadDiaryCache.size(); i++) {
                DiaryView diaryView = new DiaryView();
                diaryView.setSql(true);
                List<String> pathList = new ArrayList<String>();
                List<String> angleList = new ArrayList<String>();

                diaryView.setDiarySoundsPath(mUploadDiaryCache.get(i).getSoundPath());

                // Photo paths are stored as one string in a bracketed, comma-space-separated form.
                // The first and last characters are cut off and the rest is split on ", ", so
                // "[p1, p2]" gives p1 and p2. substring(1, length - 1) needs the stored text to be
                // at least two characters long.
                String mPhotoPathString = mUploadDiaryCache.get(i)
                        .getmPhotoPathList();
                String[] mPhotoPathList = null;
                if (mPhotoPathString != null) {
                    mPhotoPathList = mPhotoPathString.substring(1,
                            mPhotoPathString.length() - 1).split(", ");
                }
                if (mPhotoPathList != null) {

                    String mPhotoAngleString = mUploadDiaryCache.get(
                            i).getmPhotoAngleList();
                    String[] mPhotoAngleList = null;
                    if (mPhotoAngleString != null) {
                        mPhotoAngleList = mPhotoAngleString
                                .substring(
                                        1,
                                        mPhotoAngleString
                                                .length() - 1)
                                .split(", ");
                    }
                    for (int mPostPhoto = 0; mPostPhoto < mPhotoPathList.length; mPostPhoto++) {
                        // Pieces that are empty or equal "null" in any letter case are dropped.
                        // "[null, p2]" keeps only p2, and "[]" yields one empty piece that is
                        // dropped, leaving no pictures.
                        if (mPhotoPathList[mPostPhoto] != null
                                && !mPhotoPathList[mPostPhoto]
                                .isEmpty()
                                && !mPhotoPathList[mPostPhoto]
                                .toString()
                                .equalsIgnoreCase(
                                        null)
                                && !mPhotoPathList[mPostPhoto]
                                .toString()
                                .equalsIgnoreCase(
                                        "null")
                                && !mPhotoPathList[mPostPhoto]
                                .equalsIgnoreCase("null")) {

                            pathList.add(mPhotoPathList[mPostPhoto]);
                        }

                    }

                    // Pictures are set only when a path string was stored; otherwise the entry
                    // keeps whatever DiaryView starts with.
                    diaryView.setDiaryPictures((String[]) pathList
                            .toArray(new String[pathList.size()]));
                }
                diaryView.setDiaryContent(mUploadDiaryCache.get(i)
                        .getDiaryContent());
                diaryView.setPublicLevel(mUploadDiaryCache.get(i)
                        .getPublicDiary());
                diaryView.setDeviceId(mUploadDiaryCache.get(i)
                        .getDeviceId());
                diaryView.setUserNickname(mUploadDiaryCache.get(i)
                        .getNickname());
                // createdDate is passed to Date(long), so it holds milliseconds; it becomes the
                // entry's diary date.
                diaryView.setDiaryDate(new Date(mUploadDiaryCache.get(
                        i).getCreatedDate()));
                diaryViewList.add(diaryView);
            }

            // Local rows go in front of the server rows, in the order the query returned them, and
            // their count is kept for paging.
            dataBaseDiaryViewNum = diaryViewList.size();
            mDiaryViews.addAll(0, diaryViewList);
            if (!listView.getRefreshableView().isStackFromBottom()) {
                listView.getRefreshableView().setStackFromBottom(true);
            }
            listView.getRefreshableView().setStackFromBottom(false);
            mAdapterDiaryView.fresh(getActivity(), mDiaryViews);
        }
        // EmptyDiary runs even when local rows were added; it acts only if the list is still
        // empty.
        EmptyDiary();
    }

    /**
     * Request 365 comes from the publish screen: an OK result reloads local rows and months so
     * that whatever that screen stored appears. Request 88 comes from the detail screen for the
     * row at mPostion.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 365) {
            getOfflineFromDataBase();
            getBookViews();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 88) {// 修改日志
            // mPostion is checked against the current size because the rows may have been reloaded
            // while the detail screen was open. With an OK result the intent must be present,
            // since its extras are read without a null check. A "delete" extra removes the row;
            // otherwise favorCount, commentCount, isFavor and, if given, publicLevel are copied,
            // each defaulting to the current value.
            if (mPostion < mDiaryViews.size()) {
                if (data.getBooleanExtra("delete", false)) {
                    mDiaryViews.remove(mPostion);
                } else {
                    DiaryView diaryView = mDiaryViews.get(mPostion);
                    diaryView.setFavorCount(data.getIntExtra(
                            "praiseCount", diaryView.getFavorCount()));
                    diaryView.setCommentCount(data.getIntExtra(
                            "commentCount",
                            diaryView.getCommentCount()));
                    diaryView.setIsFavor(data.getBooleanExtra("praise",
                            diaryView.getIsFavor()));
                    if (data.getStringExtra("publicLevel") != null) {
                        diaryView.setPublicLevel(data
                                .getStringExtra("publicLevel"));
                    }
                }
                // The adapter is redrawn, local rows re-merged and months reloaded before the list
                // is cached again under the current tid.
                mAdapterDiaryView.fresh(getActivity(), mDiaryViews);
                getOfflineFromDataBase();
                getBookViews();
                BrisaniaApplication.getCache().put("DiaryView" + tid,
                        (List<DiaryView>) mDiaryViews);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public entry point for the host: redraws the adapter for the row at mPostion, then re-merges
     * local rows.
     */
    public void ReFresh() {
        mAdapterDiaryView.fresh(mPostion);
        getOfflineFromDataBase();
    }

    /**
     * Builds the four filter entries, each a map with "text" and "drawableLeft", in the same order
     * as iconSort. Entry i stands for mPublicLevel i - 2, so index 0 is the all filter. Each
     * drawable list is built from the _click drawable and the plain one.
     */
    private List<Map<String, Object>> getListData(Context context) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> allItem = new HashMap<String, Object>();
        allItem.put("text", "\u5168\u90e8");
        allItem.put(
                "drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(context,
                        R.drawable.icon_all_click,
                        R.drawable.icon_all));
        list.add(allItem);
        Map<String, Object> privacyItem = new HashMap<String, Object>();
        privacyItem.put("text", "\u79c1\u5bc6");
        privacyItem
                .put("drawableLeft",
                        BrisaniaHelper.BrisaniaDrawableList(
                                context,
                                R.drawable.icon_privacy_click,
                                R.drawable.icon_privacy));
        list.add(privacyItem);
        Map<String, Object> lessOpenItem = new HashMap<String, Object>();
        lessOpenItem.put("text", "\u534a\u516c\u5f00");
        lessOpenItem
                .put("drawableLeft",
                        BrisaniaHelper.BrisaniaDrawableList(
                                context,
                                R.drawable.icon_lessopen_click,
                                R.drawable.icon_lessopen));
        list.add(lessOpenItem);
        Map<String, Object> openItem = new HashMap<String, Object>();
        openItem.put("text", "\u516c\u5f00");
        openItem.put(
                "drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(context,
                        R.drawable.icon_open_click,
                        R.drawable.icon_open));
        list.add(openItem);
        return list;
    }

    /**
     * Popup that builds a BrisaniaMenuList from five text entries and attaches itself as click
     * listener to Button children of nested BrisaniaMenuList rows. A click shows the button's text
     * in a short toast and closes the popup. The content set is the view passed to the
     * constructor; the menu list built in onCreate is used to find buttons.
     */
    private static class DemoPopupWindow extends BrisaniaPopupWindow
            implements OnClickListener {
        View view;

        public DemoPopupWindow(View anchor, View v) {
            super(anchor);
            view = v;
            setContentView(view);
        }

        @Override
        protected void onCreate() {
            ViewGroup root = new BrisaniaMenuList(anchor.getContext(),
                    getListData());
            ((BrisaniaMenuList) root)
                    .setOnItemChangedListener(new BrisaniaMenuList.OnItemChangedListener() {

                        @Override
                        public void onItemChanged(int index) {

                        }
                    });
            // The search goes one level down: buttons are looked for only inside child views that
            // are themselves BrisaniaMenuList rows.
            final int icount = root.getChildCount();
            for (int i = 0; i < icount; i++) {
                View v = root.getChildAt(i);
                if (v instanceof BrisaniaMenuList) {
                    BrisaniaMenuList row = (BrisaniaMenuList) v;
                    final int jcount = row.getChildCount();
                    for (int j = 0; j < jcount; j++) {
                        View item = row.getChildAt(j);
                        if (item instanceof Button) {
                            Button b = (Button) item;
                            b.setOnClickListener(this);
                        }
                    }
                }
            }
            setContentView(view);
        }

        @Override
        public void onClick(View v) {
            Button b = (Button) v;
            Toast.makeText(anchor.getContext(), b.getText(),
                    Toast.LENGTH_SHORT).show();
            dismiss();
        }

        /**
         * Five entries holding only "text", in display order.
         */
        private List<Map<String, Object>> getListData() {
            ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> albumItem = new HashMap<String, Object>();
            albumItem.put("text", "相册");
            list.add(albumItem);
            Map<String, Object> cameraItem = new HashMap<String, Object>();
            cameraItem.put("text", "拍照");
            list.add(cameraItem);
            Map<String, Object> rotateLeftItem = new HashMap<String, Object>();
            rotateLeftItem.put("text", "左转");
            list.add(rotateLeftItem);
            Map<String, Object> rotateRightItem = new HashMap<String, Object>();
            rotateRightItem.put("text", "右转");
            list.add(rotateRightItem);
            Map<String, Object> backItem = new HashMap<String, Object>();
            backItem.put("text", "返回");
            list.add(backItem);
            return list;
        }
    }

    /**
     * Non-null from the first onResume until onDestroy; the null check in onResume relies on that.
     */
    private BrisaniaDiaryReceiver mBrisaniaDiaryReceiver;

    /**
     * Acts on the "Option" extra and ignores intents without it. FRESH reloads months and the
     * first page. NOBABY clears month marks, diary rows and the picker list. BabyInfo reloads the
     * current baby from preferences, and BABYINFO takes the baby list and current baby from intent
     * extras. The checks are separate ifs, but one option string can match only one of them.
     */
    private class BrisaniaDiaryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("Option") != null) {
                String mOption = intent.getStringExtra("Option");
                if (mOption.equals("FRESH")) {
                    getBookViews();
                    BrisaniaHttpGet();
                }
                // The title changes only when the picker list had entries to clear.
                if (mOption.equals("NOBABY")) {
                    setAllBookViewSelected(false);
                    if (mDiaryViews != null && mDiaryViews.size() != 0) {
                        mDiaryViews.clear();
                        mAdapterDiaryView.notifyDataSetChanged();
                    }
                    if (mAllBabyViews != null
                            && mAllBabyViews.size() != 0) {
                        mAllBabyViews.clear();
                        mAdapterBabyList.notifyDataSetChanged();
                        mBrisaniaTop.setTitle("添加宝贝");
                    }
                }
                // Rereads tid, filter, avatar id and both baby objects from preferences. A parse
                // failure is printed and the previous objects are kept, unlike onCreate, which
                // substitutes empty ones.
                if (mOption.equals("BabyInfo")) {
                    tid = PreferencesUtils.getLong(getActivity(),
                            "tid", 0);
                    mPublicLevel = PreferencesUtils.getInt(
                            getActivity(), "PublicType", -2);
                    BAttachmentId = PreferencesUtils.getLong(
                            getActivity(), "BAttachmentId", 0);
                    try {
                        mAllBabyView = new ObjectMapper()
                                .readValue(
                                        PreferencesUtils
                                                .getString(
                                                        getActivity(),
                                                        "TimelineView"),
                                        AllBabyView.class);
                        mAllBabyViews = new ObjectMapper()
                                .readValue(
                                        PreferencesUtils
                                                .getString(
                                                        getActivity(),
                                                        "TimelineViews"),
                                        new TypeReference<List<AllBabyView>>() {
                                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!listView.getRefreshableView()
                            .isStackFromBottom()) {
                        listView.getRefreshableView()
                                .setStackFromBottom(true);
                    }
                    listView.getRefreshableView().setStackFromBottom(
                            false);

                    freshHeaderView();
                    mAdapterBabyList.fresh(getActivity(),
                            mAllBabyViews);

                    // tid follows the loaded baby's id when that id is present and differs; the
                    // reload that follows then uses it.
                    if (mAllBabyView.getId() != null
                            && tid != mAllBabyView.getId()) {
                        tid = mAllBabyView.getId();
                    }
                    pullDownToRefresh();
                }
                // Expects Serializable extras "TimelineViews" and "AllBabyView". When the baby is
                // absent, the header, avatar id and tid keep their values; when the list is
                // absent, the picker is left unchanged.
                if (mOption.equals("BABYINFO")) {
                    mAllBabyViews = (List<AllBabyView>) intent
                            .getSerializableExtra("TimelineViews");
                    mAllBabyView = (AllBabyView) intent
                            .getSerializableExtra("AllBabyView");
                    if (mAllBabyView != null) {
                        BAttachmentId = mAllBabyView.getAttachmentId();
                        freshHeaderView();
                        if (tid != mAllBabyView.getId()) {
                            tid = mAllBabyView.getId();
                        }
                    }

                    if (!listView.getRefreshableView()
                            .isStackFromBottom()) {
                        listView.getRefreshableView()
                                .setStackFromBottom(true);
                    }
                    listView.getRefreshableView().setStackFromBottom(
                            false);

                    if (mAllBabyViews != null) {
                        mAdapterBabyList.fresh(getActivity(),
                                mAllBabyViews);
                        // The picker's height follows the new number of babies.
                        mChooseBaby.changeListHeight(mAllBabyViews
                                .size());
                    }
                    pullDownToRefresh();
                }
            }
        }

    }

    /**
     * Background task that refetches each baby in the list given to execute, with one blocking GET
     * per baby, and returns the refreshed list. A baby without an attentionStatus is looked up by
     * its id; one with a status is looked up by its timelineId, and its result is marked
     * "attention". A RestClientException ends the loop and yields null with the inherited
     * mHttpStatusCode set to -1; otherwise that field holds the last response's status.
     */
    private class BrisaniaGetBabyAllInfo
            extends
            AsyncTask<List<AllBabyView>, Void, List<AllBabyView>> {
        List<AllBabyView> mAllBabyViewList, mAllBabyViewListNew;
        Long tids;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<AllBabyView> doInBackground(
                List<AllBabyView>... params) {
            mAllBabyViewList = params[0];
            mAllBabyViewListNew = new ArrayList<AllBabyView>();
            try {
                // 格式化请求头
                HttpEntity<?> requestEntity = new HttpEntity<Object>(
                        requestHeaders);
                // 创建RestTemplate实例
                RestTemplate restTemplate = new RestTemplate();
                // 添加转换器
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                // The String and Jackson converters are appended after the converters that
                // RestTemplate registers by default.
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());

                for (int i = 0; i < mAllBabyViewList.size(); i++) {
                    if (mAllBabyViewList.get(i).getAttentionStatus() == null) {
                        tids = mAllBabyViewList.get(i).getId();
                    } else {
                        tids = mAllBabyViewList.get(i).getTimelineId();

                    }

                    // 发出请求
                    ResponseEntity<AllBabyView> response = restTemplate
                            .exchange(
                                    "http://www.babydiary.example/mobile/timeline/?tid={tid}",
                                    HttpMethod.GET, requestEntity,
                                    AllBabyView.class, tids);
                    // 获取状态码
                    mHttpStatusCode = response.getStatusCode().value();
                    if (mAllBabyViewList.get(i).getAttentionStatus() == null) {
                        mAllBabyViewListNew.add(response.getBody());
                    } else {
                        AllBabyView AttentionBaby = response.getBody();
                        AttentionBaby.setAttentionStatus("attention");
                        mAllBabyViewListNew.add(AttentionBaby);
                    }
                }

                return mAllBabyViewListNew;
            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
                                    + e.getMessage());
                }
            }
            return null;
        }

        /**
         * The parameter shadows the mAllBabyView field; it is the list returned by doInBackground.
         * On 200 mAllBabyViews receives a copy of it, and on -1 the inherited progress dialog is
         * dismissed.
         */
        @Override
        protected void onPostExecute(List<AllBabyView> mAllBabyView) {
            if (mHttpStatusCode == -1) {
                dismissProgressDialog();
            } else if (mHttpStatusCode == 200) {
                if (mAllBabyView != null) {
                    mAllBabyViews = new ArrayList<AllBabyView>(
                            mAllBabyView);
                }
            }
        }
    }

    /**
     * Background task that calls the "new" diary endpoint with uid, tid, a page number and
     * timePoint, and puts the result in front of the rows. Its own pageNo and tid fields shadow
     * the fragment's, so the fragment's paging state and tid are left alone, and the cache key in
     * onPostExecute uses the task's tid.
     */
    class BrisaniaGetNewDiary extends AsyncTask<Void, Void, List<DiaryView>> {
        private int pageNo;
        long tid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DiaryView> doInBackground(Void... params) {
            try {
                // 格式化请求头
                HttpEntity<?> requestEntity = new HttpEntity<Object>(
                        requestHeaders);
                // 创建RestTemplate实例
                RestTemplate restTemplate = new RestTemplate();
                // 添加转换器
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                if (mDiaryViews == null) {
                    pageNo = 1;
                } else {
                    // This page number counts every held row, local ones included: 20 rows give 20
                    // / 10 + 1 = 3.
                    pageNo = mDiaryViews.size() / pageSize + 1;
                }
                // A baby with an attentionStatus is addressed by timelineId, otherwise by id;
                // mAllBabyView must not be null.
                if (mAllBabyView.getAttentionStatus() == null) {
                    tid = mAllBabyView.getId();
                } else {
                    tid = mAllBabyView.getTimelineId();
                }
                // 发出请求
                ResponseEntity<DiaryView[]> response = restTemplate
                        .exchange(
                                "http://www.babydiary.example/mobile/timeline/diary/new?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}",
                                HttpMethod.GET, requestEntity,
                                DiaryView[].class, uid, tid,
                                pageNo, pageSize, timePoint);
                // 获取状态码
                mHttpStatusCode = response.getStatusCode().value();
                // Arrays.asList wraps the body array in a fixed-size list; onPostExecute copies it
                // into an ArrayList before adding it.
                return Arrays.asList(response.getBody());
            } catch (RestClientException e) {
                mHttpStatusCode = -1;

            }
            return null;
        }

        /**
         * Runs on the main thread. A -1 status shows a network message. On 200 with entries,
         * timePoint moves to now, local rows are removed, the list is cached, the new entries are
         * prepended, and freshHeaderView re-merges the local rows in front. On 200 with no
         * entries, the inner else-if shows a toast.
         */
        @Override
        protected void onPostExecute(List<DiaryView> mDiaryView) {
            listView.onRefreshComplete();
            if (mHttpStatusCode == -1) {
                showMsg("网络不给力哦~");
            } else if (mHttpStatusCode == 200) {
                if (mDiaryView != null && mDiaryView.size() > 0) {
                    timePoint = new Date(System.currentTimeMillis())
                            .getTime();
                    listView.getLoadingLayoutProxy()
                            .setLastUpdatedLabel(
                                    "上次刷新"
                                            + lastTimeFormat.format(new Date(
                                            timePoint)));
                    // The same removal walk as in getOfflineFromDataBase, so the list passed to
                    // the cache holds server rows at the moment of the call; mDiaryViews must not
                    // be null.
                    for (int i = 0; i < mDiaryViews.size(); i++) {
                        if (mDiaryViews.get(i).getSql()) {
                            mDiaryViews.remove(mDiaryViews.get(i));
                            i--;
                        }
                    }
                    BrisaniaApplication.getCache().put(
                            "DiaryView" + tid,
                            (List<DiaryView>) mDiaryViews);

                    mDiaryViews.addAll(0, new ArrayList<DiaryView>(
                            mDiaryView));
                    mAdapterDiaryView.fresh(getActivity(),
                            mDiaryViews);
                    freshHeaderView();
                } else if (mHttpStatusCode == 200) {
                    showBrisaniaTopToast("没有了哦～");
                }
            }
        }
    }

    /**
     * Background task for the next page of the general diary endpoint. It appends the results, and
     * a page that is empty or whose size differs from pageSize sets noMoreDiary. It shadows pageNo
     * and tid in the same way as the new-diary task.
     */
    class BrisaniaGetMoreDiary extends
            AsyncTask<Void, Void, List<DiaryView>> {
        private int pageNo;
        long tid;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DiaryView> doInBackground(Void... params) {
            try {
                // 格式化请求头
                HttpEntity<?> requestEntity = new HttpEntity<Object>(
                        requestHeaders);
                // 创建RestTemplate实例
                RestTemplate restTemplate = new RestTemplate();
                // 添加转换器
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                if (mDiaryViews == null) {
                    pageNo = 1;
                } else {
                    // 20 held rows give page 20 / 10 + 1 = 3; local rows are included in this
                    // count.
                    pageNo = mDiaryViews.size() / pageSize + 1;
                }
                if (mAllBabyView.getAttentionStatus() == null) {
                    tid = mAllBabyView.getId();
                } else {
                    tid = mAllBabyView.getTimelineId();
                }
                // 发出请求
                ResponseEntity<DiaryView[]> response = restTemplate
                        .exchange(
                                "http://www.babydiary.example/mobile/timeline/diary?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}",
                                HttpMethod.GET, requestEntity,
                                DiaryView[].class, uid, tid,
                                pageNo, pageSize, timePoint);
                // 获取状态码
                mHttpStatusCode = response.getStatusCode().value();
                return Arrays.asList(response.getBody());
            } catch (RestClientException e) {
                mHttpStatusCode = -1;

            }
            return null;
        }

        /**
         * On 200 with entries, mDiaryViews must already exist because addAll is called on it.
         * noMoreDiary is reset and then set again from this page's size, so a full page of 10
         * keeps paging open.
         */
        @Override
        protected void onPostExecute(List<DiaryView> mDiaryView) {
            listView.onRefreshComplete();
            if (mHttpStatusCode == -1) {
                showMsg("网络不给力哦~");
            } else if (mHttpStatusCode == 200) {
                if (mDiaryView != null && mDiaryView.size() > 0) {
                    mDiaryViews.addAll(new ArrayList<DiaryView>(
                            mDiaryView));
                    mAdapterDiaryView.fresh(getActivity(),
                            mDiaryViews);
                    BrisaniaApplication.getCache().put(
                            "DiaryView" + tid,
                            (List<DiaryView>) mDiaryViews);

                    noMoreDiary = false;
                    if (mDiaryView.size() != pageSize) {
                        noMoreDiary = true;
                    }
                } else if (mHttpStatusCode == 200) {
                    showBrisaniaCenterToast("没有了哦");
                    noMoreDiary = true;
                }
            }
        }
    }

    /**
     * Replaces the rows with one month's entries. tid is re-derived from mAllBabyView, and the
     * request is tagged for BrisaniaVolley. The entries are put into the existing list object,
     * which must not be null, and only notifyDataSetChanged is called, so no local rows are merged
     * into the month view.
     */
    private void getDiaryViewFromTime(String year, String month) {
        showProgressDialog("正在获取...");
        if (mAllBabyView.getAttentionStatus() == null) {
            tid = mAllBabyView.getId();
        } else {
            tid = mAllBabyView.getTimelineId();
        }
        String url = String.format(
                "http://www.babydiary.example/mobile/timeline/monthdiaries?uid=%s&tid=%s&year=%s&month=%s",
                uid, tid, year, month);

        BrisaniaHttpGet get = new BrisaniaHttpGet(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        try {
                            // FAIL_ON_UNKNOWN_PROPERTIES is turned off, so JSON fields that
                            // DiaryView does not declare are ignored instead of failing the parse.
                            List<DiaryView> temps = new ObjectMapper()
                                    .configure(
                                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                            false)
                                    .readValue(
                                            response,
                                            new TypeReference<List<DiaryView>>() {
                                            });
                            mDiaryViews.clear();
                            mDiaryViews.addAll(temps);
                            mAdapterDiaryView.notifyDataSetChanged();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure dismisses the dialog and keeps the current rows.
                dismissProgressDialog();
                volleyError.printStackTrace();
            }
        });
        get.setTag("getDiaryViewFromTime");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * Marks or unmarks each month; callers notify hlvTimelineAdapter themselves when a redraw is
     * needed.
     */
    private void setAllBookViewSelected(boolean is) {
        for (BookView bookView : bookViews) {
            bookView.setIsSelected(is);
        }
    }

    /**
     * Sets the show-year flag on the first month and on each month whose year differs from the one
     * before it; months with years y, y, y-1 get the flag at indexes 0 and 2. This method sets
     * flags and never clears them; getBookViews calls it on freshly parsed objects.
     */
    private void handleBookViews() {
        if (bookViews.size() != 0) {
            bookViews.get(0).setIsShowYear(true);
            for (int i = 0; i < bookViews.size() - 1; i++) {
                BookView cur = bookViews.get(i);
                BookView next = bookViews.get(i + 1);
                if (cur.getYear() != next.getYear()) {
                    next.setIsShowYear(true);
                }
            }
        }
    }

    /**
     * Loads the months that hold diaries for the current baby. tid is taken from mAllBabyView when
     * the relevant id is present and otherwise left as it is. The response replaces bookViews in
     * place, flags year changes, and marks the header entry as selected with pulling enabled in
     * both directions. Errors are only printed, and the previous months stay.
     */
    private void getBookViews() {
        if (mAllBabyView.getAttentionStatus() == null) {
            if (mAllBabyView.getId() != null) {
                tid = mAllBabyView.getId();
            }
        } else {
            if (mAllBabyView.getTimelineId() != null) {
                tid = mAllBabyView.getTimelineId();
            }
        }
        String url = String
                .format("http://www.babydiary.example/mobile/diary/month?uid=%s&tid=%s", uid, tid);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The parsed months replace the old ones inside the same list object
                            // the adapter holds.
                            List<BookView> bookViewtemps = new ObjectMapper()
                                    .configure(
                                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                            false)
                                    .readValue(
                                            response,
                                            new TypeReference<List<BookView>>() {
                                            });
                            bookViews.clear();
                            bookViews.addAll(bookViewtemps);
                            handleBookViews();
                            hlvTimelineAdapter
                                    .notifyDataSetChanged();
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                            ivPoint.setImageResource(R.drawable.pic_time_point_click);
                            tvTimelineAll.setTextColor(getResources().getColor(
                                    R.color.rgb_1_196_93));
                            setAllBookViewSelected(false);
                            if (hlvTimelineAdapter != null) {
                                hlvTimelineAdapter.notifyDataSetChanged();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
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

    /**
     * Builds an HTML page string for a list of entries. It writes a header block, then one list
     * item per entry with its date split into year, month, day and time spans, optional 150x150
     * image tags for its pictures and its text, and finally pageNo as a page counter.
     * Calendar.MONTH is zero-based, hence the + 1, and Calendar.HOUR is the 12-hour value from 0
     * to 11. Each entry's getDiaryDate must not be null.
     */
    private String generateBookHtml(List<DiaryView> diaryViews, int pageNo) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<link rel=\"stylesheet\" href=\"applicationConfig.getBase()/themes/book/book.getBookTheme().getDescription()/book.css\" />");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("<div class=\"page page_content\">");
        sb.append("<div class=\"book_detail_header\">").append("<strong>")
                .append("book.getTitle()").append("</strong>").append("</div>");
        sb.append("<ul>");
        for (DiaryView diaryView : diaryViews) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(diaryView.getDiaryDate());
            sb.append("<li>");
            {
                sb.append("<div class=\"date dib\">");
                sb.append("<span class=\"year\">").append(calendar.get(Calendar.YEAR))
                        .append("</span>");
                sb.append("<span class='y'>年</span>");
                sb.append("<span class=\"month\">").append(calendar.get(Calendar.MONTH) + 1)
                        .append("</span>");
                sb.append("<span class=\"m\">月</span>");
                sb.append("<span class=\"day\">").append(calendar.get(Calendar.DAY_OF_MONTH))
                        .append("</span>");
                sb.append("<span class='d'>日</span>");
                sb.append("<span class=\"time\">").append(calendar.get(Calendar.HOUR))
                        .append(":").append(calendar.get(Calendar.MINUTE)).append("</span>");
                sb.append("<span class=\"pub\">发布</span>");
                sb.append("<b class=\"arrow\"></b>");
                sb.append("</div>");
            }
            // Entries without pictures get no image block.
            if (diaryView.getDiaryPictures() != null) {
                sb.append("<div class=\"book_img\">");
                for (String diaryPicture : diaryView.getDiaryPictures()) {
                    sb.append("<img src=\"").append("applicationConfig.getBase()")
                            .append("/commons/attachment/download/").append(diaryPicture)
                            .append("/150x150\" />");
                }
                sb.append("</div>");
            }
            sb.append("<p class=\"book_text\">");
            {
                if (diaryView.getDiaryContent() != null)
                    sb.append(diaryView.getDiaryContent());
            }
            sb.append("</p>");
            sb.append("</li>");
        }
        sb.append("</ul>");
        sb.append("<div class=\"page_counter\">").append(pageNo).append("</div>");
        sb.append("</div>");
        sb.append("</body>");
        return sb.toString();
    }
}
