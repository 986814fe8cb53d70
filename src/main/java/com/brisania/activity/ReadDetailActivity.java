package com.brisania.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadDetailActivity extends BrisaniaBase implements View.OnClickListener {
	private Context context;
	private TextView tvLeft, tvTitle, tvRight;
	private TextView tvAuthor, tvReadCount;
	private TextView tvDetailTitle, tvCreateDate;
	private WebView wvContent;
	private Dialog shareDialog;

	private long postId;
	private PostInfoEntity postInfoEntity;

	@Override
	public void onClick(View v) {
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_right:
				showShareWindow();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_detail);

		initView();
		initDataSet();
		initEvent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		tvReadCount = (TextView) findViewById(R.id.tv_read_count);
		tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
		tvCreateDate = (TextView) findViewById(R.id.tv_create_date);
		wvContent = (WebView) findViewById(R.id.wv_content);
	}

	private void initDataSet() {
		context = this;
		// Falls back to 0 when the extra is absent, and the request is then sent with postId=0.
		postId = getIntent().getLongExtra("postId", 0);

		tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);
		tvTitle.setText("文章详情");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_share), null, null, null);

		// Configures the WebView before getReadDetails, so the content loaded on response gets the
		// custom client.
		setCustomClient();

		getReadDetails();
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	private void fixAuthor(String author) {
		tvAuthor.setText("");
		tvAuthor.append("作者：");
		SpannableString userSpan = new SpannableString(author);
		// Colours only the nickname; the span runs from 0 to author.length(), so for a
		// four-character name it covers characters 0 to 4 and not the "作者：" label.
		userSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rgb_245_167_28)), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAuthor.append(userSpan);
	}

	public void setCustomClient() {
		WebSettings localWebSettings = wvContent.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setBuiltInZoomControls(false);
		localWebSettings.setLightTouchEnabled(true);
		localWebSettings.setSupportZoom(false);
		localWebSettings.setAllowFileAccess(true);

		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The three javascript: URLs are loaded in sequence once the page finishes:
				// BrisaniaHelper.jsHandleImage, then a call to setImage(), then
				// BrisaniaHelper.jsHandleJSCall.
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
				final String prefix = "js-call://";
				if (url.contains(prefix)) {
					url = URLDecoder.decode(url);
					String[] actions = url.substring(prefix.length(), url.length()).split("&");
					Map<String, String> maps = new HashMap<String, String>();
					for (String s : actions) {
						String str[] = s.split("=");
						// A pair with no "=" maps its key to an empty string.
						maps.put(str[0], str.length > 1 ? str[1] : "");
					}

					// A missing action becomes "" because a switch on a null String throws
					// NullPointerException. Unknown actions fall through to the checks below.
					switch (maps.get("action") == null ? "" : maps.get("action")) {
					case "share":
						showShareWindow();
						return true;
					// The login action is consumed without doing anything.
					case "login":
						return true;
					case "goods": // 去商品详情或者去商城
						// An absent, empty or non-numeric memoId stays 0 and opens the mall. For
						// example, memoId=12 opens GoodsDetailActivity with giftId 12.
						int memoId = 0;
						if (maps.get("memoId") != null && maps.get("memoId").length() > 0) {
							try {
								memoId = Integer.parseInt(maps.get("memoId"));
							} catch (NumberFormatException e) {
								memoId = 0;
							}
						}

						if (memoId == 0) { // 去商城
							Intent toGoods = new Intent(context, MallActivity.class);
							startActivity(toGoods);
						} else { // 去商品详情
							Intent toGoods = new Intent(context, GoodsDetailActivity.class);
							toGoods.putExtra("giftId", memoId);
							startActivity(toGoods);
						}
						return true;
					}
				}

				// URLs starting with "imageclick:" return true, so the WebView does not load them.
				if (url.startsWith("imageclick:")) {
					// image clicks are consumed without navigating
				} else {
					// Everything else takes the default WebViewClient result, which returns false
					// and lets the WebView load the URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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

	private void showShareWindow() {
		// The dialog is built once and reused, so later share taps just show it again.
		if (shareDialog == null) {
			ShareDialogCreator creator = new ShareDialogCreator();
			shareDialog = creator.createDialog(this, new ShareDialogCreator.OnShareListener() {
				@Override
				public void shareWeChat() { // 分享微信
					CustomShareUtils.sendToWeixin(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false, 0);
					shareDialog.dismiss();
				}

				@Override
				public void shareFriends() { // 分享朋友圈
					CustomShareUtils.sendToWeixin(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false, 1);
					shareDialog.dismiss();
				}

				@Override
				public void shareQQ() { // 分享QQ
					CustomShareUtils.sendToQQ(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false);
					shareDialog.dismiss();
				}

				@Override
				public void shareSina() { // 分享新浪微博
					CustomShareUtils.sendToSina(context, postInfoEntity.getPostTitle(), postInfoEntity.getPostContent(), postInfoEntity.getShareUrl(), postInfoEntity.getCoverUrl(), false);
					shareDialog.dismiss();
				}
			});
		}
		shareDialog.show();
	}

	private void getReadDetails() {
		showLoadingProgressDialog();
		final String url = String.format("http://www.readapp.example/api/post?postId=%s", postId);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resp = new JSONObject(response);
					// Reads the "post" object, ignoring unknown fields. A missing field, bad JSON
					// or a failure in the view updates below lands in the catch, which closes the
					// screen.
					postInfoEntity = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(resp.getString("post"), PostInfoEntity.class);
					if (postInfoEntity != null) {
						tvDetailTitle.setText(BrisaniaHelper.getHtmlText(postInfoEntity.getPostTitle()));
						// Concatenating with "" turns the count into text; passing a bare int to
						// setText would make Android treat it as a string resource id.
						tvReadCount.setText(postInfoEntity.getViewCount() + "");
						// The post date is parsed with BrisaniaHelper.simpleFormat and re-rendered
						// by DateDifferent. A parse failure goes to the catch and closes the
						// screen.
						tvCreateDate.setText(DateDifferent.dateFormat(BrisaniaHelper.simpleFormat.parse(postInfoEntity.getPostDate())));

						// Any missing author, nickname or empty nickname shows "未知" instead.
						if (postInfoEntity.getAuthor() != null && postInfoEntity.getAuthor().getUserNickname() != null && postInfoEntity.getAuthor().getUserNickname().length() > 0) {
							fixAuthor(postInfoEntity.getAuthor().getUserNickname());
						} else {
							fixAuthor("未知");
						}

						wvContent.loadDataWithBaseURL(null, postInfoEntity.getPostContent().replaceAll("\"", "\\\""), "text/html", "utf-8", null);
					}

					dismissProgressDialog();
				} catch (Exception e) {
					dismissProgressDialog();
					e.printStackTrace();
					PromptTool.showBrisaniaCenterToast(context, "文章不存在");
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				error.printStackTrace();
				PromptTool.showBrisaniaCenterToast(context, "文章不存在");
				finish();
			}
		});
		get.setTag("getReadDetails");
		BrisaniaVolley.addRequest(get);
	}
}
