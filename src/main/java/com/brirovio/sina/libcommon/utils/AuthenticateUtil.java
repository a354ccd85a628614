/*
 * Decides whether a real-name verification status must be fetched and reports the outcome through
 * CheckStatusListener. checkStatus reads a local switch, while checkRealVerification reads a
 * remote JSON config with a state and with start, end and current times. When either says
 * verification is active, fetchRealVerStatus queries the user-info service with the local user's
 * id, token and MAC. It then passes back the state the server returns. Listener calls on the
 * network paths happen inside HttpUtils callbacks.
 */
package com.brirovio.sina.libcommon.utils;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUtil {

    private static final String TAG = "AuthenticateUtil";
    /**
     * 检查实名认证开关
     */
    public static void checkStatus(final CheckStatusListener listener) {

        // When the switch is off, no request is made and onNotRequired is called synchronously.
        boolean isOn = UtilSwitch.getInstance().isSettingAuthStatusOn();
        if (isOn) {
            fetchRealVerStatus(listener);
        } else {
            listener.onNotRequired();
        }
    }

    /**
     * 检查实名认证开关，从远端取配置
     */
    public static void checkRealVerification(final CheckStatusListener listener) {
        HttpUtils httpUtils = new HttpUtils();
        // The random query parameter makes each URL unique, so caches do not serve an old config.
        String url = "https://live.streaming.example/list/json/realver.json?a=" + Math.random();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                listener.onError(s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                UtilLog.info(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        String startdt = data.getString("startDt");
                        String enddt = data.getString("endDt");
                        String nowdt = data.getString("nowDt");
                        String state = data.getString("state");
                        // Only state "1" enables the check; a missing start or end time means no
                        // time window applies.
                        if (state.equals("1")) {
                            if (TextUtils.isEmpty(startdt) || TextUtils.isEmpty(enddt)) {
                                fetchRealVerStatus(listener);
                            } else if (Integer.valueOf(nowdt) > Integer.valueOf(startdt) && Integer.valueOf(enddt) > Integer.valueOf(nowdt)) {
                                fetchRealVerStatus(listener);
                            } else {
                                listener.onNotRequired();
                            }

                        } else {
                            listener.onNotRequired();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }


                } else {
                    // An empty body is reported as an error with an empty message.
                    listener.onError("");
                }
            }
        });
    }


    private static void fetchRealVerStatus(final CheckStatusListener listener) {
        // With no logged-in user there is no id or token to send, so the error is reported without
        // a request.
        if (null == AppKernelManager.localUser && listener != null) {
            listener.onError("");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        // The same user id fills both user_id and suid.
        String url = String.format(
                "http://api.live.streaming.example/userinfo/getinfo/getrealver.html?user_id=%s&suid=%s&token=%s&reg_mac=%s",
                AppKernelManager.localUser.getAiUserId(),
                AppKernelManager.localUser.getAiUserId(),
                AppKernelManager.localUser.getToken(),
                ZhiboContext.getMac());

        // The random number is appended as a bare query item after the parameters.
        httpUtils.send(HttpRequest.HttpMethod.GET, url + "&" + Math.random(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                listener.onError(s);
            }

            private JSONObject json;

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.info(TAG, responseInfo.result);
                try {
                    json = new JSONObject(responseInfo.result);
                    // Code "1" means success, and the state string is passed through as is;
                    // otherwise the server's msg is the error text. Any parse failure, including a
                    // missing key, lands in the catch below.
                    if (json.getString("code").equals("1")) {
                        String state = json.getString("state");
                        listener.onStatus(state);
                    } else {
                        listener.onError(json.get("msg").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }
        });
    }


    public interface CheckStatusListener {

        /**
         * 开关关闭 不需要再请求状态
         */
        void onNotRequired();

        /**
         * 返回实名认证状态
         *
         * @param status 服务端返回的state
         */
        void onStatus(String status);

        /**
         * 请求失败
         *
         * @param msg 为什么失败
         */
        void onError(String msg);
    }
}
