/*
 * Lets the user order printed copies of one baby book: it reads the book from the launching
 * intent, fetches the user's balance and the print prices from the server, shows the cost for the
 * chosen number of copies, and collects delivery details. Price and balance arrive asynchronously
 * and are stored in fields that handleData, calculatePrice and showPayDialog read later. Pressing
 * pay checks the receiver, phone and address, then opens a payment dialog whose choice posts the
 * order through buyBook with a source of balance, alipay or wxpay. For balance payment the order
 * reply goes straight to a result popup; for Alipay or WeChat it is handed to PayTool, whose
 * callbacks open the same popup.
 */
package com.brisania.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.common.PayDialogCreater;
import com.brisania.common.ViewHandleUtils;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.pay.entity.Order;
import com.brisania.popular.entities.BuyEntity;
import com.brisania.tool.PayTool;
import com.brisania.tool.PromptTool;
import com.brisania.widget.PayResultPopupWindow;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for back, the quantity buttons and pay; bookNum, perMoney and carrigeMoney are
 * the state every price label is computed from.
 */
public class BabyBookBuyActivity extends BrisaniaBase implements View.OnClickListener {
	private Context context;
	private TextView backTv, titleTv,bookSizeTv;
	private EditText etBookName;
	private TextView pageNumTv, perMoneyTv , bookNumTv, totalNumTv,
			totalMoneyTv, carriageTv, bottomTotalMoneyTv,
			bottomTotalNumTv, payTv;
	
	private EditText receiveManEdit , phoneNumberEdit , shippingAdressEdit , remarkEdit;
	
	private Order orderResponse;
	private PayTool payTool;
	private ImageView cutImg , addImg;
	private int bookNum = 1;// 购买册数
	/**
	 * Stays at 59 until the settings reply replaces it, so a failed price request leaves this
	 * value in the balance check and the quantity totals.
	 */
	private double perMoney = 59; // 册数单价
	private double carrigeMoney = 0;
	private int bookId = 1;
	private int bookThemeId = 0;
	private String bookTitle, bookThemeBackGround;

	/**
	 * Pages covered by the base book price; each page above it adds price.perPage, and each page
	 * below it subtracts it.
	 */
	private int BASE_PAGE = 24;
	/**
	 * Built on first use and then reused, so whether the balance option is offered is decided only
	 * once.
	 */
	private Dialog payDialog;

	private int pageSize;
	private long uid;
	private double balanceNum; // 余额

	// 支付形式 0:余额支付;1:支付宝支付;2:微信支付
	private int PAY_TYPE = 0;
	private DecimalFormat decimalFormat;
	/**
	 * Created on the first payment result and then reused with an updated flag.
	 */
	private PayResultPopupWindow payResultPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babybook_buy);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
		initdata();
		initEvent();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 236 is handled: RESULT_OK is passed on to
		// this screen's caller and the screen closes.
		if (resultCode == Activity.RESULT_OK) {
 			switch(requestCode){
 			case 236:
 				setResult(Activity.RESULT_OK);
 				this.finish();
 				break;
 			}
		}
	}


	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		etBookName = (EditText) findViewById(R.id.et_book_name);
		bookSizeTv = (TextView) findViewById(R.id.book_size_tv);
		pageNumTv = (TextView) findViewById(R.id.page_num_tv);
		perMoneyTv = (TextView) findViewById(R.id.per_money_tv);
		cutImg = (ImageView) findViewById(R.id.cut_num_img);
		bookNumTv = (TextView) findViewById(R.id.book_num_tv);
		addImg = (ImageView) findViewById(R.id.add_num_img);
		totalNumTv = (TextView) findViewById(R.id.total_num_tv);
		totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
		
		receiveManEdit = (EditText) findViewById(R.id.receive_man_edit);
		phoneNumberEdit = (EditText) findViewById(R.id.phone_num_edit);
		shippingAdressEdit = (EditText) findViewById(R.id.shipping_adress_edit);
		remarkEdit = (EditText) findViewById(R.id.remark_edit);
		
		bottomTotalMoneyTv = (TextView) findViewById(R.id.bottom_total_money_tv);
		carriageTv = (TextView) findViewById(R.id.carriage_tv);
		bottomTotalNumTv = (TextView) findViewById(R.id.bottom_total_num_tv);
		payTv = (TextView) findViewById(R.id.pay_tv);
	}

	private void initdata() {
		context = BabyBookBuyActivity.this;
		// Defaults to 0 when no uid is stored; that value is still sent in the balance query and
		// as the order creator.
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		Intent intent = getIntent();
		bookTitle = intent.getStringExtra("bookTitle");
		// The detail screen puts the book id as a long extra.
		bookId = (int) intent.getLongExtra("bookId", 0);
		pageSize = intent.getIntExtra("totalPage", 0);
		// A theme id of 0, the default, makes buyBook leave out the theme.
		bookThemeId = (int) intent.getLongExtra("themeId", 0);
		bookThemeBackGround = intent.getStringExtra("backgrounds");
		titleTv.setText("购买宝贝书");
		etBookName.setText(bookTitle);
       ViewHandleUtils.etHandle(context , etBookName , 300);
		bookSizeTv.setText("8寸方本");
		pageNumTv.setText("共" + pageSize + "页");
		// Both requests run asynchronously; the price labels stay unfilled until the settings
		// reply calls handleData.
		getBalanceNum();
		getBookPrice();
		payTool = new PayTool(this);
		// handleData, run from the price reply, formats with this, so it must be set before that
		// reply is handled; for example 68 is shown as 68.0.
		decimalFormat = new DecimalFormat("#######0.0");
	}

	private void initEvent() {
		backTv.setOnClickListener(this);
		cutImg.setOnClickListener(this);
		addImg.setOnClickListener(this);
		payTv.setOnClickListener(this);
	}

	/**
	 * Fills every price label once prices are known. Carriage is shown once here, while the bottom
	 * total adds it per copy: perMoney 68, carriage 10 and one copy give 68.0, 10.0 and 78.0.
	 */
	private void handleData() {
		perMoneyTv.setText("￥" + decimalFormat.format(perMoney));
		bookNumTv.setText(bookNum + "");
		totalNumTv.setText("共" + bookNum + "件");
		totalMoneyTv.setText("￥" + decimalFormat.format(perMoney * bookNum));
		bottomTotalNumTv.setText("共" + bookNum + "件");
		carriageTv.setText("运费:" + "￥" + decimalFormat.format(carrigeMoney));
		String totalMoney = decimalFormat
				.format((perMoney + carrigeMoney) * bookNum);
		bottomTotalMoneyTv.setText("￥" + totalMoney);
	}

	private void showPayDialog() {
		if (payDialog == null) {
			PayDialogCreater payDialogCreater = new PayDialogCreater();
			payDialog = payDialogCreater.createDialog(this,
					new PayDialogCreater.OnPayListener() {
						@Override
						public void onAlipayClick() {
							PAY_TYPE = 1;
							buyBook("alipay");
						}

						@Override
						public void onWeixinPayClick() {
							PAY_TYPE = 2;
							buyBook("wxpay");
						}
					});
			// Balance payment is offered only if the balance covers the books without carriage;
			// for example a balance of 100 against 68 × 2 = 136 leaves it out, and a NaN balance
			// always fails this check.
			if (balanceNum >= perMoney * bookNum) {
				payDialogCreater
						.setOnBalancePayListener(new PayDialogCreater.OnBalancePayListener() {

							@Override
							public void onBalancePayClick() {
								PAY_TYPE = 0;
								buyBook("balance");
							}
						});
			}
		}
		payDialog.show();
	}

	private void getBalanceNum() {
		String url = String.format(
				"https://www.photobook.example/api/user/get/balance?uid=%s", uid);
		BrisaniaHttpGet balanceRequest = new BrisaniaHttpGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						dismissProgressDialog();
						// An empty body leaves balanceNum at its previous value, which is 0 at
						// start.
						if (jsonString == null || jsonString.isEmpty()) {
							return;
						}

						try {
							JSONObject json = new JSONObject(jsonString);
							// optDouble returns NaN when the key is absent or not numeric.
							balanceNum = json.optDouble("balance");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool.showNetWorkToast(BabyBookBuyActivity.this,
								R.string.bad_network);
					}
				});
		balanceRequest.setTag("balance");
		BrisaniaVolley.addRequest(balanceRequest);
	}

	private void getBookPrice() {
		String url = "https://www.photobook.example/api/global/settings";
		BrisaniaHttpGet httpGet = new BrisaniaHttpGet(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonObject1 = jsonObject
									.optJSONObject("result");
							// A missing "result" object makes jsonObject1 null. The resulting
							// NullPointerException is caught below with the other exceptions.
							carrigeMoney = jsonObject1.optDouble("price.tran");
							double baseBookPrice = jsonObject1
									.optDouble("price.baseBook");
							double perPagePrice = jsonObject1
									.optDouble("price.perPage");
							// Worked example: base 59, per page 1.5 and 30 pages give 59 + 6 × 1.5
							// = 68, while 20 pages give 59 − 4 × 1.5 = 53.
							perMoney = baseBookPrice
									+ (pageSize - BASE_PAGE) * perPagePrice;
							handleData();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						PromptTool.showNetWorkToast(BabyBookBuyActivity.this,
								R.string.bad_network);
					}
				});
		BrisaniaVolley.addRequest(httpGet);
		
	}

	/**
	 * Builds the order from the screen state and posts it; source tells both the server and the
	 * reply handler which payment path was chosen.
	 */
	private void buyBook(final String source) {
		BuyEntity buyEntity = new BuyEntity();
		String bookName = etBookName.getText().toString().trim();
		// A blank edited name falls back to the title passed in the intent.
		if (bookName.length() <= 0) {
			bookName = bookTitle;
		}
		buyEntity.setBookTitle(bookName);
		buyEntity.setBookId(bookId);
		// Theme data is sent only when both a nonzero id and backgrounds were supplied.
		if (bookThemeId != 0 && bookThemeBackGround != null) {
			buyEntity.setBookThemeId(bookThemeId);
			buyEntity.setBookThemeBackGrounds(bookThemeBackGround);
		}
		buyEntity.setCreatedBy(uid);
		buyEntity.setQty(bookNum);
		buyEntity.setRealName(receiveManEdit.getText().toString());
		buyEntity.setTel(phoneNumberEdit.getText().toString());
		buyEntity.setAddress(shippingAdressEdit.getText().toString());
		// The memo is left out when blank, but a non-blank memo is sent untrimmed.
		if (!remarkEdit.getText().toString().trim().isEmpty()) {
		    buyEntity.setMemo(remarkEdit.getText().toString());
		}
		buyEntity.setSource(source);
		String url = "https://www.photobook.example/api/book/buy";
		BrisaniaHttpPost httpPost = new BrisaniaHttpPost(url, buyEntity,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							// Unknown reply fields are ignored, so only the fields Order declares
							// are read.
							mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							// Kept in a field so that a repay from the result popup can reuse the
							// same order.
							orderResponse = mapper.readValue(response, Order.class);
							// Only an explicit false status shows the server message; a missing
							// status goes on to the payment path.
							if (orderResponse.getStatus() != null && orderResponse.getStatus() == false) {
								PromptTool.showBrisaniaCenterToast(context, orderResponse.getMsg());
							}else {
								switch (source) {
								case "balance":
									// For balance payment the reply itself is the result: code 0
									// means success and any other code means failure.
									if (orderResponse.getCode() == 0) {
										showPayResultPopWindow(true);
									}else {
										showPayResultPopWindow(false);
									}
									break;
								case "alipay":
									aliPay(orderResponse);
									break;
								case "wxpay":
									wxPay(orderResponse);
									break;

								default:
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						PromptTool.showNetWorkToast(
								BabyBookBuyActivity.this,
								R.string.bad_network);

					}
				});
		BrisaniaVolley.addRequest(httpPost);
	}

	/**
	 * Starts Alipay with the server-signed order string, then registers callbacks that open the
	 * result popup; onConfirm takes no action.
	 */
	private void aliPay(Order orderResponse) {
        String sign = orderResponse.getSign();

        String infoParam = orderResponse.getInfoParam();
		payTool.aliPay(infoParam, sign);
		payTool.setAliPayListener(new PayTool.AliPayListener() {
			@Override
			public void onSuccess() {
				showPayResultPopWindow(true);
			}

			@Override
			public void onConfirm() {
			}

			@Override
			public void onFailure() {
				showPayResultPopWindow(false);
			}
		});
	}

	/**
	 * Passes the server's prepay fields to the WeChat payment and registers the result callbacks
	 * through PayTool's static setter.
	 */
	private void wxPay(Order orderResponse) {
		payTool.wxPay(orderResponse.getAppid(), orderResponse.getPrepayid(),
				      orderResponse.getNoncestr(), orderResponse.getTimestamp(),
				      orderResponse.getSign());
		PayTool.setWxPayListener(new PayTool.WxPayListener() {
			@Override
			public void onSuccess() {
				showPayResultPopWindow(true);
			}

			@Override
			public void onFailure() {
				showPayResultPopWindow(false);
			}
		});
	}

	private void showPayResultPopWindow(boolean resultFlag) {
		// The popup is built with the first result; later calls only change its flag, so the
		// listener below is set once.
		if (payResultPopupWindow == null) {
			payResultPopupWindow = new PayResultPopupWindow(context , resultFlag);
			payResultPopupWindow.hideTopRight();
	         payResultPopupWindow.setOnResultListener(new PayResultPopupWindow.OnResultListener() {
				
				@Override
				public void topRightClick() {
					finish();
				}
				
				@Override
				public void topLeftClick() {
					finish();
				}
				
				@Override
				public void repayClick() {
					// Repay restarts the third-party payment with the stored order; for balance
					// payment, PAY_TYPE 0, it does nothing.
					if (PAY_TYPE==1) {
						aliPay(orderResponse);
					}else if (PAY_TYPE==2) {
						wxPay(orderResponse);
					}
				}
				
				@Override
				public void OrderClick() {
					Intent intentToOrder = new Intent(context,OrderActivity.class);
					startActivity(intentToOrder);
					finish();
				}
			});
		}else {
			payResultPopupWindow.setFlag(resultFlag);
		}
		payResultPopupWindow.showPopWindow(findViewById(R.id.top));
	}

	/**
	 * Refreshes the labels after a quantity change and scales carriage by the copy count; for
	 * example 2 copies at 68 with carriage 10 show 136.0, 20.0 and a bottom total of 156.0.
	 */
	private void calculatePrice() {
		bookNumTv.setText(bookNum + "");
		totalNumTv.setText("共" + bookNum + "件");
		bottomTotalNumTv.setText("共" + bookNum + "件");
		totalMoneyTv.setText("￥" + decimalFormat.format(perMoney * bookNum));
		carriageTv.setText("运费:" + "￥" + decimalFormat.format(carrigeMoney * bookNum));
		String totalMoney = decimalFormat
				.format((perMoney + carrigeMoney) * bookNum);
		bottomTotalMoneyTv.setText("￥" + totalMoney);
	}

	@Override
	public void onClick(View v) {
		// Taps that DoubleClickUtils reports as too fast are ignored.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.cut_num_img:
				// Quantity never drops below 1; adding has no upper bound.
				if (bookNum > 1) {
					bookNum--;
					calculatePrice();
				}

				break;
			case R.id.add_num_img:
				bookNum++;
				calculatePrice();
				break;
			case R.id.pay_tv:
				// Fields are checked in the order receiver, phone, address; the first blank one
				// takes focus and gets a prompt. Text that is only whitespace counts as blank, and
				// no format is checked.
				if (receiveManEdit.getText().toString().trim().isEmpty()) {
					receiveManEdit.requestFocus();
					showBrisaniaCenterToast("请填写收货人");
				}else if (phoneNumberEdit.getText().toString().trim().isEmpty()) {
					phoneNumberEdit.requestFocus();
					showBrisaniaCenterToast("请填写收货电话");
				}else if (shippingAdressEdit.getText().toString().trim().isEmpty()) {
					shippingAdressEdit.requestFocus();
					showBrisaniaCenterToast("请填写收货地址");
		       }else {
		    	   showPayDialog();
				}
				break;
				
			// Opens the order list without closing this screen, unlike the popup's order button.
			case R.id.check_order_tv: {
				Intent intent = new Intent(BabyBookBuyActivity.this ,
		        OrderActivity.class);
				startActivity(intent);
				dismissPopWindow();
	    	break;
			}

			
			default:
				break;
			}
		}
	}
}
