package com.brirovio.sina.libcommon.info;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import norvitec.info.UserInfo;
import norvitec.info.UserLiveInRoom;

/**
 * The room the local user is in (AppKernelManager.localUser.getInfoRoom()): address and password of the
 * room server, the anchor, the room token, and the users present. The user maps are written on the
 * kernel thread and read on the main thread, hence concurrent maps.
 */
public class InfoRoomLocal {
	private long id;
	private String name;
	private String password;
	private String picUrl;
	private int cur_user;
	private int lock;
	private String ip;
	private short port;
	private long anchorId;
	private int ulToken;
	/** Times the room connection was re-established since the last login. */
	private int reconnected;

	/** Users present, by user id (RoomInBin fills it from the user list and enter/leave notices). */
	private final Map<Long, UserLiveInRoom> userLiveMap = new ConcurrentHashMap<Long, UserLiveInRoom>();
	/** Room users by user id as a String. */
	private final Map<String, UserInfo> userMap = new ConcurrentHashMap<String, UserInfo>();

	public InfoRoomLocal() {
	}

	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setCur_user(int cur_user) {
		this.cur_user = cur_user;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public short getPort() {
		return port;
	}

	public void setPort(short port) {
		this.port = port;
	}

	public long getAnchorId() {
		return anchorId;
	}

	public void setAnchorId(long anchorId) {
		this.anchorId = anchorId;
	}

	/** The room token handed back by the anchor login (362). */
	public void setUlToken(int ulToken) {
		this.ulToken = ulToken;
	}

	public Map<Long, UserLiveInRoom> getUserLiveMap() {
		return userLiveMap;
	}

	public Map<String, UserInfo> getUserMap() {
		return userMap;
	}

	/** Resets the reconnect count; called when a fresh room login is prepared. */
	public void clearReconnected() {
		reconnected = 0;
	}

	/** Forgets the users and the room token after leaving the room. */
	public void clear() {
		userLiveMap.clear();
		userMap.clear();
		ulToken = 0;
		reconnected = 0;
	}
}
