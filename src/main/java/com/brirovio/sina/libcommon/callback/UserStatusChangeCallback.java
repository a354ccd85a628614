/*
 * A single-method callback that passes a user id and a byte state each time a status changes.
 */
package com.brirovio.sina.libcommon.callback;

public interface UserStatusChangeCallback {
	public void onUserStatusChanged(long uid, byte state);
}
