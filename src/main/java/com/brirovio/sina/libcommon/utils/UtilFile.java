package com.brirovio.sina.libcommon.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Cache-size helpers of the settings pages.
 */
public class UtilFile {

	/**
	 * Deletes the directory's contents and the directory itself. A plain file is deleted too.
	 * Returns true when everything was removed.
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		boolean ok = true;
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					ok &= deleteDir(child);
				}
			}
		}
		return dir.delete() && ok;
	}

	/**
	 * Total size in bytes of the files under the directory (a plain file gives its own length).
	 */
	public static long getFolderSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Human-readable size: "0B", "512B", "1.5KB", "2.25MB", "1.02GB".
	 */
	public static String formatSize(long size) {
		if (size <= 0) {
			return "0B";
		}
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		}
		double kb = size / 1024.0;
		if (kb < 1024) {
			return df.format(kb) + "KB";
		}
		double mb = kb / 1024.0;
		if (mb < 1024) {
			return df.format(mb) + "MB";
		}
		return df.format(mb / 1024.0) + "GB";
	}
}
