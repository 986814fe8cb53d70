package com.brisania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.xutils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
	}

	@Test
	public void logInOpensTheMainScreen() {
		BrisaniaMainActivity main = TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		assertNotNull(main);
		long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		assertTrue(uid > 0);
		assertEquals("小明妈妈", PreferencesUtils.getString(TestSupport.app(), "nickname"));
		System.out.println(TestSupport.screenText(main.getWindow().getDecorView()));
	}
}
