/*
 * Launches a payment-assistant plugin app through an implicit intent, and first installs or
 * upgrades it from an APK bundled in the app's assets. startPay and startPayWithHost put the pay
 * data, mode and host address into the intent and pass it to launchPlugin. launchPlugin copies the
 * asset into the cache directory and compares its versionCode with the installed package's. It
 * then either starts the plugin for a result or shows a dialog that opens the copied APK in the
 * system installer. Callers get 0 when the plugin is started, -1 on failure and -2 when an install
 * prompt was shown.
 */
package com.nordetia.jubaosdk.shell.cashier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类描述：调用通联支付插件帮助类
 * 功能：1、打开插件并发起调用；2、插件安装与校验
 */
public class PayAssistLauncher {
    /**
     * ret starts at -2 and changes only when an activity start is attempted, so both
     * install-prompt paths return -2. The caller's own package name travels along as
     * merchBundleId.
     */
    private static int launchPlugin(final Activity context, final Context app, Intent intent, int requestCode) {
        int ret = -2;
        intent.putExtra("merchBundleId", app.getPackageName());
        String path = app.getCacheDir().getAbsolutePath();
        String apkName = "APPayAssistEx.apk";
        String apkPath = path + "/" + apkName;
        // A successful copy becomes the reference version. If the copy fails, for example because
        // the asset is absent or the write throws, the intent is started directly with no version
        // check.
        if (copyAssetToFile(app, apkName, apkPath)) {
            // Mode 644 gives the owner read/write access and everyone else read access to the
            // cached copy.
            ProcessBuilder builder = new ProcessBuilder(new String[]{"chmod", "644", apkPath});
            try {
                builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            PackageManager manager = app.getPackageManager();
            PackageInfo info = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            int versionNumberApk = info.versionCode;
            try {
                // getPackageInfo throws NameNotFoundException when the plugin package is not
                // installed, and the catch below treats any exception as not installed.
                int versionNumberPlugin = app.getApplicationContext().getPackageManager()
                        .getPackageInfo("com.allinpay.appayassistex", 0).versionCode;
                // For example, installed 3 and bundled 5 prompts an upgrade. Installed 5 or
                // higher, equal versions included, launches the plugin.
                if (versionNumberPlugin < versionNumberApk) {
                    String tip = "发现新版本通联支付插件，是否安装？";
                    showInstallDialog(context, tip, apkPath);
                } else {
                    context.startActivityForResult(intent, requestCode);
                    ret = 0;
                }
            } catch (Exception e) {
                String tip = "尚未安装通联支付插件，是否安装？";
                showInstallDialog(context, tip, apkPath);
            }
        } else {
            // Without a bundled copy, a missing plugin shows up as an ActivityNotFoundException
            // from startActivityForResult, which is caught and reported as -1.
            try {
                context.startActivityForResult(intent, requestCode);
                ret = 0;
            } catch (Exception e) {
                new AlertDialog.Builder(context).setMessage("通联支付插件启动失败").setPositiveButton("确定", null).show();
                ret = -1;
            }
        }
        return ret;

    }

    /**
     * @param payData 支付数据
     * @param mode    发布模式
     * @return 0成功 -1失败 -2提示安装插件
     */
    public static int startPay(Activity context, Context app, String payData, String mode) {
        return startPayWithHost(context, app, payData, mode, null);
    }


    /**
     * @param payData     支付数据
     * @param mode        发布模式
     * @param hostAddress 后台接口地址(主机地址)
     * @return 0成功 -1失败 -2提示安装插件
     */
    public static int startPayWithHost(Activity context, Context app, String payData, String mode, String hostAddress) {
        // When context is null or payData is null or empty, -1 is returned and nothing is
        // launched.
        int ret = -1;
        if (context != null && !TextUtils.isEmpty(payData)) {
            Intent intent = new Intent("intent.allinpay.appayassistex");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("payData", payData.toString());
            intent.putExtra("mode", mode);
            intent.putExtra("hostAddress",hostAddress);
            // 1356 is the request code the calling activity receives back in onActivityResult.
            ret = launchPlugin(context, app, intent, 1356);
        }
        return ret;
    }

    /**
     * The confirm button opens the copied APK with ACTION_VIEW and the package-archive MIME type.
     * Cancel only dismisses the dialog.
     */
    private static void showInstallDialog(final Activity context, String tip, final String path) {
        new AlertDialog.Builder(context).setMessage(tip).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start as its own task, and the read grant lets it
                // open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // the file lies in the app's private cache: the installer reads it through the FileProvider
                intent.setDataAndType(FileUtils.getFileUri(context, new File(path)), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Copies the asset in 1 KiB chunks and returns true only when the whole copy finishes without
     * an IOException. Both streams are closed in finally whatever the outcome.
     */
    private static boolean copyAssetToFile(Context context, String assetName, String fileName) {
        boolean ret = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetName);
            File file = new File(fileName);
            // createNewFile returns false for an existing file. FileOutputStream then truncates
            // that file, so an older copy is overwritten.
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
