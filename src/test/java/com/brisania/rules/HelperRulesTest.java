/*
 * Pins plain rules in BrisaniaHelper: the baby-age text for a date measured against a birth date,
 * the lowercase MD5 hex form, and which strings count as mainland mobile numbers.
 */
package com.brisania.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisania.App.BrisaniaHelper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the diary lists and the registration rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	/**
	 * clear() first drops the current time's seconds and milliseconds, so every date is exactly
	 * 09:30 on its day. The argument m is 1-based, while Calendar months are 0-based.
	 */
	private static Date day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, 9, 30);
		return c.getTime();
	}

	@Test
	public void babyAgeCountsCalendarYearsMonthsAndDays() {
		Date born = day(2015, 1, 31);
		assertEquals("出生当天", BrisaniaHelper.getBabyYMD(day(2015, 1, 31), born, false));
		assertEquals("出生前3天", BrisaniaHelper.getBabyYMD(day(2015, 1, 28), born, false));
		// Born on 31 Jan: 27 Feb is 27 days. 28 Feb, the last day of February, already counts as
		// one month because February has no 31st.
		assertEquals("27天", BrisaniaHelper.getBabyYMD(day(2015, 2, 27), born, false));
		assertEquals("1个月", BrisaniaHelper.getBabyYMD(day(2015, 2, 28), born, false));
		// 10 Mar 2015 to 13 May 2016 is 1 year, 2 months and 3 days. Passing true drops the days.
		assertEquals("1岁2个月3天", BrisaniaHelper.getBabyYMD(day(2016, 5, 13), day(2015, 3, 10), false));
		assertEquals("1岁2个月", BrisaniaHelper.getBabyYMD(day(2016, 5, 13), day(2015, 3, 10), true));
		// A null date gives an empty string.
		assertEquals("", BrisaniaHelper.getBabyYMD(null, born, false));
	}

	@Test
	public void smsCodeIsComparedAsLowercaseMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", BrisaniaHelper.MD5("123456"));
	}

	@Test
	public void onlyMainlandMobileNumbersPass() {
		assertTrue(BrisaniaHelper.isMobileNumber("13800138000"));
		// Rejected: a 12 prefix, only ten digits, and letters.
		assertFalse(BrisaniaHelper.isMobileNumber("12800138000"));
		assertFalse(BrisaniaHelper.isMobileNumber("1380013800"));
		assertFalse(BrisaniaHelper.isMobileNumber("abc"));
	}
}
