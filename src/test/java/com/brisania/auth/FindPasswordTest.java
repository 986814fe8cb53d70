/*
 * Robolectric test of the forgotten-password flow, which runs from the login form through the
 * phone-entry screen to the reset screen, reads the code the fake Backend sent and sets a new
 * password. The first test then proves the change by logging in with both passwords. The second
 * enters an email address in the phone field and asks for a code again before resetting.
 */
package com.brisania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisania.TestSupport;
import com.brisania.auth.activity.FindPasswordActivity;
import com.brisania.auth.activity.InputPhoneActivity;
import com.brisania.auth.activity.LoginActivity;
import com.meet.baby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@Before
	public void setUp() {
		AuthScreens.fresh();
	}

	@Test
	public void forgottenPasswordIsReplacedWithTheSmsCode() {
		Backend.addUser("13700000004", "old111", "小王");
		final LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.tv_find_password).performClick();
		InputPhoneActivity phone = AuthScreens.next(login, InputPhoneActivity.class);
		AuthScreens.type(phone, R.id.et_phone, "13700000004");
		phone.findViewById(R.id.tv_next).performClick();
		FindPasswordActivity find = AuthScreens.next(phone, FindPasswordActivity.class);
		// The number typed on the phone screen must reappear on the reset screen.
		assertEquals("13700000004", ((android.widget.TextView) find.findViewById(R.id.tv_phone_num)).getText().toString());
		AuthScreens.type(find, R.id.et_captcha, Backend.lastSmsCode("13700000004"));
		AuthScreens.type(find, R.id.et_password, "new222");
		AuthScreens.later();
		find.findViewById(R.id.tv_complete).performClick();
		// Waiting for the reset screen to finish keeps the logins below from racing the reset.
		TestSupport.waitFor("the reset", find::isFinishing);

		AuthScreens.later();
		TestSupport.submitLogin(login, "13700000004", "old111");
		// The old password must now be refused with a dialog saying 密码错误, and no main screen may
		// open.
		TestSupport.waitFor("the old password refused", () -> AuthScreens.dialog().contains("密码错误"));
		assertFalse(AuthScreens.openedMain(login));
		AuthScreens.later();
		TestSupport.submitLogin(login, "13700000004", "new222");
		AuthScreens.waitForMain(login);
		// A successful login also finishes the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void anEmailAccountAsksForASecondCode() {
		Backend.addUser("xiaowang@example.com", "old111", "小王");
		final LoginActivity login = TestSupport.openLoginForm();
		login.findViewById(R.id.tv_find_password).performClick();
		InputPhoneActivity phone = AuthScreens.next(login, InputPhoneActivity.class);
		AuthScreens.type(phone, R.id.et_phone, "xiaowang@example.com");
		phone.findViewById(R.id.tv_next).performClick();
		final FindPasswordActivity find = AuthScreens.next(phone, FindPasswordActivity.class);
		// Kept so the wait below passes only once the backend has sent a different code; a
		// repeated code would make it time out.
		final String first = Backend.lastSmsCode("xiaowang@example.com");
		AuthScreens.later();
		// the first code did not come; once the countdown is over the user asks again
		find.findViewById(R.id.tv_get_captcha).performClick();
		TestSupport.waitFor("a second code", () -> !first.equals(Backend.lastSmsCode("xiaowang@example.com")));
		TestSupport.idle();
		AuthScreens.type(find, R.id.et_captcha, Backend.lastSmsCode("xiaowang@example.com"));
		AuthScreens.type(find, R.id.et_password, "new222");
		AuthScreens.later();
		find.findViewById(R.id.tv_complete).performClick();
		TestSupport.waitFor("the reset", find::isFinishing);
	}
}
