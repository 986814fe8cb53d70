/*
 * A Volley POST request that form-encodes an arbitrary object as its body and returns the response
 * as a String. getParams turns the object into a String map with Jackson, and Volley's default
 * body encoding then sends it as key=value pairs. Headers default to the shared
 * BrisaniaApi.volleyHeaders, and responses are not cached.
 */
package com.brisania.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BrisaniaHttpPost extends Request<String> {
    private Listener<String> listener;
    private Object object;
    private Map<String, String> headers = BrisaniaApi.volleyHeaders;

    public BrisaniaHttpPost(String url,
                          Object object,
                          Listener<String> listener,
                          ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.object = object;
        // POST results are kept out of Volley's cache.
        setShouldCache(false);
    }

    public BrisaniaHttpPost(String url, Map<String, String> headers, Object object,
                          Listener<String> listener, ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        this.object = object;
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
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
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> paramsMap = new HashMap<String, String>();
        ObjectMapper objectMapper = new ObjectMapper();
        // Null fields are dropped, so they are left out of the body instead of being sent as a
        // text null.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Scalar fields become their text, e.g. a field age holding 3 becomes the pair "age" ->
        // "3". A null object converts to null, and Volley then sends no body.
        paramsMap = objectMapper
                .convertValue(object,
                        new TypeReference<Map<String, String>>() {
                        });
        return paramsMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers == null) ? super.getHeaders() : headers;
    }
}
