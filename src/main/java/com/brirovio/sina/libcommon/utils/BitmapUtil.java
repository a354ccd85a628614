package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Avatar URLs and file names, blurred backgrounds and plain downloads.
 *
 * Avatar files are named "{uid}_{photoNum}_200*200.jpg" (small) and "{uid}_{photoNum}_720*720.jpg"
 * (large), as in UrlUtil, and served from UrlUtil's avatar host.
 */
public class BitmapUtil {

	private static final String AVATAR_HOST = "http://img.example/pic/avatar/";

	/**
	 * Where blurred avatar backgrounds are kept; Settings.userHeadCacheDir until set.
	 */
	private static String blurDirectory;

	public static String getSmallAvatarFileName(long uid, int photoNum) {
		return UrlUtil.getSmallPicName(uid, photoNum);
	}

	public static String getLargeAvatarFileName(long uid, int photoNum) {
		return UrlUtil.getLargePicName(uid, photoNum);
	}

	/**
	 * Full URL of the 200x200 avatar.
	 */
	public static String getSmallAvatarUrl(long uid, int photoNum) {
		return AVATAR_HOST + getSmallAvatarFileName(uid, photoNum);
	}

	/**
	 * Full URL of the 720x720 avatar (anchor covers, the big photo view).
	 */
	public static String getLargeAvatarUrl(long uid, int photoNum) {
		return AVATAR_HOST + getLargeAvatarFileName(uid, photoNum);
	}

	public static void setBlurDirectory(String dir) {
		blurDirectory = dir;
	}

	/**
	 * Path of the blurred background picture for the user's avatar: "{dir}/{uid}_{photoNum}_blur.jpg".
	 */
	public static String getBlurImagePath(String uid, String photoNum) {
		String dir = blurDirectory != null ? blurDirectory : Settings.userHeadCacheDir;
		return dir + File.separator + uid + "_" + photoNum + "_blur.jpg";
	}

	/**
	 * A blurred copy of the bitmap (three box-blur passes, close to a Gaussian blur). The radius
	 * is clamped to 1..25 px. A null bitmap gives null.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap src, int radius) {
		if (src == null) {
			return null;
		}
		int r = Math.max(1, Math.min(25, radius));
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		Bitmap copy = src.getConfig() == Bitmap.Config.ARGB_8888 ? src : src.copy(Bitmap.Config.ARGB_8888, false);
		copy.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, tmp, w, h, r, true);
			boxBlur(tmp, pixels, w, h, r, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * One sliding-window box blur along rows (horizontal) or columns, edges clamped.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int window = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
				int pOut = in[base + clamp(i - r, len) * step];
				int pIn = in[base + clamp(i + r + 1, len) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	/**
	 * Downloads url to path, blocking (call it off the main thread). The file is written under a
	 * temporary name and renamed when complete, so a failed download leaves no partial file.
	 * Returns true on success.
	 */
	public static boolean downloadToFile(String url, String path) {
		File target = new File(path);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File part = new File(path + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				UtilLog.error("BitmapUtil", "download " + url + ": HTTP " + conn.getResponseCode());
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			if (target.exists()) {
				target.delete();
			}
			return part.renameTo(target);
		} catch (Exception e) {
			UtilLog.error("BitmapUtil", "download " + url + ": " + e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
			if (part.exists()) {
				part.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
