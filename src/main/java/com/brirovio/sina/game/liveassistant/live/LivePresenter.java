/*
 * Runs an anchor's screen-capture live session: it prepares a recorder, logs into a room through
 * LogicCenter, starts pushing the stream when the server sends an address, and tears the session
 * down on leave. The call order matters. attachView builds the sub-presenters. initRecord either
 * adopts a recorder or creates one and asks for capture permission. handleActivityResult then
 * binds the recorder and calls initTimeout, which arms a 20-second timeout and calls reconnect and
 * login. The JNI listeners registered in login report numbered connect states to the view, re-arm
 * the timeout on reconnect and start the recorder. The view must be an Activity, and some
 * callbacks need a LiveActivity.
 */
package com.brirovio.sina.game.liveassistant.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.common.IBaseView;
import com.brirovio.sina.game.liveassistant.live.subpresenter.Danmu.DanmuPresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.Danmu.SystemDanmuPresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.gift.GiftPresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.like.LikePresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.message.MainMsgPresnter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.topmain.TopMainPresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.user.UserPresenter;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;
import com.brirovio.sina.libcommon.crs.CrsAnchorLiveData;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilTimeout;
import com.dravonia.livebase.StreamReocordWrap;

public class LivePresenter implements LiveContract.IPresenter {

    /**
     * Created in initTimeout; reconnect and the listeners dereference it, so initTimeout must run
     * before any of them.
     */
    private UtilTimeout timeout;
    /**
     * Token returned by the latest timeout.start(); onTimeout compares against it so a superseded
     * start is ignored.
     */
    private int timeoutToken;
    /**
     * Passed to the StreamReocordWrap constructor only when initRecord builds its own recorder.
     */
    private int recordMode;
    private GameBean.Game game;

    public LivePresenter(int recordMode, GameBean.Game game) {
        this.recordMode = recordMode;
        this.game = game;
    }

    private LiveContract.IView view;
    /**
     * Set by leaveRoom so listener 250 stops reconnecting while leaving; attachView resets it.
     */
    private boolean quitting = false;
    /**
     * Set by initRecord; every recorder method here except isRecording dereferences it without a
     * null check.
     */
    private StreamReocordWrap recordWrap;
    private String streamAddress;
    private boolean recordReady;

    /**
     * presenters
     **/
    private TopMainPresenter topMainPresenter;
    private MainMsgPresnter mainMsgPresenter;
    private GiftPresenter giftPresenter;
    private LikePresenter likePresenter;
    private UserPresenter userPresenter;
    private DanmuPresenter danmuPresenter;
    private SystemDanmuPresenter systemDanmuPresenter;

    /**
     * Needs view set first, because it casts view to Activity to find the layouts. Gift, like and
     * user presenters all receive mainMsgPresenter, so their events land in the main message list;
     * stopPresenters undoes each register.
     */
    private void initPresenters() {
        topMainPresenter = new TopMainPresenter(((Activity) view).findViewById(R.id.ll_live_top));
        topMainPresenter.registerListeners();
        mainMsgPresenter = new MainMsgPresnter(((Activity) view).findViewById(R.id.rcyv_main));
        mainMsgPresenter.register();
        giftPresenter = new GiftPresenter(mainMsgPresenter, null);
        giftPresenter.register();
        likePresenter = new LikePresenter(mainMsgPresenter, null);
        likePresenter.register();
        userPresenter = new UserPresenter(mainMsgPresenter, null);
        userPresenter.registerListener();
        danmuPresenter = new DanmuPresenter(null);
        danmuPresenter.register();
        systemDanmuPresenter = new SystemDanmuPresenter(null);
        systemDanmuPresenter.register();
    }

    private void initTimeout() {
        // A fresh UtilTimeout with a 20000 ms limit on each call. reconnect restarts it right away
        // and overwrites timeoutToken, so onTimeout acts only for that later start.
        timeout = new UtilTimeout(20000, new UtilTimeout.ITimeoutListner() {
            @Override
            public void onTimeout(int token) {
                if (token == timeoutToken) {
                    // State 3 reports the login timeout, and the room is stopped.
                    view.onConnectState(3, ((Activity) view).getString(R.string.loginroom_timeout));
                    LogicCenter.getInstance().stopRoom();
                }
            }

            @Override
            public void onDismissed(int token) {

            }
        });
        timeoutToken = timeout.start();
        AppKernelManager.localUser.isBang();
        reconnect();
    }

    @Override
    public void stopPresenters() {
        // A throw from any unregister skips the remaining ones in this block, but the JNI listener
        // removals below still run.
        try {
            topMainPresenter.unregisterListeners();
            mainMsgPresenter.unregister();
            giftPresenter.unregister();
            likePresenter.unregister();
            userPresenter.unregisterListener();
            danmuPresenter.unregister();
            systemDanmuPresenter.unregister();
        } catch (Exception e) {

        }
        // Removes the callback listeners by id, including 250 and 364 set in login.
        LogicCenter.getInstance().getJniCallBackManager().removeListener(250);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(364);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(362);
    }

    @Override
    public void startRecording(Activity activity) {
        recordWrap.moveToBackground(activity, false);
    }

    @Override
    public void attachView(IBaseView iBaseView) {
        // view must implement LiveContract.IView and be an Activity, since initPresenters casts
        // it.
        this.view = (LiveContract.IView) iBaseView;
        quitting = false;
        initPresenters();
    }

    @Override
    public void login(String roomName) {
        final JNICallBackManager callBackManager = LogicCenter.getInstance().getJniCallBackManager();
        InfoLocalUser localUser = AppKernelManager.localUser;
        // Sends the local user's id, nickname, photo number, city and token together with the
        // game's screen type, name and id.
        LogicCenter.getInstance().requestRoom(localUser.getAiUserId(), localUser.getApszNickName(), localUser.getAusPhotoNumber(),
                roomName, localUser.getMacCity(), localUser.getToken(),
                1, game.getScreenType(),
                game.getGameName(),
                game.getGameid(), new LogicCenter.ILoginResult() {
                    @Override
                    public void onFailure(int what, Object object) {
                        // For what == 0 the object is an Object[] whose index 1 is an IP, reported
                        // as state 2; otherwise it is a message string, reported as state 1. Both
                        // cases cancel the timeout.
                        if (what == 0) {
                            Object result[] = (Object[]) object;
                            String ip = (String) result[1];
                            view.onConnectState(2, ip);
                        } else {
                            String msg = (String) object;
                            view.onConnectState(1, msg);
                        }
                        timeout.cancel();
                    }

                    @Override
                    public void onSuccess(int what) {

                    }
                });

        LogicCenter.getInstance().getJniCallBackManager()
                .setListener250(new JNICallBackManager.IJNIListner() {

                    @Override
                    public void onCallback(boolean isSucc, Object object) {
                        // Ignored once leaveRoom has set quitting.
                        if (!quitting) {
                            // When finish() returns true, this is treated as a reconnect: warn,
                            // re-arm the timeout, stop the recorder and relogin. Otherwise report
                            // state 4 and cancel the timeout.
                            if (timeout.finish()) {
                                view.longToast(((Activity) view).getString(R.string.net_work_error_reconnect));
                                timeoutToken = timeout.start();
                                recordWrap.stop(false);
                                LogicCenter.getInstance().getJniAdapter().relogin();
                            } else {
                                view.onConnectState(4,
                                        ((Activity) view).getString(R.string.netword_error));
                                timeout.cancel();
                            }
                        }
                    }
                });

        LogicCenter.getInstance().getJniCallBackManager().setListener202(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object object) {
                if ((Integer) object == LogicCenter.getInstance().getRoomType()) {
                }
            }
        });

        callBackManager
                .setListener364(new JNICallBackManager.IJNIListner() { // 设置流直播地址
                    public void onCallback(boolean isSucc, final Object object) {
                        // The object must be a String; the recorder starts pushing to this URL.
                        streamAddress = (String) object;
                        recordWrap.setUrl(streamAddress);
                        recordWrap.start();
                        view.longToast(((Activity) view).getString(R.string.tip_backto_homepage));
                    }
                });

        callBackManager.setListener(new JNICallBackManager.IJNIListner() {
                    public void onCallback(boolean isSucc, Object object) {
                        // object is an Object[]: on success index 0 is the room token, and on
                        // failure index 1 is the message shown.
                        Object result[] = (Object[]) object;
                        if (isSucc) {
                            // State 0 means connected; finishing the timeout stops the 20-second
                            // limit from firing.
                            view.onConnectState(0, "");
                            AppKernelManager.localUser
                                    .getInfoRoom().setUlToken((Integer) result[0]);
                            timeout.finish();
                        } else {
                            view.longToast((String) result[1]);
                            // A failed login cancels the timeout and closes the screen, which
                            // requires view to be a LiveActivity.
                            timeout.cancel();
                            ((LiveActivity) view).finish();
                        }
                    }
                });
    }

    @Override
    public void showMessage(String userId, long type) {
        try {
            // Exceptions are printed and not passed to the caller.
            mainMsgPresenter.sendMsg(userId, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the requestCapturePermission call in initRecord. Other codes
        // return false so the caller can handle them.
        if (requestCode == 1) {
            boolean projectionSuc = recordWrap.initProjection(resultCode, data);
            // start stream reocrd
            if (projectionSuc) {
                view.bindtoServer(recordWrap);
                // Capture is granted, so arm the timeout and log in.
                initTimeout();
            }
            return projectionSuc;
        }
        return false;
    }

    @Override
    public boolean initRecord(StreamReocordWrap wrap) {
        // With no recorder given, it builds one on a new Handler (the calling thread needs a
        // Looper). It prepares the recorder with the application context and, if ready, requests
        // capture permission; the result comes back through handleActivityResult.
        if (wrap == null) {
            Handler handler = new Handler();
            recordWrap = new StreamReocordWrap(handler, false, recordMode);
            recordReady = recordWrap.prepare(((Context) view).getApplicationContext());
            if (recordReady) {
                recordWrap.requestCapturePermission((Activity) view, 1);
            } else {
                view.shortToast("初始化失败，请检查相关权限！");
            }
            return recordReady;
        } else {
            // An adopted recorder skips preparation and the permission request and always returns
            // true.
            recordWrap = wrap;
            return true;
        }
    }

    @Override
    public void reconnect() {
        // Re-arms the timeout before each login so listener 250 and onTimeout track this attempt.
        timeoutToken = timeout.start();
        login(view.getRoomName());
    }

    @Override
    public void leaveRoom() {
        // Suppresses the reconnect path in listener 250 during shutdown.
        quitting = true;
        Handler handler = new Handler();
        LogicCenter.getInstance().getJniCallBackManager().putListener(5644, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object o) {
                // Cancels the 2000 ms fallback so the recorder and room are not stopped twice.
                handler.removeCallbacksAndMessages(null);
                recordWrap.stop(true);
                LiveActivity activity = (LiveActivity) view;
                CrsAnchorLiveData data = (CrsAnchorLiveData) o;
                Bundle bundle = new Bundle();
                LogicCenter.getInstance().stopRoom();
                // Single-letter keys are read back by QuitActivity.init; t is the active time in
                // seconds, and self makes it show the local user's profile.
                bundle.putString("a", data.getAudience());
                bundle.putString("m", data.getM());
                bundle.putString("f", data.getNewfans());
                bundle.putInt("t", data.getActivetime());
                bundle.putString("s", data.getShowtimes());
                bundle.putString("l", data.getLiketimes());
                bundle.putBoolean("self", true);
                Intent intent = new Intent(activity, QuitActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        // Finish anyway if the live data does not arrive in time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveActivity activity = (LiveActivity) view;
                // Acts only if the 5644 callback has not already finished the activity; no summary
                // screen is shown on this path.
                if (!activity.isFinishing()) {
                    recordWrap.stop(true);
                    LogicCenter.getInstance().stopRoom();
                    activity.finish();
                }
            }
        }, 2000);
        // Leaves only once the 5644 listener is in place: the room server's answer may come at once.
        LogicCenter.getInstance().leaveRoom();
    }

    @Override
    public boolean isRecording() {
        // Returns false before initRecord has set a recorder, or after it has stopped.
        return recordWrap != null && !recordWrap.isStopped();
    }

    @Override
    public void pauseRecording() {
        // These three recorder calls require initRecord to have set recordWrap.
        recordWrap.pause();
    }

    @Override
    public void resumeRecording() {
        recordWrap.resume();
    }

    @Override
    public boolean isPaused() {
        return recordWrap.isPaused();
    }


}
