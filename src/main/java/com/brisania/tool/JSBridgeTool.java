/*
 * Connects a WebView to a JSBridge. It installs a fallback handler for JS calls to unregistered
 * names, sends one message to JS before the page loads, and registers four named events. Only
 * 'version' and 'goods' act: one replies with the app version name, and the other opens
 * GoodsDetailActivity for a goods id. The Context passed in is captured by the handlers and used
 * whenever JS calls them later.
 */
package com.brisania.tool;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.jsbridge.JSBridge;
import com.brisania.jsbridge.JSBridgeCallback;
import com.brisania.jsbridge.JSBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS与Java交互工具类
 */
public class JSBridgeTool {

    public static void initJSBridge(final Context context, WebView mWebView) {
        // 初始化
        final JSBridge mBridge = new JSBridge(context.getApplicationContext(),
                mWebView);
        // 注册默认handler(处理JS主动请求的方法)
        mBridge.init(context, new JSBridgeHandler() {

            // 当JS想要调用未注册的方法时, 将执行默认方法.
            @Override
            public void hanlder(JSONObject data,
                                JSBridgeCallback responseCallback) {
                JSBridge.Log("MainActivity", "JSBridgeHandler",
                        data + " with CB:" + responseCallback);

                // The fallback still answers, with a fixed initData message, so the JS caller's
                // callback is invoked.
                JSONObject cbdata = JSBridge.putKeyValue(null, "initData",
                        "Response for message from Native for UN-SUPPORTED API");
                JSBridge.callEventCallback(responseCallback, cbdata);
            }
        });

        // Native主动发送数据给JS
        mBridge.send(null, JSBridge.putKeyValue(null, "thoseData",
                "A string sent from Native before Webview has loaded."),
                new JSBridgeCallback() {
                    @Override
                    public void callBack(JSONObject data) {
                        JSBridge.Log("MainActivity", "CallbackSendMessage",
                                data.toString());
                    }
                });

        // 注册方法
        mBridge.registerEvent("login", new JSBridgeHandler() {
            // 'login' and 'reload' are registered with empty bodies, so calls to them do nothing
            // and never invoke responseCallback.
            @Override
            public void hanlder(JSONObject data,
                                JSBridgeCallback responseCallback) {

            }
        });
        mBridge.registerEvent("reload", new JSBridgeHandler() {
            @Override
            public void hanlder(JSONObject data,
                                JSBridgeCallback responseCallback) {

            }
        });
        mBridge.registerEvent("version", new JSBridgeHandler() {

            @Override
            public void hanlder(JSONObject data, JSBridgeCallback responseCallback) {
                JSONObject cbdata;
                try {
                    cbdata = new JSONObject();
                    // The reply has the shape {result: true, data: versionName}; a JSONException
                    // skips the callback, which leaves JS without an answer.
                    cbdata.put("result", true);
                    String version = BrisaniaHelper.getVersionName(context);
                    cbdata.put("data", version);
                    responseCallback.callBack(cbdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        mBridge.registerEvent("goods", new JSBridgeHandler() {

            @Override
            public void hanlder(JSONObject data, JSBridgeCallback responseCallback) {
                // The 'data' field holds JSON as text and is parsed a second time: a 'data' value
                // of the text {"goodsId":12} gives 12. A missing goodsId gives 0, a missing or
                // unparsable 'data' is only logged, and no reply is ever sent.
                String objString = data.optString("data");
                try {
                    JSONObject objData = new JSONObject(objString);
                    int giftId = objData.optInt("goodsId");
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    // The id read from 'goodsId' travels under the extra key 'giftId'.
                    intent.putExtra("giftId", giftId);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
