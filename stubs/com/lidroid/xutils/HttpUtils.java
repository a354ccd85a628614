/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, which no package registry serves.
 * Written from the callers in this tree; only what they use. A working client over
 * java.net.HttpURLConnection (see http.HttpHandler): requests run on background threads and the
 * callbacks run on the Android main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends GET/POST requests and downloads files. Text results of GET are cached by URL in sHttpCache
 * (60 s by default, see configCurrentHttpCacheExpiry / configDefaultHttpCacheExpiry).
 */
public class HttpUtils {
    /** The response cache shared by all instances. */
    public static final HttpCache sHttpCache = new HttpCache();

    private static final int DEFAULT_CONN_TIMEOUT = 15 * 1000;
    private static final int POOL_SIZE = 3;
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
            30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static final int DEFAULT_RETRY_TIMES = 3;

    private final int connTimeout;
    private int retryCount = DEFAULT_RETRY_TIMES;
    private long currentRequestExpiry = HttpCache.getDefaultExpiryTime();

    public HttpUtils() {
        this(DEFAULT_CONN_TIMEOUT);
    }

    /** connTimeout: connect and read timeout in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout > 0 ? connTimeout : DEFAULT_CONN_TIMEOUT;
    }

    /** Sets the cache lifetime for all instances created afterwards, and for this one. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiryMillis) {
        HttpCache.setDefaultExpiryTime(expiryMillis);
        currentRequestExpiry = expiryMillis;
        return this;
    }

    /** Sets the cache lifetime of results this instance fetches. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        currentRequestExpiry = expiryMillis;
        return this;
    }

    /** How often a GET whose connection failed before any response is tried again (3 by default). */
    public HttpUtils configRequestRetryCount(int count) {
        retryCount = Math.max(0, count);
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** The callback's result is the response body as a String. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, connTimeout, retryCount,
                currentRequestExpiry, null, callBack);
        EXECUTOR.execute(new QueuedTask(handler));
        return handler;
    }

    /** Runs the request on the calling thread (not the main thread). */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        return HttpHandler.sendSync(method, url, params, connTimeout, retryCount, currentRequestExpiry);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, null, callBack);
    }

    /** GETs url into the file target (parent folders are created); the result is that File. */
    public HttpHandler<File> download(String url, String target, RequestParams params,
                                      RequestCallBack<File> callBack) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("target may not be null");
        }
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, params, connTimeout,
                retryCount, 0L, target, callBack);
        EXECUTOR.execute(new QueuedTask(handler));
        return handler;
    }

    /** Orders the queue by priority, then by submission. */
    private static final class QueuedTask implements Runnable, Comparable<QueuedTask> {
        private final HttpHandler<?> handler;
        private final int priority;
        private final long sequence = SEQUENCE.incrementAndGet();

        QueuedTask(HttpHandler<?> handler) {
            this.handler = handler;
            this.priority = handler.getPriority().ordinal();
        }

        @Override
        public void run() {
            handler.run();
        }

        @Override
        public int compareTo(QueuedTask other) {
            if (priority != other.priority) {
                return priority < other.priority ? -1 : 1;
            }
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }
}
