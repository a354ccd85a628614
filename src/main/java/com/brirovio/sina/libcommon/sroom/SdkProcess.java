package com.brirovio.sina.libcommon.sroom;

import android.os.Handler;

import com.brirovio.sina.libcommon.logic.RoomKernelThread;

/**
 * Process object of the kernel SDK layer, created by AppKernelManager.initRoomProcesses. When the
 * kernel has queued work it calls {@link #postSolveTask()}; that posts
 * {@link RoomKernelThread#TASK_TYPE_MAINTHREAD_CALLBACK_SDKPROCESS} (2) to the kernel thread,
 * whose handler then runs {@code AppKernelManager.roomKernel.solveTask()}.
 */
public class SdkProcess {

    /**
     * @return false when the RoomKernelThread service is not running yet, so nothing was posted
     */
    public boolean postSolveTask() {
        RoomKernelThread server = RoomKernelThread.sServer;
        Handler handler = server != null ? server.getHandler() : null;
        if (handler == null) {
            return false;
        }
        return handler.sendEmptyMessage(RoomKernelThread.TASK_TYPE_MAINTHREAD_CALLBACK_SDKPROCESS);
    }
}
