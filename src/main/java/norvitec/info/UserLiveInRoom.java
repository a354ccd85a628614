/*
 * Describes one member of a live room and travels between Android components as a Parcelable. A
 * packed int state word carries the bits read by isShow, isForbit and isLeaving, which the flag
 * methods test and change one bit at a time. An identity list, held as an untyped object, is
 * scanned by type code to answer isGuiZu, isLiangHao, isXiaoShou and the other type checks, and to
 * find the highest level for type 9. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order; the identity list and level map are not written, so a copy rebuilt
 * from a parcel answers every identity query with false or 0.
 */
package norvitec.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 用户信息
 */
public class UserLiveInRoom implements Parcelable {

    private long mUserId;
    private String mUserNickName;
    private short mPhotoNum;
    private int mUserBaseLevel;
    private int mUserLevel;
    private int mAnchorBaseLevel;
    private int mAnchorLevel;

    private boolean isRobot;
    /**
     * Bit flags: 0x01 is tested by isForbit, 0x02 set makes isShow return false, and 0x4000 is
     * tested by isLeaving; the setters leave other bits untouched.
     */
    private int mState;
    private int mPower;
    private int mLoginSource;
    private short mSex;
    private int consumerank;
    private int miType;
    private int miIdentityCount;
    private int miManageAuth;
    private int miManageLevel;
    /**
     * Scratch map used by getGuiZuLevel to hold the highest-level identity for type 9; each
     * constructor gets a fresh empty map from this initializer.
     */
    private HashMap<Integer, UserIdentityInfo> miLevels = new HashMap<>();

    /**
     * Expected to hold a UserIdentityInfo[]: checkProperty and checkTimeType cast it to Object[]
     * and each element to UserIdentityInfo, and getUserIdentitys casts it to UserIdentityInfo[].
     * No constructor here sets it, and null makes the identity checks return false.
     */
    private Object mlstIdentity;

    //貴族特權
public static final int GUTONG_GUI = 10; // 贵宾等级1
public static final int BAIYIN_GUI = 20; // 贵宾等级2 白银贵宾
public static final int HUANGJIN_GUI = 30; // 贵宾等级3 黄金贵宾
public static final int LANZUAN_GUI = 40; // 贵宾等级4 蓝钻贵宾
public static final int HONGZUAN_GUI = 50; // 贵宾等级5 红钻贵宾
public static final int FENZUAN_GUI = 60; // 贵宾等级6 粉钻贵宾
public static final int ZHIZUN_GUI = 70; // 贵宾等级7 至尊贵宾

    /**
     * 超管
     */
    public static final int MANAGER_CHAOGUAN = 240;
    /**
     * 官方
     */
    public static final int MANAGER_GUANFANG = 230;
    /**
     * 巡管
     */
    public static final int MANAGER_XUNGUAN = 220;
    /**
     * 主播
     */
    public static final int MANAGER_ZHUBO = 90;
    /**
     * 房间管理
     */
    public static final int MANAGER_FANGJIANGUANLI = 80;
    /**
     * 家族房间管理
     */
    public static final int MANAGER_JIAZUGUANLI = 130;
    /**
     * 家族副族长
     */
    public static final int MANAGER_FUJIAZUZHANG = 160;
    /**
     * 家族族长
     */
    public static final int MANAGER_JIAZUZHANG = 170;



    /**
     * Identity type codes compared with getMiType() on each identity; GUIZU_TYPE equals the
     * literal 9 used in getGuiZuLevel.
     */
    private static final int EXPERI_LIANG_TYPE = 63;

    private static final int XIAO_TYPE = 62;

    private static final int LIANG_TYPE = 61;

    private static final int GUIZU_TYPE = 9;

    /**
     * Linear scan that returns true at the first identity whose type equals property; an empty
     * array gives false. Callers check for null first.
     */
    private boolean checkProperty(int property) {
        for (Object identity : (Object[]) mlstIdentity) {
            if (((UserIdentityInfo) identity).getMiType() == property) {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs one identity that matches both the type and the time type; a type match in one element
     * and a time-type match in another does not count.
     */
    private boolean checkTimeType(int property, int timeType) {
        for (Object identity : (Object[]) mlstIdentity) {
            UserIdentityInfo identityInfo = (UserIdentityInfo) identity;
            if (identityInfo.getMiType() == property && identityInfo.getMiTimeType() == timeType) {
                return true;
            }
        }

        return false;
    }


    /**
     * Sets the twelve listed fields; consumerank, the manage fields, miType and the identity list
     * keep their defaults.
     */
    public UserLiveInRoom(long userId,
                          String userNickName,
                          short photoNum, int userBaseLevel,
                          int userLevel,
                          int anchorBaseLevel, int anchorLevel,
                          boolean isRobot, int state, int power,
                          int loginSource, short sex) {
        super();
        this.mUserId = userId;
        this.mUserNickName = userNickName;
        this.mPhotoNum = photoNum;
        this.mUserBaseLevel = userBaseLevel;
        this.mUserLevel = userLevel;
        this.mAnchorBaseLevel = anchorBaseLevel;
        this.mAnchorLevel = anchorLevel;
        this.isRobot = isRobot;
        this.mState = state;
        this.mPower = power;
        this.mLoginSource = loginSource;
        this.mSex = sex;
    }

    public UserLiveInRoom(long userId, String userNickName,
                          short photoNum) {
        super();
        this.mUserId = userId;
        this.mUserNickName = userNickName;
        this.mPhotoNum = photoNum;
    }

    public UserLiveInRoom() {
        super();
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public void setUserNickName(String userNickName) {
        this.mUserNickName = userNickName;
    }

    public short getPhotoNum() {
        return mPhotoNum;
    }

    public void setPhotoNum(short photoNum) {
        this.mPhotoNum = photoNum;
    }

    public int getUserBaseLevel() {
        return mUserBaseLevel;
    }

    public void setUserBaseLevel(int userBaseLevel) {
        this.mUserBaseLevel = userBaseLevel;
    }

    public int getUserLevel() {
        return this.mUserLevel;
    }

    public void setUserLevel(int userLevel) {
        this.mUserLevel = userLevel;
    }

    public int getAnchorBaseLevel() {
        return this.mAnchorBaseLevel;
    }

    public void setAnchorBaseLevel(int anchorBaseLevel) {
        this.mAnchorBaseLevel = anchorBaseLevel;
    }

    public int getAnchorLevel() {
        return this.mAnchorLevel;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.mAnchorLevel = anchorLevel;
    }

    public boolean isRobot() {
        return isRobot;
    }

    public void setRobot(boolean isRobot) {
        this.isRobot = isRobot;
    }

    public int getState() {
        return this.mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getPower() {
        return this.mPower;
    }

    public void setPower(int power) {
        this.mPower = power;
    }

    public int getLoginSource() {
        return this.mLoginSource;
    }

    public void setLoginSource(int loginSource) {
        this.mLoginSource = loginSource;
    }

    public short getSex() {
        return this.mSex;
    }

    public void setSex(short sex) {
        this.mSex = sex;
    }

    public int getConsumerank() {
        return consumerank;
    }

    public void setConsumerank(int consumerank) {
        this.consumerank = consumerank;
    }

    public int getMiManageLevel() {
        return miManageLevel;
    }

    public void setMiManageLevel(int miManageLevel) {
        this.miManageLevel = miManageLevel;
    }

    public int getMiType() {
        return miType;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in later identity
     * checks; returns null when no list is set.
     */
    public UserIdentityInfo[] getUserIdentitys() {
        return (UserIdentityInfo[]) mlstIdentity;
    }

    /**
     * Bit 0x02 set means hidden: mState 3 gives 3 & 2 = 2, so false; mState 1 gives 0, so true.
     */
    public boolean isShow() {
        return (mState & 0x02) != 0x02;
    }

    /**
     * Inverse of isShow: false sets bit 0x02 and true clears it, keeping the other bits of mState.
     */
    public void setShowState(boolean is_show) {
        if (!is_show) {
            mState |= 0x02;
        } else {
            mState &= ~0x02;
        }
    }

    /**
     * Tests only bit 0x01; mState 0x4003 returns true.
     */
    public boolean isForbit() {
        return (mState & 0x01) == 1;
    }

    public void setForbit(boolean is_forbit) {
        if (is_forbit) {
            mState |= 0x01;
        } else {
            mState &= ~0x01;
        }
    }

    /**
     * Bit 0x4000 is 16384; no method here sets it on its own, so it changes only through the
     * constructors, setState or the parcel.
     */
    public boolean isLeaving() {
        return (mState & 0x4000) == 0x4000;
    }

    /**
     * True only when one identity of type 9 also has time type 5.
     */
    public boolean isExperiGuiZu() {
        return mlstIdentity != null ? checkTimeType(GUIZU_TYPE, 5) : false;
    }

    public boolean isExperiLiangHao() {
        return mlstIdentity != null ? checkProperty(EXPERI_LIANG_TYPE) : false;
    }

    public boolean isXiaoShou() {
        return mlstIdentity != null ? checkProperty(XIAO_TYPE) : false;
    }

    public boolean isLiangHao() {
        return mlstIdentity != null ? checkProperty(LIANG_TYPE) : false;
    }

    /**
     * Strict comparison: power 40 returns false and 41 returns true; every MANAGER_ constant is
     * above 40.
     */
    public boolean isRoomManager(){
        return mPower > 40;
    }

    public boolean isGuiZu(){
        return mlstIdentity != null ? checkProperty(GUIZU_TYPE) : false;
    }

    /**
     * Clears the map entry for type 9 first so a maximum from an earlier call can't carry over,
     * then keeps the type-9 identity with the highest level, the first one winning ties. The
     * result is returned only if it equals one of the seven level constants; a missing list, no
     * type-9 identity or any other level gives 0. For type-9 levels 20 and 50 the answer is 50;
     * for 20 and 55 it is 0.
     */
    public int getGuiZuLevel(){
        int keytype = 9;
        miLevels.put(keytype, null);
        if (mlstIdentity != null) {
            for (Object identity : (Object[]) mlstIdentity) {
                UserIdentityInfo temp = (UserIdentityInfo) identity;
                switch (temp.getMiType()) {
                    case 9:
                        UserIdentityInfo max = miLevels.get(9);
                        if (max == null) {
                            miLevels.put(9, temp);
                        } else {
                            if (temp.getMiLevel() > max.getMiLevel()) {
                                miLevels.put(9, temp);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

            UserIdentityInfo max_identity = miLevels.get(9);
            if (max_identity != null) {
                int max_identity_level = max_identity.getMiLevel();
                if (max_identity_level == GUTONG_GUI) {
                    return GUTONG_GUI;
                } else if (max_identity_level == BAIYIN_GUI) {
                    return BAIYIN_GUI;
                } else if (max_identity_level == HUANGJIN_GUI) {
                    return HUANGJIN_GUI;
                } else if (max_identity_level == LANZUAN_GUI) {
                    return LANZUAN_GUI;
                } else if (max_identity_level == HONGZUAN_GUI) {
                    return HONGZUAN_GUI;
                } else if (max_identity_level == FENZUAN_GUI) {
                    return FENZUAN_GUI;
                } else if (max_identity_level == ZHIZUN_GUI) {
                    return ZHIZUN_GUI;
                }
            }
        }

        return 0;
    }

    /**
     * Uses the low 32 bits of the ID: 0x100000005 gives 5.
     */
    @Override
    public int hashCode() {
        return (int) mUserId;
    }

    @Override
    public String toString() {
        return "UserLiveInRoom{" +
                "mUserId=" + mUserId +
                ", mUserNickName='" + mUserNickName + '\'' +
                ", mPhotoNum=" + mPhotoNum +
                ", mUserBaseLevel=" + mUserBaseLevel +
                ", mUserLevel=" + mUserLevel +
                ", mAnchorBaseLevel=" + mAnchorBaseLevel +
                ", mAnchorLevel=" + mAnchorLevel +
                ", isRobot=" + isRobot +
                ", mState=" + mState +
                ", mPower=" + mPower +
                ", mLoginSource=" + mLoginSource +
                ", mSex=" + mSex +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format the Parcel constructor reads back; adding or moving a
     * field needs the same change there. The short photo number and sex are written as ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mUserId);
        dest.writeString(this.mUserNickName);
        dest.writeInt(this.mUserBaseLevel);
        dest.writeInt(this.mUserLevel);
        dest.writeInt(this.mAnchorBaseLevel);
        dest.writeInt(this.mAnchorLevel);
        dest.writeByte(this.isRobot ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mState);
        dest.writeInt(this.mPower);
        dest.writeInt(this.mLoginSource);
        dest.writeInt(this.consumerank);
        dest.writeInt(this.miManageLevel);
        dest.writeInt(this.miManageAuth);
        dest.writeInt(this.miIdentityCount);
        dest.writeInt(this.miType);
        dest.writeInt(this.mPhotoNum);
        dest.writeInt(this.mSex);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; photo number and sex come back as ints and
     * are narrowed to short, which loses nothing because they were shorts when written.
     */
    protected UserLiveInRoom(Parcel in) {
        this.mUserId = in.readLong();
        this.mUserNickName = in.readString();
        this.mUserBaseLevel = in.readInt();
        this.mUserLevel = in.readInt();
        this.mAnchorBaseLevel = in.readInt();
        this.mAnchorLevel = in.readInt();
        this.isRobot = in.readByte() != 0;
        this.mState = in.readInt();
        this.mPower = in.readInt();
        this.mLoginSource = in.readInt();
        this.consumerank = in.readInt();
        this.miManageLevel = in.readInt();
        this.miManageAuth = in.readInt();
        this.miIdentityCount = in.readInt();
        this.miType = in.readInt();
        this.mPhotoNum = (short) in.readInt();
        this.mSex = (short) in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a parcel;
     * newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<UserLiveInRoom> CREATOR = new Parcelable.Creator<UserLiveInRoom>() {
        @Override
        public UserLiveInRoom createFromParcel(Parcel source) {
            return new UserLiveInRoom(source);
        }

        @Override
        public UserLiveInRoom[] newArray(int size) {
            return new UserLiveInRoom[size];
        }
    };
}
