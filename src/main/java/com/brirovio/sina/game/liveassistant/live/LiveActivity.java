/*
 * Hosts a live-streaming room screen: it builds a LivePresenter from the intent's type and game,
 * handles the screen-capture result (request 1), starts recording, and lets the user pause,
 * resume, chat, share, filter messages and leave. The recording survives recreation through
 * LiveService, which keeps the record given to bindtoServer and hands it back to initRecord when
 * saved state is present. isLiveReady becomes true only after request 1 succeeds; until then the
 * start button, the floating window on pause and the state sync on resume do nothing. finish tears
 * things down in a fixed order before the activity closes.
 */
package com.brirovio.sina.game.liveassistant.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.services.FloatingChatService;
import com.brirovio.sina.game.liveassistant.live.services.FloatingService;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AndroidBug5497Workaround;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.UrlUtil;
import com.brirovio.sina.libcommon.utils.UtilSoftInput;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.widget.MsgShieldPopupWnd;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.MsgShieldInfo;
import com.dravonia.livebase.StreamReocordWrap;
import com.dravonia.livebase.core.DpiUtil;

public class LiveActivity extends BaseActivity implements View.OnClickListener, LiveContract.IView {

  /**
   * Request code for the overlay-permission settings screen opened by askForPermission. It differs
   * from request code 1, which onActivityResult treats as the capture result.
   */
  public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
  private ShareDialog shareDialog;
  private LinearLayout inputLayout;
  private ImageView liveStartButton;
  /**
   * isLiveRunning tracks whether the button shows the running (pause) icon. isLiveReady is set
   * once capture starts and cleared in finish.
   */
  private boolean isLiveRunning;
  private boolean isLiveReady;
  private PowerManager.WakeLock wakeLock;
  private LivePresenter presenter;
  private LiveProgressDialog progressDialog;
  /**
   * The three message-filter choices, passed into each new MsgShieldPopupWnd and updated from its
   * callback; they start as false.
   */
  private boolean isMsgShield1, isMsgShield2, isMsgShield3;
  private String roomName;
  private AndroidBug5497Workaround softInputWorkaround;

  @Override
  public void setPresenter(LiveContract.IPresenter presenter) {
  }

  public void startActivity(int requestCode, Bundle bundle) {

  }

  @Override
  public void bindtoServer(Object record) {
    // Stores the record in LiveService so that onCreate can hand it back to the presenter after
    // the activity is recreated.
    LiveService.setRecord((StreamReocordWrap) record);
  }

  @Override
  public String getRoomName() {
    return roomName;
  }

  @Override
  public void onConnectState(int errorCode, String msgStr) {
    // State 0 means connected and only dismisses the progress dialog shown when capture starts.
    // Any other state shows msgStr and closes the screen through finish.
    if (errorCode == 0) {
      progressDialog.dismiss();
    } else {
      shortToast(msgStr);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live);
    softInputWorkaround = AndroidBug5497Workaround.assistActivity(this);

    DpiUtil.init(this);

    Intent intent = getIntent();
    // "vedio_type" defaults to 0 when absent, and currentGame is null if the intent carries no
    // "game" extra.
    int type = intent.getIntExtra("vedio_type", 0);
    roomName = intent.getStringExtra("name");
    GameBean.Game currentGame = (GameBean.Game) intent.getSerializableExtra("game");

    // The callback manager drops listeners while disabled (a fresh process, or after a room was
    // left), so it is enabled before the presenters and the room login register theirs.
    LogicCenter.getInstance().getJniCallBackManager().enable(false);
    // The presenter is created and attached before initRecord, and both happen before the views
    // are bound.
    presenter = new LivePresenter(type, currentGame);
    presenter.attachView(this);

    // Non-null saved state means the activity is being recreated, so the record kept by
    // LiveService is reused; a fresh start passes null.
    if (savedInstanceState != null) {
      StreamReocordWrap record = LiveService.getRecord();
      presenter.initRecord(record);
    } else {
      presenter.initRecord(null);
    }

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Keeps the screen on at full brightness. It is acquired in onResume and released in onPause,
    // so each acquire is paired with one release.
    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "show");

    bindViews();
    LiveService.intentToStart(this);
    FloatingChatService.start(this);
    // Stays false until the capture result for request 1 succeeds.
    isLiveReady = false;
  }

  @Override
  public void onClick(View v) {
    boolean flag;
    switch (v.getId()) {
      case R.id.iv_msg_shield:
        showMsgShieldPopup(v);
        break;
      case R.id.btn_start_game:
        startAPP("com.tencent.tmgp.sgame");
        break;
      case R.id.btn_stop_live:
        showQuitDialog(this);
        break;
      case R.id.btn_sendmsg:
        sendMessage();
        break;
      case R.id.btn_volumn:
        // The icon follows the presenter's state at click time: live_btn_mike when not recording,
        // live_btn_mike_o when recording.
        flag = !presenter.isRecording();
        ((ImageView) findViewById(R.id.btn_volumn)).setImageResource(flag ? R.drawable.live_btn_mike : R.drawable.live_btn_mike_o);
        break;
      case R.id.iv_share:
        showShareDialog();
        break;
      case R.id.btn_live_start:
        toggleLive();
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    wakeLock.acquire();
    // Once live, returning to the screen hides the floating window and reads the paused state from
    // the presenter instead of trusting the local flag.
    if (isLiveReady) {
      FloatingService.dismiss(this);
      isLiveRunning = !presenter.isPaused();
      updateLiveButton(isLiveRunning);
    }
  }

  @Override
  protected void onPause() {
    // The floating window appears when the screen goes to the background, but only once live.
    if (isLiveReady) {
      FloatingService.show(this);
    }
    super.onPause();
    wakeLock.release();
  }

  @Override
  public void finish() {
    // Stops the presenters, clears presenter, stops the service, detaches the keyboard workaround
    // and stops the room before the activity finishes. presenter and softInputWorkaround are null
    // from here on, so nothing may use them after finish.
    presenter.stopPresenters();
    presenter = null;
    isLiveReady = false;
    LiveService.intentToStop(this);
    softInputWorkaround.detach();
    softInputWorkaround = null;
    Log.i("stop", "live activity finish");
    LogicCenter.getInstance().stopRoom();
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Below Android M nothing happens here, since askForPermission never opens the settings screen
    // on those versions.
    if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!Settings.canDrawOverlays(this)) {
          // SYSTEM_ALERT_WINDOW permission not granted...
          Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
        } else {
          // 开启服务
          Toast.makeText(this, "权限授予成功！", Toast.LENGTH_SHORT).show();
          FloatingService.show(this);
        }
      }
    } else if (requestCode == 1) {
      // 录屏授权结果
      if (presenter.handleActivityResult(requestCode, resultCode, data)) {
        progressDialog.show();
        presenter.startRecording(this);
        isLiveRunning = true;
        isLiveReady = true;
        updateLiveButton(isLiveRunning);
      } else {
        shortToast("直播开启失败，请允许录屏！");
        finish();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The shared MsgShieldInfo filter is cancelled when the activity is destroyed, not in finish.
    MsgShieldInfo.getInstance().cancelMsgShield();
  }

  @Override
  public void onBackPressed() {
    // Back never closes the screen directly; it asks through the quit dialog.
    showQuitDialog(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // An intent with "exit" set to true, delivered to the running instance, opens the same quit
    // dialog.
    if (intent.getBooleanExtra("exit", false)) {
      showQuitDialog(this);
    }
  }

  private void showMsgShieldPopup(View view) {
    // The popup starts from the current three flags. Its callback writes the new ones back here
    // and into the MsgShieldInfo singleton, so the next popup shows them.
    new MsgShieldPopupWnd(isMsgShield1, isMsgShield2, isMsgShield3, new MsgShieldPopupWnd.MsgSheldCallBack() {
      @Override
      public void onPopupDismissed() {

      }

      @Override
      public void onShieldStateChanged(boolean isMsgShield1, boolean isMsgShield2, boolean isMsgShield3) {
        LiveActivity.this.isMsgShield1 = isMsgShield1;
        LiveActivity.this.isMsgShield2 = isMsgShield2;
        LiveActivity.this.isMsgShield3 = isMsgShield3;
        MsgShieldInfo.getInstance().updateState(isMsgShield1, isMsgShield2, isMsgShield3);
      }
    }).showPopup(this, view);
  }

  private void updateLiveButton(boolean isLiveRunning) {
    // Shows the pause icon while running and the start icon while paused.
    liveStartButton.setImageResource(isLiveRunning ? R.drawable.xml_draw_live_pause : R.drawable.xml_draw_live_start);
  }

  private void bindViews() {
    View msgShieldView = findViewById(R.id.iv_msg_shield);
    msgShieldView.setOnClickListener(this);
    findViewById(R.id.btn_start_game).setOnClickListener(this);
    findViewById(R.id.btn_stop_live).setOnClickListener(this);
    findViewById(R.id.btn_sendmsg).setOnClickListener(this);
    inputLayout = (LinearLayout) findViewById(R.id.ll_input);
    findViewById(R.id.btn_volumn).setOnClickListener(this);
    findViewById(R.id.iv_share).setOnClickListener(this);
    liveStartButton = (ImageView) findViewById(R.id.btn_live_start);
    liveStartButton.setOnClickListener(this);
    // Created once here; it is shown only after capture starts.
    progressDialog = new LiveProgressDialog(this);
  }

  private void toggleLive() {
    // Clicks before capture starts are ignored. After that, each click flips the local flag,
    // updates the icon, and pauses or resumes the presenter.
    if (isLiveReady) {
      isLiveRunning = !isLiveRunning;
      updateLiveButton(isLiveRunning);
      if (isLiveRunning) {
        presenter.resumeRecording();
      } else {
        presenter.pauseRecording();
      }
    }
  }

  private void sendMessage() {
    EditText content = (EditText) findViewById(R.id.ev_main_content);
    // Passes the text with room id 0, then clears the field; empty text is still passed on.
    presenter.showMessage(content.getText().toString(), 0L);
    content.setText("");
  }

  private void showShareDialog() {
    // Created on first use and reused, so the nickname, avatar and app name in the dialog are
    // those read on the first call.
    if (shareDialog == null) {
      shareDialog = new ShareDialog(this, R.style.TransDialog, true,
              AppKernelManager.localUser.getApszNickName(),
              UrlUtil.getAvatarUrl(AppKernelManager.localUser.getAiUserId(),
                      AppKernelManager.localUser.getAusPhotoNumber()),
              AppKernelManager.localUser.getApszNickName(),
              AppUtils.getAppName(this),
              BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1));
    }
    // The local user's id is passed as both of the first two arguments.
    shareDialog.showShareDialog(AppKernelManager.localUser.getAiUserId(),
            AppKernelManager.localUser.getAiUserId(), false, null);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only while the soft keyboard is shown: an ACTION_DOWN outside the input row hides the
    // keyboard and is consumed by returning true, so that touch reaches no other view.
    if (softInputWorkaround.isKeyboardShown()) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        View view = getCurrentFocus();
        if (isShouldHideInput(view, ev)) {
          UtilSoftInput.hideSoftInput(this, view);
          return true;
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  public boolean isShouldHideInput(View view, MotionEvent event) {
    // True when the touch point lies outside inputLayout.
    return !UtilWindow.isPointInView(inputLayout, ((int) event.getX()), ((int) event.getY()));
  }


  //退出直播确认弹窗
  public void showQuitDialog(Context mContext) {
    CustomDialogUtil.showDialog(mContext,
            mContext.getString(R.string.tishi),
            mContext.getString(R.string.quit_room),
            mContext.getString(R.string.queding),
            mContext.getString(R.string.cancel),
            new CustomDialogUtil.CustomDlgOnClick() {

              @Override
              public void OnClick(boolean isOk) {
                // The presenter leaves the room only when the dialog callback reports false.
                if (!isOk) {
                  presenter.leaveRoom();
                }
              }
            }, true);
  }

  public void startAPP(String appPackageName) {
    try {
      // Any exception from looking up or launching the package ends in a long toast instead of a
      // crash.
      Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
      startActivity(intent);

    } catch (Exception e) {
      longToast("启动失败，请确认是否安装了王者荣耀");
    }
  }

  public void askForPermission() {
    // Android M and later need the overlay permission. Without it, the settings screen opens with
    // OVERLAY_PERMISSION_REQ_CODE and onActivityResult shows the window once the permission is
    // granted; earlier versions show it at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(this)) {
        Toast.makeText(this, "当前无权限，请授权！", Toast.LENGTH_SHORT).show();
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
      } else {
        // 开启服务
        FloatingService.show(this);
      }
    } else {
      // 开启服务
      FloatingService.show(this);
    }
  }
}
