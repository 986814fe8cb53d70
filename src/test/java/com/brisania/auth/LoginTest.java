/*
 * Drives password login through the real login form against the test backend, checking that a
 * success stores the session and sets the request headers, that a server refusal keeps the user on
 * the form, and that an empty field is refused before any request is sent.
 */
package com.brisania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.http.BrisaniaApi;
import com.brisania.xutils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Clears the backend, the request queue and the last click time, so the first click of
		// each test is not treated as a double click.
		AuthScreens.fresh();
	}

	@Test
	public void logInOpensTheMainScreen() {
		BrisaniaMainActivity main = TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		assertNotNull(main);
		// The session lives in preferences under uid, nickname, Access_code and Access, and the
		// same code and Access values must also be copied into BrisaniaApi.volleyHeaders, which
		// later requests send.
		long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		assertTrue(uid > 0);
		assertEquals("小明妈妈", PreferencesUtils.getString(TestSupport.app(), "nickname"));
		String code = PreferencesUtils.getString(TestSupport.app(), "Access_code");
		assertTrue(code != null && code.length() > 0);
		assertEquals(code, BrisaniaApi.volleyHeaders.get("Ucenter-Code"));
		assertEquals(PreferencesUtils.getString(TestSupport.app(), "Access"), BrisaniaApi.volleyHeaders.get("Ucenter-VerifyCode"));
		System.out.println(TestSupport.screenText(main.getWindow().getDecorView()));
	}

	@Test
	public void wrongPasswordShowsTheServersReasonAndStaysOnTheForm() {
		backend.Backend.addUser("13800000002", "right1", "阿花");
		final LoginActivity login = TestSupport.openLoginForm();
		TestSupport.submitLogin(login, "13800000002", "wrong1");
		// The refusal arrives from the network, so the looper is run until the latest dialog shows
		// the server's wrong-password text.
		TestSupport.waitFor("the refusal", () -> AuthScreens.dialog().contains("密码错误"));
		assertFalse(login.isFinishing());
		assertFalse(AuthScreens.openedMain(login));
		// uid keeps the default 0 given here, so no session was stored.
		assertEquals(0, PreferencesUtils.getLong(TestSupport.app(), "uid", 0));
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedAndNothingIsSent() {
		LoginActivity login = TestSupport.openLoginForm();
		TestSupport.submitLogin(login, "", "secret1");
		assertEquals("账号或者密码不能为空", AuthScreens.toast().trim());
		// Without this pause the second click falls inside the double-click window and is ignored,
		// and the first toast would still pass the next check.
		AuthScreens.later();
		TestSupport.submitLogin(login, "13800000003", "");
		assertEquals("账号或者密码不能为空", AuthScreens.toast().trim());
		// Runs the looper a while so that any request the clicks queued would have reached the
		// backend before /login/rest is checked.
		TestSupport.idle();
		assertFalse(AuthScreens.sent("/login/rest"));
		assertFalse(login.isFinishing());
	}
}
