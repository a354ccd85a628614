package com.brirovio.sina.libcommon.zhiboentity;

/**
 * One row of the follow and fans lists: the user's info, whether the local user follows them, and
 * their fans count (-1 until loaded; the list hides a negative count).
 */
public class UserInfoFans {

    private UserInfo info;
    private boolean guanzhu;
    private int fansCount = -1;

    public UserInfoFans() {
    }

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public boolean isGuanzhu() {
        return guanzhu;
    }

    public void setGuanzhu(boolean guanzhu) {
        this.guanzhu = guanzhu;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }
}
