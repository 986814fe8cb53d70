package com.brisania.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.ShareDialogCreator;
import com.brisania.entity.PostInfoEntity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.view.ImageSeeDialogCreator;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivitiesDetailActivity extends BrisaniaBase implements View.OnClickListener {

    private Context context;
    /**
     * Taken from the "postId" intent extra, defaulting to 0 when the extra is absent, and
     * formatted into the request URL.
     */
    private long postId;
    /**
     * Null until the detail request succeeds; the share callbacks read its title, content, share
     * URL and cover URL when they are tapped.
     */
    private PostInfoEntity postInfoEntity;
    /**
     * Created on the first share request and kept, so later taps only call show() again.
     */
    private Dialog shareDialog;

    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvActivityDate;
    private TextView tvReadCount;
    private TextView tvDetailTitle;
    private TextView tvCreateDate;
    private WebView wvContent;

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so a double tap cannot finish the activity twice or open
        // the share flow twice.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    ActivitiesDetailActivity.this.finish();
                    break;
                case R.id.tv_right:
                    showShareWindow();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * initView must run before initDataSet, because initDataSet writes to the bound views and
     * passes wvContent to setCustomClient before the request starts.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detail);
        initView();
        initDataSet();
        initEvent();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvActivityDate = (TextView) findViewById(R.id.tv_activity_date);
        tvReadCount = (TextView) findViewById(R.id.tv_read_count);
        tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
        tvCreateDate = (TextView) findViewById(R.id.tv_create_date);
        wvContent = (WebView) findViewById(R.id.wv_content);
    }

    private void initDataSet() {
        context = this;
        // With no extra this stays 0, and the request is still sent as postId=0.
        postId = getIntent().getLongExtra("postId", 0);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);
        tvTitle.setText("活动详情");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_share), null, null, null);
        // The WebView clients are attached before the request starts, so they are in place when
        // the response loads the HTML.
        setCustomClient();
        getActivityDetails();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    /**
     * JavaScript must stay enabled, because both the image handling and the js-call bridge rely on
     * scripts injected after the page loads.
     */
    public void setCustomClient() {
        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:" + BrisaniaHelper.jsHandleImage);
                view.loadUrl("javascript:setImage()");
                view.loadUrl("javascript:" + BrisaniaHelper.jsHandleJSCall);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The scheme is matched with contains, not startsWith, so it is detected anywhere
                // in the URL.
                String crunchifyScheme = "js-call://";
                if (url.contains(crunchifyScheme)) {
                    url = URLDecoder.decode(url);
                    String key = crunchifyScheme;
                    String[] actions = url.substring(key.length(), url.length()).split("&");
                    Map<String, String> maps = new HashMap<String, String>();
                    for (String action : actions) {
                        // A limit of 2 keeps any later '=' inside the value. A pair with no '='
                        // maps its key to an empty string. A repeated key keeps its last value.
                        String[] keyValue = action.split("=", 2);
                        maps.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                    }
                    // A missing action becomes "" because a switch on a null String throws.
                    // Unmatched actions fall out of the switch to the imageclick check below.
                    switch (maps.get("action") == null ? "" : maps.get("action")) {
                        case "share":
                            showShareWindow();
                            return true;
                        case "login":
                            // The login action is consumed without doing anything.
                            return true;
                        case "goods":

                            // memoId stays 0 when it is missing, empty or not a valid int. Zero
                            // opens the mall, and any other value opens the goods detail with that
                            // id as giftId.
                            int memoId = 0;
                            if (maps.get("memoId") != null && maps.get("memoId").length() > 0) {
                                try {
                                    memoId = Integer.parseInt(maps.get("memoId"));
                                } catch (NumberFormatException e) {
                                    memoId = 0;
                                }
                            }
                            if (memoId == 0) {
                                Intent toGoods = new Intent(context, MallActivity.class);
                                startActivity(toGoods);
                                return true;
                            } else {
                                Intent toGoods = new Intent(context, GoodsDetailActivity.class);
                                toGoods.putExtra("giftId", memoId);
                                startActivity(toGoods);
                                return true;
                            }
                    }
                }
                // The text after the "imageclick:" prefix is passed to the image dialog. A js-call
                // URL with an unknown action also reaches this check.
                if (url.startsWith("imageclick:")) {
                    ImageSeeDialogCreator creator = new ImageSeeDialogCreator();
                    creator.createDialog(context, url.substring("imageclick:".length(), url.length())).show();
                }
                // Every path returns true, so the WebView never navigates on its own. Links that
                // are neither js-call nor imageclick do nothing.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The default WebViewClient handling cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        wvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    /**
     * Each share option passes the same four post fields and then dismisses the dialog.
     * shareFriends and shareWeChat both call sendToWeixin and differ only in the final argument, 1
     * versus 0.
     */
    private void showShareWindow() {
        if (shareDialog == null) {
            ShareDialogCreator creator = new ShareDialogCreator();
            shareDialog = creator.createDialog(ActivitiesDetailActivity.this, new ShareDialogCreator.OnShareListener() {
                @Override
                public void shareFriends() {
                    CustomShareUtils.sendToWeixin(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false, 1);
                    shareDialog.dismiss();
                }

                @Override
                public void shareQQ() {
                    CustomShareUtils.sendToQQ(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false);
                    shareDialog.dismiss();
                }

                @Override
                public void shareSina() {
                    CustomShareUtils.sendToSina(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false);
                    shareDialog.dismiss();
                }

                @Override
                public void shareWeChat() {
                    CustomShareUtils.sendToWeixin(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false, 0);
                    shareDialog.dismiss();
                }
            });
        }
        shareDialog.show();
    }


    private void getActivityDetails() {
        // Every outcome below dismisses this dialog: success, a parse failure and a network error.
        showLoadingProgressDialog();
        // %s formats the long id as decimal; for example, postId 42 gives ...post?postId=42.
        String url = String.format("https://www.kidsevents.example/api/post?postId=%s", postId);
        BrisaniaHttpGet request = new BrisaniaHttpGet(url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                try {

                    JSONObject resp = new JSONObject(response);
                    // The "post" value is read as text and mapped by Jackson, ignoring unknown
                    // properties. A missing "post" key or invalid JSON throws and is handled by
                    // the catch below.
                    postInfoEntity = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(resp.getString("post"), PostInfoEntity.class);
                    if (postInfoEntity != null) {
                        tvDetailTitle.setText("" + BrisaniaHelper.getHtmlText(postInfoEntity.getPostTitle()));
                        tvReadCount.setText(postInfoEntity.getViewCount() + "");
                        // Display pattern for the activity date. The post date instead goes
                        // through DateDifferent.dateFormat.
                        SimpleDateFormat beginFormat = new SimpleDateFormat("yyyy年MM月dd日");
                        // If the post date cannot be parsed, the ParseException reaches the outer
                        // catch, which shows the not-found toast and finishes the activity.
                        tvCreateDate.setText(DateDifferent.dateFormat(BrisaniaHelper.simpleFormat.parse(postInfoEntity.getPostDate())));
                        tvActivityDate.setTextColor(context.getResources().getColor(R.color.rgb_245_167_28));
                        // A null or empty activity date, or one that fails to parse, shows the
                        // pending-time placeholder instead of a date.
                        if (postInfoEntity.getActivityDate() != null && postInfoEntity.getActivityDate().length() != 0) {
                            try {
                                Date beginDate = BrisaniaHelper.simpleFormat.parse(postInfoEntity.getActivityDate());
                                tvActivityDate.setText(String.format("时间：%s", beginFormat.format(beginDate)));
                            } catch (ParseException pe) {
                                tvActivityDate.setText("时间：待定");
                                pe.printStackTrace();
                            }
                        } else {
                            tvActivityDate.setText("时间：待定");
                        }
                        // Loading the body triggers onPageFinished, which injects the image and
                        // js-call scripts. Taps inside the content then arrive through
                        // shouldOverrideUrlLoading.
                        wvContent.loadDataWithBaseURL(null, postInfoEntity.getPostContent().replaceAll("\"", "\\\""), "text/html", "utf-8", null);
                    }
                    // Reached even when Jackson returns null, leaving the views unfilled but the
                    // screen open.
                    dismissProgressDialog();
                } catch (Exception e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    PromptTool.showBrisaniaCenterToast(context, "活动不存在");
                    ActivitiesDetailActivity.this.finish();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error dismisses the loading dialog, shows a toast and closes
                // the activity, so the screen never stays open without data.
                dismissProgressDialog();
                volleyError.printStackTrace();
                PromptTool.showBrisaniaCenterToast(context, "活动不存在");
                ActivitiesDetailActivity.this.finish();
            }
        });
        // The tag identifies this request in the Volley queue, where Volley can cancel tagged
        // requests by tag.
        request.setTag("getActivityDetails");
        BrisaniaVolley.addRequest(request);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
