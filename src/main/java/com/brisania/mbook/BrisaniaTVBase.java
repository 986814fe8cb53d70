package com.brisania.mbook;

import com.brisania.main.BrisaniaBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the baby book screen: BrisaniaBase plus the labels of the calendar strip at its top.
 */
public class BrisaniaTVBase extends BrisaniaBase {

	/**
	 * Label of the calendar strip offset days away from createdDate: the baby's age on that day
	 * (see getBabyYMD), or the date itself as "M月d日" when the birth date is unknown.
	 */
	public CharSequence getBabyTopTime(Date createdDate, Date birthdate, int offset) {
		// No creation date means an empty label.
		if (createdDate == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(createdDate);
		// The offset may be negative. Calendar carries across months and years: March 1 with -1
		// gives the last day of February.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		Date day = calendar.getTime();
		if (birthdate == null) {
			return new SimpleDateFormat("M月d日").format(day);
		}
		return getBabyYMD(day, birthdate, false);
	}
}
