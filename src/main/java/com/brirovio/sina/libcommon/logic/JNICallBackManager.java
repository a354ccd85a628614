/*
 * Routes native notifications to listeners stored by integer notify id, and drops some of them
 * first according to the MsgShieldInfo shield settings. enableWithFlags marks the manager enabled
 * and registers it with the room bins, and putListener accepts listeners only while it is enabled,
 * so enable must come first. dispatch checks the shields, looks up the listener and posts its
 * callback to the handler. release undoes all of it: it disables, clears listeners, drops queued
 * callbacks and unregisters from both bins.
 */
package com.brirovio.sina.libcommon.logic;

import android.os.Handler;

import com.brirovio.sina.libcommon.bin.BinManager;
import com.brirovio.sina.libcommon.bin.RoomInBin;
import com.brirovio.sina.libcommon.bin.RoomLoginBin;
import com.brirovio.sina.libcommon.crs.CrsPCHuTongMsgBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSystemNote;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteNew;
import com.brirovio.sina.libcommon.crs.SuperUtilRS;
import com.brirovio.sina.libcommon.zhiboentity.MsgShieldInfo;

import java.util.HashMap;
import java.util.Map;

public class JNICallBackManager {
    /**
     * Guards putListener: set true by enableWithFlags and false by release.
     */
    boolean enabled;//留作效验
    public interface IJNIListner {
        public void onCallback(boolean isSucc, Object object);
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this manager, so
     * every listener callback runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds one listener per notify id; putting a second listener under the same id replaces the
     * first.
     */
    private Map<Integer, IJNIListner> listeners = new HashMap<Integer, IJNIListner>();

    public JNICallBackManager(){
    }

    /**
     * Removing pending callbacks with a null token drops every callback dispatch has queued, so
     * nothing fires after release.
     */
    public void release() {
        enabled = false;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        BinManager.getInstance()._roomInBin.setJniCallBackManager(null, true, false, false);
        BinManager.getInstance()._roomBin.setJniCallBackManager(null);
    }

    /**
     * Removing first makes the put below a plain replace; this adds nothing if the manager is not
     * enabled.
     */
    public void setListener(IJNIListner jniListner) {
        removeListener(Integer.valueOf(RoomInBin.MSG_ROOMIN_BEGINSPEAK));
        putListener(Integer.valueOf(RoomInBin.MSG_ROOMIN_BEGINSPEAK), jniListner);
    }

    /**
     * Does nothing when no listener is registered under the id.
     */
    public void removeListener(Integer notifyid) {
        if (listeners.containsKey(notifyid)) {
            listeners.remove(notifyid);
        }
    }

    /**
     * Drops the given listener from every id it is registered under.
     */
    public void removeListener(IJNIListner listner) {
        // Matching uses equals, and removing through the values view removes the entries from the
        // map itself.
        listeners.values().removeAll(java.util.Collections.singleton(listner));
    }

    public void enable(boolean speaker){
        enableWithFlags(speaker,true, false);
    }

    /**
     * Enabling before registering listeners matters: connectRoom and switchRoom call this first so
     * their putListener calls are not refused.
     */
    public void enableWithFlags(boolean speaker, boolean vedioenable, boolean svrvideo){
        enabled = true;
        //仅在登录房间时设置jnicallbackmanager
        BinManager.getInstance()._roomInBin.setJniCallBackManager(this, speaker, vedioenable, svrvideo);
        BinManager.getInstance()._roomBin.setJniCallBackManager(this);
    }

    public boolean putListener(Integer notifyid, IJNIListner listner){
        // A listener offered while disabled is dropped and false is returned.
        if(!enabled)return false;
        // Returns true only when no listener was stored under the id before, and false when one
        // was replaced.
        return listeners.put(notifyid, listner) == null ? true : false;
    }

    /**
     * Returns true when a listener entry exists for the id and the message passed the shields,
     * false when it was shielded or nobody listens. The callback runs later on the handler thread,
     * not inside this call.
     */
    public boolean dispatch(final Integer notifyid,final Object object,final boolean isSuc){
        // 是否需要检查超级弹幕屏蔽 / 系统消息屏蔽
        boolean checkSuperDanmu = false;
        boolean checkSystem = false;
        // Gift messages stop here when gift shielding is on. Super danmu messages go through the
        // danmu check below, and system notes go through the system check.
        switch (notifyid){
        case RoomInBin.MSG_ROOMIN_GIFTNOTIFY:
        case SuperUtilRS.CRS_MSG:
            if(MsgShieldInfo.getInstance().isShieldGiftMsg()){
                return false;
            }
            break;
        case CrsSuperDanmuBroadcast.CRS_MSG:
            checkSuperDanmu = true;
            break;
        case CrsSystemNote.CRS_MSG:
        case CrsSystemNoteNew.CRS_MSG:
            checkSystem = true;
            break;
        // Trace: for a CrsPCHuTongMsgBroadcast with chat type 0, no flag is set and the message
        // goes straight to the listener. With a nonzero chat type and distype 2, only the danmu
        // shield applies. Any other distype sets checkSuperDanmu, but the object is not a
        // CrsSuperDanmuBroadcast, so the system shield decides.
        case CrsPCHuTongMsgBroadcast.CRS_MSG:
            //弹幕和喊话
            if (object instanceof CrsPCHuTongMsgBroadcast) {
                if (((CrsPCHuTongMsgBroadcast) object).toChatMsg().getByChatType() != 0) {
                    switch (((CrsPCHuTongMsgBroadcast) object).toSuperDanmuMsg().getDistype()) {
                    case 1:
                    case 2:
                    case 3:
                        if(MsgShieldInfo.getInstance().isShieldDanmuMsg())
                            return false;
                        break;
                    default:
                        checkSuperDanmu = true;
                        break;
                    }
                }
            } else {
                checkSuperDanmu = true;
            }
            break;
        default:break;
        }
        // Super danmu messages are checked against the system shield unless their distype is 1 to
        // 3. Example: distype 2 with danmu shielding off clears checkSystem, while distype 5 keeps
        // it and is dropped if system messages are shielded.
        if (checkSuperDanmu) {
            checkSystem = true;
            if (object instanceof CrsSuperDanmuBroadcast) {
                switch (((CrsSuperDanmuBroadcast) object).getDistype()) {
                case 1:
                case 2:
                case 3:
                    if(MsgShieldInfo.getInstance().isShieldDanmuMsg())
                        return false;
                    checkSystem = false;
                    break;
                }
            }
        }
        //系统信息
        if(checkSystem && MsgShieldInfo.getInstance().isShieldSystemMsg())
            return false;
        // An entry whose value is null still returns true, but nothing is posted.
        if(listeners.containsKey(notifyid)){
            final IJNIListner jniListner = listeners.get(notifyid);
            if(handler != null && jniListner != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jniListner.onCallback(isSuc, object);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Each numbered helper below registers under one fixed id through putListener. It is ignored
     * while the manager is disabled and replaces any earlier listener for that id.
     */
    public void setListener302(IJNIListner jniListner) {
        putListener(Integer.valueOf(RoomInBin.MSG_ROOMIN_HIDE_CHANGE), jniListner);
    }

    public void setListener274(IJNIListner jniListner) {
        putListener(Integer.valueOf(RoomInBin.MSG_ROOMIN_LEAVE_BROADCAST), jniListner);
    }

    public void setListener373(IJNIListner jniListner) {
        putListener(Integer.valueOf(RoomInBin.MSG_MANAGER_KICK_SUC), jniListner);
    }

    public void setListener374(IJNIListner jniListner) {
        putListener(Integer.valueOf(RoomInBin.MSG_MANAGER_KICK_FAIL), jniListner);
    }

    public void setListener255(IJNIListner jniListner) {
        putListener(Integer.valueOf(RoomInBin.MSG_ROOMIN_KICKME), jniListner);
    }

    public void setListener249(IJNIListner jniListner) {
        putListener(RoomInBin.MSG_ROOMIN_KICKUSER, jniListner);
    }

    public void setListener250(IJNIListner jniListner) {
        putListener(RoomInBin.MSG_ROOMIN_CONNETABORTED, jniListner);
    }

    public void setListener202(IJNIListner jniListner) {
        putListener(RoomLoginBin.MSG_ROOM_LOGIN_TIMEOUT, jniListner);
    }

    public void setListener2001(IJNIListner jniListner) {
        putListener(RoomInBin.MSG_MANAGER_ADMIN_OP_RESULT, jniListner);
    }

    public void setListener2002(IJNIListner jniListner) {
        putListener(RoomInBin.MSG_MANAGER_ADMIN_OP_NOTIFY, jniListner);
    }

    public void setListener364(IJNIListner jniListner) {
        putListener(Integer.valueOf(RoomInBin.MSG_ROOMIN_BEGIN_PUSH), jniListner);
    }

}
