/*
 * Holds one user's profile and presence data as a serializable value object: ID, nickname, avatar
 * number, power, state word, VIP level, mute state, login source, ranking counts and a set of
 * boolean flags. Equality and hashing depend only on the user ID, so instances can act as keys in
 * hash-based collections and a newer record for the same user matches an older one. Apart from the
 * constructors, equals, hashCode, toString and a nibble helper, each method gets or sets one field
 * with no checks.
 */
package norvitec.info;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * 用户ID
     */
    private long m_i64UserID;
    /**
     * 用户昵称
     */
    private String mpszNickName;
    /**
     * 头像id
     */
    private int mwPhotoNum;
    /**
     * 用户权限
     */
    private short mbyPower;
    /**
     * 用户状态
     */
    private long mlUserState;

    /**
     * VIP level, stored as passed to the constructor or setMiVipLevel; no range is enforced.
     */
    private int miVipLevel;
    /**
     * 禁言状态
     */
    private short mbyVoiceState;
    
    /**
     * 用户登陆来源
     */
    private byte mbyLoginSource;
    /**
     * 点赞用户数
     */
	private long applaudCount;
	/**
	 * 宝宝榜顺位
	 */
	private long babyCount;
	/**
	 * 擂台大师榜顺位
	 */
	private long masterCount;
	/**
	 * 财神榜顺位
	 */
	private long wealthGodCount;
	/**
	 * 主播职业信息
	 */
	private UserProfessionInfo userProfession;

	//接类女片友
	private boolean isPeer;

	//接类女片友等级
	private int peerLevel;

	/**
	 * 用户是否有视频
	 */
    private boolean isHaveVideo;
	/**
	 * 是否隐身
	 */
    private boolean isHide;
	/**
	 * 隐身是否改变
	 */
    private boolean isHideChange;


	private long lastChat; //最后一次私聊该用户的时间

	//是否是官方房间系列号
	private boolean isGad;

    // 是否允许公聊
    private boolean isPublicChat;

    // 是否允许私聊
    private boolean isPrivateChat;

	// 是否是离开状态
	private boolean isLeave;

	//是否是销售
	private boolean isSeller;

	// 是否是主播特权状态
	private boolean isPrivate;

    //最后一次展示的时间
    private long lastShowTime;

	/**
	 * Takes narrower parameter types and widens them: the short photo number becomes an int, byte
	 * power and voice state become shorts, and the int state becomes a long. Widening keeps the
	 * sign, so a byte power of (byte) 0x90 is stored as -112, not 144. Ranking counts, flags,
	 * profession and times stay at their defaults (0, false, null) until set.
	 */
	public UserInfo(long m_i64UserID, String mpszNickName, short mwPhotoNum,
			byte mbyPower, int mlUserState, int miVipLevel, byte mbyVoiceState, byte mbyLoginSource) {
		super();
		this.m_i64UserID = m_i64UserID;
		this.mpszNickName = mpszNickName;
		this.mwPhotoNum = mwPhotoNum;
		this.mbyPower = (short) mbyPower;
		this.mlUserState = mlUserState;
		this.miVipLevel = miVipLevel;
		this.mbyVoiceState = (short) mbyVoiceState;
		this.mbyLoginSource = mbyLoginSource;
	}



	/**
	 * Leaves every field at its default, with user ID 0; callers fill it in through the setters.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * Returns the upper four bits of the byte as a value from 0 to 15. The byte is sign-extended
	 * to int before the shift, so the mask is needed: for (byte) 0xA5 the shift gives 0x0FFFFFFA
	 * and the mask leaves 0x0A, which is 10.
	 */
	public byte obtainH8(byte mcNumber) {
		return (byte) ((mcNumber >>> 4) & 0x0F);
	}
	
    public boolean isGad() {
		return isGad;
	}

	public void setGad(boolean isGad) {
		this.isGad = isGad;
	}

	public long getApplaudCount() {
		return applaudCount;
	}


	public void setApplaudCount(long applaudCount) {
		this.applaudCount = applaudCount;
	}

	public long getBabyCount() {
		return babyCount;
	}

	public void setBabyCount(long babyCount) {
		this.babyCount = babyCount;
	}

	public long getMasterCount() {
		return masterCount;
	}

	public void setMasterCount(long masterCount) {
		this.masterCount = masterCount;
	}

	public long getWealthGodCount() {
		return wealthGodCount;
	}

	public void setWealthGodCount(long wealthGodCount) {
		this.wealthGodCount = wealthGodCount;
	}

	/**
	 * Two records are equal when their user IDs match; nickname, state and every other field are
	 * ignored. This keeps it consistent with hashCode, which also depends only on the ID.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && this.m_i64UserID == ((UserInfo) o).m_i64UserID) {
			return true;
		}
		return false;
	}

	/**
	 * Folds the 64-bit ID into 32 bits by XOR-ing its high half into its low half, the same mix
	 * java.lang.Long uses. For ID 0x100000002 the result is 1 ^ 2 = 3.
	 */
	@Override
	public int hashCode() {
		return (int) (m_i64UserID ^ (m_i64UserID >>> 32));
	}

	public long getM_i64UserID() {
		return this.m_i64UserID;
	}

	/**
	 * @return the mpszNickName
	 */
	public String getMpszNickName() {
		return mpszNickName;
	}
	
	public int getMwPhotoNum() {
		return mwPhotoNum;
	}

	public short getMbyPower() {
		return this.mbyPower;
	}

	public long getMlUserState() {
		return this.mlUserState;
	}

	public int getMiVipLevel() {
		return this.miVipLevel;
	}
	
	public short getMbyVoiceState() {
		return this.mbyVoiceState;
	}

	public byte getMbyLoginSource() {
		return this.mbyLoginSource;
	}
	
	public void setM_i64UserID(long m_i64UserID) {
		this.m_i64UserID = m_i64UserID;
	}

	/**
	 * @param mpszNickName the mpszNickName to set
	 */
	public void setMpszNickName(String mpszNickName) {
		this.mpszNickName = mpszNickName;
	}

	public void setMwPhotoNum(int mwPhotoNum) {
		this.mwPhotoNum = mwPhotoNum;
	}

	/**
	 * Accepts the full short range, wider than the byte the constructor takes.
	 */
	public void setMbyPower(short mbyPower) {
		this.mbyPower = mbyPower;
	}

	public void setMlUserState(long mlUserState) {
		this.mlUserState = mlUserState;
	}

	public void setMiVipLevel(int miVipLevel) {
		this.miVipLevel = miVipLevel;
	}

	public void setMbyVoiceState(short mbyVoiceState) {
		this.mbyVoiceState = mbyVoiceState;
	}

	public void setMbyLoginSource(byte mbyLoginSource) {
		this.mbyLoginSource = mbyLoginSource;
	}

	

	public boolean isHaveVideo() {
		return isHaveVideo;
	}

	public void setHaveVideo(boolean isHaveVideo) {
		this.isHaveVideo = isHaveVideo;
	}

	public boolean isHide() {
		return isHide;
	}
	

    public UserProfessionInfo getUserProfession() {
		return userProfession;
	}

	public void setUserProfession(UserProfessionInfo userProfession) {
		this.userProfession = userProfession;
	}

	public void setLastChat(long lastChat){
    	this.lastChat = lastChat;
    }
    
    public long getLastChat(){
    	return this.lastChat;
    }

	public boolean isPeer() {
		return isPeer;
	}

	public void setPeer(boolean isPeer) {
		this.isPeer = isPeer;
	}


	public int getPeerLevel() {
		return peerLevel;
	}

	public void setPeerLevel(int peerLevel) {
		this.peerLevel = peerLevel;
	}

	public boolean isHideChange() {
		return isHideChange;
	}

	public void setHideChange(boolean isHideChange) {
		this.isHideChange = isHideChange;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

    public boolean isPublicChat() {
        return isPublicChat;
    }

    public void setPublicChat(boolean isPublicChat) {
        this.isPublicChat = isPublicChat;
    }

    public boolean isPrivateChat() {
        return isPrivateChat;
    }

    public void setPrivateChat(boolean isPrivateChat) {
        this.isPrivateChat = isPrivateChat;
    }

	public boolean isLeave() {
		return isLeave;
	}

	/**
	 * Stores the argument as is: passing true marks the user as leaving.
	 */
	public void setLeave(boolean is_show) {
		this.isLeave = is_show;
	}

	public boolean isSeller() {
		return isSeller;
	}

	public void setSeller(boolean isSeller) {
		this.isSeller = isSeller;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    /**
     * Lists every field, including the nested profession record through its own toString; a null
     * nickname or profession prints as "null".
     */
    @Override
	public String toString() {
		return "UserInfo [m_i64UserID=" + m_i64UserID + ", mpszNickName="
				+ mpszNickName + ", mwPhotoNum=" + mwPhotoNum + ", mbyPower="
				+ mbyPower + ", mlUserState=" + mlUserState + ", miVipLevel="
				+ miVipLevel + ", mbyVoiceState=" + mbyVoiceState
				+ ", mbyLoginSource=" + mbyLoginSource + ", applaudCount="
				+ applaudCount + ", babyCount=" + babyCount + ", masterCount="
				+ masterCount + ", wealthGodCount=" + wealthGodCount
				+ ", userProfession=" + userProfession + ", isPeer=" + isPeer
				+ ", peerLevel=" + peerLevel + ", isHaveVideo=" + isHaveVideo
				+ ", isHide=" + isHide + ", isHideChange=" + isHideChange
				+ ", lastChat=" + lastChat + ", isGad=" + isGad
				+ ", isPublicChat=" + isPublicChat + ", isPrivateChat="
				+ isPrivateChat + ", isLeave=" + isLeave + ", isSeller="
				+ isSeller + ", isPrivate=" + isPrivate + ", lastShowTime="
				+ lastShowTime + "]";
	}

}
