/*
 * Drives the add-baby chooser as a second user who has no baby. A wrong invite code must bring up
 * the refusal toast and leave the user with no timelines. The father's user id, padded to seven
 * digits, must then join the user to his baby. Each attempt types a code, taps join, waits for the
 * role popup and picks its row 1, so the backend is read only after the app's requests have been
 * answered.
 */
package com.brisania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.ChooseAddBabyWayActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseAddBabyWayTest {

	@Before
	public void setUp() {
		// Each test starts from an empty backend, so ids and stored rows come only from this test.
		TestSupport.freshBackend();
	}

	@Test
	public void firstUseJoinsAFamilyWithItsCodeAndRefusesAWrongOne() {
		long dad = Backend.addUser("13800000010", "secret", "小宝爸爸");
		final long baby = BabyTestSupport.addBaby(dad, "小宝");
		BrisaniaMainActivity main = BabyTestSupport.logIn("13800000011", "小宝妈妈");
		BabyTestSupport.tab(main, "记录");
		final ChooseAddBabyWayActivity choose = BabyTestSupport.next(main, ChooseAddBabyWayActivity.class);

		EditText code = (EditText) choose.findViewById(R.id.et_invite_code);
		code.setText("9999999");
		BabyTestSupport.click(choose.findViewById(R.id.tv_join));
		TestSupport.waitFor("the role list", () -> BabyTestSupport.popup() != null
				&& BabyTestSupport.popup().isShowing());
		ListView roles = (ListView) BabyTestSupport.popup().getContentView()
				.findViewById(R.id.pop_choose_List);
		// Row 1 is the role picked in both attempts; a successful join stores it as role id 2.
		assertEquals("妈妈", roles.getAdapter().getItem(1));
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		roles.performItemClick(null, 1, 1);
		TestSupport.waitFor("the refusal", () -> "验证码没对哦～".equals(BabyTestSupport.toast()));
		assertTrue(Backend.store().timelinesOf(PreferencesUtils.getLong(TestSupport.app(), "uid", 0)).isEmpty());

		// The invite code is the inviter's user id zero-padded to seven digits, e.g. id 1 gives
		// "0000001".
		code.setText(String.format("%07d", dad));
		BabyTestSupport.click(choose.findViewById(R.id.tv_join));
		roles = (ListView) BabyTestSupport.popup().getContentView()
				.findViewById(R.id.pop_choose_List);
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		roles.performItemClick(null, 1, 1);
		// A valid code and a picked role finish the chooser; only then are the membership, its
		// role and the saved current baby id checked.
		TestSupport.waitFor("joining", () -> choose.isFinishing());
		long me = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		assertNotNull(Backend.store().member(baby, me));
		assertEquals(2, Backend.store().member(baby, me).roleId);
		assertEquals(baby, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));
	}
}
