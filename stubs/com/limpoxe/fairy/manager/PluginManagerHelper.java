/*
 * Stand-in for the limpoxe plugin framework's manager facade
 * (com.limpoxe.fairy.manager.PluginManagerHelper). The framework (which runs plugin APKs
 * without installing them in the system) is not served by any registry; this plain stand-in
 * keeps a per-process list of "installed" plugins: installing reads the APK's package name and
 * version and reports a result code, nothing is loaded or run. The framework's PackageManager hook
 * (an installed plugin's launch intent from getLaunchIntentForPackage) is not stood in.
 * The app called these members by ProGuard short names; the callers now use these names:
 * a() -> getPlugins, c(apkPath) -> installPlugin.
 */
package com.limpoxe.fairy.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.limpoxe.fairy.content.PluginDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManagerHelper {

    private static final String TAG = "PluginManagerHelper";

    /** Install result: the plugin was recorded. */
    private static final int SUCCESS = 0;
    /** Install result: the APK could not be read (the app treats 7 as "install failed"). */
    private static final int INSTALL_FAIL = 7;

    private static final List<PluginDescriptor> plugins = new ArrayList<>();

    private PluginManagerHelper() {
    }

    /** The installed plugins, as a copy. */
    public static List<PluginDescriptor> getPlugins() {
        synchronized (plugins) {
            return new ArrayList<>(plugins);
        }
    }

    /**
     * Installs the plugin APK at apkPath: reads its package name and version and records it,
     * replacing an earlier install of the same package. Returns 0 on success, 7 when the file is
     * missing or is not a readable APK.
     */
    public static int installPlugin(String apkPath) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            Log.w(TAG, "install failed, no file: " + apkPath);
            return INSTALL_FAIL;
        }
        Context context = currentApplication();
        PackageInfo info = context == null ? null
                : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.packageName == null) {
            Log.w(TAG, "install failed, not a readable APK: " + apkPath);
            return INSTALL_FAIL;
        }
        PluginDescriptor descriptor = new PluginDescriptor(info.packageName,
                info.versionName + "_" + info.versionCode);
        synchronized (plugins) {
            for (Iterator<PluginDescriptor> it = plugins.iterator(); it.hasNext(); ) {
                if (it.next().getPackageName().equals(info.packageName)) {
                    it.remove();
                }
            }
            plugins.add(descriptor);
        }
        Log.d(TAG, "installed " + info.packageName + " " + descriptor.getVersion());
        return SUCCESS;
    }

    /** The framework is initialised with the Application; here it is looked up when needed. */
    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
