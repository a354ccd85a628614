/*
 * Launch screen that decides between MainActivity and SignInActivity. Once phone-state and storage
 * permissions are granted, startSplashFlow initializes the app and installs a Handler that acts
 * only on its first message. It then races a local auto-login attempt against a one-second
 * fallback to the sign-in screen. LoginFromLocalInfo posts 100 for a valid stored token, re-runs
 * the login for an expired one and posts 100 or 101 from its callback, and posts 101 when no local
 * user loads.
 */
package com.brirovio.sina.game.liveassistant.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.subpresenter.gift.GiftDownloader;
import com.brirovio.sina.game.liveassistant.main.MainActivity;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.game.liveassistant.sign.SignInActivity;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AuthenticateUtil;
import com.brirovio.sina.libcommon.utils.SafeCheck;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SplashScreenActivity extends BaseActivity {

    private GiftDownloader giftDownloader;
    private UtilSharedP prefs;

    /**
     * Zero until the first message is handled; any later message sees a non-zero value and is
     * dropped.
     */
    private int lastMessageWhat = 0;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the first in its task, it closes at once and none of the
        // launch flow runs.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash_screen);

            giftDownloader = new GiftDownloader(getApplicationContext());
            giftDownloader.download(getApplicationContext());

            prefs = new UtilSharedP(this);

            // Request code 1000 is the only one the success callback acts on; denying either
            // permission finishes the activity without navigating.
            AndPermission.with(this)
                    .requestCode(1000)
                    .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(SplashScreenActivity.this, rationale).show();
                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                            if (requestCode == 1000) {
                                startSplashFlow();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            finish();
                        }
                    })
                    .start();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        if (handler != null) {
            // Clearing pending messages stops the delayed 102 fallback or a late login result from
            // opening another screen after this one finishes.
            handler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    private void startSplashFlow() {
        // 初始化
        GameApplication.application.init();
        LogicCenter.createInstance();
        SafeCheck.getInstance().checkEmulator();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 只处理第一条消息
                if (lastMessageWhat != 0) {
                    // Returning false after clearing means a late 100, 101 or 102, for example a
                    // login callback finishing after the one-second fallback, opens nothing.
                    handler.removeCallbacksAndMessages(null);
                    return false;
                }

                lastMessageWhat = msg.what;

                // Both branches finish this activity, which also clears the remaining messages
                // through the overridden finish.
                switch (msg.what) {
                    case 100://自动登录成功
                        Intent mainAct = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(mainAct);
                        finish();
                        break;
                    case 101: // 没有自动登录信息或自动登录失败
                    case 102: // 直接进入登录界面
                        Intent SignInAct = new Intent(SplashScreenActivity.this, SignInActivity.class);
                        startActivity(SignInAct);
                        finish();
                        break;
                }
                return true;
            }
        });

        // 先尝试自动登录
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The authentication check only follows the valid-token branch, since only that
                // branch returns true; if UtilSwitch is not yet initialized, a one-shot listener
                // runs the check after refresh.
                if (LoginFromLocalInfo()) {
                    if (UtilSwitch.getInstance().isInitSuccess()) {
                        checkAuthentication();
                    } else {
                        UtilSwitch.getInstance().addListener(new UtilSwitch.OnDataGetedListener() {
                            @Override
                            public void onDataGeted() {
                                try {
                                    checkAuthentication();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Removing the listener after the first callback keeps the check
                                // from running again on later refreshes; the catch lets removal
                                // happen even if the check throws.
                                UtilSwitch.getInstance().removeListener(this);
                            }
                        });
                        UtilSwitch.getInstance().refresh(GameApplication.application);
                    }
                }
            }
        }, 2);

        // 如果1秒内没有登录检测的返回，直接给一个跳过本地登录进入登录界面的命令
        handler.sendEmptyMessageDelayed(102, 1000);
    }

    /**
     * Maps the remote status to stored auth switch states: not required stores 1, status 1 stores
     * 3, 3 stores 4 and 5 stores 5; errors and other statuses leave the stored value unchanged.
     */
    private void checkAuthentication() {
        AuthenticateUtil.checkStatus(new AuthenticateUtil.CheckStatusListener() {
            // 不需要认证
            @Override
            public void onNotRequired() {
                prefs.setAuthSwitchState(1);
            }

            // 认证失败
            @Override
            public void onError(String msg) {
            }

            // 认证成功
            @Override
            public void onStatus(String status) {
                if (status.equals("1")) {
                    prefs.setAuthSwitchState(3);
                } else if (status.equals("3")) {
                    prefs.setAuthSwitchState(4);
                } else if (status.equals("5")) {
                    prefs.setAuthSwitchState(5);
                }
            }
        });
    }

    /**
     * Backdates the login time by one day, then compares against three days, so the token is out
     * of date once more than two days have passed since login. Example: two days and one
     * millisecond after login, now minus createTime is 259,200,001 ms, just over the int product
     * 259,200,000, so it returns true.
     */
    public boolean IsTokenOutofDate(InfoLocalUser userInfo) {
        long createTime = userInfo.getLoginTime();
        long validDays = 24 * 60 * 60 * 1000;
        createTime = createTime - validDays;
        if (System.currentTimeMillis() - createTime > 3 * 24 * 60 * 60 * 1000)
            return true;
        return false;
    }

    public boolean LoginFromLocalInfo() {
        boolean retval = false;
        // loadLocalUser fills AppKernelManager.localUser; when it fails, 101 goes out at once and
        // the sign-in screen opens.
        if (LogicCenter.getInstance().loadLocalUser(getApplicationContext())) {
            // 已经有用户信息则用用户信息登录，没有则进入登录界面
            final InfoLocalUser localuserInfo = AppKernelManager.localUser;
            // 离线信息存在以前不需要输入用户信息
            if (null != localuserInfo.getToken() && localuserInfo.getToken().length() > 0
                    && !IsTokenOutofDate(localuserInfo)) {
                // A stored token that is non-empty and not out of date skips the network login:
                // services start and 100 is posted after 2 ms.
                LogicCenter.initServices(this);

                // 城市为空时填入默认值
                if (AppKernelManager.localUser.getMacCity() == null || AppKernelManager.localUser.getMacCity().isEmpty()) {
                    AppKernelManager.localUser.setMacCity("火星");
                }

                handler.sendEmptyMessageDelayed(100, 2);
                retval = true;
            } else if (localuserInfo != null && localuserInfo.getToken() != null && localuserInfo.getToken().length() > 0) {
                // 本地token已过期，用它重新自动登录
                SignInOut.getInstance().loginAuto(SplashScreenActivity.this, localuserInfo.getAiUserId(), localuserInfo.getToken(), new ZhiboContext.IUrlLisnter() {

                    @Override
                    public void onFailed(String data) {
                        // Only this expired-token branch waits on the network, so the one-second
                        // 102 fallback can beat it; a failure posts 101, which leads to the same
                        // sign-in screen.
                        handler.sendEmptyMessage(101);
                    }

                    @Override
                    public void onSuc(boolean suc, String data,
                                      String flag) {
                        try {
                            // Flag -100 cancels requests and calls
                            // GameApplication.tokenErrorRestart, and posts no message here.
                            if (flag.equals("-100")) {
                                ZhiboContext.cancelAllRequest();
                                GameApplication.tokenErrorRestart();
                            } else {
                                // 登录成功进入主界面
                                Gson gson = new Gson();
                                try {
                                    ShowLoginInfo loinInfo = gson.fromJson(data, ShowLoginInfo.class);
                                    // The phone number is overwritten from the stored user before
                                    // the info is passed to loginAndEnter.
                                    loinInfo.data.info.phone_num = localuserInfo.getPhone();
                                    loinInfo.data.info.nick_nm = URLDecoder.decode(loinInfo.data.info.nick_nm, "utf8");
                                    loinInfo.data.info.user_intro = URLDecoder.decode(loinInfo.data.info.user_intro, "utf8");
                                    boolean state = "1".equals(loinInfo.data.info.state) ? true : false;
                                    LogicCenter.loginAndEnter(SplashScreenActivity.this, localuserInfo.getPassword(), loinInfo, state, localuserInfo.getSignType());
                                    handler.sendEmptyMessage(100);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                } catch (JsonSyntaxException joinException) {
                                    UtilLog.error("URL_data_error", joinException.getMessage().toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            handler.sendEmptyMessage(101);
        }
        // Callers treat false as no authentication check; this covers the expired-token path even
        // when its login later succeeds.
        return retval;
    }
}
