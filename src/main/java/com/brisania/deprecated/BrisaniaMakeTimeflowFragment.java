/*
 * Builds a screen that assembles twelve album photos into a timeflow and posts it to the timeflow
 * service. onCreate lays out the views in code and shows any cached album list for the stored tid
 * at once. It also refreshes that list over Volley. generateTimeFlow then fills the twelve slots
 * held in mSelectedAlbums, and their ids in mPhotoIdList, which the adapter displays. A slot can
 * be replaced from the gallery, which uploads the photo through BrisaniaHttpPostAlbum, or with an
 * album photo returned in a result intent; the top right button checks every slot is filled, joins
 * the ids with commas and posts them through addTimeflow and BrisaniaHttpAddTimeFlow, while
 * uploadAlbumView and modifyAlbumView do the same work as pooled ThreadPoolTaskBitmap jobs whose
 * replies come back through onReady.
 */
package com.brisania.deprecated;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaBabyInfoActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AlbumMonthView;
import com.brisania.data.AlbumView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadAlbum;
import com.brisania.timeline.adapter.AdapterMakeTimeflow;
import com.brisania.timeline.data.ThreadPoolManager;
import com.brisania.timeline.data.ThreadPoolTaskBitmap;
import com.brisania.timeline.data.UploadTimeflowView;
import com.brisania.timeline.view.BrisaniaMakeTimeflowHeaderView;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.view.BrisaniaAlert;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.QBase64;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * State lives in fields shared by the UI callbacks, the AsyncTask inner classes and the onReady
 * pool callback. The slot index chosen in the adapter (getSelected_img) is the key that ties
 * mPhotoIdList, the adapter's album views and its upload maps together. All three are indexed by
 * the same slot number.
 */
@Deprecated
public class BrisaniaMakeTimeflowFragment extends BrisaniaBase implements ThreadPoolTaskBitmap.CallBack {

    private ImageButton mChaneAlbumsBtn;
    /**
     * Progress dialog shared by every loading and upload path. It is first created in onCreate
     * before any request is queued, and much of the later code calls isShowing, hide or dismiss on
     * it without a null check, so it must exist before generateTimeFlow or any listener runs.
     */
    ProgressDialog MyDialog;
    private BrisaniaTop mBrisaniaTop;
    private ListView listView;
    private AdapterMakeTimeflow mAdapterMakeTimeflow;
    /**
     * Month groups of album photos, taken from the cache in onCreate or parsed from the network
     * response. It stays null until one of them arrives.
     */
    private List<AlbumMonthView> mAllAlbums;
    /**
     * Photo lists of mAllAlbums in the same order, so index i here is month i there;
     * generateTimeFlow indexes it with month positions taken from mAllAlbums.
     */
    private List<List<AlbumView>> mMonthAlbums;
    private BrisaniaMakeTimeflowHeaderView mBrisaniaMakeTimeflowHeaderView;
    /**
     * The twelve slots shown by the list. The same list object is passed to the adapter in
     * onCreate and is cleared and refilled in place by generateTimeFlow.
     */
    private List<AlbumView> mSelectedAlbums;
    /**
     * True when onCreate found the album list in the cache. The network response then only closes
     * the progress dialog instead of redrawing the slots, so the current selection is kept.
     */
    private Boolean mHasCache;
    private TextView mTitleTextView;
    private BrisaniaAlert mBrisaniaSelectPhotoAlert;
    /**
     * Slot counter used as the position of each pooled job. uploadAlbumView resets it to 0 and
     * advances it once per upload map, so onReady can write each returned id back to the right
     * slot.
     */
    private int mPostPhoto;
    /**
     * Read from preferences in onCreate. It selects the album list URL and cache key, and it is
     * sent with every upload and with the timeflow itself.
     */
    private long tid;

    private static final int LOAD_ASYNC = 1;
    private static final int LOAD_POOL = 2;
    /**
     * Created lazily the first time a pooled upload or modify job is queued, and stopped in
     * onDestroy.
     */
    private ThreadPoolManager poolManager;

    /**
     * 相册
     **/
    protected final int PHOTO_REQUEST_GALLERY = 11;

    private SimpleDateFormat dateformat;
    /**
     * One id string per slot, later joined with commas as the timeflow's picture list. "0" marks a
     * slot without a newly uploaded id, which onReady replaces with the id from mSelectedAlbums.
     */
    private List<String> mPhotoIdList = new ArrayList<String>();
    /**
     * Number of upload jobs queued by the last uploadAlbumView run. onReady compares uploadSuccess
     * with it to know when every upload has answered.
     */
    private int uploadAlbumCount;
    private int uploadSuccess = 0;
    /**
     * Counts modify replies in onReady, where it is compared with the size of the adapter's modify
     * map.
     */
    private int modifySuccess = 0;
    private int selected_position;
    private int photoSrc;

    /**
     * Returns n distinct values drawn from min..max inclusive in random order, or null when the
     * range is empty or n is larger than the range. It uses a partial Fisher-Yates draw: each pick
     * moves the last live value into the picked place, so no value repeats.
     */
    private static int[] randomArray(int min, int max, int n) {
        int len = max - min + 1;

        // For example min 0, max 2 gives len 3, so asking for n 4 returns null. The callers in
        // this class only ask for n up to the range size.
        if (max < min || n > len) {
            return null;
        }

        // 初始化给定范围的待选数组
        int[] source = new int[len];
        // source[k] holds min + k, so the candidate pool starts as every value in order.
        for (int i = min; i < min + len; i++) {
            source[i - min] = i;
        }

        int[] result = new int[n];
        Random rd = new Random();
        int index = 0;
        // Trace with min 0, max 4, n 2. len is 5, so the first index is a remainder mod 5 made
        // non-negative by Math.abs, say 1, giving result[0] 1. len then drops to 4 and source[1]
        // takes source[4], value 4, so the next draw from indexes 0..3 sees 0, 4, 2, 3 and cannot
        // return 1 again.
        for (int i = 0; i < result.length; i++) {
            // 待选数组0到(len-1)随机一个下标
            index = Math.abs(rd.nextInt() % len--);
            // 将随机到的数放入结果集
            result[i] = source[index];
            // 将待选数组中被随机到的数，用待选数组(len-1)下标对应的数替换
            source[index] = source[len];
        }
        return result;
    }

    /**
     * Returns the live mMonthAlbums list, so callers see later rebuilds.
     */
    public List<List<AlbumView>> getmMonthAlbums() {
        return mMonthAlbums;
    }

    /**
     * Returns the live mAllAlbums list, which is null until the cache or the network has supplied
     * it.
     */
    public List<AlbumMonthView> getmAllAlbums() {
        return mAllAlbums;
    }

    /**
     * Builds the whole view tree in code, wires the top bar and header buttons, then starts
     * loading albums. The progress dialog is shown before the cache check so both the cached path
     * and the network path can close it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the layout when the soft keyboard opens and keeps the keyboard hidden when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(null);

        mSelectedAlbums = new ArrayList<AlbumView>();
        mMonthAlbums = new ArrayList<List<AlbumView>>();
        mHasCache = false;
        // Starts with twelve "0" placeholders so slot indexes 0..11 exist before generateTimeFlow
        // or a gallery upload calls set on them.
        for (int k = 0; k < 12; k++) {
            mPhotoIdList.add("0");
        }
        dateformat = new SimpleDateFormat("yyyy-MM");

        // A tid of 0 means none is stored. The URL and cache key below are still built with it.
        tid = PreferencesUtils.getLong(this, "tid", 0);
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setContentView(mainLayout);

        mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_make_timeflow,
                R.drawable.icon_right);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        RelativeLayout.LayoutParams mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

        // Back: closes both progress dialogs, reports RESULT_CANCELED with fresh false, asks
        // BrisaniaVolley to cancel the requests queued for this screen, then finishes.
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyDialog != null) {
                    MyDialog.dismiss();
                }
                Intent data = new Intent();
                data.putExtra("fresh", false);
                setResult(RESULT_CANCELED, data);
                dismissProgressDialog();
                BrisaniaVolley.cancelAllRequest(BrisaniaMakeTimeflowFragment.this);
                BrisaniaMakeTimeflowFragment.this.finish();

            }
        });

        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        // Submit: needs a network connection and a stored tid. With both, it requires every slot
        // to be filled before posting; without a tid it asks whether to open
        // BrisaniaBabyInfoActivity in create mode.
        mBrisaniaTop.onRightClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetWork.isNetworkConnected(BrisaniaMakeTimeflowFragment.this)) {
                    showCryFace(BrisaniaMakeTimeflowFragment.this, R.string.bad_network);
                    return;
                }

                // tid is read again from preferences here instead of using the field, so a tid
                // saved after this screen opened is seen.
                if (PreferencesUtils.getLong(BrisaniaMakeTimeflowFragment.this, "tid", 0) != 0) {


                    Boolean enoughPhoto = true;
                    int i = 0;
                    // A slot counts as filled if its album view has a non-zero photoId or its
                    // upload map, at the same index, holds a local path. One empty slot is enough
                    // to block posting. Gallery uploads create album views with photoId 0, so for
                    // those slots the stored map's path is what passes this check.
                    for (AlbumView albumView : mAdapterMakeTimeflow.getmAlbumViews()) {
                        if ((albumView.getPhotoId() == null || albumView.getPhotoId() == 0) &&
                                mAdapterMakeTimeflow.getUploadPhoto().get(i).get("path") == null) {
                            enoughPhoto = false;
                            break;
                        }
                        i++;
                    }
                    if (enoughPhoto) {
                        // Joins the twelve ids in slot order with no trailing comma; for example
                        // ids 31, 42 and 57 give "31,42,57".
                        StringBuffer pictures = new StringBuffer();
                        for (int i1 = 0; i1 < mPhotoIdList.size(); i1++) {
                            pictures.append(mPhotoIdList.get(i1).toString());
                            if (i1 < mPhotoIdList.size() - 1)
                                pictures.append(",");
                        }
                        addTimeflow(pictures.toString());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BrisaniaMakeTimeflowFragment.this);
                        builder.setMessage("照片不够12张不能制作哦~")
                                .setCancelable(false)
                                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                } else {

                    // The OnSureClick callback starts BrisaniaBabyInfoActivity with create true
                    // when the answer is false. A true answer does nothing here.
                    BrisaniaHelper.ShowSureDialog(BrisaniaMakeTimeflowFragment.this, Integer.valueOf(R.string.add_baby_now),
                            Integer.valueOf(R.string.create_later), Integer.valueOf(R.string.create_now), Integer.valueOf(R.string.create_for_who),
                            new OnSureClick() {
                                @Override
                                public void onClick(Boolean sure) {
                                    if (!sure) {
                                        Intent intent = new Intent();
                                        intent.putExtra("create", true);
                                        intent.setClass(BrisaniaMakeTimeflowFragment.this, BrisaniaBabyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });

                }
            }
        });

        listView = new ListView(this);
        listView.setDividerHeight(0);
        mBrisaniaMakeTimeflowHeaderView = new BrisaniaMakeTimeflowHeaderView(this);
        listView.addHeaderView(mBrisaniaMakeTimeflowHeaderView);
        // Reshuffle: clears the adapter's pending local photos, then draws a fresh set of twelve
        // from the albums already loaded. The dialog shown here is closed at the end of
        // generateTimeFlow.
        mBrisaniaMakeTimeflowHeaderView.getmChangeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingProgressDialog();
                mAdapterMakeTimeflow.resetUploadPhoto();
                generateTimeFlow();
            }
        });

        RelativeLayout.LayoutParams mListViewRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mListViewRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mListViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        mainLayout.addView(listView, mListViewRLP);

        // The adapter holds mSelectedAlbums itself, which is why generateTimeFlow edits that list
        // in place before calling fresh.
        mAdapterMakeTimeflow = new AdapterMakeTimeflow(this, mSelectedAlbums);
        listView.setAdapter(mAdapterMakeTimeflow);

        String url = "https://www.timeflow-service.example/mobile/album/all?tid=" + tid;
        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clears any cached months before adding the parsed ones, so a cached copy and
                    // a fresh copy are never merged.
                    if (mAllAlbums == null) {
                        mAllAlbums = new ArrayList<AlbumMonthView>();
                    } else {
                        mAllAlbums.clear();
                    }

                    List<AlbumMonthView> list = new ObjectMapper().readValue(response, new TypeReference<List<AlbumMonthView>>() {
                    });
                    for (AlbumMonthView albumMonthView : list) {
                        mAllAlbums.add(albumMonthView);
                    }

                } catch (IOException e) {
                    // On a parse failure the list stays empty. The code below then rebuilds
                    // mMonthAlbums empty, and generateTimeFlow, if it runs, falls into its
                    // twelve-placeholder branch.
                    e.printStackTrace();
                }


                // 初始化按年月分组的相册
                mMonthAlbums.clear();
                // Rebuilds the per-month photo lists in the same order as mAllAlbums so
                // generateTimeFlow's month indexes line up.
                for (AlbumMonthView albumMonthView : mAllAlbums) {
                    mMonthAlbums.add(albumMonthView.getAlbums());
                }
                // Without a cache this is the first data, so the slots are drawn now. With a cache
                // the slots were drawn earlier and are left alone; the new lists are only used on
                // the next reshuffle.
                if (mHasCache == false) {
                    generateTimeFlow();
                } else {
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // MyDialog is already set here because it is created before the request is queued.
                MyDialog.dismiss();
                dismissProgressDialog();
                showCryFace(BrisaniaMakeTimeflowFragment.this, R.string.bad_network);
            }
        });

        // Cache key per tid; for example tid 7 gives "babyAllAlbum7".
        String cachekey = String.format("babyAllAlbum%s", tid);

        // Created before either branch below so generateTimeFlow and both Volley listeners can
        // hide or dismiss it.
        MyDialog = ProgressDialog.show(BrisaniaMakeTimeflowFragment.this, " ", "照片抽取中 ... ", true);

        // With a cached list the slots are drawn from it at once, and the request still runs to
        // refresh the data. Without one, the screen waits for the response.
        if (((ArrayList<AlbumMonthView>) BrisaniaApplication.getCache().getAsObject(cachekey)) != null) {
            mAllAlbums = ((ArrayList<AlbumMonthView>) BrisaniaApplication.getCache().getAsObject(cachekey));

            mHasCache = true;
            for (AlbumMonthView albumMonthView : mAllAlbums) {
                mMonthAlbums.add(albumMonthView.getAlbums());
            }
            generateTimeFlow();
            BrisaniaVolley.addRequest(httpRequest);
        } else {
            mHasCache = false;
            BrisaniaVolley.addRequest(httpRequest);
        }
    }

    /**
     * Fills mSelectedAlbums with twelve slots and mPhotoIdList with their ids, choosing one of
     * three strategies by month count. It then hands the list to the adapter and closes both
     * progress dialogs. Each call starts from an empty selection, so repeated calls give a new
     * random draw.
     */
    private void generateTimeFlow() {
        if (mSelectedAlbums != null && mSelectedAlbums.size() > 0) {
            mSelectedAlbums.clear();
        }
        // Fewer than twelve months: each month gets an equal share, 12 divided by the month count
        // rounded down. The gap left by rounding is padded afterwards.
        if (mAllAlbums != null && mAllAlbums.size() > 0 && mAllAlbums.size() < 12) {

            for (int i = 0; i < mAllAlbums.size(); i++) {
                List<AlbumView> monthAlbums = mMonthAlbums.get(i);
                // For example 5 months give average 2, so ten slots come from the months and two
                // are padded. 7 months give average 1: seven slots plus five padded.
                int average = 12 / mAllAlbums.size();

                for (int j = 0; j < average; j++) {
                    // A month with more photos than its share gives a random photo, taken as
                    // element j of a freshly drawn set of distinct indexes.
                    if (monthAlbums.size() > average) {
                        int[] albumIndexs = randomArray(0, monthAlbums.size() - 1, average);
                        AlbumView albumView = monthAlbums.get(albumIndexs[j]);

                        mSelectedAlbums.add(albumView);
                    } else if (j < monthAlbums.size()) {
                        AlbumView albumView = new AlbumView();
                        albumView.setPhotoMonth(monthAlbums.get(j).getPhotoMonth());
                        albumView.setPhotoYear(monthAlbums.get(j).getPhotoYear());
                        albumView.setPhotoId(monthAlbums.get(j).getPhotoId());
                        albumView.setId(monthAlbums.get(j).getId());
                        mSelectedAlbums.add(albumView);
                    } else {
                        AlbumView albumView = new AlbumView();
                        albumView.setPhotoId(0L);
                        albumView.setId(0L);
                        mSelectedAlbums.add(albumView);
                    }
                }
            }
            // Pads the remaining slots with the first photo of the first month, so the same photo
            // can fill several slots.
            if (mSelectedAlbums.size() < 12) {
                int count = mSelectedAlbums.size();
                for (int i = 0; i < 12 - count; i++) {
                    if (mMonthAlbums != null && mMonthAlbums.size() > 0) {
                        mSelectedAlbums.add(mMonthAlbums.get(0).get(0));
                    }
                }
            }
            // Rebuilds the id list from the chosen slots, replacing the twelve "0" placeholders or
            // the previous draw.
            if (mPhotoIdList == null) {
                mPhotoIdList = new ArrayList<String>();
            } else {
                mPhotoIdList.clear();
            }
            for (AlbumView albumView : mSelectedAlbums) {
                //更新照片Id列表，用于上传更新
                mPhotoIdList.add(albumView.getId().toString());
            }
            mAdapterMakeTimeflow.fresh(mSelectedAlbums);

        } else if (mAllAlbums != null && mAllAlbums.size() >= 12) {

            // Twelve or more months: picks twelve distinct months at random and one photo from
            // each, so no month is used twice.
            int[] randIndexMonth = randomArray(0, mAllAlbums.size() - 1, 12);

            for (int i = 0; i < 12; i++) {
                int monthIndex = randIndexMonth[i];
                List<AlbumView> monthAlbums = mMonthAlbums.get(monthIndex);

                // Months with more than two photos give a random one. Months with one or two
                // photos always give their first.
                if (monthAlbums.size() > 2) {
                    int[] albumIndex = randomArray(0, monthAlbums.size() - 1, 1);

                    AlbumView albumView = monthAlbums.get(albumIndex[0]);
                    mSelectedAlbums.add(albumView);
                } else {
                    // An empty month adds nothing, leaving the selection shorter than twelve,
                    // which addTimeflow rejects with a prompt.
                    if (monthAlbums != null && monthAlbums.size() > 0) {
                        mSelectedAlbums.add(monthAlbums.get(0));
                    }
                }
            }
            if (mPhotoIdList == null) {
                mPhotoIdList = new ArrayList<String>();
            } else {
                mPhotoIdList.clear();
            }
            for (AlbumView albumView : mSelectedAlbums) {
                //更新照片Id列表，用于上传更新
                mPhotoIdList.add(albumView.getId().toString());
            }

            mAdapterMakeTimeflow.fresh(mSelectedAlbums);
        } else {
            // No albums at all, from a null or empty list: twelve placeholder slots with id 0, so
            // mPhotoIdList becomes twelve "0" entries.
            for (int i = 0; i < 12; i++) {
                AlbumView albumView = new AlbumView();
                albumView.setPhotoId(0L);
                albumView.setId(0L);
                mSelectedAlbums.add(albumView);
            }
            if (mPhotoIdList == null) {
                mPhotoIdList = new ArrayList<String>();
            } else {
                mPhotoIdList.clear();
            }
            for (AlbumView albumView : mSelectedAlbums) {
                //更新照片Id列表，用于上传更新
                mPhotoIdList.add(albumView.getId().toString());
            }
            mAdapterMakeTimeflow.fresh(mSelectedAlbums);
        }
        // Closes both dialogs on every branch, including the one shown by the reshuffle button.
        MyDialog.hide();
        MyDialog.dismiss();
        dismissProgressDialog();
    }

    /**
     * Posts the timeflow with the given comma-joined ids. It stops with a message when offline or
     * when fewer than twelve slots are selected. It also ignores a call that DoubleClickUtils
     * reports as a fast double click.
     */
    private void addTimeflow(String albumViewIds) {
        boolean netWorkOK = NetWork.isNetworkConnected(getApplicationContext());
        if (!netWorkOK) {
            showCryFace(this, R.string.NET_BAD);
        } else {
            if (mSelectedAlbums.size() < 12) {
                showSmileyFace(this, R.string.prompt_elegal_album_count);
            } else {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    UploadTimeflowView uploadTimeflowView = new UploadTimeflowView();
                    long uid = PreferencesUtils.getLong(BrisaniaMakeTimeflowFragment.this, "uid", 0);
                    String title = mBrisaniaMakeTimeflowHeaderView.getmTitleText().getText().toString();
                    // Public level is 1 when the header check box is ticked, else 0.
                    int publicLevel = 1;
                    if (!mBrisaniaMakeTimeflowHeaderView.getmCheckBox().isChecked()) {
                        publicLevel = 0;
                    }

                    uploadTimeflowView.setUid(uid);
                    uploadTimeflowView.setTid(tid);
                    uploadTimeflowView.setDeviceId(2);

                    // An empty title is left unset rather than sent as an empty string.
                    if (title.length() > 0) {
                        uploadTimeflowView.setTitle(title);
                    }
                    uploadTimeflowView.setPictures(albumViewIds);
                    uploadTimeflowView.setPublic_timeflow(publicLevel);

                    // From API 11 the task runs on the shared thread pool executor, so it does not
                    // wait behind other AsyncTasks on the default serial executor. Older versions
                    // use plain execute.
                    if (Build.VERSION.SDK_INT >= 11) {
                        new BrisaniaHttpAddTimeFlow().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadTimeflowView);
                    } else {
                        new BrisaniaHttpAddTimeFlow().execute(uploadTimeflowView);
                    }
                }
            }
        }
    }

    /**
     * Uploads one gallery photo for the slot the adapter has selected. The server's reply is the
     * new album id, which is written into mPhotoIdList and into the adapter at that slot. The
     * outcome reaches onPostExecute through mHttpStatusCode, not through the result.
     */
    private class BrisaniaHttpPostAlbum extends AsyncTask<Map<String, Object>, Void, Long> {
        @Override
        protected void onPreExecute() {
            if (!MyDialog.isShowing()) {
                MyDialog = ProgressDialog.show(BrisaniaMakeTimeflowFragment.this, " ", "正在努力上传 ... ", true);
            }
        }

        /**
         * Every path returns 0L, so only mHttpStatusCode tells success (200) from failure (-1).
         */
        @Override
        protected Long doInBackground(Map<String, Object>... params) {
            long uid = PreferencesUtils.getLong(BrisaniaMakeTimeflowFragment.this, "uid", 0);
            // Asks the server to close the connection after this request.
            requestHeaders.set("Connection", "Close");
            Long uploadResult;
            Map<String, Object> uploadAlbum = params[0];

            try {
                String url = "https://www.timeflow-service.example/mobile/album/upload";

                // A map without a path, or a file that yields no compressed data, sends nothing.
                if (uploadAlbum.get("path") != null) {
                    UploadAlbum mUploadDiaryPhoto = new UploadAlbum();
                    mUploadDiaryPhoto.setUid(uid);
                    mUploadDiaryPhoto.setTid(tid);
                    mUploadDiaryPhoto.setPhotoDate((Long) uploadAlbum.get("createdDate"));

                    // Degree 0 means the photo is not rotated.
                    String photoData = getCompressPhotoFromPath((String) uploadAlbum.get("path"), 0);
                    if (photoData != null && photoData.length() > 0) {
                        mUploadDiaryPhoto.setPhotoData(photoData);
                        mUploadDiaryPhoto.setPhotoName("" + System.currentTimeMillis());
                        if (uploadAlbum.get("memo") != null) {
                            mUploadDiaryPhoto.setMemo(uploadAlbum.get("memo").toString());
                        }
                        HttpEntity<UploadAlbum> requestEntity = new HttpEntity<UploadAlbum>(mUploadDiaryPhoto, requestHeaders);
                        RestTemplate restTemplate = new RestTemplate();
                        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                        ResponseEntity<Long> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Long.class);

                        mHttpStatusCode = response.getStatusCode().value();
                        if (mHttpStatusCode == 200 && response.getBody() != null) {
                            // The slot is read from the adapter after the request, so it is the
                            // slot selected when the reply arrives.
                            int index = mAdapterMakeTimeflow.getSelected_img();
                            mPhotoIdList.set(index, response.getBody().toString());

                            AlbumView albumView = new AlbumView();
                            albumView.setId(response.getBody());
                            albumView.setPhotoId(0L);

                            // Replaces the slot with an album view carrying only the new id. The
                            // upload map is stored beside it so the slot keeps its local path.
                            mAdapterMakeTimeflow.getmAlbumViews().set(index, albumView);

                            mAdapterMakeTimeflow.getUploadPhoto().set(mAdapterMakeTimeflow.getSelected_img(), uploadAlbum);
                            uploadResult = 0L;
                        } else {
                            mHttpStatusCode = -1;
                            uploadResult = 0L;
                        }
                    } else {
                        uploadResult = 0L;
                    }
                } else {
                    uploadResult = 0L;
                }
            } catch (RestClientException e) {
                // A failed exchange is logged only in debug builds and is reported through
                // mHttpStatusCode -1.
                if (DebugConfig.debug) {
                    Log.v("QiLog", "com.brisania.service.BrisaniaUpload.BrisaniaHttpPostDiary.doInBackground err ~~~ " + e.toString());
                }
                mHttpStatusCode = -1;
                uploadResult = 0L;
            }
            return uploadResult;
        }

        /**
         * Closes the dialog, then either shows the failure face or, on 200, redraws the list with
         * the new slot.
         */
        @Override
        protected void onPostExecute(Long result) {
            MyDialog.hide();
            MyDialog.dismiss();
            if (mHttpStatusCode == -1) {
                showCryFace(BrisaniaMakeTimeflowFragment.this, R.string.upload_failed);
            } else {
                if (mHttpStatusCode == 200 && result != null) {
                    mAdapterMakeTimeflow.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles two kinds of result. The gallery request code uploads the picked image; any other
     * request code takes an AlbumView from the extras and puts it into the selected slot. Nothing
     * happens unless the result is RESULT_OK with data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri mCaptureUri;

        if (resultCode == RESULT_OK) {

            if (data != null) {

                if (requestCode == PHOTO_REQUEST_GALLERY) {
                    mCaptureUri = data.getData();
                    //根据相片URI获取完整路径.
                    if (mCaptureUri != null) {
                        try {
                            // Looks up the picked content URI to get its file path and DATE_TAKEN;
                            // the cursor is closed in the finally block.
                            mCursor = mContentResolver.query(mCaptureUri, null, null, null, null);
                            if (mCursor != null) {
                                String photoPath = null;
                                Long photoDateAdd = System.currentTimeMillis();
                                String[] thumbColumns = new String[]{MediaStore.Images.ImageColumns.DATE_TAKEN};

                                // Only the first row is read. If there is none, the path stays
                                // null and the date stays the current time, so the upload task
                                // later sends nothing.
                                if (mCursor.moveToNext()) {
                                    int index = mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                                    photoPath = mCursor.getString(index);
                                    photoDateAdd = mCursor.getLong(mCursor.getColumnIndex(thumbColumns[0]));
                                }

                                // The map uses the same keys as the adapter's upload maps: path,
                                // photo year and month, and createdDate in milliseconds, which
                                // becomes the uploaded photo date.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("path", photoPath);

                                Date date = new Date(photoDateAdd);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                map.put("photoYear", calendar.get(Calendar.YEAR));
                                map.put("photoMonth", (calendar.get(Calendar.MONTH) + 1) % 12);
                                map.put("createdDate", photoDateAdd);

                                new BrisaniaHttpPostAlbum().execute(map);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                        }
                    }
                } else {
                    // Replaces the selected slot with the returned album view and records its id.
                    AlbumView albumView = (AlbumView) data.getExtras().get("SelectedAlbumView");

                    mAdapterMakeTimeflow.getmAlbumViews().set(mAdapterMakeTimeflow.getSelected_img(), albumView);
                    mPhotoIdList.set(mAdapterMakeTimeflow.getSelected_img(), albumView.getId().toString());

                    // An empty map is stored at the selected image and selected date indexes so no
                    // stale local path is uploaded for this slot later.
                    Map<String, Object> map = new HashMap<String, Object>();
                    mAdapterMakeTimeflow.getUploadPhoto().set(mAdapterMakeTimeflow.getSelected_img(), map);
                    mAdapterMakeTimeflow.getUploadPhoto().set(mAdapterMakeTimeflow.getSelected_date(), map);
                    mAdapterMakeTimeflow.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows an input dialog with the given headline and hint. OK passes the current text and the
     * dialog to okListener without closing it, so the listener decides. Cancel closes the dialog
     * first and then calls cancelListener.
     */
    @Override
    public void showInputAlert(CharSequence text, String content, final OnAlertClickListener okListener,
                               final OnAlertClickListener cancelListener) {
        final BrisaniaInputAlert mBrisaniaInputAlert = new BrisaniaInputAlert(BrisaniaMakeTimeflowFragment.this);
        mBrisaniaInputAlert.getInputAlertView().getOkBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
                }
            }
        });
        mBrisaniaInputAlert.getInputAlertView().getCancelBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBrisaniaInputAlert.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
                }
            }
        });
        mBrisaniaInputAlert.getInputAlertView().getHeadline().setText(text);
        mBrisaniaInputAlert.getInputAlertView().getInput().setHint(content);
        mBrisaniaInputAlert.show();
        // After a 500 ms delay, giving the dialog time to show, forces the soft keyboard up for
        // the input field.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mBrisaniaInputAlert.getInputAlertView().getInput().getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    /**
     * Sends the adapter's edited album details, then uploads local photos. With edits pending it
     * starts BrisaniaHttpModifyAlbum and also queues one pooled modify job per edited album;
     * onReady counts those replies before calling uploadAlbumView. With no edits it goes straight
     * to uploadAlbumView.
     */
    private void modifyAlbumView() {
        showLoadingProgressDialog();
        if (!MyDialog.isShowing()) {
            MyDialog = ProgressDialog.show(BrisaniaMakeTimeflowFragment.this, " ", "正在努力上传 ... ", true);
        }

        Map<String, AlbumView> modifyAlbums = mAdapterMakeTimeflow.getModifyAlbums();
        if (modifyAlbums != null && modifyAlbums.keySet().size() > 0) {
            new BrisaniaHttpModifyAlbum().execute(modifyAlbums);

            // The pool is created on first use and shared with uploadAlbumView.
            if (poolManager == null) {
                //初始化线程池
                poolManager = new ThreadPoolManager(1, 12);
            }

            try {
                String url = "https://www.timeflow-service.example/mobile/album/photo/modify";

                // Each job carries only the fields that are set: the photo date in milliseconds, a
                // year or month above 0, and a memo. It always carries the album id as aid.
                for (String key : modifyAlbums.keySet()) {
                    AlbumView albumView = modifyAlbums.get(key);
                    UploadAlbum uploadAlbum = new UploadAlbum();

                    if (albumView.getPhotoDate() != null) {
                        uploadAlbum.setPhotoDate(albumView.getPhotoDate().getTime());
                    }

                    if (albumView.getPhotoYear() > 0) {
                        uploadAlbum.setPhotoYear(albumView.getPhotoYear());
                    }

                    if (albumView.getPhotoMonth() > 0) {
                        uploadAlbum.setPhotoMonth(albumView.getPhotoMonth());
                    }

                    if (albumView.getMemo() != null) {
                        uploadAlbum.setMemo(albumView.getMemo());
                    }

                    uploadAlbum.setAid(albumView.getId());

                    // All jobs get the current mPostPhoto as their position. onReady ignores the
                    // position for modify replies and tells them apart by URL.
                    poolManager.addAsyncTask(new ThreadPoolTaskBitmap(url, this, mPostPhoto, uploadAlbum));
                }
                poolManager.start();

            } catch (RestClientException e) {
                if (DebugConfig.debug) {
                    Log.v("QiLog", "com.brisania.service.BrisaniaUpload.BrisaniaHttpPostDiary.doInBackground err ~~~ " + e.toString());
                }
                mHttpStatusCode = -1;
            }
        } else {
            uploadAlbumView();
        }
    }

    /**
     * Uploads every slot that holds a local photo path as a pooled job and lets onReady post the
     * timeflow once all replies arrive. When no slot has a local photo, it posts the adapter's
     * album ids directly.
     */
    private void uploadAlbumView() {
        if (!MyDialog.isShowing()) {
            MyDialog = ProgressDialog.show(BrisaniaMakeTimeflowFragment.this, " ", "正在努力上传 ... ", true);
        }

        // Resets the twelve slot ids to "0" so onReady can tell uploaded slots, which get the
        // returned id, from untouched ones.
        if (mPhotoIdList != null) {
            mPhotoIdList.clear();
        } else {
            mPhotoIdList = new ArrayList<String>();
        }

        for (int i = 0; i < 12; i++) {
            mPhotoIdList.add("0");
        }

        mPostPhoto = 0;
        uploadAlbumCount = 0;
        uploadSuccess = 0;
        Boolean hasLocalAlbum = false;

        // Walks the upload maps in slot order. mPostPhoto is advanced for every map, so each job's
        // position equals its slot even when earlier slots are skipped.
        for (Map<String, Object> map : mAdapterMakeTimeflow.getUploadPhoto()) {
            if (map.get("path") != null) {
                if (poolManager == null) {
                    poolManager = new ThreadPoolManager(1, 12);
                }

                String url = "https://www.timeflow-service.example/mobile/album/upload";
                long uid = PreferencesUtils.getLong(this, "uid", 0);

                UploadAlbum mUploadDiaryPhoto = new UploadAlbum();
                mUploadDiaryPhoto.setUid(uid);
                mUploadDiaryPhoto.setTid(tid);
                mUploadDiaryPhoto.setPhotoDate((Long) map.get("createdDate"));

                String photoData = getCompressPhotoFromPath((String) map.get("path"), 0);
                // A photo that cannot be read or compressed is skipped and not counted, so onReady
                // waits only for the jobs actually queued.
                if (photoData == null || photoData.length() <= 0) {
                    continue;
                }
                mUploadDiaryPhoto.setPhotoData(photoData);
                mUploadDiaryPhoto.setPhotoName("" + System.currentTimeMillis());
                if (map.get("memo") != null) {
                    mUploadDiaryPhoto.setMemo(map.get("memo").toString());
                }

                poolManager.addAsyncTask(new ThreadPoolTaskBitmap(url, this, mPostPhoto, mUploadDiaryPhoto));
                uploadAlbumCount++;
                hasLocalAlbum = true;
            }
            mPostPhoto++;
        }

        // The pool is started only when jobs were queued; their replies drive onReady.
        if (hasLocalAlbum) {
            poolManager.start();
        }

        // No local photo: joins the adapter's album ids in slot order and posts them at once; for
        // example ids 31 and 42 give "31,42".
        if (!hasLocalAlbum) {
            if (!MyDialog.isShowing()) {
                MyDialog = ProgressDialog.show(BrisaniaMakeTimeflowFragment.this, " ", "正在努力上传 ... ", true);
            }
            StringBuffer pictures = new StringBuffer();
            for (int i = 0; i < mAdapterMakeTimeflow.getmAlbumViews().size(); i++) {
                AlbumView albumView = mAdapterMakeTimeflow.getmAlbumViews().get(i);
                pictures.append(albumView.getId().toString());
                if (i < mAdapterMakeTimeflow.getmAlbumViews().size() - 1)
                    pictures.append(",");
            }
            addTimeflow(pictures.toString());
        }
    }

    /**
     * Delegates to the base implementation unchanged.
     */
    @Override
    protected String getBase64PhotoFromBitmap(Bitmap bitmap) {
        return super.getBase64PhotoFromBitmap(bitmap);
    }

    /**
     * Reads an image file and scales it down by a sample size based on 1000 px. It then
     * recompresses the image with compressImage, rotates it by degree if non-zero, and returns
     * Base64 of a JPEG. It returns "" when the file does not exist or the stream fails, which
     * callers treat as nothing to upload.
     */
    private String getCompressPhotoFromPath(String path, int degree) {
        if (DebugConfig.debug) {
            Log.v("QiLog", "BrisaniaUploadService.getBase64PhotoFromPath ~~~ " + path);
        }
        if (DebugConfig.debug) {
            Log.v("QiLog", "BrisaniaUploadService.getBase64PhotoFromPath new File(path).exists () ~~~ " + new File(path).exists());
        }
        if (new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the bounds, to read width and height without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int minValue = 1000;
            // The sample size is the larger of width/1000 and height/1000, or 1 when both are
            // below 1. For example 4000 x 3000 gives 4 and 3, so 4 is used and the decoder returns
            // about 1000 x 750. 800 x 600 gives 0 and 0, so 1 keeps the full size.
            int tempInSampleSize = bitmapWidth / minValue;
            int tempInSampleSize2 = bitmapHeight / minValue;
            int finalInSampleSize = 1;
            if (tempInSampleSize >= tempInSampleSize2 && tempInSampleSize >= 1) {
                finalInSampleSize = tempInSampleSize;
            } else if (tempInSampleSize2 >= tempInSampleSize && tempInSampleSize2 >= 1) {
                finalInSampleSize = tempInSampleSize2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = finalInSampleSize;
            Bitmap finalBitmap = BitmapFactory.decodeFile(path, options);
            finalBitmap = compressImage(finalBitmap);

            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(),
                        finalBitmap.getHeight(), matrix, true);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The final encoding uses JPEG quality 100 on the already reduced bitmap.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            try {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                String photoData = QBase64.encodeBytes(byteArrayOutputStream.toByteArray(), QBase64.NO_OPTIONS);

                // The bitmap is recycled only after its bytes have been encoded.
                if (finalBitmap != null) {
                    finalBitmap.recycle();
                }

                return photoData;
            } catch (IOException e) {
            }
        }
        return "";
    }

    /**
     * Encodes the bitmap as JPEG, lowering the quality until the data is at most 100 KB by integer
     * kilobytes. It then decodes the result back into a new Bitmap.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division means the loop stops once the data is under 103424 bytes. The first
        // pass re-encodes at quality 100, the next at 90, then 80 and so on.
        while (baos.toByteArray().length / 1024 > 100) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // 每次都减少10
            options -= 10;
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Pool callback for both modify and upload jobs, told apart by URL. A result of "-1" closes
     * the dialog and shows a failure. Any other result counts as a success, and the last expected
     * success triggers the next step.
     */
    @Override
    public void onReady(String url, String result, int position) {
        if (result.equals("-1")) {
            MyDialog.hide();
            MyDialog.dismiss();
            showCryFace(this, R.string.upload_failed);
        } else {
            // Modify replies: once their count reaches the number of edited albums, local photos
            // are uploaded.
            if (url.equals("https://www.timeflow-service.example/mobile/album/photo/modify")) {
                modifySuccess++;
                int totalModify = mAdapterMakeTimeflow.getModifyAlbums().keySet().size();
                if (modifySuccess == totalModify) {
                    uploadAlbumView();
                }
            } else {
                // Upload replies: the result is the new album id for the slot given by position.
                mPhotoIdList.set(position, result);
                uploadSuccess++;
                if (uploadSuccess == uploadAlbumCount) {
                    StringBuffer pictures = new StringBuffer();
                    // Builds the picture list for all twelve slots. A "0" entry falls back to the
                    // id in mSelectedAlbums; anything else is the uploaded id. For example if only
                    // slot 2 uploaded with id 90, slot 2 contributes "90" and the others their
                    // selected ids, comma-joined with no comma after slot 11.
                    for (int i = 0; i < 12; i++) {
                        if (mPhotoIdList.get(i).equals("0")) {
                            if (mSelectedAlbums.get(i).getId() != null) {
                                AlbumView albumView = mSelectedAlbums.get(i);
                                if (i != 11)
                                    pictures.append(albumView.getId().toString() + ",");
                                else
                                    pictures.append(albumView.getId().toString());
                            }
                        } else {
                            if (i != 11)
                                pictures.append(mPhotoIdList.get(i) + ",");
                            else
                                pictures.append(mPhotoIdList.get(i));
                        }
                    }
                    addTimeflow(pictures.toString());
                }
            }
        }
    }

    /**
     * Posts each edited album's fields to the modify URL as a JSON map, one request per album, on
     * a background thread.
     */
    private class BrisaniaHttpModifyAlbum extends AsyncTask<Map<String, AlbumView>, Void, Long> {
        private Map<String, AlbumView> mModifyAlbums;
        private int uploadCount = 0;

        @Override
        protected void onPreExecute() {
            if (!MyDialog.isShowing()) {
                MyDialog = ProgressDialog.show(BrisaniaMakeTimeflowFragment.this, " ", "正在努力上传 ... ", true);
            }
        }

        @Override
        protected Long doInBackground(Map<String, AlbumView>... params) {
            mModifyAlbums = params[0];
            requestHeaders.set("Connection", "Close");
            Long result;
            String url = "https://www.timeflow-service.example/mobile/album/photo/modify";
            try {

                // Only the fields that are set are sent; aid is always added.
                for (String key : mModifyAlbums.keySet()) {
                    AlbumView albumView = mModifyAlbums.get(key);
                    Map<String, Object> postMap = new HashMap<String, Object>();

                    if (albumView.getPhotoDate() != null) {
                        postMap.put("photoDate", albumView.getPhotoDate().getTime());
                    }

                    if (albumView.getPhotoYear() > 0) {
                        postMap.put("photoYear", albumView.getPhotoYear());
                    }

                    if (albumView.getPhotoMonth() > 0) {
                        postMap.put("photoMonth", albumView.getPhotoMonth());
                    }

                    if (albumView.getMemo() != null) {
                        postMap.put("memo", albumView.getMemo());
                    }

                    postMap.put("aid", albumView.getId());

                    HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(postMap, requestHeaders);
                    RestTemplate restTemplate = new RestTemplate();
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                    ResponseEntity<Long> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Long.class);

                    // Only the last reply's status remains in mHttpStatusCode. A thrown
                    // RestClientException stops the loop and sets -1 with a null result.
                    mHttpStatusCode = response.getStatusCode().value();
                    if (mHttpStatusCode == 200) {
                    }
                }
                result = 0l;
            } catch (RestClientException e) {
                e.printStackTrace();
                mHttpStatusCode = -1;
                result = null;
            }
            return result;
        }

        /**
         * On status 200, counts this run and calls uploadAlbumView when the count equals the
         * number of edited albums. On -1 nothing follows.
         */
        @Override
        protected void onPostExecute(Long result) {
            if (mHttpStatusCode == -1) {
            } else {
                if (mHttpStatusCode == 200) {
                    uploadCount++;
                    if (uploadCount == mModifyAlbums.keySet().size()) {
                        uploadAlbumView();
                    }
                }
            }
        }
    }

    /**
     * Posts the finished timeflow. On HTTP 200 it returns RESULT_OK with fresh true and finishes
     * the screen after 1.5 s.
     */
    private class BrisaniaHttpAddTimeFlow extends AsyncTask<UploadTimeflowView, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected Boolean doInBackground(UploadTimeflowView... params) {
            // A task cancelled before it starts sends nothing.
            if (isCancelled()) {
                return null;
            }
            try {
                HttpEntity<UploadTimeflowView> requestEntity = new HttpEntity<UploadTimeflowView>(params[0], requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                ResponseEntity<Boolean> response = restTemplate.exchange("http://www.timeflow-service.example/mobile/timeline/timeflow/add",
                        HttpMethod.POST, requestEntity, Boolean.class);

                mHttpStatusCode = response.getStatusCode().value();
            } catch (RestClientException e) {
                mHttpStatusCode = -1;
            }
            // The result is always null; onPostExecute reads the outcome from mHttpStatusCode.
            return null;
        }

        /**
         * Closes the loading dialog first. Status -1 shows the bad-network face.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressDialog();
            if (mHttpStatusCode == -1) {
                showCryFace(getString(R.string.bad_network));
            } else {
                if (mHttpStatusCode == 200) {
                    MyDialog.hide();
                    MyDialog.dismiss();
                    cancel(true);
                    // Returns fresh true, where the back button returns false.
                    Intent data = new Intent();
                    data.putExtra("fresh", true);
                    setResult(RESULT_OK, data);
                    hideLoading();
                    dismissProgressDialog();
                    // Closes the adapter's select-photo alert if it is still open before the
                    // screen finishes.
                    if (mAdapterMakeTimeflow.mBrisaniaSelectPhotoAlert != null &&
                            mAdapterMakeTimeflow.mBrisaniaSelectPhotoAlert.isShowing()) {
                        mAdapterMakeTimeflow.mBrisaniaSelectPhotoAlert.dismiss();
                    }
                    // Finishes after 1500 ms rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BrisaniaMakeTimeflowFragment.this.finish();
                        }
                    }, 1500);
                } else {
                    // Any other status shows a server-busy hint and leaves the screen open.
                    MyDialog.hide();
                    showBrisaniaHintLast("服务器繁忙，请稍后再试");
                }
            }
        }
    }

    /**
     * Stops the pool, if one was created, before the base class tears the screen down.
     */
    @Override
    protected void onDestroy() {
        if (poolManager != null) {
            poolManager.stop();
        }
        super.onDestroy();
    }
}
