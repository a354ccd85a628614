/*
 * Hosts the live quiz screen: video playback through an IjkVideoView, a chat input bar, the online
 * user count and the panels for each quiz state. onCreate builds AQMainPresenter and binds this
 * activity as its view; the AQMainContract.IView callbacks such as onPlayVideo, onUserCount and
 * close are how the screen gets updated. Playback and a screen wake lock follow the lifecycle:
 * onResume acquires the lock and starts the current URL, onPause releases it and stops. Finishing
 * sets a flag so the next stop also releases the player.
 */
package cn.valratia.aqsystem.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.aqsystem.common.AQBaseActivity;
import cn.valratia.aqsystem.common.IBasePresenter;
import cn.valratia.aqsystem.live.logic.share.AQShareDialog;
import cn.valratia.aqsystem.protecal.AQMainLogic;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AndroidBug5497Workaround;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSoftInput;
import com.brirovio.sina.libcommon.utils.UtilWindow;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import widget.media.IjkVideoView;

public class AQMainActivity extends AQBaseActivity implements View.OnClickListener, AQMainContract.IView {

    private IjkVideoView videoView;

    private TextView onlineCountView;

    private ImageView sendButton;

    private LinearLayout inputLayout;

    private EditText inputEdit;

    private String videoUrl;

    /**
     * Set only in finish, so stopPlayback releases the player only when the activity is going
     * away, and an ordinary pause keeps it for the next resume.
     */
    private boolean finishing;

    private ImageView chatButton;

    AQMainPresenter presenter;

    /**
     * Held only between onResume and onPause; each acquire is paired with a release because a wake
     * lock counts references by default.
     */
    private PowerManager.WakeLock wakeLock;

    private AndroidBug5497Workaround keyboardWorkaround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqmain);
        presenter = new AQMainPresenter();
        presenter.bindView(this);
        // Must exist before initViews, which registers the soft-input listener on it.
        keyboardWorkaround = AndroidBug5497Workaround.assistActivityWithViewId(this, R.id.fl_main);
        initViews();
        PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held; it is first acquired
        // in onResume.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "show");
    }

    void initViews() {
        chatButton = (ImageView) findViewById(R.id.btn_aq_show_chat);
        chatButton.setOnClickListener(this);
        sendButton = (ImageView) findViewById(R.id.btn_aq_send);
        sendButton.setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.et_aq_content);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                @Override
                                                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                                    boolean bRet = false;
                                                    // The keyboard's Done action sends and always clears
                                                    // the field, unlike the send button, which clears
                                                    // only when sendChat returns true.
                                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                        presenter.sendChat(inputEdit.getText().toString());
                                                        bRet = true;
                                                        inputEdit.setText("");
                                                    }
                                                    return bRet;
                                                }
                                            }
        );
        findViewById(R.id.iv_aq_share).setOnClickListener(this);
        findViewById(R.id.iv_aq_back).setOnClickListener(this);
        videoView = (IjkVideoView) findViewById(R.id.ijkVideo);
        inputLayout = (LinearLayout) findViewById(R.id.ll_aq_input);
        onlineCountView = (TextView) findViewById(R.id.tv_aq_user_online);
        keyboardWorkaround.setInputStateListener(new AndroidBug5497Workaround.IsOftInputState() {
            @Override
            public void onSoftInputStateChanged(boolean bState) {
                // However the keyboard closes, the whole input bar collapses and the chat button
                // comes back.
                if(!bState)
                {
                    setInputVisible(false);
                }
            }
        });
    }

    private void setInputVisible(boolean bVisible)
    {
        inputLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the chat button's space, so the layout around it does
        // not shift.
        chatButton.setVisibility(bVisible ? View.INVISIBLE : View.VISIBLE);
        // Focus goes to the edit field before the keyboard is requested, so typing lands there.
        if (bVisible) {
            inputEdit.requestFocus();
        }
        if(bVisible)
        {
            UtilSoftInput.showSoftInput(this);
        }
        else
        {
            UtilSoftInput.hideSoftInput(this, getCurrentFocus());
        }
    }

    @Override
    public void onPlayVideo(String url) {
        try {
            if (url == null || videoUrl == null || url.compareToIgnoreCase(videoUrl) != 0) {
                videoUrl = url;
                UtilLog.info("answer", "play url " + videoUrl);
                if (videoUrl == null) {
                    videoView.pause();
                } else {
                    videoView.resetVideo();
                }
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the URL lets a later call with the same address retry instead of being
            // skipped.
            videoUrl = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        // Stopping also hides the video view; onResume shows it again only if a URL is still set.
        stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        startPlayback();
    }

    private void startPlayback() {
        // Without a URL nothing happens, so after close or a null onPlayVideo a resumed activity
        // shows no video.
        if (videoUrl != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoUrl);
            videoView.prepareVideo();
            videoView.start();
        }
    }

    private void stopPlayback() {
        // A failure while stopping is only logged; the view is still hidden and, when finishing,
        // released.
        try {
            videoView.stopVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (finishing) {
            videoView.releasePlayer();
        }
        videoView.setVisibility(View.GONE);

        IjkMediaPlayer.native_profileEnd();
    }

    long lastTapTime;
    int tapGuard = 0;
    int tapCount = 0;

    // Several quick taps on the share button stop the playback
    private void handleTapCount() {
        // Taps are counted only while tapGuard is 0.
        if (tapGuard == 0) {
            // Example: taps at 0, 150, 300 and 450 ms bring tapCount to 4; the next tap, whenever
            // it comes, finds it above 3, stops playback and starts over. A gap of 200 ms or more
            // resets the count to 0, and the following tap begins again at 1.
            if (tapCount > 3) {
                stopPlayback();
                tapCount = 0;
                lastTapTime = 0;
            } else if (lastTapTime == 0) {
                lastTapTime = System.currentTimeMillis();
                tapCount++;
            } else {
                long now = System.currentTimeMillis();
                if (now - lastTapTime < 200) {
                    tapCount++;
                    lastTapTime = now;
                } else {
                    tapCount = 0;
                    lastTapTime = 0;

                }
            }
        }
    }

    private void showQuitDialog() {
        // When the dialog reports true the session ends through close(false), which keeps the
        // activity open.
        CustomDialogUtil.showDialog(this, getString(R.string.aq_quit_title), getString(R.string.aq_quit_msg), getString(R.string.aq_quit_staye), getString(R.string.aq_quit_live), true, Color.parseColor("#df4b6f"), Color.parseColor("#df4b6f"), Color.parseColor("#999999"),
                new CustomDialogUtil.CustomDlgOnClick() {
                    @Override
                    public void OnClick(boolean b) {
                        if (b) {
                            close(false);
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_aq_back:
                // While the presenter reports an active session the user must confirm leaving;
                // otherwise the session closes at once.
                if (presenter.isActive()) {
                    showQuitDialog();
                } else {
                    close(false);
                }
                break;
            case R.id.iv_aq_share:
                handleTapCount();
                // Every share tap is counted by handleTapCount before the presenter shows its
                // hint.
                presenter.showOnStageHint();
                break;
            case R.id.btn_aq_show_chat:
                setInputVisible(true);
                break;
            case R.id.btn_aq_send:
                if (presenter.sendChat(inputEdit.getText().toString())) {
                    inputEdit.setText("");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // State 1 closes the session straight away, state 2 behaves like the back icon, and any
        // other state falls through to the default back handling, which finishes the activity and
        // so releases the presenter.
        switch (presenter.getState()) {
            case 1:
                close(false);
                break;
            case 2:
                if (presenter.isActive()) {
                    showQuitDialog();
                } else {
                    close(false);
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void showMainContent(int nVisible) {
        // nVisible is a View visibility constant such as View.VISIBLE or View.GONE.
        findViewById(R.id.rl_aq_main).setVisibility(nVisible);
    }

    public void setPresenter(AQMainContract.IPresenter presenter) {

    }

    public void setPresenter(IBasePresenter presenter) {
        setPresenter((AQMainContract.IPresenter) presenter);
    }

    /**
     * Each panel getter looks its view up on every call rather than caching it.
     */
    @Override
    public View getQuestionView() {
        return findViewById(R.id.rl_question);
    }

    @Override
    public View getPrepareView() {
        return findViewById(R.id.rl_state_out);
    }

    @Override
    public View getLoadingView() {
        return findViewById(R.id.rl_state_in);
    }

    @Override
    public View getPlayingView() {
        return findViewById(R.id.rl_state_live);
    }

    @Override
    public View getChatView() {
        return findViewById(R.id.ll_chat_view);
    }

    @Override
    public void onUserCount(String count) {
        onlineCountView.setText(count);
    }

    @Override
    public void close(boolean highLevel) {
        // true finishes the activity; false only ends the session: playback stops, the URL is
        // cleared so onResume will not restart it, the presenter returns to state 0 and the shared
        // AQMainLogic connection is dropped, while the screen stays open.
        if (highLevel) {
            finish();
        } else {
            stopPlayback();
            videoUrl = null;
            presenter.reset();
            presenter.setState(0);
            videoView.clearVideo();
            AQMainLogic.getInstance().disconnect();
        }
    }

    @Override
    public void hideInput() {
        setInputVisible(false);
    }

    public void onShare(boolean bSuc) {
        new AQShareDialog(this).show();
    }

    @Override
    public void finish() {
        // finishing must be set before super.finish, because the onPause that follows reads it in
        // stopPlayback to release the player.
        presenter.release();
        finishing = true;
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside touches are handled only while the keyboard is up. A press outside the input bar
        // hides it and is consumed, so it never reaches the view underneath; scroll events only
        // hide the edit field.
        if (keyboardWorkaround.isKeyboardShown()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (isShouldHideInput(getCurrentFocus(), ev)) {
                    setInputVisible(false);
                    return true;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_SCROLL) {
                if (inputEdit.getVisibility() == View.VISIBLE) {
                    inputEdit.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True when the touch point lies outside the input bar, using the event's x and y as
        // given.
        return !UtilWindow.isPointInView(inputLayout, (int) event.getX(), (int) event.getY());
    }
}
