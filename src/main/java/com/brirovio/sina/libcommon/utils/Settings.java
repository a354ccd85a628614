/*
 * Holds storage paths and device strings as static fields. The cache folders are built from
 * baseDir, which starts empty, so until setBaseDir runs they are paths at the root, such as
 * /musicCache, and keyDir is just key. setBaseDir builds them all again, while rootDir and
 * shortVideoDir stay fixed under external storage.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.File;
import java.net.URLEncoder;

/**
 * Storage paths and device settings.
 */
public class Settings {

	public static final String externalStorageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String rootDir = externalStorageDir + "/rainbowcrash";
	/**
	 * key缓存
	 */
	public static String keyDir = "key";

	/**
	 * 通过setBaseDir设置，其余目录随之更新
	 */
	public static String baseDir = "";

	/**
	 * 音乐缓存
	 */
	public static String musicCacheDir = baseDir + "/musicCache";
	/**
	 * 歌词缓存
	 */
	public static String lrcCacheDir = baseDir + "/lrcCache";
	public static String musicDbCacheDir = baseDir + "/musicDbCache";

	/*
	 * 礼物缓存
	 */
	public static String giftCacheDir = baseDir + "/giftCache";
	public static String giftGameCacheDir = baseDir + "/giftCache_game";

	/**
	 * 礼物资源文件
	 */
	public static String giftResDir = giftCacheDir + "/res";

	/**
	 * 用户头像缓存
	 */
	public static String userHeadCacheDir = baseDir + "/userHeadCache";
	public static String dataDir = baseDir + "/data";
	public static String gameDir = baseDir + "/game";
	public static String levelIconDir = baseDir + "/levelIcon";
	public static String iconSuffix = "_1.png";

	public static String shortVideoDir = externalStorageDir + File.separator
			+ "short_video";

	public static String channelCode;

	/**
	 * Built once and cached, so a later change of MAC or channel, or a different context, leaves
	 * the result unchanged. Both values are placed in the text as they are.
	 */
	public static String getChannelCode(Context context) {
		if (channelCode == null) {
			channelCode = "/mobile-channel-code{\"q\":\"fengbo\",\"mac\":\""
					+ ZhiboContext.getMac() + "\",\"channel\":" + "\""
					+ ZhiboContext.getDuoBaoChannel(context)
					+ "\"}mobile-channel-code/fanwe_app_sdk";
		}
		return channelCode;
	}

	/**
	 * Must run before any folder field is read. giftResDir is built after giftCacheDir because it
	 * derives from it, and shortVideoDir is left unchanged.
	 */
	public static void setBaseDir(String baseDir) {
		Settings.baseDir = baseDir;
		Settings.keyDir = Settings.baseDir + "/key";
		Settings.musicCacheDir = Settings.baseDir + "/musicCache";
		Settings.lrcCacheDir = Settings.baseDir + "/lrcCache";
		Settings.musicDbCacheDir = Settings.baseDir + "/musicDbCache";
		Settings.giftCacheDir = Settings.baseDir + "/giftCache";
		Settings.giftGameCacheDir = Settings.baseDir + "/giftCache_game";
		Settings.giftResDir = Settings.giftCacheDir + "/res";
		Settings.userHeadCacheDir = Settings.baseDir + "/userHeadCache";
		Settings.dataDir = Settings.baseDir + "/data";
		Settings.gameDir = Settings.baseDir + "/game";
		Settings.levelIconDir = Settings.baseDir + "/levelIcon";
	}

	/**
	 * URLEncoder.encode with no charset uses the platform default encoding, and the value is set
	 * once when the class loads.
	 */
	public final static String deviceModel = URLEncoder.encode(Build.MANUFACTURER
			+ "_" + Build.MODEL);
	/**
	 * Build.VERSION.SDK is the API level as a string.
	 */
	public final static String sdkVersion = Build.VERSION.SDK;
	public static int defaultTimeout = 180;
}
