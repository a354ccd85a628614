/*
 * Settings screen that shows and clears the cache size, opens the about and user screens, logs
 * out, and shows the user's authentication status. Cache work runs in two AsyncTasks whose
 * background step touches only files and whose result step updates the views on the main thread.
 * The authentication state is first read from UtilSharedP so something shows at once, then
 * refreshed through AuthenticateUtil.checkStatus, which writes the new state back. Every change
 * reaches the views only as a handler message with code 1, 3, 4 or 5.
 */
package com.brirovio.sina.game.liveassistant.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.game.liveassistant.user.UserActivity;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AuthenticateUtil;
import com.brirovio.sina.libcommon.utils.UtilFile;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.AuthenticateDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Dialog clearCacheDialog;
    private TextView cacheSizeText;
    /**
     * Set once the size task has started, so startComputeCacheSize launches it at most once per
     * activity instance.
     */
    private boolean cacheComputed;
    private TextView authStatusText = null;
    private RelativeLayout authLayout = null;
    private UtilSharedP sharedP = null;// 获取认证开关状态
    private AuthenticateDialog authDialog = null;// 认证弹框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmerseStatusBar.setImmersive(SettingActivity.this);
        setContentView(R.layout.activity_setting);
        // sharedP must exist before initViews runs, because refreshAuthStatus reads the stored
        // state from it.
        sharedP = new UtilSharedP(SettingActivity.this);
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        authLayout = (RelativeLayout) findViewById(R.id.set_auth);
        authStatusText = (TextView) findViewById(R.id.tv_auth_status);
        findViewById(R.id.set_clean_cache).setOnClickListener(this);
        findViewById(R.id.set_about_us).setOnClickListener(this);
        findViewById(R.id.set_user_info).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.set_exit).setOnClickListener(this);
        authLayout.setOnClickListener(this);
        startComputeCacheSize();
        refreshAuthStatus();// 刷新认证状态
    }

    /**
     * 刷新认证的状态
     */
    private void refreshAuthStatus() {
        // The stored code is shown before the server answers, using the same numbers as the
        // handler cases; any other stored value sends nothing, so the row keeps its layout state
        // until a reply arrives.
        switch (sharedP.getAuthSwitchState()) {
            case 1:// 认证未开启
                handler.sendEmptyMessage(1);
                break;
            case 3:// 未认证
                handler.sendEmptyMessage(3);
                break;
            case 4:// 认证中
                handler.sendEmptyMessage(4);
                break;
            case 5:// 认证通过
                handler.sendEmptyMessage(5);
                break;
            default:
                break;
        }
        // The server's status strings are mapped to local codes: "1" becomes 3, "3" becomes 4 and
        // "5" stays 5. Each mapped value is both shown and saved, so the next refresh starts from
        // it. Any other status, and any error, leaves both the display and the stored state
        // unchanged.
        AuthenticateUtil.checkStatus(new AuthenticateUtil.CheckStatusListener() {

            @Override
            public void onStatus(String status) {
                if (status.equals("1")) {// 未认证
                    handler.sendEmptyMessage(3);
                    sharedP.setAuthSwitchState(3);
                } else if (status.equals("3")) {// 认证中
                    handler.sendEmptyMessage(4);
                    sharedP.setAuthSwitchState(4);
                } else if (status.equals("5")) {// 认证通过
                    handler.sendEmptyMessage(5);
                    sharedP.setAuthSwitchState(5);
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onNotRequired() {
                // 认证未开启
                handler.sendEmptyMessage(1);
                // Storing 1 means the next refresh hides the row at once, before the server is
                // asked again.
                sharedP.setAuthSwitchState(1);
            }
        });

    }

    private void logout() {
        // Nothing happens when no user is logged in; otherwise the session is ended, both image
        // caches are emptied and the whole application restarts.
        if (AppKernelManager.localUser != null) {
            LogicCenter.getInstance().logout(SettingActivity.this);
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();

            GameApplication.restartApplication(GameApplication.application);
        }
    }

    /**
     * The synchronized check-then-set pairs with cacheComputed so a second call cannot start a
     * second size task.
     */
    private synchronized void startComputeCacheSize() {
        if (!cacheComputed) {
            ComputeStoreTask computeStoreTask = new ComputeStoreTask(SettingActivity.this);
            computeStoreTask.execute();
            cacheComputed = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_clean_cache) {// 点击了清除缓存
            // A new task runs on each click; it empties the cache directory and shows a
            // confirmation, but does not measure the size again.
            HandCleanTask cleanTask = new HandCleanTask(SettingActivity.this);
            cleanTask.execute();
        } else if (id == R.id.set_about_us) {// 点击了关于我们
            Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (id == R.id.set_user_info) {// 点击了用户信息
            Intent userIntent = new Intent(SettingActivity.this, UserActivity.class);
            startActivity(userIntent);
        } else if (id == R.id.iv_back) {// 点击了返回
            finish();
        } else if (id == R.id.set_exit) {//退出登录
            logout();
        } else if (id == R.id.set_auth) {// 点击了认证开播
            // The dialog and its dismiss listener are built on the first click and reused
            // afterwards; every dismissal runs refreshAuthStatus, so the row is read again from
            // storage and the server once the dialog closes.
            if (authDialog == null) {
                authDialog = AuthenticateDialog.newInstance();
                authDialog.setDismissListener(new AuthenticateDialog.OnDismissListener() {
                    @Override
                    public void onDismiss3() {
                        refreshAuthStatus();// 刷新认证状态
                    }
                });
            }
            authDialog.show(getSupportFragmentManager(), "AUTHENTICATE.DIALOG");
        }

    }

    /**
     * 计算缓存大小
     *
     * @see ComputeStoreTask#computeCacheSize(Void...)
     * @see ComputeStoreTask#showCacheSize(Long)
     */
    class ComputeStoreTask extends AsyncTask<Void, Integer, Long> {

        private Context context;

        ComputeStoreTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the worker thread through doInBackground. If getFolderSize throws, the size
         * stays 0, so the screen shows the formatted size of 0 rather than nothing.
         */
        protected Long computeCacheSize(Void... params) {
            long cacheSize = 0;
            //获得缓存目录
            File cacheDir = context.getCacheDir();
            try {
                cacheSize = UtilFile.getFolderSize(cacheDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cacheSize;
        }

        /**
         * Runs on the main thread through onPostExecute, the only step of this task that touches
         * views.
         */
        protected void showCacheSize(Long cacheSize) {
            String cache = UtilFile.formatSize(cacheSize);
            cacheSizeText.setText(cache);
        }

        protected void onProgress(Integer... values) {
        }

        @Override
        protected Long doInBackground(Void... params) {
            return computeCacheSize(params);
        }

        @Override
        protected void onPostExecute(Long result) {
            showCacheSize(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }
    }

    /**
     * 清除缓存
     *
     * @see HandCleanTask#clearCache(Void...)
     * @see HandCleanTask#showClearResult(Integer)
     */
    class HandCleanTask extends AsyncTask<Void, Integer, Integer> {


        private Context context;

        public HandCleanTask(Context context) {
            this.context = context;
        }

        /**
         * Always returns 1, so showClearResult always takes its success branch; this value is the
         * only thing passed to the UI step.
         */
        protected Integer clearCache(Void... params) {
            UtilFile.deleteDir(context.getCacheDir());
            return 1;
        }

        protected void showClearResult(Integer data) {
            if (1 == data) {
                // The dialog is built on the first clean and only shown again on later ones.
                if (clearCacheDialog == null) {
                    View layout = LayoutInflater.from(context).inflate(R.layout.dialog_clear_cache, null);
                    clearCacheDialog = new AlertDialog.Builder(context, R.style.dialog_clear_cache).create();
                    clearCacheDialog.show();
                    // setContentView comes after show() because AlertDialog installs its own
                    // content when first shown, which would replace a view set earlier.
                    clearCacheDialog.setContentView(layout);
                    Window window = clearCacheDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // A dimAmount of 0 keeps the screen behind the full-screen dialog from being
                    // darkened.
                    lp.dimAmount = 0;
                    window.setAttributes(lp);
                    clearCacheDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                } else {
                    clearCacheDialog.show();
                }
                // The label is set by hand rather than through startComputeCacheSize, which would
                // not start the size task a second time once cacheComputed is true.
                cacheSizeText.setText("0.0MB");
                // The Timer closes the dialog after 1000 ms and is then cancelled so that its
                // thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        clearCacheDialog.dismiss();
                        timer.cancel();
                    }
                }, 1000);
            }
            super.onPostExecute(data);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return clearCache(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showClearResult(result);
        }
    }

    /**
     * Handler 信息处理
     */
    private Handler handler = new Handler() {

        // The no-argument Handler is tied to the thread that builds the activity, its main thread,
        // so messages sent from the checkStatus callbacks are handled where the views may be
        // changed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 1 hides the row; 3 shows it enabled; 4 and 5 show it disabled, so a click opens
            // the dialog only in the unverified state.
            switch (msg.what) {
                case 1:// 认证未开启
                    authLayout.setVisibility(View.GONE);
                    break;
                case 3:// 未认证
                    authLayout.setVisibility(View.VISIBLE);

                    authStatusText.setText(getResources().getString(R.string.moresetting_txt_auth_un));
                    authStatusText.setCompoundDrawables(null, null, null, null);
                    authStatusText.setTextColor(getResources().getColor(R.color.base_text));
                    authLayout.setEnabled(true);
                    break;
                case 4:// 认证中
                    authLayout.setVisibility(View.VISIBLE);
                    authLayout.setEnabled(false);

                    authStatusText.setText(getResources().getString(R.string.moresetting_txt_auth_ing));
                    authStatusText.setTextColor(getResources().getColor(R.color.text_color_gray));
                    break;
                case 5:// 认证通过
                    authLayout.setVisibility(View.VISIBLE);
                    authLayout.setEnabled(false);
                    // The icon is made square, with auth_icon_margin as both width and height;
                    // setCompoundDrawables draws with the bounds as set, so without this the icon
                    // would have no size.
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_auth);
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.auth_icon_margin), getResources()
                            .getDimensionPixelSize(R.dimen.auth_icon_margin));

                    authStatusText.setText(getResources().getString(R.string.moresetting_txt_auth_passed));
                    // Only the unverified case removes this icon.
                    authStatusText.setCompoundDrawables(drawable, null, null, null);
                    authStatusText.setTextColor(getResources().getColor(R.color.auth_success));
                    break;
                default:
                    break;

            }
        }

    };
}
