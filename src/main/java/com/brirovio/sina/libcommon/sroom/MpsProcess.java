package com.brirovio.sina.libcommon.sroom;

//底层回调回来的业务逻辑处理，单例
/**
 * Process object of the MPS service, handed to the kernel by AppKernelManager.initRoomProcesses.
 * The app reacts to no MPS callback, so it has no methods of its own.
 */
public class MpsProcess {

    private static MpsProcess g_mps;

    public static synchronized MpsProcess getInstance() {
        if (g_mps == null) {
            g_mps = new MpsProcess();
        }
        return g_mps;
    }
}
