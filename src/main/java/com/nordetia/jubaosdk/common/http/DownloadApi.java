package com.nordetia.jubaosdk.common.http;

import com.nordetia.jubaosdk.common.core.Dispatcher;

import java.io.File;

public class DownloadApi {

    /**
     * GETs url into file, starting at byte offset (0 = whole file; with append the bytes are
     * added to what the file holds). The callback receives the file's path.
     */
    public static DownloadCall newDownloadCall(Dispatcher dispatcher, String url, long offset, File file,
                                               boolean append, int connectTimeoutMs, int readTimeoutMs) {
        return new DownloadCall(dispatcher, url, offset, file, append, connectTimeoutMs, readTimeoutMs);
    }
}
