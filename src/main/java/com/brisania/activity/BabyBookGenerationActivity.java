/*
 * Shows one month of diary entries as a two-page curl book and lets the user go on to generate it.
 * The activity reads the month's BookView from the launching intent and the baby's profile from
 * preferences, fetches that month's diaries over Volley, reverses them, and feeds them to
 * handlePageCurl in slices of up to ten. Each slice is turned into cells on a background
 * AsyncTask, because images are loaded synchronously there. onPostExecute then builds the adapter
 * on the first slice, appends on later ones, and chains the next slice until all are done. The
 * counters totalCellSize, diarySize and curSize are shared across that chain and are written only
 * in the response callback and in onPostExecute.
 */
package com.brisania.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.BabyBookGenerationAdapter;
import com.brisania.common.BabyBookGenerationGuideDialogCreator;
import com.brisania.data.AllBabyView;
import com.brisania.data.BookView;
import com.brisania.data.DiaryView;
import com.brisania.entity.BabyBookBaseInfo;
import com.brisania.entity.BabyBookCell;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.widgets.curl.CurlView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BabyBookGenerationActivity extends BrisaniaBase implements View.OnClickListener {
    private static final String TAG = "BabyBookGenerationActivity";
    private TextView tvBack;
    private TextView tvName;
    private TextView tvLeftTime;
    private TextView tvRecordNum;
    private TextView tvEmpty;
    private TextView tvGeneration;
    private CurlView cvBabyBook;

    /**
     * Year, month, diary count and cover id of the book being shown; read from the "bookView"
     * intent extra and dereferenced without a null check, so the launching intent must supply it.
     */
    private BookView bookView;

    private long uid;
    private long tid;
    private SimpleDateFormat dateFormat;
    private AllBabyView allBabyView;
    private Context context;
    private List<DiaryView> diaryViews;
    private List<BabyBookCell> babyBookCells;
    private BabyBookBaseInfo babyBookBaseInfo;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private BabyBookGenerationAdapter adapterV2;

    /**
     * True until the guide dialog has been dismissed once; defaults to true when the preference
     * was never written.
     */
    private boolean isGuideMode;
    private Dialog babyBookGenerationGuideDialog;

    /**
     * Number of cells the whole month will produce, counted by getCellSize before any batch is
     * built and handed to the adapter on the first batch.
     */
    private int totalCellSize = 0;
    /**
     * Count of diaries after the fetch; another batch is scheduled while curSize * 10 is below it.
     */
    private int diarySize = 0;
    /**
     * Number of batches already shown; 0 marks the first batch, which creates the adapter and the
     * base info.
     */
    private int curSize = 0;

    private BrisaniaHttpGet brisaniaHttpGet;
    /**
     * Set in onDestroy and read on the AsyncTask's worker thread, so it is volatile to make the
     * write visible there.
     */
    private volatile boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_baby_book_generation);

        initView();

        initData();

        initEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the curl view's pause and resume in step with the activity's own.
        cvBabyBook.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cvBabyBook.onResume();
    }

    @Override
    public void onDestroy() {
        // Raised before cancelling so a batch already running skips building cells and skips UI
        // work on this destroyed activity.
        destroyed = true;
        if (brisaniaHttpGet != null) {
            // Cancels the month request so its response does not start the batch chain after
            // destroy.
            brisaniaHttpGet.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 236 is the request code used when starting BabyBookDetailActivity; on success
                // the OK result is passed up and this screen closes too.
                case 236:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that come too soon after the previous one, so the detail screen is not
        // started twice.
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_generation:
                Intent intent = new Intent(context, BabyBookDetailActivity.class);
                intent.putExtra("from", "generation");
                // The range covers the shown month: start is its first day, end is the first day
                // of the next month.
                intent.putExtra("startTime", bookView.getYear() + "-" + bookView.getMonth() + "-1");
                // December rolls over: month 12 of year Y gives endTime "(Y+1)-1-1", while month 5
                // gives "Y-6-1". Month values are not zero-padded.
                if (bookView.getMonth() >= 12) {
                    intent.putExtra("endTime", (bookView.getYear() + 1) + "-1-1");
                } else {
                    intent.putExtra("endTime", bookView.getYear() + "-" + (bookView.getMonth() + 1) + "-1");
                }
                startActivityForResult(intent, 236);
                break;
        }
    }


    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLeftTime = (TextView) findViewById(R.id.tv_left_time);
        tvRecordNum = (TextView) findViewById(R.id.tv_record_num);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvGeneration = (TextView) findViewById(R.id.tv_generation);
        cvBabyBook = (CurlView) findViewById(R.id.cv_baby_book);
    }


    private void initData() {
        context = this;
        // Used to stamp the first cell of each diary with its diary date.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bookView = (BookView) getIntent().getSerializableExtra("bookView");
        // Both ids fall back to 0 when absent and go straight into the diary request's query
        // string.
        uid = PreferencesUtils.getLong(context, "uid", 0);
        tid = PreferencesUtils.getLong(context, "tid", 0);
        // The baby profile is cached as JSON under "TimelineView"; unknown fields are ignored, and
        // on an IOException an empty AllBabyView is used so the title can still be set.
        try {
            allBabyView = new ObjectMapper().
                    configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
                    readValue(PreferencesUtils.getString(context, "TimelineView"),
                            AllBabyView.class);
        } catch (IOException e) {
            allBabyView = new AllBabyView();
            e.printStackTrace();
        }
        tvName.setText(allBabyView.getName() + "的宝贝书");
        tvLeftTime.setText(bookView.getYear() + "年" + bookView.getMonth() + "月");
        tvRecordNum.setText("共" + bookView.getCount() + "篇日志");

        // Starts empty and stays empty when the request fails, so the error path builds a book
        // with base info but no diary cells.
        diaryViews = new ArrayList<>();

        isGuideMode = PreferencesUtils.getBoolean(context, "isGuideMode", true);

        // Starts the fetch; all page building follows from its callbacks.
        getDairyViewFromMouth();
    }


    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvGeneration.setOnClickListener(this);
    }


    private void showBabyBookGenerationGuideDialog() {
        // Built lazily once and reused; the dismiss listener is attached only at creation.
        if (babyBookGenerationGuideDialog == null) {
            BabyBookGenerationGuideDialogCreator babyBookGenerationGuideDialogCreator = new BabyBookGenerationGuideDialogCreator();
            babyBookGenerationGuideDialog = babyBookGenerationGuideDialogCreator.createDialog(context);
            babyBookGenerationGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing once turns guide mode off both here and in preferences, so later
                    // visits skip the dialog.
                    isGuideMode = false;

                    PreferencesUtils.putBoolean(context, "isGuideMode", false);
                }
            });
        }

        babyBookGenerationGuideDialog.show();
    }


    /**
     * Counts cells the same way getBabyBookCell creates them: one per non-empty text plus one per
     * picture. A diary with text and three pictures counts 4; one with neither counts 0.
     */
    private int getCellSize(List<DiaryView> diaryViews) {
        int totalCellSize = 0;
        for (DiaryView diaryView : diaryViews) {
            if (diaryView.getDiaryContent() != null && diaryView.getDiaryContent().length() > 0) {
                totalCellSize++;
            }
            if (diaryView.getPictureUrls() != null && diaryView.getPictureUrls().size() > 0) {
                for (int i = 0; i < diaryView.getPictureUrls().size(); i++) {
                    totalCellSize++;
                }
            }
        }
        return totalCellSize;
    }


    /**
     * Rebuilds babyBookCells from scratch for the given batch, so each call holds only that
     * batch's cells. Runs on the AsyncTask worker because loadImageSync blocks until each bitmap
     * is loaded.
     */
    private void getBabyBookCell(List<DiaryView> diaryViews) {
        babyBookCells = new ArrayList<>();
        BabyBookCell babyBookCell;
        for (DiaryView diaryView : diaryViews) {
            babyBookCell = new BabyBookCell();
            babyBookCell.setTime(dateFormat.format(diaryView.getDiaryDate()));
            // The first cell of each diary carries its time; every further cell of the same diary
            // has showTime false.
            babyBookCell.setShowTime(true);

            if (diaryView.getPictureUrls() != null && diaryView.getPictureUrls().size() > 0) {
                for (int i = 0; i < diaryView.getPictureUrls().size(); i++) {
                    // A size suffix is appended to each picture URL before loading, and the same
                    // suffixed URL is stored on the cell.
                    String imageUrl = diaryView.getPictureUrls().get(i) + "/125x125";
                    // The first picture reuses the timed cell; later pictures get fresh untimed
                    // cells.
                    if (i != 0) {
                        babyBookCell = new BabyBookCell();
                        babyBookCell.setShowTime(false);
                    }
                    babyBookCell.setImageBitmap(imageLoader.loadImageSync(imageUrl, BrisaniaApplication.getDefaultOptions()));
                    babyBookCell.setImageUrl(imageUrl);
                    babyBookCells.add(babyBookCell);
                }
                // A fresh untimed cell is prepared for the text because the timed one was already
                // added with the first picture; without pictures the text goes into the timed
                // cell. Three pictures plus text give: timed picture, picture, picture, text.
                babyBookCell = new BabyBookCell();
                babyBookCell.setShowTime(false);
            }
            if (diaryView.getDiaryContent() != null && diaryView.getDiaryContent().length() > 0) {
                babyBookCell.setContent(diaryView.getDiaryContent());
                babyBookCells.add(babyBookCell);
            }
        }
    }


    /**
     * Gathers cover and header data for the adapter. The cover bitmap is loaded synchronously at a
     * 400x240 target size, so this too has to run off the main thread.
     */
    private void getBabyBookBaseInfo() {
        babyBookBaseInfo = new BabyBookBaseInfo();
        babyBookBaseInfo.setCoverId("" + bookView.getCoverId());
        babyBookBaseInfo.setName(allBabyView.getName());
        babyBookBaseInfo.setYear("" + bookView.getYear());
        babyBookBaseInfo.setMonth("" + bookView.getMonth());
        babyBookBaseInfo.setTotalDiary("" + bookView.getCount());
        babyBookBaseInfo.setBmCover(imageLoader.loadImageSync("http://www.app-host.example/commons/attachment/download/" + bookView.getCoverId(),
                new ImageSize(400, 240), BrisaniaApplication.getDefaultOptions()));
    }


    // Builds pages for one batch of up to ten diaries, then schedules the next batch
    private void handlePageCurl(final List<DiaryView> diaryViewList) {

        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Skips the blocking image loads if the activity has already been destroyed.
                if (destroyed) {
                    return false;
                }
                getBabyBookCell(diaryViewList);

                // curSize is still 0 only for the first batch, so the cover is loaded once.
                if (curSize == 0) {
                    getBabyBookBaseInfo();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (destroyed) {
                    return;
                }

                // Any finished batch, even an empty one, hides the empty hint and closes the
                // loading dialog.
                tvEmpty.setVisibility(View.GONE);

                dismissProgressDialog();

                if (curSize == 0) {
                    // The adapter receives the month's full cell count from getCellSize, while
                    // only the first batch's cells are passed in.
                    adapterV2 = new BabyBookGenerationAdapter(context, babyBookCells, babyBookBaseInfo, totalCellSize);

                    cvBabyBook.setViewMode(CurlView.SHOW_TWO_PAGES);
                    cvBabyBook.setMargins(0.15F, 0.155F, 0.15F, 0.175F);
                    cvBabyBook.setPageProvider(adapterV2);
                    // Opens the book at its first page.
                    cvBabyBook.setCurrentIndex(0);

                    curSize++;
                    // The next slice starts at curSize * 10. With 23 diaries: after the first
                    // batch curSize is 1 and indices 10 to 19 are taken; then curSize 2 takes the
                    // remaining 20 to 22; then 30 is not below 23, so the chain ends and the guide
                    // may show.
                    if ((curSize * 10) < diarySize) {
                        List<DiaryView> diaryViewList = new ArrayList<>();
                        if ((diarySize - curSize * 10) >= 10) {
                            for (int i = curSize * 10; i < (curSize * 10 + 10); i++) {
                                diaryViewList.add(diaryViews.get(i));
                            }
                        } else {
                            for (int i = curSize * 10; i < diarySize; i++) {
                                diaryViewList.add(diaryViews.get(i));
                            }
                        }
                        handlePageCurl(diaryViewList);
                    } else {
                        // The guide appears only after the last batch, and only while guide mode
                        // is still on.
                        if (isGuideMode) {
                            showBabyBookGenerationGuideDialog();
                        }
                    }
                } else {
                    // Later batches append their freshly built cell list to the existing adapter,
                    // then the same slicing as in the first branch schedules the next batch.
                    adapterV2.addData(babyBookCells);

                    curSize++;
                    if ((curSize * 10) < diarySize) {
                        List<DiaryView> diaryViewList = new ArrayList<>();
                        if ((diarySize - curSize * 10) >= 10) {
                            for (int i = curSize * 10; i < (curSize * 10 + 10); i++) {
                                diaryViewList.add(diaryViews.get(i));
                            }
                        } else {
                            for (int i = curSize * 10; i < diarySize; i++) {
                                diaryViewList.add(diaryViews.get(i));
                            }
                        }
                        handlePageCurl(diaryViewList);
                    } else {
                        if (isGuideMode) {
                            showBabyBookGenerationGuideDialog();
                        }
                    }
                }

            }
        }.execute();
    }


    private void getDairyViewFromMouth() {
        showLoadingProgressDialog();
        // Requests the diaries of the shown year and month; uid and tid come from preferences.
        String param = String.format("/api/diary/timeline/diary?s=-1&uid=%s&tid=%s&year=%s&month=%s", uid, tid, bookView.getYear(), bookView.getMonth());
        String url = "http://www.app-host.example" + param;
        brisaniaHttpGet = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject page = jsonObject.getJSONObject("page");
                    List<DiaryView> diaryInfos = new ObjectMapper().
                            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
                            readValue(page.getString("result"),
                                    new TypeReference<List<DiaryView>>() {
                                    });
                    // The list is replaced only on a successful parse; on any exception it keeps
                    // its previous, initially empty, contents and the chain still starts below.
                    if (diaryInfos != null) {
                        diaryViews.clear();
                        diaryViews.addAll(diaryInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Totals are taken from the full list before slicing, so the adapter gets the
                // whole month's cell count with the first batch.
                totalCellSize = getCellSize(diaryViews);
                diarySize = diaryViews.size();
                // Reversed before slicing, so batches follow the reverse of the server's order.
                Collections.reverse(diaryViews);
                // Only the first ten go to the first batch; the rest are sliced off in
                // onPostExecute as each batch finishes.
                if (diarySize > 10) {
                    List<DiaryView> diaryViewList = new ArrayList<>();
                    for (int i = 0; i < 10; i++) {
                        diaryViewList.add(diaryViews.get(i));
                    }
                    handlePageCurl(diaryViewList);
                } else {
                    handlePageCurl(diaryViews);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the chain still runs with the current list, so the loading
                // dialog is dismissed and the book opens without diary cells.
                handlePageCurl(diaryViews);
                error.printStackTrace();
            }
        });
        brisaniaHttpGet.setTag("getDairyViewFromMouth");
        BrisaniaVolley.addRequest(brisaniaHttpGet);

    }

}
