/*
 * Fetches the album entries for one month of a timeline id from the album service and returns them
 * either at once from the application cache or later through a callback. loadAlbumMonths builds
 * the request URL, which is also the cache key. On a cache miss it submits work to the pool, and
 * that work calls loadAlbumMonthFromUrl, caches the result and posts the callback to the handler.
 * The handler binds to the Looper of the thread that constructs the loader, so callbacks run on
 * that thread.
 */
package com.brisania.timeline.data;

import android.os.Handler;
import android.util.Log;

import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AlbumView;
import com.brisania.http.BrisaniaApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AsyncAlbumMonthLoader {

    /**
     * Refers to the same header object BrisaniaApi holds, so changes made there reach these
     * requests.
     */
    protected HttpHeaders requestHeaders = BrisaniaApi.requestHeaders;

    /**
     * HTTP status of the last fetch, or -1 when the RestTemplate call threw; it is written from
     * pool threads.
     */
    protected int mHttpStatusCode;

    /**
     * Each loader owns its own pool of 28 threads, so several months can load at the same time.
     */
    private java.util.concurrent.ExecutorService executorService = Executors
            .newFixedThreadPool(28);

    private final Handler handler = new Handler();

    private List<AlbumView> mAlbumViews;

    private long tid;

    public AsyncAlbumMonthLoader(long tid, List<AlbumView> albumViews) {
        this.tid = tid;
        this.mAlbumViews = albumViews;
    }

    public interface AlbumMonthCallback {
        public void albumMonthLoad(List<AlbumView> albumViews);
    }

    /**
     * On a cache hit this returns the cached list and never calls callback. On a miss it returns
     * null at once and delivers the fetched list through callback later, so callers must handle
     * both paths. For tid 7 the key ends in "?tid=7&photoYear=" followed by the view's year and
     * month.
     */
    public List<AlbumView> loadAlbumMonths(final AlbumView albumView,
            final AlbumMonthCallback callback) {
        final String urlString = "http://www.albums.example"
                + String.format("/mobile/album/month?tid=%s&photoYear=%s&photoMonth=%s", tid,
                        albumView.getPhotoYear(), albumView.getPhotoMonth());

        List<AlbumView> list = null;
        if (BrisaniaApplication.getCache().getAsObject(urlString) != null) {
            list = (List<AlbumView>) BrisaniaApplication.getCache()
                    .getAsObject(urlString);
        } else {
            executorService.submit(new Runnable() {
                public void run() {
                    try {
                        // Runs on a pool thread; the list is null when the request failed, and
                        // that null is cached and delivered too.
                        final List<AlbumView> albumViews = loadAlbumMonthFromUrl(albumView);
                        BrisaniaApplication.getCache().put(urlString, albumViews);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.albumMonthLoad(albumViews);
                            }
                        });

                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        return list;
    }

    protected List<AlbumView> loadAlbumMonthFromUrl(AlbumView albumView) {
        List<AlbumView> mAlbumViews;

        try {
            HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            // The URI template variables are filled in the order tid, year, month, which gives the
            // same URL as the cache key; the body is parsed as a JSON array of AlbumView.
            ResponseEntity<AlbumView[]> response = restTemplate.exchange(
                    "http://www.albums.example/mobile/album/month?tid={tid}&photoYear={photoYear}&photoMonth={photoMonth}",
                    HttpMethod.GET, requestEntity, AlbumView[].class, tid,
                    albumView.getPhotoYear(), albumView.getPhotoMonth());
            if (DebugConfig.debug) {
                Log.v("QiLog",
                        "AsyncAlbumMonthLoader albums ~~~ http://www.albums.example/mobile/album/month?tid={tid}&photoYear={photoYear}&photoMonth={photoMonth}"
                                + response.getBody());
            }
            mHttpStatusCode = response.getStatusCode().value();
            // Arrays.asList wraps the response array in a fixed-size list, so callers cannot add
            // or remove entries.
            mAlbumViews = response.getBody() == null ? null : Arrays.asList(response.getBody());
        } catch (RestClientException e) {
            mHttpStatusCode = -1;
            if (DebugConfig.debug) {
                Log.v("QiLog",
                        "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
                                + e.getMessage());
            }
            mAlbumViews = null;
        }
        return mAlbumViews;
    }

}
