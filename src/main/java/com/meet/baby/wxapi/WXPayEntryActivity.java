package com.meet.baby.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PayTool;
import com.meet.baby.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay: subclasses send their PayReq through api; WeChat starts this class itself to
 * deliver the result.
 * <p>
 * A pay result is shown in a dialog ("支付结果：…"), announced with the broadcast
 * "com.brisania.action.order.list", so the order list reloads, and handed to PayTool's listener. When WeChat started this class
 * directly it finishes once the dialog is closed.
 */
public class WXPayEntryActivity extends BrisaniaBase implements IWXAPIEventHandler {

	/** app id the pay requests are registered with */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String ACTION_ORDER_LIST = "com.brisania.action.order.list";

	protected IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api is created here, so onNewIntent can only hand later results to a screen whose
		// onCreate has already run.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// WeChat starts this screen with the pay result in its Intent, so that result is handled
		// right away in onCreate.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest result and not at the Intent the screen was
		// first started with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are reported; any other response just closes the bare callback
		// screen.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			finishIfCallback();
			return;
		}
		// The broadcast and the listener fire for every pay result, cancellations and failures
		// included, before the dialog is shown.
		sendBroadcast(new Intent(ACTION_ORDER_LIST));
		PayTool.notifyWxPayResult(resp.errCode);

		String result;
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "支付成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "已取消";
				break;
			default:
				result = "支付失败";
				break;
		}
		// Example: a cancel with no errStr gives "已取消;code=-2".
		String detail = result + (resp.errStr != null ? ";" + resp.errStr : "") + ";code="
				+ String.valueOf(resp.errCode);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(getString(R.string.pay_result_callback_msg, detail));
		builder.setPositiveButton(android.R.string.ok, null);
		// Finishing on dismiss covers the OK button, the back key and a tap outside the dialog.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finishIfCallback();
			}
		});
		builder.show();
	}

	/** Only the bare callback screen closes itself; the pay screens built on it stay. */
	private void finishIfCallback() {
		// This is an exact class match, so any subclass fails it and stays open.
		if (getClass() == WXPayEntryActivity.class) {
			finish();
		}
	}
}
