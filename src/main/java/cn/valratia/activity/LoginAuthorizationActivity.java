/*
 * Shows a consent screen through which another app asks for this app's signed-in user. onCreate
 * sets the layout and calls initViews, which reads the caller's name, icon, package, sign and time
 * from the launching intent and runs securityVerification before building any views. Once the
 * request passes, LoginFromLocalInfo loads the stored user: a missing user, an empty token or a
 * failed auto-login opens ZhiboWelcomeActivity for a result, and an expired token is renewed by
 * auto-login. Pressing the confirm button returns the current user's nickname, id, password, token
 * and sign type to the caller and closes the screen.
 */
package cn.valratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.ZhiboWelcomeActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.zhiboentity.JumpCode;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 登录授权页面
 */

public class LoginAuthorizationActivity extends Activity implements View.OnClickListener {
    private static final String logTag = LoginAuthorizationActivity.class.getSimpleName();
    /**
     * Extra key, set to true on the intent that startWelcomeActivity sends to
     * ZhiboWelcomeActivity.
     */
    public static final String AUTHORIZATION = "AUTHORIZATION";

    /**
     * Written only by the auto-login success callback, from the parsed server response.
     */
    private ShowLoginInfo loginInfo;

    private String appName; // 应用名
    private String appPackage; // 应用包名
    private Bitmap appIcon; // 应用图标
    /**
     * Must equal the MD5 that securityVerification builds from appPackage, authorizationTime and a
     * fixed suffix.
     */
    private String authorizationSign; // 授权校验参数
    /**
     * Stays 0 when the caller sends no time extra, and 0 then becomes part of the signed string.
     */
    private long authorizationTime; // 授权时间

    // 上次登录时间前推一天后，超过72小时即视为过期
    private boolean isLoginExpired(InfoLocalUser mUser) {
        // Worked example: with a login 50 hours ago, now minus (login minus 24h) is 74h, which is
        // over 72h, so the login is expired; at 47 hours it is 71h and still valid, so the cut-off
        // is 48 hours after login. Both constants (86,400,000 and 259,200,000) fit in int before
        // being widened to long.
        long mLastLoginTime = mUser.getLoginTime() - 86400 * 1000;
        long mNowTime = System.currentTimeMillis() - mLastLoginTime;

        return mNowTime > 72 * 3600 * 1000;
    }

    /**
     * Without an intent every field keeps its default (null, or 0 for the time), so
     * securityVerification refuses the request.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            appName = intent.getStringExtra("PARAMS_APP_NAME");
            appIcon = intent.getParcelableExtra("PARAMS_APP_ICON");
            appPackage = intent.getStringExtra("PARAMS_APP_PACKAGE");
            authorizationSign = intent.getStringExtra("PARAMS_AUTHORIZATION_SIGN");
            authorizationTime = intent.getLongExtra("PARAMS_AUTHORIZATION_TIME", 0);
        }

        // Verification must come before any view is bound, because a refused request calls
        // finish() and the isFinishing check stops the rest of the setup.
        securityVerification();
        if (isFinishing()) return; // refused: nothing more is set up
        UtilSwitch utilSwitch = UtilSwitch.getInstance();
        utilSwitch.refresh(MyApplication.application);

        TextView tv_title = findViewById(R.id.tv_title);
        // The title joins two string resources, the app's name followed by the login-title text.
        tv_title.setText(getString(R.string.app_name) + getString(R.string.livinglogin_title));

        TextView tv_app_name = findViewById(R.id.tv_app_name);
        ImageView iv_app_icon = findViewById(R.id.iv_app_icon);
        tv_app_name.setText(appName);
        iv_app_icon.setBackground(new BitmapDrawable(appIcon));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_sure_author).setOnClickListener(this);

        // Runs last, after the click listeners are set, because it may open another screen at
        // once.
        LoginFromLocalInfo();
    }

    /**
     * The result comes back to onActivityResult, which looks only at the result code and ignores
     * the request code.
     */
    private void startWelcomeActivity() {
        Intent intent = new Intent(this, ZhiboWelcomeActivity.class);
        intent.putExtra(AUTHORIZATION, true);
        startActivityForResult(intent, JumpCode.FLAG_REQ_LOGIN_AUTHORIZATION);
    }

    /**
     * Cases: no stored user, or a user with an empty token, opens the welcome screen; a token that
     * is present but expired goes to auto-login; a present, unexpired token does nothing, so the
     * screen waits for the confirm button.
     */
    public void LoginFromLocalInfo() {
        MyApplication.application.init(); // as the splash does: the database is open before the local user is read
        boolean isLoadLocalUser = LogicCenter.getInstance().loadLocalUser(MyApplication.application);
        if (isLoadLocalUser) {
            final InfoLocalUser mUser = AppKernelManager.localUser;
            if ((mUser.getToken() == null) || (mUser.getToken().length() <= 0)
                    || isLoginExpired(mUser)) {
                // Reached with either no token or an expired one; only the expired-token case has
                // a token to log in again with.
                if (mUser != null && mUser.getToken() != null && mUser.getToken().length() > 0) {
                    SignInOut.getInstance().loginAuto(this, mUser.getAiUserId(), mUser.getToken(),
                            new ZhiboContext.IUrlLisnter() {
                                @Override
                                public void onSuc(boolean result, String strData, String strMoreInfo) {

                                    try {
                                        if (strMoreInfo.equals("-100")) {//token失效
                                            // Pending requests are cancelled before
                                            // tokenErrorRestart is called.
                                            ZhiboContext.cancelAllRequest();
                                            MyApplication.tokenErrorRestart();
                                        } else {
                                            Gson gson = new Gson();

                                            try {
                                                // After parsing, the phone number is copied from the
                                                // stored user, and the nickname and intro are
                                                // URL-decoded as UTF-8; a malformed % escape throws
                                                // IllegalArgumentException, which is caught below.
                                                loginInfo = gson.fromJson(strData, ShowLoginInfo.class);
                                                loginInfo.data.info.phone_num = mUser.getPhone();
                                                loginInfo.data.info.nick_nm = URLDecoder.decode(loginInfo.data.info.nick_nm, "utf8");
                                                loginInfo.data.info.user_intro = URLDecoder.decode(loginInfo.data.info.user_intro, "utf8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            } catch (IllegalArgumentException ex) {
                                                ex.printStackTrace();
                                            } catch (JsonSyntaxException exx) {
                                                exx.printStackTrace();
                                            }

                                            // Written with the literal as the receiver, so a null
                                            // state gives false instead of throwing.
                                            final boolean isImported = "1".equals(loginInfo.data.info.state);
                                            // Completes the login with the password and sign type
                                            // saved on the stored user, not values from the
                                            // response.
                                            LogicCenter.loginAndEnter(LoginAuthorizationActivity.this,
                                                    mUser.getPassword(), loginInfo, isImported, mUser.getSignType());
                                        }
                                    } catch (Exception e) {
                                        // Any other failure in the callback is only printed, so
                                        // the screen stays open with nothing started.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String strError) {
                                    UtilLog.error(logTag, "strError = " + strError);
                                    // A failed auto-login falls back to the welcome screen, the
                                    // same as having no usable token.
                                    startWelcomeActivity();
                                }
                            });
                } else { // 非正常账号登陆
                    startWelcomeActivity();
                }
            }
        } else {
            startWelcomeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On FLAG_RES_AUTHORIZATION this screen stays open for the user to confirm; on
        // FLAG_RES_AUTHORIZATION_NONE that same code is passed on to the caller and the screen
        // closes.
        switch (resultCode) {
            case JumpCode.FLAG_RES_AUTHORIZATION:
                if (AppKernelManager.localUser != null) {
                }
                break;
            case JumpCode.FLAG_RES_AUTHORIZATION_NONE:
                setResult(JumpCode.FLAG_RES_AUTHORIZATION_NONE);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaves without calling setResult, so the caller gets the default cancelled
                // result.
                finish();
                break;
            case R.id.btn_sure_author:
                // When no user is loaded, pressing confirm does nothing and the screen stays open.
                if (AppKernelManager.localUser != null) {
                    // 返回登录
                    Intent intent = new Intent();
                    intent.putExtra("user_nickname", AppKernelManager.localUser.getApszNickName());
                    intent.putExtra("user_id", AppKernelManager.localUser.getAiUserId());
                    intent.putExtra("user_password", AppKernelManager.localUser.getPassword());
                    intent.putExtra("user_token", AppKernelManager.localUser.getToken());
                    intent.putExtra("signType", AppKernelManager.localUser.getSignType());
                    // The caller gets the credentials as extras on this intent, under the keys set
                    // above.
                    setResult(JumpCode.FLAG_RES_AUTHORIZATION, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏透明
        ImmerseStatusBar.setImmersive(this);

        // The layout must be set before initViews, which looks up views by id.
        setContentView(R.layout.activity_login_authorization);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UtilLog.info(logTag, "onDestroy");
    }

    /**
     * 授权信息校验
     */
    public void securityVerification() {
        // the package named in the request must be the app that started this screen
        if (TextUtils.isEmpty(appPackage) || TextUtils.isEmpty(authorizationSign) || !appPackage.equals(getCallingPackage())) {
            // Refusal path, also taken when getCallingPackage is null, as it is when this screen
            // was not started with startActivityForResult: it shows a toast, sets result code 502
            // and finishes.
            Toast.makeText(this, getString(R.string.authorization_fail), Toast.LENGTH_SHORT).show();
            setResult(502);
            finish();
        } else {
            // Example: package "com.example.app" with time 1000 gives "com.example.app1000"
            // followed by the fixed suffix; its bytes in the default charset are hashed by
            // MD5.getMD5String.
            String preSign = appPackage + authorizationTime + "SIGN_SECRET_PLACEHOLDER";
            String mySign = MD5.getMD5String(preSign.getBytes());
            // String.equals is case-sensitive, so the caller's sign must use the same letter case
            // as MD5.getMD5String's output.
            if (!mySign.equals(authorizationSign)) {
                Toast.makeText(this, getString(R.string.authorization_fail), Toast.LENGTH_SHORT).show();
                setResult(502);
                finish();
            }
        }
    }
}
