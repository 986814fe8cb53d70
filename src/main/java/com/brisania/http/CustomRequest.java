/*
 * A Volley request that parses the response body as a JSON object and passes it to the listener.
 * The constructor without a method argument always uses GET, while the other takes the method
 * code; headers given to either replace Volley's defaults unless they are null.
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

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {
    private Listener<JSONObject> listener;
    /**
     * May be null, in which case getHeaders falls back to the superclass.
     */
    private Map<String, String> headers;

    public CustomRequest(String url, Map<String, String> headers,
            Listener<JSONObject> reponseListener, ErrorListener errorListener) {
        // No setShouldCache call, so Volley's default caching applies.
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.headers = headers;
    }

    public CustomRequest(int method, String url, Map<String, String> headers,
                               Listener<JSONObject> reponseListener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers == null) ? super.getHeaders() : headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        try {
            // UTF-8 is used when the response names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Only a top-level object parses: a body of [1] or plain text throws JSONException,
            // which is returned as a ParseError and reaches the error listener.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

}
