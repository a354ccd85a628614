/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.HttpHandler, which no package registry serves.
 * Written from the callers in this tree; only what they use. The transport is java.net.HttpURLConnection,
 * which honours the JVM's proxy properties (http.proxyHost/Port, https.proxyHost/Port) by itself.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.task.Priority;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One asynchronous request, run on HttpUtils' worker threads. The callback's methods are posted to
 * the Android main thread. After cancel() the request is abandoned (its connection closed) and only
 * onCancelled is called.
 */
public class HttpHandler<T> implements Runnable {
    private static final String CHARSET = "UTF-8";

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final int timeoutMillis;
    private final int retryCount;
    private final long cacheExpiryMillis;
    private final String downloadTarget;
    private final RequestCallBack<T> callBack;

    private final AtomicBoolean finished = new AtomicBoolean(false);
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /**
     * Used by HttpUtils. downloadTarget is null for a text request (the result is the body as a
     * String) and the file path for a download (the result is that File).
     */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeoutMillis,
                       int retryCount, long cacheExpiryMillis, String downloadTarget, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
        this.cacheExpiryMillis = cacheExpiryMillis;
        this.downloadTarget = downloadTarget;
        this.callBack = callBack;
        if (callBack != null) {
            callBack.setRequestUrl(buildUrl(method, url, params));
        }
    }

    /** Used by HttpUtils to order its queue. */
    public Priority getPriority() {
        return params == null || params.getPriority() == null ? Priority.DEFAULT : params.getPriority();
    }

    public void cancel() {
        cancel(true);
    }

    /**
     * Stops the request if it has not delivered its result yet; with mayInterruptIfRunning a running
     * transfer is cut off at once. onCancelled follows on the main thread.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (cancelled || finished.get()) {
            return;
        }
        cancelled = true;
        if (mayInterruptIfRunning) {
            final HttpURLConnection conn = connection;
            if (conn != null) {
                Thread closer = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        conn.disconnect();
                    }
                }, "xutils-cancel");
                closer.setDaemon(true);
                closer.start();
            }
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (finished.compareAndSet(false, true) && callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && !finished.get() && callBack != null) {
                    callBack.onStart();
                }
            }
        });
        try {
            final ResponseInfo<T> info = downloadTarget == null ? fetchText() : fetchFile();
            if (cancelled) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && finished.compareAndSet(false, true) && callBack != null) {
                        callBack.onSuccess(info);
                    }
                }
            });
        } catch (final HttpException e) {
            deliverFailure(e);
        } catch (IOException e) {
            deliverFailure(new HttpException(e));
        } catch (RuntimeException e) {
            deliverFailure(new HttpException(e));
        } finally {
            connection = null;
        }
    }

    private void deliverFailure(final HttpException error) {
        if (cancelled) {
            return;
        }
        String message = error.getCause() != null ? error.getCause().getMessage() : error.getMessage();
        if (message == null) {
            message = error.getCause() != null ? error.getCause().toString() : error.toString();
        }
        final String msg = message;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && finished.compareAndSet(false, true) && callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> fetchText() throws IOException, HttpException {
        String requestUrl = buildUrl(method, url, params);
        boolean cacheable = HttpUtils.sHttpCache.isEnabled(method);
        if (cacheable) {
            String cached = HttpUtils.sHttpCache.get(requestUrl);
            if (cached != null) {
                return new ResponseInfo<T>((T) cached, HttpURLConnection.HTTP_OK, true, null);
            }
        }
        HttpURLConnection conn = connect(requestUrl);
        try {
            int status = checkStatus(conn);
            String text = readBody(conn);
            if (cacheable) {
                HttpUtils.sHttpCache.put(requestUrl, text, cacheExpiryMillis);
            }
            return new ResponseInfo<T>((T) text, status, false, conn.getHeaderFields());
        } finally {
            conn.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> fetchFile() throws IOException, HttpException {
        HttpURLConnection conn = connect(buildUrl(method, url, params));
        File target = new File(downloadTarget);
        File part = new File(downloadTarget + ".part");
        try {
            int status = checkStatus(conn);
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            return new ResponseInfo<T>((T) target, status, false, conn.getHeaderFields());
        } finally {
            part.delete();
            conn.disconnect();
        }
    }

    /**
     * Opens the connection and gets the response status, trying a GET again (after 500 ms) when the
     * connection failed for a reason other than an unknown host, a timeout or TLS.
     */
    private HttpURLConnection connect(String requestUrl) throws IOException {
        int attempt = 0;
        while (true) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            HttpURLConnection conn = open(method, requestUrl, params, timeoutMillis);
            connection = conn;
            try {
                conn.getResponseCode();
                return conn;
            } catch (IOException e) {
                conn.disconnect();
                if (cancelled || !retriable(method, e) || attempt++ >= retryCount) {
                    throw e;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted");
            }
        }
    }

    private static boolean retriable(HttpRequest.HttpMethod method, IOException e) {
        return method == HttpRequest.HttpMethod.GET
                && !(e instanceof java.net.UnknownHostException)
                && !(e instanceof java.io.InterruptedIOException)
                && !(e instanceof javax.net.ssl.SSLException);
    }

    /** Used by HttpUtils.sendSync: the whole exchange on the calling thread. */
    public static ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params,
                                          int timeoutMillis, int retryCount, long cacheExpiryMillis)
            throws HttpException {
        String requestUrl = buildUrl(method, url, params);
        boolean cacheable = HttpUtils.sHttpCache.isEnabled(method);
        if (cacheable) {
            String cached = HttpUtils.sHttpCache.get(requestUrl);
            if (cached != null) {
                return new ResponseStream(cached, HttpURLConnection.HTTP_OK);
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = new HttpHandler<String>(method, url, params, timeoutMillis, retryCount, cacheExpiryMillis,
                    null, null).connect(requestUrl);
            int status = checkStatus(conn);
            String text = readBody(conn);
            if (cacheable) {
                HttpUtils.sHttpCache.put(requestUrl, text, cacheExpiryMillis);
            }
            return new ResponseStream(text, status);
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static int checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int status = conn.getResponseCode();
        if (status >= 300) {
            String reason = conn.getResponseMessage();
            throw new HttpException(status, reason != null ? reason : String.valueOf(status));
        }
        return status;
    }

    /**
     * The URL with the query-string parameters appended, and for GET the body parameters too. A URL
     * whose host is followed directly by '?' gets the root path.
     */
    static String buildUrl(HttpRequest.HttpMethod method, String url, RequestParams params) {
        String base = url == null ? "" : url.trim();
        int scheme = base.indexOf("://");
        if (scheme > 0) {
            int hostStart = scheme + 3;
            int q = base.indexOf('?', hostStart);
            int slash = base.indexOf('/', hostStart);
            if (q > 0 && (slash < 0 || slash > q)) {
                base = base.substring(0, q) + "/" + base.substring(q);
            }
        }
        if (params == null) {
            return base;
        }
        StringBuilder query = new StringBuilder();
        appendEncoded(query, params.queryStringParams);
        if (method != HttpRequest.HttpMethod.POST) {
            appendEncoded(query, params.bodyParams);
        }
        if (query.length() == 0) {
            return base;
        }
        if (base.indexOf('?') < 0) {
            return base + "?" + query;
        }
        if (base.endsWith("?") || base.endsWith("&")) {
            return base + query;
        }
        return base + "&" + query;
    }

    private static void appendEncoded(StringBuilder out, List<NameValuePair> pairs) {
        for (NameValuePair pair : pairs) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the connection and, for POST, writes the form body. */
    private static HttpURLConnection open(HttpRequest.HttpMethod method, String requestUrl, RequestParams params,
                                          int timeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod(method.toString());
        if (params != null) {
            for (NameValuePair header : params.headers) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
        }
        if (method == HttpRequest.HttpMethod.POST) {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                appendEncoded(body, params.bodyParams);
            }
            byte[] bytes = body.toString().getBytes(CHARSET);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(charsetOf(conn.getContentType()));
        } finally {
            in.close();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String cs = p.substring(8).trim().replace("\"", "");
                    try {
                        if (java.nio.charset.Charset.isSupported(cs)) {
                            return cs;
                        }
                    } catch (RuntimeException ignored) {
                        // an illegal name falls back to UTF-8
                    }
                }
            }
        }
        return CHARSET;
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
