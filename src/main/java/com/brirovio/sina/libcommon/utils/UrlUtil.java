/*
 * Builds avatar file names and a URL from user id and picture time; luid 42 and picTime 7 give
 * "42_7_200*200.jpg".
 */
package com.brirovio.sina.libcommon.utils;

public class UrlUtil {

	public static String getSmallPicName(long luid, int picTime) {
		return luid + "_" + picTime + "_200*200.jpg";
	}

	public static String getAvatarUrl(long luid, int picTime) {
		return "http://img.example/pic/avatar/"
				+ getSmallPicName(luid, picTime);
	}

	public static String getLargePicName(long luid, int picTime) {
		return luid + "_" + picTime + "_720*720.jpg";
	}

}
