package com.brisania.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brisania.common.DebugConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-way message bridge between native code and the page in a WebView.
 * <p>
 * The page sees a native object {@value #NATIVE_NAME} and talks JSON with it:
 * <ul>
 * <li>page to native: {@code JSBridgeNative.postMessage('{"eventName":"version","data":{},"callbackId":"js_1"}')};
 * the event's handler (or the default handler of {@link #init}) runs on the main thread and its
 * callback answers with {@code {"responseId":"js_1","data":{...}}};</li>
 * <li>native to page: {@link #send} calls {@code window.JSBridge._handleMessageFromNative(message)},
 * which the page script {@link #JS_SHIM} defines; messages sent before the page said it is ready
 * ({@code JSBridgeNative.ready()}) wait in a queue.</li>
 * </ul>
 * The WebView's own WebViewClient is left alone, so screens keep their URL handling.
 */
public class JSBridge {
	/** Name of the native object in the page. */
	public static final String NATIVE_NAME = "JSBridgeNative";

	/**
	 * Page-side script: defines window.JSBridge with send(eventName, data, callback),
	 * registerEvent(eventName, handler) and the _handleMessageFromNative entry point, then tells
	 * native it is ready.
	 */
	public static final String JS_SHIM = "(function(){if(window.JSBridge){return;}"
			+ "var cbs={},handlers={},seq=0;"
			+ "function post(m){window." + NATIVE_NAME + ".postMessage(JSON.stringify(m));}"
			+ "window.JSBridge={"
			+ "send:function(e,d,cb){var m={eventName:e,data:d||{}};if(cb){var id='js_'+(++seq);cbs[id]=cb;m.callbackId=id;}post(m);},"
			+ "registerEvent:function(e,h){handlers[e]=h;},"
			+ "_handleMessageFromNative:function(m){if(typeof m==='string'){m=JSON.parse(m);}"
			+ "if(m.responseId){var f=cbs[m.responseId];delete cbs[m.responseId];if(f){f(m.data);}return;}"
			+ "var h=handlers[m.eventName]||window.JSBridge.defaultHandler;if(!h){return;}"
			+ "h(m.data,function(r){if(m.callbackId){post({responseId:m.callbackId,data:r||{}});}});}"
			+ "};window." + NATIVE_NAME + ".ready();})();";

	private static final String TAG = "JSBridge";

	private Context mContext;
	private final WebView mWebView;
	/**
	 * Page calls arrive on a WebView background thread. Handlers and loadUrl run here on the main
	 * thread, in posting order.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private JSBridgeHandler mDefaultHandler;
	private final Map<String, JSBridgeHandler> mHandlers = new HashMap<String, JSBridgeHandler>();
	/**
	 * An entry is removed only when the page answers with its responseId.
	 */
	private final Map<String, JSBridgeCallback> mCallbacks = new HashMap<String, JSBridgeCallback>();
	/**
	 * Non-null until the page reports ready or fetches the queue; after that, send goes straight
	 * to the page. Guarded by this.
	 */
	private List<JSONObject> mStartupMessages = new ArrayList<JSONObject>();
	/**
	 * Ids run native_1, native_2 and so on, while the page numbers its own js_1, js_2, so the two
	 * kinds never share an id.
	 */
	private long mCallbackSeq = 0;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public JSBridge(Context context, WebView webView) {
		this.mContext = context;
		this.mWebView = webView;
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page sees the interface only from its next load, so build the bridge before loading
		// the page.
		mWebView.addJavascriptInterface(new NativeInterface(), NATIVE_NAME);
	}

	/**
	 * Sets the handler for page calls whose event has no registered handler; context is the one
	 * handlers may use to start screens.
	 */
	public void init(Context context, JSBridgeHandler defaultHandler) {
		if (context != null) {
			this.mContext = context;
		}
		this.mDefaultHandler = defaultHandler;
	}

	public Context getContext() {
		return mContext;
	}

	public void registerEvent(String eventName, JSBridgeHandler handler) {
		if (eventName == null) {
			return;
		}
		if (handler == null) {
			mHandlers.remove(eventName);
		} else {
			mHandlers.put(eventName, handler);
		}
	}

	/**
	 * Sends data to the page, under eventName (null: the page's default handler). responseCallback
	 * (may be null) receives the page's answer.
	 */
	public void send(String eventName, JSONObject data, JSBridgeCallback responseCallback) {
		JSONObject message = new JSONObject();
		try {
			if (eventName != null) {
				message.put("eventName", eventName);
			}
			message.put("data", data == null ? new JSONObject() : data);
			if (responseCallback != null) {
				// Registered before the message is queued, so an answer can never arrive before
				// its callback exists.
				String callbackId = "native_" + (++mCallbackSeq);
				mCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		queueMessage(message);
	}

	private void queueMessage(JSONObject message) {
		// Uses the same lock as onPageReady, so no message is added after the queue has been
		// drained.
		synchronized (this) {
			if (mStartupMessages != null) {
				mStartupMessages.add(message);
				return;
			}
		}
		dispatchToPage(message);
	}

	private void dispatchToPage(final JSONObject message) {
		// quote turns the JSON into a JS string literal, e.g. {"a":1} into "{\"a\":1}". The guard
		// skips the call while the shim is absent.
		final String script = "javascript:window.JSBridge&&window.JSBridge._handleMessageFromNative("
				+ JSONObject.quote(message.toString()) + ");";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(script);
			}
		});
	}

	/**
	 * Handles one message from the page; runs on the main thread.
	 */
	private void handleMessageFromPage(String json) {
		JSONObject message;
		try {
			// Malformed input is logged and dropped, and no answer goes back to the page.
			message = new JSONObject(json);
		} catch (JSONException e) {
			Log(TAG, "handleMessageFromPage", "bad message: " + json);
			return;
		}
		String responseId = message.optString("responseId", null);
		if (responseId != null) {
			// The page answers a message that native sent.
			JSBridgeCallback callback = mCallbacks.remove(responseId);
			// An unknown or repeated responseId finds no callback and is ignored.
			callEventCallback(callback, message.optJSONObject("data"));
			return;
		}
		final String callbackId = message.optString("callbackId", null);
		JSBridgeCallback responseCallback = null;
		// Without a callbackId the handler gets a null callback, which callEventCallback skips.
		if (callbackId != null) {
			responseCallback = new JSBridgeCallback() {
				@Override
				public void callBack(JSONObject data) {
					JSONObject response = new JSONObject();
					try {
						response.put("responseId", callbackId);
						response.put("data", data == null ? new JSONObject() : data);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					dispatchToPage(response);
				}
			};
		}
		String eventName = message.optString("eventName", null);
		JSBridgeHandler handler = eventName == null ? null : mHandlers.get(eventName);
		if (handler == null) {
			handler = mDefaultHandler;
		}
		// With no handler at all the message is dropped, and the page's callback never runs.
		if (handler == null) {
			Log(TAG, "handleMessageFromPage", "no handler for " + eventName);
			return;
		}
		// The whole message goes to the handler, so "data" can be read from it.
		handler.hanlder(message, responseCallback);
	}

	private void onPageReady() {
		List<JSONObject> pending;
		synchronized (this) {
			pending = mStartupMessages;
			mStartupMessages = null;
		}
		if (pending != null) {
			for (JSONObject message : pending) {
				dispatchToPage(message);
			}
		}
	}

	/** Object the page reaches as window.JSBridgeNative. */
	private class NativeInterface {
		@JavascriptInterface
		public void postMessage(final String json) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessageFromPage(json);
				}
			});
		}

		@JavascriptInterface
		public void ready() {
			// Runs on the bridge thread, not the main thread; onPageReady only swaps the list
			// under the lock and posts.
			onPageReady();
		}

		@JavascriptInterface
		public String fetchStartupMessages() {
			List<JSONObject> pending;
			synchronized (JSBridge.this) {
				pending = mStartupMessages;
				mStartupMessages = null;
			}
			JSONArray array = new JSONArray();
			if (pending != null) {
				for (JSONObject message : pending) {
					array.put(message);
				}
			}
			return array.toString();
		}
	}

	// ---------------- static helpers ----------------

	public static void Log(String tag, String method, String msg) {
		if (DebugConfig.debug) {
			Log.d(tag, method + " ~~~ " + msg);
		}
	}

	/**
	 * Puts key/value into obj (a new object when obj is null) and returns it.
	 */
	public static JSONObject putKeyValue(JSONObject obj, String key, String value) {
		if (obj == null) {
			obj = new JSONObject();
		}
		try {
			// A null value removes the key instead of storing JSON null. A null key throws, the
			// error is printed, and obj comes back unchanged.
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** Calls callback with data when there is a callback. */
	public static void callEventCallback(JSBridgeCallback callback, JSONObject data) {
		if (callback != null) {
			callback.callBack(data);
		}
	}
}
