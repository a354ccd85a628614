/*
 * Sign-in screen with two paths: a camera-gated scan started under request 1, and an authorization
 * login sent as an implicit intent under request 2. Both results return through onActivityResult
 * to SignPresenter. The presenter calls back through the SignContract.IView methods to show
 * toasts, dismiss progress, or open LocalActivity or MainActivity. The presenter is bound in
 * onCreate, so result handling assumes onCreate has run.
 */
package com.brirovio.sina.game.liveassistant.sign;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.localpush.LocalActivity;
import com.brirovio.sina.game.liveassistant.main.MainActivity;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.game.liveassistant.rqcode.RQCodeActivity;
import com.brirovio.sina.game.liveassistant.web.WebActivity;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class SignInActivity extends BaseActivity implements View.OnClickListener, SignContract.IView {
    /**
     * Only the camera is requested before scanning; the grant is checked in permissionListener.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,};

    /**
     * A grant for request code 1006, the code used by the scan button, starts the scanner; a
     * denial does nothing, so the button simply has no effect.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 1006) {
                SignInActivity.this.startRQ();
            }
        }
    };

    private LiveProgressDialog progressDialog;

    // Presenter
    private SignPresenter presenter;

    private void initViews() {
        findViewById(R.id.btn_sign).setOnClickListener(this);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        progressDialog = new LiveProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the scanner and request 2 the authorization login; other codes, such as 0
        // from showLocalActivity, fall through with no action.
        switch (requestCode) {
            case 1:
                presenter.handleScanResult(data);
                break;
            case 2:
                // The dialog is shown only when data came back, because handleSignResult does
                // nothing for null data and would leave nothing to dismiss it.
                if (data != null) {
                    ZhiboUIUtils.showDialogSafely(progressDialog);
                }

                presenter.handleSignResult(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                AndPermission.with(this)
                        .permission(permissions)
                        .requestCode(1006)
                        .callback(permissionListener)
                        .start();
                break;
            case R.id.btn_sign:
                signIn();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmerseStatusBar.setStatusBarColor(this, R.color.base_text);

        setContentView(R.layout.activity_sign_in);

        // initPresenter
        presenter = new SignPresenter();
        presenter.setView(this);

        initViews();
    }

    @Override
    public void run(Runnable runnable) {
        // Lets the presenter's background thread hand work, such as toasts and starting
        // activities, back to the UI thread.
        runOnUiThread(runnable);
    }

    @Override
    public void setPresenter(SignContract.IPresenter presenter) {
    }

    @Override
    public void showLocalActivity(Bundle data) {
        Intent intent = new Intent(this, LocalActivity.class);
        intent.putExtra("data", data);
        startActivityForResult(intent, 0);
    }

    @Override
    public void showMainActivity() {
        // Finishing here removes the sign-in screen from the back stack once login succeeds.
        startActivity(new Intent(SignInActivity.this, MainActivity.class));
        ZhiboUIUtils.dismissDialogSafely(progressDialog);
        finish();
    }

    @Override
    public void dismissProgress() {
        ZhiboUIUtils.dismissDialogSafely(progressDialog);
    }

    public void signIn() {
        long timestamp = System.currentTimeMillis();
        String packageName = AppUtils.getAppPackageName(this);
        String appName = AppUtils.getAppName(this);
        Drawable drawable = AppUtils.getAppIcon(this);
        // Falls back to this app's own name resource and launcher icon when the lookups return
        // null.
        if (appName == null) {
            appName = getResources().getString(R.string.app_name);
        }
        if (drawable == null) {
            drawable = getDrawable(R.mipmap.ic_launcher1);
        }
        // The icon is sent as a Bitmap extra, so the drawable must be a BitmapDrawable for this
        // cast to succeed.
        Bitmap iconBitmap = ((BitmapDrawable) drawable).getBitmap();
        // Example: package p and time 1000 hash the string p1000 followed by the fixed suffix; the
        // same timestamp is also sent in PARAMS_AUTHORIZATION_TIME.
        String sign = MD5.getMD5String((packageName + timestamp + "SIGN_SECRET_PLACEHOLDER").getBytes());

        Intent intent = new Intent();
        intent.putExtra("PARAMS_APP_NAME", appName);
        intent.putExtra("PARAMS_APP_ICON", iconBitmap);
        intent.putExtra("PARAMS_APP_PACKAGE", packageName);
        intent.putExtra("PARAMS_AUTHORIZATION_SIGN", sign);
        intent.putExtra("PARAMS_AUTHORIZATION_TIME", timestamp);
        intent.setAction("dravonia.intent.action.authorization.login");
        intent.addCategory("dravonia.intent.category.authorization.login");

        // If no installed app handles the action, starting it throws; the catch shows a toast and
        // opens WebActivity instead of the login.
        try {
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(SignInActivity.this, "请下载疯播直播客户端再进行疯播登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SignInActivity.this, WebActivity.class));
        }
    }

    public void startActivity(int requestId, Bundle extras) {

    }

    public void startRQ() {
        startActivityForResult(new Intent(this, RQCodeActivity.class), 1, null);
    }
}
