/*
 * A QQ or Weibo identity is set through static hooks on Tencent and SsoHandler before the button
 * is pressed, while WeChat is played by answering the SDK's outgoing request Intent with a
 * SendAuth response that starts WXEntryActivity. An unknown identity leads to OtherLoginActivity,
 * where binding sends the nickname to the backend and a taken one is refused. Once an identity is
 * bound, the next sign-in with it goes straight to the main screen with the same uid.
 */
package com.brisania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.TestSupport;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.auth.activity.OtherLoginActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.meet.baby.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Sign-in with QQ, Weibo and WeChat through their stand-ins; a new user picks a nickname in OtherLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginTest {

	@Before
	public void setUp() {
		AuthScreens.fresh();
		// These hooks are set through static calls, so an identity left by one test would still be
		// in place in the next; they are cleared both before and after each test.
		Tencent.clearTestIdentity();
		SsoHandler.clearTestToken();
	}

	@After
	public void tearDown() {
		Tencent.clearTestIdentity();
		SsoHandler.clearTestToken();
	}

	@Test
	public void qqSignInOfANewUserPicksAFreeNicknameAndLogsIn() {
		// Another user already holds 小红, which is also the QQ nickname, so the first binding
		// attempt must be refused.
		Backend.addUser("13600000005", "secret5", "小红");
		Tencent.setTestIdentity("QQOPENID0001", "qqtoken1", "小红", "女", "");
		LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.iv_qq_login).performClick();
		OtherLoginActivity other = AuthScreens.next(login, OtherLoginActivity.class);
		// The nickname field is prefilled with the name that came with the QQ identity.
		assertEquals("小红", ((TextView) other.findViewById(R.id.et_nike_name)).getText().toString());
		other.findViewById(R.id.tv_binding).performClick();
		TestSupport.waitFor("the taken nickname refused", () -> AuthScreens.dialog().contains("此昵称已经被使用"));
		assertFalse(other.isFinishing());

		AuthScreens.type(other, R.id.et_nike_name, "小红的QQ");
		// Pause so that this second click on tv_binding is not dropped as a double click.
		AuthScreens.later();
		other.findViewById(R.id.tv_binding).performClick();
		AuthScreens.waitForMain(login);
		long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		assertEquals("小红的QQ", Backend.store().users.get(uid).nickname);
		// The binding is keyed as "qq:" plus the openid and maps to the new uid; that mapping is
		// what a later QQ sign-in finds.
		assertEquals(Long.valueOf(uid), Backend.store().bindings.get("qq:QQOPENID0001"));
		assertTrue(other.isFinishing());
	}

	@Test
	public void weiboSignInBindsANewUserAndLogsInDirectlyNextTime() {
		SsoHandler.setTestToken("5001", "wbtoken1", "微博小兰", "f", "");
		LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.iv_sina_login).performClick();
		OtherLoginActivity other = AuthScreens.next(login, OtherLoginActivity.class);
		assertEquals("微博小兰", ((TextView) other.findViewById(R.id.et_nike_name)).getText().toString());
		other.findViewById(R.id.tv_binding).performClick();
		AuthScreens.waitForMain(login);
		long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		assertEquals("微博小兰", Backend.store().users.get(uid).nickname);

		// Drops the stored session so that the second sign-in starts logged out.
		BrisaniaApplication.getInstance().clearAllData();
		AuthScreens.later();
		final LoginActivity again = TestSupport.openLoginForm();
		again.findViewById(R.id.iv_sina_login).performClick();
		// No nickname screen this time: the Weibo binding made above leads straight to the main
		// screen, and the uid matches the first one.
		AuthScreens.waitForMain(again);
		assertEquals(uid, PreferencesUtils.getLong(TestSupport.app(), "uid", 0));
	}

	@Test
	public void withoutAnIdentityTheSignInIsCancelled() {
		LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.iv_qq_login).performClick();
		// With no identity set, each provider's sign-in ends in the 取消登录 toast; the pause keeps
		// the second click from counting as a double click.
		assertEquals("取消登录", AuthScreens.toast().trim());
		AuthScreens.later();
		login.findViewById(R.id.iv_sina_login).performClick();
		assertEquals("取消登录", AuthScreens.toast().trim());
		TestSupport.idle();
		// Not a single request reached the backend, not even one to look up a binding.
		assertTrue(Backend.requests().isEmpty());
		assertFalse(login.isFinishing());
	}

	@Test
	public void weChatSignInBindsANewUserAndLogsInDirectlyNextTime() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// The WeChat button's request goes out as an Intent to the com.tencent.mm package, which
		// is installed here before the form opens.
		shadowOf(TestSupport.app().getPackageManager()).installPackage(weChat);
		LoginActivity login = TestSupport.openLoginForm();
		WXEntryActivity entry = signInWithWeChat(login, "wx-code-1");
		OtherLoginActivity other = AuthScreens.next(entry, OtherLoginActivity.class);
		String offered = ((TextView) other.findViewById(R.id.et_nike_name)).getText().toString();
		// The WeChat identity brings no nickname, so the offered one starts with 微信用户; the message
		// argument shows the actual offer if the check fails.
		assertTrue(offered, offered.startsWith("微信用户"));
		other.findViewById(R.id.tv_binding).performClick();
		AuthScreens.waitForMain(login);
		long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		assertEquals(offered, Backend.store().users.get(uid).nickname);

		BrisaniaApplication.getInstance().clearAllData();
		AuthScreens.later();
		LoginActivity again = TestSupport.openLoginForm();
		// The same code is answered again, and the binding made by the first sign-in now leads
		// directly to the main screen.
		WXEntryActivity second = signInWithWeChat(again, "wx-code-1");
		AuthScreens.waitForMain(again);
		assertEquals(uid, PreferencesUtils.getLong(TestSupport.app(), "uid", 0));
		assertTrue(second.isFinishing());
	}

	/**
	 * Presses the WeChat button; the WeChat app (which the SDK asked for a SendAuth) answers as a user
	 * who agrees: it starts WXEntryActivity with the response.
	 */
	private static WXEntryActivity signInWithWeChat(LoginActivity login, String code) {
		login.findViewById(R.id.iv_we_chat_login).performClick();
		// The SDK's request leaves as an Intent for WeChat's entry class; its scope and state
		// extras are read from it.
		Intent asked = AuthScreens.started(login, "com.tencent.mm.plugin.base.stub.WXEntryActivity");
		assertEquals("snsapi_userinfo", asked.getStringExtra("_wxapi_sendauth_req_scope"));
		// The state of this request is sent back inside the response, matching what a real answer
		// would carry.
		String state = asked.getStringExtra("_wxapi_sendauth_req_state");
		return Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(code, state)).setup().get();
	}

	/** The Intent the WeChat app starts WXEntryActivity with after the user agreed to sign in. */
	private static Intent weChatAnswers(String code, String state) {
		// The response is serialized into a Bundle with toBundle and sent together with the
		// message extras: the content naming this app's id, the SDK version number, the sender
		// package, a checksum and the SENDAUTH command type.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = code;
		resp.state = state;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		String content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID;
		Intent i = new Intent(TestSupport.app(), WXEntryActivity.class);
		i.putExtras(bundle);
		i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		i.putExtra("_mmessage_content", content);
		i.putExtra("_mmessage_sdkVersion", 0x27000D00);
		i.putExtra("_mmessage_appPackage", "com.tencent.mm");
		// The checksum is computed from the same content, version and package as the extras above,
		// so those three values must change together.
		i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
		i.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
		return i;
	}
}
