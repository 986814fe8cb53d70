/*
 * Runs the screen for composing a diary entry from text, up to nine pictures, an optional voice
 * clip, a chosen date, the target babies and a visibility level. The entry is saved to the local
 * database and then either uploaded or met with a "check network" notification. onCreate wires
 * views, restores state and attaches listeners in that order. Pictures arrive through activity
 * results or a "puzzle" broadcast, and all of them feed the shared diaryPictureList and the
 * selectedImage counter. The send button runs diaryPublish. The typed text is kept as a draft in
 * preferences whenever the screen pauses or finishes.
 */
package com.brisania.publish.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.App.BrisaniaHelper;
import com.brisania.data.AllBabyView;
import com.brisania.entity.DiaryPic;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.publish.other.ImageGroup;
import com.brisania.publish.other.ImagePickerActivity;
import com.brisania.puzzle.activity.PuzzlePickerActivity;
import com.brisania.tool.DensityTool;
import com.brisania.tool.NotificationTool;
import com.brisania.tool.PromptTool;
import com.brisania.view.ImageViewGroup;
import com.brisania.view.LocalImageViewGroup;
import com.brisania.widgets.BrisaniaAudioRecord;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

public class BrisaniaPublishActivity extends BrisaniaBase implements View.OnClickListener {

    private EditText diaryEdit;
    private LocalImageViewGroup diaryGridView;
    private TextView positionTv;
    private TextView timeTv;
    private TextView eventTv;
    private ImageView puzzleImg;
    private ImageView soundImg;
    private RelativeLayout soundRecordRL;
    private BrisaniaAudioRecord soundRecordImg;
    private TextView deleteSoundTv;
    /**
     * Pictures attached to the entry, in display order. Grid clicks use their indices to choose
     * between adding and viewing, and diaryPublish copies them into the upload record.
     */
    private List<ImageBean> diaryPictureList;
    private TextView soundRecordTv;
    /**
     * Whether the recording panel is open; opening it hides the baby and visibility rows.
     */
    private boolean soundRecordFlag = false;
    /**
     * When true, publishing also saves a big-event record built from the same text, date and first
     * picture.
     */
    private boolean bigEventFlag = false;
    private RelativeLayout chooseBabyRL;
    private TextView chooseBabyTv;
    private RelativeLayout chooseAuthorityRL;
    private TextView chooseAuthorityTv;

    /**
     * Path of the current voice clip, or null when there is none. The record listener sets it; the
     * delete button and removing the last picture clear it.
     */
    private String mAudioPath;
    private String mAudioName;
    /**
     * Clip length in whole seconds, shown as seconds followed by two apostrophes.
     */
    private int mAudioLength;
    /**
     * Fixed nine-slot buffers filled from diaryPictureList at publish time; slots beyond the
     * picture count stay null.
     */
    private String[] mPhotoPath = new String[9];
    private Long[] mPhotoDate = new Long[9];

    private LinearLayout soundRecordLL;
    private Calendar mCalendar;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Currently chosen date. month is zero-based as in Calendar, so it is shifted by one for
     * display.
     */
    private int year;
    private int month;
    private int day;

    /**
     * 状态
     */
    private int statu = 0;// 默认权限

    private ImageGroup imageGroup;
    private Context context;
    private UploadDiaryCache mUploadDiaryCache;
    /**
     * Read from preferences with default 0; tid also seeds tids until babies are chosen
     * explicitly.
     */
    private long tid;
    private long uid;
    /**
     * Lazily created player for the voice clip; it is set back to null after playback stops,
     * completes or fails to start.
     */
    private MediaPlayer mPlayer;

    /**
     * Count of attached pictures checked against MAX_PIC_SIZE before more can be added; it is
     * updated separately from diaryPictureList.
     */
    protected int selectedImage = 0;

    /**
     * Created and registered once in onResume, unregistered in onDestroy.
     */
    private PuzzleReceiver receiver;

    /**
     * Request code for the puzzle picker.
     */
    private static final int PHOTO_REQUEST_PUZZLE = 15;
    private static final int PIC_COLUMN = 4;
    private static final int MAX_PIC_NUM = 9;
    private TextView backTv;
    private TextView titleTv;
    private TextView sendTv;
    private Uri photoUri;
    private String photoPath;
    private String tids;
    private String nickname;
    private String diaryDraft;
    /**
     * Cap used by the add paths (camera, gallery, puzzle); MAX_PIC_NUM configures the grid.
     */
    private int MAX_PIC_SIZE = 9;
    /**
     * Baby currently shown on the timeline, and the full list of babies with their selection
     * flags, both loaded by AsynGetBaby.
     */
    private AllBabyView mAllBabyView;
    private ArrayList<AllBabyView> mAllBabyViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData and initEvent use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_publish);
        // Pans instead of resizing when the keyboard opens, and asks for the keyboard to be
        // visible on entry.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        sendTv = (TextView) findViewById(R.id.tv_right);
        sendTv.setVisibility(View.VISIBLE);
        diaryEdit = (EditText) findViewById(R.id.publish_edit);
        diaryGridView = (LocalImageViewGroup) findViewById(R.id.publish_grid);
        soundRecordLL = (LinearLayout) findViewById(R.id.sound_recording_ll);
        soundRecordTv = (TextView) findViewById(R.id.sound_recording_tv);
        deleteSoundTv = (TextView) findViewById(R.id.delete_sound_tv);
        positionTv = (TextView) findViewById(R.id.position_tv);
        timeTv = (TextView) findViewById(R.id.publish_time_tv);
        eventTv = (TextView) findViewById(R.id.big_event_tv);
        puzzleImg = (ImageView) findViewById(R.id.puzzle_img);
        soundImg = (ImageView) findViewById(R.id.sound_img);
        soundRecordRL = (RelativeLayout) findViewById(R.id.sound_recording_rl);
        soundRecordImg = (BrisaniaAudioRecord) findViewById(R.id.sound_recording_img);
        soundRecordImg.init();
        chooseBabyRL = (RelativeLayout) findViewById(R.id.choose_baby_rl);
        chooseBabyTv = (TextView) findViewById(R.id.choose_baby_tv);
        chooseAuthorityRL = (RelativeLayout) findViewById(R.id.choose_public_rl);
        chooseAuthorityTv = (TextView) findViewById(R.id.choose_public_tv);
    }

    /**
     * Loads the user ids, nickname and draft from preferences, sets today's date, starts the baby
     * load and configures the grid.
     */
    private void initData() {
        context = this;
        uid = PreferencesUtils.getLong(this, "uid", 0);
        tid = PreferencesUtils.getLong(this, "tid", 0);
        tids = String.valueOf(tid);
        nickname = PreferencesUtils.getString(this, "nickname");
        // Restores text saved by onPause or finish; it defaults to empty.
        diaryDraft = PreferencesUtils.getString(context, "diaryDraft", "");
        diaryEdit.setText(diaryDraft);
        titleTv.setText("发布日志");
        Drawable drawable = getResources().getDrawable(R.drawable.btn_diary_publish);
        sendTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // DecimalFormat("00") pads to two digits, so month value 2 and day 5 render as "03" and
        // "05".
        timeTv.setText(year + "-" + new DecimalFormat("00").format(month + 1) + "-" + new DecimalFormat("00").format(day));
        // Baby data is parsed off the main thread; the label is updated in onPostExecute.
        new AsynGetBaby().execute();
        diaryPictureList = new ArrayList<ImageBean>();
        initGridView();
        photoPath = BrisaniaHelper.PHOTO_PATH;
    }

    /**
     * Grid of up to nine pictures in four columns, 4dp apart, inside a 320dp width converted to
     * pixels for this screen's density.
     */
    private void initGridView() {
        diaryGridView.setMaxSize(MAX_PIC_NUM);
        diaryGridView.setColumnSize(PIC_COLUMN);

        int spacing = DensityTool.dip2px(context, 4);

        diaryGridView.setSpacing(spacing);
        diaryGridView.setWidth(DensityTool.dip2px(context, 320));
        diaryGridView.setIsCrop(false);
        diaryGridView.setIcon(true);
    }

    private void initEvent() {
        backTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        soundRecordTv.setOnClickListener(this);
        deleteSoundTv.setOnClickListener(this);
        positionTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        eventTv.setOnClickListener(this);
        puzzleImg.setOnClickListener(this);
        soundImg.setOnClickListener(this);
        soundRecordImg.setOnClickListener(this);
        chooseBabyRL.setOnClickListener(this);
        chooseAuthorityRL.setOnClickListener(this);

        // Clears the duration label as soon as a new recording starts.
        soundRecordImg.setOnTouchRecordListener(new BrisaniaAudioRecord.OnTouchRecordListener() {

            @Override
            public void onTouchRecord() {
                soundRecordTv.setText("");

            }
        });

        soundRecordImg.setOnFinishedRecordListener(new BrisaniaAudioRecord.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String audioPath, long intervalTime, String audioName) {

                // A null path means the recorder produced no clip, so the previous clip, if any,
                // stays in place.
                if (audioPath != null) {

                    mAudioPath = audioPath;
                    // intervalTime / 1000 is long division and truncates before rounding, so 2900
                    // ms gives 2, not 3.
                    mAudioLength = Math.round(intervalTime / 1000);
                    mAudioName = audioName;
                    soundRecordLL.setVisibility(View.VISIBLE);
                    soundRecordTv.setText(mAudioLength + "''");

                }

            }
        });

        diaryGridView.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {

            @Override
            public void onItemListener(int index) {

                // With fewer than nine pictures, an index equal to the list size is treated as the
                // add slot and opens the picker; any other index opens the viewer. With nine
                // pictures, every index opens the viewer.
                if (diaryPictureList.size() != 9) {
                    if (index == diaryPictureList.size()) {
                        jumpToPic();
                    } else {
                        Intent intent = new Intent();
                        // The viewer gets a file URI of the local path and the index. A RESULT_OK
                        // reply to request code 3 carries a "delete" index handled in
                        // onActivityResult.
                        intent.putExtra("pictureUrl", "file://" + diaryPictureList.get(index).getPath());
                        intent.putExtra("picturePosition", index);
                        intent.setClass(BrisaniaPublishActivity.this, PictureViewActivity.class);
                        startActivityForResult(intent, 3);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("pictureUrl", "file://" + diaryPictureList.get(index).getPath());
                    intent.putExtra("picturePosition", index);
                    intent.setClass(BrisaniaPublishActivity.this, PictureViewActivity.class);
                    startActivityForResult(intent, 3);
                }
            }

        });
    }

    /**
     * Saves the trimmed text as the draft and hides the keyboard on every exit path, including the
     * one after a successful publish.
     */
    @Override
    public void finish() {
        diaryDraft = diaryEdit.getText().toString().trim();
        PreferencesUtils.putString(context, "diaryDraft", diaryDraft);
        deleteKeyBoard(diaryEdit);
        super.finish();
    }

    /**
     * Builds a new dialog on each tap, preset to the stored date. The caller shows it.
     */
    private void showDateDialog() {
        mDatePickerDialog = new DatePickerDialog(this, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setmDatePicker(year, monthOfYear, dayOfMonth);
            }
        }, year, month, day);
        // Caps selection at the present moment so future dates cannot be picked.
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        // Re-applies the stored date, so the label and calendar match the dialog's starting
        // values.
        setmDatePicker(year, month, day);
    }

    /**
     * Stores the picked date in the fields, in mCalendar (whose millis become the diary's created
     * date) and in the label.
     */
    private void setmDatePicker(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        mCalendar.set(year, month, day);
        timeTv.setText(year + "-" + new DecimalFormat("00").format(month + 1) + "-" + new DecimalFormat("00").format(day));

    }

    /**
     * Toggles playback of the clip at path and swaps the label icon between the idle and playing
     * drawables.
     */
    private void PlaySound(String path) {
        try {
            if (mPlayer == null)
                mPlayer = new MediaPlayer();
            // A tap during playback stops it, frees the player and drops the reference so the next
            // tap builds a fresh one.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                soundRecordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_voice0, 0, 0, 0);
                mPlayer = null;
            } else {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(path);
                // Preparation is asynchronous; playback starts and the playing icon appears only
                // in the prepared callback.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        soundRecordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_voice1, 0, 0, 0);
                    }
                });
                // At natural end the player is released and cleared so later taps start over.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        mPlayer = null;
                        soundRecordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_voice0, 0, 0, 0);
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    // Reset returns the player to the idle state so it can take a new data source;
                    // returning true marks the error handled.
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mp.reset();
                        soundRecordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_voice0, 0, 0, 0);
                        return true;
                    }
                });
            }
        } catch (Exception e1) {
            // Any setup failure drops the player and restores the idle icon.
            mPlayer = null;
            soundRecordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_voice0, 0, 0, 0);
        }
    }

    /**
     * Maps visibility level to its label: -1 private, 0 semi-public, 1 public; other values leave
     * the label unchanged.
     */
    private void getDiaryAuthority(int statu) {
        switch (statu) {
            case -1:
                chooseAuthorityTv.setText("私密");
                break;
            case 0:
                chooseAuthorityTv.setText("半公开");
                break;
            case 1:
                chooseAuthorityTv.setText("公开");
                break;
            default:
                break;
        }
    }

    /**
     * Marks every baby in the list whose id equals the timeline baby's id as selected, so that
     * baby starts selected in the chooser.
     */
    private void getCurrentBaby() {
        if (mAllBabyView != null && mAllBabyViews != null) {
            for (int i = 0; i < mAllBabyViews.size(); i++) {
                if (mAllBabyView.getId().equals(mAllBabyViews.get(i).getId())) {
                    mAllBabyViews.get(i).setSelectState(true);
                }
            }
        }
    }

    /**
     * Returns the name of the last selected baby with a non-null name, or null when none
     * qualifies.
     */
    private String getCurrentBabyName() {
        String name = null;
        if (mAllBabyViews != null) {
            for (int i = 0; i < mAllBabyViews.size(); i++) {
                if (mAllBabyViews.get(i).getSelectState() && mAllBabyViews.get(i).getName() != null) {
                    name = mAllBabyViews.get(i).getName();
                }
            }
        }
        return name;
    }

    /**
     * Joins the ids of selected babies with commas and cuts at the last comma, so selected ids 3
     * and 7 give "3,7," and then "3,7".
     */
    private String getAllSelectBabyTids(ArrayList<AllBabyView> mAllBabyViews) {
        String allBbayTids = new String();
        for (AllBabyView allBabyView : mAllBabyViews) {
            if (allBabyView.getSelectState()) {
                allBbayTids += allBabyView.getId() + ",";
            }
        }
        return allBbayTids.substring(0, allBbayTids.lastIndexOf(","));
    }

    /**
     * Parses the current baby and the baby list from JSON stored in preferences under
     * "TimelineView" and "TimelineViews".
     */
    private class AsynGetBaby extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mAllBabyView = new ObjectMapper().readValue(PreferencesUtils.getString(context, "TimelineView"), AllBabyView.class);
                mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(PreferencesUtils.getString(context, "TimelineViews"), new TypeReference<List<AllBabyView>>() {
                });
            } catch (Exception e) {
                // Any parse failure, including a missing entry, falls back to an empty baby and an
                // empty list so later code has non-null objects.
                mAllBabyView = new AllBabyView();
                mAllBabyViews = new ArrayList<AllBabyView>();
                e.printStackTrace();
            }
            // Runs after loading so selection flags exist before the chooser can be opened.
            getCurrentBaby();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Keeps the layout's default label when the timeline baby has no name.
            if (mAllBabyView.getName() != null) {
                chooseBabyTv.setText(mAllBabyView.getName());
            }
            super.onPostExecute(result);
        }

    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        final File dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String photoName = formatter.format(curDate);
        File f = new File(photoPath);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || f
                .isDirectory()) {
            if (!new File(photoPath + "/Camera").isDirectory()) {
                new File(photoPath + "/Camera").mkdirs();
            }
            values.put("_data", new File(photoPath + "/Camera/" + photoName + ".jpg").getPath());
        }
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        PackageManager pm = getPackageManager();
        Intent intentCamera = pm.getLaunchIntentForPackage("com.android.camera");
        if (intentCamera != null) {
            intent.setPackage("com.android.camera");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 10);
    }

    /*
     * 日志发布
     * 先发布本地，直接设置成功
     */
    public void diaryPublish() {
        // Publishes when there is content (pictures or non-blank text) and the clip is not
        // orphaned (pictures exist or there is no clip). Text with a clip but no picture falls to
        // the next branch.
        if ((diaryPictureList != null && diaryPictureList.size() != 0 || diaryEdit.getText() != null && diaryEdit.getText().toString().trim().length() != 0)
                && (diaryPictureList != null && diaryPictureList.size() != 0 || mAudioPath == null)) {
            // Builds the local upload record from the user ids, trimmed text, visibility level,
            // chosen date, target baby ids and nickname.
            mUploadDiaryCache = new UploadDiaryCache();
            mUploadDiaryCache.setUid(uid);
            mUploadDiaryCache.setTid(tid);
            mUploadDiaryCache.setDiaryContent(diaryEdit.getText().toString().trim());
            mUploadDiaryCache.setPublicDiary(statu + "");
            mUploadDiaryCache.setCreatedDate(mCalendar.getTimeInMillis());
            mUploadDiaryCache.setDeviceId(2);
            mUploadDiaryCache.setTids(tids);
            mUploadDiaryCache.setNickname(nickname);

            // Picture slots and the voice clip are attached only when pictures exist; the publish
            // condition already forbids a clip without pictures.
            if (diaryPictureList != null && diaryPictureList.size() != 0) {
                for (int i = 0; i < diaryPictureList.size(); i++) {
                    mPhotoPath[i] = diaryPictureList.get(i).getPath();
                    mPhotoDate[i] = diaryPictureList.get(i).getPhotoDate();
                }
                mUploadDiaryCache.setmPhotoPath(mPhotoPath);
                mUploadDiaryCache.setmPhotoDate(mPhotoDate);
                // Arrays.toString renders every slot, so two pictures give the two paths followed
                // by seven "null" entries.
                mUploadDiaryCache.setmPhotoDateList(Arrays.toString(mPhotoDate));
                mUploadDiaryCache.setmPhotoPathList(Arrays.toString(mPhotoPath));
                if (mAudioPath != null) {
                    mUploadDiaryCache.setSoundPath(mAudioPath);
                    mUploadDiaryCache.setSoundName(mAudioName);
                    mUploadDiaryCache.setSoundLength(mAudioLength);
                }
            }
            try {
                // The diary row is saved before its pictures because each picture needs the
                // diary's id.
                dbManager.save(mUploadDiaryCache);
                if (diaryPictureList != null && diaryPictureList.size() != 0) {
                    // Takes the last diary row stored for this uid as the one just saved and links
                    // each picture row to its id.
                    List<UploadDiaryCache> uploadDiaryEntities = dbManager.selector(UploadDiaryCache.class)
                            .where("uid", "=", uid).findAll();
                    for (ImageBean imageBean : diaryPictureList) {
                        DiaryPic diaryPic = new DiaryPic();
                        if (uploadDiaryEntities != null && uploadDiaryEntities.size() > 0) {
                            diaryPic.setDiaryId(uploadDiaryEntities.get(uploadDiaryEntities.size() - 1).getId());
                        }
                        diaryPic.setLocal(true);
                        diaryPic.setLocalPath(imageBean.getPath());
                        diaryPic.setPhotoDate(imageBean.getPhotoDate());
                        dbManager.saveBindingId(diaryPic);
                    }
                }
            } catch (DbException e) {
                // A failed save shows a retry toast and returns, leaving the screen and its
                // content in place.
                e.printStackTrace();
                PromptTool.showBrisaniaCenterToast(context, "日志保存失败，请重试");
                return;
            }
            // The big-event record reuses the text and date but carries only the first picture;
            // its save failure is only logged.
            if (bigEventFlag) {
                UploadEventCache mUploadEventCache = new UploadEventCache();
                mUploadEventCache.setUid(uid);
                mUploadEventCache.setTid(tid);
                mUploadEventCache.setDeviceId("2");
                mUploadEventCache.setActivityContent(diaryEdit.getText().toString().trim());
                mUploadEventCache.setCreatedDate(mCalendar.getTimeInMillis());
                mUploadEventCache.setActivityDate(mCalendar.getTimeInMillis());
                if (diaryPictureList != null && diaryPictureList.size() != 0) {
                    mUploadEventCache.setmPhotoPath(getJson(diaryPictureList.get(0).getPath()));
                    mUploadEventCache.setmPhotoAngle(0);
                    mUploadEventCache.setFileName(System.currentTimeMillis());
                    mUploadEventCache.setFileField(System.currentTimeMillis());
                }
                try {
                    dbManager.save(mUploadEventCache);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Without a network a notification is shown instead of starting the upload; the record
            // is already in the database either way.
            if (!NetWork.isNetworkConnected(context)) {
                NotificationTool mNotificationTool = new NotificationTool(context);
                mNotificationTool.display(998, "请检查网络");
            } else {
                StartUpLoad();
            }
            // Clearing the text before finish means finish stores an empty draft, so the next
            // visit starts blank.
            setResult(RESULT_OK);
            diaryEdit.setText("");
            finish();
        } else if (diaryEdit.getText() != null && diaryEdit.getText().toString().trim().length() != 0 && mAudioPath != null) {
            PromptTool.showBrisaniaCenterToast(context, "上传一张图片后方可发布录音");
        } else {
            isTextString("");
        }
    }

    /**
     * Opens the gallery picker with the current picture count under the key "iamgeCount"; results
     * return on request code 11.
     */
    private void jumpToPic() {
        Intent intentToGallery = new Intent(this, ImagePickerActivity.class);
        if (diaryPictureList.size() > 0) {
            intentToGallery.putExtra("iamgeCount", diaryPictureList.size());
        } else {
            intentToGallery.putExtra("iamgeCount", 0);
        }
        startActivityForResult(intentToGallery, 11);
    }

    /**
     * Opens the puzzle picker.
     */
    private void jumpToPuzzle() {
        Intent intentToPuzzle = new Intent(context, PuzzlePickerActivity.class);
        startActivityForResult(intentToPuzzle, PHOTO_REQUEST_PUZZLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                onBackPressed();
                break;

            case R.id.tv_right:
                diaryPublish();
                break;
            case R.id.sound_recording_tv:
                if (mAudioPath != null) {
                    PlaySound(mAudioPath);
                }
                break;

            // Deletes the recorded file, forgets the player and clip, and hides the clip row.
            case R.id.delete_sound_tv:
                File file = new File(mAudioPath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mPlayer = null;
                mAudioPath = null;
                soundRecordLL.setVisibility(View.GONE);
                break;

            // The dialog is rebuilt from the stored date each time before it is shown.
            case R.id.publish_time_tv:
                showDateDialog();
                mDatePickerDialog.show();
                break;

            // Toggles the big-event flag and swaps between the filled style with white text and
            // the outlined style with colored text.
            case R.id.big_event_tv:
                if (bigEventFlag == false) {
                    eventTv.setBackgroundResource(R.drawable.corners_bg_rgb_138_156_248);
                    eventTv.setTextColor(Color.parseColor("#FFFFFF"));
                    bigEventFlag = true;
                } else {
                    eventTv.setBackgroundResource(R.drawable.border_bg_rgb_138_156_248);
                    eventTv.setTextColor(Color.parseColor("#8A9CF8"));
                    bigEventFlag = false;
                }
                break;

            // Puzzles are allowed only while fewer than MAX_PIC_SIZE pictures are attached.
            case R.id.puzzle_img:
                if (selectedImage < MAX_PIC_SIZE) {
                    jumpToPuzzle();
                } else {
                    showBrisaniaCenterToast("最多选择" + MAX_PIC_SIZE + "张照片~");
                }
                break;

            // Opening the recording panel hides the baby and visibility rows; closing it restores
            // them.
            case R.id.sound_img:
                if (soundRecordFlag == false) {
                    soundImg.setBackgroundResource(R.drawable.btn_record_sound1);
                    soundRecordRL.setVisibility(View.VISIBLE);
                    chooseBabyRL.setVisibility(View.GONE);
                    chooseAuthorityRL.setVisibility(View.GONE);
                    soundRecordFlag = true;
                } else {
                    soundImg.setBackgroundResource(R.drawable.btn_record_sound);
                    soundRecordRL.setVisibility(View.GONE);
                    chooseBabyRL.setVisibility(View.VISIBLE);
                    chooseAuthorityRL.setVisibility(View.VISIBLE);
                    soundRecordFlag = false;
                }

                break;
            // Sends the current baby, the full list with selection flags and the select-all flag;
            // the chooser replies with result code 1.
            case R.id.choose_baby_rl:
                Intent intentToChooseBaby = new Intent(this, ChooseBabyActivity.class);
                intentToChooseBaby.putExtra("currentBaby", mAllBabyView);
                intentToChooseBaby.putExtra("allBaby", mAllBabyViews);
                intentToChooseBaby.putExtra("selecAll", selectAll);
                startActivityForResult(intentToChooseBaby, 1);
                break;
            // Sends the current level; the chooser replies with result code 2 and the new "statu".
            case R.id.choose_public_rl:
                Intent intentToChooseAuthority = new Intent(this, ChooseAuthorityActivity.class);
                intentToChooseAuthority.putExtra("statu", statu);
                startActivityForResult(intentToChooseAuthority, 2);
                break;
            default:
                break;
        }

    }

    /**
     * Select-all state returned by the baby chooser and passed back to it on the next open.
     */
    private boolean selectAll = false;

    /**
     * Baby and visibility replies are matched by result code (1 and 2) alone, not by request code.
     * These never collide with RESULT_OK, which is -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            int selectBabySize = data.getIntExtra("selectBabySize", 0);
            mAllBabyViews = (ArrayList<AllBabyView>) data.getSerializableExtra("mAllbabyViews");
            selectAll = data.getBooleanExtra("selecAll", false);
            // The returned list replaces the local one, and its selected ids become the target ids
            // used when publishing.
            tids = getAllSelectBabyTids(mAllBabyViews);
            // With one baby the label shows that baby's name; otherwise it shows the number of
            // babies selected.
            if (selectBabySize == 1) {
                String currentBabyName = getCurrentBabyName();
                if (currentBabyName != null) {
                    chooseBabyTv.setText(currentBabyName);
                }
            } else {
                chooseBabyTv.setText("选择了" + selectBabySize + "个宝贝");
            }
        }
        if (resultCode == 2) {
            statu = data.getIntExtra("statu", 0);
            getDiaryAuthority(statu);
        }
        // The viewer asked to delete the picture at "delete" (default index 0); it is removed from
        // both the list and the grid.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("delete", 0);
            diaryPictureList.remove(position);
            diaryGridView.removeImage(position);
            selectedImage--;
            // Once no pictures remain, the clip is dropped and the recording panel closed, because
            // a clip needs a picture. The file itself stays on disk here.
            if (selectedImage == 0) {
                soundImg.setBackgroundResource(R.drawable.btn_record_sound);
                soundRecordLL.setVisibility(View.GONE);
                mPlayer = null;
                mAudioPath = null;
                soundRecordRL.setVisibility(View.GONE);
                soundRecordFlag = false;
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: reads the saved image's path and date-taken from the media store
                // row behind photoUri.
                case 10:
                    String path = null;
                    Long photoDateAdd = 0l;
                    if (photoUri != null) {
                        try {
                            mCursor = mContentResolver.query(photoUri, null, null, null, null);
                            if (mCursor != null) {
                                if (mCursor.moveToNext()) {
                                    // 获取图片的路径
                                    path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    photoDateAdd = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                                }
                                // A missing or zero date-taken falls back to the current time.
                                if (photoDateAdd == 0) {
                                    photoDateAdd = System.currentTimeMillis();
                                }
                                // The picture is added only while under the cap; grid visibility
                                // then follows whether the list is empty.
                                if (diaryPictureList != null && selectedImage < MAX_PIC_SIZE) {
                                    ImageBean imageBean = new ImageBean();
                                    imageBean.setPath(path);
                                    imageBean.setPhotoDate(photoDateAdd);
                                    imageBean.setChecked(true);
                                    diaryPictureList.add(imageBean);
                                    selectedImage++;
                                }
                                if (diaryPictureList == null || diaryPictureList.size() == 0) {
                                    diaryGridView.setVisibility(View.GONE);
                                } else {
                                    diaryGridView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                        }
                    }
                    break;
                // Gallery result: adds every returned picture to the list and grid.
                case 11:
                    if (data != null) {
                        imageGroup = (ImageGroup) data.getSerializableExtra("imageSelected");
                        List<ImageBean> selData = imageGroup.getImageSets();
                        if (selData.size() > 0) {
                            diaryPictureList.addAll(selData);
                            selectedImage += selData.size();
                            // Only the counter is clamped, so 7 attached plus 4 selected yields 9.
                            if (selectedImage > MAX_PIC_SIZE) {
                                selectedImage = MAX_PIC_SIZE;
                            }
                            diaryGridView.addLocalImage(selData);
                        }
                        if (diaryPictureList == null || diaryPictureList.size() == 0) {
                        } else {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaves at once when the text is blank and no pictures are attached; otherwise asks for
     * confirmation. Only the second callback finishes, and the first does nothing.
     */
    @Override
    public void onBackPressed() {
        if (diaryEdit.getText().toString().trim().equals("")
                && (diaryPictureList != null && diaryPictureList.size() == 0)) {
            finish();
        } else {
            BrisaniaHelper.ShowSureDialog(this, "亲，注意哦", "取消", "确定", "确定退出编辑？",
                    new OnSureClick() {
                        public void onClick(Boolean sure) {

                        }
                    }, new OnSureClick() {
                        public void onClick(Boolean sure) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Receives the "puzzle" broadcast and attaches its "picPath" image, dated now, while under the
     * cap.
     */
    private class PuzzleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String picPath = intent.getStringExtra("picPath");
            ImageBean imageBean = new ImageBean();
            imageBean.setPath(picPath);
            imageBean.setPhotoDate(System.currentTimeMillis());
            imageBean.setChecked(true);
            // Grid visibility is recomputed after the add so a first picture makes the grid
            // appear.
            if (selectedImage < MAX_PIC_SIZE) {
                diaryPictureList.add(imageBean);
                List<ImageBean> list = new ArrayList<ImageBean>();
                list.add(imageBean);
                diaryGridView.addLocalImage(list);
                selectedImage++;
            }
            if (diaryPictureList == null || diaryPictureList.size() == 0) {
                diaryGridView.setVisibility(View.GONE);
            } else {
                diaryGridView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps repeated resumes from registering a second receiver. Senders must
        // hold the application's broadcast permission.
        if (receiver == null) {
            receiver = new PuzzleReceiver();
            IntentFilter intentFilter = new IntentFilter("puzzle");
            registerReceiver(receiver, intentFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Saves the draft on every pause, so text survives the process being killed while the screen
     * is in the background.
     */
    @Override
    protected void onPause() {
        diaryDraft = diaryEdit.getText().toString().trim();
        PreferencesUtils.putString(context, "diaryDraft", diaryDraft);
        super.onPause();
    }

    /**
     * Hides the keyboard and unregisters the receiver registered in onResume.
     */
    @Override
    protected void onDestroy() {
        deleteKeyBoard(diaryEdit);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
