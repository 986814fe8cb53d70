package com.brisania.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brisania.pay.tool.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts a payment of an order the server has already made.
 * <ul>
 * <li>Alipay: {@link #aliPay} runs PayTask on a worker thread and reports the parsed result to the
 * instance's {@link AliPayListener} on the main thread: "9000" success, "8000" waiting for
 * confirmation, anything else failure.</li>
 * <li>WeChat: {@link #wxPay} sends a PayReq; WeChat answers WXPayEntryActivity, which hands the
 * answer to {@link #notifyWxPayResult(int)}, and that reports to the static
 * {@link WxPayListener}.</li>
 * </ul>
 * With prompt on (the default) a short toast also tells the user the result.
 */
public class PayTool {
	private static final int SDK_PAY_FLAG = 1;
	/** 商户号 */
	public static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";

	/**
	 * These are static because notifyWxPayResult is static. Each wxPay call replaces the context
	 * and prompt flag of the previous one.
	 */
	private static WxPayListener wxPayListener;
	private static boolean wxPrompt = true;
	private static Context wxContext;

	private Context context;
	private boolean prompt = true;
	private AliPayListener aliPayListener;

	public interface AliPayListener {
		/** 支付成功 (9000) */
		void onSuccess();

		/** 支付结果确认中 (8000) */
		void onConfirm();

		/** 支付失败或取消 */
		void onFailure();
	}

	public interface WxPayListener {
		void onSuccess();

		void onFailure();
	}

	public PayTool(Context context) {
		this.context = context;
	}

	/** Whether the result is also shown as a toast (default true). */
	public void setPrompt(boolean prompt) {
		this.prompt = prompt;
	}

	public void setAliPayListener(AliPayListener aliPayListener) {
		this.aliPayListener = aliPayListener;
	}

	/**
	 * The listener for the next WeChat pay result; static because the result arrives in
	 * WXPayEntryActivity, not here.
	 */
	public static void setWxPayListener(WxPayListener listener) {
		wxPayListener = listener;
	}

	/**
	 * Bound to the main looper so toasts and listeners run on the UI thread, even when the pay
	 * thread posts.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			// msg.obj is either the answer from PayTask.pay or the string built in the catch
			// below.
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				showPrompt("支付成功");
				if (aliPayListener != null) {
					aliPayListener.onSuccess();
				}
			} else if (TextUtils.equals(resultStatus, "8000")) {
				showPrompt("支付结果确认中");
				if (aliPayListener != null) {
					aliPayListener.onConfirm();
				}
			} else {
				showPrompt("支付失败");
				if (aliPayListener != null) {
					aliPayListener.onFailure();
				}
			}
		}
	};

	/**
	 * Pays with Alipay.
	 *
	 * @param infoParam the order info the server built
	 * @param sign      the server's RSA signature of infoParam
	 */
	public void aliPay(String infoParam, String sign) {
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = infoParam + "&sign=\"" + sign + "\"&" + getSignType();
		// PayTask.pay blocks until the user is done, so it runs on a worker thread.
		Thread payThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					// context must be an Activity. Any other context throws here, and that is
					// reported as a failure through the catch.
					PayTask alipay = new PayTask((Activity) context);
					result = alipay.pay(payInfo);
				} catch (Exception e) {
					e.printStackTrace();
					// Built in the same key={value} form as a real answer so it goes through
					// PayResult. Any status other than 9000 or 8000 ends in onFailure.
					result = "resultStatus={4000};memo={" + e.getMessage() + "};result={}";
				}
				Message msg = Message.obtain();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
		payThread.start();
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Pays with WeChat: sends the PayReq for the prepay order. The result arrives later through
	 * {@link #notifyWxPayResult(int)}; when the request cannot be sent, the listener hears
	 * onFailure.
	 */
	public void wxPay(String appId, String prepayId, String nonceStr, String timeStamp, String sign) {
		// The API is created and registered with appId on every call.
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		// The application context is kept because this static outlives the paying screen and is
		// only used for a toast.
		wxContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Copied now because the answer arrives without this instance.
		wxPrompt = prompt;
		boolean sent;
		try {
			sent = api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			sent = false;
		}
		if (!sent) {
			showPrompt("微信支付失败，建议更换支付宝支付。");
			// Posted, so a listener set right after this call hears it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (wxPayListener != null) {
						wxPayListener.onFailure();
					}
				}
			});
		}
	}

	/**
	 * Called by WXPayEntryActivity with BaseResp.errCode of a pay answer: ERR_OK (0) reports
	 * success, anything else (cancel -2, error -1) failure.
	 */
	public static void notifyWxPayResult(int errCode) {
		// Only ERR_OK counts as success.
		boolean success = errCode == BaseResp.ErrCode.ERR_OK;
		if (wxPrompt && wxContext != null) {
			Toast.makeText(wxContext, success ? "支付成功"
					: (errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败"),
					Toast.LENGTH_SHORT).show();
		}
		// Read once into a local so the null check and the call use the same listener.
		WxPayListener listener = wxPayListener;
		if (listener != null) {
			if (success) {
				listener.onSuccess();
			} else {
				listener.onFailure();
			}
		}
	}

	private void showPrompt(String msg) {
		if (prompt && context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
