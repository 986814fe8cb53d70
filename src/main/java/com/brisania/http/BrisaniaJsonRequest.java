/*
 * Sends a JSON object as the body of a POST through Volley and hands the response body back
 * undecoded as a string. The body is decoded with the charset named in the response headers, or
 * with Volley's protocol charset when none is named. Parsing the JSON is left to the listener.
 */
package com.brisania.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * POST 一个 JSON 对象（Content-Type: application/json），把响应体原样作为字符串返回。
 * 请求头由调用方覆盖 getHeaders() 提供。
 */
public class BrisaniaJsonRequest extends JsonRequest<String> {

	public BrisaniaJsonRequest(String url, JSONObject jsonRequest,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// A null jsonRequest yields a request with no body rather than the text "null".
		super(Method.POST, url, (jsonRequest == null) ? null : jsonRequest.toString(),
				listener, errorListener);
		// Volley's cache is switched off for this request, so it never stores or serves these POST
		// answers.
		setShouldCache(false);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// A charset name that Java does not know ends as a ParseError for the error listener
			// instead of an exception.
			return Response.error(new ParseError(e));
		}
	}
}
