package com.brisania.popular.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.MallActivity;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.ShareDialogCreator;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.JSBridgeTool;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BrisaniaPushWebFragment extends BrisaniaBase {

  private static final String TAG = "BrisaniaPushWebFragment";
  
  private RelativeLayout mainLayout;
  private RelativeLayout.LayoutParams mBrisaniaTopRLP;
  private BrisaniaTop mBrisaniaTop;
  private WebView mWebView;

  private Context context;
  private String mUrl;
  private String title;
  private String shareUrl;

  /**
   * Built on the first share tap and reused afterwards, so its callbacks read whatever the share
   * fields hold at the moment a button is pressed.
   */
  private Dialog shareDialog;
  private String shareTitle;
  private String shareDescription;
  private String shareImageUrl;
  private Bitmap bitmap;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Precondition: the intent must carry both "url" and "title" extras, since each value is
    // converted with toString directly.
    this.mUrl = intent.getExtras().get("url").toString();
    this.shareUrl = this.mUrl;
    this.title = intent.getExtras().get("title").toString();
    context = this;
    // Two fixed titles get preset share text; any other title starts a background fetch of the
    // page's meta tags to fill the share fields.
    switch (title){
      case "阅读":
        shareTitle = "阅读";
        shareDescription = "示例网，儿童成长的亲密助手。示例网（Growth）是爸爸妈妈们记录宝宝成长的家庭私密社交平台";
        break;
      case "活动":
        shareTitle = "活动";
        shareDescription = "示例网，儿童成长的亲密助手。示例网（Growth）是爸爸妈妈们记录宝宝成长的家庭私密社交平台";
        break;
      default:
        getShareData(shareUrl);
    }
    
    mainLayout = new RelativeLayout(this);
    mainLayout.setId(ViewIdGenerator.getId());

    mBrisaniaTop =
        new BrisaniaTop(this,
            BrisaniaHelper.BrisaniaDrawableList(this, R.drawable.icon_return, R.drawable.icon_return), title, null);
    mBrisaniaTop.setId(ViewIdGenerator.getId());
    mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

    mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Steps back through web history first and only closes the screen when there is none;
        // after stepping back, the share fields revert to the start URL and launch title, with no
        // image.
        if (mWebView.canGoBack()) {
          mWebView.goBack();
          mBrisaniaTop.getMidText().setText(title);

          shareUrl = mUrl;
          shareImageUrl = null;
          shareDescription = "印象宝贝";
          shareTitle = title;
        } else {
          finish();
        }
      }
    });

    //share
    mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
    Drawable drawable = getResources().getDrawable(R.drawable.btn_share);
    mBrisaniaTop.getmRightBtn().setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

    mBrisaniaTop.onRightClicked(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         showShareWindow();
      }
    });

    mWebView = new WebView(this);
    // -1 is MATCH_PARENT for width and height; the BELOW rule keeps the page under the top bar,
    // which is why the bar was given an id first.
    RelativeLayout.LayoutParams webViewRLP = new RelativeLayout.LayoutParams(-1, -1);
    webViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
    mainLayout.addView(mWebView, webViewRLP);

    mWebView.getSettings().setJavaScriptEnabled(true);
    // Every load goes to the network instead of reusing cached pages.
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    
    CustomLog.e(TAG, "mUrl: " + mUrl);
    // The login address is replaced by an HTTPS request carrying the stored codes, account, user
    // name and the current time in milliseconds, each URI-encoded so characters such as & or
    // spaces cannot break the query.
    if ("http://x.service.example/service/login".equals(mUrl)) {
    	String code = PreferencesUtils.getString(context, "Access_code");
    	String vcode = PreferencesUtils.getString(context, "Access");
    	String account = PreferencesUtils.getString(context, "account");
    	String name = PreferencesUtils.getString(context, "user");
    	long timestamp = new Date().getTime();
    	mWebView.loadUrl("https://x.service.example/service/login?code=" + Uri.encode(code) + "&vcode=" + Uri.encode(vcode) + "&account=" + Uri.encode(account) + "&username=" + Uri.encode(name) + "&timestamp=" + timestamp, volleyHeaders); 
    } else {
    	mWebView.loadUrl(mUrl, volleyHeaders);    	
    }

    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
          String actionPrefix = "js-call://";
          if (url.contains(actionPrefix)) {
              url =  URLDecoder.decode(url);
              String[] actions = url.substring(actionPrefix.length(), url.length()).split("&");
              Map<String, String> maps = new HashMap<>();
              for(String s : actions) {
                  String[] keyValue = s.split("=");
                  maps.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
              }

              // A missing action becomes an empty string, so it reaches the default branch and
              // then the return at the end.
              switch (maps.get("action") == null ? "" : maps.get("action")) {
                  case "share":
                      shareUrl = maps.get("url");
                      showShareWindow();
                      return true;
                  case "goods":
                      // A memoId that is missing, empty or not an integer leaves id at 0, which
                      // opens the mall; memoId=12 opens the goods detail page with giftId 12.
                      int id = 0;
                      if (maps.get("memoId") != null && maps.get("memoId").length() > 0) {
                          try {
                              id = Integer.parseInt(maps.get("memoId"));
                          } catch (NumberFormatException e) {
                              id = 0;
                          }
                      }
                      if(0 == id){
                          Intent intent1 = new Intent(BrisaniaPushWebFragment.this.context, MallActivity.class);
                          startActivity(intent1);
                      }else{
                          Intent intent1 = new Intent(BrisaniaPushWebFragment.this.context, GoodsDetailActivity.class);
                          intent1.putExtra("giftId", id);
                          startActivity(intent1);
                      }

                      return true;
                  // Login requests are consumed here with no further action.
                  case "login":
                      return true;
                  default:
                      break;
              }

          } else {
            // For ordinary links, shareUrl is updated and a metadata fetch is started for the new
            // page before it is loaded with the extra headers.
            shareUrl = url;
            getShareData(shareUrl);
              view.loadUrl(url, volleyHeaders);
          }

        // Links starting with imageclick: are reported as handled; for other links the default
        // WebViewClient answer is returned.
        return url.startsWith("imageclick:")
            || super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A loading dialog covers each page load and is dismissed on finish or on error, so a
        // failed load does not leave it on screen.
        showLoadingProgressDialog();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        dismissProgressDialog();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        dismissProgressDialog();
      }
    });

    WebChromeClient webcc = new WebChromeClient() {

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The document's own title replaces the bar text; both back handlers restore the launch
        // title.
        mBrisaniaTop.getMidText().setText(title);
      }
    };
    mWebView.setWebChromeClient(webcc);

    this.setContentView(mainLayout);

    JSBridgeTool.initJSBridge(context,mWebView);
  }

  /**
   * The dialog is created only once; later taps just show it again. Each callback reads the share
   * values through the getters at tap time and then dismisses the dialog.
   */
  private void showShareWindow(){
    if (null == shareDialog) {
      ShareDialogCreator creator = new ShareDialogCreator();
      shareDialog = creator.createDialog(this, new ShareDialogCreator.OnShareListener() {

        @Override
        public void shareWeChat() {
          // scene 0: WeChat chat session
          CustomShareUtils.sendToWeixin(context,
              getShareTitle(),
              getShareContent(),
              shareUrl,
              getImageUrl(),
              false,
              0);
          shareDialog.dismiss();
        }

        @Override
        public void shareFriends() {
          // scene 1: WeChat moments timeline
          CustomShareUtils.sendToWeixin(context,
              getShareTitle(),
              getShareContent(),
              shareUrl,
              getImageUrl(),
              false,
              1);
          shareDialog.dismiss();
        }

        @Override
        public void shareSina() {
          CustomShareUtils.sendToSina(context,
              getShareTitle(),
              getShareContent(),
              shareUrl,
              getImageUrl(),
              false);
          shareDialog.dismiss();
        }

        @Override
        public void shareQQ() {
          CustomShareUtils.sendToQQ(context,
              getShareTitle(),
              getShareContent(),
              shareUrl,
              getImageUrl(),
              false);
          shareDialog.dismiss();
        }
      });
    }
    shareDialog.show();
  }

  private String getShareTitle(){
    // A null or empty title falls back to a default line, and that fallback is stored, so it stays
    // until something else sets shareTitle.
    if (null == shareTitle || shareTitle.length() == 0){
      shareTitle = "我正在使用印象宝贝，记录孩子成长！";
    }
    return shareTitle;
  }

  private String getShareContent(){
    // Only null falls back here; an empty description, such as one from a page without a
    // description meta tag, is returned unchanged.
    if (null == shareDescription){
      shareDescription = "印象宝贝";
    }
    return shareDescription;
  }

  private String getImageUrl(){
    String imageUrl = null;
    // Null and empty both come back as null, so the share calls never receive an empty image
    // address.
    if ( null != shareImageUrl && shareImageUrl.length() > 0){
      imageUrl = shareImageUrl;
    }
    return imageUrl;
  }

  public void getShareData(final String shareUrl){
    // The fetch runs on a new thread because Jsoup.connect().get() does network I/O; a failed
    // fetch is only printed and leaves the fields as they were.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Document doc = Jsoup.connect(shareUrl).get();
          // Missing tags give empty strings from attr: a page without a title meta makes
          // shareTitle empty, which getShareTitle then replaces with its default.
          shareTitle = doc.head().select("meta[name=title]").attr("content");
          shareDescription = doc.head().select("meta[name=description]").attr("content");
          // Looks for img elements with width=100% inside p elements; attr returns the src of the
          // first match, or an empty string if there is none.
          shareImageUrl = doc.getElementsByTag("p").select("img[width=100%]").attr("src");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    thread.start();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Hardware back mirrors the bar's back button: it steps back in web history and resets the
    // title and share fields; with no history it falls to the default key handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
      mWebView.goBack();
      mBrisaniaTop.getMidText().setText(title);

      shareUrl = mUrl;
      shareImageUrl = null;
      shareDescription = "印象宝贝";
      shareTitle = title;
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
