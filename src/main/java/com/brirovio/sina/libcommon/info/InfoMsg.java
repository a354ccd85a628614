package com.brirovio.sina.libcommon.info;

import java.util.List;
import java.util.UUID;

import norvitec.info.UserLiveInRoom;

/**
 * One line of the room chat list (chat, broadcast, enter, like, gift, system and red-packet rows).
 * byChatType: 0 chat/enter, 1 broadcast, 2 anchor left, 16 VIP, 64 voice, -1 gag, -2 system/kick,
 * -3 like, -4 gift. The public field {@link #type} picks the row layout (0 normal, 1 red packet).
 */
public class InfoMsg {
	private long ai64From;
	private long ai64To;
	private String apszMood;
	private String apszContrl;
	private String apszContent;
	private byte byChatType;

	private String strNickName;
	private String strNickNameTo;
	private short photoId;
	private int level;
	private int baseLevel;
	private int nLevelRes;
	private int levelIconType;
	private int giftId;
	private int nColor;
	private List<IdentityInfo> fidentity;
	private List<IdentityInfo> tidentity;
	private int source;
	private boolean ifEnterRoom;
	private UserLiveInRoom userLiveInRoom;
	private Object userData;
	private long time;
	private UUID id;

	/** Row layout: 0 a normal chat row, 1 a red-packet row. */
	public int type;

	public InfoMsg() {
	}

	/**
	 * Chat type first, then sender and target ids, then mood and control; the shown text is the last argument.
	 */
	public InfoMsg(byte chatType, long ai64From, long ai64To, String apszMood, String apszContrl, String apszContent) {
		this.byChatType = chatType;
		this.ai64From = ai64From;
		this.ai64To = ai64To;
		this.apszMood = apszMood;
		this.apszContrl = apszContrl;
		this.apszContent = apszContent;
	}

	/**
	 * Full form built from a chat request (CrsChatRQRS.toInfoMsg): the first six as above, then the sender's
	 * photo number and nickname, the target's nickname, colour, gift id, level (the sender's consume level),
	 * level icon type and base level (the sender's consume base level).
	 */
	public InfoMsg(byte chatType, long ai64From, long ai64To, String apszMood, String apszContrl, String apszContent,
			short photoId, String strNickName, String strNickNameTo, int nColor, int giftId, int level,
			int levelIconType, int baseLevel) {
		this(chatType, ai64From, ai64To, apszMood, apszContrl, apszContent);
		this.photoId = photoId;
		this.strNickName = strNickName;
		this.strNickNameTo = strNickNameTo;
		this.nColor = nColor;
		this.giftId = giftId;
		this.level = level;
		this.levelIconType = levelIconType;
		this.baseLevel = baseLevel;
	}

	public long getAi64From() {
		return ai64From;
	}

	public void setAi64From(long ai64From) {
		this.ai64From = ai64From;
	}

	public long getAi64To() {
		return ai64To;
	}

	public String getApszContent() {
		return apszContent;
	}

	public byte getByChatType() {
		return byChatType;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public String getStrNickNameTo() {
		return strNickNameTo;
	}

	public void setStrNickNameTo(String strNickNameTo) {
		this.strNickNameTo = strNickNameTo;
	}

	public short getPhotoId() {
		return photoId;
	}

	public void setPhotoId(short photoId) {
		this.photoId = photoId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getBaseLevel() {
		return baseLevel;
	}

	public void setBaseLevel(int baseLevel) {
		this.baseLevel = baseLevel;
	}

	public int getnLevelRes() {
		return nLevelRes;
	}

	public void setnLevelRes(int nLevelRes) {
		this.nLevelRes = nLevelRes;
	}

	public int getLevelIconType() {
		return levelIconType;
	}

	public void setLevelIconType(int levelIconType) {
		this.levelIconType = levelIconType;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public void setnColor(int nColor) {
		this.nColor = nColor;
	}

	public List<IdentityInfo> getFidentity() {
		return fidentity;
	}

	public void setFidentity(List<IdentityInfo> fidentity) {
		this.fidentity = fidentity;
	}

	public void setTidentity(List<IdentityInfo> tidentity) {
		this.tidentity = tidentity;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public boolean isIfEnterRoom() {
		return ifEnterRoom;
	}

	public void setIsIfEnterRoom(boolean ifEnterRoom) {
		this.ifEnterRoom = ifEnterRoom;
	}

	public UserLiveInRoom getUserLiveInRoom() {
		return userLiveInRoom;
	}

	public void setUserLiveInRoom(UserLiveInRoom userLiveInRoom) {
		this.userLiveInRoom = userLiveInRoom;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setId(UUID id) {
		this.id = id;
	}
}
