/*
 * Shows the photos of one album month in a pull-to-refresh grid, loaded page by page from the
 * server and appended to a list the adapter shares. The "from" extra picks the mode. With 333 the
 * screen is a picker: taps toggle selections up to a limit, and the chosen photos go back to the
 * caller as ImageBean objects. Otherwise taps open a full-screen viewer, and the right button
 * switches into a delete mode whose confirmed selections are posted as one comma-joined id string.
 * albumViews, pics and imageCount are kept in step by the load, selection and delete paths, and
 * initView must run before initData because initData writes to those views.
 */
package com.brisania.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brisania.adapter.BabyAlbumDetailAdapter;
import com.brisania.common.TowBtnDialogCreator;
import com.brisania.data.AlbumView;
import com.brisania.entity.IDReq;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * imageLoader, lastTimeFormat and the progress-dialog and toast helpers used below are not
 * declared here, so they are inherited through BrisaniaBase.
 */
public class BabyAlbumDetailActivity extends BrisaniaBase implements View.OnClickListener {

    private static final String TAG = "BabyAlbumDetailActivity";

    private Context context;

    private AlbumView albumView;

    private PullToRefreshGridView gvBabyAlbumDetail;

    private TextView tvLeft;

    private TextView tvTitle;

    private TextView tvRight;

    private TextView tvEmpty;

    private TextView tvDelete;

    /**
     * Read from preferences with a default of 0 and sent unchanged as the tid query parameter of
     * every month request.
     */
    private Long tid;

    /**
     * Photo URLs in the same order as albumViews, so a grid position also indexes the right
     * picture in PicDetailActivity; rebuilt after every load and every successful delete.
     */
    private ArrayList<String> pics;

    /**
     * Set when the server reports no further page; pull-up then only shows a toast instead of
     * sending a request, until freshPics clears it.
     */
    private boolean noMoreDiary = false;

    /**
     * Page to request next; a value of 1 makes the response replace the list instead of extending
     * it.
     */
    private int pageNo = 1;

    private int pageSize = 28;

    /**
     * Refreshed at the start of every request, but only read once, for the last-updated label
     * built during initData.
     */
    private long timePoint;

    private List<AlbumView> albumViews;

    /**
     * Filled by getSelectImage and read when a delete succeeds, to drop exactly those rows from
     * albumViews.
     */
    private List<AlbumView> selectedAlbumViews;

    private BabyAlbumDetailAdapter adapter;

    /**
     * Selection count shown in the button labels and reported to the adapter. In picker mode it
     * starts from the "imageCount" extra, so with an extra of 3 and a limit of 12, two taps show
     * "完成(5/12)".
     */
    private int imageCount;

    /**
     * Cap checked before a picker selection and read by the adapter through getImageLimitCount;
     * startDelete sets it to 8888.
     */
    private int limit;

    private int from;

    private ArrayList<ImageBean> imageBeans;

    /**
     * Running total across every successful delete while the screen is open, returned as the
     * "deletedCount" result extra.
     */
    private int deletedCount;

    private Dialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_album_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeated taps are dropped here, so one tap cannot start two actions.
        if (!DoubleClickUtils.isFastDoubleClick())
        {
            switch (v.getId())
            {
                case R.id.tv_right:
                    handlePhoto();
                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_delete:
                    // The confirmation dialog is only built when at least one photo is selected.
                    if (imageCount == 0)
                        PromptTool.showBrisaniaCenterToast(context, "您还没有选择照片");
                    else
                        showDeleteDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView()
    {
        tvLeft = (TextView)findViewById(R.id.tv_left);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvRight = (TextView)findViewById(R.id.tv_right);
        tvEmpty = (TextView)findViewById(R.id.tv_empty);
        tvDelete = (TextView)findViewById(R.id.tv_delete);
        gvBabyAlbumDetail = (PullToRefreshGridView)findViewById(R.id.gv_baby_album_detail);
    }

    private void initData()
    {
        context = BabyAlbumDetailActivity.this;
        Intent intent = getIntent();
        // The month shown comes from this extra; its year and month build the title here and every
        // request URL, so the screen cannot work without it.
        albumView = (AlbumView)intent.getSerializableExtra("albumView");
        from = intent.getIntExtra("from", 334);
        tvTitle.setText(albumView.getPhotoYear() + "年" + albumView.getPhotoMonth() + "月");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tid = PreferencesUtils.getLong(context, "tid", 0l);
        pics = new ArrayList<String>();
        albumViews = new ArrayList<AlbumView>();
        // The adapter gets the albumViews reference itself, so adding, clearing or removing items
        // shows up after notifyDataSetChanged without passing a new list.
        adapter = new BabyAlbumDetailAdapter(context, albumViews, imageLoader);

        timePoint = System.currentTimeMillis();
        gvBabyAlbumDetail.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新" + lastTimeFormat.format(new Date(timePoint)));
        gvBabyAlbumDetail.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.spinner_20_inner_holo));
        gvBabyAlbumDetail.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        gvBabyAlbumDetail.setMode(PullToRefreshBase.Mode.BOTH);

        // Picker mode: the title button counts selections against the limit, and the grid starts
        // in choose mode.
        if (from == 333)
        {
            imageCount = intent.getIntExtra("imageCount", 0);
            limit = intent.getIntExtra("limit", 12);
            tvRight.setText("完成(" + imageCount + "/" + limit + ")");
            adapter.setChooseModeOn(true);
        }
        else
        {
            tvRight.setText("管理");
            adapter.setChooseModeOn(false);
        }
        // Closed by either callback of the first getAlbumMonth request.
        showLoadingProgressDialog();

        freshPics();
    }

    private void initEvent()
    {
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        gvBabyAlbumDetail
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView)
                    {
                        freshPics();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView)
                    {
                        // With no further page, no request is sent; the refresh indicator is
                        // closed 500 ms later through a main-thread Handler, together with a
                        // toast.
                        if (noMoreDiary)
                        {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run()
                                {
                                    gvBabyAlbumDetail.onRefreshComplete();
                                    showBrisaniaCenterToast("没有了哦");
                                }
                            }, 500l);
                        }
                        else
                        {
                            getAlbumMonth();
                        }
                    }
                });

        // The adapter asks for the count and limit through callbacks instead of keeping copies, so
        // it always sees the activity's current values.
        adapter.setOnImageSelectedCountListener(new BabyAlbumDetailAdapter.OnImageSelectedCountListener() {

            @Override
            public int getImageSelectedCount()
            {
                return imageCount;
            }

        /*
        * 选择的图片上限
        */
        @Override
        public int getImageLimitCount() {
         return limit;
        }
        });

        adapter.setOnItemSelectedListener(new BabyAlbumDetailAdapter.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position)
            {
                if (from == 333)
                {
                    // A tap toggles the row's flag; deselecting always frees one slot, while
                    // selecting is refused with a toast once imageCount has reached limit.
                    AlbumView albumView_temp = albumViews.get(position);
                    if (albumView_temp.isSelected())
                    {
                        imageCount -= 1;
                        tvRight.setText(String.format("完成(%d/%d)", imageCount, limit));
                        albumView_temp.setSelected(false);
                    }
                    else
                    {
                        if (imageCount < limit)
                        {
                            imageCount += 1;
                            tvRight.setText(String.format("完成(%d/%d)", imageCount, limit));
                            albumView_temp.setSelected(true);
                        }
                        else
                        {
                            showBrisaniaCenterToast("亲，时光流一共只能选择12张图片哦～");
                        }
                    }
                }
                else
                {
                    // The right button's label is the mode flag: "管理" means delete mode is off, so
                    // a tap opens the viewer on the same position in pics.
                    if ("管理".equals(tvRight.getText().toString()))
                    {
                        Intent intent = new Intent(context, PicDetailActivity.class);
                        intent.putExtra("pics", pics);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                    else
                    {
                        // In delete mode no cap is checked; each tap just moves the count shown on
                        // the delete button up or down by one.
                        AlbumView albumView_temp = albumViews.get(position);
                        if (albumView_temp.isSelected())
                        {
                            imageCount -= 1;
                            tvDelete.setText(String.format("删除(%d)", imageCount));
                            albumView_temp.setSelected(false);
                        }
                        else
                        {
                            imageCount += 1;
                            tvDelete.setText(String.format("删除(%d)", imageCount));
                            albumView_temp.setSelected(true);
                        }
                    }
                }
            }
        });
    }

    private void handlePhoto()
    {
        // A result is set only when something is selected; otherwise the activity finishes without
        // setResult, which Android reports to the caller as RESULT_CANCELED.
        if (from == 333)
        {
            getSelectImage();
            if (imageBeans.size() > 0)
            {
                Intent data = new Intent();
                data.putExtra("imageSelected", imageBeans);
                setResult(RESULT_OK, data);
            }
            finish();
        }
        else
        {
            // The same button enters delete mode from "管理" and leaves it from "取消".
            if ("管理".equals(tvRight.getText().toString()))
            {
                startDelete();
            }
            else
            {
                deleteComplete();
            }
        }
    }

    private void startDelete()
    {
        tvRight.setText("取消");
        tvDelete.setText("删除(0)");
        tvDelete.setVisibility(View.VISIBLE);
        // The count restarts at zero because the delete mode counts only selections made after
        // entering it.
        imageCount = 0;
        limit = 8888;
        adapter.setChooseModeOn(true);
    }

    private void deleteComplete()
    {
        // Every row is unflagged so nothing stays marked when the grid leaves choose mode;
        // imageCount is not reset here, because startDelete resets it on the next entry.
        setImageSelected(false);
        tvDelete.setVisibility(View.GONE);
        tvRight.setText("管理");
        adapter.setChooseModeOn(false);
        adapter.notifyDataSetChanged();
    }

    private void setImageSelected(Boolean flag)
    {
        for (AlbumView albumView : albumViews)
        {
            albumView.setSelected(flag);
        }
    }

    private void getSelectImage()
    {
        // Both lists are rebuilt from the isSelected flags on each call; a photo date is copied
        // only when present, and the other fields are copied as they are.
        imageBeans = new ArrayList<ImageBean>();
        selectedAlbumViews = new ArrayList<AlbumView>();
        for (AlbumView albumView : albumViews)
        {
            if (albumView.isSelected())
            {
                selectedAlbumViews.add(albumView);
                ImageBean imageBean = new ImageBean();
                if (albumView.getPhotoDate() != null)
                    imageBean.setPhotoDate(albumView.getPhotoDate().getTime());
                imageBean.setPictureId(albumView.getId());
                imageBean.setPictureUrl(albumView.getPhotoUrl());
                imageBean.setMemo(albumView.getMemo());
                imageBeans.add(imageBean);
            }
        }
    }

    private void showDeleteDialog()
    {
        // Rebuilt each time so the message shows the current selection count
        TowBtnDialogCreator creator = new TowBtnDialogCreator();
        deleteDialog = creator.createDialog(context,
                "管理",
                String.format("确认删除%d张照片？", imageCount),
                "取消",
                "确认", new TowBtnDialogCreator.OnLeftListener() {
                    @Override
                    public void onLeft()
                    {

                    }
                }, new TowBtnDialogCreator.OnRightListener() {
                    @Override
                    public void onRight()
                    {
                        // The selection is read again when the user confirms, so the ids sent
                        // match the flags at that moment.
                        getSelectImage();
                        if (selectedAlbumViews != null && selectedAlbumViews.size() > 0)
                        {
                            showLoadingProgressDialog();
                            StringBuilder albumIdBuilder = new StringBuilder();
                            for (AlbumView albumView : selectedAlbumViews)
                            {
                                albumIdBuilder.append(albumView.getId());
                                albumIdBuilder.append(",");
                            }
                            // Drops the trailing comma: ids 5 and 9 build "5,9," and become "5,9".
                            // The size check above ensures the builder is never empty here.
                            String albumIds = albumIdBuilder.toString().substring(0, albumIdBuilder.length() - 1);
                            CustomLog.e(TAG, String.format("albumIds: %s", albumIds));
                            deletePhotos(albumIds);
                        }
                    }
                });
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    private void deletePhotos(String albumIds)
    {
        IDReq entity = new IDReq();
        // All ids go in one POST, so the request removes the whole selection at once.
        entity.setAlbumIds(albumIds);
        BrisaniaHttpPost request = new BrisaniaHttpPost(
                "http://www.albumhost.example/api/album/del/muti",
                entity, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            CustomLog.e(TAG, String.format("response: %s", response));
                            // Success is judged only by the raw body containing the text "true";
                            // any other body shows the failure toast and leaves the list
                            // unchanged.
                            if (response.contains("true"))
                            {
                                PromptTool.showFinishToast(
                                        context, R.string.delete_success);
                                // selectedAlbumViews holds the very objects from albumViews, so
                                // removeAll finds them; pics is then rebuilt so viewer positions
                                // stay aligned.
                                albumViews.removeAll(selectedAlbumViews);
                                pics.clear();
                                for (AlbumView albumView : albumViews)
                                {
                                    pics.add(albumView.getPhotoUrl());
                                }
                                // The result intent is set again after each success, so the caller
                                // receives the latest running total.
                                deletedCount += imageCount;
                                Intent data = new Intent();
                                data.putExtra("deletedCount", deletedCount);
                                setResult(RESULT_OK, data);
                                deleteComplete();
                            }
                            else
                            {
                                PromptTool.showBrisaniaCenterToast(
                                        context, "删除失败");
                            }
                        }
                        catch (Exception e)
                        {
                            PromptTool.showNetWorkToast(context, R.string.bad_network);
                            e.printStackTrace();
                        }
                        // Runs after success, failure and exceptions alike, so the progress dialog
                        // is always closed once a response arrives.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        dismissProgressDialog();
                        error.printStackTrace();
                        PromptTool.showNetWorkToast(context, R.string.bad_network);
                    }
                });
        request.setTag("deletePhotos");
        BrisaniaVolley.addRequest(request);
    }

    private void freshPics()
    {
        // A refresh always starts again from page 1 and allows paging again.
        pageNo = 1;
        noMoreDiary = false;
        getAlbumMonth();
    }

    private void getAlbumMonth()
    {
        timePoint = System.currentTimeMillis();
        // Query parameters in order: page size, page number, tid, and the album's year and month.
        String url = String.format("http://www.albumhost.example/api/album/month?s=%s&p=%s&tid=%s&year=%s&month=%s",
                pageSize, pageNo, tid, albumView.getPhotoYear(), albumView.getPhotoMonth());
        BrisaniaHttpGet getRequest = new BrisaniaHttpGet(
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response)
                    {
                        tvEmpty.setText("该月并没有相片");
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject page = jsonObject.getJSONObject("page");
                            ObjectMapper objectMapper = new ObjectMapper();
                            objectMapper.configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                    false);
                            // Unknown JSON fields are ignored, so the server can send extra
                            // properties without breaking the parse.
                            List<AlbumView> albumInfos = objectMapper.readValue(
                                    page.getString("result"), new TypeReference<List<AlbumView>>() {
                            });

                            List<AlbumView> albumViews_temp;

                            if (albumInfos != null
                                    && albumViews != null)
                            {
                                albumViews_temp = albumInfos;
                                // 如果是第一页
                                if (pageNo == 1)
                                {
                                    // Selected rows about to be cleared are subtracted, so the
                                    // counter only counts rows still on screen; with imageCount 5
                                    // and two selected rows it drops to 3.
                                    for (AlbumView albumView : albumViews)
                                    {
                                        if (albumView.isSelected())
                                            imageCount -= 1;
                                    }
                                    albumViews.clear();
                                    if (from == 333)
                                        tvRight.setText(String.format("完成(%d/%d)", imageCount, limit));
                                    else
                                        tvDelete.setText(String.format("删除(%d)", imageCount));
                                }
                                // The new page is appended after any existing rows, then pics is
                                // rebuilt from the whole list.
                                albumViews.addAll(albumViews_temp);
                                pics.clear();
                                for (AlbumView albumView : albumViews)
                                {
                                    pics.add(albumView.getPhotoUrl());
                                }
                            }

                            // 更新页码
                            // 判断是否还有下一页
                            if (page.getBoolean("hasNext"))
                            {
                                pageNo = page.getInt("nextPage");
                            }
                            else
                            {
                                noMoreDiary = true;
                            }
                        }
                        catch (Exception e)
                        {
                            // Parse errors are only logged; the steps below still refresh the grid
                            // and close both loading indicators.
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        dismissProgressDialog();
                        gvBabyAlbumDetail.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network error the current list is kept, and only the loading indicators and
                // empty-state text change.
                dismissProgressDialog();
                gvBabyAlbumDetail.onRefreshComplete();
                tvEmpty.setText("网络不给力");
                error.printStackTrace();
            }
        });

        // Tagged so that queued requests of this kind can be found by tag.
        getRequest.setTag("getAlbumMonth");

        BrisaniaVolley.addRequest(getRequest);
    }
}
