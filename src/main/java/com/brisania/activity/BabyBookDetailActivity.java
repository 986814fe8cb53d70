/*
 * Shows a printable baby book as a two-page curl view and loads its pages from the server in
 * chunks. It also lets the user change the date range or theme, replace photos whose resolution is
 * too low, share the book, or go on to buy it. initData starts one of three loads: a book by id, a
 * saved draft, or a book generated for a date range. Each response fills babyBookInfo, bookPages,
 * pageSize and totalCellSize, and getBookBaseInfo then builds the cover data and fetches the theme
 * backgrounds. handleBackgrounds passes up to ten pages to handlePageCurl, which converts them to
 * cells off the main thread and, through handleBook, chains itself until pageSize pages are
 * covered. Photo replacement runs from onItemClick through a gallery pick and onActivityResult to
 * UploadPic, all keyed by the shared position field.
 */
package com.brisania.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.BabyBookDetailAdapterV2;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.DebugConfig;
import com.brisania.common.OneBtnDialogCreator;
import com.brisania.common.TowBtnDialogCreator;
import com.brisania.data.AllBabyView;
import com.brisania.entity.BabyBookBaseInfo;
import com.brisania.entity.BabyBookCell;
import com.brisania.entity.BabyBookCellRemote;
import com.brisania.entity.BabyBookInfo;
import com.brisania.entity.BabyBookTheme;
import com.brisania.entity.BookPage;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.tool.BitmapTool;
import com.brisania.tool.PromptTool;
import com.brisania.view.SeekBarWithTips;
import com.brisania.widget.SharePopupWindow;
import com.brisania.widget.TemplatePopupWindow;
import com.brisania.widgets.curl.CurlView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own click listener: onClick drops rapid repeat taps and then dispatches by
 * view id, while the seek bar and curl view get anonymous listeners in initEvent.
 */
public class BabyBookDetailActivity extends BrisaniaBase implements View.OnClickListener {
    private static final String TAG = "BabyBookDetailActivity";//调试

    private TextView tvBack; //返回按钮
    private TextView tvShare; //分享

    private Context context;
    private CurlView cvBabyBook; //书页
    private TextView tvBuy; //购买
    private TextView templateTv; //模板
    private TextView tvName;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvTo;
    private TextView tvBabyBookPreview;
    private TextView tvTips;
    private TextView tvEmpty;
    private SeekBarWithTips sbProgress; //进度条

    /**
     * Pages from the most recent load; handleBackgrounds and handleBook copy slices of it by chunk
     * index, so it must be replaced before pageSize is read for a new load.
     */
    private List<BookPage> bookPages; //书页集合
    /**
     * Reassigned on every getBabyBookCell run, so it holds only the latest chunk's cells;
     * handlePageCurl appends it to allCells and to the adapter.
     */
    private List<BabyBookCell> babyBookCells; //分好页的集合；
    private BabyBookDetailAdapterV2 adapterV2;
    private BabyBookBaseInfo babyBookBaseInfo; //封面信息
    private BabyBookInfo babyBookInfo; //书页信息

    /**
     * Two per page, minus one when the last page has a page size of 1 (see getCellSize); it is
     * passed to the adapter when initCV builds it.
     */
    private int totalCellSize = 0; //一本宝贝书的cell总数
    /**
     * Comes from the server's total page count, not from the size of bookPages. It is checked
     * against MIN_SIZE and MAX_SIZE before buying and bounds the chunk loop in handleBook.
     */
    private int pageSize = 0; //一本宝贝书的总页数
    /**
     * Counts the ten-page chunks already handed to the view. At 0, the next handlePageCurl builds
     * a new adapter through initCV instead of appending, so reloads reset it to 0 first.
     */
    private int curSize = 0; //当前需要处理的循环

    /**
     * Set true when a finger touches the seek bar and false when the curl view reports a page
     * turn, so progress written from the curl view does not send the curl view to that index
     * again.
     */
    private boolean isDrag = false; //标记是拖动进度条修改的页码

    private DatePickerDialog datePickerDialog; //时间选择器
    private int startYear; //开始年
    private int startMonth; //开始月
    private int startDay; //开始日
    private String startTime; //设置起始时间
    private int endYear; //结束年
    private int endMonth; //结束月
    private int endDay; //结束日
    private String endTime; //结束时间


    private long uid;
    private long tid;
    private AllBabyView allBabyView; //宝宝信息
    private boolean isFirst = true; //标记是第一次加载

    private long themeId;
    private String backgrounds;
    private List<BabyBookTheme> babyBookThemes;
    /**
     * Index into babyBookThemes of the theme currently marked default; templateChange uses it to
     * clear the old flag and to ignore a second pick of the same theme.
     */
    private int lastChooseTheme = 0; //标记最后选择的theme

    /**
     * Cells of every loaded chunk in book order. Its indexes are the item indexes reported by curl
     * view clicks, and position, getUnablePics and UploadPic all index into it.
     */
    private List<BabyBookCell> allCells = new ArrayList<>(); //当前所有cell集合

    private TemplatePopupWindow templatePopupWindow; //模板pop

    private BabyBookDetailReceiver babyBookDetailReceiver; //日志广播（刷新数据）

    private BabyBookCell replaceCell; //被替换的图片
    /**
     * Set by onItemClick and read only after the gallery returns and the upload finishes, so it
     * has to stay unchanged across that whole round trip.
     */
    private int position; //被替换图片的索引

    private Dialog babyTipsDialog; //宝贝书Tips dialog
    private Dialog babyBookDraftTipsDialog; //宝贝书草稿提示

    private Dialog babyBookPageOver80Dialog;
    private Dialog babyBookPageLack24Dialog;
    private Dialog replacePicDialog; //替换图片dialog;
    private Dialog unablePicDialog; //图片不合格dialog;

    /**
     * Defaults that initData replaces with the stored itemWidth and itemHeight when those are
     * nonzero; replaceLocalPic rejects a picked photo below either bound before uploading it.
     */
    private int PIC_MIN_WIDTH = 720; //图片上传尺寸
    private int PIC_MIN_HEIGHT = 720; //图片上传尺寸

    private boolean isShowFlag ; //是否显示icon


    private String from;

    private boolean isBuy;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private SharePopupWindow sharePopupWindow;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImageUrl;

    /**
     * Buying needs a page count in the range MIN_SIZE to MAX_SIZE inclusive; PER_PAGE_SIZE is the
     * number of pages converted per loading chunk.
     */
    private static final int MIN_SIZE = 24;
    private static final int MAX_SIZE = 80;
    private static final int PER_PAGE_SIZE = 10;

    /**
     * The gallery pick and the buy screen use the literal request codes 11 and 236 in
     * onActivityResult.
     */
    private static final int REQ_PUBLISH_DIARY = 234; //发表日志回调
    private SimpleDateFormat dateFormat;

    /**
     * Curl index of the first page holding a flagged photo, returned by getUnablePics; that same
     * call also recounts unablePic.
     */
    private int firstIndex;
    private int unablePic;

    /**
     * Set false when handleBackgrounds begins a fresh load and true once handleBook finds no pages
     * left to convert.
     */
    private boolean isFinish;//标记书页加载完毕

    /**
     * Kept so that later showUnablePicDialog calls can change the message of the dialog already
     * built, rather than building a new one.
     */
    private TowBtnDialogCreator dialogCreator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_book_detail);
        // initView has to run first because initData writes text and visibility to the views;
        // initEvent runs last, after the data fields and views are set.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause and resume on to the curl view.
        cvBabyBook.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cvBabyBook.onResume();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored entirely, for every button
        // handled here.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_back: //返回
                    finish();
                    break;
                case R.id.tv_share: //显示分享框
                    showSharePop();
                    break;
                case R.id.tv_buy: //购买
                    // Only counts from 24 to 80 pass: for example, pageSize 81 opens the
                    // over-limit dialog and pageSize 20 opens the too-few dialog, and both return
                    // without buying.
                    if (pageSize > MAX_SIZE) {
                        showBabyBookPageOver80Dialog();
                        return;
                    } else if (pageSize < MIN_SIZE) {
                        showBabyBookPageLack24Dialog();
                        return;
                    }
                    //检测书页的图片
                    //获得不符合要求的图片数目
                    firstIndex = getUnablePics();
                    // getUnablePics must run just before this check because it recounts unablePic
                    // as a side effect. When any photo is flagged, the adapter switches to flag
                    // mode, and onItemClick needs isShowFlag set before a photo can be replaced.
                    if (unablePic != 0) {
                        isShowFlag = true;
                        adapterV2.setShowFlag(isShowFlag);
                        showUnablePicDialog(unablePic);
                        return;
                    } else {
                        // The buy screen receives the title, page count, book id and theme id,
                        // plus the backgrounds string once a theme has been chosen. A RESULT_OK
                        // return on code 236 makes this screen finish with RESULT_OK too.
                        Intent intent = new Intent(BabyBookDetailActivity.this, BabyBookBuyActivity.class);
                        intent.putExtra("bookTitle", babyBookInfo.getTitle());
                        intent.putExtra("totalPage", pageSize);
                        intent.putExtra("bookId", babyBookInfo.getId());
                        intent.putExtra("themeId", themeId);
                        if (backgrounds != null) {
                            intent.putExtra("backgrounds", backgrounds);
                        }
                        startActivityForResult(intent, 236);
                    }
                    break;
                case R.id.tv_start_time:
                    // The date pickers open only while the curl view shows the cover (index 0),
                    // which is also where the page-count dialogs' adjust-date buttons send the
                    // user.
                    if (cvBabyBook.getCurrentIndex() == 0) {
                        showDateDialog(startYear, startMonth, startDay, true);
                    }
                    break;
                case R.id.tv_end_time:
                    if (cvBabyBook.getCurrentIndex() == 0) {
                        showDateDialog(endYear, endMonth, endDay, false);
                    }
                    break;
                case R.id.template_tv:
                    showTemplate();
                    break;
            }
        }

    }

    @Override
    public void finish() {
        // Removes the seek bar's tip bubble before the window goes away; onDestroy does the same
        // for exits that do not pass through finish.
        sbProgress.removeTips();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        sbProgress.removeTips();
        // The receiver exists only after a publish screen has returned OK, so it may be null here.
        if (babyBookDetailReceiver != null) {
            unregisterReceiver(babyBookDetailReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled gallery pick, publish or purchase
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_PUBLISH_DIARY:
                    // After a diary is published, the receiver listens for the diary action, and
                    // only senders that hold the app's broadcast permission reach it; its FRESH
                    // option reloads the book.
                    if (babyBookDetailReceiver == null) {
                        babyBookDetailReceiver = new BabyBookDetailReceiver();
                    }
                    IntentFilter mActionFilter = new IntentFilter("BrisaniaDiaryFragment");
                    registerReceiver(babyBookDetailReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
                    break;
                // Result of jumpToLocalPic's gallery pick; the picked photo replaces the cell at
                // position.
                case 11:
                    if (data != null) {
                        Uri mCaptureUri = data.getData();
                        if (mCaptureUri != null) {
                            try {
                                // Uses the cursor and content resolver inherited from the base
                                // activity; the cursor is closed in the finally block whichever
                                // way the query ends.
                                mCursor = mContentResolver.query(mCaptureUri, null, null, null, null);
                                if (mCursor != null) {
                                    String path = null;
                                    Long photoDateAdd = 0L;
                                    float width = 0;
                                    float height = 0;
                                    // Only the first row is read. When there is none, path stays
                                    // null and the width and height stay 0, so replaceLocalPic
                                    // rejects the pick on size.
                                    if (mCursor.moveToNext()) {
                                        path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                        int dateIdx = mCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                                        int widthIdx = mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                                        int heightIdx = mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                                        // A column that is missing (negative index) yields 0 for
                                        // the date, width or height.
                                        photoDateAdd = dateIdx >= 0 ? mCursor.getLong(dateIdx) : 0L;
                                        width = widthIdx >= 0 ? mCursor.getFloat(widthIdx) : 0;
                                        height = heightIdx >= 0 ? mCursor.getFloat(heightIdx) : 0;
                                        // A taken-date below this fixed threshold, including the 0
                                        // from a missing column, is replaced with the current time
                                        // before it is sent as photoDate.
                                        if (photoDateAdd < 1300000000000L) {
                                            photoDateAdd = System.currentTimeMillis();
                                        }
                                    }
                                    //上传图片
                                    showLoadingProgressDialog();
                                    // The loading dialog shown just before this call is dismissed
                                    // by replaceLocalPic when it rejects the size, or otherwise by
                                    // UploadPic's callbacks.
                                    replaceLocalPic(path, photoDateAdd, width, height);
                                }
                            } catch (IllegalArgumentException e) {
                                // An IllegalArgumentException from the query or from
                                // getColumnIndexOrThrow is only printed; no upload starts and the
                                // loading dialog has not yet been shown.
                                e.printStackTrace();
                            } finally {
                                if (mCursor != null)
                                    mCursor.close();
                            }
                        }
                    }
                    break;
                // The buy screen finished with RESULT_OK, so this screen reports RESULT_OK to its
                // caller and closes.
                case 236:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        templateTv = (TextView) findViewById(R.id.template_tv);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvBabyBookPreview = (TextView) findViewById(R.id.tv_baby_book_preview);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTo = (TextView) findViewById(R.id.tv_to);
        // The seek bar is a custom view that also manages a floating tip, which dialogs hide with
        // removeTips and restore with addTips.
        sbProgress = (SeekBarWithTips) findViewById(R.id.sb_progress);
        cvBabyBook = (CurlView) findViewById(R.id.cv_baby_book);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // dateFormat must exist before handleTime, which formats today's date whenever the intent
        // carries no start or end date.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        context = this;
        babyBookThemes = new ArrayList<>();
        getBabyBookThemes();

        // uid and tid default to 0 when they are not stored; both are sent with every book request
        // and with the upload.
        uid = PreferencesUtils.getLong(context, "uid", 0);
        tid = PreferencesUtils.getLong(context, "tid", 0);
        try {
            // The baby profile is parsed from stored JSON with unknown properties ignored. If
            // parsing fails, an empty profile is used so the title line can still be built.
            allBabyView = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(PreferencesUtils.getString(context, "TimelineView"), AllBabyView.class);
        } catch (IOException e) {
            allBabyView = new AllBabyView();
            e.printStackTrace();
        }

        // A stored nonzero itemWidth or itemHeight replaces the 720 default minimum for
        // replacement photos.
        if (PreferencesUtils.getInt(context, "itemWidth", 0) != 0) {
            PIC_MIN_WIDTH = PreferencesUtils.getInt(context, "itemWidth", 0);
        }

        if (PreferencesUtils.getInt(context, "itemHeight", 0) != 0) {
            PIC_MIN_HEIGHT = PreferencesUtils.getInt(context, "itemHeight", 0);
        }

        Intent intent = getIntent();
        isBuy = intent.getBooleanExtra("isBuy", false);

        from = intent.getStringExtra("from");

        // Fills startTime, endTime and their numeric parts before they are shown and before any
        // request uses them.
        handleTime(intent.getStringExtra("startTime"), intent.getStringExtra("endTime"));

        tvName.setText(allBabyView.getName() + "的宝贝书");
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        // Initial label for progress 0; the seek bar listener relabels from then on.
        sbProgress.setSeekBarText("封面");
        int bookId = 0;
        // A bookId is read only for a bought book, so other entries keep 0. A bought book also
        // hides the template and date controls, since its content is not edited here.
        if (isBuy) {
            bookId = intent.getIntExtra("bookId", 0);
            shareImageUrl = intent.getStringExtra("imageUrl");

            templateTv.setVisibility(View.INVISIBLE);
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
            tvTo.setVisibility(View.INVISIBLE);
        }

        // from chooses the first load: "babyBook" loads by id, "generation" checks for a draft
        // first, and "ad" or any other value generates a book from the current dates.
        switch (from) {
            case "babyBook":
                getBookInfoFromId(bookId);
                break;
            case "generation":
                getBookDraft();
                break;
            case "ad":
                getBookInfoFromMouth(startTime, endTime);
                break;
            default:
                getBookInfoFromMouth(startTime, endTime);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        templateTv.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a user drag moves the curl view; progress set by the curl listeners just
                // updates the label.
                if (isDrag) {
                    cvBabyBook.setCurrentIndex(progress);
                }

                // Labels read cover for 0, title page for 1, last page for max minus 1 and back
                // cover for max; every index in between shows a pair of page numbers.
                if (progress == 0) {
                    sbProgress.setSeekBarText("封面");
                } else if (progress == 1) {
                    sbProgress.setSeekBarText("扉页");
                } else if (progress == sbProgress.getMax() - 1) {
                    sbProgress.setSeekBarText("尾页");
                } else if (progress == sbProgress.getMax()) {
                    sbProgress.setSeekBarText("封底");
                } else {
                    // Inner indexes count two pages each after the first two: progress 2 gives
                    // start 0 and label "1～2", and progress 4 gives start 4 and label "5～6".
                    int start = (progress - 2) * 2;
                    sbProgress.setSeekBarText((start + 1) + "～" + (start + 2));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isDrag stays true after the finger lifts and is cleared only when the curl view
                // next reports a turn.
                isDrag = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cvBabyBook.setOnCurlLeftListener(new CurlView.OnCurlLeftListener() {
            @Override
            public void onCurlLeft(int currentIndex) {
                // Clearing isDrag before setProgress keeps onProgressChanged from pushing this
                // index back into the curl view.
                isDrag = false;
                sbProgress.setProgress(currentIndex);
            }
        });

        cvBabyBook.setOnCurlRightListener(new CurlView.OnCurlRightListener() {
            @Override
            public void onCurlRight(int currentIndex) {
                isDrag = false;
                sbProgress.setProgress(currentIndex);
            }
        });

        cvBabyBook.setOnItemClickListener(new CurlView.OnItemClickListener() {
            @Override
            public void onItemClick(int itemIndex) {
                // The item index is checked against allCells. Only in flag mode does a cell with a
                // loaded bitmap and delFlag 2 (the flag getUnablePics counts) offer replacement.
                if (itemIndex < allCells.size()) {
                    if (isShowFlag) { //提示模式
                        if (allCells.get(itemIndex).getImageBitmap() != null) {
                            if (allCells.get(itemIndex).getDelFlag() == 2) {
                                position = itemIndex;
                                showReplacePicDialog();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 替换本地图片
     */
    private void replaceLocalPic(String path, long photoDateAdd, float width, float height) {
        // Width and height come from the gallery's metadata. For example, 640 by 960 against a 720
        // minimum fails on width; otherwise the upload carries the id of the cell at position.
        if (width < PIC_MIN_WIDTH || height < PIC_MIN_HEIGHT) {
            PromptTool.showBrisaniaCenterToast(context, "上传图片尺寸不符合，请重新上传");
            dismissProgressDialog();
            return;
        }
        UploadPic(path, photoDateAdd, allCells.get(position).getId());
    }

    /**
     * 显示模板
     */
    private void showTemplate() {
        // The popup is built once and reused. The choose listener is set again on every show, and
        // each pick goes to templateChange.
        if (templatePopupWindow == null) {
            templatePopupWindow = new TemplatePopupWindow(context, babyBookThemes);
        }
        templatePopupWindow.showPopWindow(templateTv);
        templatePopupWindow.setOnChooseListener(new TemplatePopupWindow.OnChooseListener() {
            @Override
            public void onChoose(int position) {
                templateChange(position);
            }
        });
    }

    /**
     * 模板切换
     */
    private void templateChange(int position) {
        // Picking the theme already chosen does nothing and leaves the popup open. Otherwise the
        // default flag moves, the index is remembered, and themeId and backgrounds are kept for
        // the buy intent.
        if (position != lastChooseTheme) {
            templatePopupWindow.dismiss();
            babyBookThemes.get(lastChooseTheme).setIsDefault(false);
            babyBookThemes.get(position).setIsDefault(true);
            lastChooseTheme = position;
            sbProgress.removeTips();
            themeId = babyBookThemes.get(position).getId();
            backgrounds = babyBookThemes.get(position).getBackgrounds();
            // The theme has to be set on babyBookBaseInfo before getThemeBackground runs, because
            // that request reads the theme id from it. With isChange true, only the backgrounds
            // reload and the curl view refreshes, without reconverting any pages.
            babyBookBaseInfo.setTheme((int) themeId);
            //更新背景
            getThemeBackground(true);
        }
    }

    /**
     * 时间处理
     */
    private void handleTime(String startTime, String endTime) {
        // A null or empty date becomes today's date in the yyyy-MM-dd pattern.
        this.startTime = (startTime == null || startTime.length() <= 0) ? dateFormat.format(System.currentTimeMillis()) : startTime;
        this.endTime = (endTime == null || endTime.length() <= 0) ? dateFormat.format(System.currentTimeMillis()) : endTime;

        // Each string is split on "-" and expects year, month and day parts, which works for both
        // padded and unpadded numbers; the month is kept 1-based here.
        String[] start = this.startTime.split("-");
        String[] end = this.endTime.split("-");

        startYear = Integer.parseInt(start[0]);
        startMonth = Integer.parseInt(start[1]);
        startDay = Integer.parseInt(start[2]);

        endYear = Integer.parseInt(end[0]);
        endMonth = Integer.parseInt(end[1]);
        endDay = Integer.parseInt(end[2]);
    }

    /**
     * 显示时间dialog
     *
     * @param isStart 标记起始time 还是结束time
     */
    private void showDateDialog(int year, int month, int day, final boolean isStart) {
        // The seek bar tip is hidden while the picker is open and added back by the dismiss
        // listener below.
        sbProgress.removeTips();
        datePickerDialog = new DatePickerDialog(context, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                onDateChoose(year, monthOfYear, dayOfMonth, isStart);
            }
        }, year, month - 1, day);

        // The start picker is capped at the current end date. The end picker cannot go below the
        // start date or past today, which keeps start before or equal to end, and end no later
        // than today. If a stored date fails to parse, the bound falls back to the current time.
        if (isStart) {
            try {
                Date date = dateFormat.parse(endTime);
                datePickerDialog.getDatePicker().setMaxDate(date.getTime());
            } catch (ParseException e) {
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                e.printStackTrace();
            }
        } else {
            try {
                Date date = dateFormat.parse(startTime);
                datePickerDialog.getDatePicker().setMinDate(date.getTime());
            } catch (ParseException e) {
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                e.printStackTrace();
            }
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sbProgress.addTips();
            }
        });
        datePickerDialog.show();
    }

    /**
     * 时间选择器选择时间
     *
     * @param year        选择年
     * @param monthOfYear 选择月
     * @param dayOfMonth  选择日
     * @param isStart     标记是否是起始时间
     */
    private void onDateChoose(int year, int monthOfYear, int dayOfMonth, boolean isStart) {
        // The new date strings are not zero-padded; handleTime's split and dateFormat's parsing
        // both read either form.
        if (isStart) {
            startYear = year;
            startMonth = monthOfYear + 1;
            startDay = dayOfMonth;
            startTime = startYear + "-" + startMonth + "-" + startDay;
            tvStartTime.setText(startTime);
        } else {
            endYear = year;
            endMonth = monthOfYear + 1;
            endDay = dayOfMonth;
            endTime = endYear + "-" + endMonth + "-" + endDay;
            tvEndTime.setText(endTime);
        }

        //清空书
        tvBabyBookPreview.setText("");
        curSize = 0;
        getBookInfoFromMouth(startTime, endTime);
    }

    /**
     * 获取不合法图片数量及其页码
     */
    private int getUnablePics() {
        // Counts the cells with delFlag 2 into unablePic and returns the curl index of the first
        // one as i / 4 + 2. Indexes 0 and 1 are the cover and title page, and the formula treats
        // each later index as holding four cells. For example, the first flagged cell at 9 gives 9
        // / 4 = 2, plus 2, which is 4. With none flagged, the result is 0, the cover.
        int startPage = 0;
        unablePic = 0;
        boolean isFirst = true;
        for (int i = 0; i < allCells.size(); i++) {
            if (allCells.get(i).getDelFlag() == 2) {
                unablePic++;
                if (isFirst) {
                    startPage = i / 4 + 2;
                    isFirst = false;
                }
            }
        }
        return startPage;
    }

    /**
     * 将书页转换为cell集合
     */
    private void getBabyBookCell(List<BookPage> bookPages) {
        // Rebuilt on every call; null pages leave it empty, so handlePageCurl still finishes and
        // hides the empty view.
        babyBookCells = new ArrayList<>();
        if (bookPages != null) {
            for (BookPage bookPage : bookPages) {
                for (BabyBookCellRemote babyBookCellRemote : bookPage.getItemList()) {
                    final BabyBookCell babyBookCell = new BabyBookCell();
                    //时间
                    if (babyBookCellRemote.getDiaryDate() != null && babyBookCellRemote.getDiaryDate().length() > 5) {
                        babyBookCell.setShowTime(true);
                        babyBookCell.setTime(babyBookCellRemote.getDiaryDate());
                    } else {
                        babyBookCell.setShowTime(false);
                    }
                    babyBookCell.setId(babyBookCellRemote.getId());
                    //删除标记
                    babyBookCell.setDelFlag(babyBookCellRemote.getDelFlag());
                    //宽度
                    babyBookCell.setWidth(babyBookCellRemote.getWidth());
                    //高度
                    babyBookCell.setHeight(babyBookCellRemote.getHeight());

                    babyBookCell.setCategory(babyBookCellRemote.getCategory());
                    //路径
                    babyBookCell.setImageUrl(babyBookCellRemote.getPicUrl());
                    //内容
                    babyBookCell.setContent(babyBookCellRemote.getBookStr());
                    //图片
                    if (babyBookCellRemote.getPicUrl() != null) {
                        // The thumbnail is loaded synchronously with a size suffix on its URL,
                        // which blocks; this method is called only from handlePageCurl's
                        // background step.
                        babyBookCell.setImageBitmap(imageLoader.loadImageSync(babyBookCellRemote.getPicUrl() + "/125x125", BrisaniaApplication.getDefaultOptions()));
                    }
                    babyBookCells.add(babyBookCell);
                }
            }
        }

    }

    /**
     * 获取书的信息 包括themeId、名字、日志数目、页数
     */
    private void getBookBaseInfo() {
        // The cover data is rebuilt from babyBookInfo on every load, with the diary and page
        // counts stored as strings.
        babyBookBaseInfo = new BabyBookBaseInfo();
        babyBookBaseInfo.setTheme(babyBookInfo.getBookThemeId());
        babyBookBaseInfo.setName(babyBookInfo.getTitle());
        babyBookBaseInfo.setTotalDiary(babyBookInfo.getTotalDiary() + "");
        babyBookBaseInfo.setTotalPage(babyBookInfo.getTotalPage() + "");
        shareUrl = babyBookInfo.getShareUrl();
        tvBabyBookPreview.setText("共" + babyBookBaseInfo.getTotalDiary() + "篇日志，生成" + babyBookBaseInfo.getTotalPage() + "页宝贝书");

        // An embedded theme goes straight to handleBackgrounds; without one, the theme is fetched
        // by id first. Both paths reach handleBackgrounds with isChange false, which starts
        // converting pages.
        if (babyBookInfo.getTheme() == null) {
            getThemeBackground(false);
        } else {
            handleBackgrounds(babyBookInfo.getTheme(), false);
        }
    }

    /**
     * 初始化curlView
     */
    private void initCV() {
        // Built from the first chunk only; later chunks arrive through addData. The seek bar
        // maximum is the adapter's page count, so progress and curl index share the same
        // numbering.
        adapterV2 = new BabyBookDetailAdapterV2(context, babyBookCells, babyBookBaseInfo, totalCellSize, isShowFlag);
        cvBabyBook.setViewMode(CurlView.SHOW_TWO_PAGES);
        cvBabyBook.setMargins(0.07F, 0.04F, 0.07F, 0.17F);
        cvBabyBook.setPageProvider(adapterV2);
        cvBabyBook.setCurrentIndex(0);
        sbProgress.setMax(adapterV2.getPageCount());
        sbProgress.setProgress(0);
    }

    /**
     * 显示宝贝书提示dialog
     */
    private void showBabyTipsDialog() {
        // Built once and reused; the seek bar tip is removed while it shows and added back when it
        // is dismissed.
        if (babyTipsDialog == null) {
            OneBtnDialogCreator oneBtnDialogCreator = new OneBtnDialogCreator();
            babyTipsDialog = oneBtnDialogCreator.createDialog(context, "宝贝小贴士", "为了与印刷的宝贝书保持一致，以下您浏览的内容与上一页略有不同", "我知道了", new OneBtnDialogCreator.OnOkListener() {
                @Override
                public void onOk() {
                }
            });
            babyTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        babyTipsDialog.show();
    }

    private void showBabyBookDraftTipsDialog() {
        if (babyBookDraftTipsDialog == null) {
            TowBtnDialogCreator towBtnDialogCreator = new TowBtnDialogCreator();
            babyBookDraftTipsDialog = towBtnDialogCreator.createDialog(context, "宝贝小贴士", "您上次编辑的宝贝书还未完成，是否继续编辑？", "否", "是", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {
                    // "No" leaves the draft and generates a book from the current dates.
                    getBookInfoFromMouth(startTime, endTime);
                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    // "Yes" adopts the draft's date range, updates both labels and loads the
                    // draft's pages through the same steps as a network load.
                    handleTime(babyBookInfo.getBeginDate(), babyBookInfo.getEndDate());
                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                    allCells.clear();
                    bookPages = babyBookInfo.getBookPages();
                    totalCellSize = getCellSize(bookPages);
                    pageSize = babyBookInfo.getTotalPage();
                    getBookBaseInfo();
                }
            });
            // Touching outside does not dismiss this dialog, so the user answers through one of
            // its buttons.
            babyBookDraftTipsDialog.setCanceledOnTouchOutside(false);
            babyBookDraftTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        babyBookDraftTipsDialog.show();
    }

    /**
     * 页数多余 80dialog
     */
    private void showBabyBookPageOver80Dialog() {
        if (babyBookPageOver80Dialog == null) {
            TowBtnDialogCreator towBtnDialogCreator = new TowBtnDialogCreator();
            babyBookPageOver80Dialog = towBtnDialogCreator.createDialog(context, "宝贝小贴士", "太多啦，每次最多打印80页，调整一下日期范围吧", "我知道了", "调整日期", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {

                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    // "Adjust date" returns to the cover, the only index where the date labels
                    // open pickers.
                    sbProgress.setProgress(0);
                    cvBabyBook.setCurrentIndex(0);
                }
            });
            babyBookPageOver80Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        babyBookPageOver80Dialog.show();
    }

    /**
     * 页数不足 24页dialog
     */
    private void showBabyBookPageLack24Dialog() {
        if (babyBookPageLack24Dialog == null) {
            TowBtnDialogCreator towBtnDialogCreator = new TowBtnDialogCreator();
            babyBookPageLack24Dialog = towBtnDialogCreator.createDialog(context, "宝贝小贴士", "您选择的内容不足24页，需要更多才能打印", "发布更多日志", "调整日期", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {
                    // "Publish more" opens the publish screen; when it returns OK,
                    // onActivityResult registers the refresh receiver.
                    Intent intent = new Intent(context, BrisaniaPublishActivity.class);
                    startActivityForResult(intent, REQ_PUBLISH_DIARY);
                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    sbProgress.setProgress(0);
                    cvBabyBook.setCurrentIndex(0);
                }
            });
            babyBookPageLack24Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        babyBookPageLack24Dialog.show();
    }

    /**
     * 显示替换图片dialog
     */
    private void showReplacePicDialog() {
        if (replacePicDialog == null) {
            TowBtnDialogCreator dialogCreator = new TowBtnDialogCreator();
            replacePicDialog = dialogCreator.createDialog(context, "宝贝小贴士", "亲，是否要替换本张图片？", "否", "是", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {

                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    //选择图片
                    jumpToLocalPic();
                }
            });
        }
        // Built once; the same dialog is shown for every replacement tap, and position already
        // holds the tapped index.
        replacePicDialog.show();
    }

    /**
     * 未更换照片显示dialog
     */
    private void showUnablePicDialog(int picSize) {
        if (unablePicDialog == null) {
            // The creator is kept in a field so that later calls only update the message with the
            // new count, for example from 3 to 1 after two replacements.
            dialogCreator = new TowBtnDialogCreator();
            unablePicDialog = dialogCreator.createDialog(context, "宝贝小贴士", String.format("有%d张照片的分辨率不满足打印条件,更换后方可购买", picSize), "知道了", "去更换", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {
                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    // "Go replace" moves both the curl view and the seek bar to the first flagged
                    // page.
                    cvBabyBook.setCurrentIndex(firstIndex);
                    sbProgress.setProgress(firstIndex);
                }
            });
        } else {
            if (dialogCreator != null) {
                dialogCreator.setDescription(String.format("有%d张照片的分辨率不满足打印条件,更换后方可购买", picSize));
            }
        }
        unablePicDialog.show();
    }

    /**
     * 获取cellSize
     */
    private int getCellSize(List<BookPage> bookPages) {
        // Counts two cells per page and one less when the last page has a page size of 1: five
        // pages ending in a single-size page give 10 - 1 = 9. An empty list gives 0 without
        // reading a last page.
        int totalSize = 0;
        totalSize = bookPages.size() * 2;
        if (totalSize > 0 && bookPages.get(bookPages.size() - 1).getPageSize() == 1) {
            totalSize--;
        }
        return totalSize;
    }

    /**
     * 进入到相册
     */
    private void jumpToLocalPic() {
        // Opens an image picker with request code 11; if no app can handle it, the exception is
        // printed and nothing else happens.
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享pop
     */
    private void showSharePop() {
        // Built once. Each handler reads the share fields when it is tapped, so later values such
        // as the shareUrl set by getBookBaseInfo are used; the trailing 0 or 1 is what separates
        // shareWeChat from shareFriends.
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(context);
            sharePopupWindow.setOnShareListener(new SharePopupWindow.OnShareListener() {
                @Override
                public void shareQQ() {
                    CustomShareUtils.sendToQQ(context, shareTitle, shareContent, shareUrl, shareImageUrl, false);
                }

                @Override
                public void shareWeChat() {
                    CustomShareUtils.sendToWeixin(context, shareTitle, shareContent, shareUrl, shareImageUrl, false, 0);
                }

                @Override
                public void shareFriends() {
                    CustomShareUtils.sendToWeixin(context, shareTitle, shareContent, shareUrl, shareImageUrl, false, 1);
                }

                @Override
                public void shareSina() {
                    CustomShareUtils.sendToSina(context, shareTitle, shareContent, shareUrl, shareImageUrl, false);
                }

                @Override
                public void onCancel() {

                }
            });
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        sharePopupWindow.showPopWindow(findViewById(R.id.baby_book_detail_main));
    }

    /**
     * 背景加载
     */
    private void handleBackgrounds(final BabyBookTheme babyBookTheme, final boolean isChange) {
        // The background step loads each theme background synchronously with a size suffix on its
        // URL; a null theme or an empty URL list gives no backgrounds. The step also stores the
        // list on babyBookBaseInfo. The post step runs on the main thread: with isChange it only
        // refreshes the curl view; otherwise it resets allCells and isFinish and starts converting
        // pages.
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... strings) {
                List<Bitmap> backgrounds = new ArrayList<>();
                if (babyBookTheme != null) {
                    List<String> backgroundUrls = babyBookTheme.getBackGroundUrls();
                    if (backgroundUrls != null && backgroundUrls.size() > 0) {
                        for (String backgroundUrl : backgroundUrls) {
                            backgrounds.add(imageLoader.loadImageSync(backgroundUrl + "/150x150", BrisaniaApplication.getDefaultOptions()));
                        }
                    }
                }
                //设置背景
                babyBookBaseInfo.setBackgrounds(backgrounds);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                //设置curlView数据
                if (isChange) {
                    cvBabyBook.refresh();
                } else {
                    allCells.clear();
                    isFinish = false;
                    // With more than ten pages, only the first ten are converted now and
                    // handleBook queues the rest; for example, pageSize 23 starts with pages 0 to
                    // 9.
                    if (pageSize > PER_PAGE_SIZE) { //如果日志很多，则分页载入
                        final List<BookPage> list = new ArrayList<>();
                        for (int i = 0; i < PER_PAGE_SIZE; i++) {
                            list.add(bookPages.get(i));
                        }
                        handlePageCurl(list);
                    } else {
                        handlePageCurl(bookPages);
                    }
                }
            }
        }.execute();
    }

    /**
     * 处理每一页加载显示
     */
    private void handlePageCurl(final List<BookPage> list) {
        // Converts the given pages to cells in the background, then on the main thread hides the
        // empty view, dismisses loading and adds the cells to the view.
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... strs) {
                getBabyBookCell(list);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                tvEmpty.setVisibility(View.GONE);
                dismissProgressDialog();
                //curSize 标记书页更新
                if (curSize == 0) {
                    curSize++;
                    initCV();
                    allCells.addAll(babyBookCells);
                    // handleBook queues the next chunk only after this one has been added, so
                    // chunks load one at a time and in order.
                    handleBook();
                } else {
                    allCells.addAll(babyBookCells);
                    adapterV2.addData(babyBookCells);
                    curSize++;
                    handleBook();
                }

            }
        }.execute();
    }

    /**
     * 书页处理
     */
    private void handleBook() {
        // With pageSize 23: at curSize 1, 10 < 23 and 13 pages remain, so pages 10 to 19 load; at
        // curSize 2, 3 remain, so pages 20 to 22 load; at curSize 3, 30 >= 23 and isFinish is set.
        // A book of ten pages or fewer finishes at curSize 1.
        if (curSize * PER_PAGE_SIZE < pageSize) {
            if (pageSize - curSize * PER_PAGE_SIZE >= PER_PAGE_SIZE) {
                List<BookPage> bookPages_to = new ArrayList<>();
                for (int i = curSize * PER_PAGE_SIZE; i < curSize * PER_PAGE_SIZE + PER_PAGE_SIZE; i++) {
                    bookPages_to.add(bookPages.get(i));
                }
                handlePageCurl(bookPages_to);
            } else {
                List<BookPage> bookPages_to = new ArrayList<>();
                for (int i = curSize * PER_PAGE_SIZE; i < pageSize; i++) {
                    bookPages_to.add(bookPages.get(i));
                }
                handlePageCurl(bookPages_to);
            }
        } else {
            isFinish = true;
        }
    }

    /*宝贝书模板背景*/
    private void getThemeBackground(final boolean isChange) {
        // The theme id is read from babyBookBaseInfo, so getBookBaseInfo or templateChange must
        // have set it first. The response's "theme" object is parsed with unknown properties
        // ignored. A parse failure or network error falls back to converting babyBookInfo's pages
        // without backgrounds, and creates an empty BabyBookInfo first if none exists.
        String url = String.format("http://www.babybook.example/api/book/theme?id=%s", babyBookBaseInfo.getTheme());
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    JSONObject theme = jsonObject.getJSONObject("theme");
                    BabyBookTheme babyBookTheme = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(theme.toString(), BabyBookTheme.class);
                    //处理背景
                    handleBackgrounds(babyBookTheme, isChange);
                } catch (Exception e) {
                    if (babyBookInfo == null) {
                        babyBookInfo = new BabyBookInfo();
                    }
                    handlePageCurl(babyBookInfo.getBookPages());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (babyBookInfo == null) {
                    babyBookInfo = new BabyBookInfo();
                }
                handlePageCurl(babyBookInfo.getBookPages());
                volleyError.printStackTrace();
            }
        });
        brisaniaHttpGet.setTag("getThemeBackground");
        BrisaniaVolley.addRequest(brisaniaHttpGet);
    }

    /**
     * 通过uid、startTime、endTime 获取书页
     */
    private void getBookInfoFromMouth(String startTime, String endTime) {
        showLoadingProgressDialog();
        // Asks the server to generate a book for uid, tid and the two date strings. On a parse
        // failure, the previous babyBookInfo is kept, or an empty one is created when there is
        // none. The page state is then reset from it and getBookBaseInfo builds the cover.
        String url = String.format("http://www.babybook.example/api/book/generate?uid=%s&tid=%s&beginDate=%s&endDate=%s&p=%s&s=%s", uid, tid, startTime, endTime, 1, -1);
        BrisaniaHttpGet babyBookCellRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CustomLog.e(TAG, String.format("response: %s", response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = jsonObject.getJSONObject("result");
                    babyBookInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(result.toString(), BabyBookInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyBookInfo == null) {
                    babyBookInfo = new BabyBookInfo();
                }
                allCells.clear();
                bookPages = babyBookInfo.getBookPages();
                totalCellSize = getCellSize(bookPages);
                pageSize = babyBookInfo.getTotalPage();
                //封面信息
                getBookBaseInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, the cover data is not rebuilt; the existing pages are
                // converted again so that the loading dialog is dismissed.
                CustomLog.e(TAG, "getBookInfoFromMouth: onErrorResponse");
                if (babyBookInfo == null) {
                    babyBookInfo = new BabyBookInfo();
                }
                handlePageCurl(babyBookInfo.getBookPages());
                volleyError.printStackTrace();
            }
        });
        babyBookCellRequest.setTag("getBookInfoFromMouth");
        BrisaniaVolley.addRequest(babyBookCellRequest);
    }

    /**
     * 草稿
     */
    private void getBookDraft() {
        showLoadingProgressDialog();
        String draftUrl = String.format("http://www.babybook.example/api/book/draft?uid=%s&tid=%s", uid, tid);
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet(draftUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "result" can be something other than an object, in which case babyBookInfo
                    // stays as it was. Only a draft that has pages opens the continue-editing
                    // dialog; otherwise the book is generated from the current dates.
                    if (jsonObject.get("result") instanceof JSONObject) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        babyBookInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                                .readValue(result.toString(), BabyBookInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyBookInfo != null && babyBookInfo.getBookPages() != null && babyBookInfo.getBookPages().size() != 0) {
                    showBabyBookDraftTipsDialog();
                } else {
                    getBookInfoFromMouth(startTime, endTime);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (babyBookInfo == null) {
                    babyBookInfo = new BabyBookInfo();
                }
                handlePageCurl(babyBookInfo.getBookPages());
                volleyError.printStackTrace();
            }
        });
        brisaniaHttpGet.setTag("getBookDraft");
        BrisaniaVolley.addRequest(brisaniaHttpGet);
    }

    /**
     * 通过bookId查询宝贝书
     */
    private void getBookInfoFromId(int bookId) {
        showLoadingProgressDialog();
        // Loads a saved book by id; bookId is 0 unless the intent marked the book as bought.
        String bookUrl = String.format("http://www.babybook.example/api/book?uid=%s&id=%s", uid, bookId);
        CustomLog.e(TAG, "bookId: " + bookId);
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet(bookUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = jsonObject.getJSONObject("result");
                    babyBookInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(result.toString(), BabyBookInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyBookInfo == null) {
                    babyBookInfo = new BabyBookInfo();
                }
                allCells.clear();
                bookPages = babyBookInfo.getBookPages();
                totalCellSize = getCellSize(bookPages);
                pageSize = babyBookInfo.getTotalPage();
                //封面信息
                getBookBaseInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (babyBookInfo == null) {
                    babyBookInfo = new BabyBookInfo();
                }
                handlePageCurl(babyBookInfo.getBookPages());
                volleyError.printStackTrace();
            }
        });
        brisaniaHttpGet.setTag("getBookInfoFromId");
        BrisaniaVolley.addRequest(brisaniaHttpGet);
    }

    private void getBabyBookThemes() {
        // The theme list is replaced in place only when the response parses; a network or parse
        // error leaves the current list as it is.
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet("http://www.babybook.example/api/book/theme/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                List<BabyBookTheme> babyBookThemeList;
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    JSONArray result = jsonObject.getJSONArray("result");
                    babyBookThemeList = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(result.toString(), new TypeReference<List<BabyBookTheme>>() {
                            });
                    if (babyBookThemeList != null) {
                        babyBookThemes.clear();
                        babyBookThemes.addAll(babyBookThemeList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        brisaniaHttpGet.setTag("getThemes");
        BrisaniaVolley.addRequest(brisaniaHttpGet);
    }

    /**
     * 上传图片
     *
     * @param path    上传的图片
     * @param id      该图片的id
     * @param photDate 图片日的时间
     */
    private void UploadPic(final String path, long photDate, long id) {
        // A null path sends nothing. Otherwise the photo is compressed into a fixed file in the
        // external cache, which each upload overwrites.
        String txt_url = "http://www.babybook.example/api/book/item/change/pic";
        if (null != path) {
            String aim = getExternalCacheDir() + "/bookTest.png";

            // 压缩图片
            BrisaniaHelper.getCompressBookImage(path, aim);

            RequestParams params = new RequestParams(txt_url);

            // The multipart body carries the cell id, uid, tid, the photo time and the compressed
            // file typed as PNG; the headers carry the stored access codes.
            params.addBodyParameter("id", id + "");
            params.addBodyParameter("uid", uid + "");
            params.addBodyParameter("tid", tid + "");
            params.addBodyParameter("photoDate", photDate + "");
            params.addBodyParameter("file", new File(aim), "image/png");

            params.addHeader("Ucenter-Authorization", "YOUR_UCENTER_AUTHORIZATION");
            params.addHeader("Ucenter-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));
            params.addHeader("Ucenter-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
            params.addHeader("User-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));
            params.addHeader("User-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
            params.addHeader("User-Agent", "Android/" + Build.VERSION.SDK_INT);
            params.addHeader("Connection", "Close");

            x.http().post(params, new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (DebugConfig.debug) {
                            Log.v("Log", TAG + "--onSuccess ~~~ " + result);
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or false status reads as rejection, and the size-mismatch
                        // toast is shown.
                        boolean status = jsonObject.optBoolean("status");
                        if (status) { //成功
                            // On success, the cell at position is updated in place with the local
                            // file URL, a bitmap decoded at reduced scale and, when decoding
                            // worked, its dimensions. delFlag 0 means getUnablePics no longer
                            // counts the cell and onItemClick ignores it.
                            replaceCell = allCells.get(position);
                            replaceCell.setImageUrl("file://" + path);
                            Bitmap bitmap = BitmapTool.compressBitmapByScale(path, 4);
                            replaceCell.setImageBitmap(bitmap);

                            if (bitmap != null) {
                                replaceCell.setWidth(bitmap.getWidth());
                                replaceCell.setHeight(bitmap.getHeight());
                            }
                            replaceCell.setDelFlag(0);
                            //局部刷新
                            adapterV2.picChange(position, replaceCell);
                            allCells.set(position, replaceCell);
                            cvBabyBook.refresh();
                            PromptTool.showBrisaniaCenterToast(context, "图片替换成功");
                        } else {
                            PromptTool.showBrisaniaCenterToast(context, "上传图片尺寸不符合，请重新上传");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Loading is dismissed after success, rejection or a parse exception alike.
                    dismissProgressDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissProgressDialog();
                    // A failed request only dismisses loading and shows the network toast; the
                    // cell stays flagged.
                    PromptTool.showNetWorkToast(context, R.string.bad_network);
                }

                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Only the "FRESH" option acts: it clears the summary text, resets curSize and regenerates the
     * book for the current dates. A missing or different option is ignored.
     */
    private class BabyBookDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("Option") != null) {
                String option = intent.getStringExtra("Option");
                switch (option) {
                    case "FRESH":
                        tvBabyBookPreview.setText("");
                        curSize = 0;
                        getBookInfoFromMouth(startTime, endTime);
                        break;
                }
            }
        }
    }

}
