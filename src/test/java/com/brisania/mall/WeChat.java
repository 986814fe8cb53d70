/*
 * Imitates the WeChat app returning a pay result: a PayResp with the given errCode and the
 * _mmessage_ extras go into an intent, WXPayEntryActivity is built with it, and the looper is
 * idled so the activity's handling is done before the caller checks dialogs.
 */
package com.brisania.mall;

import android.content.Intent;
import android.os.Bundle;

import com.brisania.TestSupport;
import com.meet.baby.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

/** Plays the WeChat app: hands a pay answer to the app's WXPayEntryActivity as WeChat does. */
final class WeChat {

	private static final String WECHAT = "com.tencent.mm";

	private WeChat() {
	}

	/** errCode 0 = paid, -2 = cancelled by the user. */
	static WXPayEntryActivity deliverPayAnswer(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		// toBundle writes errCode under the SDK's own keys, and putExtras copies them onto the
		// intent the entry activity reads.
		resp.toBundle(bundle);
		Intent i = new Intent(TestSupport.app(), WXPayEntryActivity.class);
		i.putExtras(bundle);
		String content = "weixin://sendresp?appid=" + WXPayEntryActivity.APP_ID;
		int sdkVersion = 0x27000D00;
		i.putExtra("_mmessage_content", content);
		i.putExtra("_mmessage_sdkVersion", sdkVersion);
		i.putExtra("_mmessage_appPackage", WECHAT);
		// The checksum extra is computed from the same content, sdkVersion and package given just
		// above, so those three must change together.
		i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, WECHAT));
		i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
		TestSupport.idle();
		return a;
	}
}
