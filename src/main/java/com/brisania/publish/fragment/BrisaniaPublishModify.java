/*
 * Edits an existing diary entry using the publish screen it extends. onCreate fills the inherited
 * editor fields from a DiaryView passed in the intent, then downloads each existing picture and
 * stores it as a private JPEG so it can be handled like a local photo. Save compares the edited
 * state with the original and builds an UploadDiaryCache. It stores that record through dbManager,
 * starts the upload and closes the screen. finish and onDestroy set a separate result code on
 * devices older than Ice Cream Sandwich.
 */
package com.brisania.publish.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryView;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.xutils.ApiUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.xutils.ex.DbException;

public class BrisaniaPublishModify extends BrisaniaPublish {
    private DiaryView mDiaryView;
    private Long did;
    /**
     * Name of the entry's first sound attachment, set only when the entry has pictures; Save
     * copies it into the cache unless it is null, the literal text "null", or empty.
     */
    private String DiarySounds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrisaniaTop.setText(R.string.text_edit);
        // The "DiaryView" extra is dereferenced straight away, so the activity must be started
        // with it.
        mDiaryView = (DiaryView) getIntent().getSerializableExtra("DiaryView");
        isModify = true;
        did = mDiaryView.getId();
        if (mDiaryView.getDiaryContent() != null) {
            mPublishText.setText(mDiaryView.getDiaryContent());
            // Selects the whole existing text, from 0 to its length.
            mPublishText.setSelection(0, mDiaryView.getDiaryContent().length());
        }
        if (mDiaryView.getCreatedDate() != null) {
            mDateTextRight.setText(new SimpleDateFormat("yyyy-MM-dd").format(mDiaryView.getCreatedDate()));
            mCalendar.setTime(mDiaryView.getCreatedDate());
        }
        // Maps a numeric level from -1 to 1 onto index 0 to 2 of mPublicLevel; for example, level
        // "1" gives mPermitLevel 2. Other values keep the inherited default index.
        if (mDiaryView.getPublicLevel() != null && Integer.valueOf(mDiaryView.getPublicLevel()) < 2 && Integer.valueOf(mDiaryView.getPublicLevel()) >= -1)
            mPermitLevel = Integer.valueOf(mDiaryView.getPublicLevel()) + 1;
        mPermit.setText(mPublicLevel[mPermitLevel]);
        if (mDiaryView.getDiaryPictures() != null) {
            // Keeps the server picture names; Save later replaces the name of any edited or
            // rotated slot with "-1".
            originalPhoto = mDiaryView.getDiaryPictures();
            for (int i = 0; i < mDiaryView.getDiaryPictures().length; i++) {
                // Shows the 300x300 thumbnail at once while the full image loads; picture i goes
                // to photo row i.
                imageLoader.displayImage(ATTACHMENTURL
                        + mDiaryView.getDiaryPictures()[i] + "/300x300", mPhotoRowList.get(i), BrisaniaApplication.getDefaultOptions());
                // The listener runs later, so it needs a final copy of the loop index.
                final int finalI = i;
                imageLoader.loadImage(ATTACHMENTURL
                        + mDiaryView.getDiaryPictures()[finalI], BrisaniaApplication.getDefaultOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        showCryFace(BrisaniaPublishModify.this, R.string.bad_network);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try {
                            // Saves the full image as a quality-100 JPEG named "BrisaniaPhoto"
                            // plus the picture name, recycles the bitmap after compressing it,
                            // then shows the image again from the local file.
                            FileOutputStream Os = openFileOutput("BrisaniaPhoto" + mDiaryView.getDiaryPictures()[finalI] + ".jpg", MODE_PRIVATE);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, Os);
                            Os.close();
                            bitmap.recycle();
                            String path = getFileStreamPath("BrisaniaPhoto" + mDiaryView.getDiaryPictures()[finalI] + ".jpg").getAbsolutePath();
                            imageLoader.displayImage("file://" + path, mPhotoRowList.get(finalI), BrisaniaApplication.getOptions());
                            // A slot that is already marked as existing keeps its current path and
                            // is not replaced by the downloaded copy.
                            if (!mPhotoExist[finalI]) {
                                mPhotoExist[finalI] = true;
                                mPhotoPath[finalI] = path;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // This check sits inside the picture loop, so sound fields are set only when the
                // entry has pictures, once for each picture and with the same result each time.
                if (mDiaryView.getDiarySounds() != null) {
                    mPlaySound.setVisibility(View.VISIBLE);
                    DiarySounds = mDiaryView.getDiarySounds()[0];
                    mAudioPath = ATTACHMENTURL + mDiaryView.getDiarySounds()[0];
                    mPlaySound.setText(mDiaryView.getDiarySoundLength() + "");
                }
            }
        }

    }


    @Override
    protected void Save() {
        // If the text matches the original ignoring case (for example "Hello" and "hello") and no
        // change flag is set, the screen closes with RESULT_CANCELED and nothing is saved.
        Boolean isWithChange = isChange[0] || isChange[1] || isChange[2];
        if (mPublishText.getText().toString().equalsIgnoreCase(mDiaryView.getDiaryContent()) && !isWithChange)
            setResult(RESULT_CANCELED);
        else {
            Boolean withPhoto = mPhotoExist[0] || mPhotoExist[1] || mPhotoExist[2];
            // Without any photo, a local recording (a path that is not http) is deleted and
            // cleared, so it never reaches the cache.
            if (!withPhoto) {
                if (mAudioPath != null) {
                    if (!isHttpString(mAudioPath))
                        try {
                            File file = new File(mAudioPath);
                            file.delete();
                            mAudioPath = null;
                        } catch (Exception e) {

                        }
                }
            }
            // With no photo and empty text, Save only calls isTextString and returns; the screen
            // stays open.
            if (!withPhoto && (mPublishText.getText().toString().length() == 0 || mPublishText.getText() == null || mPublishText.getText().toString().isEmpty())) {
                isTextString(mPublishText.getText().toString());
                return;
            }

            // Each replaced or rotated slot loses its server name and gets the current time as its
            // photo date.
            if (originalPhoto != null) {
                for (int i = 0; i < originalPhoto.length; i++)
                    if (mPhotoAngleModify[i] || mPhotoModify[i]) {
                        originalPhoto[i] = "-1";
                        mPhotoDate[i] = System.currentTimeMillis();
                    }
            }

            // Empty slots get a null date, so Arrays.toString writes "null" in their place.
            for (int i = 0; i < mPhotoExist.length; i++) {
                if (!mPhotoExist[i])
                    mPhotoDate[i] = null;
            }
            mUploadDiaryCache = new UploadDiaryCache();
            mUploadDiaryCache.setModify(isModify);
            if (originalPhoto != null)
                mUploadDiaryCache.setDiaryPictures(Arrays.toString(originalPhoto));
            if (DiarySounds != null && !DiarySounds.equalsIgnoreCase("null") && !DiarySounds.isEmpty())
                mUploadDiaryCache.setDiarySounds(DiarySounds);
            mUploadDiaryCache.setDid(did);
            mUploadDiaryCache.setUid(uid);
            mUploadDiaryCache.setTid(tid);
            mUploadDiaryCache.setNickname(nickname);
            // The device id, access list and category are fixed values for every edit.
            mUploadDiaryCache.setDeviceId(2);
            mUploadDiaryCache.setAccessList("0");
            mUploadDiaryCache.setCategoryId("1");
            mUploadDiaryCache.setDiaryContent(mPublishText.getText().toString());
            mUploadDiaryCache.setCreatedDate(mCalendar.getTimeInMillis());
            mUploadDiaryCache.setModifiedBy(uid);
            // mPublicLevelUpload uses the same index as the label shown in mPermit.
            mUploadDiaryCache.setPublicDiary(mPublicLevelUpload[mPermitLevel]);
            mUploadDiaryCache.setmPhotoExist(mPhotoExist);
            // Photo lists and a local recording go into the cache only when at least one slot
            // holds a photo; a server audio URL is never stored as a sound path.
            if (withPhoto) {
                mUploadDiaryCache.setmPhotoPath(mPhotoPath);
                mUploadDiaryCache.setmPhotoAngleList(Arrays.toString(mPhotoAngle));
                mUploadDiaryCache.setmPhotoDateList(Arrays.toString(mPhotoDate));
                mUploadDiaryCache.setmPhotoPathList(Arrays.toString(mPhotoPath));
                mUploadDiaryCache.setmPhotoDate(mPhotoDate);
                if (mAudioPath != null) {
                    if (!isHttpString(mAudioPath)) {
                        mUploadDiaryCache.setSoundPath(mAudioPath);
                        mUploadDiaryCache.setSoundName(mAudioName);
                        mUploadDiaryCache.setSoundLength(mAudioLength);
                    }
                }
            }
            if (DebugConfig.debug)
                Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ "
                        + getJson(mUploadDiaryCache));
            try {
                // A failed save shows a toast and returns; the upload does not start.
                dbManager.save(mUploadDiaryCache);
            } catch (DbException e) {
                if (DebugConfig.debug)
                    Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ "
                            + e.toString());
                showBrisaniaToastLast("保存失败");
                return;
            }

            try {
                // Debug check that reads back the first cached row and logs the second
                // comma-separated part of its path list. For "[a, b, c]" that part is " b".
                // DbException is ignored here.
                List<UploadDiaryCache> mUploadDiaryCacheList = dbManager.findAll(UploadDiaryCache.class);
                if (mUploadDiaryCacheList.get(0).getmPhotoPathList() != null) {
                    String[] mPhotoPathList = mUploadDiaryCacheList.get(0).getmPhotoPathList().split(",");
                    if (DebugConfig.debug)
                        Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + mPhotoPathList[1]);
                }
            } catch (DbException e) {

            }
            // The upload starts only after the cache row was saved, and RESULT_OK is set before
            // finish.
            StartUpLoad();
            setResult(RESULT_OK);
        }
        this.finish();
    }

    @Override
    public void finish() {
        // On older platforms this result code replaces the RESULT_OK or RESULT_CANCELED set by
        // Save.
        if (!ApiUtils.hasICS()) {
            setResult(RESULT_CODE);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Sets the same pre-ICS result code when the activity is destroyed.
        if (!ApiUtils.hasICS()) {
            setResult(RESULT_CODE);
        }
        super.onDestroy();
    }

}
