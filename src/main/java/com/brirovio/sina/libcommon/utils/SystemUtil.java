/*
 * Reads the brand, model and Android release from Build and joins them as brand_model_release
 * followed by " | ", or gives an empty string if that fails.
 */
package com.brirovio.sina.libcommon.utils;

import android.os.Build;

public class SystemUtil {
	public static String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}
	public static String getDeviceInfo() {
		String devInfo = "";
		try {
			devInfo = SystemUtil.getBrand() + "_"
					+ SystemUtil.getModel() + "_"
					+SystemUtil.getVersionRelease() +" | ";
		} catch (Exception e) {
		}
		return devInfo;
	}
}
