/*
 * Builds a twelve-slot picture list for a new time flow. It fetches the user's month albums over
 * Volley and fills the slots with random picks, sorted by photo date. The user can reorder slots
 * by dragging, fill empty slots from the baby album or a local picker, replace or delete single
 * slots, set a title and toggle public sharing. Two parallel lists are kept in step by index:
 * timeflowList holds one ImageBean per slot and photoIds holds that slot's id string, or "" for an
 * empty slot. Saving needs twelve filled slots; it stores the whole state as a pending database
 * record, starts the upload when online, and closes the screen.
 */
package com.brisania.timeline.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyAlbumActivity;
import com.brisania.activity.TimeFlowPicsReplaceActivity;
import com.brisania.common.ChooseDialogCreator;
import com.brisania.data.AlbumView;
import com.brisania.entity.DBUnUploadTimeFlow;
import com.brisania.entity.MonthAlbums;
import com.brisania.entity.UnUploadTimeFlowInfo;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.interfaces.OnSureClick;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.other.ImageGroup;
import com.brisania.publish.other.ImagePickerActivity;
import com.brisania.timeline.adapter.MakeTimeFlowAdapter;
import com.brisania.tool.NotificationTool;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.ex.DbException;

public class BrisaniaMakeTimeflowActivity extends BrisaniaBase implements View.OnClickListener {
    private TextView backTv, titleTv, saveTv;
    private TextView timeflowTitleEdit;
    private TextView changePicturesTv;
    private DragSortListView timeflowLv;
    private View headerView;
    private RelativeLayout rlOpenShare;
    private ImageView chooseShareImg;
    private Dialog repalaceDialog;
    private Dialog chooseDialog;
    private MakeTimeFlowAdapter makeTimeFlowAdapter;
    private ImageGroup imageGroup;

    private Context context;
    private long uid, tid;
    /**
     * Month albums from the last successful fetch; the change-pictures button draws a new random
     * selection from these without a new request.
     */
    private List<MonthAlbums> allAlbums;
    /**
     * One entry per slot. A slot is local when its path is non-empty, web when its picture URL is
     * non-empty, and empty otherwise. Most methods below assume twelve entries once loading has
     * finished.
     */
    private List<ImageBean> timeflowList;
    /**
     * Parallel to timeflowList: every insert, remove, set or swap on one list is mirrored here at
     * the same index so ids stay matched to their pictures.
     */
    private List<String> photoIds;
    /**
     * Slot indexes of local pictures, rebuilt as a side effect of getSelectedLocalPic and passed
     * with the saved record.
     */
    private List<Integer> indexs;
    /**
     * Sharing starts on: flag true pairs with publicLevel 1 and the check image shown; toggling
     * gives flag false, publicLevel 0 and the image hidden.
     */
    private boolean flag = true;
    private int publicLevel = 1;
    /**
     * replacePosition is the slot index (list position minus the header) that a later replace
     * result writes into.
     */
    private int replacePosition, selectedLocalPic = 0, selectedWebPic = 0;
    /**
     * Null or empty means no title was entered, and the save uses a default title.
     */
    private String timeflowsTitle = null;

    /**
     * Request codes that onActivityResult uses to tell the returning screens apart.
     */
    private final int LOCAL_REQUEST_TO_PICTURE_VIEW = 20;
    private final int WEB_REQUEST_TO_PICTURE_VIEW = 21;
    private final int REQUEST_TO_BABY_ALBUM = 22;
    private final int REQUEST_TO_IMAGE_PIKER = 23;
    private final int REQUEST_TO_ALBUM_REPLACE = 24;

    /**
     * 设置可以拖拽的drop事件
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping an item where it started changes nothing. Otherwise the item moves out and
            // back in, and both lists keep the same length.
            if (from != to) {
                ImageBean item = timeflowList.get(from);
                String photoId = photoIds.get(from);
                remove(from);
                insert(item, to);
                // insert writes the item's pictureId into photoIds. This line puts back the id
                // that was saved from the original slot, so the dragged slot keeps its own id.
                photoIds.set(to, photoId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeflow_make);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils treats as a fast repeat are ignored, so one tap opens one
        // dialog or starts one save.
        if (!DoubleClickUtils.isFastDoubleClick())
            switch (v.getId()) {
                case R.id.tv_left:
                    // The first callback (cancel) does nothing. Only the confirming callback
                    // closes the screen, and it discards any unsaved edits.
                    BrisaniaHelper.ShowSureDialog(BrisaniaMakeTimeflowActivity.this, "亲，注意哦", "取消", "确定", "确定退出编辑？", new OnSureClick() {
                        @Override
                        public void onClick(Boolean tag) {
                        }
                    }, new OnSureClick() {
                        @Override
                        public void onClick(Boolean tag) {
                            finish();
                        }
                    });
                    break;
                case R.id.edit_tilte_tv:
                    OnAlertClickListener onClickListener = new OnAlertClickListener() {
                        @Override
                        public void onClick(final String inputText, final BrisaniaInputAlert dialog) {
                            // An empty input restores the grey placeholder and clears the stored
                            // title, so the save falls back to its default title.
                            if (inputText.isEmpty()) {
                                timeflowTitleEdit.setTextColor(getResources().getColor(R.color.grey));
                                timeflowTitleEdit.setText("添加一个标题吧~");
                                timeflowsTitle = null;
                                dialog.dismiss();
                            } else {
                                timeflowTitleEdit.setTextColor(getResources().getColor(R.color.black));
                                timeflowTitleEdit.setText(inputText);
                                timeflowsTitle = inputText;
                                dialog.dismiss();
                            }
                        }
                    };
                    showInputAlert("添加时光流标题", "添加时光流标题...", onClickListener, null);
                    break;
                case R.id.change_pics_tv:
                    // Both lists are emptied before selectPhotos, which appends fresh random picks
                    // from the cached albums and pads the list back to twelve where needed.
                    timeflowList.clear();
                    photoIds.clear();
                    selectPhotos();
                    break;
                case R.id.tv_right:
                    // The check comes before counting, so an offline tap only shows a toast and
                    // saves nothing.
                    if (!NetWork.isNetworkConnected(context)) {
                        PromptTool.showNetWorkToast(context, R.string.bad_network);
                        break;
                    }
                    // The counts are recomputed here because getSelectedLocalPic also rebuilds
                    // indexs, and startMakeTimeFlow stores indexs.
                    selectedLocalPic = getSelectedLocalPic();
                    selectedWebPic = getSelectedWebPic();
                        // With twelve slots, the sum reaches 12 only when every slot holds a local
                        // or web picture. For example, 9 web plus 2 local gives 11, which shows
                        // the toast.
                        if (12 <= (selectedLocalPic + selectedWebPic)) {
                            startMakeTimeFlow();
                        } else
                            showBrisaniaCenterToast("照片不足12张");
                    break;
                case R.id.rl_open_share:
                    // Each tap flips between the two sharing states described at the flag field.
                    if (flag) {
                        chooseShareImg.setVisibility(View.GONE);
                        flag = false;
                        publicLevel = 0;
                    } else {
                        chooseShareImg.setVisibility(View.VISIBLE);
                        flag = true;
                        publicLevel = 1;
                    }
                    break;
            }
    }

    /**
     * Counts the slots that have a non-empty local path and records their indexes in indexs. The
     * list is cleared first, so repeated calls do not add duplicates.
     */
    public int getSelectedLocalPic() {
        int size = 0;
        indexs.clear();
        for (int i = 0; i < timeflowList.size(); i++) {
            ImageBean imageBean = timeflowList.get(i);
            if (imageBean.getPath() != null && imageBean.getPath().length() > 0) {
                size++;
                indexs.add(i);
            }
        }
        return size;
    }

    /**
     * Counts the slots with a non-empty picture URL. Empty slots count in neither method.
     */
    public int getSelectedWebPic() {
        int size = 0;
        for (ImageBean ib : timeflowList) {
            if (ib.getPictureUrl() != null && ib.getPictureUrl().length() > 0)
                size++;
        }
        return size;
    }

    @Override
    public void onBackPressed() {
        BrisaniaHelper.ShowSureDialog(BrisaniaMakeTimeflowActivity.this, "亲，注意哦", "取消", "确定", "确定退出编辑？", new OnSureClick() {
            @Override
            public void onClick(Boolean tag) {
            }
        }, new OnSureClick() {
            @Override
            public void onClick(Boolean tag) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored, so no slot changes.
        if (resultCode != RESULT_OK || null == data)
            return;
        switch (requestCode) {
            case LOCAL_REQUEST_TO_PICTURE_VIEW:
                // If the "delete" extra is absent, 0 is used, which removes the first slot.
                int deleteLocalPosition = data.getIntExtra("delete", 0);
                deletePhoto(deleteLocalPosition, true);
                break;
            case WEB_REQUEST_TO_PICTURE_VIEW:
                int deleteWebPosition = data.getIntExtra("delete", 0);
                deletePhoto(deleteWebPosition, false);
                break;
            case REQUEST_TO_BABY_ALBUM:
                // sortList moves empty slots to the end first, so the filled slots form a prefix.
                // handleSelectedDate relies on this when it writes new picks just after that
                // prefix.
                sortList();
                ArrayList<ImageBean> imageBeans = (ArrayList<ImageBean>) data.getSerializableExtra("imageSelected");
                handleSelectedDate(imageBeans);
                break;
            case REQUEST_TO_IMAGE_PIKER:
                sortList();
                imageGroup = (ImageGroup) data.getSerializableExtra("imageSelected");
                // Only the ImageBeans in the returned group are used. They fill the free slots in
                // the order given.
                List<ImageBean> selData = imageGroup.getImageSets();
                handleSelectedDate(selData);
                break;
            case REQUEST_TO_ALBUM_REPLACE:
                // The replacement is a web picture: a new bean carries only its URL and date, and
                // the slot's id becomes the album view's id.
                AlbumView albumView = (AlbumView) data.getSerializableExtra("imageReplaced");
                ImageBean imageBean = new ImageBean();
                imageBean.setPictureUrl(albumView.getPhotoUrl());
                imageBean.setPhotoDate(albumView.getPhotoDate().getTime());
                photoIds.set(replacePosition, "" + albumView.getId());
                timeflowList.set(replacePosition, imageBean);
                makeTimeFlowAdapter.notifyDataSetChanged();
                break;

            // result of the gallery opened by intentToGallery()
            case 11:
                // If getLocalPic returns null the slot is kept. Otherwise only the picture at
                // replacePosition is swapped and the list is redrawn.
                ImageBean imageBeanPhoto = getLocalPic(data.getData());
                if (imageBeanPhoto != null) {
                    timeflowList.set(replacePosition, imageBeanPhoto);
                    makeTimeFlowAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list when the screen is destroyed.
        timeflowLv.setAdapter(null);
        timeflowLv.destroyDrawingCache();
    }

    /**
     * Packs the slot lists, local indexes, counts, sharing level and ids into one
     * UnUploadTimeFlowInfo. It saves the result as JSON in a DBUnUploadTimeFlow row, so the record
     * exists before any upload starts.
     */
    private void startMakeTimeFlow() {
        final UnUploadTimeFlowInfo unUploadTimeFlowInfo = new UnUploadTimeFlowInfo();
        unUploadTimeFlowInfo.setIndexs(indexs);
        unUploadTimeFlowInfo.setPhotoIds(photoIds);
        unUploadTimeFlowInfo.setPublicLevel(publicLevel);
        unUploadTimeFlowInfo.setSelectedLocalPic(selectedLocalPic);
        unUploadTimeFlowInfo.setTid(tid);
        unUploadTimeFlowInfo.setUid(uid);
        unUploadTimeFlowInfo.setTimeflowList(timeflowList);
        // A missing or empty title is replaced by a fixed default text.
        if (timeflowsTitle != null && timeflowsTitle.length() > 0) {
            unUploadTimeFlowInfo.setTitle(timeflowsTitle);
        } else {
            unUploadTimeFlowInfo.setTitle("时光流，见证你我不一样的花样年华!");
        }
        try {
            DBUnUploadTimeFlow dbUnUploadTimeFlow = new DBUnUploadTimeFlow();
            dbUnUploadTimeFlow.setUnUploadTimeFlowInfo(getJson(unUploadTimeFlowInfo));
            // Saved through the application's xUtils DbManager.
            BrisaniaApplication.getDbManager().save(dbUnUploadTimeFlow);
        } catch (DbException e) {
            // If the save fails, the method returns before upload and finish, so the screen stays
            // open with its edits and the user can tap save again.
            showBrisaniaCenterToast(getString(R.string.sorry));
            e.printStackTrace();
            return;
        }
        // When offline, only a notification is shown and no upload starts here; the record saved
        // above remains in the database.
        if (!NetWork.isNetworkConnected(context))
            new NotificationTool(context).display(998, "请检查网络");
        else
            StartUpLoadTimeFlowInfo();
        // RESULT_OK and finish are reached only after a successful database save, whether or not
        // the upload started.
        setResult(RESULT_OK);
        finish();
    }

    private void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        saveTv = (TextView) findViewById(R.id.tv_right);
        timeflowLv = (DragSortListView) findViewById(R.id.dslvList);
        // The title, sharing toggle and change-pictures controls sit in a header row of the drag
        // list, not in the activity layout.
        headerView = getLayoutInflater().inflate(R.layout.header_timeflow_make, null);
        rlOpenShare = (RelativeLayout) headerView.findViewById(R.id.rl_open_share);

        timeflowTitleEdit = (TextView) headerView.findViewById(R.id.edit_tilte_tv);
        chooseShareImg = (ImageView) headerView.findViewById(R.id.choose_share_img);

        changePicturesTv = (TextView) headerView.findViewById(R.id.change_pics_tv);
        // Because the header is the list's position 0, every item-click position is one more than
        // its index in timeflowList.
        timeflowLv.addHeaderView(headerView);
    }

    private void initData() {
        context = this;
        // Both ids default to 0 when they are not in preferences. tid is the value sent with the
        // album request.
        uid = PreferencesUtils.getLong(context, "uid", 0);
        tid = PreferencesUtils.getLong(context, "tid", 0);
        titleTv.setText("制作时光流");
        saveTv.setText("保存");
        photoIds = new ArrayList<>();
        indexs = new ArrayList<>();
        allAlbums = new ArrayList<>();
        // 12 is only the initial capacity; the list stays empty until selectPhotos or
        // addDefaultData fills it.
        timeflowList = new ArrayList<>(12);
        // The progress dialog is dismissed in both the success and the error callback of the album
        // request.
        showLoadingProgressDialog();
        randomPhotos();
    }

    private void initEvent() {
        backTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        changePicturesTv.setOnClickListener(this);
        timeflowTitleEdit.setOnClickListener(this);
        rlOpenShare.setOnClickListener(this);
        timeflowLv.setDragEnabled(true);
        timeflowLv.setDropListener(onDrop);
        timeflowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row and is not a slot.
                if (position < 1)
                    return;
                ImageBean ib = timeflowList.get(position - 1);
                // Filled slots, local or web, open the replace dialog for that slot. Empty slots
                // open the dialog that picks new pictures.
                if (ib.getPath() != null && ib.getPath().length() > 0) {
                    replacePosition = position - 1;
                    showReplaceWindow();
                } else if (ib.getPictureUrl() != null && ib.getPictureUrl().length() > 0) {
                    replacePosition = position - 1;
                    showReplaceWindow();
                } else
                    showChooseWindow();
            }
        });
    }

    /**
     * Writes the picked beans into consecutive slots just after the filled ones. For example, with
     * 7 filled slots and 5 picks, indexes 7 to 11 are set. The writes use set, not add, so the
     * list length stays unchanged.
     */
    private void handleSelectedDate(List<ImageBean> imageBeans) {
        selectedLocalPic = getSelectedLocalPic();
        selectedWebPic = getSelectedWebPic();
        int j = 0;
        for (int i = (selectedLocalPic + selectedWebPic); i < (selectedLocalPic + selectedWebPic + imageBeans.size()); i++) {
            ImageBean ib = imageBeans.get(j);
            timeflowList.set(i, ib);
            // A pictureId of -1 leaves the slot's id string as it was, which is "" for a slot
            // freed by sortList or deletePhoto.
            if (ib.getPictureId() != -1)
                photoIds.set(i, "" + ib.getPictureId());
            j++;
        }
        makeTimeFlowAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the slot and its id, then appends an empty bean and "" at the end. This keeps both
     * lists at their previous length and moves later pictures up by one.
     */
    private void deletePhoto(int position, boolean isLocal) {
        timeflowList.remove(position);
        photoIds.remove(position);
        photoIds.add("");
        final ImageBean ib = new ImageBean();
        timeflowList.add(ib);
        if (isLocal)
            selectedLocalPic--;
        else
            selectedWebPic--;
        makeTimeFlowAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is created on first use and reused after that, so its listener is built only
     * once.
     */
    private void showChooseWindow() {
        if (chooseDialog == null) {
            ChooseDialogCreator chooseDialogCreator = new ChooseDialogCreator();
            chooseDialog = chooseDialogCreator.createDialog(context, "印象宝贝相册", "本地相册", new ChooseDialogCreator.OnChooseListener() {
                @Override
                public void onOneClick() {
                    // The first option opens the baby album for web pictures, and the second opens
                    // the local image picker.
                    jumpToWebPic();
                }

                @Override
                public void onTowClick() {
                    jumpToLocalPic();
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
        chooseDialog.show();
    }

    /**
     * Sends the local count so far and a limit equal to the slots web pictures leave free. For
     * example, 5 web pictures give a limit of 7.
     */
    private void jumpToLocalPic() {
        selectedLocalPic = getSelectedLocalPic();
        selectedWebPic = getSelectedWebPic();
        final Intent i = new Intent(context, ImagePickerActivity.class);
        i.putExtra("iamgeCount", selectedLocalPic);
        i.putExtra("limit", 12 - selectedWebPic);
        startActivityForResult(i, REQUEST_TO_IMAGE_PIKER);
    }

    /**
     * This mirrors jumpToLocalPic: it sends the web count and a limit of 12 minus the local count,
     * plus a fixed "from" extra.
     */
    private void jumpToWebPic() {
        selectedWebPic = getSelectedWebPic();
        selectedLocalPic = getSelectedLocalPic();
        final Intent i = new Intent(context, BabyAlbumActivity.class);
        i.putExtra("from", 333);
        i.putExtra("imageCount", selectedWebPic);
        i.putExtra("limit", 12 - selectedLocalPic);
        startActivityForResult(i, REQUEST_TO_BABY_ALBUM);
    }

    /**
     * Built once and reused. Both options act on the slot stored in replacePosition.
     */
    private void showReplaceWindow() {
        if (repalaceDialog == null) {
            ChooseDialogCreator chooseDialogCreator = new ChooseDialogCreator();
            repalaceDialog = chooseDialogCreator.createDialog(context, "替换相册图片", "替换本地图片", new ChooseDialogCreator.OnChooseListener() {
                @Override
                public void onOneClick() {
                    final Intent i = new Intent(context, TimeFlowPicsReplaceActivity.class);
                    // The year and month of the slot's current picture are sent so the replacement
                    // screen can open at that period.
                    i.putExtra("year", timeflowList.get(replacePosition).getPhotoYear());
                    i.putExtra("month", timeflowList.get(replacePosition).getPhotoMonth());
                    startActivityForResult(i, REQUEST_TO_ALBUM_REPLACE);
                }

                @Override
                public void onTowClick() {
                    intentToGallery();
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
        repalaceDialog.show();
    }

    /**
     * Used only during a drag. The item is removed here and inserted again by insert, and the
     * adapter redraws after each step.
     */
    private void remove(int index) {
        timeflowList.remove(index);
        photoIds.remove(index);
        makeTimeFlowAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts at the target index in both lists. The id written here is overwritten by the drop
     * listener with the moved slot's own id.
     */
    private void insert(ImageBean item, int index) {
        timeflowList.add(index, item);
        photoIds.add(index, "" + item.getPictureId());
        makeTimeFlowAdapter.notifyDataSetChanged();
    }

    /**
     * Moves every empty slot to the end and keeps the order of the filled ones. It expects at
     * least twelve entries.
     */
    private void sortList() {
        int size = 12;
        for (int i = 0; i < size; i++) {
            ImageBean imageBean = timeflowList.get(i);
            if (((imageBean.getPath() == null) || (imageBean.getPath().length() == 0)) && ((imageBean.getPictureUrl() == null) || (imageBean.getPictureUrl().length() == 0))) {
                timeflowList.remove(i);
                timeflowList.add(new ImageBean());
                photoIds.remove(i);
                photoIds.add("");
                // After a removal the next item shifts into index i, so i is stepped back to check
                // it again. size shrinks so that empties already moved to the tail are not checked
                // again, which would otherwise loop forever. For example, [A, empty, B, …] becomes
                // [A, B, …, empty], and index 1 is then checked again on B.
                size--;
                i--;
            }
        }
    }

    /**
     * Resets both lists to twelve empty slots, clears the counts and local indexes, and redraws.
     */
    private void cleanPicture() {
        selectedWebPic = 0;
        selectedLocalPic = 0;
        timeflowList.clear();
        photoIds.clear();
        indexs.clear();
        for (int i = 0; i < 12; i++) {
            final ImageBean ib = new ImageBean();
            timeflowList.add(ib);
            photoIds.add("");
        }
        makeTimeFlowAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads all month albums for tid. Success with data goes to selectPhotos. An empty result,
     * a parse failure or a network error gives twelve empty slots.
     */
    private void randomPhotos() {
        String url = String.format("http://www.photoservice.example/mobile/album/all?tid=%s", tid);
        BrisaniaHttpGet getAllPhotos = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Jackson maps the response body straight to a list of MonthAlbums. Any
                    // exception here falls through to the empty default.
                    List<MonthAlbums> temp = new ObjectMapper().readValue(response, new TypeReference<List<MonthAlbums>>() {
                    });
                    if (temp != null && temp.size() > 0) {
                        allAlbums.addAll(temp);
                        selectPhotos();
                    } else
                        addDefaultData();
                } catch (Exception e) {
                    addDefaultData();
                    e.printStackTrace();
                }
                // Runs after either branch above, so the loading dialog is dismissed even after a
                // parse failure.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                addDefaultData();
                dismissProgressDialog();
            }
        });
        BrisaniaVolley.addRequest(getAllPhotos);
    }

    /**
     * Appends picks to the current lists without clearing them, then creates the adapter on first
     * use or refreshes it.
     */
    private void selectPhotos() {
        for (int i = 0; i < allAlbums.size(); i++) {
            CustomLog.d("test----album", "" + allAlbums.get(i).getAlbums().size());
        }
        if (allAlbums == null || allAlbums.size() <= 0) {
            addDefaultData();
        } else {
            // With more than twelve albums, one random photo is taken from each of the first
            // twelve, so no album gives two photos.
            if (allAlbums.size() > 12) {
                for (int i = 0; i < 12; i++) {
                    List<ImageBean> imageBeans = allAlbums.get(i).getAlbums();
                    Random random = new Random();
                    int num = random.nextInt(imageBeans.size());
                    final ImageBean ib = imageBeans.get(num);
                    ib.setPictureUrl("http://www.photoservice.example/commons/attachment/download/" + ib.getPhotoId());
                    timeflowList.add(ib);
                    photoIds.add("" + ib.getId());
                }
                sortPhotos();
            } else {//相册不多于12个
                // Each album's photos are copied into a separate list, so the removals below do
                // not change allAlbums and a later change-pictures call can pick from full albums
                // again.
                List<List<ImageBean>> allImageBean = new ArrayList<>();
                for (MonthAlbums ma : allAlbums) {
                    List<ImageBean> list = new ArrayList<>();
                    list.addAll(ma.getAlbums());
                    allImageBean.add(list);
                }
                for (int i = 0; i < allAlbums.size(); i++) {
                    List<ImageBean> imageBeans = allImageBean.get(i);
                    Random random = new Random();
                    int num = random.nextInt(imageBeans.size());
                    final ImageBean ib = imageBeans.get(num);
                    ib.setPictureUrl("http://www.photoservice.example/commons/attachment/download/" + ib.getPhotoId());
                    timeflowList.add(ib);
                    photoIds.add("" + ib.getId());
                    // Removing the photo just picked leaves only unused photos for the pool built
                    // below, so the same photo cannot appear twice.
                    imageBeans.remove(ib);
                }
                List<ImageBean> imageBeanList = new ArrayList<>();
                for (List<ImageBean> imageBeans : allImageBean) {
                    for (ImageBean ib : imageBeans)
                        imageBeanList.add(ib);
                }
                // One photo per album has already been taken. If the remaining pool can fill the
                // other slots, they are drawn at random from it without replacement. Otherwise the
                // whole pool is used and empty slots pad the list.
                if ((imageBeanList.size() + allAlbums.size()) >= 12) {
                    // For example, 3 albums with 10 photos each give 3 picks, a pool of 27 and 9
                    // more draws. With exactly 12 albums the loop does not run.
                    for (int j = allAlbums.size(); j < 12; j++) {
                        Random random = new Random();
                        int num = random.nextInt(imageBeanList.size());
                        ImageBean ib = imageBeanList.get(num);
                        ib.setPictureUrl("http://www.photoservice.example/commons/attachment/download/" + ib.getPhotoId());
                        timeflowList.add(ib);
                        photoIds.add("" + ib.getId());
                        imageBeanList.remove(num);
                    }
                    sortPhotos();
                } else {
                    for (ImageBean ib : imageBeanList) {
                        ib.setPictureUrl("http://www.photoservice.example/commons/attachment/download/" + ib.getPhotoId());
                        timeflowList.add(ib);
                        photoIds.add("" + ib.getId());
                    }
                    // Sorting runs before padding, so only real photos are ordered by date and the
                    // empty slots stay at the end. For example, albums of 5, 2 and 1 photos give 3
                    // picks, a pool of 5, 8 photos in all and 4 empty slots.
                    sortPhotos();
                    for (int k = timeflowList.size(); k < 12; k++) {
                        final ImageBean ib = new ImageBean();
                        timeflowList.add(ib);
                        photoIds.add("");
                    }
                }
            }
        }
        // addDefaultData may already have created an adapter. In that case the existing one is
        // only notified.
        if (makeTimeFlowAdapter == null) {
            makeTimeFlowAdapter = new MakeTimeFlowAdapter(context, timeflowList);
            timeflowLv.setAdapter(makeTimeFlowAdapter);
        } else
            makeTimeFlowAdapter.notifyDataSetChanged();
    }

    /**
     * 对相册按时间进行排序
     */
    private void sortPhotos() {
        // An exchange sort into ascending photo date. Each swap in timeflowList is repeated in
        // photoIds so the ids stay at the same index as their pictures.
        for (int i = 0; i < timeflowList.size() - 1; i++) {
            for (int j = i + 1; j < timeflowList.size(); j++) {
                if (timeflowList.get(i).getPhotoDate() > timeflowList.get(j).getPhotoDate()) {
                    ImageBean temp;
                    temp = timeflowList.get(i);
                    timeflowList.set(i, timeflowList.get(j));
                    timeflowList.set(j, temp);
                    String temp1;
                    temp1 = photoIds.get(i);
                    photoIds.set(i, photoIds.get(j));
                    photoIds.set(j, temp1);
                }
            }
        }
    }

    /**
     * Appends twelve empty slots without clearing first, and always attaches a new adapter to the
     * list.
     */
    private void addDefaultData() {
        for (int i = 0; i < 12; i++) {
            final ImageBean ib = new ImageBean();
            timeflowList.add(ib);
            photoIds.add("");
        }
        makeTimeFlowAdapter = new MakeTimeFlowAdapter(context, timeflowList);
        timeflowLv.setAdapter(makeTimeFlowAdapter);
    }
}
