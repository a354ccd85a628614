/*
 * Drives the viewer screen of a live room through this handler's looper: the public methods post
 * integer codes, and handleMessage carries them out against an activity held weakly. Codes 10 to
 * 14 lay out the IjkVideoView; layoutVideo also records the code in videoMode, but the show
 * methods do not. Code 3 handles the enter-room result, code 4 connects the game and then falls
 * into the code 10 layout, and 888 reconnects with a retry count. Code 1 marks the video as
 * started, and codes 20 and 21 form a two-stage idle timer. retryCount and videoReady are shared
 * by codes 1 and 888, so a room whose video once started keeps retrying.
 */
package cn.valratia.zhiboactivity.handler;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.zhiboactivity.LookRoomActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import widget.media.IjkVideoView;

public class HandlerLookRoom extends Handler {
    /**
     * Reconnect attempts made by code 888; setRetryCount can reset it.
     */
    private int retryCount = 0;

    /**
     * Where the video view sits after a code 12 or 13 layout, read 200 ms after the layout and
     * also passed to the floating view.
     */
    private Point scalePosition;

    /**
     * Held weakly so that queued messages do not keep a closed activity alive; only code 21 checks
     * it for null.
     */
    private WeakReference<LookRoomActivity> activityRef;

    /**
     * Set by code 1; once it is true, code 888 no longer gives up after 10 attempts.
     */
    private boolean videoReady = false;

    public Point getScalePosition() {
        return scalePosition;
    }


    public HandlerLookRoom(LookRoomActivity activity) {
        this.activityRef = new WeakReference<LookRoomActivity>(activity);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Removes both idle stages, whichever one is pending.
     */
    public void cancelIdleTimer() {
        this.removeMessages(20);
        this.removeMessages(21);
    }

    /**
     * The show methods and resetFullScreen send codes 14, 10, 11, 12 and 13 without updating
     * videoMode, unlike the layout methods.
     */
    public void showTallPortraitLayout() {
        this.sendEmptyMessage(14);
    }


    public void resetFullScreen() {
        this.sendEmptyMessage(10);
    }

    public void showFullScreen() {
        this.sendEmptyMessage(11);
    }

    public void showPortraitLayout() {
        this.sendEmptyMessage(12);
    }

    public void showCenterLayout() {
        this.sendEmptyMessage(13);
    }

    /**
     * Removes both stages and then sends code 20 after 300000 ms (5 min), so each call starts the
     * 5 + 5 minute sequence from zero.
     */
    public void restartIdleTimer() {
        this.removeMessages(20);
        this.removeMessages(21);
        this.sendEmptyMessageDelayed(20, 300000);
    }

    public void clearMessages() {
        // A null token removes every pending message and runnable, including the idle timer and
        // reconnects.
        this.removeCallbacksAndMessages(null);
    }

    public void scheduleReconnect() {
        this.sendEmptyMessageDelayed(888, 3000);
    }

    public void scheduleGameConnect() {
        // The game connects 10 ms later, and code 4 then also performs the code 10 layout.
        this.sendEmptyMessageDelayed(4, 10);
    }

    public void scheduleVideoCheck() {
        // Code 1 arrives after 30 ms and marks the video as ready.
        this.sendEmptyMessageDelayed(1, 30);
    }

    /** The last video layout requested (10 to 14, see handleMessage); 10 until one is chosen. */
    private int videoMode = 10;

    public int getVideoMode() {
        return videoMode;
    }

    private void layoutVideo(int mode) {
        videoMode = mode;
        this.sendEmptyMessage(mode);
    }

    /** Normal live: the video fills the screen (code 10). */
    public void layoutNormalVideo() {
        layoutVideo(10);
    }

    /** A landscape-shaped video on a landscape screen: stretched to the screen (code 11). */
    public void layoutWideVideoLandscape() {
        layoutVideo(11);
    }

    /** A landscape-shaped video on a portrait screen: a 16:9 strip under the top bar (code 12). */
    public void layoutWideVideoPortrait() {
        layoutVideo(12);
    }

    /** A portrait-shaped video on a landscape screen: centred at full height (code 13). */
    public void layoutTallVideoLandscape() {
        layoutVideo(13);
    }

    /** A portrait-shaped video on a portrait screen: stretched to the screen (code 14). */
    public void layoutTallVideoPortrait() {
        layoutVideo(14);
    }

    /** The first frame was drawn (code 1); from then on reconnecting never gives up. */
    public void onVideoStart() {
        this.sendEmptyMessage(1);
    }

    /** The room connection dropped (250) or the login timed out (202): reconnect in 3 s. */
    public void onConnectionLost() {
        scheduleReconnect();
    }

    /** The game page was opened: connect the game, then lay the video out full screen (code 4). */
    public void onBeginGame() {
        // videoMode is set to 10 directly because code 4 falls through into the code 10 layout
        // instead of going through layoutVideo.
        videoMode = 10;
        scheduleGameConnect();
    }

    /** A guest watching a game gets the idle timer: the register tip at 5 min, leaving at 10. */
    public void onGuestGameState() {
        restartIdleTimer();
    }

    /** The local user may not talk (GuestTipsEvent 3). */
    public void onMsgForbid() {
        ZhiboUIUtils.showShortToast(MyApplication.application, MyApplication.application.getString(R.string.talk_no));
    }

    /**
     * obj must be an Object[] with an Integer result code at index 0 and a String description at
     * index 1; it is handled 500 ms later as code 3.
     */
    public void sendEnterRoomResult(Object obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = 3;
        this.sendMessageDelayed(msg, 500);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Both views are fetched for every code; if the activity has been collected, get()
            // returns null, the call throws, and the catch at the end prints the trace and drops
            // the message.
            IjkVideoView mVideoView = activityRef.get().getmVideoView();
            ImageView imageView = activityRef.get().getImageView();
            switch (msg.what) {
                case 3: {
                    Object[] objs = (Object[]) msg.obj;
                    String desStr = (String) objs[1];
                    int retCode = (Integer) objs[0];
                    // Result 2 means reconnect in 3 s, skipping the failure handling below.
                    boolean reconnect = retCode == 2;
                    if (reconnect) {
                        this.sendEmptyMessageDelayed(888, 3000);
                        return;
                    }
                    if (activityRef.get() != null) {
                        // Codes 10 and -13, or either of the listed description texts, remove the
                        // room locally, and the second argument is true only for -13; for example,
                        // retCode 10 removes it with false and the failure is still reported
                        // below.
                        if (retCode == 10 || retCode == -13 || desStr.contains("此处直播已结束") || desStr.contains("主播走丢了，请重新寻找")) {
                            activityRef.get().deleteFromLocal(LogicCenter.getInstance().getRoomId(), retCode == -13);
                        }
                    }
                    activityRef.get().onEnterRoomFailed(desStr);

                    // Result -1 also logs out, after the failure has been reported.
                    if (retCode == -1) {
                        activityRef.get().logout();

                    }

                }
                break;
                case 4:  //连接弹弹
                {
                    try {
                        // Connection exceptions are only logged here, so the fall-through layout
                        // still runs.
                        activityRef.get().getGameManager().connect(AppKernelManager.localUser.getAiUserId(),
                                AppKernelManager.localUser.getPassword(), AppKernelManager.localUser.getToken(), ZhiboContext.getMac(),
                                Constant.PID, ZhiboContext.getVersion(activityRef.get()), activityRef.get().getmCurAnchordata().id, activityRef.get().getmCurAnchordata().roomid,
                                10000L, 1);

                    } catch (Exception ex) {
                        UtilLog.error("HandlerLookRoom", ex.toString());
                    }

                }
                // fall through
                case 10:  //全屏
                {
                    // Codes 10 and 14 both fill the parent but pass different aspect-ratio values,
                    // and only 14 and 11 also make imageView visible.
                    mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    mVideoView.setmCurrentAspectRatio(1);
                    mVideoView.setVisibility(View.VISIBLE);
                }
                break;
                case 14:
                {
                    mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    mVideoView.setmCurrentAspectRatio(3);
                    mVideoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                }
                break;
                case 11:  //全屏
                {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mVideoView.setLayoutParams(params);
                    mVideoView.setmCurrentAspectRatio(3);
                    mVideoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                }
                break;
                case 12://竖屏
                {
                    // The strip is 16:9 across the screen width: a width of 1080 gives 1080 * 9 /
                    // 16 = 607 px by integer division, placed 15 dp below ll_fengbotime.
                    int videoHeigth = ZhiboUIUtils.getScreenWidth(activityRef.get()) * 9 / 16;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeigth);
                    params.topMargin = ZhiboUIUtils.dip2px(activityRef.get(), 15f);
                    params.addRule(RelativeLayout.BELOW, R.id.ll_fengbotime);
                    mVideoView.setLayoutParams(params);
                    mVideoView.setmCurrentAspectRatio(0);
                    mVideoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // The position is read 200 ms later because setLayoutParams only requests a
                    // new layout, so reading it at once could give the old bounds.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scalePosition = activityRef.get().mVideoView.getScalePostion();
                            activityRef.get().getLookFloat().updatePosition(scalePosition, activityRef.get().isIsPortGameLive());
                        }
                    }, 200);

                }
                break;
                case 13://横屏
                {
                    // Takes wrap width and full height, centred, with imageView hidden as in code
                    // 12.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mVideoView.setLayoutParams(params);
                    mVideoView.setmCurrentAspectRatio(0);
                    mVideoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scalePosition = activityRef.get().mVideoView.getScalePostion();
                            activityRef.get().getLookFloat().updatePosition(scalePosition, activityRef.get().isIsPortGameLive());
                        }
                    }, 200);
                }
                break;
                case 1:
                    videoReady = true;
                    break;
                case 888: {
                    // Gives up only while no video has started: ten attempts raise retryCount from
                    // 0 to 10, so the eleventh 888 shows the network-error toast and finishes.
                    // Without a network the attempt still counts and is tried again 3 s later.
                    if (retryCount >= 10 && !videoReady) {
                        ZhiboUIUtils.showShortToast(MyApplication.application, activityRef.get().getResources().getString(R.string.net_error));
                        activityRef.get().finish();
                    } else {
                        retryCount++;
                        if (SNetworkInfo.getInstance().isNetworkAvailable(activityRef.get())) {
                            activityRef.get().reConnect();
                        } else {

                            this.sendEmptyMessageDelayed(888, 3000);
                        }
                    }
                    // Runs in both branches, including after finish.
                    activityRef.get().setFirstLoginRoom(false);

                }
                break;
                case 20:
                    // First stage: after 5 idle minutes, a guest tip with code 1 is posted on
                    // EventBus.
                    EventBus.getDefault().post(new GuestTipsEvent(1));
                    // Second idle stage; cancelIdleTimer or restartIdleTimer removes it.
                    this.sendEmptyMessageDelayed(21, 300000);
                    break;
                case 21:
                    // The only code that checks for a collected activity; after 10 idle minutes
                    // the screen closes.
                    if (activityRef != null && activityRef.get() != null)
                        activityRef.get().finish();
                    break;
                default:
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
