package com.brirovio.sina.libcommon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * UI helpers shared by both programs: unit conversion, toasts, screen size, dialogs that must not
 * touch a finishing activity, activity transitions and the start-up storage set-up.
 */
public class ZhiboUIUtils {

	private static final String TAG = "ZhiboUIUtils";

	/**
	 * Cached by refreshScreenWidth / refreshScreenHeight; 0 until first measured.
	 */
	private static int screenWidth;
	private static int screenHeight;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * dp to px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = displayMetrics(context).density;
		return (int) (dpValue * scale + 0.5f);
	}

	// ---------------------------------------------------------------- toasts

	public static void showShortToast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showShortToastRes(Context context, int resId) {
		if (context == null) {
			return;
		}
		toast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * Shown when the connection switches to Wi-Fi (true) or to the mobile network (false).
	 */
	public static void showNetworkChangeTip(Context context, boolean wifi) {
		showShortToast(context, wifi ? "已切换到WiFi网络" : "当前为移动网络，请注意流量消耗");
	}

	/**
	 * Toasts from any thread: off the main thread the toast is posted to the main looper. A null
	 * context or an empty text shows nothing.
	 */
	private static void toast(Context context, final String msg, final int duration) {
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, msg, duration).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, msg, duration).show();
				}
			});
		}
	}

	// ---------------------------------------------------------------- screen size

	/**
	 * Width in px of the activity's display; a null activity gives the system display width.
	 */
	public static int getScreenWidth(Activity activity) {
		return activityMetrics(activity).widthPixels;
	}

	public static int getScreenWidth(Context context) {
		if (context instanceof Activity) {
			return getScreenWidth((Activity) context);
		}
		return displayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activityMetrics(activity).heightPixels;
	}

	public static int getScreenHeight(Context context) {
		if (context instanceof Activity) {
			return getScreenHeight((Activity) context);
		}
		return displayMetrics(context).heightPixels;
	}

	/**
	 * Cached screen width; measured again when refresh is true or nothing is cached yet.
	 */
	public static int refreshScreenWidth(Activity activity, boolean refresh) {
		if (refresh || screenWidth <= 0) {
			screenWidth = getScreenWidth(activity);
		}
		return screenWidth;
	}

	public static int refreshScreenHeight(Activity activity, boolean refresh) {
		if (refresh || screenHeight <= 0) {
			screenHeight = getScreenHeight(activity);
		}
		return screenHeight;
	}

	private static DisplayMetrics activityMetrics(Activity activity) {
		if (activity == null || activity.getWindowManager() == null) {
			return displayMetrics(activity);
		}
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	private static DisplayMetrics displayMetrics(Context context) {
		if (context != null && context.getResources() != null) {
			return context.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * Shows the dialog unless it is null, already showing, or its activity is finishing.
	 */
	public static void showDialogSafely(Dialog dialog) {
		if (dialog == null || dialog.isShowing() || isOwnerFinishing(dialog)) {
			return;
		}
		try {
			dialog.show();
		} catch (Exception e) {
			UtilLog.error(TAG, "showDialog: " + e);
		}
	}

	/**
	 * Dismisses the dialog when it shows, also while its activity is finishing (the system does
	 * not take its windows down itself).
	 */
	public static void dismissDialogSafely(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
			UtilLog.error(TAG, "dismissDialog: " + e);
		}
	}

	private static boolean isOwnerFinishing(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == context) {
				break;
			}
			context = base;
		}
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	// ---------------------------------------------------------------- activities

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startActivities(Activity activity, Intent[] intents) {
		activity.startActivities(intents);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startActivityForResultWithAnim(Activity activity, int requestCode, Intent intent,
			int enterAnim, int exitAnim) {
		if (activity == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Finishes the activity, sliding it out to the right.
	 */
	public static void finishActivityWithSlide(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	// ---------------------------------------------------------------- storage

	/**
	 * Points Settings at the app's external files dir (internal files dir when there is no
	 * external storage) and creates the cache directories.
	 */
	public static void initStorageDirs(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		Settings.setBaseDir(base.getAbsolutePath());
		String[] dirs = {Settings.keyDir, Settings.musicCacheDir, Settings.lrcCacheDir,
				Settings.musicDbCacheDir, Settings.giftCacheDir, Settings.giftGameCacheDir,
				Settings.giftResDir, Settings.userHeadCacheDir, Settings.dataDir, Settings.gameDir,
				Settings.levelIconDir};
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists() && !f.mkdirs()) {
				UtilLog.error(TAG, "cannot create " + dir);
			}
		}
	}

	/**
	 * Sets up Universal-Image-Loader (memory and disk cache on) once; later calls do nothing.
	 * The disk cache lives in the app's cache dir under "imageCache".
	 */
	public static void initStorageEngine(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			return;
		}
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		File cacheDir = new File(appContext.getCacheDir(), "imageCache");
		cacheDir.mkdirs();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
				.defaultDisplayImageOptions(options)
				.build();
		loader.init(config);
	}
}
