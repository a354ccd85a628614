package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Photo file paths for the camera and crop steps, and file Uris that other apps may open.
 *
 * The files lie in the app's external Pictures dir (internal files dir when there is no external
 * storage); the FileProvider "<package>.fileprovider" must cover that dir.
 */
public class FileUtils {

	private static final String CAMERA_IMAGE = "camera_image.jpg";
	private static final String CROP_IMAGE = "crop_image.jpg";

	/**
	 * A Uri for handing the file to another app: a FileProvider content Uri on API 24+, a file
	 * Uri below.
	 */
	public static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Path of the file the camera writes its picture to.
	 */
	public static String getCameraImagePath(Context context) {
		return new File(imageDir(context), CAMERA_IMAGE).getAbsolutePath();
	}

	/**
	 * Path of the file the crop activity writes its result to.
	 */
	public static String getCropImagePath(Context context) {
		return new File(imageDir(context), CROP_IMAGE).getAbsolutePath();
	}

	private static File imageDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
