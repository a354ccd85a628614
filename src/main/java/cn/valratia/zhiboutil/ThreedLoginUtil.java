/*
 * Runs third-party sign-in through WeChat, QQ and Weibo, then passes the provider's credentials to
 * SignInOut for the app's own server login. Each loginX method starts a provider flow. Results
 * come back through a broadcast receiver for WeChat, through Tencent.onActivityResultData for QQ,
 * and through the SsoHandler callback for Weibo; the last two need the host Activity to route its
 * results into onActivityResult. Every successful provider path ends in MLogLisnter, which parses
 * the server reply and enters the app through LogicCenter.loginAndEnter. It may then finish the
 * host or start the main screen, depending on launchSource and finishOnLogin.
 */
package cn.valratia.zhiboutil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.LookRoomActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.TalneViaTrackUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.JumpCode;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loginQQ, loginWeibo, onActivityResult and MLogLisnter cast the context to Activity, so it must
 * be one for those paths.
 */
public class ThreedLoginUtil {

    /**
     * Static, so it is shared by every instance and read by the static MLogLisnter when entering
     * the app. It is set to 2 on the WeChat path and 3 on the QQ path.
     */
    private static int loginType =0;
    private Context context;
    private IWXAPI wxApi;
    private SsoHandler weiboSsoHandler;
    /**
     * Only dismissed in this class, never shown. Callers show it before starting a login, and the
     * failure and completion callbacks dismiss it.
     */
    public LiveProgressDialog progressDialog;

    /**
     * Sets up all three provider clients at once, so any of the login methods can be called
     * afterwards. The QQ instance gets the application context.
     */
    public ThreedLoginUtil(Context context)
    {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, ZhiboContext.LOGINFO.WEIXIN_APPID);
        progressDialog = new LiveProgressDialog(context, context.getString(R.string.loading_getauchor));
		tencent = Tencent.createInstance( ZhiboContext.QQOPEN.getQQAPPID(context), context.getApplicationContext());

        // 创建微博授权认证信息
        weiboAuthInfo = new AuthInfo(context, ZhiboContext.WEIBO.WEIBO_APP_KEY,"http://sns.whalecloud.com/sina2/callback" ,null);
    }

    /**
     * Only the value 100001 is checked, in MLogLisnter.onSuc. It enables finishing the host or
     * starting the main screen after login.
     */
    private int launchSource = 0;
    public void setLaunchSource(int launchSource)
    {
        this.launchSource = launchSource;
    }
    /**
     * Must be forwarded from the host Activity's onActivityResult; otherwise neither QQ nor Weibo
     * results reach their listeners.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        // For request 101, a result of FLAG_RES_AUTHORIZATION or 106 is handed on as this
        // Activity's own result and the Activity is finished. Other results are ignored.
        if(requestCode == 101)
        {
            if (resultCode == JumpCode.FLAG_RES_AUTHORIZATION){
                ((Activity)context).setResult(JumpCode.FLAG_RES_AUTHORIZATION);
                ((Activity)context).finish();
            }

            else if (resultCode == 106){
                // Result 106 also posts GuestTipsEvent(3) on the default EventBus before
                // finishing.
                EventBus.getDefault().post(new GuestTipsEvent(3));
                ((Activity) context).setResult(106);
                ((Activity) context).finish();
            }

        }
        else if (requestCode != 11101) {
            if (weiboSsoHandler != null) {
                weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } else {
            // When loginQQ has not created a listener on this instance, one is built around a new
            // ThreedLoginUtil for the same context.
            if (qqListener == null) {
                qqListener = new QQListner(new WeakReference<>(new ThreedLoginUtil(context)));
            }
            // The SDK parses the returned data and reports to the listener's onComplete, onError
            // or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Passed unchanged to every server login call; it stays null unless setRefCode is called
     * first.
     */
    private String refCode;

    /**
     * Broadcasts without an "onResp" extra are ignored, so the receiver stays registered until a
     * real response arrives.
     */
    private BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra("onResp") != null)
                onWechatResp((InfoBaseResp) intent.getSerializableExtra("onResp"));
        }
    };

    /**
     * On ERR_OK with a non-empty code, the code is exchanged through requestWeixinToken and
     * MLogLisnter later dismisses the dialog. Any other error code dismisses the dialog here. An
     * ERR_OK response with a null or empty code does neither. The receiver is unregistered after
     * each response, so every loginWechat call must register it again.
     */
    public void onWechatResp(InfoBaseResp baseResp)
    {
        String code = baseResp.getCode();
        String state = baseResp.getState();
        if (baseResp.getErrCode()==BaseResp.ErrCode.ERR_OK){
            if (code != null && !code.equals("")){
                loginType = 2;
                SignInOut.getInstance().requestWeixinToken(context,code,2, ZhiboContext.getVersion(context), refCode,new MLogLisnter(new WeakReference<ThreedLoginUtil>(this)));
            }
        }else {
            progressDialog.dismiss();
        }
        context.unregisterReceiver(wechatReceiver);
    }

    private int[] loginButtonIds = {R.id.zhibo_wei_log,R.id.zhibo_qq_log,R.id.zhibo_weibo_log};
    /**
     * Read only when launchSource is 100001. True finishes the host with FLAG_RES_AUTHORIZATION;
     * false starts SplashScreenActivity.mainClass.
     */
    private boolean finishOnLogin;

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }
    public void setFinishOnLogin(boolean finish) {
        finishOnLogin = finish;
    }

    /**
     * Registers the receiver before sending the request so the response broadcast is caught.
     * Without WeChat installed, it dismisses the dialog and shows a toast instead.
     */
    public void loginWechat(){
        boolean isInstall = wxApi.isWXAppInstalled();
        if (isInstall) {
            registerWechatReceiver();

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        } else{
            progressDialog.dismiss();
            ZhiboUIUtils.showShortToast(MyApplication.application, context.getResources().getString(R.string.weixin_no));
        }
    }
    /**
     * 腾讯授权登录回调
     */
    static class QQListner implements  IUiListener {
        /**
         * A weak reference, so a pending SDK callback does not keep the util and its Activity
         * alive. Each callback swallows exceptions, including the NullPointerException raised once
         * the reference has been cleared.
         */
        WeakReference<ThreedLoginUtil> util;
        public QQListner(WeakReference<ThreedLoginUtil> util )
        {
            this.util = util;
        }
        @Override
        public void onCancel() {
            try {
                util.get().progressDialog.dismiss();
                ZhiboUIUtils.showShortToast(MyApplication.application, util.get().context.getString(R.string.login_failed));
            } catch (Exception e) {
            }

        }

        @Override
        public void onError(UiError error) {
            try {
                util.get().progressDialog.dismiss();
                ZhiboUIUtils.showShortToast(MyApplication.application, util.get().context.getString(R.string.login_failed));
            } catch (Exception e) {
            }

        }

        /**
         * Continues only when "ret" is "0". Then openid is passed both as the account id and as
         * the extra id, with provider type 3. The finally block dismisses the dialog on every
         * outcome, including right after the server login starts.
         */
        @Override
        public void onComplete(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (jsonObject != null) {

                    if (jsonObject.getString("ret").equals("0")) {
                        String access_token  = jsonObject.getString("access_token");

                        String openID = jsonObject.getString("openid");
                        loginType = 3;
                        SignInOut.getInstance().loginThirdParty(util.get().context, openID, access_token, 3, ZhiboContext
                                        .getVersion(util.get().context),
                                openID,
                                util.get().refCode,
                                new MLogLisnter(new WeakReference<ThreedLoginUtil>(util.get())));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
            }
            finally{
                if (util != null && util.get() != null && util.get().progressDialog != null) {
                    util.get().progressDialog.dismiss();
                }

            }
        }
    }

    /**
     * The listener is reused across calls until MLogLisnter clears it after a successful login.
     * The context must be an Activity.
     */
    public void loginQQ() {
        if (qqListener == null) {
            qqListener = new QQListner(new WeakReference<ThreedLoginUtil>(this));
        }
        tencent.login((Activity) context, "get_user_info,get_simple_userinfo",
                qqListener);
    }

    /**
     * Follows the same weak-reference and swallow-exceptions pattern as QQListner, for Weibo SSO
     * results.
     */
    static class MWeiboAuthListener implements WeiboAuthListener {
        WeakReference<ThreedLoginUtil> util;

        public MWeiboAuthListener(WeakReference<ThreedLoginUtil> utilRef) {
            util = utilRef;
        }

        @Override
        public void onCancel() {
            try {
                util.get().progressDialog.dismiss();
                UtilLog.info("weibologin", "Auth cancel");
            } catch (Exception e) {
            }

        }

        /**
         * Builds an Oauth2AccessToken from access_token and expires_in. Only a valid session
         * starts the server login, with uid as the id and provider type 4; otherwise the dialog is
         * dismissed. A null Bundle or a cleared reference ends in the swallowed exception.
         */
        @Override
        public void onComplete(Bundle values) {
            try {
                String accessToken = values.getString("access_token");
                String expiresIn = values.getString("expires_in");
                String userID= values.getString("uid");
                String remindInInfo =values.getString("remind_in");
                UtilLog.info("weiboLog", expiresIn);
                UtilLog.info("weiboLog", userID);
                UtilLog.info("weiboLog", remindInInfo);
                // 从 Bundle 中解析 Token
                Oauth2AccessToken mAccessToken = new Oauth2AccessToken(accessToken, expiresIn);
                if (mAccessToken.isSessionValid()) {
                    SignInOut.getInstance().loginThirdParty(util.get().context, userID, accessToken, 4,ZhiboContext.getVersion
                                            (util.get().context),
                                    userID, util.get().refCode,
                                    new MLogLisnter(new WeakReference<ThreedLoginUtil>(util.get())));
                } else {
                    String code = values.getString("code", "");
                    util.get().progressDialog.dismiss();
                }
            } catch (Exception e) {
            }


        }

        @Override
        public void onWeiboException(WeiboException exception) {
            try {
                util.get().progressDialog.dismiss();
                UtilLog.info("weiboLog", exception.getMessage());
            } catch (Exception e) {
            }

        }
    }

    /**
     * 新浪授权登录回调
     */
    private WeiboAuthListener weiboListener;
    private AuthInfo weiboAuthInfo;

    /**
     * A new SsoHandler is made on each call and kept in the field so onActivityResult can forward
     * results to it. The listener is created once and reused.
     */
    public void loginWeibo() {
        // 创建微博API接口类对象
        weiboSsoHandler = new SsoHandler((Activity) context, weiboAuthInfo);
        if (weiboListener == null) {
            weiboListener = new MWeiboAuthListener(new WeakReference<ThreedLoginUtil>(this));
        }
        weiboSsoHandler.authorize(weiboListener);
    }

    private Tencent tencent;

    /**
     * Shared by loginQQ and onActivityResult. MLogLisnter resets it to null after a successful
     * login, so the next loginQQ builds a fresh one.
     */
    private IUiListener qqListener;



	/*
     * 自己服务器4方登录回调
	 */

    public static class MLogLisnter implements ZhiboContext.IUrlLisnter {

        /**
         * The common completion handler for all three providers. Every method dereferences this
         * reference without a null check.
         */
        WeakReference<ThreedLoginUtil> util;
        ShowLoginInfo loginInfo = null;

        public MLogLisnter(WeakReference<ThreedLoginUtil> utilRef) {
            util = utilRef;
        }

        /**
         * On MainActivity it closes the coin dialog and the register-tip dialog if they are
         * showing; on LookRoomActivity it closes only the register-tip dialog. Any other context
         * is left alone.
         */
        private void dismissDialogs() {

            if (util.get().context instanceof MainActivity) {

                if (((MainActivity)util.get().context).getCoinDialog() != null
                        && ((MainActivity)util.get().context).getCoinDialog().isShowing()){
                    ((MainActivity)util.get().context).getCoinDialog().dismiss();
                }

                if (((MainActivity)util.get().context).getRegisterTipDialog() != null
                        && ((MainActivity)util.get().context).getRegisterTipDialog().isDialogActive()){
                    ((MainActivity)util.get().context).getRegisterTipDialog().dismiss();
                }
            }
            else if (util.get().context instanceof LookRoomActivity) {

                if (((LookRoomActivity)util.get().context).getRegisterTipDialog() != null
                        && ((LookRoomActivity)util.get().context).getRegisterTipDialog().isDialogActive()){
                    ((LookRoomActivity)util.get().context).getRegisterTipDialog().dismiss();
                }
            }
        }

        @Override
        public void onFailed(String msg) {
            util.get().progressDialog.dismiss();
        }

        /**
         * Always dismisses the dialog first. When ok, info is parsed as ShowLoginInfo, a
         * first-login track is sent, and the user is logged in through LogicCenter. When not ok,
         * info itself becomes the toast text.
         */
        @Override
        public void onSuc(boolean ok, String info, String code) {
            util.get().progressDialog.dismiss();
            if (ok) {

                Gson gson = new Gson();
                // A JSON syntax error or any other exception, such as a null data field, marks the
                // reply unusable and leads to the error toast. An UnsupportedEncodingException
                // does not.
                boolean isRight = true;
                try {
                    loginInfo = gson.fromJson(info, ShowLoginInfo.class);
                    UtilLog.info("threadlog", info);
                    if (loginInfo.data.is_give != null && "1".equals(loginInfo.data.is_give)) {
                        UtilLog.info("threadlog", "isGive======" + loginInfo.data.is_give);
                        AppKernelManager.localUser.setmIsNeedYindao(true);
                    }
                    // URL-decodes the nickname as UTF-8; for example "a%20b" becomes "a b".
                    loginInfo.data.info.nick_nm = URLDecoder.decode(loginInfo.data.info.nick_nm, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (JsonSyntaxException e)
                {
                    UtilLog.error("URL_data_error", e.getMessage().toString());
                    isRight = false;
                }
				catch (Exception e) {
					isRight = false;
				}

                // Kept in its own try block, so a tracking failure, including one caused by a null
                // loginInfo, never stops the login that follows.
                try{
                    TalneViaTrackUtils.getInstance(util.get().context).sendFirstLoginTrack(MyApplication.application, loginInfo.data.info.user_id);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (!isRight) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, util.get().context.getString(R.string.login_unkown_error));
                } else {
                    // A state of "1" marks a first login. It is passed to loginAndEnter along with
                    // the static loginType.
                    boolean bFirst = ("1".equals(loginInfo.data.info.state));
                    LogicCenter.loginAndEnter(util.get().context, "", loginInfo, bFirst, loginType);
                    if(util.get().context instanceof MainActivity)
					{
						((MainActivity)util.get().context).showUtilSwitchSignedDia();
					}
                        dismissDialogs();

                        // Resets the shared QQ listener so a later loginQQ creates a new one.
                        util.get().qqListener = null;

                        if(util.get().launchSource==100001) {
                            if(util.get().finishOnLogin) {
                                ((Activity) util.get().context).setResult(JumpCode.FLAG_RES_AUTHORIZATION);
                                ((Activity) util.get().context).finish();
                            }
                            else{
                                Intent i = new Intent(util.get().context, SplashScreenActivity.mainClass);
                                util.get().context.startActivity(i);
                            }
                        }
                }

            } else {
                ZhiboUIUtils.showShortToast(MyApplication.application, info);
            }
        }
    }

    /**
     * Listens for "ACTION_WECHAT_AUTH_MESSAGE" at the highest priority. Whoever sends that
     * broadcast must put the InfoBaseResp under the "onResp" extra.
     */
    private void registerWechatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WECHAT_AUTH_MESSAGE");
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(wechatReceiver, filter);
    }


}
