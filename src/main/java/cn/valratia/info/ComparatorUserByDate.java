/*
 * Sorts users by descending getLastChat value: if user2's value is larger the result is 1, placing
 * user1 after it, and equal values give 0.
 */
package cn.valratia.info;

import java.util.Comparator;

import norvitec.info.UserInfo;

public class ComparatorUserByDate implements Comparator {

	private UserInfo user1;
	private UserInfo user2;

	@Override
	public int compare(Object user01, Object user02) {
		int flag;
		user1 = (UserInfo) user01;
		user2 = (UserInfo) user02;
		if (user2.getLastChat() - user1.getLastChat() > 0) {
			flag = 1;
		} else if (user2.getLastChat() - user1.getLastChat() < 0) {
			flag = -1;
		} else {
			flag = 0;
		}
		return flag;
	}
}
