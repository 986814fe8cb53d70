/*
 * Registration through RegisterActivity, opened from the login form: a phone number requests an
 * SMS code, the code the backend issued is typed with a password and nickname, and the login form
 * opens the main screen once it gets the result. The second test covers a wrong code, refused on
 * the device with no call to /regist, and a phone that is already registered, refused by the
 * backend when a code is requested.
 */
package com.brisania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brisania.TestSupport;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.auth.activity.RegisterActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		AuthScreens.fresh();
	}

	@Test
	public void registerWithTheSmsCodeAndGetLoggedIn() {
		LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.tv_register).performClick();
		// Only peeks, so AuthScreens.next can still take this Intent; the request is kept to hand
		// the result back to the login form later.
		ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
		RegisterActivity reg = AuthScreens.next(login, RegisterActivity.class);
		requestCode(reg, "13900000003");
		// Types exactly the code the backend issued for this phone.
		AuthScreens.type(reg, R.id.et_captcha, Backend.lastSmsCode("13900000003"));
		AuthScreens.type(reg, R.id.et_password, "secret3");
		AuthScreens.type(reg, R.id.et_nike_name, "豆豆爸爸");
		AuthScreens.later();
		reg.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor("registered", reg::isFinishing);
		// Registration finishes the screen with RESULT_OK and stores the new user's id as uid,
		// checked below.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		backend.Store.User u = Backend.store().userByAccount("13900000003");
		assertNotNull(u);
		assertEquals("豆豆爸爸", u.nickname);
		assertEquals(u.id, PreferencesUtils.getLong(TestSupport.app(), "uid", 0));

		// Hands RESULT_OK back to the login form; only after that does it start the main screen.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(AuthScreens.openedMain(login));
	}

	@Test
	public void wrongSmsCodeOrRegisteredPhoneIsRefused() {
		Backend.addUser("13900000005", "secret5", "糖糖妈妈");
		LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity reg = AuthScreens.next(login, RegisterActivity.class);
		requestCode(reg, "13900000004");
		String code = Backend.lastSmsCode("13900000004");
		// Picks a code that surely differs from the issued one: 654321 if it was 123456, otherwise
		// 123456.
		AuthScreens.type(reg, R.id.et_captcha, code.equals("123456") ? "654321" : "123456");
		AuthScreens.type(reg, R.id.et_password, "secret4");
		AuthScreens.type(reg, R.id.et_nike_name, "果果");
		AuthScreens.later();
		reg.findViewById(R.id.tv_register).performClick();
		// The code is checked against the issued one on the device, so /regist is never requested.
		assertEquals("验证码不正确", AuthScreens.toast().trim());
		TestSupport.idle();
		assertFalse(AuthScreens.sent("/regist"));

		AuthScreens.type(reg, R.id.et_phone, "13900000005");
		AuthScreens.later();
		reg.findViewById(R.id.tv_get_captcha).performClick();
		// The refusal comes from the backend when a code is requested for a phone that is already
		// registered.
		TestSupport.waitFor("the refusal", () -> AuthScreens.toast().contains("该手机号已注册"));
		assertFalse(reg.isFinishing());
	}

	private static void requestCode(RegisterActivity reg, String phone) {
		AuthScreens.type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.tv_get_captcha).performClick();
		// The success toast appears only after the backend answered, so the code exists once this
		// returns.
		TestSupport.waitFor("the SMS code", () -> AuthScreens.toast().contains("获取验证码成功"));
	}
}
