/*
 * Composes an event entry with text, a date and an optional picture, saves it as an
 * UploadEventCache row, and starts the upload before closing with RESULT_OK. The date starts as
 * today and can be changed through a date picker capped at the current time. The year, month and
 * day fields mirror mCalendar and seed the picker. The picture comes from the camera (request 10,
 * written into a MediaStore row created first) or the gallery (request 11), and onActivityResult
 * turns either one into a file path kept in pictureUrl. Leaving after entering text or a picture
 * asks for confirmation first.
 */
package com.brisania.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.ChooseDialogCreator;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.xutils.ex.DbException;

public class BrisaniaPublishEventActivity extends BrisaniaBase implements
        View.OnClickListener {
    private TextView backTv;
    private TextView titleTv;
    private TextView sendTv;
    private TextView timeTv;
    private ImageView cameraImg;
    private ImageView albumImg;
    private ImageView showImg;
    private EditText eventEdit;
    /**
     * File path of the chosen image. Null means no picture, and both the publish check and the
     * exit checks rely on that.
     */
    private String pictureUrl;
    /**
     * uid and tid are read from preferences with a default of 0 and copied into the saved row.
     */
    private long uid;
    private long tid;
    /**
     * Holds the chosen event date; its millisecond value becomes the activity date at publish
     * time.
     */
    private Calendar mCalendar;
    private DatePickerDialog mDatePickerDialog;
    private UploadEventCache mUploadEventCache;
    private int year;
    /**
     * Zero-based month, as Calendar returns it, so the display adds 1: March is 2 and shows as 03.
     */
    private int month;
    private int day;
    private Dialog chooseDialog;
    /**
     * MediaStore row created before the camera starts; the camera writes the photo there and the
     * request-10 result reads it back.
     */
    private Uri photoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_publish);
        // The keyboard shows when the screen opens, and the window pans instead of resizing.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        sendTv = (TextView) findViewById(R.id.tv_right);
        sendTv.setVisibility(View.VISIBLE);
        eventEdit = (EditText) findViewById(R.id.publish_edit);
        timeTv = (TextView) findViewById(R.id.publish_time_tv);
        cameraImg = (ImageView) findViewById(R.id.take_photo_img);
        albumImg = (ImageView) findViewById(R.id.album_img);
        showImg = (ImageView) findViewById(R.id.event_img);
    }

    private void initData() {
        uid = PreferencesUtils.getLong(this, "uid", 0);
        tid = PreferencesUtils.getLong(this, "tid", 0);
        titleTv.setText("发布大事件");
        sendTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(
                        R.drawable.btn_diary_publish), null);
        mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Formats as year-month-day with two-digit padding; for example, month 0 and day 5 give
        // -01-05 after the year.
        timeTv.setText(year + "-" + new DecimalFormat("00").format(month + 1)
                + "-" + new DecimalFormat("00").format(day));
    }

    private void initEvent() {
        backTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        cameraImg.setOnClickListener(this);
        albumImg.setOnClickListener(this);
        showImg.setOnClickListener(this);
    }

    private void showDateDialog() {
        // Builds a new dialog on each call, seeded with the current fields so it opens on the last
        // chosen date.
        mDatePickerDialog = new DatePickerDialog(BrisaniaPublishEventActivity.this, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setmDatePicker(year, monthOfYear, dayOfMonth);
            }
        }, year, month, day);
        DatePicker dp = mDatePickerDialog.getDatePicker();
        // Dates after the current moment cannot be picked.
        dp.setMaxDate(System.currentTimeMillis());
        // Re-applies the current fields, so the date stays the same until the user picks one in
        // the dialog.
        setmDatePicker(year, month, day);
    }

    /**
     * Keeps the three fields, mCalendar and the label in step. Calendar.set with a year, month and
     * day leaves the time of day as it was.
     */
    private void setmDatePicker(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        mCalendar.set(year, month, day);
        timeTv.setText(year + "-"
                + new DecimalFormat("00").format(month + 1) + "-"
                + new DecimalFormat("00").format(day));
    }

    private void showChooseWindow() {
        // The dialog is created once and reused. The first option starts the camera and the second
        // opens the gallery, and each callback dismisses the dialog first.
        if (chooseDialog == null) {
            ChooseDialogCreator creator = new ChooseDialogCreator();
            chooseDialog = creator.createDialog(this, "拍照", "相册",
                    new ChooseDialogCreator.OnChooseListener() {

                        @Override
                        public void onTowClick() {
                            chooseDialog.dismiss();
                            jumpToLocalPic();
                        }

                        @Override
                        public void onOneClick() {
                            chooseDialog.dismiss();
                            jumpToCamera();
                        }

                        @Override
                        public void onCancelClick() {
                            chooseDialog.dismiss();
                        }
                    });
        }
        chooseDialog.show();
    }

    private void jumpToCamera() {
        try {

            ContentValues values = new ContentValues();
            // Inserting empty ContentValues creates a new image row, whose URI is passed as
            // EXTRA_OUTPUT. A failure in the insert or the launch is printed, and nothing else
            // happens.
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // request code 10: camera
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToLocalPic() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            // Picks any image type. If no app handles the intent, the exception is printed and the
            // screen stays as it was.
            intent.setAction(Intent.ACTION_PICK);
            // request code 11: gallery
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses only when there is neither a picture nor non-blank text, and hands that case to
     * isTextString. Otherwise the row gets the trimmed text, the picked date as the activity date
     * and the current time as the created date. Photo fields are filled only when a picture
     * exists.
     */
    public void eventPublish() {
        if (pictureUrl == null
                && (eventEdit.getText() == null || eventEdit.getText()
                .toString().trim().length() == 0)) {
            isTextString("");
        } else {
            mUploadEventCache = new UploadEventCache();
            mUploadEventCache.setUid(uid);
            mUploadEventCache.setTid(tid);
            mUploadEventCache.setDeviceId("2");
            mUploadEventCache.setActivityContent(eventEdit.getText().toString()
                    .trim());
            mUploadEventCache.setCreatedDate(mCalendar.getTimeInMillis());
            mUploadEventCache.setActivityDate(mCalendar.getTimeInMillis());
            mUploadEventCache.setCreatedDate(System.currentTimeMillis());
            if (pictureUrl != null) {
                mUploadEventCache.setmPhotoPath(getJson(pictureUrl));
                mUploadEventCache.setmPhotoAngle(0);
                // File name and file field both take the current time in milliseconds.
                mUploadEventCache.setFileName(System.currentTimeMillis());
                mUploadEventCache.setFileField(System.currentTimeMillis());
            }
            try {
                // A failed save shows a toast. The upload does not start and the screen stays
                // open.
                dbManager.save(mUploadEventCache);
            } catch (DbException e) {
                e.printStackTrace();
                showBrisaniaCenterToast(getString(R.string.sorry));
                return;
            }
            // The upload starts only after the row is saved, and then the caller receives
            // RESULT_OK.
            StartUpLoad();
            setResult(RESULT_OK);
            deleteKeyBoard(eventEdit);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_left:
                // Same rule as onBackPressed: with nothing entered the screen closes at once.
                // Otherwise a confirmation dialog appears whose first listener does nothing and
                // whose second closes the screen.
                if (eventEdit.getText().toString().trim().equals("")
                        && pictureUrl == null) {
                    deleteKeyBoard(eventEdit);
                    finish();
                } else {
                    BrisaniaHelper.ShowSureDialog(BrisaniaPublishEventActivity.this, "亲，注意哦", "取消", "确定", "确定退出编辑？", new OnSureClick() {

                        @Override
                        public void onClick(Boolean sure) {

                        }
                    }, new OnSureClick() {

                        @Override
                        public void onClick(Boolean sure) {
                            deleteKeyBoard(eventEdit);
                            finish();
                        }
                    });
                }
                break;
            case R.id.tv_right:
                eventPublish();
                break;
            case R.id.publish_time_tv:
                // showDateDialog only builds the dialog, so it is shown here.
                showDateDialog();
                mDatePickerDialog.show();
                break;
            case R.id.take_photo_img:
                jumpToCamera();
                break;
            case R.id.album_img:
                jumpToLocalPic();
                break;
            case R.id.event_img:
                showChooseWindow();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving any earlier picture in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    if (data != null) {
                        // Gallery result: the returned URI is queried, and the DATA column of the
                        // first row gives the file path.
                        Uri mCaptureUri = data.getData();
                        if (mCaptureUri != null) {
                            try {
                                // mCursor and mContentResolver are fields inherited from
                                // BrisaniaBase, so the cursor is shared and is closed in finally.
                                mCursor = mContentResolver
                                        .query(mCaptureUri, null, null, null,
                                                null);
                                if (mCursor != null) {
                                    String path = null;
                                    Long finalDate = 0l;
                                    if (mCursor.moveToNext()) {
                                        // getColumnIndexOrThrow raises IllegalArgumentException
                                        // when the DATA column is absent. That is caught below,
                                        // the assignment to pictureUrl is skipped, and the
                                        // previous value stays.
                                        int nameIdx = mCursor
                                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        path = mCursor.getString(nameIdx);
                                        int dateIdx = mCursor
                                                .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                                        Long date = dateIdx >= 0 ? mCursor.getLong(dateIdx) : 0l;
                                        finalDate = 1300000000000l;
                                        if (date < finalDate) {
                                            finalDate = System.currentTimeMillis();
                                        }
                                        finalDate = date;
                                    }
                                    // An empty cursor leaves path null, which clears pictureUrl,
                                    // so the entry counts as having no picture.
                                    pictureUrl = path;
                                    imageLoader.displayImage("file://"
                                                    + pictureUrl,
                                            showImg,
                                            BrisaniaApplication
                                                    .getDefaultOptions());
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } finally {
                                if (mCursor != null) {
                                    mCursor.close();
                                }
                            }
                        }
                    }
                    break;
                case 10:
                    // Camera result: the returned intent is not used, and the photo is read back
                    // through the photoUri created in jumpToCamera. A null photoUri means the
                    // insert produced no row, so nothing is loaded.
                    if (photoUri != null) {
                        try {
                            mCursor = mContentResolver
                                    .query(photoUri, null, null, null, null);
                            if (mCursor != null) {
                                String path = null;
                                Long finalDate = 0l;
                                if (mCursor.moveToNext()) {
                                    int nameIdx = mCursor
                                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    path = mCursor.getString(nameIdx);
                                    int dateIdx = mCursor
                                            .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                                    Long date = mCursor.getLong(dateIdx);
                                    finalDate = date;
                                }
                                pictureUrl = path;
                                imageLoader.displayImage("file://"
                                                + pictureUrl,
                                        showImg,
                                        BrisaniaApplication.getDefaultOptions());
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
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the title-bar back button and confirms only when
        // text or a picture would be discarded.
        if (eventEdit.getText().toString().trim().equals("")
                && pictureUrl == null) {
            deleteKeyBoard(eventEdit);
            finish();
        } else {
            BrisaniaHelper.ShowSureDialog(BrisaniaPublishEventActivity.this, "亲，注意哦", "取消", "确定", "确定退出编辑？", new OnSureClick() {

                @Override
                public void onClick(Boolean sure) {

                }
            }, new OnSureClick() {

                @Override
                public void onClick(Boolean sure) {
                    deleteKeyBoard(eventEdit);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The keyboard is dismissed from the edit field before the base class tears down.
        deleteKeyBoard(eventEdit);
        super.onDestroy();
    }
}
