/*
 * Stand-in for the limpoxe plugin framework's manager facade
 * (com.limpoxe.fairy.manager.PluginManagerHelper). The framework (which runs plugin APKs
 * without installing them in the system) is not served by any registry; this plain stand-in
 * keeps a per-process list of "installed" plugins: installing reads the APK's package name,
 * version and launcher activity and reports a result code, nothing is loaded or run. As the
 * framework's PackageManager hook does, an installed plugin's launcher resolves
 * (getLaunchIntentForPackage): here the host's package manager (Robolectric's) is told of it.
 * The app called these members by ProGuard short names; the callers now use these names:
 * a() -> getPlugins, c(apkPath) -> installPlugin.
 */
package com.limpoxe.fairy.manager;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.util.Log;

import com.limpoxe.fairy.content.PluginDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PluginManagerHelper {

    private static final String TAG = "PluginManagerHelper";

    /** Install result: the plugin was recorded. */
    private static final int SUCCESS = 0;
    /** Install result: the APK could not be read (the app treats 7 as "install failed"). */
    private static final int INSTALL_FAIL = 7;

    private static final List<PluginDescriptor> plugins = new ArrayList<>();
    /** The installed plugins' launcher activities and their MAIN/LAUNCHER filters. */
    private static final Map<ComponentName, IntentFilter> launchers = new HashMap<>();

    private PluginManagerHelper() {
    }

    /** The installed plugins, as a copy. */
    public static List<PluginDescriptor> getPlugins() {
        synchronized (plugins) {
            hookLaunchers(currentApplication());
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
            launchers.keySet().removeIf(c -> c.getPackageName().equals(info.packageName));
            try {
                for (PackageParser.Activity a : new PackageParser().parsePackage(new File(apkPath), 0).activities) {
                    for (IntentFilter filter : a.intents) {
                        if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                            launchers.put(a.getComponentName(), filter);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "no launcher read from " + apkPath, e);
            }
            hookLaunchers(context);
        }
        Log.d(TAG, "installed " + info.packageName + " " + descriptor.getVersion());
        return SUCCESS;
    }

    /**
     * The framework's PackageManager hook: each installed plugin's launcher resolves. The host's
     * package manager forgets it when the host resets (a new test), so it is told again when asked.
     */
    private static void hookLaunchers(Context context) {
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<ComponentName, IntentFilter> e : launchers.entrySet()) {
            if (pm.getLaunchIntentForPackage(e.getKey().getPackageName()) != null) {
                continue;
            }
            try {
                Object host = Class.forName("org.robolectric.shadow.api.Shadow")
                        .getMethod("extract", Object.class).invoke(null, pm);
                host.getClass().getMethod("addActivityIfNotPresent", ComponentName.class).invoke(host, e.getKey());
                host.getClass().getMethod("addIntentFilterForActivity", ComponentName.class, IntentFilter.class)
                        .invoke(host, e.getKey(), e.getValue());
            } catch (Exception ex) {
                Log.w(TAG, "the host's package manager takes no plugin launcher", ex);
            }
        }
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
