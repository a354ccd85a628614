package com.brirovio.sina.libcommon.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache of strings: one file per key (named by the key's MD5) in the app's cache
 * folder "ACache". Entries have no expiry; they stay until overwritten, removed or the cache folder
 * is cleared. Every caller of {@link #get} shares the same store.
 */
public class ACache {

    private static final String TAG = "ACache";
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        synchronized (instances) {
            String path = dir.getAbsolutePath();
            ACache cache = instances.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                instances.put(path, cache);
            }
            return cache;
        }
    }

    private File fileOf(String key) {
        return new File(cacheDir, MD5.getMD5String(key.getBytes()));
    }

    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            UtilLog.error(TAG, "cannot create " + cacheDir);
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((value == null ? "" : value).getBytes("UTF-8"));
        } catch (IOException e) {
            UtilLog.error(TAG, "put " + key + ": " + e);
        } finally {
            closeQuietly(out);
        }
    }

    /** The stored text, or null when the key has none. */
    public synchronized String getAsString(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            UtilLog.error(TAG, "get " + key + ": " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public synchronized boolean remove(String key) {
        return key != null && fileOf(key).delete();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
