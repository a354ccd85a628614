package com.brirovio.sina.libcommon.utils;

import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateTimeUtil {

	/**
	 * Age in whole years of the logged-in user, from the birthday kept in
	 * AppKernelManager.localUser (year, month 1-12, day). 0 when there is no user or no
	 * birth year, or when the birthday lies in the future.
	 */
	public static int getAge() {
		InfoLocalUser user = AppKernelManager.localUser;
		if (user == null || user.getMwBirthdayYear() <= 0) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - user.getMwBirthdayYear();
		int month = user.getMbyBirthdayMonth();
		int day = user.getMbyBirthdayDay();
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		if (month > 0 && (nowMonth < month || (nowMonth == month && day > 0 && nowDay < day))) {
			age--;
		}
		return Math.max(age, 0);
	}
}
