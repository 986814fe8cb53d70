/*
 * Shows a baby book as a two-page curl view and lets the user change its date range or theme, then
 * share or buy it. On create it reads the book id, purchase flag and draft entity from the intent
 * and loads the book by id. Each server response runs getBookBaseInfo, then getThemeBackground,
 * then handleBackgrounds, then handlePageCurl, which turns the pages into cells ten pages at a
 * time and chains itself until every page is added. The fields bookPages, pageSize, totalCellSize
 * and curSize are shared by these steps, so curSize must be reset to zero before a reload so that
 * the first batch rebuilds the adapter. The seek bar and the curl view follow each other's
 * position, and isDrag decides which one leads.
 */
package com.brisania.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.BabyBookDetailAdapterV2;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.TowBtnDialogCreator;
import com.brisania.data.AllBabyView;
import com.brisania.data.BookView;
import com.brisania.entity.BabyBookBaseInfo;
import com.brisania.entity.BabyBookCell;
import com.brisania.entity.BabyBookCellRemote;
import com.brisania.entity.BabyBookInfo;
import com.brisania.entity.BabyBookTheme;
import com.brisania.entity.BookDraftEntity;
import com.brisania.entity.BookPage;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.view.SeekBarWithTips;
import com.brisania.widget.SharePopupWindow;
import com.brisania.widgets.curl.CurlView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class BabyBookScanActivity extends BrisaniaBase implements View.OnClickListener {
    /**
     * Tag for the log line written when the book is requested by id.
     */
    private final String TAG = BabyBookScanActivity.class.getSimpleName();
    private TextView tvBack, tvShare, tvBuy, templateTv, tvTips, tvEmpty;
    private TextView tvName, tvStartTime, tvEndTime, tvBabyBookPreview, tvTo;
    private SeekBarWithTips sbProgress;
    private CurlView cvBabyBook;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;

    /**
     * Date parts of the chosen range, with months held 1-based; showDateDialog converts them to
     * the 0-based months DatePickerDialog expects.
     */
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * uid and tid come from preferences and go into the request URLs; themeId stays 0 until a
     * template is picked, and while it is 0 getBookBaseInfo falls back to the book's own theme id.
     */
    private long uid, tid, themeId;
    /**
     * Cell count from getCellSize, passed to the adapter when the curl view is first built.
     */
    private int totalCellSize = 0;
    /**
     * Total page count reported by the server; it bounds the batch slicing and is checked against
     * the 24 to 80 page range before buying.
     */
    private int pageSize = 0;
    /**
     * Number of ten-page batches already handed to the curl view; 0 means the next finished batch
     * creates a new adapter instead of appending.
     */
    private int curSize = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String startTime, endTime;
    private AllBabyView allBabyView;
    private List<BabyBookCell> babyBookCells; // 每个Cell的缓存
    private List<BookPage> bookPages; // 远程获取下来的page缓存
    private BabyBookBaseInfo babyBookBaseInfo;
    private BabyBookInfo babyBookInfo;
    private Context context;
    private SharePopupWindow sharePopupWindow;
    private BabyBookDetailAdapterV2 adapterV2;
    /**
     * Built lazily on first use and reused on later clicks.
     */
    private Dialog babyBookPageOver80Dialog, babyBookPageLack24Dialog;
    /**
     * backgrounds is the string returned by the template screen and forwarded to the buy screen
     * only when it is set.
     */
    private String shareUrl, shareTitle, shareContent, shareImageUrl, backgrounds;
    /**
     * When true, the template and date controls are hidden and the share button may be shown.
     */
    private boolean isBuy;
    /**
     * Request code for the template picker; the buy screen uses the literal 236.
     */
    private static final int REQ_CHOOSE_TEMPLATE = 0xE9;
    /**
     * Set when the user touches the seek bar so that progress changes move the curl view; cleared
     * by page flips so the seek bar updates they cause do not move the curl view again.
     */
    private boolean isDrag = false;
    private BookDraftEntity bookDraftEntity;
    private BookView bookView;


    /**
     * Views must be bound before initData, because initData writes to them and starts the first
     * network load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_book_detail);
        initView();
        initData();
        initEvent();
    }

    /**
     * The curl view is paused and resumed together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        cvBabyBook.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cvBabyBook.onResume();
    }

    @Override
    public void onClick(View v) {
        // Clicks that DoubleClickUtils reports as fast repeats are ignored.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_share:
                    showSharePop();
                    break;
                case R.id.tv_end_time:
                    showDateDialog(endYear, endMonth, endDay, false);
                    break;
                case R.id.tv_start_time:
                    showDateDialog(startYear, startMonth, startDay, true);
                    break;
                case R.id.template_tv:
                    // The template button does nothing until the first load has built the base
                    // info, since its theme id is passed to the picker.
                    if (babyBookBaseInfo == null)
                        break;
                    Intent intentToTemplate = new Intent(this, BabyBookTemplateActivity.class);
                    intentToTemplate.putExtra("themeId", (long) babyBookBaseInfo.getTheme());
                    startActivityForResult(intentToTemplate, REQ_CHOOSE_TEMPLATE);
                    break;
                case R.id.tv_buy:
                    // Only books of 24 to 80 pages inclusive can be bought; for example 81 pages
                    // shows the over-80 dialog, 23 shows the under-24 dialog, and 24 or 80 opens
                    // the buy screen.
                    if (pageSize > 80) {
                        showBabyBookPageOver80Dialog();
                    } else if (pageSize < 24) {
                        showBabyBookPageLack24Dialog();
                    } else {
                        Intent intent = new Intent(this, BabyBookBuyActivity.class);
                        intent.putExtra("bookTitle", babyBookInfo.getTitle());
                        intent.putExtra("totalPage", pageSize);
                        intent.putExtra("bookId", babyBookInfo.getId());
                        intent.putExtra("themeId", themeId);
                        if (backgrounds != null)
                            intent.putExtra("backgrounds", backgrounds);
                        // 236 is matched in onActivityResult to close this screen with RESULT_OK
                        // after a purchase.
                        startActivityForResult(intent, 236);
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // The seek bar's tip is removed both here and in onDestroy before the screen goes away.
        sbProgress.removeTips();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        sbProgress.removeTips();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and the template branch reads extras from data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CHOOSE_TEMPLATE:
                    sbProgress.removeTips();
                    showLoadingProgressDialog();
                    // Applies the picked theme, resets curSize and the curl view to the start, and
                    // reloads only the theme backgrounds; the cached bookPages are rebuilt into a
                    // new adapter by the first batch.
                    themeId = data.getLongExtra("themeId", 0l);
                    backgrounds = data.getStringExtra("backgrounds");
                    babyBookBaseInfo.setTheme((int) themeId);
                    curSize = 0;
                    cvBabyBook.setCurrentIndex(0);
                    getThemeBackground();
                    break;
                case 236: // 购买成功
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        templateTv = (TextView) findViewById(R.id.template_tv);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvTo = (TextView) findViewById(R.id.tv_to);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvBabyBookPreview = (TextView) findViewById(R.id.tv_baby_book_preview);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        sbProgress = (SeekBarWithTips) findViewById(R.id.sb_progress);
        cvBabyBook = (CurlView) findViewById(R.id.cv_baby_book);
    }

    private void initData() {
        // Used to parse endTime when limiting the start date picker.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        context = this;
        // The book id defaults to 0 when the intent has none.
        int bookId = getIntent().getIntExtra("bookId", 0);
        isBuy = getIntent().getBooleanExtra("isBuy", false);
        // The draft entity is dereferenced below for its begin and end dates, so the caller must
        // supply it.
        bookDraftEntity = (BookDraftEntity) getIntent().getSerializableExtra("bookDraftEntity");

        uid = PreferencesUtils.getLong(context, "uid", 0l);
        tid = PreferencesUtils.getLong(context, "tid", 0l);
        try {
            // The baby's profile is read from a JSON string in preferences with unknown fields
            // ignored; on an IOException an empty AllBabyView is used instead.
            allBabyView = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(PreferencesUtils.getString(context, "TimelineView"), AllBabyView.class);
        } catch (IOException e) {
            allBabyView = new AllBabyView();
            e.printStackTrace();
        }
        tvName.setText(allBabyView.getName() + "的宝贝书");

        // A date is split on "-", and only a value with exactly three parts fills the year, month
        // and day fields; otherwise they keep their previous values.
        startTime = "" + bookDraftEntity.getBeginDate();
        String[] sTime = startTime.split("-");
        if (sTime.length == 3) {
            startYear = Integer.parseInt(sTime[0]);
            startMonth = Integer.parseInt(sTime[1]);
            startDay = Integer.parseInt(sTime[2]);
        }
        endTime = "" + bookDraftEntity.getEndDate();
        String[] eTime = endTime.split("-");
        if (eTime.length == 3) {
            endYear = Integer.parseInt(eTime[0]);
            endMonth = Integer.parseInt(eTime[1]);
            endDay = Integer.parseInt(eTime[2]);
        }
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        // Progress 0 is the cover, so the label starts as the cover text.
        sbProgress.setSeekBarText("封面");
        // A bought book cannot have its template or date range changed.
        if (isBuy) {
            templateTv.setVisibility(View.INVISIBLE);
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
            tvTo.setVisibility(View.INVISIBLE);
        }
        // The rest of the setup continues in the response handler of this request.
        getBookInfoFromId(bookId);
    }

    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        templateTv.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user-driven progress moves the curl view; progress set from a page flip
                // arrives with isDrag already false.
                if (isDrag) {
                    cvBabyBook.setCurrentIndex(progress);
                }
                if (progress == 0) {
                    sbProgress.setSeekBarText("封面");
                } else if (progress == 1) {
                    sbProgress.setSeekBarText("" + 1);
                } else if (progress == sbProgress.getMax() - 1) {
                    sbProgress.setSeekBarText("" + (sbProgress.getMax() - 2) * 2);
                } else if (progress == sbProgress.getMax()) {
                    sbProgress.setSeekBarText("封底");
                } else {
                    int startIndex = (progress - 1) * 2;
                    sbProgress.setSeekBarText(startIndex + "～" + (startIndex + 1));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isDrag stays true after the touch ends, because onStopTrackingTouch does
                // nothing; it is cleared only by the next page flip.
                isDrag = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A page flip in either direction clears isDrag first so that setProgress updates only the
        // label and not the curl view.
        cvBabyBook.setOnCurlLeftListener(new CurlView.OnCurlLeftListener() {
            @Override
            public void onCurlLeft(int currentIndex) {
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
    }

    /**
     * The dialog's right button jumps both the seek bar and the curl view back to the cover, and
     * its left button only closes it; the seek bar tip is hidden while the dialog is shown and
     * restored on dismiss.
     */
    private void showBabyBookPageOver80Dialog() {
        if (babyBookPageOver80Dialog == null) {
            TowBtnDialogCreator creator = new TowBtnDialogCreator();
            babyBookPageOver80Dialog = creator.createDialog(context, "宝贝小贴士", "您的照片和日志超过80页无法打印宝贝书", "我知道了", "调整日期", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {
                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    sbProgress.addTips();
                    sbProgress.setProgress(0);
                    cvBabyBook.setCurrentIndex(0);
                }
            });
            babyBookPageOver80Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        babyBookPageOver80Dialog.show();
    }

    private void showBabyBookPageLack24Dialog() {
        if (babyBookPageLack24Dialog == null) {
            TowBtnDialogCreator creator = new TowBtnDialogCreator();
            babyBookPageLack24Dialog = creator.createDialog(context, "宝贝小贴士", "您的照片和日志不足24页无法打印宝贝书，再多发一些日志吧", "发布更多日志", "调整日期", new TowBtnDialogCreator.OnLeftListener() {
                @Override
                public void onLeft() {
                    // The left button of the under-24 dialog opens the publish screen so the user
                    // can add more posts.
                    Intent intent = new Intent(context, BrisaniaPublishActivity.class);
                    startActivity(intent);
                }
            }, new TowBtnDialogCreator.OnRightListener() {
                @Override
                public void onRight() {
                    // The right button returns both the seek bar and the curl view to the cover,
                    // as in the over-80 dialog.
                    sbProgress.addTips();
                    sbProgress.setProgress(0);
                    cvBabyBook.setCurrentIndex(0);
                }
            });
            babyBookPageLack24Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    sbProgress.addTips();
                }
            });
        }
        sbProgress.removeTips();
        babyBookPageLack24Dialog.show();
    }

    /**
     * The start picker cannot go past the current end date, parsed with dateFormat, and falls back
     * to today when parsing fails; the end picker cannot go past today.
     */
    private void showDateDialog(int year, int month, int day, final boolean isStart) {
        sbProgress.removeTips();
        datePickerDialog = new DatePickerDialog(context, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                onDateChoose(year, monthOfYear, dayOfMonth, isStart);
            }
        }, year, month - 1, day);
        if (isStart) {
            try {
                Date date = dateFormat.parse(endTime);
                datePickerDialog.getDatePicker().setMaxDate(date.getTime());
            } catch (ParseException e) {
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                e.printStackTrace();
            }
        } else {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sbProgress.addTips();
            }
        });
        datePickerDialog.show();
    }

    /**
     * Stores the picked month back as 1-based and rebuilds the date string without zero padding;
     * that string is what the generate request and the start picker's limit receive.
     */
    private void onDateChoose(int year, int monthOfYear, int dayOfMonth, boolean isStart) {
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
        // The preview text is cleared until the new totals arrive, and curSize is reset so the
        // reload builds a new adapter.
        tvBabyBookPreview.setText("");
        curSize = 0;
        getBookInfoFromMouth(startTime, endTime);
    }

    /**
     * Replaces babyBookCells with the cells of the given pages only, so the list holds one batch
     * at a time and stays empty for null input. A diary date is shown only when it is longer than
     * five characters, and each image thumbnail is loaded synchronously from the picture URL plus
     * "/125x125", so this must run off the main thread, as the batch task does.
     */
    private void getBabyBookCell(List<BookPage> bookPages) {
        babyBookCells = new ArrayList<>();
        BabyBookCell babyBookCell;
        if (bookPages != null) {
            for (BookPage bookPage : bookPages) {
                for (BabyBookCellRemote babyBookCellRemote : bookPage.getItemList()) {
                    babyBookCell = new BabyBookCell();
                    if (babyBookCellRemote.getDiaryDate() != null && babyBookCellRemote.getDiaryDate().length() > 5) {
                        babyBookCell.setShowTime(true);
                        babyBookCell.setTime(babyBookCellRemote.getDiaryDate());
                    } else
                        babyBookCell.setShowTime(false);
                    babyBookCell.setCategory(babyBookCellRemote.getCategory());
                    babyBookCell.setImageUrl(babyBookCellRemote.getPicUrl());
                    babyBookCell.setContent(babyBookCellRemote.getBookStr());
                    if (babyBookCellRemote.getPicUrl() != null)
                        babyBookCell.setImageBitmap(imageLoader.loadImageSync(babyBookCellRemote.getPicUrl() + "/125x125", BrisaniaApplication.getDefaultOptions()));
                    babyBookCells.add(babyBookCell);
                }
            }
        }
    }

    /**
     * Takes the theme from themeId when a template was picked, otherwise from the book, and fills
     * the share fields and the totals text. The share button is shown only for a bought book with
     * a non-empty share URL, and loading the theme backgrounds then continues the chain.
     */
    private void getBookBaseInfo() {
        babyBookBaseInfo = new BabyBookBaseInfo();
        babyBookBaseInfo.setTheme(themeId != 0 ? (int) themeId : babyBookInfo.getBookThemeId());
        babyBookBaseInfo.setName(allBabyView.getName());
        babyBookBaseInfo.setTotalDiary("" + babyBookInfo.getTotalDiary());
        babyBookBaseInfo.setTotalPage("" + babyBookInfo.getTotalPage());
        shareTitle = babyBookBaseInfo.getName() + "的宝贝书"; // 分享的标题
        shareContent = "印象宝贝";
        shareUrl = babyBookInfo.getShareUrl();
        shareImageUrl = babyBookInfo.getTitlePage();
        if (isBuy && shareUrl != null && shareUrl.length() > 0)
            tvShare.setVisibility(View.VISIBLE);
        else
            tvShare.setVisibility(View.GONE);
        tvBabyBookPreview.setText("共" + babyBookBaseInfo.getTotalDiary() + "篇日志，生成" + babyBookBaseInfo.getTotalPage() + "页宝贝书");
        getThemeBackground();
    }

    /**
     * The seek bar's max is set to the adapter's page count so that seek bar positions and curl
     * view indexes stay equal.
     */
    private void initCV() {
        adapterV2 = new BabyBookDetailAdapterV2(context, babyBookCells, babyBookBaseInfo, totalCellSize, false);
        cvBabyBook.setViewMode(CurlView.SHOW_TWO_PAGES);
        cvBabyBook.setMargins(0.07f, 0.04f, 0.07f, 0.17f);
        cvBabyBook.setPageProvider(adapterV2);
        cvBabyBook.setCurrentIndex(0);

        sbProgress.addTips();
        sbProgress.setMax(adapterV2.getPageCount());
        sbProgress.setProgress(0);
    }

    /**
     * Counts two cells per page and one fewer when the last page holds a single cell; for example
     * 5 pages ending in a one-cell page give 10 - 1 = 9, and an empty list gives 0. The list must
     * not be null.
     */
    private int getCellSize(List<BookPage> bookPages) {
        int size = bookPages.size() * 2;
        if (size > 0 && bookPages.get(bookPages.size() - 1).getPageSize() == 1)
            size--;
        return size;
    }

    /**
     * The popup is built once; the two WeChat targets differ only in the last argument, 0 or 1,
     * and all four targets send the same title, text, link and image.
     */
    private void showSharePop() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(context);
            sharePopupWindow.setOnShareListener(new SharePopupWindow.OnShareListener() {
                @Override
                public void shareWeChat() {
                    CustomShareUtils.sendToWeixin(context, shareTitle, shareContent, shareUrl, shareImageUrl, false, 0);
                }

                @Override
                public void shareFriends() {
                    CustomShareUtils.sendToWeixin(context, shareTitle, shareContent, shareUrl, shareImageUrl, false, 1);

                }

                @Override
                public void shareQQ() {
                    CustomShareUtils.sendToQQ(context, shareTitle, shareContent, shareUrl, shareImageUrl, false);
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
        sharePopupWindow.showPopWindow(findViewById(R.id.baby_book_detail_main));
        sbProgress.removeTips();
    }

    /**
     * 处理每页的背景
     *
     * @param babyBookTheme
     */
    private void handleBackgrounds(final BabyBookTheme babyBookTheme) {
        // Runs in the background, loading each theme background synchronously from its URL plus
        // "/150x150" and storing the list on the base info, which stays empty when the theme is
        // null. Back on the main thread it starts the first batch of at most ten pages.
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... strings) {
                List<Bitmap> backgrounds = new ArrayList<Bitmap>();
                if (babyBookTheme != null) {
                    List<String> backgroundUrls = babyBookTheme.getBackGroundUrls();
                    if (backgroundUrls != null && backgroundUrls.size() > 0) {
                        for (String backgroundUrl : backgroundUrls) {
                            backgrounds.add(imageLoader.loadImageSync(backgroundUrl + "/150x150", BrisaniaApplication.getDefaultOptions()));
                        }
                    }
                }
                babyBookBaseInfo.setBackgrounds(backgrounds);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // 初始加载10页
                if (pageSize > 10) {
                    List<BookPage> list = new ArrayList<BookPage>();
                    for (int i = 0; i < 10; i++) {
                        list.add(bookPages.get(i));
                    }
                    handlePageCurl(list);
                } else {
                    handlePageCurl(bookPages);
                }
            }
        }.execute();
    }

    /**
     * 通过PageCurl的方式分批加载页面，每批10页
     *
     * @param list
     */
    private void handlePageCurl(final List<BookPage> list) {
        // Builds the cells for one batch in the background; on the main thread the first batch
        // (curSize 0) creates the adapter through initCV, and later batches are appended to it. It
        // then slices the next range from curSize*10 up to the smaller of curSize*10+10 and
        // pageSize; for example 23 pages run as 0 to 9, 10 to 19 and 20 to 22, stopping once
        // curSize is 3 because 30 is not below 23. Batches run one after another, so the shared
        // babyBookCells list is read before the next batch replaces it.
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strs) {
                getBabyBookCell(list);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // The empty text and the loading dialog are cleared after each batch.
                tvEmpty.setVisibility(View.GONE);
                dismissProgressDialog();
                if (curSize == 0) {
                    curSize++;
                    initCV();
                    if (curSize * 10 < pageSize) {
                        List<BookPage> diaryViewList = new ArrayList<>();
                        if (pageSize - curSize * 10 >= 10) {
                            for (int i = curSize * 10; i < curSize * 10 + 10; i++) {
                                diaryViewList.add(bookPages.get(i));
                            }
                        } else {
                            for (int i = curSize * 10; i < pageSize; i++) {
                                diaryViewList.add(bookPages.get(i));
                            }
                        }
                        handlePageCurl(diaryViewList);
                    }
                } else {
                    adapterV2.addData(babyBookCells);
                    curSize++;
                    if (curSize * 10 < pageSize) {
                        List<BookPage> diaryViewList = new ArrayList<>();
                        if (pageSize - curSize * 10 >= 10) {
                            for (int i = curSize * 10; i < curSize * 10 + 10; i++) {
                                diaryViewList.add(bookPages.get(i));
                            }
                        } else {
                            for (int i = curSize * 10; i < pageSize; i++) {
                                diaryViewList.add(bookPages.get(i));
                            }
                        }
                        handlePageCurl(diaryViewList);
                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches the theme by the base info's theme id and reads its "theme" object with unknown
     * fields ignored. A parse failure or a network error still calls handleBackgrounds with null,
     * so the pages load without backgrounds, and babyBookInfo is set to an empty object if it was
     * null.
     */
    private void getThemeBackground() {
        String url = String.format("http://www.babybook.example/api/book/theme?id=%s", babyBookBaseInfo.getTheme());
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject object = new JSONObject(resp);
                    JSONObject theme = object.getJSONObject("theme");
                    BabyBookTheme babyBookTheme = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(theme.toString(), BabyBookTheme.class);
                    handleBackgrounds(babyBookTheme);
                } catch (Exception e) {
                    if (babyBookInfo == null)
                        babyBookInfo = new BabyBookInfo();
                    handleBackgrounds(null);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (babyBookInfo == null)
                    babyBookInfo = new BabyBookInfo();
                handleBackgrounds(null);
                volleyError.printStackTrace();
            }
        });
        // The tag identifies this request in the Volley queue.
        get.setTag("getThemeBackground");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * Asks the server to generate the book for the chosen date range with the fixed p and s values
     * shown. A response is handled the same way as in getBookInfoFromId, and an error shows the
     * previously cached pages, at most the first ten.
     */
    private void getBookInfoFromMouth(String startTime, String endTime) {
        showLoadingProgressDialog();
        String url = String.format("http://www.babybook.example/api/book/generate?uid=%s&tid=%s&beginDate=%s&endDate=%s&p=%s&s=%s", uid, tid, startTime, endTime, 1, -1);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject result = object.getJSONObject("result");
                    babyBookInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(result.toString(), BabyBookInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // babyBookInfo is assigned only when parsing succeeds, so a bad response keeps the
                // previous book, or an empty one on first load.
                if (babyBookInfo == null)
                    babyBookInfo = new BabyBookInfo();
                bookPages = babyBookInfo.getBookPages();
                totalCellSize = getCellSize(bookPages);
                pageSize = babyBookInfo.getTotalPage();
                getBookBaseInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (babyBookInfo == null)
                    babyBookInfo = new BabyBookInfo();
                handlePageCurl(pageSize > 10 ? bookPages.subList(0, 10) : bookPages);
                volleyError.printStackTrace();
            }
        });
        get.setTag("getBookInfoFromMouth");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * Loads an existing book by id. Even when the response cannot be parsed, the chain continues
     * through getBookBaseInfo with the previous or an empty BabyBookInfo, while a network error
     * skips straight to loading the pages.
     */
    private void getBookInfoFromId(int bookId) {
        showLoadingProgressDialog();
        String url = String.format("http://www.babybook.example/api/book?uid=%s&id=%s", uid, bookId);
        CustomLog.e(TAG, "bookId: " + bookId);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject result = object.getJSONObject("result");
                    babyBookInfo = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(result.toString(), BabyBookInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyBookInfo == null)
                    babyBookInfo = new BabyBookInfo();
                bookPages = babyBookInfo.getBookPages();
                totalCellSize = getCellSize(bookPages);
                pageSize = babyBookInfo.getTotalPage();
                getBookBaseInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (babyBookInfo == null)
                    babyBookInfo = new BabyBookInfo();
                // On a network error the pages are loaded from the current babyBookInfo without
                // building the base info first.
                handlePageCurl(babyBookInfo.getBookPages());
                volleyError.printStackTrace();
            }
        });
        get.setTag("getBookInfoFromId");
        BrisaniaVolley.addRequest(get);
    }
}
