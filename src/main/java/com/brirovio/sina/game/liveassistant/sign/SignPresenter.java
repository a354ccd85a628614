/*
 * Turns the sign-in screen's activity results into actions. A scan result is parsed into an
 * RQCodeBean and used to connect GamePublisher on a worker thread, and the outcome is posted back
 * through view.run. An authorization result is checked for a user id and passed to
 * SignInOut.loginAuto. The login callback then either parses the login JSON, enters the app and
 * opens the main screen, or reports failure through signFailed. setView must be called before
 * either handler, since both use the view field.
 */
package com.brirovio.sina.game.liveassistant.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brirovio.sina.game.liveassistant.common.IBaseView;
import com.brirovio.sina.game.liveassistant.main.bean.RQCodeBean;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.dravonia.livebase.VideoType;
import com.dravonia.livebase.rtmp.GamePublisher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SignPresenter implements SignContract.IPresenter {
    private SignContract.IView view;

    public void handleScanResult(Intent data) {
        if (data == null) return;
        Bundle extras = data.getExtras();
        if (extras == null) return;
        // Only result_type 1 is acted on; type 2 and any other value are ignored, as is a payload
        // that RQCodeBean fails to parse.
        if (extras.getInt("result_type") == 1) {
            String jsonResult = extras.getString("result_string");
            RQCodeBean rqcodeBean = new RQCodeBean();
            if (rqcodeBean.parseJson(jsonResult)) {
                view.shortToast("解析成功");
                connectToGame(rqcodeBean, 1024, 576);
            }
        } else if (extras.getInt("result_type") == 2) {
        }
    }

    public void setView(IBaseView view) {
        // The cast means the view must implement SignContract.IView; handleSignResult further
        // casts it to Context, which holds for SignInActivity.
        this.view = (SignContract.IView) view;
        this.view.setPresenter(this);
    }

    public void connectToGame(RQCodeBean datas, int width, int height) {
        final String ip = datas.getHttpIp();
        final String port = datas.getHttpHost();

        // The connect call and video parameter setup run off the UI thread; only the toast and
        // screen change are posted back through view.run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GamePublisher gamePublisher = GamePublisher.getInstance();
                final boolean connected = gamePublisher.connect(ip + ":" + port);
                // Video parameters are set whether or not the connect succeeded.
                gamePublisher.setVideoParams(VideoType.getSizeJson(0));
                view.run(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            view.shortToast("连接成功！");

                            // 打开本地推流界面
                            Bundle bundle = new Bundle();
                            // The url passed on is the same ip:port string used to connect; for
                            // example, host h and port 80 give h:80.
                            String url = ip + ":" + port;
                            bundle.putString("url", url);
                            bundle.putInt("type", 0);
                            view.showLocalActivity(bundle);
                        }else {
                            view.shortToast("连接失败！");
                        }
                    }
                });
            }
        }).start();
    }

    public void handleSignResult(Intent data) {
        if (data != null) {
            Log.e("signret", data.getStringExtra("user_nickname") + "\n" + data.getStringExtra("user_id") + "\n");
            // A missing user_id reads as 0 and is treated as a failed authorization, so the login
            // request is never made.
            long userId = data.getLongExtra("user_id", 0);
            String user_token = data.getStringExtra("user_token");
            final int signType = data.getIntExtra("signType", 0);
            final String password = data.getStringExtra("user_password");

            if (userId == 0) {
                view.dismissProgress();
                view.shortToast("授权认证失败");
                return;
            }

            SignInOut.getInstance().loginAuto(((Context) view), userId, user_token, new ZhiboContext.ISUrlLisnter() {

                @Override
                public void onFailed(String data) {
                    signFailed();
                }

                @Override
                public void onSuc(boolean suc, String data, String flag) {
                    try {
                        // A flag of -100 cancels all pending requests and fails; a null flag
                        // throws and reaches the outer catch, which also fails.
                        if (flag.equals("-100")) {
                            ZhiboContext.cancelAllRequest();
                            signFailed();
                        } else {
                            // 登录成功进入主界面
                            Gson gson = new Gson();
                            try {
                                ShowLoginInfo loinInfo = gson.fromJson(data, ShowLoginInfo.class);
                                // Nickname and intro arrive URL-encoded, so a%20b decodes to a b;
                                // a malformed escape throws IllegalArgumentException and fails the
                                // sign-in.
                                loinInfo.data.info.nick_nm = URLDecoder.decode(loinInfo.data.info.nick_nm, "utf8");
                                loinInfo.data.info.user_intro = URLDecoder.decode(loinInfo.data.info.user_intro, "utf8");
                                // Any state other than the string 1, including null, yields false.
                                boolean state = "1".equals(loinInfo.data.info.state) ? true : false;
                                LogicCenter.loginAndEnter((Context) view, password, loinInfo, state, signType);
                                AppKernelManager.localUser.setMacCity("火星");
                                view.showMainActivity();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                signFailed();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                signFailed();
                            } catch (JsonSyntaxException joinException) {
                                joinException.printStackTrace();
                                signFailed();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        signFailed();
                    }
                }
            });
        }
    }

    /**
     * Shared by the login callback's failure paths; it dismisses the progress dialog shown for the
     * sign result and tells the user.
     */
    private void signFailed() {
        view.dismissProgress();
        view.shortToast("登录失败");
    }
}
