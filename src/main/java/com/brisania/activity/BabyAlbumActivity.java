/*
 * Shows the baby album as a grid of monthly album entries loaded from a REST endpoint, and tracks
 * how many picked images are still waiting in the local database to upload. Behaviour follows the
 * "from" intent extra. With 333, tapping a month opens the detail screen to pick images, and the
 * picks gather in selData until the right button returns them to the caller. With any other value,
 * the right button opens an image picker, and the picks are saved to the database and uploaded. A
 * broadcast receiver, live between onResume and onPause, reloads the album when told to refresh.
 */
package com.brisania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.adapter.BabyAlbumAdapter;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.other.ImageGroup;
import com.brisania.publish.other.ImagePickerActivity;
import com.brisania.tool.NotificationTool;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.xutils.ex.DbException;

public class BabyAlbumActivity extends BrisaniaBase implements View.OnClickListener {

    private TextView tvLeft, tvTitle, tvRight;
    private GridView gvBabyAlbum;
    private TextView tvEmpty;
    private LinearLayout llUploading;
    private TextView tvUploadingTips;
    private List<AlbumView> albumViews;
    private BabyAlbumAdapter adapter;
    private Long tid;
    private Context context;
    private int curPosition;
    /**
     * Request codes that onActivityResult uses to tell a returning detail screen from a returning
     * image picker.
     */
    private final int REQUEST_TO_DETAIL = 233;
    private final int REQUEST_TO_IMAGE_PIKER = 234;
    private BrisaniaAlbumReceiver receiver;
    /**
     * Pending uploads as last read from the database; its size drives the uploading banner.
     */
    private List<ImageBean> localCache;
    /**
     * Read once in initData and checked in onClick, onActivityResult and item clicks, so the 333
     * path and the other path keep apart across the screen's life.
     */
    private int from;
    /**
     * Running count of images already selected, passed to each detail screen so its limit counts
     * earlier picks too.
     */
    private int imageCount;
    private int limit;
    private ArrayList<ImageBean> selData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_album);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        // Clicks too close together are dropped, so one tap cannot finish the screen twice or open
        // two pickers.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    if (from == 333) {
                        // Sets a result only when something was picked, so a caller gets no
                        // RESULT_OK with an empty list.
                        if (selData.size() > 0) {
                            Intent data = new Intent();
                            data.putExtra("imageSelected", selData);
                            setResult(RESULT_OK, data);
                        }
                        finish();
                    } else {
                        uploadPhoto();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause nulls the receiver after unregistering it, so each resume builds a fresh one and
        // registers it exactly once.
        if (receiver == null) {
            receiver = new BrisaniaAlbumReceiver();
        }
        IntentFilter mActionFilter = new IntentFilter("BrisaniaAlbumReceiver");
        // Only senders holding the app's broadcast permission can trigger the refresh handled in
        // BrisaniaAlbumReceiver.
        registerReceiver(receiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for both request codes.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_TO_DETAIL:
                    if (from == 333) {
                        ArrayList<ImageBean> imageBeans = (ArrayList<ImageBean>) data
                                .getSerializableExtra("imageSelected");
                        // Adds the images returned by the detail screen to the running total. For
                        // example, a count of 2 plus 3 new picks becomes 5, which the next detail
                        // screen receives.
                        imageCount += imageBeans.size();
                        selData.addAll(imageBeans);
                    } else {
                        AlbumView albumView = albumViews.get(curPosition);
                        // Takes this month's deletions off its count, clamped at zero. With 10
                        // photos and 3 deleted the count is 7. With 10 and 12 deleted it is -2,
                        // which becomes 0.
                        int count = albumView.getMonthlyNum() - data.getIntExtra("deletedCount", 0);
                        if (count <= 0) {
                            count = 0;
                        }
                        albumView.setMonthlyNum(count);//减去此月中删除的数量
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case REQUEST_TO_IMAGE_PIKER:
                    // Reads the picker's result, which comes back as an ImageGroup carrying the
                    // chosen images.
                    ImageGroup imageGroup = (ImageGroup) data.getSerializableExtra("imageSelected");
                    List<ImageBean> selData = imageGroup.getImageSets();
                    try {
                        // Saves the picks as pending upload rows. If saving fails, the user sees a
                        // toast and the flow still goes on.
                        dbManager.save(selData);
                    } catch (DbException e) {
                        showBrisaniaCenterToast(getString(R.string.sorry));
                        e.printStackTrace();
                    }
                    // Re-reads the table so the banner counts the newly queued images before any
                    // upload is tried.
                    getOfflineFromDataBase();
                    // With no network the images stay queued and a notification is shown in place
                    // of an upload.
                    if (!NetWork.isNetworkConnected(context)) {
                        new NotificationTool(context).display(998, "请检查网络");
                    } else {
                        //开启上传
                        StartUpLoad();
                    }
                    break;
            }
        }

    }


    /**
     * Shows the uploading banner with the count of stored images when any are pending, and hides
     * it otherwise. A database error is only logged and leaves the banner as it was.
     */
    private void getOfflineFromDataBase() {
        try {
            localCache = dbManager.findAll(ImageBean.class);
            if (localCache != null && localCache.size() > 0) {
                llUploading.setVisibility(View.VISIBLE);
                tvUploadingTips.setText(localCache.size() + "张图片上传中");
            } else {
                llUploading.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        llUploading = (LinearLayout) findViewById(R.id.ll_uploading);
        tvUploadingTips = (TextView) findViewById(R.id.tv_uploading_tips);
        gvBabyAlbum = (GridView) findViewById(R.id.gv_baby_album);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    private void initData() {
        context = this;
        Intent intent = getIntent();
        // When the extra is missing, 334 is the default, which takes the upload path.
        from = intent.getIntExtra("from", 334);
        if(from == 333) {
            selData = new ArrayList<>();
            imageCount = intent.getIntExtra("imageCount", 0);
            // Defaults to 12 when the caller sets no limit. Only the 333 path uses it.
            limit = intent.getIntExtra("limit", 12);
            // Swaps the upload icon for a text label on the 333 path, so the button finishes the
            // selection.
            tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvRight.setText("完成");
        }else {
            tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                    R.drawable.btn_upload_photo), null);
        }
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText("宝贝相册");
        // Defaults to 0 when no tid is stored. The value fills the {tid} placeholder of the album
        // request.
        tid = PreferencesUtils.getLong(context, "tid", 0L);
        albumViews = new ArrayList<>();
        // The adapter holds this same list, so later clear/addAll calls followed by
        // notifyDataSetChanged refresh the grid.
        adapter = new BabyAlbumAdapter(context, albumViews, imageLoader);
        gvBabyAlbum.setAdapter(adapter);
        // tvEmpty stands in for the grid whenever the adapter has no items. GetAlbumInfo changes
        // its text depending on the outcome.
        gvBabyAlbum.setEmptyView(tvEmpty);
        new GetAlbumInfo().execute();
    }

    private void initEvent() {
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        gvBabyAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // Keeps the tapped index so onActivityResult can update that month's count
                    // when the detail screen returns.
                    curPosition = position;
                    Intent intent = new Intent(context, BabyAlbumDetailActivity.class);
                    intent.putExtra("albumView", albumViews.get(curPosition));
                    if(from == 333) {
                        intent.putExtra("from", 333);
                        intent.putExtra("imageCount", imageCount);
                        intent.putExtra("limit", limit);
                    }else {
                        intent.putExtra("from", 334);
                    }
                    startActivityForResult(intent, REQUEST_TO_DETAIL);
                }
            }
        });
    }

    private void uploadPhoto() {
        Intent intentToGallery = new Intent(context, ImagePickerActivity.class);
        // Opens the picker with no earlier selections and a limit of 101.
        intentToGallery.putExtra("iamgeCount", 0);
        intentToGallery.putExtra("limit", 101);
        startActivityForResult(intentToGallery, REQUEST_TO_IMAGE_PIKER);

    }

    private class BrisaniaAlbumReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an "Option" extra equal to "FRESH" reloads the album. Other or missing values
            // are ignored.
            if (intent.getStringExtra("Option") != null &&
                    intent.getStringExtra("Option").equals("FRESH")) {
                new GetAlbumInfo().execute();
            }
        }
    }

    private class GetAlbumInfo extends AsyncTask<String, Void, List<AlbumView>> {

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected List<AlbumView> doInBackground(String... params) {
            // Stays null if the request fails or the body is empty, and onPostExecute then keeps
            // the current list.
            List<AlbumView> albumViewList = null;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                // Adds plain-text and Jackson JSON converters, so the response body can be mapped
                // straight into an AlbumView array.
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<AlbumView[]> response = restTemplate.exchange("https://www.photoapp.example/mobile/album?tid={tid}", HttpMethod.GET, requestEntity,
                        AlbumView[].class, tid);
                // Saves the status for onPostExecute. Here -1 marks a client exception and is
                // never a real HTTP status.
                mHttpStatusCode = response.getStatusCode().value();
                if (response.getBody() != null) {
                    albumViewList = Arrays.asList(response.getBody());
                }
            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                e.printStackTrace();
            }
            return albumViewList;
        }

        @Override
        protected void onPostExecute(List<AlbumView> albumViewList) {
            dismissProgressDialog();
            // A network failure shows a toast and an error text in the empty view, and skips the
            // pending-upload check.
            if (mHttpStatusCode == -1) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                tvEmpty.setText("网络不给力");
            } else {
                if (mHttpStatusCode == 200) {
                    // The list is replaced only on a 200 with at least one entry. A 200 with an
                    // empty body, or any other status, leaves the grid as it was.
                    if (albumViewList != null && albumViewList.size() > 0) {
                        albumViews.clear();
                        albumViews.addAll(albumViewList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Set on every non-failure path, but it shows only when the grid has no items.
                tvEmpty.setText("您的宝贝还没有照片\n赶快上传属于你们的精彩瞬间吧！");
                getOfflineFromDataBase();
            }
        }
    }
}
