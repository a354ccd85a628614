/*
 * A single-method callback that delivers the store-room list as an untyped Object array together
 * with an int state.
 */
package com.brirovio.sina.libcommon.callback;

public interface UserStoreRoomListCallback {
	public void onStoreRoomListReceived(Object[] list, int state);
}
