/*
 * WebView hooks a bridge implements: deciding whether to override a URL load, and the page-start
 * and page-finish events.
 */
package com.brisania.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface JSBridgeInteface {
    boolean shouldOverrideUrlLoading(WebView view, String url);
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
}
