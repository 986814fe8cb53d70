/*
 * Reads the amount, balance, type and optional pre-signed Alipay data from the intent, fills the
 * form, and on the confirm button checks the amount and picks a payment path. Tip payments that
 * arrive with server-signed data go straight to Alipay; every other payment first posts a charge
 * order and then pays through Alipay or WeChat Pay using the returned Order. Both success
 * listeners end in paySuccess, which sets the result and finishes. The paying flag blocks a second
 * charge request while one is in flight, and onDestroy clears the static WeChat listener.
 */
package com.brisania.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.pay.entity.Order;
import com.brisania.tool.PayTool;
import com.brisania.tool.PromptTool;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meet.baby.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 钱包充值 / 支付。
 * <p>
 * Extras：
 * <ul>
 * <li>"recharge"：金额（String，元）；</li>
 * <li>"balance"：当前余额（数字）；</li>
 * <li>"type"：1 钱包充值（MyWalletActivity），2 买礼物余额不足时充值（BrisaniaGiftDetailFragment），
 * 3 打赏余额不足时直接付款（GiveActivity，另带服务器签好的支付宝 "info" 和 "sign"）。</li>
 * </ul>
 * 充值时先在服务器建充值单（/api/transaction/charge，表单 uid、fee、source=alipay|wxpay，回答为
 * Order），再用 PayTool 调支付宝或微信。支付成功后 setResult：type 3 为 1（GiveActivity 只在结果码 1
 * 时刷新），其余为 RESULT_OK，数据里带 "recharge"。
 */
public class PayActivity extends BrisaniaBase implements View.OnClickListener {

	private static final String CHARGE = "http://www.babyapp.example/api/transaction/charge";

	public static final int TYPE_RECHARGE = 1;
	public static final int TYPE_GIFT = 2;
	public static final int TYPE_GIVE = 3;
	/** result code GiveActivity waits for to reload its tip list */
	public static final int RESULT_GIVE_PAID = 1;

	private BrisaniaTop mBrisaniaTop;
	private TextView tvBalance, tvAmountLabel;
	private EditText etAmount;
	private RadioButton rbAlipay, rbWxpay;
	private Button btnSure;

	/**
	 * Taken from the intent and defaults to TYPE_RECHARGE.
	 */
	private int type;
	private double balance;
	/**
	 * info and sign are used only for TYPE_GIVE.
	 */
	private String info;
	private String sign;
	private long uid;
	private float fee;
	/**
	 * True from the start of a charge request until its response or error arrives.
	 */
	private boolean paying;

	private PayTool payTool;
	/**
	 * Always two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private final DecimalFormat format = new DecimalFormat("######0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		readExtras();
		initView();
		initData();
	}

	private void readExtras() {
		Intent intent = getIntent();
		// 0 when no uid is saved, and that 0 is what the charge request sends.
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		type = intent.getIntExtra("type", TYPE_RECHARGE);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The balance may arrive as a number or as text; text such as "3.5" is parsed, and
			// unparsable text leaves 0.
			Object balanceObj = extras.get("balance");
			if (balanceObj instanceof Number) {
				balance = ((Number) balanceObj).doubleValue();
			} else if (balanceObj != null) {
				balance = parseAmount(balanceObj.toString());
			}
		}
		// A missing or invalid "recharge" gives 0, which leaves the amount field empty.
		fee = (float) parseAmount(intent.getStringExtra("recharge"));
		info = intent.getStringExtra("info");
		sign = intent.getStringExtra("sign");
	}

	private void initView() {
		// The title depends on type.
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, type == TYPE_GIVE ? "支付" : "充值", null);
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_pay_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvBalance = (TextView) findViewById(R.id.tv_pay_balance);
		tvAmountLabel = (TextView) findViewById(R.id.tv_pay_amount_label);
		etAmount = (EditText) findViewById(R.id.et_pay_amount);
		rbAlipay = (RadioButton) findViewById(R.id.rb_pay_alipay);
		rbWxpay = (RadioButton) findViewById(R.id.rb_pay_wxpay);
		btnSure = (Button) findViewById(R.id.btn_pay_sure);
		btnSure.setOnClickListener(this);
	}

	private void initData() {
		payTool = new PayTool(this);
		tvBalance.setText("账户余额：" + format.format(balance) + "元");
		// Only a positive amount is prefilled, with the caret placed at its end.
		if (fee > 0) {
			etAmount.setText(format.format(fee));
			etAmount.setSelection(etAmount.getText().length());
		}
		if (type == TYPE_GIVE) {
			tvAmountLabel.setText("支付金额（元）");
			// The tip amount is fixed by the caller and cannot be edited.
			etAmount.setEnabled(false);
			// If info or sign is missing, both methods stay available and the tip goes through a
			// charge order.
			if (!isEmptyString(info) && !isEmptyString(sign)) {
				// The server signed the tip order for Alipay only.
				rbAlipay.setChecked(true);
				rbWxpay.setVisibility(View.GONE);
			}
		} else if (type == TYPE_GIFT) {
			tvAmountLabel.setText("充值金额（元）");
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are ignored.
		if (DoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		if (v.getId() == R.id.btn_pay_sure) {
			sureToPay();
		}
	}

	private void sureToPay() {
		if (paying) {
			return;
		}
		// Empty or non-numeric text parses to 0 and is rejected.
		float amount = (float) parseAmount(etAmount.getText().toString().trim());
		if (amount <= 0) {
			showBrisaniaCenterToast("请输入至少一元钱");
			return;
		}
		// fee now holds the typed amount, which is what the charge request and the result carry.
		fee = amount;
		// Alipay is used whenever WeChat Pay is not checked, including when neither option is
		// checked.
		String source = rbWxpay.isChecked() ? "wxpay" : "alipay";
		// Only a tip paid with Alipay and carrying both signed values skips the server charge
		// order.
		if (type == TYPE_GIVE && "alipay".equals(source) && !isEmptyString(info) && !isEmptyString(sign)) {
			aliPay(info, sign);
		} else {
			createChargeOrder(source);
		}
	}

	/**
	 * 在服务器建充值单，成功后按支付方式拉起支付。
	 */
	private void createChargeOrder(final String source) {
		// Set before the request so further taps return early in sureToPay.
		paying = true;
		showLoadingProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		// String.valueOf on a float gives for example "12.5", or "10.0" for ten.
		params.put("fee", String.valueOf(fee));
		params.put("source", source);
		BrisaniaHttpPost post = new BrisaniaHttpPost(CHARGE, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog and the flag are cleared first on every response, including one that
				// fails to parse.
				dismissProgressDialog();
				paying = false;
				Order order;
				try {
					// Unknown fields in the answer are ignored, which allows extra keys from the
					// server.
					order = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
							.readValue(response, Order.class);
				} catch (Exception e) {
					e.printStackTrace();
					PromptTool.showNetWorkToast(PayActivity.this, R.string.bad_network);
					return;
				}
				// A missing status counts as success; an explicit false or an error code (2-4)
				// shows the server's message.
				if ((order.getStatus() != null && !order.getStatus()) || order.getCode() >= 2) {
					showBrisaniaCenterToast(isEmptyString(order.getMsg()) ? "充值失败，请稍后再试" : order.getMsg());
					return;
				}
				// The chosen source decides which fields of the Order are read.
				if ("wxpay".equals(source)) {
					wxPay(order);
				} else {
					aliPay(order.getInfoParam(), order.getSign());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				paying = false;
				PromptTool.showNetWorkToast(PayActivity.this, R.string.bad_network);
			}
		});
		// The "charge" tag lets Volley cancel this request by tag.
		post.setTag("charge");
		BrisaniaVolley.addRequest(post);
	}

	private void aliPay(String infoParam, String paySign) {
		// The listener is replaced on each call, so callbacks refer to the latest payment only.
		payTool.setAliPayListener(new PayTool.AliPayListener() {
			@Override
			public void onSuccess() {
				paySuccess();
			}

			@Override
			public void onConfirm() {
				// The screen stays open and no result is set while the payment is still being
				// confirmed.
				showBrisaniaCenterToast("支付结果确认中，请稍后查看余额");
			}

			@Override
			public void onFailure() {
			}
		});
		payTool.aliPay(infoParam, paySign);
	}

	private void wxPay(Order order) {
		// The WeChat listener is held statically, which is why onDestroy sets it back to null.
		PayTool.setWxPayListener(new PayTool.WxPayListener() {
			@Override
			public void onSuccess() {
				paySuccess();
			}

			@Override
			public void onFailure() {
			}
		});
		// The fields are passed in the order appid, prepayid, noncestr, timestamp, sign.
		payTool.wxPay(order.getAppid(), order.getPrepayid(), order.getNoncestr(), order.getTimestamp(),
				order.getSign());
	}

	private void paySuccess() {
		Intent data = new Intent();
		data.putExtra("recharge", String.valueOf(fee));
		// TYPE_GIVE returns 1; every other type returns RESULT_OK, which is -1.
		setResult(type == TYPE_GIVE ? RESULT_GIVE_PAID : Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Otherwise the static listener would keep this destroyed activity reachable, and a late
		// callback could still run paySuccess on it.
		PayTool.setWxPayListener(null);
		super.onDestroy();
	}

	private static double parseAmount(String text) {
		// Null, blank or non-numeric text gives 0; surrounding spaces are ignored, so " 8.8 "
		// gives 8.8.
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
