/*
 * Edits an existing activity by reusing the publish-event screen in modify mode. onCreate fills
 * the text, date and permission label from the ActivityView passed in the intent. If there is a
 * picture, it shows a 300x300 thumbnail, then downloads the full image and saves it as a private
 * JPEG. That saved copy is registered in the current photo slot, as if the user had picked it.
 * Save builds an UploadEventCache flagged as a modification of the original id and stores it in
 * the database. It then starts the upload and closes with RESULT_OK.
 */
package com.brisania.publishevent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.ActivityView;
import com.brisania.publish.data.UploadEventCache;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.ex.DbException;

public class BrisaniaPublishEventModify extends BrisaniaPublishEvent {
    private String DiarySounds;
    /**
     * Id of the activity being edited, copied into the upload cache so the upload targets that
     * activity.
     */
    private Long aid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrisaniaTop.setText(R.string.text_edit);
        // The intent must carry the item under the key "ActivityView"; its getId result is read
        // below without a null check.
        final ActivityView mActivityView = (ActivityView) getIntent().getSerializableExtra("ActivityView");
        if (DebugConfig.debug) {
            Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublishModify.onCreate ~~~ " + getJson(mActivityView));
        }
        isModify = true;
        aid = mActivityView.getId();
        if (!isEmptyString(mActivityView.getActivityContent())) {
            mPublishText.setText(mActivityView.getActivityContent());
            // Selects the whole existing text; a 12-character text gives the selection 0 to 12.
            mPublishText.setSelection(0,
                    mActivityView.getActivityContent().length());
        }

        if (mActivityView.getActivityDate() != null) {
            mDateTextRight.setText(new SimpleDateFormat("yyyy-MM-dd")
                    .format(mActivityView.getActivityDate()));
            mCalendar.setTime((mActivityView.getActivityDate()));
        }
        mPermit.setText(mPublicLevel[mPermitLevel]);
        // A picture id of null or 0 means the activity has no picture, and no image is loaded.
        if (mActivityView.getActivityPicture() != null && mActivityView.getActivityPicture() != 0) {
            originalPhoto = mActivityView.getActivityPicture();
            // Thumbnail URL is ATTACHMENTURL + id + "/300x300"; for id 42 it ends in "42/300x300".
            // The full-size image is then fetched with ATTACHMENTURL + id alone.
            imageLoader.displayImage(ATTACHMENTURL + originalPhoto + "/300x300", mPhotoRowList.get(mPhotoPosition));
            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublishModify.onCreate getDiaryPictures ~~~ " + ATTACHMENTURL + originalPhoto);
            }
            imageLoader.loadImage(ATTACHMENTURL + originalPhoto, BrisaniaApplication.getDefaultOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    showCryFace(BrisaniaPublishEventModify.this, com.meet.baby.R.string.bad_network);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try {
                        // File name is "BrisaniaPhoto" + id + ".jpg", for example
                        // BrisaniaPhoto42.jpg in the app's private files directory; MODE_PRIVATE
                        // replaces any earlier copy.
                        FileOutputStream Os = openFileOutput("BrisaniaPhoto" + originalPhoto + ".jpg", MODE_PRIVATE);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, Os);
                        Os.close();
                        // The bitmap is not used after compression; the slot is redisplayed from
                        // the saved file instead.
                        bitmap.recycle();
                        final String path = getFileStreamPath("BrisaniaPhoto" + originalPhoto + ".jpg").getAbsolutePath();
                        imageLoader.displayImage("file://" + path, mPhotoRowList.get(mPhotoPosition), BrisaniaApplication.getDefaultOptions());
                        // The path arrays are filled only if the slot has no photo yet, so an
                        // existing entry keeps its path.
                        if (!mPhotoExist[mPhotoPosition]) {
                            mPhotoExist[mPhotoPosition] = true;
                            mPhotoPath[mPhotoPosition] = path;
                        }
                        if (DebugConfig.debug) {
                            Log.v("QiLog", "com.brisania.publishevent.BrisaniaPublishEventModify.onLoadingComplete ~~~ "
                                    + getJson(mPhotoExist) + "@" + getJson(mPhotoPath)
                            );
                        }
                    } catch (Exception e) {
                        if (DebugConfig.debug) {
                            Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublishModify.onLoadingComplete ~~~ " + e.toString());
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    @Override
    protected void Save() {
        // True when any of the three slots holds a photo.
        final Boolean withPhoto = mPhotoExist[0] || mPhotoExist[1] || mPhotoExist[2];
        // Without a photo, the recorded audio file is deleted, and errors from deletion are
        // ignored.
        if (!withPhoto && mAudioPath != null) {
            try {
                File file = new File(mAudioPath);
                file.delete();
            } catch (Exception ex) {
            }
        }

        // With no photo and empty text, isTextString is called and nothing is saved or uploaded.
        if (!withPhoto && (mPublishText.getText().toString().length() == 0
                || mPublishText.getText() == null || mPublishText.getText().toString().isEmpty())) {
            isTextString(mPublishText.getText().toString());
        } else {
            mUploadEventCache = new UploadEventCache();
            mUploadEventCache.setModify(true);
            mUploadEventCache.setAid(aid);
            mUploadEventCache.setUid(uid);
            mUploadEventCache.setTid(tid);
            mUploadEventCache.setDeviceId("2");
            mUploadEventCache.setActivityContent(mPublishText.getText().toString());
            // This created date is replaced below by the current time; the calendar value is
            // stored as the activity date.
            mUploadEventCache.setCreatedDate(mCalendar.getTimeInMillis());
            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + timeformat.format(new Date(mCalendar.getTimeInMillis())));
            }
            mUploadEventCache.setActivityDate(mCalendar.getTimeInMillis());
            mUploadEventCache.setCreatedDate(System.currentTimeMillis());
            if (withPhoto) {
                // Only the current slot's angle and path are stored, with the path serialized
                // through getJson.
                mUploadEventCache.setmPhotoAngle(mPhotoAngle[mPhotoPosition]);
                mUploadEventCache.setmPhotoPath(getJson(mPhotoPath[mPhotoPosition]));
                if (DebugConfig.debug) {
                    Log.v("QiLog", "com.brisania.publishevent.BrisaniaPublishEvent.Save ~~~ " + System.currentTimeMillis());
                }
                // File name and file field each read the clock separately, so the two values can
                // differ.
                mUploadEventCache.setFileName(System.currentTimeMillis());
                mUploadEventCache.setFileField(System.currentTimeMillis());
            }
            // A failed save shows a toast and returns; no upload starts and the screen stays
            // open.
            try {
                dbManager.save(mUploadEventCache);
            } catch (DbException e) {
                if (DebugConfig.debug) {
                    Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + e.toString());
                }
                showBrisaniaCenterToast(getString(R.string.sorry));
                return;
            }
            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.publishevent.BrisaniaPublishEvent.Save ~~~ " + getJson(mUploadEventCache));
            }
            // Runs only after a successful database save: hide the keyboard, start the upload,
            // then report RESULT_OK and close.
            deleteKeyBoard(mPublishText);
            StartUpLoad();
            setResult(RESULT_OK);
            finish();
        }
    }
}
