package cn.valratia.activity.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.FrescoUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.UpdateInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pink.live.R;

import cn.valratia.activity.SplashScreenActivity;

/**
 * The Pink Live Application. {@link #application} is the app-wide Context. The splash calls
 * {@link #init()} once the permissions are granted; screens that may come back in a fresh process
 * call {@link #reStoreGloble()}.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    /** The version file: UpdateInfo as JSON (n version name, u "1" forced, i text, d domain, r apk). */
    public static final String URL_UPDATE = UpdateInfo.DOMAIN + "version.json";

    public static MyApplication application;

    private boolean inited = false;
    private DisplayImageOptions displayOptionsNoFade;

    private boolean updateRequested = false;
    private boolean updatePrompted = false;
    private UpdateInfo updateInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Fresco must be ready before any SimpleDraweeView is inflated.
        try {
            FrescoUtil.initFresco(this, R.string.app_name);
        } catch (Throwable e) {
            UtilLog.error(TAG, "Fresco init failed: " + e);
        }
    }

    /**
     * One-time set-up after the permissions: device info, database, storage dirs, the image loader
     * and the LogicCenter instance. Later calls do nothing. The kernel services start after login
     * (LogicCenter.loginAndEnter or, with a fresh cached token, LogicCenter.initServices).
     */
    public void init() {
        if (inited) {
            return;
        }
        inited = true;
        UtilManager.getInstance().init(this);
        DaoManager.getInstance().init(this);
        ZhiboUIUtils.initStorageDirs(this);
        initImageLoader();
        LogicCenter.createInstance();
    }

    /**
     * Rebuilds the global state when a screen comes back in a process that did not pass through
     * the splash (the image loader is not set up, or there is no local user): the set-up of
     * {@link #init()}, the kernel, and the local user through LogicCenter.
     */
    public void reStoreGloble() {
        boolean fromSplash = inited;
        init();
        initImageLoader();
        if (AppKernelManager.localUser == null) {
            LogicCenter.getInstance().loadLocalUser(this);
        }
        // The kernel thread sets up the room processes only once a local user is loaded.
        if (!fromSplash && AppKernelManager.localUser != null) {
            LogicCenter.initServices(this);
        }
    }

    /** Sets up Universal-Image-Loader again (after ImageLoader.destroy() on logout). */
    public void initImageLoader() {
        ZhiboUIUtils.initStorageEngine(this);
    }

    /** Options for the avatar: memory and disk cache, no fade-in. */
    public DisplayImageOptions getDisplayOptionsNoFade() {
        if (displayOptionsNoFade == null) {
            displayOptionsNoFade = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return displayOptionsNoFade;
    }

    /**
     * Fetches the version file once per process; the prompt follows through {@link #ifUpdate}
     * when the switches are already loaded (otherwise the home screen calls ifUpdate when they
     * arrive).
     */
    public void showUpdateDialog(final Activity activity) {
        if (updateRequested) {
            ifUpdate(activity);
            return;
        }
        updateRequested = true;
        ZhiboContext.request(this, URL_UPDATE, null, false, new ZhiboContext.ISUrlLisnter() {
            @Override
            public void onSuc(boolean ok, String data, String code) {
                try {
                    updateInfo = new Gson().fromJson(data, UpdateInfo.class);
                } catch (Exception e) {
                    UtilLog.error(TAG, "bad version file: " + e);
                    updateInfo = null;
                }
                if (UtilSwitch.getInstance().isInitSuccess()) {
                    ifUpdate(activity);
                }
            }

            @Override
            public void onFailed(String error) {
                UtilLog.info(TAG, "version file: " + error);
                updateRequested = false;
            }
        });
    }

    /**
     * Shows the update prompt once per process when the fetched version is newer than the
     * installed one. Not during an app-store review (YYBCONTROL off). A forced update ("u" = "1")
     * has no "later" button and closes the app after sending the user to the download.
     */
    public void ifUpdate(final Activity activity) {
        final UpdateInfo info = updateInfo;
        if (info == null || updatePrompted || activity == null || activity.isFinishing()) {
            return;
        }
        if (!YYBControlUtil.isYybEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(info.getNomVersion()) || TextUtils.isEmpty(info.getFileName())
                || compareVersion(info.getNomVersion(), AppUtils.getVersionName(this)) <= 0) {
            return;
        }
        updatePrompted = true;
        final boolean forced = "1".equals(info.getUpdateType());
        String domain = TextUtils.isEmpty(info.getDomain()) ? UpdateInfo.DOMAIN : info.getDomain();
        final String apkUrl = domain + info.getFileName();
        CustomDialogUtil.showDialog(activity, getString(R.string.update_title) + " " + info.getNomVersion(),
                info.getInfo() == null ? "" : info.getInfo(), getString(R.string.update_now),
                forced ? null : getString(R.string.update_later), new CustomDialogUtil.CustomDlgOnClick() {
                    @Override
                    public void OnClick(boolean cancelClicked) {
                        if (cancelClicked) {
                            return;
                        }
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            UtilLog.error(TAG, "no app opens " + apkUrl);
                        }
                        if (forced) {
                            ActivityManagerEx.finishAll();
                        }
                    }
                }, !forced);
    }

    /** Compares dotted version names number by number ("2.10" > "2.9"); non-numbers count as 0. */
    static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The token was refused (-100): stops pending requests, clears the session (stored user row
     * and in-memory credentials), closes the registered screens and starts again at the splash.
     */
    public static void tokenErrorRestart() {
        ZhiboContext.cancelAllRequest();
        if (AppKernelManager.localUser != null) {
            try {
                LogicCenter.getInstance().logout(application);
            } catch (Exception e) {
                UtilLog.error(TAG, "logout on token error failed: " + e);
                AppKernelManager.localUser.setToken("");
            }
        }
        ActivityManagerEx.finishAll();
        Intent intent = new Intent(application, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }
}
