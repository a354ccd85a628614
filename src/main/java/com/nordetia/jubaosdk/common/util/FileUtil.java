package com.nordetia.jubaosdk.common.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /** Folder of saved pay codes, under the shared pictures folder. */
    static final String FOLDER = "jubaopay";

    /**
     * Creates (or reuses) a file of that name, given with or without a leading separator, in the
     * pay-code folder. Null when the folder or file cannot be made.
     */
    public static File createFile(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String clean = name;
        while (clean.startsWith(File.separator)) {
            clean = clean.substring(1);
        }
        if (clean.length() == 0) {
            clean = String.valueOf(System.currentTimeMillis());
        }
        File file = new File(dir, clean);
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
