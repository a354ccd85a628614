/*
 * Hosts the screen-projection session: onCreate attaches a LocalPresenter that prepares the
 * recorder from the launching intent, and starts LiveService and the chat overlay. The start
 * button first asks for capture permission, whose result returns through onActivityResult to the
 * presenter. The presenter then starts recording and hands the recorder back through bindtoServer
 * to LiveService. A second press, the back control or a SocketError event each end the session
 * through finish, which stops the service, the recorder and the publisher together.
 */
package com.brirovio.sina.game.liveassistant.localpush;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.LiveService;
import com.brirovio.sina.game.liveassistant.live.services.FloatingService;
import com.brirovio.sina.game.liveassistant.live.services.FloatingChatService;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.dravonia.livebase.StreamReocordWrap;
import com.dravonia.livebase.core.DpiUtil;
import com.dravonia.livebase.rtmp.GamePublisher;
import com.dravonia.livebase.rtmp.SocketError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalActivity
        extends BaseActivity
        implements LocalContract.IView
        , View.OnClickListener {

    private LocalPresenter presenter;
    private boolean projecting;
    private Button startButton;

    private boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void finish() {
        super.finish();
        LiveService.intentToStop(this);
        // Relies on attach in onCreate having created the recorder.
        presenter.stopRecord();
        // The LAN session ends with this screen, also when projection never started.
        GamePublisher.getInstance().close();
        setResult(RESULT_CANCELED);
    }


    public void initVar() {
        startButton = findViewById(R.id.btn_start_local);
        // Below API 21 (Lollipop) recording is treated as unsupported: the start button is
        // disabled and a long toast explains, while the back control still works.
        if (isLollipopOrAbove() == false) {
            startButton.setEnabled(false);
            longToast("您的手机系统版本太低，不支持录屏！");
        }
        startButton.setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on; the presenter acts only on its own request code.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back key moves the task to the background instead of finishing, so recording
        // continues and onPause shows the floating window.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_local) {
            // The flag flips when permission is requested, not when a result is granted, and it
            // drives the label below: true shows the stop text, false the start text.
            if (projecting) {
                finish();
                projecting = false;
            } else {
                presenter.requestScreenCapture();
                projecting = true;
            }
            startButton.setText(projecting ? "停止投屏" : "投屏到手机");
        } else if (id == R.id.rl_back) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DpiUtil.init(this);
        setContentView(R.layout.activity_local);

        presenter = new LocalPresenter();
        presenter.attach(this);

        EventBus.getDefault().register(this);

        projecting = false;
        initVar();
        LiveService.intentToStart(this);
        FloatingChatService.start(this); // as LiveActivity does: the overlay shown in onPause brings up the chat window
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMienSync(SocketError error) {
        // Any non-null socket error ends the session; finish also tears down the recorder and the
        // publisher.
        if (null != error) {
            UtilLog.error("LocalPush", error.getErrorMsg());
            Toast.makeText(this, "网络错误，录屏结束", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The floating window is shown while this screen is hidden and removed when it returns;
        // a screen that is finishing does not return, so it shows none.
        if (!isFinishing()) {
            FloatingService.show(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatingService.dismiss(this);
    }

    @Override
    public void bindtoServer(Object record) {
        // The object is the StreamReocordWrap the presenter passes after a successful start.
        LiveService.setRecord((StreamReocordWrap) record);
    }

    @Override
    public void setPresenter(LocalContract.IPresenter presenter) {
    }

    @Override
    public void startActivity(int requestCode, Bundle options) {

    }
}
