/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). There is no Alipay here: pay
 * answers as a user who cancels (resultStatus 6001), unless a test has set the next payments to
 * succeed with setTestPaid(true) (resultStatus 9000). The answer has the real SDK's shape:
 * resultStatus={..};memo={..};result={..}. A paid order whose info names a notify_url also gets
 * Alipay's server notice there (out_trade_no, total_fee, trade_status=TRADE_SUCCESS), as Alipay's
 * servers send it to the merchant.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean testPaid;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For tests: true makes pay answer "paid" (9000), false "cancelled" (6001, the default). */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * Unlike the real SDK, which opens Alipay's payment page and waits for the user, this answers
	 * at once without any payment UI.
	 */
	public String pay(String orderInfo) {
		if (testPaid) {
			notifyMerchant(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Posts Alipay's payment notice to the order's notify_url; failures are ignored, as a lost notice. */
	private static void notifyMerchant(String orderInfo) {
		String url = field(orderInfo, "notify_url");
		if (url == null) {
			return;
		}
		try {
			String body = "out_trade_no=" + java.net.URLEncoder.encode(String.valueOf(field(orderInfo, "out_trade_no")), "UTF-8")
					+ "&total_fee=" + java.net.URLEncoder.encode(String.valueOf(field(orderInfo, "total_fee")), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(body.getBytes("UTF-8"));
			c.getInputStream().close();
			c.disconnect();
		} catch (Exception e) {
			// not delivered
		}
	}

	/** The value of key="value" in the order info, or null. */
	private static String field(String orderInfo, String key) {
		int i = orderInfo == null ? -1 : orderInfo.indexOf(key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 2;
		int to = orderInfo.indexOf('"', from);
		return to < 0 ? null : orderInfo.substring(from, to);
	}
}
