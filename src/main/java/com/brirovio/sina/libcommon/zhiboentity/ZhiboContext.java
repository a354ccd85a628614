package com.brirovio.sina.libcommon.zhiboentity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's HTTP path and a few app-wide helpers; everything here is static.
 * <p>
 * {@link #request} sends a GET or a form POST through xUtils' HttpUtils and calls the listener on
 * the main thread:
 * <ul>
 * <li>{@link ISUrlLisnter}: {@code onSuc(true, body, code)} for every answer the server gives (the
 * caller reads "ret"/"code" itself); {@code onFailed(message)} when no answer came.</li>
 * <li>{@link IUrlLisnter}: the body's "code" (or "ret" when it has no "code") decides. A
 * non-negative code, or none, gives {@code onSuc(true, body, code)}; a negative one gives
 * {@code onSuc(false, msg, code)} with the server's "msg" (the body when it has none). Callers
 * compare the code with e.g. "-100" (token no longer valid) or "-280".</li>
 * </ul>
 * The third argument is the code as text, "" when the body has none. Answers are never served from
 * xUtils' response cache.
 */
public class ZhiboContext {

    private static final String TAG = "ZhiboContext";

    private static final int HTTP_TIMEOUT = 15 * 1000;
    private static final int UPLOAD_TIMEOUT = 30 * 1000;

    /** POST: guest login (reg_mac, version, p_id, qid, timestamp, sqid) → ShowLoginInfo. */
    public static final String URL_LOGIN_GUEST = "http://api.streaming.example/userinfo/loginguest/login.html";
    /** GET, a timestamp query appended: {code:200, list:[anchor ids]}. */
    public static final String URL_WHITE_LIST = "http://live.example/list/json/white_list.json";
    /** The game cover id is appended. */
    public static final String URL_GAMEPIC = "http://img.media.example/pic/game/";
    /** GET, "?uid&token&timeStamp&sign" appended (sign over "get_anchor_game_info "). */
    public static final String URL_GAMEINFO_LIST = "http://cgi.example:2080/cgi-bin/get_anchor_game_info.fcgi";
    /** The Live Assistant's help page. */
    public static final String URL_LIVE_STUDY = "http://portal.example/live_study.html";
    /** The Live Assistant's streaming agreement. */
    public static final String URL_LIVE_PROTECAL = "http://portal.example/live_protocol.html";
    /** String.format pattern: user id (long), token, reg_mac → RightListInfo. */
    public static final String URL_FOR_RIGHTLIST_NEW =
            "http://app.live.example/frontend/web/index.php?r=rightlist/index&user_id=%d&token=%s&reg_mac=%s";

    /** WeChat open platform keys (placeholders: the real keys are not in the code). */
    public static final class LOGINFO {
        public static final String WEIXIN_APPID = "WEIXIN_APPID_PLACEHOLDER";
        public static final String WEIXIN_SECRETKEY = "WEIXIN_SECRETKEY_PLACEHOLDER";
    }

    /** QQ connect keys (placeholder). */
    public static final class QQOPEN {
        private static final String QQ_APPID = "QQ_APPID_PLACEHOLDER";

        /** The QQ app id of this program; null or empty would mean QQ is off. */
        public static String getQQAPPID(Context context) {
            return QQ_APPID;
        }
    }

    /** Weibo keys (placeholder). */
    public static final class WEIBO {
        public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
    }

    /** Result of a request; see the class comment. */
    public interface IUrlLisnter {
        void onSuc(boolean ok, String data, String code);

        void onFailed(String error);
    }

    /** A listener that gets every answer's body as it is; see the class comment. */
    public interface ISUrlLisnter extends IUrlLisnter {
    }

    public interface ICallBack {
        void OnCallback(Object result);
    }

    public interface ICountListner {
        void onCallBack(int count);
    }

    /** Requests that cancelAllRequest stops. */
    private static final Set<HttpHandler<String>> pendingRequests =
            Collections.synchronizedSet(new HashSet<HttpHandler<String>>());

    private static String mac;

    public static HttpHandler<String> request(Context context, String url, RequestParams params,
                                              boolean isPost, IUrlLisnter listener) {
        return request(context, url, params, isPost, listener, true);
    }

    /**
     * @param cancelable false keeps the request running through {@link #cancelAllRequest()} (used
     *                   for reports sent while logging out)
     */
    public static HttpHandler<String> request(Context context, String url, RequestParams params,
                                              boolean isPost, final IUrlLisnter listener, final boolean cancelable) {
        final List<HttpHandler<String>> self = new ArrayList<HttpHandler<String>>(1);
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                forget(self);
                if (listener != null) {
                    deliver(listener, responseInfo.result == null ? "" : responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                forget(self);
                UtilLog.info(TAG, "request failed: " + msg);
                if (listener != null) {
                    listener.onFailed(msg != null ? msg : String.valueOf(error));
                }
            }

            @Override
            public void onCancelled() {
                forget(self);
            }
        };
        HttpUtils http = new HttpUtils(HTTP_TIMEOUT);
        // Answers are not kept in xUtils' GET cache: follow state, counts and lists must be fresh.
        http.configCurrentHttpCacheExpiry(0);
        HttpHandler<String> handler = http.send(isPost ? HttpRequest.HttpMethod.POST : HttpRequest.HttpMethod.GET,
                url, params, callBack);
        synchronized (self) {
            self.add(handler);
        }
        if (cancelable) {
            pendingRequests.add(handler);
        }
        return handler;
    }

    private static void forget(List<HttpHandler<String>> self) {
        synchronized (self) {
            if (!self.isEmpty()) {
                pendingRequests.remove(self.get(0));
            }
        }
    }

    private static void deliver(IUrlLisnter listener, String body) {
        JSONObject json = null;
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                json = new JSONObject(trimmed);
            } catch (JSONException e) {
                json = null;
            }
        }
        String code = "";
        if (json != null) {
            if (json.has("code")) {
                code = json.optString("code", "");
            } else if (json.has("ret")) {
                code = json.optString("ret", "");
            }
        }
        if (listener instanceof ISUrlLisnter) {
            listener.onSuc(true, body, code);
            return;
        }
        if (isSuccessCode(code)) {
            listener.onSuc(true, body, code);
        } else {
            String msg = json.optString("msg", "");
            if (TextUtils.isEmpty(msg)) {
                msg = json.optString("message", "");
            }
            listener.onSuc(false, TextUtils.isEmpty(msg) ? body : msg, code);
        }
    }

    /** No code, a non-numeric one or one of 0 or more counts as success. */
    private static boolean isSuccessCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return true;
        }
        try {
            return Double.parseDouble(code.trim()) >= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** Stops every pending cancelable request; their listeners are not called. */
    public static void cancelAllRequest() {
        List<HttpHandler<String>> handlers;
        synchronized (pendingRequests) {
            handlers = new ArrayList<HttpHandler<String>>(pendingRequests);
            pendingRequests.clear();
        }
        for (HttpHandler<String> handler : handlers) {
            handler.cancel();
        }
    }

    /**
     * The device id sent as reg_mac: the MD5 hex of the first hardware address found (wlan0 first),
     * or of the build fingerprint and model when the device shows none.
     */
    public static synchronized String getMac() {
        if (mac == null) {
            String source = readHardwareAddress();
            if (source == null) {
                source = android.os.Build.FINGERPRINT + "|" + android.os.Build.MODEL + "|" + android.os.Build.BRAND;
            }
            mac = MD5.getMD5String(source.getBytes());
        }
        return mac;
    }

    private static String readHardwareAddress() {
        String found = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length != 6 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                boolean allZero = true;
                for (byte b : address) {
                    if (b != 0) {
                        allZero = false;
                    }
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                String text = sb.toString();
                if (allZero || "02:00:00:00:00:00".equals(text)) {
                    continue;
                }
                if ("wlan0".equals(ni.getName())) {
                    return text;
                }
                if (found == null) {
                    found = text;
                }
            }
        } catch (Exception e) {
            UtilLog.info(TAG, "no hardware address: " + e);
        }
        return found;
    }

    /** The app's version name, sent as "version". */
    public static String getVersion(Context context) {
        return AppUtils.getVersionName(context);
    }

    /** The channel reported to the Duobao (lottery) pages. */
    public static String getDuoBaoChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    /** True when the kernel's word filter rejects the text (0 from either list means rejected). */
    public static boolean minganContentResult(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return AppKernelManager.kBaseKernel.isLegalWithinMem(content) == 0
                || AppKernelManager.kBaseKernel.isLegalWithinFile(content) == 0;
    }

    /**
     * JPEG of the bitmap, at quality 100 lowered in steps of 10 (down to 10) until it is at most
     * maxKb kilobytes.
     */
    public static ByteArrayOutputStream compressImage(Bitmap image, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (image == null) {
            return baos;
        }
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos;
    }

    /**
     * PNG of a gift icon (keeps transparency), scaled down by a fifth at a time until it is at most
     * maxKb kilobytes or 16 px on a side.
     */
    public static ByteArrayOutputStream compressImageGift(Bitmap image, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (image == null) {
            return baos;
        }
        Bitmap current = image;
        current.compress(Bitmap.CompressFormat.PNG, 100, baos);
        while (baos.size() / 1024 > maxKb && current.getWidth() > 16 && current.getHeight() > 16) {
            Bitmap scaled = Bitmap.createScaledBitmap(current, current.getWidth() * 4 / 5,
                    current.getHeight() * 4 / 5, true);
            if (current != image) {
                current.recycle();
            }
            current = scaled;
            baos.reset();
            current.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        if (current != image) {
            current.recycle();
        }
        return baos;
    }

    /** The bitmap scaled to newWidth x newHeight pixels. */
    public static Bitmap zoomImage(Bitmap image, double newWidth, double newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) (newWidth / width), (float) (newHeight / height));
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }

    /**
     * Blocking multipart POST of an avatar: fields "token" and "reg_mac", files "large"
     * (large.jpg) and "small" (small.jpg). Returns the response body, or null when the upload
     * failed. Call it off the main thread.
     */
    public static String sendHttpPostRequest(String url, String token, String regMac, byte[] large, byte[] small) {
        String boundary = "----ZhiboBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = openPost(url, "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, boundary, "token", token);
            writeField(out, boundary, "reg_mac", regMac);
            writeFile(out, boundary, "large", "large.jpg", large);
            writeFile(out, boundary, "small", "small.jpg", small);
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush();
            out.close();
            return readResponse(conn);
        } catch (IOException e) {
            UtilLog.error(TAG, "avatar upload failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Blocking POST of an image as the whole body (image/jpeg). Returns the response body, or null
     * when the upload failed. Call it off the main thread.
     */
    public static String sendHttpPostUpload(String url, byte[] data) {
        HttpURLConnection conn = null;
        try {
            conn = openPost(url, "image/jpeg");
            byte[] body = data == null ? new byte[0] : data;
            conn.setFixedLengthStreamingMode(body.length);
            java.io.OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readResponse(conn);
        } catch (IOException e) {
            UtilLog.error(TAG, "upload failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection openPost(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(UPLOAD_TIMEOUT);
        conn.setReadTimeout(UPLOAD_TIMEOUT);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value)
            throws IOException {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void writeFile(DataOutputStream out, String boundary, String name, String fileName,
                                  byte[] data) throws IOException {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
        out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
        if (data != null) {
            out.write(data);
        }
        out.writeBytes("\r\n");
    }

    /** The body of a 2xx answer; other statuses are an IOException. */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The token is no longer valid: stops pending requests, logs the user out (stored rows and
     * in-memory credentials), closes the registered activities and starts the app again from its
     * launcher.
     */
    public static void tokenErrorRestart(Context context) {
        cancelAllRequest();
        try {
            if (AppKernelManager.localUser != null) {
                LogicCenter.getInstance().logout(context);
            }
        } catch (Exception e) {
            UtilLog.error(TAG, "logout on token error failed: " + e);
            if (AppKernelManager.localUser != null) {
                AppKernelManager.localUser.setToken("");
            }
        }
        ActivityManagerEx.finishAll();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
