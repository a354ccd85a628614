/*
 * Keeps one shared list of the APK files found in the game directory and rebuilds it on each load,
 * parsing every .apk file there into an ApkItem.
 */
package cn.valratia.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brirovio.sina.libcommon.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * APK管理类，数据管理
 */
public class ApkManager {
    static ApkManager instance;

    public static ApkManager getInstance() {
        if (instance == null) {
            instance = new ApkManager();
        }
        return instance;
    }

    private List<ApkItem> items = new ArrayList<ApkItem>();

    /**
     * 加载Apk列表数据
     */
    public List<ApkItem> loadApkItems(Activity a) {

        // The same list object is cleared and refilled, so a list returned by an earlier call
        // changes too.
        if (items.size() > 0) {
            items.clear();
        }

        File gameFolder = new File(Settings.gameDir);
        PackageManager pm = a.getPackageManager();
        File[] files = gameFolder.listFiles();
        // listFiles gives null when the directory is missing or unreadable, and the caller then
        // gets an empty list.
        if (files == null) {
            return items;
        }
        for (File file : files) {
            if (file.exists() && file.getPath().toLowerCase().endsWith(".apk")) {
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(), 0);
                // Files the package manager cannot parse as archives are skipped.
                if (packageInfo == null) {
                    continue;
                }
                ApkItem item = new ApkItem(pm, packageInfo, file.getPath());
                items.add(item);
            }
        }
        return items;
    }
}
