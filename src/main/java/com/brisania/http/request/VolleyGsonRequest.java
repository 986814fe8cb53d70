/*
 * Turns a Volley network response into an object of the class given at construction: the body is
 * decoded with the charset named in the response headers (UTF-8 when none is named), mapped with
 * Gson, and returned with cache entries taken from the response's cache headers.
 */
package com.brisania.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class VolleyGsonRequest<T> extends JsonRequest<T> {

	/**
	 * Target type handed to Gson; set once in the constructor.
	 */
	Class<T> mResponseClass;
	public VolleyGsonRequest(int method, String url, String requestBody, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		mResponseClass = clazz;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> rep;
		// A failure to decode the charset or to parse the JSON comes back as a ParseError
		// response, which Volley routes to the error listener.
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			T result = gson.fromJson(jsonString, mResponseClass);
			rep = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			rep = Response.error(new ParseError(e));
		}  catch (JsonSyntaxException e) {
			rep =  Response.error(new ParseError(e));
		}

		return rep;
	}

}
