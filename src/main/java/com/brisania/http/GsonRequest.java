/*
 * Generic Volley request that decodes the response body with the charset from its headers (UTF-8
 * when none is given) and maps it to clazz with Gson. The parsed object goes to the listener on
 * delivery. Headers given to the constructor replace Volley's defaults, and null keeps the
 * defaults. Failures in decoding or mapping both end as a ParseError.
 */
package com.brisania.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 把 JSON 响应用 Gson 解析成 clazz 的 Volley 请求
 * 
 * @param <T> 响应的类型
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Each request has its own Gson instance, used only in parseNetworkResponse.
	 */
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	/**
	 * @param method  Request.Method 中的请求方式
	 * @param url     地址
	 * @param clazz   响应解析成的类
	 * @param headers 请求头，可为 null
	 */
	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A non-null map is returned as it is, so it must hold every header that is needed;
		// Volley's defaults are not merged into it.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		// With a null listener the parsed result is dropped without notice.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Gson returns null for an empty body, so the listener can receive null.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			// Malformed JSON, or JSON whose shape does not fit clazz, also reaches the error
			// listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}
}
