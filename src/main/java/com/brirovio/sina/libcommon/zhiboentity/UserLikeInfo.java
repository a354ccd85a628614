/*
 * Keeps one shared map of user ids, created on the first getInst call, whose keys act as a set of
 * ids already seen.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.util.HashMap;

public class UserLikeInfo {


    private HashMap mUserIdList = new HashMap();

    private static UserLikeInfo mUserLike = null;
    private UserLikeInfo() {

    }

    public static UserLikeInfo getInst() {
        if (mUserLike == null)
            mUserLike = new UserLikeInfo();
        return mUserLike;
    }

    public void clear() {
        mUserIdList.clear();
    }

    /**
     * Tests and records in one step: the first call for id 42 returns false and stores it, and
     * later calls return true until clear empties the map.
     */
    public boolean isHasLike(long usrId) {
        boolean isContain = mUserIdList.containsKey(usrId);
        if (!isContain) {
            mUserIdList.put(usrId, null);
        }
        return isContain;
    }
}
