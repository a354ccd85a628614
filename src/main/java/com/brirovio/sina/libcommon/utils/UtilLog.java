/*
 * Writes info and error logcat lines, logging the literal text "null" in place of a null message.
 */
package com.brirovio.sina.libcommon.utils;

import android.util.Log;

public class UtilLog {
	public static void info(String tag,String msg){
		if (msg == null){
			Log.i(tag, "null");
		}else {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag,String msg) {
		if (msg == null){
			Log.e(tag, "null");
		}else {
			Log.e(tag, msg);
		}
	}
}
