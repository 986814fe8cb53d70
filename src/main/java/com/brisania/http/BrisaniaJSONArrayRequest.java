/*
 * Runs a Volley request whose body is parsed as a JSON array and handed to a listener. A
 * constructor fixes the method, GET unless one is passed, and stores optional headers. Volley then
 * calls getHeaders while sending, parseNetworkResponse on its worker thread to turn the bytes into
 * a cacheable JSONArray or a ParseError, and deliverResponse to pass a success to the stored
 * listener.
 */
package com.brisania.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BrisaniaJSONArrayRequest extends Request<JSONArray> {

	private Response.Listener<JSONArray> listener;
    private Map<String, String> headers;

    public BrisaniaJSONArrayRequest(String url, Map<String, String> headers,
    		Response.Listener<JSONArray> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.headers = headers;
    }
    
    public BrisaniaJSONArrayRequest(int method, String url,
    		Map<String, String> headers,
    		Response.Listener<JSONArray> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.headers = headers;
    }
    
    @Override  
	public Map<String, String> getHeaders() throws AuthFailureError {  
		// A null map falls back to Volley's default headers, so callers may pass null instead of
		// an empty map.
		return headers != null ? headers : super.getHeaders();  
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> result;
		try {
			// Bytes are decoded with the charset named in Content-Type, or UTF-8 when none is
			// given. A decode failure or a JSON failure becomes a ParseError, which Volley routes
			// to the error listener and not to the response listener.
			String jsonString = new String(response.data,
			HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			result = Response.success(new JSONArray(jsonString),
			HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		listener.onResponse(response);
	}

}
