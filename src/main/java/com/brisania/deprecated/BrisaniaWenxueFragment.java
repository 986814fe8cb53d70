package com.brisania.deprecated;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class BrisaniaWenxueFragment extends BrisaniaBase {
	private RelativeLayout bodyLayout;
	private WebView mWebView;
	ProgressDialog MyDialog;
	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.bodyLayout = new RelativeLayout(this);
		// Both views get generated ids so the web view's BELOW rule can refer to the top bar's id.
		this.bodyLayout.setId(ViewIdGenerator.getId());
		this.mBrisaniaTop = new BrisaniaTop(this,
				BrisaniaHelper.BrisaniaDrawableList(this,
						R.drawable.icon_return, R.drawable.icon_return),
				R.string.baby_wenxue, null);
		this.mBrisaniaTop.setId(ViewIdGenerator.getId());
		this.mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.bodyLayout.addView(this.mBrisaniaTop, this.mBrisaniaTopRLP);
		// When the page has history it steps back once, but finish() runs either way, so the
		// screen closes.
		this.mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(mWebView.canGoBack())
				{
					mWebView.goBack();
				}
				finish();
			}
		});
		
		this.mWebView = new WebView(this);
		RelativeLayout.LayoutParams webViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		this.bodyLayout.addView(this.mWebView, webViewRLP);
		
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		
		
		// Each stored value is passed through Uri.encode, so a character such as & or = inside a
		// value cannot split the query string; the timestamp is in milliseconds since the epoch.
		String code = PreferencesUtils.getString(this, "Access_code"); 
		String vcode = PreferencesUtils.getString(this, "Access"); 
		String account = PreferencesUtils.getString(this, "account");
		String name = PreferencesUtils.getString(this, "user");
		long timestamp = (new Date()).getTime();
		String gu = "https://x.babyalbum.example/brisania/login?code=" + Uri.encode(code) + "&vcode=" + Uri.encode(vcode) + "&account=" + Uri.encode(account)+ "&username=" + Uri.encode(name) + "&timestamp=" + timestamp;
		
		try {
			URLEncoder.encode(gu, "UTF-8");

			// LOAD_NO_CACHE makes each load of the login page go to the network rather than reuse
			// a cached copy.
			this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.mWebView.loadUrl(gu);
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		
		this.mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String urlPrefix = "js-call://";
				if (url.contains(urlPrefix) == true) {
					url = URLDecoder.decode(url);
					String actionStr = url.substring(urlPrefix.length(),
							url.length());
					String[] actions = actionStr.split("&");
					Map<String, String> maps = new HashMap<String, String>();
					for (String str: actions) {
						String[] keyValue = str.split("=");
						maps.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
					}
					String action = maps.get("action");
					// A null action is mapped to "" because a switch on a null String throws
					// NullPointerException.
					switch (action == null ? "" : action) {
					case "share":
						
						// Returning true tells the WebView the URL was handled, so it does not
						// navigate to it.
						return true;
					case "login":
						
						return true;
					default:
					}
				}
				
				// Any other URL, including js-call links with an unknown action, gets the default
				// handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// The dialog opens when each page starts, and closes when the page finishes or an
				// error is reported.
				showLoadingProgressDialog();
			}

			public void onPageFinished(WebView view, String url)
			{
				dismissProgressDialog();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				dismissProgressDialog();
			}
			
		});

		this.mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress)
			{
			}});

		this.setContentView(this.bodyLayout);
	}
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool1 = false;
		// Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed only while the web view can go back;
		// otherwise the base class handles it.
		if ((paramInt == 4) && (this.mWebView.canGoBack())) {
			this.mWebView.goBack();
			bool1 = true;
		} else {
			bool1 = super.onKeyDown(paramInt, paramKeyEvent);
		}

		return bool1;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The log line is written only when the debug flag is on.
		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.meet.brisania.BrisaniaWenxueFragment.onDestroy ~~~ onDestroy");
		}
		super.onDestroy();
	}
}
