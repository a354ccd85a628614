/*
 * Wraps a package archive's parsed info with the icon, label, version and file path a list needs;
 * icon and label come from the package manager, falling back to the default activity icon and the
 * package name.
 */
package cn.valratia.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * APK信息包装类
 */
public class ApkItem {
    public Drawable  icon;
    public CharSequence label;
    public int versionCode;
    public String versionName;
    public String sourceDir;
    public PackageInfo packageInfo;

    public ApkItem(PackageManager pm, PackageInfo info, String sourceDir) {
        // Points the archive's application info at the file itself so icon and label resources
        // load from the APK; this also changes the caller's PackageInfo.
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.publicSourceDir = sourceDir;
        try {
            icon = pm.getApplicationIcon(info.applicationInfo);
        } catch (Exception e) {
            icon = pm.getDefaultActivityIcon();
        }
        try {
            label = pm.getApplicationLabel(info.applicationInfo);
        } catch (Exception e) {
            label = info.packageName;
        }
        versionName = info.versionName;
        versionCode = info.versionCode;

        this.sourceDir = sourceDir;
        this.packageInfo = info;
    }
}
