package com.nordetia.jubaosdk.common.http;

import com.nordetia.jubaosdk.common.core.AbstractCall;
import com.nordetia.jubaosdk.common.core.Dispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL into a file; the value handed to the callback is the file's absolute path. */
public class DownloadCall extends AbstractCall {
    private final String url;
    private final long offset;
    private final File file;
    private final boolean append;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    DownloadCall(Dispatcher dispatcher, String url, long offset, File file, boolean append,
                 int connectTimeoutMs, int readTimeoutMs) {
        super(dispatcher);
        this.url = url;
        this.offset = offset;
        this.file = file;
        this.append = append;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    protected Object execute() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file,
                    append && !(offset > 0 && status == HttpURLConnection.HTTP_OK));
            try {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } finally {
            conn.disconnect();
        }
    }
}
