/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). There is no Alipay here: pay
 * answers as a user who cancels (resultStatus 6001), unless a test has set the next payments to
 * succeed with setTestPaid(true) (resultStatus 9000). The answer has the real SDK's shape:
 * resultStatus={..};memo={..};result={..}.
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

	public String pay(String orderInfo) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
