/*
 * Runs a screen where a diary entry is composed from typed text, photos chosen through
 * ImagePickerActivity, an optional voice recording and one of three privacy levels. onCreate
 * builds the header bar and the voice views in code, then initViews and initDataSet bind the text
 * box and the photo grid to the shared imageData list. Tapping a grid cell stores its position in
 * selectedImage and opens the picker, and onActivityResult then replaces or appends images in
 * imageData and refreshes the adapter. Save turns the text, photo paths and dates, sound fields
 * and public_level into an UploadDiaryCache, stores it through dbManager, starts the upload and
 * closes with RESULT_OK.
 */
package com.brisania.publish.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.publish.other.ImageGroup;
import com.brisania.publish.other.ImagePickerActivity;
import com.brisania.publish.other.TopicLaunchPicGVAdapter;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaAudioRecord;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * Holds all draft state for one entry in fields, so the header callbacks, the recorder callbacks
 * and the picker result all read and write the same values.
 */
public class BrisaniaSendDiary extends BrisaniaBase implements View.OnClickListener, AdapterView.OnItemClickListener{

    //照片/音频
    protected String[] originalPhoto;// 原始照片

    /**
     * Set together by the finished-record callback; mAudioPath stays null until a recording ends
     * with a non-null path, and Save deletes that file and nulls the path when no photo is
     * attached.
     */
    protected String mAudioPath;
    /**
     * Whole seconds of the last recording, shown on mPlaySound as for example 2''.
     */
    protected int mAudioLength;
    protected String mAudioName;
    /**
     * The recorder view starts hidden and is shown only once the picker returns at least one
     * image.
     */
    protected BrisaniaAudioRecord mVoice;
    protected TextView mPlaySound;
    /**
     * Created lazily by PlaySound and set back to null when playback is stopped, completes or
     * throws, so null means the next tap builds a fresh player.
     */
    protected MediaPlayer mPlayer;
    /**
     * Request code for the picker; onActivityResult acts on this code only.
     */
    private final int REQUEST_PIC_SEL = 0;
    protected DatePickerDialog mDatePickerDialog;
    protected RelativeLayout.LayoutParams mVoiceRLP;
    protected RelativeLayout.LayoutParams mPlaySoundRLP;

    protected Calendar mCalendar;
    protected int year;
    protected int month;
    protected int day;
    protected long uid;
    protected long tid;
    protected String nickname;

    //照片
    private List<CheckBox> mCheckBoxs =  new ArrayList<CheckBox>();
    protected BrisaniaPopMenu mPhotoChangeMenu;
    protected int mPermitLevel = 1;

    /**
     * The three arrays are indexed alike; the upload values -1, 0 and 1 are the same numbers the
     * radio listener writes into public_level.
     */
    protected String[] mPublicLevel = new String[]{ "私密", "半公开", "公开" };
    protected String[] mPublicLevelMsg = new String[]{ "仅自己可见", "仅亲友可见", "所有人可见" };
    protected String[] mPublicLevelUpload = new String[]{ "-1", "0", "1" };

    /**
     * Three fixed slots that Save fills by index from imageData, slot i taking the path and date
     * of image i.
     */
    protected Long[] mPhotoDate = new Long[3];
    protected String[] mPhotoPath = new String[3];
    protected boolean isModify = false;
    protected UploadDiaryCache mUploadDiaryCache;
    protected boolean[] isChange = new boolean[] { false, false, false };

    private EditText et_content;
    private EditText et_add_title;
    private GridView gv_pic;

    private TopicLaunchPicGVAdapter picAdapter;
    /**
     * The same list object is given to picAdapter in initDataSet, and onActivityResult edits it in
     * place before notifyDataSetChanged, so the grid follows these edits.
     */
    private List<ImageBean> imageData;

    /**
     * Grid position of the last tapped cell; a value below imageData.size() makes the next picker
     * result replace that image, any other value makes it append.
     */
    protected int selectedImage = 0;

    private InputMethodManager imm;

    private RadioGroup privacyGroup = null;
    private RadioButton privacyBtn_1 = null;
    private RadioButton privacyBtn_2 = null;
    private RadioButton privacyBtn_3 = null;
    /**
     * Starts at 0 until a radio button changes it; Save writes it as text, for example "-1" for
     * the first button.
     */
    private int public_level = 0;

    /**
     * One angle per photo slot; Save stores Arrays.toString of it, which is "[0, 0, 0]" when no
     * angle has been changed.
     */
    protected int[] mPhotoAngle = { 0, 0, 0 };
    protected Boolean[] mPhotoAngleModify = { false, false, false };

    protected int RESULT_CODE = -1;

    @Override
    public void onClick(View v) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PIC_SEL:
                if(data != null) {
                    // Size captured before any edit, so the appended items can be addressed by
                    // their new indices.
                    int hasImageCount = imageData.size();

                    ImageGroup imageGroup = (ImageGroup)data.getSerializableExtra("imageSelected");
                    List<ImageBean> selData = imageGroup.getImageSets();
                    if (selData.size() > 0) {
                        // The recorder becomes available once any photo is chosen.
                        mVoice.setVisibility(View.VISIBLE);
                        // Example: with 2 images and cell 0 tapped, picking 3 images replaces
                        // index 0 with the first and appends the other two at indices 2 and 3,
                        // giving 4 items.
                        if (imageData.size() > 0 && selectedImage < imageData.size()) { //替换某一张图片
                            imageData.set(selectedImage, selData.get(0));
                            if (selData.size() > 1 ){
                                for(int i =1; i < selData.size(); i++) {
                                    imageData.add(selData.get(i));
                                    // For i starting at 1 the new item lands at hasImageCount + i
                                    // - 1, e.g. i = 1 with 2 existing images gives index 2, the
                                    // item just added.
                                    imageData.get(hasImageCount + i - 1).setChecked(false);
                                }
                            }
                        } else { // 增加图片
                            // Tapped position at or past the end: every picked image is appended
                            // and marked unchecked, e.g. 0 existing plus 2 picked fills indices 0
                            // and 1.
                            for(int i = 0; i < selData.size(); i++) {
                                imageData.add(selData.get(i));
                                imageData.get(hasImageCount + i).setChecked(false);
                            }
                        }

                        picAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uid and tid fall back to 0 when the preference is absent.
        uid = PreferencesUtils.getLong(BrisaniaSendDiary.this, "uid", 0);
        tid = PreferencesUtils.getLong(BrisaniaSendDiary.this, "tid", 0);
        nickname = PreferencesUtils.getString(BrisaniaSendDiary.this, "nickname");
        setContentView(R.layout.activity_topic_launch);

        // 设置bar
        privacyGroup = (RadioGroup) findViewById(R.id.privacyGroup);
        privacyBtn_1 = (RadioButton) findViewById(R.id.privacyButton_1);
        privacyBtn_2 = (RadioButton) findViewById(R.id.privacyButton_2);
        privacyBtn_3 = (RadioButton) findViewById(R.id.privacyButton_3);

        // Maps the three buttons to -1, 0 and 1; any id other than the first two buttons falls
        // through to 1.
        privacyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == privacyBtn_1.getId()) {
                    public_level = -1;
                } else if (checkedId == privacyBtn_2.getId()) {
                    public_level = 0;
                } else {
                    public_level = 1;
                }
            }
        });

        // Header bar pinned to the top of the root layout; its left button leads to exitEdit and
        // its right button to Save.
        BrisaniaTop mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.title_publish, R.drawable.icon_right);
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        RelativeLayout.LayoutParams mBrisaniaTopRLP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_topic_launch);
        relativeLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEdit();
            }
        });

        mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
        mBrisaniaTop.onRightClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before Save, which may finish the screen.
                deleteKeyBoard(et_content);
                Save();
            }
        });

        // 语音按钮
        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.activity_topic_launch);
        // Playback label, hidden until a recording finishes; tapping it toggles playback only when
        // a recording path exists.
        mPlaySound = new TextView(this);
        mPlaySound.setId(ViewIdGenerator.getId());
        mPlaySound.setVisibility(View.GONE);
        mPlaySound.setGravity(Gravity.CENTER);
        mPlaySound.setTextColor(Color.parseColor("#FFFFFF"));
        mPlaySound.setBackgroundResource(R.drawable.button_voice0);
        mPlaySoundRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPlaySoundRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Vertical chain of placement: mPlaySound sits below privacyGroup and mVoice below
        // mPlaySound, so the privacy group must be in the layout first.
        mPlaySoundRLP.addRule(RelativeLayout.BELOW, privacyGroup.getId());
        mPlaySoundRLP.bottomMargin = BrisaniaHelper.px2dip(20);
        relativeLayout1.addView(mPlaySound, mPlaySoundRLP);
        mPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAudioPath != null)
                    PlaySound(mAudioPath);
            }
        });

        mVoice = new BrisaniaAudioRecord(this);
        mVoice.setVisibility(View.GONE);
        mVoice.setId(ViewIdGenerator.getId());
        mVoice.setBackgroundResource(R.drawable.button_voice);
        mVoiceRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mVoiceRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mVoiceRLP.addRule(RelativeLayout.BELOW, mPlaySound.getId());
        mVoiceRLP.topMargin = BrisaniaHelper.px2dip(20);
        relativeLayout1.addView(mVoice, mVoiceRLP);
        mVoice.setOnTouchRecordListener(new BrisaniaAudioRecord.OnTouchRecordListener() {
            @Override
            public void onTouchRecord() {
                // Clears the old length label as soon as a new recording starts.
                mPlaySound.setText("");
            }
        });
        mVoice.setOnFinishedRecordListener(new BrisaniaAudioRecord.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long intervalTime, String audioName) {
                if (audioPath != null) {
                    mAudioPath = audioPath;
                    // intervalTime / 1000 is integer division on a long, so 2500 ms becomes 2
                    // before rounding and the label reads 2''.
                    mAudioLength = Math.round(intervalTime / 1000);
                    mAudioName = audioName;
                    mPlaySound.setVisibility(View.VISIBLE);
                    mPlaySound.setText(mAudioLength + "''");
                }
            }
        });

        // initViews must run first because initDataSet attaches the adapter to gv_pic, which
        // initViews looks up.
        initViews();
        initDataSet();
    }

    private void initViews() {
        et_content = (EditText) findViewById(R.id.et_content);

        gv_pic = (GridView) findViewById(R.id.gv_pic);
        gv_pic.setOnItemClickListener(this);
    }

    private void initDataSet() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 图片数据
        imageData = new ArrayList<ImageBean>();
        // The adapter gets the live imageData list, not a copy made here.
        picAdapter = new TopicLaunchPicGVAdapter(this, imageData);
        gv_pic.setAdapter(picAdapter);
    }


    /**
     * Returns a new bitmap rotated by angle degrees through a Matrix, with filtering on; the input
     * bitmap is left as is.
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        matrix.postRotate(angle);

        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Toggles playback of the file at path: a tap while playing stops and drops the player, any
     * other tap loads the file and starts it once prepared.
     */
    public void PlaySound(String path) {
        try {
            if (mPlayer == null) mPlayer = new MediaPlayer();
            if (mPlayer.isPlaying()) {
                // Stop branch: the player is released and the field nulled so the next tap starts
                // from a new instance.
                mPlayer.stop();
                mPlayer.release();
                mPlaySound.setBackgroundResource(R.drawable.button_voice0);
                mPlayer = null;
            } else {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(path);
                // Loading is asynchronous; start and the button_voice1 icon happen only in
                // onPrepared.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mPlaySound.setBackgroundResource(R.drawable.button_voice1);
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A normal finish releases the player and restores the idle icon, so the
                        // next tap creates a new one.
                        mp.release();
                        mPlayer = null;
                        mPlaySound.setBackgroundResource(R.drawable.button_voice0);
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not call
                        // the completion listener afterwards.
                        mp.reset();
                        mPlaySound.setBackgroundResource(R.drawable.button_voice0);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while setting up, for example an unreadable path in setDataSource, drops
            // the player reference and restores the idle icon.
            mPlayer = null;
            mPlaySound.setBackgroundResource(R.drawable.button_voice0);
        }
    }

    /**
     * Closes at once only when there is no photo and no text; otherwise a confirmation dialog asks
     * first, and a recording alone does not trigger it.
     */
    private void exitEdit() {
        Boolean withPhoto = imageData.size() > 0 ? true : false;
        if(!withPhoto && et_content.getText().toString().length() == 0) {
            deleteKeyBoard(et_content);
            finish();
        } else {
            BrisaniaHelper.ShowSureDialog(BrisaniaSendDiary.this,
                    R.string.prompt_dlg_note,
                    R.string.DialogOk,
                    R.string.DialogCancel,
                    R.string.text_publish_warn,
                    new OnSureClick() {
                        @Override
                        public void onClick(Boolean sure) {
                            if (sure) {
                                deleteKeyBoard(et_content);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Builds and stores the draft record, then uploads and closes; with no photo and no text it
     * saves nothing and the screen stays open.
     */
    protected void Save() {
        Boolean withPhoto = imageData.size() > 0 ? true : false;
        
        // Sound is attached only together with photos, so a recording made without any photo is
        // deleted here and forgotten.
        if(!withPhoto && mAudioPath != null) {
            try {
                File file = new File(mAudioPath);
                file.delete();
                mAudioPath = null;
            } catch (Exception e) {
            }
        }

        if (!withPhoto && (et_content.getText().toString().length() == 0 || et_content.getText() == null || et_content.getText().toString().isEmpty() == true)) {
            // Empty case: the text goes to isTextString and no record is written.
            isTextString(et_content.getText().toString());
        } else {
            mUploadDiaryCache = new UploadDiaryCache();
            mUploadDiaryCache.setmPhotoAngleList(Arrays.toString(mPhotoAngle));
            mUploadDiaryCache.setModify(false);
            mUploadDiaryCache.setUid(uid);
            mUploadDiaryCache.setTid(tid);
            mUploadDiaryCache.setNickname(nickname);
            // Fixed values written for every entry: device id 2, access list "0" and category "1".
            mUploadDiaryCache.setDeviceId(2);
            mUploadDiaryCache.setAccessList("0");
            mUploadDiaryCache.setCategoryId("1");
            mUploadDiaryCache.setDiaryContent(et_content.getText().toString());
            mUploadDiaryCache.setCreatedDate(System.currentTimeMillis());
            mUploadDiaryCache.setModifiedBy(uid);
            mUploadDiaryCache.setPublicDiary("" + public_level);
            if (withPhoto) {
                // Each image with a non-null path copies its path and date into slot i; an image
                // with a null path leaves that slot as it was.
                for (int i = 0; i < imageData.size(); i++) {
                    if (imageData.get(i) != null && imageData.get(i).getPath() != null) {
                        mPhotoPath[i] = imageData.get(i).getPath();
                        mPhotoDate[i] = imageData.get(i).getPhotoDate();
                    }
                }
                // Paths and dates are stored both as arrays and as Arrays.toString strings such as
                // "[a.jpg, b.jpg, null]".
                mUploadDiaryCache.setmPhotoPath(mPhotoPath);
                mUploadDiaryCache.setmPhotoDateList(Arrays.toString(mPhotoDate));
                mUploadDiaryCache.setmPhotoPathList(Arrays.toString(mPhotoPath));

                mUploadDiaryCache.setmPhotoDate(mPhotoDate);

                Arrays.toString(mPhotoPath).split(",");

                // The sound fields are set only inside the photo branch and only after a recording
                // has finished.
                if (mAudioPath != null) {
                    mUploadDiaryCache.setSoundPath(mAudioPath);
                    mUploadDiaryCache.setSoundName(mAudioName);
                    mUploadDiaryCache.setSoundLength(mAudioLength);
                }
            }
            try {
                // A database failure is logged and the user stays on the page, so no upload or finish runs.
                dbManager.save(mUploadDiaryCache);
            } catch (DbException e) {
                e.printStackTrace();
                return;
            }
            // Runs only after the save succeeds: hide the keyboard, start the upload, report
            // RESULT_OK to the caller and close.
            deleteKeyBoard(et_content);
            
            StartUpLoad();

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedImage = position;
        Intent it = new Intent(this, ImagePickerActivity.class);
        if (imageData.size() > 0 && selectedImage < imageData.size()) {
            it.putExtra("iamgeCount", imageData.size());
        } else {
            it.putExtra("iamgeCount", imageData.size());
        }
        it.putExtra("iamgeCount", imageData.size());
        startActivityForResult(it, REQUEST_PIC_SEL);
    }

    private void dismissKeyBoard(View view) {
        // imm is set only in initDataSet, so this guard covers a call made before that.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
