package com.brirovio.sina.libcommon.sroom;

import com.brirovio.sina.libcommon.callback.OBaseProcessCallback;

//底层回调回来的业务逻辑处理，单例
/**
 * Kernel callbacks of the OMG base service. RoomMsgCallback methods forward to
 * {@code _roomMsgCallback} (RoomInBin); OBaseProcessCallback methods forward to
 * {@link #_oBaseProcessCallback}, which nothing sets yet, so they are dropped for now.
 */
public class OBaseProcess extends RoomProcess implements OBaseProcessCallback {

    private static OBaseProcess g_obase;

    public volatile OBaseProcessCallback _oBaseProcessCallback;

    public static synchronized OBaseProcess getInstance() {
        if (g_obase == null) {
            g_obase = new OBaseProcess();
        }
        return g_obase;
    }

    @Override
    public void onDisconnected() {
        OBaseProcessCallback cb = _oBaseProcessCallback;
        if (cb != null) {
            cb.onDisconnected();
        }
    }

    @Override
    public void onStatusUpdate(byte type, byte status, long userid) {
        OBaseProcessCallback cb = _oBaseProcessCallback;
        if (cb != null) {
            cb.onStatusUpdate(type, status, userid);
        }
    }

    @Override
    public void onRoomEvent(byte code, long id, String name, byte mode, String msg) {
        OBaseProcessCallback cb = _oBaseProcessCallback;
        if (cb != null) {
            cb.onRoomEvent(code, id, name, mode, msg);
        }
    }

    @Override
    public void onErrorMessage(byte type, String msg) {
        OBaseProcessCallback cb = _oBaseProcessCallback;
        if (cb != null) {
            cb.onErrorMessage(type, msg);
        }
    }

    @Override
    public void onBatchData(long count, int time, Object[] data, int flags) {
        OBaseProcessCallback cb = _oBaseProcessCallback;
        if (cb != null) {
            cb.onBatchData(count, time, data, flags);
        }
    }

    @Override
    public void onRoomDetailsReceived(long roomid, String name, int icon, boolean is_private, int show_type,
                                      int vip_in, byte battery, byte allow_redpacket, byte isMobile, String ip,
                                      String pushurl, String highpullurl, String lowpullurl, String bestpullurl) {
        OBaseProcessCallback cb = _oBaseProcessCallback;
        if (cb != null) {
            cb.onRoomDetailsReceived(roomid, name, icon, is_private, show_type, vip_in, battery, allow_redpacket,
                    isMobile, ip, pushurl, highpullurl, lowpullurl, bestpullurl);
        }
    }
}
