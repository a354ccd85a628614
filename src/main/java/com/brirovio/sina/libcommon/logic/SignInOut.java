/*
 * Builds and sends the account server requests (auto, guest, phone and third-party login, plus the
 * SMS verification code), each through ZhiboContext.request with form body parameters. One eagerly
 * created instance is shared, so loginType records the method of the latest login attempt for
 * every caller: 0 for phone (also the initial value), -1 for guest, and the channel index for
 * third-party logins. For WeChat, requestWeixinToken first exchanges an authorization code with
 * the WeChat OAuth endpoint and then hands the token, openid and unionid to loginThirdParty.
 * Device identifiers come from UtilManager's phone info and ZhiboContext.
 */
package com.brirovio.sina.libcommon.logic;

import android.content.Context;
import android.os.Build;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInOut {
    /**
     * Login method of the latest attempt. It stays 0 until a guest or third-party login starts,
     * and loginAuto never changes it.
     */
    private int loginType = 0;

    private static SignInOut instance = new SignInOut();
    /**
     * Indexed by the third-party channel type: 1 show, 2 wechat, 3 qq, 4 weibo, and index 0 is
     * empty. A channel type outside 0 to 4 makes loginThirdParty throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] LOGIN_TYPE_NAMES = {
        "","show","wechat","qq","weibo"
    };

    public static SignInOut getInstance() {
        return instance;
    }

    /**
     * Signature for the verification-code request: the MD5 of phone, time and a fixed salt joined
     * in that order. The time passed here must be the same string that is sent as the time
     * parameter.
     */
    private String makeSign(String phone, String time) {
        String temp = phone + time + "SIGN_SALT_PLACEHOLDER";
        return MD5.getMD5String(temp.getBytes());
    }

    /**
     * Re-authenticates a stored session from the user id and the token returned by an earlier
     * login, and passes the server response straight to the caller's listener.
     */
    public void loginAuto(final Context context, long uid, String token,
            ZhiboContext.IUrlLisnter listner) {
        RequestParams params = new RequestParams();
        // user_id 用户id token 用户登录他返回的token reg_mac 加密后的mac
        // version 手机端版本 p_id:手机标示id
        params.addBodyParameter("user_id", uid + "");
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", ZhiboContext.getVersion(context));
        params.addBodyParameter("p_id", Constant.PID + "");
        ZhiboContext.request(context, "http://api.streaming.example/userinfo/loginauto/auto.html", params, true,
                listner);

    }

    public void loginGuest(final Context context, ZhiboContext.ISUrlLisnter listner) {
        // Marks the session as guest before the request is sent, whatever its outcome.
        loginType = -1;
        String userID = UtilManager.getInstance().getPhone(context)
                .getChannelId();
        RequestParams params = new RequestParams();
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("version", ZhiboContext.getVersion(context));
        params.addBodyParameter("p_id", Constant.PID + "");
        params.addBodyParameter("qid", userID);
        // The guest timestamp is in milliseconds, unlike the seconds used by sendVerifyCode.
        String time = String.valueOf(System.currentTimeMillis());
        params.addBodyParameter("timestamp", time);
        params.addBodyParameter("sqid", UtilManager.getInstance().getPhone(context)
                .getValue("sqid"));
        UtilLog.info("SignInOut", ZhiboContext.URL_LOGIN_GUEST + params.getQueryStringParams());
        ZhiboContext.request(context, ZhiboContext.URL_LOGIN_GUEST, params, true,
                listner);
    }

    /**
     * Two-step WeChat login. It exchanges the OAuth authorization code for an access token, openid
     * and unionid, then calls loginThirdParty with them, passing type, strVir and giveU through
     * unchanged.
     */
    public void requestWeixinToken(final Context context, String code, final int type,
            final String strVir,final String giveU,final ZhiboContext.IUrlLisnter lisnter) {
        HttpUtils http = new HttpUtils();
        String url = "https://api.weixin.qq.com/sns/oauth2/"
                + "access_token?appid="
                + ZhiboContext.LOGINFO.WEIXIN_APPID
                + "&secret=" + ZhiboContext.LOGINFO.WEIXIN_SECRETKEY + "&code="
                + code + "&grant_type=authorization_code";
        http.send(HttpRequest.HttpMethod.GET, url, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure reaches the listener as the message, the exception
                        // code and the localized text joined by spaces.
                        if (lisnter != null) {
                            lisnter.onFailed(msg.toString() + " " + error.getExceptionCode() + " " + error.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try{
                        JSONObject json = new JSONObject(responseInfo.result);
                        // getString throws if any of the three keys is missing, for example when
                        // WeChat returns an error object. The catch below only logs, so the
                        // listener gets no callback in that case.
                        String token = json.getString("access_token");
                        String open_id = json.getString("openid");
                        String unionid = json.getString("unionid");
                        loginThirdParty(context, open_id, token,type,strVir, unionid,giveU,lisnter);
                        }catch(JSONException e){
                            e.printStackTrace();
                            e.printStackTrace();
                            UtilLog.info("SignInOut", "getToken解析微信返回异常："+e.getMessage());
                        }
                    }

                });
    }

    /**
     * channeltype must be a valid index into LOGIN_TYPE_NAMES. It is stored in loginType before
     * the array lookups run.
     */
    public void loginThirdParty(final Context context, String open_id, String token,
            int channeltype,String strVir, String unionid,String giveU,ZhiboContext.IUrlLisnter lisnter){
        loginType = channeltype;
        String userID = UtilManager.getInstance().getPhone(context)
                .getChannelId();
        RequestParams params = new RequestParams();
        // dateline 推送id，没有的情况下，设置成0

        params.addBodyParameter("open_id", open_id);
        params.addBodyParameter("thrtokey", token);
        // The client version comes from the caller here rather than from ZhiboContext.getVersion.
        params.addBodyParameter("version", strVir);
        params.addBodyParameter("phonetype", "android");
        // Only the QQ channel (3) sends the QQ app id; every other channel sends 1.
        params.addBodyParameter("keyid", loginType==3?ZhiboContext.QQOPEN.getQQAPPID(context):"1");
        params.addBodyParameter("logintype", LOGIN_TYPE_NAMES[channeltype]);
        params.addBodyParameter("dateline", "0");
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        // Unlike the other logins, the product id here is the literal 161 rather than
        // Constant.PID.
        params.addBodyParameter("p_id", "161");
        params.addBodyParameter("unionid", unionid);

        params.addBodyParameter("qid", userID);
        params.addBodyParameter("sqid", UtilManager.getInstance().getPhone(context)
                .getValue("sqid"));
        params.addBodyParameter("phone_version", Build.VERSION.RELEASE);
        params.addBodyParameter("channeltype",
                UtilManager.getInstance().getPhone(context)
                        .getValue("channeltype"));
        params.addBodyParameter("equipment", Settings.deviceModel);
        params.addBodyParameter("give_u",giveU);
        UtilLog.info("weixinApp", "openId="
                + open_id
                + "&strVir="
                + strVir
                + "&appid="+(loginType==3?ZhiboContext.QQOPEN.getQQAPPID(context):"1")
                +""
                + "&logintype="+LOGIN_TYPE_NAMES[channeltype]
                + "&Unionid=" + unionid);
        ZhiboContext.request(context, "http://api.streaming.example/userinfo/loginthr/login.html", params, true,
                lisnter);
    }

    public void loginPhone(final Context context, String phone, String pwd, ZhiboContext.IUrlLisnter lisnter) {
        loginType =0;
        String userID = UtilManager.getInstance().getPhone(context)
                .getChannelId();
        // The password is sent only in the form returned by UtilSina.encrypt, and the log line
        // below leaves it out.
        pwd = UtilSina.encrypt(context, pwd);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("pwd", pwd);
        params.addBodyParameter("phoneway", "android");
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("version", ZhiboContext.getVersion(context));
        params.addBodyParameter("qid", userID);
        params.addBodyParameter("sqid", UtilManager.getInstance().getPhone(context)
                .getValue("sqid"));
        params.addBodyParameter("p_id", Constant.PID + "");
        UtilLog.info("SignInOut","http://api.streaming.example/userinfo/loginphone/login.html?mobile="
                + phone + "&phoneway=android" + "&reg_mac="
                + ZhiboContext.getMac());
        ZhiboContext.request(context, "http://api.streaming.example/userinfo/loginphone/login.html", params, true,
                lisnter);
    }

    /**
     * Type 1 request. Like type 3, it sends no user id, so it works without a logged-in user.
     */
    public void sendVerifyCodeType1(String phone, Context context,IonGetVeryfyListner listner) {
        sendVerifyCode(phone, "1", context,listner);
    }

    public void sendVerifyCode(String phone, String type, final Context context,
            final IonGetVeryfyListner listener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("type", type);
        // 发送验证码
        String time = System.currentTimeMillis() / 1000L + "";
        params.addBodyParameter("time", time);
        String sign = makeSign(phone, time);
        params.addBodyParameter("sign", sign);
        String source = AppUtils.getAppName(context);
        // URLEncoder.encode without a charset argument uses the platform default encoding.
        params.addBodyParameter("source", URLEncoder.encode(source));
        // Types 1 and 3 need no account. Any other type adds the current user's id, so
        // AppKernelManager.localUser must be set or this throws NullPointerException.
        if (type.equals("1") || type.equals("3")) {
            UtilLog.info("URL_YANZHENG","http://api.streaming.example/userinfo/identityphone/newindex.html?mobile=" + phone + "&type="
                    + type );
        } else {
            params.addBodyParameter("user_id", AppKernelManager.localUser.getAiUserId() + "");
            UtilLog.info("URL_YANZHENG","http://api.streaming.example/userinfo/identityphone/newindex.html?mobile=" + phone + "&type="
                    + type + "&user_id="
                    + AppKernelManager.localUser.getAiUserId());
        }
        ZhiboContext.request(context, "http://api.streaming.example/userinfo/identityphone/newindex.html", params,
                true, new ZhiboContext.IUrlLisnter() {

            @Override
            public void onSuc(boolean bOnSuc, String msg, String extra) {
                // Only a rejected request is acted on: the server message is toasted and the
                // listener is told the attempt finished. On success, and on transport failure in
                // onFailed, the listener is never called.
                if(!bOnSuc){
                    ZhiboUIUtils.showShortToast(context, msg);
                    UtilLog.info("SignInOut", msg);
                    if(listener != null)listener.onVerifyCodeDone();
                }
            }

            @Override
            public void onFailed(String msg) {
                UtilLog.info("SignInOut", "获取验证码失败");
            }
        });
    }

    public void sendVerifyCodeType3(String phone, Context context, IonGetVeryfyListner listner) {
        sendVerifyCode(phone, "3", context,listner);
    }

    /**
     * True for a phone login, and also before any login method has been chosen.
     */
    public boolean isPhoneLogin() {
        return loginType == 0;
    }

    /**
     * Reads the stored user, so AppKernelManager.localUser must be non-null.
     */
    public boolean isSignTypeUnset() {
        return AppKernelManager.localUser.getSignType() == -1;
    }
    
    public int getLoginType() {
        return loginType;
    }
    
    /**
     * Callback used by sendVerifyCode, fired only when the server rejects the request.
     */
    public interface IonGetVeryfyListner{
        void onVerifyCodeDone();
    }
}
