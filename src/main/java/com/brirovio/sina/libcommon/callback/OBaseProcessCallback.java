/*
 * Declares the callbacks for disconnects, status updates, room events, error messages, batched
 * data and room details. Room details arrive as one flat call of ids, flags and URL strings.
 */
package com.brirovio.sina.libcommon.callback;

public interface OBaseProcessCallback
{
	void onDisconnected();
	void onStatusUpdate(byte type, byte status, long userid);
	void onRoomEvent(byte code, long id, String name, byte mode, String msg);
	void onErrorMessage(byte type, String msg);
	void onBatchData(long count, int time, Object[] data, int flags);
	void onRoomDetailsReceived(long roomid, String name, int icon, boolean is_private, int show_type, int vip_in, byte battery, byte allow_redpacket, byte isMobile, String ip, String pushurl, String highpullurl, String lowpullurl, String bestpullurl);
}
