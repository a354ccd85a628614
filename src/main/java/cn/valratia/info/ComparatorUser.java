/*
 * Sorts UserInfo objects so the local user comes first, then higher getPeerLevel, sellers before
 * non-sellers, higher getMbyPower, higher getMiVipLevel, and finally lower user id. The two cast
 * arguments are kept in fields that each compare call overwrites.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.util.Comparator;

import norvitec.info.UserInfo;

public class ComparatorUser implements Comparator {
	private UserInfo user1;
	private UserInfo user2;

	@Override
	public int compare(Object user01, Object user02) {
		int flag = 1;

		user1 = (UserInfo) user01;
		user2 = (UserInfo) user02;

		if (user1.getM_i64UserID() == user2.getM_i64UserID()) {
			flag = 0;
		} else if (user1.getM_i64UserID() == AppKernelManager.localUser.getAiUserId()) {
			flag = -1;
		} else if (user2.getM_i64UserID() == AppKernelManager.localUser.getAiUserId()) {
			flag = 1;
		} else {
			// 根据权限排序
			flag = user2.getPeerLevel() - user1.getPeerLevel();
			if (flag == 0) {
				flag = ((user2.isSeller() | user1.isSeller()) ? (user2
						.isSeller() & user1.isSeller()) ? 0
						: (user2.isSeller() ? 1 : -1) : 0);

				if (0 == flag) {
					flag = user2.getMbyPower() - user1.getMbyPower();
					if (0 == flag) {
						// 根据VIP等级排序
						flag = user2.getMiVipLevel() - user1.getMiVipLevel();
						if (0 == flag) {
							// Last tie-break never gives 0: ids 7 and 5 give 1, which places 5
							// first.
							if (user1.getM_i64UserID() - user2.getM_i64UserID() > 0) {
								flag = 1;
							} else {
								flag = -1;
							}
						}
					}
				}
			}
		}

		return flag;
	}

}
