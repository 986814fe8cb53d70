/*
 * Drains three locally stored upload queues in a fixed order: album pictures, then events, then
 * diaries with their sound and pictures. Each queue is sent one row at a time, and the next
 * request starts only from the previous one's completion callback, so uploads within a run never
 * overlap. A row is deleted locally once the server accepts it. Any failure stops the whole run,
 * shows a failure status, and leaves the remaining rows for a later start. canRun keeps a second
 * start from launching a parallel run, and shouldNotifiy records whether any stage had work, which
 * decides whether a success status is shown at the end.
 */
package com.brisania.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.DiaryPic;
import com.brisania.http.BrisaniaApi;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.publish.data.UploadDiaryPhoto;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.publish.data.UploadSound;
import com.brisania.tool.CompressTool;
import com.brisania.tool.NotificationTool;
import com.brisania.xutils.PreferencesUtils;

import java.io.File;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadService extends Service {

    /**
     * Two ids let the progress notification be replaced by a lasting status notification:
     * uploadFinish cancels all notifications, then shows the status under 999.
     */
    private static final int NOTIFICATION_ID_UPLOADING = 997;
    private static final int NOTIFICATION_ID_UPLOAD_STATUS = 999;

    /**
     * Header object shared with BrisaniaApi; each RestTemplate task sets "Connection: Close" on it
     * before sending.
     */
    private HttpHeaders requestHeaders = BrisaniaApi.requestHeaders;
    private DbManager dbManager = BrisaniaApplication.getDbManager();

    private Context context;
    private NotificationTool notificationTool;

    /**
     * True while idle; set false when a run starts and back to true only in uploadFinish, or when
     * startUploadDiary finds that nothing was queued.
     */
    private boolean canRun = true;
    /**
     * Set whenever a stage shows the progress notification, so the end of the chain knows whether
     * to report success.
     */
    private boolean shouldNotifiy;
    /**
     * Read from preferences at the start of each run, defaulting to 0; uid filters event and diary
     * rows, and both go into album picture payloads.
     */
    private long uid, tid;

    public UploadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationTool = new NotificationTool(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests that arrive while a run is in progress are ignored, because the running
        // chain already reads each queue from the database.
        if (canRun) {
            startUploadAlbum();
        }
        // Returns the default restart mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUploadAlbum() {

        // Cleared before any work, so a start request arriving during the asynchronous chain
        // cannot launch a second one.
        canRun = false;

        uid = PreferencesUtils.getLong(context, "uid", 0);
        tid = PreferencesUtils.getLong(context, "tid", 0);

        List<ImageBean> datas = null;
        try {
            // Album pictures are read without a uid filter, so every stored ImageBean is sent.
            datas = dbManager.selector(ImageBean.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed query leaves datas null, and that is handled like an empty queue.
        if (datas != null && datas.size() > 0) {
            notificationTool.display(NOTIFICATION_ID_UPLOADING, "上传中...");
            shouldNotifiy = true;
            // Starts at index 0; each task schedules the next one itself.
            new UploadPictureToAlbum(datas, 0).execute();
        } else {

            try {
                // With nothing to send, the table is emptied before moving on to events.
                dbManager.delete(ImageBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            startUploadEvent();
        }

    }

    private void startUploadEvent() {

        List<UploadEventCache> datas = null;
        try {
            datas = dbManager.selector(UploadEventCache.class).where("uid", "=", uid).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (datas != null && datas.size() > 0) {

            // Clears a status notification left from an earlier run before showing progress again.
            notificationTool.cancelAll();
            notificationTool.display(NOTIFICATION_ID_UPLOADING, "上传中...");
            shouldNotifiy = true;

            new UploadEvent(datas, 0).execute();
        } else {

            try {
                dbManager.delete(UploadEventCache.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            startUploadDiary();
        }
    }

    private void startUploadDiary() {

        List<UploadDiaryCache> datas = null;
        try {
            datas = dbManager.selector(UploadDiaryCache.class).where("uid", "=", uid).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (datas != null && datas.size() > 0) {

            notificationTool.cancelAll();
            notificationTool.display(NOTIFICATION_ID_UPLOADING, "上传中...");
            shouldNotifiy = true;

            // Each diary starts with its sound upload; UploadAudio then hands over to the picture
            // and diary steps.
            new UploadAudio(datas, 0).execute();
        } else {

            try {
                // Picture rows are cleared along with the empty diary queue.
                dbManager.delete(UploadDiaryCache.class);
                dbManager.delete(DiaryPic.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached with shouldNotifiy true when album or event rows were uploaded but no diary
            // was queued. For example, two events sent and zero diaries give a success status.
            // Diaries that were sent finish through uploadDiary instead.
            if (shouldNotifiy) {
                uploadFinish("上传成功");
            } else {
                // Nothing was queued in any stage, so the run ends quietly without a notification.
                canRun = true;
                shouldNotifiy = false;
            }
        }
    }

    /**
     * Sends one album picture per task and chains to the next index from onPostExecute.
     */
    private class UploadPictureToAlbum
            extends AsyncTask<String, String, Integer> {

        private List<ImageBean> datas;
        private ImageBean data;
        private int index;


        private UploadPictureToAlbum(List<ImageBean> datas, int index) {
            this.datas = datas;
            this.index = index;
            // index must be in range: callers create the first task only for a non-empty list, and
            // the next one only while index < size - 1.
            this.data = datas.get(index);
        }

        @Override
        protected Integer doInBackground(String... params) {
            requestHeaders.set("Connection", "Close");
            String url = String.format("%s/mobile/diary/picture/upload", "https://www.service.example");
            // Stays null when an exception other than a 4xx client error occurs, and onPostExecute
            // treats null as failure.
            Integer resultCode = null;
            try {

                UploadDiaryPhoto picForUpload = new UploadDiaryPhoto();
                picForUpload.setCreatedDate(System.currentTimeMillis());
                picForUpload.setModifiedBy(uid);
                picForUpload.setUid(uid);
                picForUpload.setTid(tid);
                picForUpload.setPhotoDate(data.getPhotoDate());
                // File name and file field are both filled with the current time in milliseconds.
                picForUpload.setFileName(System.currentTimeMillis());
                picForUpload.setFileData(BrisaniaHelper.getCompressPhotoFromPath(data.getPath()));
                picForUpload.setFileField(System.currentTimeMillis());
                HttpEntity<UploadDiaryPhoto> requestEntity = new HttpEntity<>(picForUpload, requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<Long> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Long.class);
                // Whatever status arrives here is kept as is; only 200 counts as success below.
                resultCode = response.getStatusCode().value();
            } catch (HttpClientErrorException e) {
                // The server refuses this row for good, so it is dropped and cannot block the queue.
                e.printStackTrace();
                resultCode = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(final Integer resultCode) {
            // Only 200 passes. Another 2xx code such as 201 ends the run as a failure and keeps
            // the row.
            if (resultCode != null && resultCode == 200) {

                try {
                    // The sent row is removed so a later run does not send it again.
                    dbManager.delete(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: with 3 rows, indexes 0 and 1 schedule the next task, and index 2 takes
                // the else branch.
                if (index < datas.size() - 1) {
                    new UploadPictureToAlbum(datas, ++index).execute();
                } else {

                    // After the last picture, a FRESH option is broadcast on the
                    // BrisaniaAlbumReceiver action, then the event stage begins.
                    Intent Intent = new Intent("BrisaniaAlbumReceiver");
                    Intent.putExtra("Option", "FRESH");
                    sendBroadcast(Intent);

                    startUploadEvent();
                }
            } else {
                // A failure stops the chain; this row and every row after it stay stored for the
                // next run.
                uploadFinish("上传失败");
            }
        }
    }



    /**
     * Sends each cached event row itself as the request body, chaining from one index to the next
     * like the album task.
     */
    private class UploadEvent
            extends AsyncTask<String, String, Integer> {

        private List<UploadEventCache> datas;
        private UploadEventCache data;
        private int index;


        private UploadEvent(List<UploadEventCache> datas, int index) {
            this.datas = datas;
            this.index = index;
            this.data = datas.get(index);
        }

        @Override
        protected Integer doInBackground(String... params) {
            requestHeaders.set("Connection", "Close");
            String url = String.format("%s/mobile/activity/create", "https://www.service.example");
            // Rows flagged as modified go to the edit endpoint instead of the create endpoint.
            if (data.isModify()) {
                url = String.format("%s/mobile/activity/edit", "https://www.service.example");
            }
            Integer resultCode = null;
            try {
                // The photo is read and attached as Base64 only when a path is stored, so events
                // without a photo go without file data.
                if (!TextUtils.isEmpty(data.getmPhotoPath())) {
                    // the stored path carries one wrapping character on each side
                    data.setFileData(CompressTool.getBase64PhotoFromPath(data.getmPhotoPath().substring(1, data.getmPhotoPath().length() - 1),
                            data.getmPhotoAngle()));
                }
                HttpEntity<UploadEventCache> requestEntity = new HttpEntity<>(data, requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<Long> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Long.class);
                resultCode = response.getStatusCode().value();
            } catch (HttpClientErrorException e) {
                // The server refuses this row for good, so it is dropped and cannot block the queue.
                e.printStackTrace();
                resultCode = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(final Integer resultCode) {
            if (resultCode != null && resultCode == 200) {

                try {
                    dbManager.delete(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same chaining as the album stage; the last event triggers the diary stage.
                if (index < datas.size() - 1) {
                    new UploadEvent(datas, ++index).execute();
                } else {

                    Intent Intent = new Intent("BrisaniaEventFragment");
                    Intent.putExtra("Option", "FRESH");
                    sendBroadcast(Intent);

                    startUploadDiary();
                }
            } else {
                uploadFinish("上传失败");
            }
        }
    }

    /**
     * First step for each diary: uploads its sound file and keeps the Long the server returns on
     * the diary row.
     */
    private class UploadAudio
            extends AsyncTask<String, String, Integer> {

        private List<UploadDiaryCache> datas;
        private UploadDiaryCache data;
        private int index;


        private UploadAudio(List<UploadDiaryCache> datas, int index) {
            this.datas = datas;
            this.index = index;
            this.data = datas.get(index);
        }

        @Override
        protected Integer doInBackground(String... params) {

            requestHeaders.set("Connection", "Close");
            String url = "https://www.service.example/mobile/sound/upload";
            Integer resultCode = null;
            try {
                // A diary with no sound path, or whose sound file is gone, counts as success, so
                // it continues to its pictures without a sound.
                if (TextUtils.isEmpty(data.getSoundPath()) || !new File(data.getSoundPath()).exists()) {
                    return 200;
                }
                UploadSound audioForUpload = new UploadSound();
                audioForUpload.setUid(data.getUid());
                audioForUpload.setTid(data.getTid());
                audioForUpload.setFileName(data.getSoundName());
                audioForUpload.setFileLength(data.getSoundLength());
                audioForUpload.setFileData(CompressTool.getBase64FileFromPath(data.getSoundPath()));
                HttpEntity<UploadSound> requestEntity = new HttpEntity<>(audioForUpload, requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<Long> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Long.class);
                resultCode = response.getStatusCode().value();
                if (resultCode == 200) {
                    // The body is stored as text; uploadDiary sends diarySounds only when this
                    // value is non-empty.
                    data.setDiarySounds(String.format("%s", response.getBody()));
                }
            } catch (HttpClientErrorException e) {
                // The server refuses this row for good, so it is dropped and cannot block the queue.
                e.printStackTrace();
                resultCode = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(final Integer resultCode) {
            if (resultCode != null && resultCode == 200) {
                // Success moves this same diary on to its picture step, not to the next diary.
                uploadPicturePrepare(datas, index);
            } else {
                uploadFinish("上传失败");
            }
        }
    }

    /**
     * Looks up this diary's pictures still marked local; when there are none, it goes straight to
     * building the picture list.
     */
    private void uploadPicturePrepare(final List<UploadDiaryCache> datas, final int index) {
        final UploadDiaryCache data = datas.get(index);

        List<DiaryPic> diaryPics = null;
        try {
            diaryPics = dbManager.selector(DiaryPic.class).where("diaryId", "=", data.getId()).and("local", "=", true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (diaryPics != null && diaryPics.size() > 0) {
            uploadPicture(datas, index, diaryPics, 0);
        } else {
            getPicsToString(datas, index);
        }
    }

    /**
     * Uploads local pictures one at a time through xUtils, recursing on position after each
     * success or skip, and calls getPicsToString after the last one.
     */
    private void uploadPicture(final List<UploadDiaryCache> datas, final int index, final List<DiaryPic> diaryPics, final int position) {
        UploadDiaryCache data = datas.get(index);
        final DiaryPic diaryPic = diaryPics.get(position);

        // A picture whose file is missing is deleted from the database and skipped instead of
        // failing the run.
        if (!TextUtils.isEmpty(diaryPic.getLocalPath()) && new File(diaryPic.getLocalPath()).exists()) {

            String url = "https://www.service.example/mobile/diary/picture/upload/muti";

            // Every picture is compressed into the same temp.png. This works only because the next
            // picture starts after the previous upload's onSuccess.
            String newFilePath = getExternalCacheDir() + "/temp.png";
            BrisaniaHelper.getCompressImage(diaryPic.getLocalPath(), newFilePath);

            RequestParams params = new RequestParams(url);
            params.addBodyParameter("uid", data.getUid() + "");
            params.addBodyParameter("tids", data.getTids());
            params.addBodyParameter("photoDate", diaryPic.getPhotoDate() + "");
            params.addBodyParameter("file", new File(newFilePath), "image/png");

            params.addHeader("Ucenter-Authorization", "APP_ID:APP_SECRET");
            params.addHeader("Ucenter-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));
            params.addHeader("Ucenter-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
            params.addHeader("User-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));
            params.addHeader("User-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
            params.addHeader("User-Agent", "Android/" + android.os.Build.VERSION.SDK_INT);
            params.addHeader("Connection", "Close");

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Marks the picture as uploaded and keeps the server response as its URL, so
                    // getPicsToString picks it up.
                    diaryPic.setLocal(false);
                    diaryPic.setPhotoUrl(result);

                    try {
                        dbManager.saveOrUpdate(diaryPic);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // If saving the update fails, the row is removed instead, so it is not
                            // sent again as local; it then also stays out of the diary's picture
                            // list.
                            dbManager.delete(diaryPic);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (position < diaryPics.size() - 1) {
                        uploadPicture(datas, index, diaryPics, position + 1);
                    } else {
                        getPicsToString(datas, index);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A failure ends the whole run. Pictures already uploaded stay marked as not
                    // local, so a later run sends only the rest.
                    uploadFinish("上传失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    cex.printStackTrace();
                    uploadFinish("上传失败");
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            try {
                dbManager.delete(diaryPic);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (position < diaryPics.size() - 1) {
                uploadPicture(datas, index, diaryPics, position + 1);
            } else {
                getPicsToString(datas, index);
            }
        }
    }

    /**
     * Joins the photo URLs of this diary's uploaded, non-local pictures into a comma-separated
     * list, then sends the diary.
     */
    private void getPicsToString(List<UploadDiaryCache> datas, int index) {
        UploadDiaryCache data = datas.get(index);

        List<DiaryPic> diaryPics = null;
        try {
            diaryPics = dbManager.selector(DiaryPic.class).where("diaryId", "=", data.getId()).and("local", "=", false).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no uploaded pictures, diaryPictures keeps whatever value the row already had.
        if (diaryPics != null && diaryPics.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (DiaryPic diaryPic : diaryPics) {
                builder.append(diaryPic.getPhotoUrl());
                builder.append(",");
            }

            String photoId = builder.toString();
            // Drops the trailing comma: URLs "a" and "b" build "a,b,", which becomes "a,b".
            photoId = photoId.substring(0, photoId.lastIndexOf(","));
            data.setDiaryPictures(photoId);
        }

        uploadDiary(datas, index);
    }

    /**
     * Posts the diary itself. On success it deletes the row and starts UploadAudio for the next
     * diary, or finishes the run after the last one.
     */
    private void uploadDiary(final List<UploadDiaryCache> datas, final int index) {
        final UploadDiaryCache data = datas.get(index);

        String url = "https://www.service.example/api/diary/save/muti";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("createdBy", data.getUid() + "");
        // The sound value is sent only when UploadAudio stored one.
        if (!TextUtils.isEmpty(data.getDiarySounds())) {
            params.addBodyParameter("diarySounds", data.getDiarySounds());
        }
        params.addBodyParameter("diaryContent", data.getDiaryContent());
        params.addBodyParameter("publicDiary", data.getPublicDiary());
        params.addBodyParameter("diaryPictures", data.getDiaryPictures());
        // diaryDate takes the row's creation time, while createdDate is the time of sending.
        params.addBodyParameter("diaryDate", data.getCreatedDate() + "");
        params.addBodyParameter("createdDate", System.currentTimeMillis() + "");
        params.addBodyParameter("deviceId", data.getDeviceId() + "");
        params.addBodyParameter("tids", data.getTids());
        // Location comes from BrisaniaHelper's static fields at the time of sending.
        params.addBodyParameter("lng", BrisaniaHelper.longitude + "");
        params.addBodyParameter("lat", BrisaniaHelper.latitude + "");

        params.addHeader("Ucenter-Authorization", "APP_ID:APP_SECRET");
        params.addHeader("Ucenter-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));
        params.addHeader("Ucenter-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
        params.addHeader("User-Code", PreferencesUtils.getString(getApplicationContext(), "Access_code"));
        params.addHeader("User-VerifyCode", PreferencesUtils.getString(getApplicationContext(), "Access"));
        params.addHeader("User-Agent", "Android/" + android.os.Build.VERSION.SDK_INT);
        params.addHeader("Connection", "Close");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is checked by substring, so any body containing "true" counts as
                // success.
                if (result.contains("true")) {
                    try {
                        dbManager.delete(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (index < datas.size() - 1) {
                        new UploadAudio(datas, index + 1).execute();
                    } else {

                        // The success status is shown here directly, because this path does not
                        // return to startUploadDiary.
                        uploadFinish("上传成功");

                        Intent Intent = new Intent("BrisaniaDiaryFragment");
                        Intent.putExtra("Option", "FRESH");
                        sendBroadcast(Intent);
                    }
                } else {
                    uploadFinish("上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                uploadFinish("上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                uploadFinish("上传失败");
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Ends a run: makes the service startable again and replaces all notifications with the given
     * status text.
     */
    private void uploadFinish(String status) {
        canRun = true;
        shouldNotifiy = false;
        notificationTool.cancelAll();
        notificationTool.display(NOTIFICATION_ID_UPLOAD_STATUS, status);
    }

    @Override
    public void onDestroy() {
        // Removes any progress or status notification when the service is destroyed.
        notificationTool.cancelAll();
        System.gc();
        super.onDestroy();
    }
}
