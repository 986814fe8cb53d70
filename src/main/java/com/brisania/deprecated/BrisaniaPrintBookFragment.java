package com.brisania.deprecated;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.data.BookView;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class BrisaniaPrintBookFragment extends BrisaniaBase{
	private RelativeLayout	mainLayout;
	private BrisaniaTop		mBrisaniaTop;
	private WebView			mWebView;

	private long uid;
	private long tid;
	private String	mUrl;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private BookView	mBookViewInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a BookView under "BookViewInfo"; without it the cast yields null
		// and the next line throws NullPointerException.
		this.mBookViewInfo = (BookView)this.getIntent().getSerializableExtra("BookViewInfo");
		// Year and month are joined with the 年 and 月 characters; for example, year 10 and month 3
		// give "10年3月".
		String title= this.mBookViewInfo.getYear() + "年" + this.mBookViewInfo.getMonth() + "月";
		// Missing preferences fall back to 0 for the ids and "" for the codes, and those values go
		// into the address as they are.
		uid = PreferencesUtils.getLong(this, "uid",0);
		tid = PreferencesUtils.getLong(this, "tid",0);
		String UcenterCode = PreferencesUtils.getString(this, "Access_code",""); 
		String UcenterVerifyCode = PreferencesUtils.getString(this, "Access","") ; 
		
		this.mUrl= "http://www.babyalbum.example/open/makebook?uid="+uid+"&tid=" + tid+ "&year=" + this.mBookViewInfo.getYear() + "&month=" + this.mBookViewInfo.getMonth()+ "&UcenterCode=" + UcenterCode + "&UcenterVerifyCode=" + UcenterVerifyCode;
		this.mainLayout = new RelativeLayout(this);
		// Generated ids let RelativeLayout rules refer to the title bar, as the WebView's BELOW
		// rule does.
		this.mainLayout.setId(ViewIdGenerator.getId());
		this.mBrisaniaTop = new BrisaniaTop(this,
				BrisaniaHelper.BrisaniaDrawableList(this,
						R.drawable.icon_return, R.drawable.icon_return),
				title, null);
		this.mBrisaniaTop.setId(ViewIdGenerator.getId());
		this.mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.mainLayout.addView(this.mBrisaniaTop, this.mBrisaniaTopRLP);
		
		this.mBrisaniaTop.onLeftClicked(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		this.mWebView = new WebView(this);
		RelativeLayout.LayoutParams webViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// BELOW depends on the id set on the title bar; without that id the WebView would start at
		// the top and overlap the bar.
		webViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		this.mainLayout.addView(this.mWebView, webViewRLP);
		WebSettings localWebSettings = this.mWebView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setBuiltInZoomControls(false);
		localWebSettings.setLightTouchEnabled(true);
		localWebSettings.setSupportZoom(true);
		localWebSettings.setAllowFileAccess(true);
		// A wide viewport combined with overview mode scales the page to fit the screen width at
		// first. Zoom is supported, but without built-in controls.
		localWebSettings.setUseWideViewPort(true);
		localWebSettings.setLoadWithOverviewMode(true);
		localWebSettings.setSupportZoom(true);	
		
		(new Date()).getTime();
		// LOAD_NO_CACHE makes every load go to the network instead of reusing a cached copy.
		this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.mWebView.loadUrl(this.mUrl);
		
		this.mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String urlPrefix = "js-call://";
				if (url.contains(urlPrefix) == true) {
					url = URLDecoder.decode(url);
					// The substring cuts by the prefix length from index 0, so it assumes the
					// prefix starts the URL, although contains accepts it anywhere.
					String actionStr = url.substring(urlPrefix.length(),
							url.length());
					String[] actions = actionStr.split("&");
					Map<String, String> maps = new HashMap<String, String>();
					for (String str: actions) {
						String[] keyValue = str.split("=");
						maps.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
					}
					String action = maps.get("action");
					// A null action is turned into "" because switching on a null String throws
					// NullPointerException.
					switch (action == null ? "" : action) {
					case "share":
						
						// Returning true consumes the URL, so the WebView does not try to load the
						// custom scheme.
						return true;
					case "login":
						
						return true;
					default:
					}
				}
				
				// Other URLs, and js-call links with unknown actions, go to the default, which
				// returns false and lets the WebView load them.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoadingProgressDialog();
			}

			public void onPageFinished(WebView view, String url) {
				// Dismissal happens both here and on error, so the dialog from onPageStarted does
				// not stay up.
				dismissProgressDialog();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				dismissProgressDialog();
			}
		});

		this.mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress)
			{
			}});

		this.setContentView(this.mainLayout);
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
		// The log line is written only when DebugConfig.debug is set.
		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.meet.brisania.BrisaniaPrintBookFragment.onDestroy ~~~ onDestroy");
		}
		super.onDestroy();
	}
}
