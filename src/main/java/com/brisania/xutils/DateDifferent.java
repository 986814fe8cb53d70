/*
 * Formats dates for display and does calendar arithmetic, all relative to a "now" that
 * getDateFromNet builds as GMT+8 wall-clock time. getTimeDiff and dateFormat choose a format by
 * comparing a date with that now. converDatetoString maps a kind code to a SimpleDateFormat
 * pattern rendered in GMT+8, and computeHowOld splits the span between a moment and now into
 * years, months and days. The static mSince, mWhen and mIsLocalTime decide where now comes from.
 */
package com.brisania.xutils;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateDifferent {
	/**
	 * With mIsLocalTime false, now is mWhen plus the SystemClock.elapsedRealtime ticks since
	 * mSince; that sum does not follow changes to the device clock.
	 */
	private static long mSince;
	private static long mWhen;
	private static boolean mIsLocalTime = true;

	/**
	 * 计算日期差值
	 * 
	 * @param d 日期
	 */
	public static String getTimeDiff(Date d) {
		// Returns "" for null or epoch-zero dates. Otherwise it uses the full year form when the
		// year differs from now's year, and the month-day form when it does not.
		String strResponse = "";
		if (d != null && d.getTime() != 0) {
			Calendar cur = Calendar.getInstance();
			// 转换成北京时区
			cur.setTime(DateDifferent.getDateFromNet());
			long diff = cur.getTime().getTime() - d.getTime();
			if (d.getYear() != cur.getTime().getYear()) {
				/**
				 * 时间戳所包含的时间与当前时间不是同一年
				 * **/
				strResponse = converDatetoString(d, -1);
			} else {
				strResponse = converDatetoString(d, -2);
			}
		}
		return strResponse;
	}

	/**
	 * 计算日期差值
	 * 
	 * @param d 日期
	 */
	public static String dateFormat(Date d) {
		String strResponse = "";
		if (d != null && d.getTime() != 0) {
			Calendar cur = Calendar.getInstance();
			cur.setTime(DateDifferent.getDateFromNet());
			long diff = cur.getTime().getTime() - d.getTime();
			if (d.getYear() != cur.getTime().getYear()) {
				/**
				 * 时间戳所包含的时间与当前时间不是同一年 ---显示 2014-03-04 14:03 的格式
				 * **/
				strResponse = converDatetoString(d, -1);
			} else {
				// diff is now minus d in milliseconds. The thresholds are 7 days, 1 day, 1 hour, 1
				// minute and 1 second, each floored; for example, a diff of 9,000,000 gives 2 in
				// the hours form. A future date has a negative diff and lands in the final branch.
				if (diff >= 604800000) {
					/**
					 * 显示为03-04 16:00的格式
					 * **/
					strResponse = converDatetoString(d, -2);
				} else if (diff >= 86400000) {
					/**
					 * 显示为1天前的格式
					 * **/
					strResponse = (int) Math.floor(diff / 86400000f) + "天前";

				} else if (diff >= 3600000) {
					/**
					 * 显示为1小时前的格式
					 * **/
					strResponse = (int) Math.floor(diff / 3600000f) + "小时前";
				} else if (diff >= 60000) {
					strResponse = (int) Math.floor(diff / 60000) + "分钟前";

				} else if (diff >= 1000) {
					strResponse = (int) Math.floor(diff / 1000) + "秒前";
				} else {
					strResponse = "刚刚";
				}
			}
		}
		return strResponse;
	}

	/**
	 * 返回为2014-05-05格式
	 * **/
	public static String getBirthDate(Date d) {
		String strResponse = "";
		if (d != null && d.getTime() != 0) {
			strResponse = converDatetoString(d, 6);
		}
		return strResponse;
	}

	public static Date getDateFromNet() {
		return mIsLocalTime ? getDateAsGMT8(System.currentTimeMillis())
				: getDateAsGMT8(SystemClock.elapsedRealtime() - mSince + mWhen);
	}

	public static Date getDateAsGMT8(long time) {
		// Reads the GMT+8 fields of time and rebuilds them as a Date in the device's zone, so the
		// result shows GMT+8 clock time under the default zone. Its epoch value shifts by the zone
		// difference, and milliseconds are dropped.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		cal.setTimeInMillis(time);
		Date d = new Date(cal.get(Calendar.YEAR) - 1900,
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
		return d;
	}

	public static long getNetTime() {
		Date d = getDateFromNet();
		return d.getTime();
	}

	public static boolean isLocalTime() {
		return mIsLocalTime;
	}

	public static int[] computeHowOld(Date birthDateInMillis) {
		// Null input yields {1, 0, 0, 0}: the flag is 1 and the span is zero.
		int[] rets = { 1, 0, 0, 0 };
		if (birthDateInMillis != null) {
			rets = computeHowOld(birthDateInMillis.getTime());
		}
		return rets;
	}

	/**
	 * 由唯一生日计算出年龄
	 * **/
	public static int[] computeHowOld(long birthDateInMillis) {
		long currentDate = DateDifferent.getNetTime();
		boolean future = true;
		// The earlier moment is swapped into birthDateInMillis, so the span is counted forwards.
		// The first returned element is 1 when the birth moment is not after now and 0 when it is.
		if (currentDate < birthDateInMillis) {
			long temp = currentDate;
			currentDate = birthDateInMillis;
			birthDateInMillis = temp;
			future = false;
		}

		Calendar c_now = Calendar.getInstance();
		c_now.setTimeInMillis(currentDate);
		Calendar c_birth = Calendar.getInstance();
		c_birth.setTimeInMillis(birthDateInMillis);

		int y_now = c_now.get(Calendar.YEAR);
		int y_birth = c_birth.get(Calendar.YEAR);
		int m_now = c_now.get(Calendar.MONTH);
		int m_birth = c_birth.get(Calendar.MONTH);
		int d_now = c_now.get(Calendar.DAY_OF_MONTH);
		int d_birth = c_birth.get(Calendar.DAY_OF_MONTH);

		int d_d = d_now - d_birth;
		// Borrows a month. Now on day 5 and birth on day 20 give -15; adding a 31-day current
		// month gives 16 days, and one month is taken from m_now.
		if (d_d < 0) {
			d_d += c_now.getActualMaximum(Calendar.DAY_OF_MONTH);
			m_now--;
		}
		int m_d = m_now - m_birth;
		if (m_d < 0) {
			// MONTH is zero-based, so the month count is the maximum plus one
			m_d += c_now.getActualMaximum(Calendar.MONTH) + 1;
			y_now--;
		}
		int y_d = y_now - y_birth;

		// Result order is {direction flag, years, months, days}.
		return new int[] { future ? 1 : 0, y_d, m_d, d_d };
	}

	/**
	 * judge yesterday Date paramDate
	 * 
	 * @throws ParseException
	 **/

	public static boolean judgeYesterday(Date paramDate) throws ParseException {
		// True when paramDate falls strictly within the 24 hours before today's local midnight.
		boolean resultValue = false;
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String starString = formatter.format(date);
		Date nowdate = formatter.parse(starString);
		if ((nowdate.getTime() - paramDate.getTime() > 0)
				&& (nowdate.getTime() - paramDate.getTime() < 24 * 60 * 60 * 1000)) {
			resultValue = true;
		}
		return resultValue;
	}

	/**
	 * judge today Date paramDate
	 * 
	 * @throws ParseException
	 **/
	public static boolean judgeToday(Date paramDate) throws ParseException {
		// True when paramDate falls strictly within the 24 hours after today's local midnight;
		// midnight itself counts as neither today nor yesterday.
		boolean resultValue = false;
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String starString = formatter.format(date);
		Date nowdate = formatter.parse(starString);
		if ((nowdate.getTime() - paramDate.getTime() > -24 * 60 * 60 * 1000)
				&& (nowdate.getTime() - paramDate.getTime() < 0)) {
			resultValue = true;
		}
		return resultValue;
	}

	/**
	 * date to string
	 **/

	public static String converDatetoString(Date d, int kind) {
		String result = "";
		if (d == null)
			return "";
		else {
			SimpleDateFormat time = null;
			// Codes 0 and -1 share the full pattern; unknown codes fall back to the date-only
			// pattern used by 6.
			switch (kind) {
			case 0:
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				break;
			case -1:
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				break;
			case -2:
				time = new SimpleDateFormat("MM-dd HH:mm");
				break;
			case -3:
				time = new SimpleDateFormat("yyMMddHHmmss");
				break;
			case 4:
				time = new SimpleDateFormat("yyyy");
				break;
			case 13:
				time = new SimpleDateFormat("mm:ss");
				break;
			case 3:
				time = new SimpleDateFormat("MM-dd");
				break;
			case 6:
				time = new SimpleDateFormat("yyyy-MM-dd");
				break;
			case 12:
				time = new SimpleDateFormat("HH:mm");
				break;
			case -5:
				time = new SimpleDateFormat("d");
				break;
			case -6:
				time = new SimpleDateFormat("y");
				break;
			default:
				time = new SimpleDateFormat("yyyy-MM-dd");
				break;

			}
			time.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			result = time.format(d);
		}
		return result;

	}

	// 将字符串处理成日期类型
	public static Date coverStringToDate(String str) {
		// Parses in the device's default zone and returns null for null or unparsable input,
		// because every exception is swallowed.
		Date d = null;
		try {
			String formateString = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(formateString);
			d = sdf.parse(str);
		} catch (Exception e) {
		}
		return d;
	}

	public static Date coverStringToDateTime(String str) {
		Date d = null;
		try {
			String formateString = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(formateString);
			d = sdf.parse(str);
		} catch (Exception e) {
		}
		return d;
	}
}
