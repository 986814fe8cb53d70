/*
 * Runs a Volley request, GET by default, whose reply is parsed as a single JSON object and passed
 * to a listener. Constructors store the method, optional headers and both listeners. Volley asks
 * getHeaders for headers while sending, parses on its worker thread, and calls deliverResponse
 * with a success. Failures go to the error listener as a ParseError.
 */
package com.brisania.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brisania.common.DebugConfig;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrisaniaJSONObjectRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
    private Map<String, String> headers;


    public BrisaniaJSONObjectRequest(String url, Map<String, String> headers,
    		Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.headers = headers;
    }
    
    public BrisaniaJSONObjectRequest(int method, String url, Map<String, String> headers,
    		Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.headers = headers;
    }

    @Override  
	public Map<String, String> getHeaders() throws AuthFailureError {  
		// Returning null here is avoided by falling back to Volley's default headers when none
		// were given.
		return headers != null ? headers : super.getHeaders();  
	}
    
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// Uses the charset from Content-Type, or UTF-8 when the reply names none.
			String jsonString = new String(response.data,
			HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			if (DebugConfig.debug) Log.v("QiLog", LOG_TITLE + "parseNetworkResponse ~~~ " + jsonString);
			// In debug builds the body is parsed once more only for logging. Malformed JSON
			// therefore throws here first, and is still caught below.
			if (DebugConfig.debug) Log.v("QiLog", LOG_TITLE + "parseNetworkResponse new JSONObject(jsonString) ~~~ " + new JSONObject(jsonString));
			result = Response.success(new JSONObject(jsonString),
			HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			// Decode and parse errors both become a ParseError for the error listener.
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
	private static final String LOG_TITLE = BrisaniaJSONObjectRequest.class.getName() + ".";
}
