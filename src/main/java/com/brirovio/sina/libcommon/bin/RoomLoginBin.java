/*
 * Turns room login events from the native layer into messages for the UI, and leaves rooms. The
 * constructor registers the instance as BaseProcess's login callback. Every callback then goes
 * through hook, which forwards a code, a payload and a status flag to the manager given to
 * setJniCallBackManager. Logout closes media through the shared RoomInBin and clears local room
 * state. It can run on a Handler's thread and end with MSG_ROOM_LOGOUT.
 */
package com.brirovio.sina.libcommon.bin;

import android.os.Handler;
import android.os.Message;

import com.brirovio.sina.libcommon.callback.UserLoginRoomCallback;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.sroom.BaseProcess;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.io.UnsupportedEncodingException;

public class RoomLoginBin implements UserLoginRoomCallback {
    private static final String TAG = RoomLoginBin.class.getSimpleName();
    private BinManager _manager;
    public static final int MSG_ROOM_LOGIN_FAIL = 201;
    public static final int MSG_ROOM_LOGIN_TIMEOUT = 202;
    public static final int MSG_ROOM_LOGIN_SUC = 203;
    public static final int MSG_ROOM_LOGOUT = 204;

    private JNICallBackManager mJniCallBackManager;

    public RoomLoginBin(BinManager _manager) {

        super();
        this._manager = _manager;
        // This replaces any earlier registration, so only the most recently built instance
        // receives login callbacks.
        BaseProcess.getInstance()._userLoginRoomCallback = this;
    }

    /**
     * Returns the dispatcher's result, or false while no dispatcher has been set.
     */
    public boolean hook(int what, Object content, boolean status) {
        boolean bValue = false;
        if (mJniCallBackManager != null) {
            bValue = mJniCallBackManager.dispatch(what, content, status);
        }
        return bValue;
    }

    /**
     * Works like the overload above but takes the code and payload from a Message.
     */
    public boolean hook(Message msg, boolean status) {
        boolean bValue = false;
        if (mJniCallBackManager != null) {
            bValue = mJniCallBackManager.dispatch(msg.what, msg.obj, status);
        }
        return bValue;
    }

    @Override
    public void onLoginFailed(int cause, Object retMsg) {

        UtilLog.info("Login", "onLoginFailed ********************" );
        UtilLog.info(TAG, "登录房间失败");
        String strRet = "";

        try {
            // retMsg is read as UTF-8 bytes. If the charset is unsupported, the fixed failure text
            // is used instead.
            strRet = new String((byte[]) retMsg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            strRet = "登录房间失败";
            e.printStackTrace();
        }


        // 调用ui层登录失败，传递了两个参数，cause为失败原因,strRet为错误信息
        if (hook(MSG_ROOM_LOGIN_SUC, new Object[] { cause, strRet }, false)) {

        }
    }

    @Override
    public void onLoginSucc() {
        UtilLog.info(TAG, "登录房间成功");
        UtilLog.info("Login", "onLoginSucc ********************" );

        if (hook(MSG_ROOM_LOGIN_SUC, null, true)) {
            //调用ui层，登录成功，什么也没有传递
        }

    }

    @Override
    public void onLoginTimeOut(int nConnStatus) {

        hook(MSG_ROOM_LOGIN_TIMEOUT, nConnStatus, true);
        //调用ui成，登录超时，传递了超时时的连接状态
    }

    /**
     * 退出房间执行的方法
     */
    public void logoutRoom() {
        long timeStart = System.currentTimeMillis();
        UtilLog.info(TAG, "dev 2015.9.29------logoutRoom开始---------------");
        Constant.isBackFromRoom = false;
        _manager._roomInBin.closeMedia();
        _manager._roomInBin.releaseHandler();
        // With no local user, nothing else is cleared and no timing is logged.
        if (AppKernelManager.localUser != null)
        {
            AppKernelManager.localUser.setMbyPower((short) 0);
            if (AppKernelManager.localUser.getInfoRoom() != null)
            {
                // The server logout gets the room id narrowed to int, and the local room info is
                // cleared only after that call.
                AppKernelManager.baseKernel.logOut((int) AppKernelManager.localUser.getInfoRoom().getId());
                AppKernelManager.localUser.getInfoRoom().clear();
            }

            long timeEnd = System.currentTimeMillis();

            UtilLog.info(TAG, "2015.9.29------退出房间logoutRoom完成！" + "耗时："+ ((double)(timeEnd - timeStart))/1000 );
        }

    }

    /**
     * 在handler所在线程上退出房间，并发送MSG_ROOM_LOGOUT
     */
    public void logoutRoom(final Handler handler)
    {
        // The new thread only posts to the handler. The logout, the hook dispatch and the
        // MSG_ROOM_LOGOUT message therefore all run in that order on the handler's thread.
        new Thread(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UtilLog.info(TAG, "logoutRoom (hander) called ");
                        logoutRoom();
                        hook(MSG_ROOM_LOGOUT, "", true);
                        handler.sendEmptyMessage(MSG_ROOM_LOGOUT);

                    }
                });
            }
        }.start();

    }

    public void setJniCallBackManager(JNICallBackManager jniCallBackManager) {
        this.mJniCallBackManager = jniCallBackManager;
    }
}
