package com.brirovio.sina.libcommon.info;

import java.io.Serializable;

/**
 * One management right of a user (Gson item of "manage" in the user info and login replies).
 * miLevel is the manage level: 80 room manager, 90 anchor, 130 family room manager, 160 deputy
 * family head, 170 family head, 220 patrol, 230 official, 240 super manager. mi64RoomId is the room
 * the right belongs to, 0 for a right that holds in every room.
 */
public class ManageInfo implements Serializable {
	/** Bit this entry adds to the identity mask sent with chat requests, after the identity bits 1..16. */
	public static final long MANAGE_POSITION = 32;

	public int miType;
	public int miLevel;
	public long mi64RoomId;

	public ManageInfo() {
	}

	public int getMiLevel() {
		return miLevel;
	}

	/**
	 * The identity-mask bit of this right in the given room: {@link #MANAGE_POSITION} when the entry has a
	 * level and belongs to that room (or to every room), otherwise 0.
	 */
	public long getIdentiyPostion(long roomId) {
		if (miLevel <= 0) {
			return 0;
		}
		if (mi64RoomId != 0 && mi64RoomId != roomId) {
			return 0;
		}
		return MANAGE_POSITION;
	}
}
