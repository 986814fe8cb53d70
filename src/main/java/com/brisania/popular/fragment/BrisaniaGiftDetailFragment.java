/*
 * Shows one gift item's details, lets the user pick a quantity and enter contact and shipping
 * details, then buys it with account balance, Alipay or WeChat Pay. On create, the popup layouts
 * are inflated and the goods id from the intent plus the stored uid drive a GET request. Its JSON
 * fills the shared giftDetailResponse, goodsEntity and pictruesUrl fields, and handleData then
 * binds them to the screen. The exchange button checks the input and opens the payment chooser.
 * Each payment choice posts a buy request, and the Order reply is routed by source to payState,
 * aliPay or genPayReq. Alipay runs on a worker thread and reports back through mHandler, which on
 * success shows the success popup and reloads the details.
 */
package com.brisania.popular.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.OrderActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.pay.activity.PayActivity;
import com.brisania.pay.entity.Order;
import com.brisania.pay.tool.PayResult;
import com.brisania.popular.adapter.GiftBannerAdapter;
import com.brisania.popular.entities.BuyEntity;
import com.brisania.popular.entities.GiftDetailResponse;
import com.brisania.popular.entities.GoodsEntity;
import com.brisania.popular.view.ImageSeeDialogCreator;
import com.brisania.tool.PromptTool;
import com.brisania.view.BannerView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.meet.baby.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.List;

/**
 * Works as a screen of its own: it sets its content view, reads its launching intent and calls
 * finish. imageLoader, api, the toast helper, the popup helpers and the progress-dialog helpers
 * all come from the superclass.
 */
public class BrisaniaGiftDetailFragment extends WXPayEntryActivity {
	/**
	 * Message.what tag set by the Alipay worker thread so that mHandler can recognise the pay
	 * result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private TextView titleTv, giftNameTv, giftMoneyTv, numTypeTv,giftNumTv;

	private WebView giftDetailWv;

	private BannerView bannerView;

	private TextView backTv;

	private ImageView addNumImg,cutNumImg;

	/**
	 * Both values are copied from the detail response in handleData. The total giftPrice * giftNum
	 * is compared with balanceNum to decide whether balance payment is offered. For example, price
	 * 12.5 and quantity 3 give 37.5, so a balance of 30 hides the balance option.
	 */
	private float giftPrice, balanceNum;

	private TextView exchangeTv;

	private GiftDetailResponse giftDetailResponse;

	private GoodsEntity goodsEntity;

	private Order orderResponse;

	private Context context;

	private List<String> pictruesUrl;

	private GiftBannerAdapter bannerPagerAdapter;

	/**
	 * id comes from the "giftId" int extra, or 0 if it is absent, and uid comes from preferences.
	 * Both go into the detail URL, and uid becomes the buyer on every buy request.
	 */
	private long uid, id;

	/**
	 * Quantity to buy. It starts at 0, and handleData raises it to 1 when stock remains. The plus
	 * button stops at getRemain(), and the minus button only decrements while the value is above
	 * 1.
	 */
	private int giftNum = 0;

	/**
	 * Script injected after each page load. setImage makes every img full width, removes its
	 * height and adds an onClick that calls imageClick. imageClick navigates to "imageClick:"
	 * followed by the image source, so the WebViewClient can intercept the tap.
	 */
	private String jsStr = "function setImage(){" + "    var imgs = document.getElementsByTagName(\"img\");"
			+ "    for (var i=0;i<imgs.length;i++){" + "        var src = imgs[i].src;"
			+ "        imgs[i].setAttribute(\"onClick\",\"imageClick(src)\");"
			+ "        imgs[i].setAttribute(\"width\",\"100%\");"
			+ "        imgs[i].removeAttribute(\"height\");" + "    }" + "    document.location = imageurls;" + "}"
			+ "function imageClick(imagesrc){" + "    var url=\"imageClick:\"+imagesrc;" + "    document.location = url;"
			+ "}";

	private RelativeLayout exchangeRL;

	private EditText receiveManEdit, phoneNumberEdit, shippingAdressEdit;

	private ImageView receiverManLine;

	private LinearLayout receiveManLL, shippingAdressLL;

	/**
	 * Popup content views are inflated once in initView and reused; showPopWindow wraps whichever
	 * one is needed in a new PopupWindow.
	 */
	private View buySuccessPop, buyFailPop, dialogPop, choosePayPop;

	private TextView checkOrderTv, rechargeTv, okTv, cancelTv;

	private RelativeLayout buySuccessRL, buyFailRL, buyExitRL, choosePayRL;

	/**
	 * Refers only to the most recently created popup, so every dismiss call in the listeners acts
	 * on that one.
	 */
	private PopupWindow mPopupWindow;

	private TextView balancePayTv, alipayTv, wxPayTv;

	/**
	 * Both are copied from the Order reply for an Alipay purchase and joined into the pay string
	 * by aliPay.
	 */
	private String sign, infoParam;

	/**
	 * Created once in onCreate and refilled by genPayReq for each WeChat order.
	 */
	private PayReq req;

	/**
	 * Built while the activity is constructed, so it is bound to the main looper. Results posted
	 * from the Alipay worker thread are therefore handled on the UI thread, where toasts and
	 * popups can be shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay; only the status code is
				// read from it here.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(BrisaniaGiftDetailFragment.this, "支付成功", Toast.LENGTH_SHORT).show();
					showPopWindow(buySuccessPop);
					// After a successful payment the details are fetched again, so the screen is
					// rebuilt from a fresh server response.
					getGiftDetail();
				} else {
					// "8000"代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(BrisaniaGiftDetailFragment.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值视为支付失败
						Toast.makeText(BrisaniaGiftDetailFragment.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, keeping the input fields
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		req = new PayReq();
		// initView must run first, because the detail response writes to the views and initEvent
		// attaches listeners to the popup children inflated there.
		initView();
		initData();
		initEvent();

	}

	private void initView() {
		bannerView = (BannerView) findViewById(R.id.gift_banner);
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		giftNameTv = (TextView) findViewById(R.id.gift_name_tv);
		giftMoneyTv = (TextView) findViewById(R.id.gift_money_tv);
		giftDetailWv = (WebView) findViewById(R.id.gift_detail_wv);
		addNumImg = (ImageView) findViewById(R.id.add_num_img);
		cutNumImg = (ImageView) findViewById(R.id.cut_num_img);
		giftNumTv = (TextView) findViewById(R.id.gift_num_tv);
		receiveManEdit = (EditText) findViewById(R.id.receive_man_edit);
		phoneNumberEdit = (EditText) findViewById(R.id.phone_num_edit);
		shippingAdressEdit = (EditText) findViewById(R.id.shipping_adress_edit);
		receiverManLine = (ImageView) findViewById(R.id.receive_man_line);
		receiveManLL = (LinearLayout) findViewById(R.id.receive_man_ll);
		shippingAdressLL = (LinearLayout) findViewById(R.id.shipping_adress_ll);
		exchangeRL = (RelativeLayout) findViewById(R.id.exchange_rl);
		exchangeTv = (TextView) findViewById(R.id.exchange_tv);

		numTypeTv = (TextView) findViewById(R.id.num_type_tv);

		// Popup layouts are inflated without a parent because they are shown inside PopupWindows,
		// not in the activity's own hierarchy.
		buySuccessPop = getLayoutInflater().inflate(R.layout.popup_buy_success, null);
		checkOrderTv = (TextView) buySuccessPop.findViewById(R.id.check_order_tv);
		buySuccessRL = (RelativeLayout) buySuccessPop.findViewById(R.id.buy_success_rl);
		buyFailPop = getLayoutInflater().inflate(R.layout.popup_buy_fail, null);
		rechargeTv = (TextView) buyFailPop.findViewById(R.id.recharge_tv);
		buyFailRL = (RelativeLayout) buyFailPop.findViewById(R.id.buy_fail_rl);
		dialogPop = getLayoutInflater().inflate(R.layout.popup_dialog, null);
		okTv = (TextView) dialogPop.findViewById(R.id.ok_tv);
		cancelTv = (TextView) dialogPop.findViewById(R.id.cancel_tv);
		buyExitRL = (RelativeLayout) dialogPop.findViewById(R.id.dialog_rl);
		choosePayPop = getLayoutInflater().inflate(R.layout.popup_choose_pay, null);
		choosePayRL = (RelativeLayout) choosePayPop.findViewById(R.id.choose_pay_rl);
		balancePayTv = (TextView) choosePayPop.findViewById(R.id.balance_pay_tv);
		alipayTv = (TextView) choosePayPop.findViewById(R.id.alipay_tv);
		wxPayTv = (TextView) choosePayPop.findViewById(R.id.wxpay_tv);

		

	}

	private void initData() {
		context = BrisaniaGiftDetailFragment.this;
		titleTv.setText(R.string.gift_detail);
		// A missing extra yields 0; the int is widened into the long id.
		id = (getIntent().getIntExtra("giftId", 0));
		uid = PreferencesUtils.getLong(this, "uid");
		getGiftDetail();
	}

	private void initEvent() {

		backTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCenterPopWindow(dialogPop, findViewById(R.id.gift_detail_fragment));
			}
		});
		
		// At the cap a toast is shown instead of incrementing. For example, with remain 3 and
		// giftNum 3 the toast appears and the count stays at 3.
		addNumImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(giftNum>=goodsEntity.getRemain()){
					showBrisaniaCenterToast("商品余额不足~");
				}else{
					giftNum++;
					giftNumTv.setText(""+giftNum);
				}
			}
		});
		
		// The label is refreshed even when no decrement happens.
		cutNumImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(giftNum>1){
				  giftNum--;
				}
				giftNumTv.setText(""+giftNum);
			}
		});

		checkOrderTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrisaniaGiftDetailFragment.this, OrderActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();

			}
		});
		buySuccessRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

			}
		});

		rechargeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrisaniaGiftDetailFragment.this, PayActivity.class);
				// The total is passed as a string; for example, 12.5 × 2 gives "25.0".
				intent.putExtra("recharge", String.valueOf(giftPrice*giftNum));
				intent.putExtra("balance", goodsEntity.getBalance());
				intent.putExtra("type", PayActivity.TYPE_GIFT);
				startActivity(intent);
				mPopupWindow.dismiss();

			}
		});
		buyFailRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

			}
		});

		exchangeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Physical goods need a name, phone number and address, while other types need
				// only a phone number, which matches handleData hiding the name and address rows
				// for them. The checks run in order and stop at the first empty field.
				if(goodsEntity.getType().equals("goods")){
					if ("".equals(receiveManEdit.getText().toString())) {
						showBrisaniaCenterToast("请输入收件人姓名~");
					} else if ("".equals(phoneNumberEdit.getText().toString())) {
						showBrisaniaCenterToast("请输入电话号码~");
					} else if ("".equals(shippingAdressEdit.getText().toString())) {
						showBrisaniaCenterToast("请输入收货地址~");
					} else {
						// The balance option is hidden only when the total exceeds the balance.
						// For example, 2 × 20 = 40 against 35 hides it, while a total equal to the
						// balance keeps it visible.
						if (giftNum * giftPrice > balanceNum) {
							balancePayTv.setVisibility(View.GONE);
						} else {
							balancePayTv.setVisibility(View.VISIBLE);
						}
						showPopWindow(choosePayPop);
					}
				}else{
	                  if ("".equals(phoneNumberEdit.getText().toString())) {
	                     showBrisaniaCenterToast("请输入电话号码~");
	                 } else {
	                     if (giftNum * giftPrice > balanceNum) {
						balancePayTv.setVisibility(View.GONE);
					} else {
						balancePayTv.setVisibility(View.VISIBLE);
					}
					showPopWindow(choosePayPop);
	                  }
				}
			}
		});

		// OK confirms leaving the screen, whereas cancel and a tap on the dialog's outer layout
		// only close the dialog.
		okTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopWindow();

			}
		});
		buyExitRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopWindow();

			}
		});
		choosePayRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// Each payment button starts the buy request and closes the chooser at once; the outcome
		// arrives later in buyGift's listener.
		balancePayTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buyGift("balance");
				mPopupWindow.dismiss();

			}
		});
		alipayTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buyGift("alipay");
				mPopupWindow.dismiss();

			}
		});
		wxPayTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buyGift("wxpay");
				mPopupWindow.dismiss();
			}
		});

	}

	/**
	 * Requires goodsEntity, giftDetailResponse and pictruesUrl to have been set by getGiftDetail's
	 * response handler.
	 */
	private void handleData() {
		if (!goodsEntity.getType().equals("goods")) {
			receiveManLL.setVisibility(View.GONE);
			receiverManLine.setVisibility(View.GONE);
			shippingAdressLL.setVisibility(View.GONE);
		}
		// When the detail image list is empty the cover image is added, so the banner gets at
		// least one page.
		if (pictruesUrl.size() == 0) {
			pictruesUrl.add(goodsEntity.getCoverImgUrl());
		}
		bannerPagerAdapter = new GiftBannerAdapter(this, pictruesUrl, imageLoader,
				BrisaniaApplication.getDefaultOptions());
		bannerView.init(context, pictruesUrl.size(), bannerPagerAdapter);
		giftNameTv.setText(goodsEntity.getName());
		giftMoneyTv.setText("￥" + goodsEntity.getPrice());

		// The WebView clients are installed before content loads, so onPageFinished can inject
		// jsStr for this page.
		setCustomClient();
		giftDetailWv.loadDataWithBaseURL(null, goodsEntity.getContent().replaceAll("\"", "\\\""), "text/html", "utf-8",
				null);
		numTypeTv.setText("/"+goodsEntity.getUnits());
		giftNumTv.setText("1");

		balanceNum = giftDetailResponse.getBalance();
		giftPrice = goodsEntity.getPrice();
		// With no stock remaining, the quantity keeps its current value.
		if(goodsEntity.getRemain()>0){
			giftNum = 1;
		}
		// The initial balance-option check uses the default quantity; the exchange button checks
		// again with the chosen quantity.
		if (balanceNum < giftPrice * giftNum) {
			balancePayTv.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the progress dialog and queues a Volley GET. The reply is parsed with a default
	 * Jackson ObjectMapper, which rejects unknown properties. On a parse IOException, the screen
	 * closes only if no goods were loaded earlier, so a failed reload keeps the data already
	 * shown.
	 */
	private void getGiftDetail() {
		showLoadingProgressDialog();
		// %s prints the longs in decimal; for example, id 42 and uid 7 give "...id=42&uid=7".
		String url = String.format("http://www.giftshop.example/api/goods/get?id=%s&uid=%s", id, uid);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					giftDetailResponse = new ObjectMapper().readValue(response, GiftDetailResponse.class);
					goodsEntity = giftDetailResponse.getGoods();
					pictruesUrl = goodsEntity.getDetailImgUrl();
					handleData();
				} catch (IOException e) {
					e.printStackTrace();
					PromptTool.showNetWorkToast(BrisaniaGiftDetailFragment.this, R.string.bad_network);
					if (goodsEntity == null) {
						finish();
					}
				}
				dismissProgressDialog();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				PromptTool.showNetWorkToast(BrisaniaGiftDetailFragment.this, R.string.bad_network);
				dismissProgressDialog();
			}
		});
		BrisaniaVolley.addRequest(get);
	}

	/**
	 * Creates a new full-screen, focusable PopupWindow on each call and stores it in mPopupWindow.
	 * A background drawable is set because PopupWindow only reacts to outside touches and the back
	 * key on older Android versions when one is present.
	 */
	private void showPopWindow(View popupView) {

		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.showAtLocation((View) findViewById(R.id.gift_detail_fragment), Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds the request from the goods id, uid, quantity and the three text fields, which are
	 * empty for non-goods items whose rows are hidden. It posts the request and routes a
	 * successful reply by the payment source.
	 */
	private void buyGift(final String source) {
		BuyEntity buyEntity = new BuyEntity();
		buyEntity.setId(goodsEntity.getId());
		buyEntity.setCreatedBy(uid);
		buyEntity.setQty(giftNum);
		buyEntity.setRealName(receiveManEdit.getText().toString());
		buyEntity.setTel(phoneNumberEdit.getText().toString());
		buyEntity.setAddress(shippingAdressEdit.getText().toString());
		buyEntity.setSource(source);
		final String url = "https://www.giftshop.example/api/goods/buy";
		BrisaniaHttpPost post = new BrisaniaHttpPost(url, buyEntity, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Unknown properties are ignored, so extra fields in the Order reply do not
					// make parsing fail.
					orderResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response,
							Order.class);
					// getStatus is a Boolean: only an explicit false is treated as a failure, and
					// a null status falls through to payment routing.
					if (orderResponse.getStatus() != null && !orderResponse.getStatus()) {
						PromptTool.showBrisaniaCenterToast(context, orderResponse.getMsg());
					} else {
						switch (source) {
						case "balance":
							payState();
							break;

						case "alipay":
							sign = orderResponse.getSign();
							infoParam = orderResponse.getInfoParam();
					        aliPay();
							break;

						case "wxpay":
							genPayReq();
							break;

						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				PromptTool.showNetWorkToast(BrisaniaGiftDetailFragment.this, R.string.bad_network);
			}
		});
		BrisaniaVolley.addRequest(post);
	}

	/**
	 * For balance purchases, code 0 shows the success popup, code 1 shows the server message and
	 * any other code does nothing.
	 */
	private void payState() {
		switch (orderResponse.getCode()) {
		case 0:
			showPopWindow(buySuccessPop);
			break;

		case 1:
			showBrisaniaCenterToast(orderResponse.getMsg());
			break;

		default:
			break;
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void aliPay() {
		// 订单信息
		final String payInfo = infoParam + "&sign=\"" + sign + "\"&" + getSignType();

		// PayTask.pay blocks until the payment finishes, so it runs on a new thread and posts its
		// result to mHandler. The pay string is infoParam followed by the quoted sign and the sign
		// type; for example, infoParam a=1 and sign s give a=1&sign="s"&sign_type="RSA".
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(BrisaniaGiftDetailFragment.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended last to the Alipay pay string, after the sign.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Copies the WeChat prepay fields from the Order reply into req, with the fixed package value
	 * "Sign=WXPay". If sendReq returns false the request was not handed to WeChat, and a toast
	 * suggests Alipay instead.
	 */
	private void genPayReq() {
		req.appId = orderResponse.getAppid();
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = orderResponse.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = orderResponse.getNoncestr();
		req.timeStamp = orderResponse.getTimestamp();
		req.sign = orderResponse.getSign();

		if (!api.sendReq(req)) {
			PromptTool.showBrisaniaCenterToast(this, "微信支付失败，建议更换支付宝支付。");
		}

	}

	private void setCustomClient() {
		WebSettings webSettings = giftDetailWv.getSettings();
		// JavaScript must be enabled for jsStr to run; zoom is turned off and file access is
		// denied.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(false); // 设置不可以访问文件
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		giftDetailWv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The script is defined first and then setImage is called. This runs after every
				// page load.
				view.loadUrl("javascript:" + jsStr);
				view.loadUrl("javascript:setImage()");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("imageclick:")) {
					ImageSeeDialogCreator creator = new ImageSeeDialogCreator();
					creator.createDialog(context, url.substring("imageclick:".length(), url.length())).show();
				}
				return true;
			};

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		giftDetailWv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
      
	@Override
	public void onBackPressed() {
		// Back leaves at once only when all three fields are empty; otherwise it asks for
		// confirmation in the same dialog as the back text.
		if(phoneNumberEdit.getText().length()==0&&receiveManEdit.getText().length()==0&&shippingAdressEdit.getText().length()==0){
			finish();
		}else{
			showCenterPopWindow(dialogPop, findViewById(R.id.gift_detail_fragment));
		} 
	}
    
	@Override 
	protected void onDestroy() {
		// The popup helper runs before super.onDestroy, while the activity is still intact.
		dismissPopWindow();
		super.onDestroy();
	}
	

}
