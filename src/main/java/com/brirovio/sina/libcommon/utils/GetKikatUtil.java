package com.brirovio.sina.libcommon.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the Uri an image picker returns on KitKat and later (document, media or file Uri) into
 * a file path or a file Uri.
 */
public class GetKikatUtil {

	/**
	 * The picked image as a file Uri for the crop step; the original Uri when no file path can be
	 * found. From API 24 on a content Uri is returned unchanged, since a file Uri may not be
	 * handed to another app there (the picker's content Uri already grants read access).
	 */
	public static Uri toFileUri(Context context, Uri uri) {
		if (uri == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "content".equalsIgnoreCase(uri.getScheme()))) {
			return uri;
		}
		String path = getPathFromUri(context, uri);
		if (path == null) {
			return uri;
		}
		return Uri.fromFile(new File(path));
	}

	/**
	 * File path of the picked image, or null when the Uri does not resolve to a file.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/x.jpg"
				String[] split = docId.split(":");
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42"
				String[] split = docId.split(":");
				if (split.length < 2) {
					return null;
				}
				Uri contentUri;
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (Exception e) {
			UtilLog.error("GetKikatUtil", "query " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
