/*
 * Holds the same core user data as UserInfo in narrower types: power and mute state as bytes, the
 * state word as an int and the avatar number as a short. Equality and hashing depend only on the
 * user ID, so instances can key hash-based collections. Apart from the constructors, equals,
 * hashCode, toString and a nibble helper, each method gets or sets one field without checks.
 */
package norvitec.info;

import java.io.Serializable;

public class UserInfo2 implements Serializable{

	/**
	 * 用户ID
	 */
	private long m_i64UserID;
	/**
	 * 用户登陆来源
	 */
	private byte mbyLoginSource;
	/**
	 * 用户权限
	 */
	private byte mbyPower;
	/**
	 * 禁言状态
	 */
	private byte mbyVoiceState;
	
	/**
	 * VIP level, stored unchanged; no range is enforced.
	 */
	private int miVipLevel;	 
	 
	/**
	 * 用户状态
	 */
	private int mlUserState;
	/**
	 * 用户昵称
	 */
	private String mpszNickName;
	/**
	 * 头像id
	 */
	private short mwPhotoNum;
	
	//接类女片友
    private boolean isPeer;
    
    //接类女片友等级
    private int peerLevel;

	/**
	 * 是否隐身
	 */
	private boolean isHide;

    private boolean isLeave;
    
    private long lastChat; //最后一次私聊该用户的时间
    
    //是否是官方房间系列号
    private boolean isGad;
    
    //是否有视频
    private boolean isHaveVideo;
    
    //是否是改变隐身信息的
    private boolean isHideChange;
    
    //是否是销售
    private boolean isSeller;
    
    // 是否允许公聊
    private boolean isPublicChat;
    
    private boolean isPrivateChat; // 是否允许私聊
	
	/**
	 * Stores each argument without conversion, since the fields use the same types as the
	 * parameters; a byte power keeps its byte type here. Every flag, peer value and lastChat stays
	 * at its default until set.
	 */
	public UserInfo2(long m_i64UserID, String mpszNickName, short mwPhotoNum,
			byte mbyPower, int mlUserState, int miVipLevel, byte mbyVoiceState, byte mbyLoginSource) {
		super();
		this.m_i64UserID = m_i64UserID;
		this.mpszNickName = mpszNickName;
		this.mwPhotoNum = mwPhotoNum;
		this.mbyPower = mbyPower;
		this.mlUserState = mlUserState;
		this.miVipLevel = miVipLevel;
		this.mbyVoiceState = mbyVoiceState;
		this.mbyLoginSource = mbyLoginSource;
	}
	
	

	public UserInfo2() {
		super();
	}

	/**
	 * Returns the upper four bits of the byte, 0 to 15; the mask removes the sign bits that the
	 * shift brings in, so (byte) 0xF3 gives 15 rather than -1.
	 */
	public byte obtainH8(byte mcNumber) {
		return (byte) ((mcNumber >>> 4) & 0x0F);
	}

	/**
	 * Matches records only by user ID, which keeps it consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && this.m_i64UserID == ((UserInfo2) o).m_i64UserID) {
			return true;
		}
		return false;
	}

	/**
	 * XORs the high 32 bits of the ID into the low 32, so IDs that fit in 31 bits hash to their
	 * own value; ID 7 hashes to 7.
	 */
	@Override
	public int hashCode() {
		return (int) (m_i64UserID ^ (m_i64UserID >>> 32));
	}
	
	
	 public void setLastChat(long lastChat){
    	this.lastChat = lastChat;
    }
    
    public long getLastChat(){
    	return this.lastChat;
    }
	

	public byte getMbyLoginSource() {
		return mbyLoginSource;
	}



	public void setMbyLoginSource(byte mbyLoginSource) {
		this.mbyLoginSource = mbyLoginSource;
	}



    public boolean isLeave() {
        return isLeave;
    }

    /**
     * Stores the argument as is: true marks the user as leaving.
     */
    public void setLeave(boolean is_show) {
        this.isLeave = is_show;
    }


	public long getM_i64UserID() {
		return m_i64UserID;
	}



	public int getMiVipLevel() {
		return miVipLevel;
	}



	public void setMiVipLevel(int miVipLevel) {
		this.miVipLevel = miVipLevel;
	}



	public boolean isHide() {
		return isHide;
	}



	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}



	public boolean isHaveVideo() {
		return isHaveVideo;
	}



	public void setHaveVideo(boolean isHaveVideo) {
		this.isHaveVideo = isHaveVideo;
	}



	public boolean isHideChange() {
		return isHideChange;
	}



	public void setHideChange(boolean isHideChange) {
		this.isHideChange = isHideChange;
	}



	public byte getMbyPower() {
		return mbyPower;
	}



	public void setMbyPower(byte mbyPower) {
		this.mbyPower = mbyPower;
	}



	public byte getMbyVoiceState() {
		return mbyVoiceState;
	}



	public void setMbyVoiceState(byte mbyVoiceState) {
		this.mbyVoiceState = mbyVoiceState;
	}



	public int getMlUserState() {
		return mlUserState;
	}



	public void setMlUserState(int mlUserState) {
		this.mlUserState = mlUserState;
	}



	public String getMpszNickName() {
		return mpszNickName;
	}



	public void setMpszNickName(String mpszNickName) {
		this.mpszNickName = mpszNickName;
	}



	public void setM_i64UserID(long m_i64UserID) {
		this.m_i64UserID = m_i64UserID;
	}


	public short getMwPhotoNum() {
		return mwPhotoNum;
	}


	public void setMwPhotoNum(short mwPhotoNum) {
		this.mwPhotoNum = mwPhotoNum;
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



	public boolean isGad() {
		return isGad;
	}



	public void setGad(boolean isGad) {
		this.isGad = isGad;
	}



	public boolean isSeller() {
		return isSeller;
	}



	public void setSeller(boolean isSeller) {
		this.isSeller = isSeller;
	}



	public boolean isPublicChat() {
		return isPublicChat;
	}



	public void setPublicChat(boolean isPublicChat) {
		this.isPublicChat = isPublicChat;
	}



	/**
	 * Prints only the eight constructor fields; flags, peer data and lastChat are left out.
	 */
	@Override
	public String toString() {
		return "UserInfo [m_i64UserID=" + m_i64UserID + ", mbyLoginSource="
				+ mbyLoginSource + ", mbyPower=" + mbyPower
				+ ", mbyVoiceState=" + mbyVoiceState + ", miVipLevel="
				+ miVipLevel + ", mlUserState=" + mlUserState
				+ ", mpszNickName=" + mpszNickName + ", mwPhotoNum="
				+ mwPhotoNum + "]";
	}



	public boolean isPrivateChat() {
		return isPrivateChat;
	}



	public void setPrivateChat(boolean isPrivateChat) {
		this.isPrivateChat = isPrivateChat;
	}
	
	
	
}
