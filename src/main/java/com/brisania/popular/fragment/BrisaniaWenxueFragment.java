/*
 * Signs the user into a web page through a login URL and shows it in a full-screen WebView below a
 * top bar. The URL is built from stored access codes, the account and the user name, plus the
 * current time in milliseconds. onCreate builds the layout, loads the URL with caching turned off,
 * and then installs a client that keeps every navigation inside the WebView and links the loading
 * dialog to page start, finish and error. The left button of the top bar closes the screen.
 */
package com.brisania.popular.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class BrisaniaWenxueFragment extends BrisaniaBase {
	
	private RelativeLayout mainLayout;
	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private WebView mWebView;
    ProgressDialog MyDialog;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        mainLayout =new RelativeLayout(this);
        mainLayout.setId(111);
        mBrisaniaTop = new BrisaniaTop(this, BrisaniaHelper.BrisaniaDrawableList(this,R.drawable.icon_return,R.drawable.icon_return), R.string.baby_wenxue, null);
		// Id 99 is the anchor for the BELOW rule that places the WebView under the bar.
		mBrisaniaTop.setId(99);
		this.mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(this.mBrisaniaTop, this.mBrisaniaTopRLP);
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity is the only action of the back button here.
				finish();
			}
		});
		
		//新建navigationbar end
		mWebView = new WebView(this); 
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW,mBrisaniaTop.getId());
        mainLayout.addView(mWebView,layoutParams); 
        // JavaScript is enabled so the login page's scripts can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        
  
        String code=PreferencesUtils.getString(this, "Access_code");;
        String vcode=PreferencesUtils.getString(this, "Access");;
        String account=PreferencesUtils.getString(this, "account");
        String name=PreferencesUtils.getString(this, "user");
        long timestamp=(new Date()).getTime();
        // Each stored value goes through Uri.encode, so a value holding "&" or "=" cannot split
        // into extra query parameters; the timestamp is the current time in milliseconds.
        String url="https://x.app.example/app/login?code="+Uri.encode(code)+"&vcode="+Uri.encode(vcode)+"&account="+Uri.encode(account)+"&username="+Uri.encode(name)+"&timestamp="+timestamp;
        try {
            URLEncoder.encode(url, "UTF-8");
            // LOAD_NO_CACHE makes each load fetch from the network, so a stale cached login page
            // is not shown.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.loadUrl(url);
        }catch(UnsupportedEncodingException e){
        }
       
        
        mWebView.setWebViewClient(new WebViewClient() { 
     
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps links inside this WebView instead
                // of handing them to another app.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Called for every page start, including redirects inside the login flow; each
            	// start is paired with a dismiss in onPageFinished or onReceivedError.
            	showLoadingProgressDialog();
            }
        
            @Override 
            public void onPageFinished(WebView view, String url) {
            	dismissProgressDialog();
            } 

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Also dismissed on error, so a failed load does not leave the dialog open.
            	dismissProgressDialog();
            } 

            });
        // Activity和webview绑定
        mWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged (WebView v, int progress){
            }
        });
        
  
        // The layout built above becomes the activity content only after the load has been
        // started.
        setContentView(mainLayout); 
    }
    /**
     * 重写onResume
     */
    public void onResume(){
        super.onResume();
         
    }
    /**
     * 重写onPause
     */
    public void onPause() {
        super.onPause();
        
    }
    /**
     * 重写onDestroy
     */
    public void onDestroy() {
    	if(DebugConfig.debug)Log.v("QiLog", "com.meet.brisania.BrisaniaWenxueFragment.onDestroy ~~~ " + "onDestroy");
        super.onDestroy();
        
    }
    
    
}
