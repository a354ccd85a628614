package com.brirovio.sina.libcommon.utils;

import android.app.Activity;
import android.view.View;

import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;

/**
 * Window helpers: hit tests against views and the full-screen window style of the end-of-show
 * and welcome pages.
 */
public class UtilWindow {

	/**
	 * True when the point (x, y), in screen coordinates, lies inside the view's on-screen bounds.
	 * A null view contains no point.
	 */
	public static boolean isPointInView(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		return x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight();
	}

	/**
	 * Height in px of the system status bar, 0 when the platform does not report one.
	 */
	public static int getStatusBarHeight(Activity activity) {
		if (activity == null) {
			return 0;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * Lays the page out under a transparent status bar. Call in onCreate before setContentView.
	 */
	public static void applyWindowStyle(Activity activity) {
		ImmerseStatusBar.setImmersive(activity);
	}
}
