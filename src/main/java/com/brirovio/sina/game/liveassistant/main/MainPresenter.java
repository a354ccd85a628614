/*
 * Presenter for the home screen. It fetches the game list with a signed query, parses the JSON
 * answer into a GameBean and gives it to the view. It also asks the view to open the QR scanner
 * with request code 1. When that scan result returns, a SignPresenter with a small view adapter
 * takes over, and the adapter forwards toasts and UI-thread work to the home activity. bindView
 * must run before any other method, since every method uses the view it stores.
 */
package com.brirovio.sina.game.liveassistant.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.common.IBaseView;
import com.brirovio.sina.game.liveassistant.localpush.LocalActivity;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;
import com.brirovio.sina.game.liveassistant.sign.SignContract;
import com.brirovio.sina.game.liveassistant.sign.SignPresenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

public class MainPresenter implements MainContract.IPresenter {
    private MainContract.IView view;

    public void bindView(IBaseView v) {
        // The view must implement MainContract.IView. Binding also registers this presenter back
        // on the view.
        view = (MainContract.IView) v;
        view.setPresenter(this);
    }

    /** The scanner's result (request 1 of startRQScan) takes the sign-in screen's parse-and-connect. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1) {
            return false;
        }
        // The bound view must also be an Activity, for running on the UI thread and starting
        // activities.
        final Activity home = (Activity) view;
        SignPresenter scan = new SignPresenter();
        // Only the toasts, run and showLocalActivity do anything. The remaining callbacks are
        // empty.
        scan.setView(new SignContract.IView() {
            public void setPresenter(SignContract.IPresenter presenter) {}
            public void longToast(String message) { view.longToast(message); }
            public void shortToast(String message) { view.shortToast(message); }
            public void startActivity(int requestCode, Bundle options) {}
            public void showMainActivity() {}
            public void dismissProgress() {}
            public void run(Runnable runnable) { home.runOnUiThread(runnable); }
            public void showLocalActivity(Bundle bundle) {
                // LocalActivity starts with request code 0, which handleActivityResult passes
                // over.
                home.startActivityForResult(new Intent(home, LocalActivity.class).putExtra("data", bundle), 0);
            }
        });
        scan.handleScanResult(data);
        return true;
    }

    public void loadGameList(){
        // The timestamp is in seconds. createSign receives the same value, so the query and the
        // sign agree.
        String ts = System.currentTimeMillis()/1000+"";
        StringBuffer sb = new StringBuffer();
        sb.append("?uid=")
                .append(AppKernelManager.localUser.getAiUserId()+"")
                .append("&token=")
                .append(AppKernelManager.localUser.getToken())
                .append("&timeStamp=")
                .append(ts)
                .append("&sign=")
                .append(createSign(ts));

        ZhiboContext.request(GameApplication.application,
                ZhiboContext.URL_GAMEINFO_LIST+sb.toString()
                , null, false, new ZhiboContext.ISUrlLisnter() {
                    // Failures are reported to the view as a message.
                    @Override
                    public void onFailed(String msg) {
                        view.shortToast(msg);
                    }

                    @Override
                    public void onSuc(boolean suc, String data, String affix) {
                        // Gson yields null for a null or empty body, which onSetGameList ignores.
                        GameBean bean = new Gson().fromJson(data,GameBean.class);
                        Log.i("gameinfo",data);
                        view.onSetGameList(bean);
                    }
                });
    }

    private String createSign(String ts) {
        // The sign is the lowercase MD5 hex of uid, the fixed action text with its trailing space,
        // token and timestamp. For example, uid 42, token abc and ts 100 hash
        // "42get_anchor_game_info abc100".
        StringBuffer sb = new StringBuffer()
                .append(AppKernelManager.localUser.getAiUserId()+"")
                .append("get_anchor_game_info ")
                .append(AppKernelManager.localUser.getToken())
                .append(ts);
        return MD5.getMD5String(sb.toString().getBytes()).toLowerCase();
    }
    public void startRQScan(){
        // Code 1 is the only code handleActivityResult accepts.
        view.startRQ(1);
    }
}
