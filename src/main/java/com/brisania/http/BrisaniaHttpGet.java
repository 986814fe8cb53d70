/*
 * A Volley GET request that returns the response body as a String, sends headers and allows
 * caching. When a request fails for lack of a connection, deliverError replays the cached entry
 * through parseNetworkResponse and deliverResponse, so the listener gets cached data instead of an
 * error; any other failure goes to the error listener.
 */
package com.brisania.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BrisaniaHttpGet extends Request<String> {
    private Listener<String> listener;
    /**
     * Defaults to the shared BrisaniaApi.volleyHeaders map, so the first constructor sends those
     * headers.
     */
    private Map<String, String> headers = BrisaniaApi.volleyHeaders;

    public BrisaniaHttpGet(String url, Listener<String> listener,
                          ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        setShouldCache(true);
    }

    /**
     * Passing null headers makes getHeaders fall back to Volley's default headers.
     */
    public BrisaniaHttpGet(String url, Map<String, String> headers, Listener<String> listener,
            ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        setShouldCache(true);
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        try {
            // The one-argument parseCharset falls back to ISO-8859-1 when Content-Type names no
            // charset, unlike BrisaniaHttpPost which falls back to UTF-8, so the server must
            // declare its charset for UTF-8 text to decode as UTF-8.
            String parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // parseCacheHeaders builds the cache entry from the response headers, which
            // deliverError later reads back when offline.
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers == null) ? super.getHeaders() : headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Offline: fall back to the cached response if there is one
        if (error instanceof NoConnectionError) {
            // Only an entry Volley attached to this request can be replayed; with none, the normal
            // error path runs.
            Cache.Entry entry = getCacheEntry();
            if (entry != null) {
                Response<String> reponse = parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
                deliverResponse(reponse.result);
            } else {
                super.deliverError(error);
            }
        } else {
            super.deliverError(error);
        }
    }
}
