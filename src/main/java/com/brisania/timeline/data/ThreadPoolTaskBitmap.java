/*
 * Uploads one UploadAlbum as a JSON POST to the task's URL and reports the id the server returns.
 * run() sends the shared request headers and reads a Long body. It then calls CallBack.onReady
 * with the URL, the id as text and the caller's position, and uses "-1" as the id when the status
 * is not 200 or the body is null. The callback runs on whatever thread executes run().
 */
package com.brisania.timeline.data;

import android.util.Log;

import com.brisania.http.BrisaniaApi;
import com.brisania.publish.data.UploadAlbum;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ThreadPoolTaskBitmap extends ThreadPoolTask {

    private static final String TAG = "ThreadPoolTaskBitmap";

    protected HttpHeaders requestHeaders = BrisaniaApi.requestHeaders;

    public interface CallBack {
        public void onReady(String url, String aid, int position);
    }

    /**
     * May be null; every report checks it before calling.
     */
    private CallBack callBack;

    private UploadAlbum uploadAlbum;

    /**
     * Caller-supplied index passed back unchanged so the caller can match the reply to its item.
     */
    private int position;

    private String aid;

    public ThreadPoolTaskBitmap(String url, CallBack callBack, int position,
            UploadAlbum uploadAlbumView) {
        super(url);
        this.callBack = callBack;
        this.position = position;
        this.uploadAlbum = uploadAlbumView;
    }

    @Override
    public void run() {
        // Raises the nice value of the executing thread so the upload yields to more urgent work.
        android.os.Process.setThreadPriority(10);
        HttpEntity<UploadAlbum> requestEntity = new HttpEntity<UploadAlbum>(
                uploadAlbum, requestHeaders);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(
                new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(
                new MappingJackson2HttpMessageConverter());
        // A network or HTTP error from exchange reports "-1" as the aid and ends run().
        ResponseEntity<Long> response;
        try {
            response = restTemplate.exchange(this.url,
                    HttpMethod.POST, requestEntity, Long.class);
        } catch (RestClientException e) {
            Log.e(TAG, "upload failed: " + this.url, e);
            if (this.callBack != null) {
                this.callBack.onReady(url, "-1", position);
            }
            return;
        }
        if (response.getStatusCode().value() == 200
                && response.getBody() != null) {
            // The returned Long is stored as text, so 42 becomes "42".
            this.aid = response.getBody().toString();
            if (this.callBack != null) {
                this.callBack.onReady(url, aid, position);
            }
        } else {
            if (this.callBack != null) {
                this.callBack.onReady(url, "-1", position);
            }
        }

        // Reached for every exchange that returned, including replies that were not 200.
        Log.i(TAG, "loaded: " + this.url);
    }

}
