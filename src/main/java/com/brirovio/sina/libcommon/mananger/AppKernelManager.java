/*
 * Global static holder for the logged-in user, the readiness flags and the native kernel and media
 * objects. Each object is created once when the class loads and is shared by every caller.
 * initRoomProcesses connects the room kernel to the singleton callback processes, but only once a
 * local user exists, and it records that settings were initialized either way.
 */
package com.brirovio.sina.libcommon.mananger;

import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.sroom.AnswerProcess;
import com.brirovio.sina.libcommon.sroom.BaseProcess;
import com.brirovio.sina.libcommon.sroom.MediaProcess;
import com.brirovio.sina.libcommon.sroom.MpsProcess;
import com.brirovio.sina.libcommon.sroom.SdkProcess;
import com.brirovio.sina.libcommon.sroom.ValueAddedProcess;
import com.brirovio.sina.libcommon.utils.UtilLog;

import norvitec.javsmedia.JAvsMedia;
import norvitec.jkw.JKBaseKernel;
import norvitec.jmedia.JMedia;
import norvitec.jomg.JOBaseKernel;
import norvitec.jomg.JOMGKernel;
import norvitec.jroom.JBaseKernel;
import norvitec.jroom.JMediaKernel;
import norvitec.jroom.JMpsKernel;
import norvitec.jroom.JRoomKernel;
import norvitec.jroom.JValueAddedKernel;

public class AppKernelManager {
    private static String tag = "";

    /**
     * Null until login. initRoomProcesses, SignInOut.isSignTypeUnset and SignInOut.sendVerifyCode
     * for types other than 1 and 3 depend on it.
     */
    public static InfoLocalUser localUser = null;
    /**
     * Stays false until setKernelReady is called.
     */
    public static boolean kernelReady = false;
    public static boolean settingsInitialized = false;

    public static JOMGKernel omgKernel = new JOMGKernel();

    //房间
    public static JRoomKernel roomKernel = new JRoomKernel();

    public static JAvsMedia avsMedia = new JAvsMedia();

    public static JMedia media = new JMedia();

    public static JBaseKernel baseKernel = new JBaseKernel();

    public static JMediaKernel mediaKernel = new JMediaKernel();

    //增值业务
    public static JValueAddedKernel valueAddedKernel = new JValueAddedKernel();

    public static JMpsKernel mpsKernel = new JMpsKernel();

    public static JOBaseKernel omgBaseKernel = new JOBaseKernel();
    
    public static JKBaseKernel kBaseKernel = new JKBaseKernel();

    public AppKernelManager() {

    }

    public static void setKernelReady(boolean ready) {
        kernelReady = ready;
    }

    //判断底层是否加载成功
    public static boolean isKernelReady() {
        return kernelReady;
    }
    /**
     * Must run after localUser is assigned for the room kernel to receive the SDK, base, media,
     * value-added, MPS and answer handlers. Called earlier, it skips registration but still marks
     * settings initialized.
     */
    public static void initRoomProcesses() {
        if (localUser != null) { //账户已登陆
            roomKernel.initRoomProcess(new SdkProcess(), BaseProcess.getInstance(), MediaProcess.getInstance(),
                    ValueAddedProcess.getInstance(), MpsProcess.getInstance(),AnswerProcess.getInstance());
            UtilLog.info("AppKernelManager", "初始化房间：initSDkJNISetting");
        }
        markSettingsInitialized();
    }
    private static void markSettingsInitialized() {
        // One-way flag: once true, nothing in this class resets it.
        if (!settingsInitialized) {
            settingsInitialized = true;
        }
    }
}
