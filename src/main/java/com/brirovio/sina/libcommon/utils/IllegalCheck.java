/*
 * Keeps a word file under Settings.dataDir loaded into the kernel. init loads an existing copy, or
 * else starts a download whose success callback loads it.
 */
package com.brirovio.sina.libcommon.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.io.File;

public class IllegalCheck {

    /**
     * Set on first use by init or downloadWordFile, and shared with the download callback.
     */
    static String wordFilePath = null;
    /**
     * Reflects only the download outcome, so a failed load after a successful download still
     * leaves it true.
     */
    static boolean wordFileReady = false;
    static public void downloadWordFile() {
        HttpUtils utils = new HttpUtils();
        if(wordFilePath==null) {
            wordFilePath = Settings.dataDir+"/Word_410.ucw";
        }
        RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                wordFileReady = false;
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                wordFileReady = true;
                loadWordFile(wordFilePath);

            }

        };
        utils.download("https://keyword.example/keyword/Word_410.ucw", wordFilePath, requestCallBack);
    }

    /**
     * Returns true only when the file exists and the kernel's loadInternetFile returns 0. A kernel
     * instance is created before every load.
     */
    public static boolean loadWordFile(String wordFilePath) {
        File file = new File(wordFilePath);
        if(file.exists()) {
            AppKernelManager.kBaseKernel.createInstance();
            return 0==AppKernelManager.kBaseKernel.loadInternetFile(file.getAbsolutePath());
        }
        return false;
    }
    /**
     * Loads an existing word file into the kernel; starts a download (which loads it when done)
     * only when the file is absent.
     */
    public static  void init() {
        if(wordFilePath==null) {
            wordFilePath = Settings.dataDir+"/Word_410.ucw";
        }
        File file = new File(wordFilePath);
        if(file.exists()) {
            loadWordFile(wordFilePath);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadWordFile();
                }
            }).start();
        }
    }
}
