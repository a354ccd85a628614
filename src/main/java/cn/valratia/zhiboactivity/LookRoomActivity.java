/*
 * Runs the screen for watching one anchor's live room: it plays the anchor's stream in an
 * IjkVideoView, connects to the room through LogicCenter and keeps a float window of room controls
 * over the video. onCreate builds the views and then calls parseIntent, which starts a shared
 * UtilTimeout and then startWatch, which registers the JNI listeners for users entering and
 * leaving, level changes and connection errors before calling connectRoom. LookLoginResult, the
 * timeout and those listeners all feed back into the handler and the float window. Swipes and new
 * intents move to a neighbouring anchor through switchRoom. Rotation swaps between a portrait and
 * a landscape float window. finish() sets a flag so that the next onPause releases everything.
 */
package cn.valratia.zhiboactivity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.eventbus.AudienceSyncEvent;
import cn.valratia.eventbus.CrsGameStateEnterEvent;
import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.eventbus.LevelExpChangeNotifyEvent;
import cn.valratia.eventbus.MienSyncEvent;
import cn.valratia.eventbus.RoomUserEnterEvent;
import cn.valratia.eventbus.RoomUserLeaveEvent;
import cn.valratia.eventbus.TalkEvent;
import cn.valratia.game.GameManagerEx;
import cn.valratia.main.homepage.tabcontent.AnchorListWrap;
import cn.valratia.main.homepage.tabcontent.data.AnchorFillter;
import cn.valratia.zhiboactivity.handler.HandlerLookRoom;
import cn.valratia.zhibofragment.BaseRoomFloatWnd;
import cn.valratia.zhibofragment.LookRoomFloatWnd;
import cn.valratia.zhibofragment.LookRoomFloatWndLand;
import cn.valratia.zhiboreceiver.BroadcastReceiverDuoBao;
import cn.valratia.zhiboservice.BroadcastReceiverMgr;
import cn.valratia.zhiboui.GuestRegisterTipDialog;
import cn.valratia.zhiboui.WebHuoDongWrap;
import cn.valratia.zhiboyuyin.XunfeiUtil;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.bin.RoomInBin;
import com.brirovio.sina.libcommon.crs.CrsTime;
import com.brirovio.sina.libcommon.crs.game.CrsGameState;
import com.brirovio.sina.libcommon.crs.game.CrsUserChat;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.AllocRoomBin;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.FrescoUtil;
import com.brirovio.sina.libcommon.utils.IllegalCheck;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilTimeout;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.MsgShieldInfo;
import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserLikeInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo.AnchorInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.libex.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import norvitec.coco2dx.Cocos2dxHelper;
import norvitec.info.UserLiveInRoom;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import widget.media.IjkVideoView;

/**
 * Implements IWeiboHandler.Response so that share results arrive in onResponse and are shown as
 * toasts.
 */
public class LookRoomActivity extends ZhiboBaseActivity implements IWeiboHandler.Response {
    public static final int SRC_CONCERNED = 1;
    public static final int SRC_GAME = 4;
    public static final int SRC_GAMEEX = 6;
    public static final int SRC_HOT = 0;
    public static final int SRC_NEW = 2;
    public static final int SRC_OFFICIAL = 5;
    public static final int SRC_OTHER = 3;
    private static String logTag = LookRoomActivity.class.getSimpleName();
    /**
     * Index into anchors of the neighbour room being swiped to: 0 for the previous anchor, 1 for
     * the next, and -1 when no swipe is pending.
     */
    private int scrollIndex;
    /**
     * Set from CrsGameState in onEventCrsGameState; it selects the video layout in
     * updateVidoeRotation and onVideoSizeChanged.
     */
    private boolean isGameLive;
    public TextView tv_fbtext;
    public TextView tvUserId;
    public TextView tvtime, tv_user_family, tv_fbtext_family;
    private RelativeLayout talneviaNumLayout;
    private LinearLayout talneviaTimeLayout;
    private RelativeLayout talneviaNumRela, familyNameRela;
    private FrameLayout bigGiftLayout;
    private GuestRegisterTipDialog registerTipDialog;
    public GuestRegisterTipDialog getRegisterTipDialog() {
        return registerTipDialog;
    }

    /**
     * Set by finish() just before super.finish(), so the onPause that follows runs the full
     * teardown and releases the Cocos2dx GL state instead of only pausing.
     */
    private boolean destroying;
    /**
     * Set by beginGame. The next onPause sees it, clears it and skips all of its pause work once.
     */
    private boolean pendingGame;//是否hold直播
    /**
     * Set by the game's "hide" event. The next onResume sees it, clears it and skips its resume
     * work once.
     */
    private boolean gameHidden;//调用游戏退出到后台，不用销毁视频
    /**
     * Game events drive this value: "onPause" sets 2 and "hide" sets 0, and a game "onResume"
     * event only resumes the activity when it is 2.
     */
    private int lifecycleState;//生命周期状态 0：关闭游戏 2:游戏后台
    private Cocos2dxActivity cocosActivity;
    private PageTabEntityConfig pageConfig;
    private WakeLock wakeLock;// 电源锁
    /**
     * The timeout callbacks act only when the token they receive equals this value.
     */
    private int timeoutToken;
    private LogicCenter.ILoginResult loginResult;
    /**
     * Points at either portFloatWnd or landFloatWnd. onConfigurationChanged swaps it, so callers
     * must go through floatWnd or getLookFloat() rather than keep their own reference.
     */
    private BaseRoomFloatWnd floatWnd;
    private LookRoomFloatWnd portFloatWnd;
    /**
     * Created lazily on the first change to landscape, then reused on every later rotation.
     */
    private LookRoomFloatWndLand landFloatWnd;

    /**
     * True when CrsGameState reports screen type 1. When it is false during a game,
     * changeScreenOrientation forces portrait.
     */
    private boolean isFullScreenGame = true;//判断是否是横屏横玩 还是竖屏横玩
    private AllocRoomBin.alloc_room_rs allocRoom = null;
    /**
     * Null here makes onCreate end the activity at once. Every other method reads curAnchor.id or
     * curAnchor.getUrl() without a null check.
     */
    private AnchorInfo curAnchor = null;//当前直播的anchor
    /**
     * While true, the connection-error listener 250 ignores its callbacks.
     */
    private boolean leavingRoom = false;
    private boolean firstLoginRoom = true; //是否首次刷新用户信息和用户列表
    public LinkedList<InfoMsg> mChatData;//聊天数据

    private GameManagerEx gameManager = null;
    public GameManagerEx getGameManager() {
        return gameManager;
    }

    public HandlerLookRoom mhandler = null;
    boolean isSelfTheme;
    boolean isForeground;
    long lastTime = 0L;
    private BroadcastReceiverDuoBao duobaoReceiver = null;

    private BroadcastReceiverMgr phoneStateReceiver;


    public LinkedList<InfoMsg> getChatData() {
        return mChatData;
    }

    public BaseRoomFloatWnd getLookFloat() {
        return floatWnd;
    }

    /**
     * Creates the Cocos2dx wrapper on first use and calls onResume right away, because a wrapper
     * created after the activity has resumed would otherwise stay paused.
     */
    public Cocos2dxActivity getCocosWrap() {
        if (cocosActivity == null) {
            initCocos();
            cocosActivity.onResume();
        }

        return cocosActivity;
    }

    /**
     * The Cocos2dx wrapper draws into bigGiftLayout, so that layout must already be looked up.
     * init_java is posted to the GL thread rather than run on the UI thread.
     */
    private void initCocos() {
        cocosActivity = new Cocos2dxActivity(LookRoomActivity.this, bigGiftLayout);
        cocosActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.getInstance().init_java(false);
            }
        });
    }

    /**
     * Grows with each batch of users that enter and shrinks on each leave. switchRoom clears it,
     * and after a rotation it is handed to the new float window with addUsers(..., true).
     */
    private ArrayList<UserLiveInRoom> userLiveInRooms = new ArrayList();
    private boolean followTipShown = false;

    /**
     * The latest counts from MienSyncEvent and AudienceSyncEvent. They are kept here so
     * onConfigurationChanged can put them back on the freshly built float window.
     */
    public String mCountMien = "";
    public String mCountAudience = "";

    public ArrayList<UserLiveInRoom> getUserLiveInRooms() {
        return userLiveInRooms;
    }

    /**
     * Leaves the room before tearing down, stops timers and the timeout, and closes any game.
     * destroying must be true before super.finish() so the onPause that follows does the full
     * release.
     */
    @Override
    public void finish() {

        LogicCenter.getInstance().leaveRoom();


        floatWnd.stopTimers();
        timeout.cancel();
        destroying = true;

        bigImage.setImageDrawable(null);

        gameManager.closeGame(LookRoomActivity.this);

        // Clears the guide flag, so startWatch shows the guide only until the first room is left.
        AppKernelManager.localUser.setmIsNeedYindao(false);

        super.finish();
    }

    /**
     * 注册room user 进入room的通知
     */
    public void registerRoomUserEnter() {
        // On success the callback result is an array of users. On failure it is a single user, and
        // that user is still added to the float window. The event is posted before the list
        // changes in both cases.
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_USERENTER, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                EventBus.getDefault().post(new RoomUserEnterEvent(success, result));

                if (success) {
                    UserLiveInRoom[] liveInRom = (UserLiveInRoom[]) result;
                    List<UserLiveInRoom> tempRooms = new ArrayList<>();
                    // Adds the batch to the long-lived list, while tempRooms holds only this batch
                    // for the float window and the scan below.
                    userLiveInRooms.addAll(Arrays.asList(liveInRom));
                    tempRooms.addAll(Arrays.asList(liveInRom));
                    floatWnd.addUsers(tempRooms, false);
                    for (UserLiveInRoom inRoom : tempRooms) {
                        if (inRoom.getUserId() == AppKernelManager.localUser.getAiUserId()) {
                            // When the local user has a special or trial special number, the three
                            // top-left text views get the highlight colour and shadow;
                            // setTimefromCRS later resets them to white. This is skipped while the
                            // activity is finishing.
                            if ((inRoom.isLiangHao() || inRoom.isExperiLiangHao()) && !isFinishing()) {
                                tv_fbtext.setTextColor(getResources().getColor(R.color.gzjf_jrfj));
                                tv_fbtext.setShadowLayer(2.0F, 1.0F, 1.0F, getResources().getColor(R.color.gzjf_jrfj_out));
                                tvUserId.setTextColor(getResources().getColor(R.color.gzjf_jrfj));
                                tvUserId.setShadowLayer(2.0F, 1.0F, 1.0F, getResources().getColor(R.color.gzjf_jrfj_out));
                                tvtime.setTextColor(getResources().getColor(R.color.gzjf_jrfj));
                                tvtime.setShadowLayer(2.0F, 1.0F, 1.0F, getResources().getColor(R.color.gzjf_jrfj_out));
                            }
                        }
                        //如果是当前用户，判断是否被禁言。
                        if (AppKernelManager.localUser.getAiUserId() == inRoom.getUserId()) {
                            // The local user's entry tells whether they are muted, and this is
                            // copied into the user's mute flag.
                            AppKernelManager.localUser.setGad(inRoom.isForbit());
                        }
                    }

                } else {
                    UserLiveInRoom liveInRom = (UserLiveInRoom) result;
                    floatWnd.addUser(liveInRom);
                }
            }
        });
    }

    /**
     * The result is the id of the user who left. That id is looked up in the room's user map, then
     * the user is removed from the float window, from userLiveInRooms and from the map, in that
     * order. Any exception, such as a failed cast, is printed and the leave is dropped.
     */
    public void registerRoomUserLeave() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_USERLEAVE, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                long leaveId = (long) result;//离开的用户id

                try {
                    UserLiveInRoom rom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(leaveId);
                    floatWnd.removeUser(rom);
                    userLiveInRooms.remove(rom);
                    AppKernelManager.localUser.getInfoRoom().getUserLiveMap().remove(leaveId);
                    EventBus.getDefault().post(new RoomUserLeaveEvent(rom));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * When first is true the flag goes in slot 0 of anchorBmpLoaded, otherwise slot 1. Success and
     * failure both mark the slot loaded and refresh the scroll view, so a failed fetch never
     * leaves the swipe preview waiting.
     */
    public void loadAnchorBmp(AnchorInfo anchor, final boolean first) {
        if (anchor != null) {
            Uri uri = Uri.parse(BitmapUtil.getSmallAvatarUrl(anchor.id, anchor.phid));
            FrescoUtil.fetchDecodedImage(LookRoomActivity.this, uri, new BaseBitmapDataSubscriber() {

                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    anchorBmpLoaded[first ? 0 : 1] = true;
                    getLookFloat().refreshScrollView(false);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    anchorBmpLoaded[first ? 0 : 1] = true;
                    getLookFloat().refreshScrollView(false);
                }
            });
        }
    }

    public RelativeLayout getRela_fengbonum() {
        return talneviaNumRela;
    }

    public RelativeLayout getRela_familyname() {
        return familyNameRela;
    }

    /**
     * Acts only when the argument is false: portrait is requested 1000 ms later through the
     * handler. Passing true leaves the orientation as it is.
     */
    public void changeScreenOrientation(boolean isFullscreenGame) {
        if (isFullscreenGame == false) {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }, 1000L);
        }
    }

    public void onEnterRoomFailed(String msg) {

        // scrollIndex is -1 unless a swipe to a neighbour room is in progress; it is reset to -1
        // in onCreate and the login callback onSuccess. If a swipe is in progress and the neighbour is known,
        // the failure is handed to switchRoom and the activity stays open. Otherwise loading
        // stops, the message is shown and the activity finishes.
        if (scrollIndex != -1) {
            // A null neighbour falls through to the normal failure path below.
            AnchorInfo anchor = anchors[scrollIndex];
            if (anchor != null) {
                switchRoom(anchor);
                return;
            }
        }

        floatWnd.stopTimers();
        floatWnd.getLoadingView().setVisibility(View.GONE);
        ZhiboUIUtils.showShortToast(MyApplication.application, msg);
        finish();
    }

    /**
     * Swiping up picks slot 0, the previous anchor, and swiping down picks slot 1, the next.
     * Exceptions, such as anchors not yet created, are logged and the swipe is dropped.
     */
    public void onScrollEnd(boolean toUp) {
        try {
            scrollIndex = toUp ? 0 : 1;
            switchRoom(anchors[scrollIndex]);
        } catch (Exception e) {
            UtilLog.error(logTag, e.toString());
        }
    }

    /**
     * Does nothing for a null anchor or one whose id equals the current anchor's. curAnchor must
     * be non-null because its id is read first. The flags and user list are reset before the new
     * room is requested.
     */
    public void switchRoom(ZhuboInfo.AnchorInfo mCurAnchordata) {
        if (mCurAnchordata != null && curAnchor.id != mCurAnchordata.id) {
            videoReady = false;
            followTipShown = false;
            userLiveInRooms.clear();

            curAnchor = mCurAnchordata;
            allocRoom = new AllocRoomBin.alloc_room_rs(mCurAnchordata);

            // The old countdown is finished before a new one starts, so each switch gets a full
            // timeout window.
            if (timeout != null) {
                timeout.finish();
            }
            if (allocRoom != null) {
                if (timeout != null) {
                    timeout.start();
                }
                floatWnd.switchAnchor(mCurAnchordata);
                setTopLeftMainInfo(mCurAnchordata);
                resetRoomInfo(mCurAnchordata);
                // switchRoom waits for notify 204, which logout posts once the current room is left.
                LogicCenter.getInstance().switchRoom(allocRoom, true, false, loginResult);
                LogicCenter.getInstance().getJniAdapter().logout();
                // firstLoginRoom is set back to true so that the next login in the new room
                // refreshes the user info and user list again.
                floatWnd.onRoomSwitched();
                setFirstLoginRoom(true);
            }
        }

    }

    /**
     * Shows the cover image over the video while the new stream loads. onRenderingStart later
     * clears the cover bitmap once frames arrive.
     */
    public void resetRoomInfo(ZhuboInfo.AnchorInfo mCurAnchordata) {
        bigImage.setVisibility(View.VISIBLE);
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(mCurAnchordata.getUrl());
        mVideoView.refresh();
        mVideoView.invalidate();
        mVideoView.start();
        getLookFloat().resetViews();
    }

    public boolean isFirstLoginRoom() {
        return firstLoginRoom;
    }

    public void setFirstLoginRoom(boolean firstLoginRoom) {
        this.firstLoginRoom = firstLoginRoom;
    }

    /**
     * Puts the float window on the decor view, so it sits above the video. This is skipped once
     * finishing has begun.
     */
    public void showSetView() {
        if (!isFinishing()) {
            floatWnd.attachTo(getWindow().getDecorView());
        }
    }

    private UtilTimeout timeout;

    /**
     * Builds the allocation from the anchor and creates the shared timeout with 1000 * 100 =
     * 100000 as its length. A timeout shows a network error and finishes. A dismissal finishes
     * without a toast.
     */
    public void parseIntent(AnchorInfo anchorJsonInfo) {

        AllocRoomBin.alloc_room_rs allocRoom = new AllocRoomBin.alloc_room_rs(anchorJsonInfo);
        timeout = new UtilTimeout(1000 * 100, new UtilTimeout.ITimeoutListner() {
            @Override
            public void onTimeout(int token) {
                if (token == timeoutToken) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.net_error));
                    finish();
                }
            }

            @Override
            public void onDismissed(int token) {
                if (token == timeoutToken) {
                    finish();
                }
            }
        });
        // The timeout must exist before startWatch, because the login and connection-error
        // callbacks read timeout.finish().
        timeout.start();
        startWatch(allocRoom);
    }

    /**
     * The listeners are registered before connectRoom so that the callbacks the connection
     * produces find them. The guide overlay is shown only when the local user's guide flag is set.
     */
    public void startWatch(AllocRoomBin.alloc_room_rs allocRoom) {
        floatWnd.initViews();
        registerRoomUserEnter();
        registerRoomUserLeave();
        registOnLiveShowLevelExpChangeNotify();
        registNetWorkError();
        LogicCenter.getInstance().connectRoom(allocRoom, true, false, 0, 0, "", 0, loginResult);
        if (AppKernelManager.localUser.ismIsNeedYindao()) {
            UtilLog.info("threadlog", "==========true========");
            portFloatWnd.showGuide();

        } else {
            UtilLog.info("threadlog", "==========false========");
        }
    }

    /**
     * Restarts the timeout before relogin, so a relogin that never completes ends in the timeout's
     * onTimeout.
     */
    public void reConnect() {
        timeout.start();
        LogicCenter.getInstance().getJniAdapter().relogin();
    }

    // 注册连接错误的回调
    public void registNetWorkError() {
        // Listener 250, for connection errors. If timeout.finish() returns true the handler treats
        // the connection as lost. If it returns false the timeout is cancelled and only a
        // network-error toast is shown.
        LogicCenter.getInstance().getJniCallBackManager().setListener250(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                if (!leavingRoom) {
                    if (timeout.finish()) {
                        mhandler.onConnectionLost();
                    } else {
                        timeout.cancel();
                        if (LookRoomActivity.this != null) {
                            ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.net_error));
                        }
                    }
                }
            }
        });


        // Listener 202 passes a room id as its result. Only a notice for the room currently joined
        // counts as a lost connection.
        LogicCenter.getInstance().getJniCallBackManager().setListener202(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean isSuccess, Object result) {
                if ((int) result == LogicCenter.getInstance().getRoomId()) {
                    mhandler.onConnectionLost();
                }
            }
        });
    }

    /**
     * Looks for the avatar in Fresco's main disk cache, keyed by the URI string. On a miss the
     * placeholder is shown and ImageLoader fetches the image with no listener, so this call does
     * not replace the placeholder.
     */
    private void loadAvatar(final ZhuboInfo.AnchorInfo curAnchor) {
        String avatarUrl = "http://img.host.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(curAnchor.id, curAnchor.phid);
        Uri uri = Uri.parse(avatarUrl);

        FileBinaryResource fileResource =
                (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(uri.toString()));
        if (fileResource == null) {
            bigImage.setImageResource(R.mipmap.zhibo_wel_up);
            ImageLoader.getInstance().loadImage(avatarUrl, (ImageLoadingListener) null);
        } else {
            File file = fileResource.getFile();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 200x200 avatar takes
            // 80000 bytes rather than 160000.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap originBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            bigImage.setImageBitmap(originBmp);

        }

    }


    /**
     * Two slots matching anchors: one flag per neighbour avatar fetch, set by loadAnchorBmp.
     */
    private boolean[] anchorBmpLoaded;
    /**
     * Slot 0 holds the previous anchor from AnchorListWrap and slot 1 the next one. A null slot
     * means there is no neighbour that way.
     */
    private AnchorInfo[] anchors;

    /**
     * Allocates the two slots once, then clears them and refills them from AnchorListWrap on every
     * call. A missing neighbour leaves its slot null and starts no avatar fetch.
     */
    public void setScrollUserInfo() {

        if (anchors == null) {
            anchors = new AnchorInfo[2];
            anchorBmpLoaded = new boolean[2];
        }

        anchorBmpLoaded[0] = false;
        anchorBmpLoaded[1] = false;
        anchors[0] = null;
        anchors[1] = null;

        AnchorInfo upInfo = AnchorListWrap.getInstance().previous();
        if (upInfo != null) {
            anchors[0] = upInfo;
            loadAnchorBmp(upInfo, false);
        }

        AnchorInfo downInfo = AnchorListWrap.getInstance().next();
        if (downInfo != null) {
            anchors[1] = downInfo;
            loadAnchorBmp(downInfo, true);
        }

    }

    /**
     * Each CRS time message updates the time label and the float window's anchor id.
     */
    private void registerCrsTimeListener() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsTime.CRS_MSG, new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean success, Object result) {
                CrsTime crstTime = (CrsTime) result;
                setTimefromCRS(crstTime);

            }
        });
    }

    /**
     * The receiver holds the activity through a WeakReference. The network-info registration made
     * here is undone, along with the receiver, in onPause teardown.
     */
    private void registerDuobaoReceiver() {
        duobaoReceiver = new BroadcastReceiverDuoBao(new WeakReference<ZhiboBaseActivity>
                (LookRoomActivity.this));
        SNetworkInfo.getInstance().register(LookRoomActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.duobao.action");

        this.registerReceiver(duobaoReceiver, filter);
    }

    /**
     * Reuses an existing receiver and registers it at the highest filter priority. Any exception
     * during registration is logged rather than thrown.
     */
    private void registerPhoneStateReceiver() {
        try {
            if (phoneStateReceiver == null) {
                phoneStateReceiver = new BroadcastReceiverMgr(true);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(phoneStateReceiver, filter);
        } catch (IllegalArgumentException ex) {
            UtilLog.info(logTag, ex.toString());
        } catch (Exception e) {
            UtilLog.info(logTag, e.toString());
        }
    }

    /**
     * Resets the five top-left text colours to white, which undoes the highlight set in
     * registerRoomUserEnter, and then formats the CRS timestamp in seconds as a date.
     */
    public void setTimefromCRS(CrsTime time) {
        tvtime.setTextColor(getResources().getColor(R.color.white));
        tvUserId.setTextColor(getResources().getColor(R.color.white));
        tv_fbtext.setTextColor(getResources().getColor(R.color.white));
        tv_fbtext_family.setTextColor(getResources().getColor(R.color.white));
        tv_user_family.setTextColor(getResources().getColor(R.color.white));
        floatWnd.setAnchorId(time.getAnchorid());
        // 加8小时，按东八区显示日期
        Date date = new Date(time.getTimestamp() * 1000L + 28800000L);
        UtilLog.info("timeFormat", "" + time.getTimestamp() * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        tvtime.setText(format.format(date));
        UtilLog.info("time", format.format(date));
    }


    /**
     * Login results go to the register dialog's login helper first. Request 102 with result 106
     * re-enters the same anchor's room through the same switchRoom and then logout order used by
     * switchRoom.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (registerTipDialog != null && registerTipDialog.getLoginUtil() != null) {
            registerTipDialog.getLoginUtil().onActivityResult(LookRoomActivity.this,
                    requestCode, resultCode, intent);
        }
        if (requestCode == 102
                && resultCode == 106
                && curAnchor != null) {
            mhandler.cancelIdleTimer(); // logged in: no longer a guest's idle room
            allocRoom = new AllocRoomBin.alloc_room_rs(curAnchor);
            timeout.start();
            // switchRoom waits for notify 204, which logout posts once the current room is left.
            LogicCenter.getInstance().switchRoom(allocRoom, true, false, loginResult);
            LogicCenter.getInstance().getJniAdapter().logout();
        }
    }

    /**
     * Restores the anchor from saved state when it is there, otherwise reads it from the intent.
     * The wake lock is only created here; onResume acquires it and onPause releases it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "show");
        scrollIndex = -1;
        isForeground = true;
        setContentView(R.layout.zhibo_lookroom_activity);

        LogicCenter.getInstance().getJniCallBackManager().enable(true);
        videoReady = false;
        mhandler = new HandlerLookRoom(LookRoomActivity.this);
        if (savedInstanceState != null
                && savedInstanceState.getSerializable("mCurAnchordata") != null) {
            curAnchor = (AnchorInfo) savedInstanceState.getSerializable("mCurAnchordata");
            AnchorListInfo.getInstance().onRestoreInstanceState(savedInstanceState);
            MyApplication.application.reStoreGloble();
        } else {
            curAnchor = (AnchorInfo) getIntent().getSerializableExtra("roominfo");
            pageConfig = (PageTabEntityConfig) getIntent().getSerializableExtra("config");

            isSelfTheme = getIntent().getBooleanExtra("themeSelf", true);
            if (AppKernelManager.localUser == null) {
                MyApplication.application.reStoreGloble();
            }
        }

        XunfeiUtil.init(getApplicationContext());
        if (curAnchor == null) {
            // super.finish() is used here because this class's finish() uses floatWnd, timeout and
            // gameManager, none of which exist yet.
            super.finish();
            return;
        }

        bigImage = (ImageView) findViewById(R.id.mv_main);
        liveStub = (ViewStub) findViewById(R.id.zhubolikai);
        tvtime = (TextView) findViewById(R.id.tv_fbtime);
        talneviaNumLayout = (RelativeLayout) findViewById(R.id.ll_fengbonumid);
        talneviaTimeLayout = (LinearLayout) findViewById(R.id.ll_fengbotime);

        talneviaNumRela = (RelativeLayout) findViewById(R.id.rela_fengbonum);
        familyNameRela = (RelativeLayout) findViewById(R.id.rela_familyname);

        tvUserId = (TextView) findViewById(R.id.tv_user_id);
        tv_fbtext = (TextView) findViewById(R.id.tv_fbtext);
        tv_fbtext_family = (TextView) findViewById(R.id.tv_fbtext_family);
        tv_user_family = (TextView) findViewById(R.id.tv_user_family);

        bigGiftLayout = (FrameLayout) findViewById(R.id.fl_biggift);

        initVideoView();

        mChatData = new LinkedList<InfoMsg>();

        // The float window and loginResult must exist before parseIntent, because startWatch uses
        // both.
        floatWnd = portFloatWnd = new LookRoomFloatWnd(this, curAnchor);
        loginResult = new LookLoginResult(new WeakReference<LookRoomActivity>
                (LookRoomActivity.this));

        parseIntent(curAnchor);
        registerCrsTimeListener();
        IllegalCheck.init();
        registerDuobaoReceiver();
        registerPhoneStateReceiver();

        gameManager = new GameManagerEx(this, gameListener);
        // Registering last means no EventBus event reaches this activity before the float window
        // and handler are ready. onPause unregisters it during teardown.
        EventBus.getDefault().register(LookRoomActivity.this);
    }


    /**
     * Hides the HUD and keeps the video view invisible while it starts on the anchor's stream URL.
     * The listener drives layout changes, cover clearing and loading visibility.
     */
    private void initVideoView() {
        mVideoView = (IjkVideoView) findViewById(R.id.ijkv_main);
        findViewById(R.id.hud_view).setVisibility(View.GONE);

        mVideoView.setOnVideoListner(new IjkVideoView.IVideoRender() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Until a game state has been received (videoReady), a wide frame such as 1280x720
                // (1280 > 720) gets the wide layout for the current orientation.
                if (!videoReady && width > height) {
                    if (isLandscapeOrientation()) {
                        mhandler.layoutWideVideoLandscape();
                    } else {
                        mhandler.layoutWideVideoPortrait();
                    }
                }
                // In landscape a live game chooses the wide or tall layout from the frame shape,
                // and otherwise the normal layout is used. In portrait the frame size changes
                // nothing here.
                if (isLandscapeOrientation()) {
                    if (isGameLive) {

                        if (width > height) {
                            if (isLandscapeOrientation()) {
                                mhandler.layoutWideVideoLandscape();
                            } else {
                                mhandler.layoutWideVideoPortrait();
                            }
                        } else {
                            if (isLandscapeOrientation()) {
                                mhandler.layoutTallVideoLandscape();
                            } else {
                                mhandler.layoutTallVideoPortrait();
                            }
                        }

                    } else {
                        mhandler.layoutNormalVideo();

                    }
                }
            }

            @Override
            public void onRenderingStart() {
                //开始绘制视频
                mhandler.onVideoStart();
                // Drops the cover bitmap once real frames are drawn.
                bigImage.setImageBitmap(null);
            }

            @Override
            public void onDone() {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCover() {
                loadAvatar(curAnchor);
            }

        });


        mVideoView.setVisibility(View.INVISIBLE);
        mVideoView.setVideoPath(curAnchor.getUrl());
        mVideoView.start();

    }


    /**
     * Landscape shrinks the big-gift layer to 1x1 and portrait fills the parent. It changes the
     * existing LayoutParams object in place.
     */
    public void changeBigGiftSize() {

        int vw = isLandscapeOrientation() ? 1 : ViewGroup.LayoutParams.FILL_PARENT;

        int vh = isLandscapeOrientation() ? 1 : ViewGroup.LayoutParams.FILL_PARENT;

        ViewGroup.LayoutParams params = bigGiftLayout.getLayoutParams();
        params.width = vw;
        params.height = vh;

    }

    /**
     * False until a CrsGameState event arrives. switchRoom and onCreate reset it.
     */
    boolean videoReady = false;

    public boolean isLandscapeOrientation() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Selects the anchor in AnchorListWrap and shows its id and avatar. It then marks the anchor's
     * user data for reload and fetches it, and the weakly held listener passes the result to the
     * float window.
     */
    public void setUserInfo(AnchorInfo curAnchor) {
        long userId = curAnchor.id;
        AnchorListWrap.getInstance().selectAnchor(userId);

        //设置当前用户id
        tvUserId.setText(userId + "");
        loadAvatar(curAnchor);

        if (floatWnd != null) {
            floatWnd.setAnchor(curAnchor);
        }

        UserSet.instatnce().neadtoRelaod(curAnchor.id, curAnchor.phid);
        UserSet.instatnce().loadUserInfo(this, userId, new LookUserLinster(this, curAnchor));
    }

    /**
     * INVISIBLE hides the two blocks but keeps their space, so the layout does not shift.
     */
    public void showRoomFamilyInfo(boolean isShow) {
        int tagVisibility = isShow ? (View.VISIBLE) : (View.INVISIBLE);
        findViewById(R.id.ll_fengbonumid).setVisibility(tagVisibility);
        findViewById(R.id.ll_fengbotime).setVisibility(tagVisibility);
    }

    /**
     * setUserInfo runs first, so selectAnchor has been called on AnchorListWrap before previous()
     * and next() are read for the swipe neighbours.
     */
    public void setTopLeftMainInfo(AnchorInfo curAnchor) {
        setUserInfo(curAnchor);
        setScrollUserInfo();
    }

    public View getVideoView() {
        return mVideoView;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A resume that follows a game hide only clears gameHidden. Otherwise the float window is
     * reattached and resumed, the wake lock is acquired and the top-left info is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("GameReceiver: 2", "state is " + "onResume");
        if (gameHidden) {
            gameHidden = false;
        } else {
            XunfeiUtil.startPageTracking(this, LookRoomActivity.class.getSimpleName());

            showSetView();
            floatWnd.resume();
            if (cocosActivity != null) {
                cocosActivity.onResume();
            }

            wakeLock.acquire();
            setTopLeftMainInfo(curAnchor);
            // isForeground is true only until the first onPause. A later resume restarts the
            // stream, because onPause stopped playback.
            if (!isForeground) {
                mVideoView.setVideoPath(curAnchor.getUrl());
                mVideoView.start();
            }
        }
    }

    public IjkVideoView mVideoView = null;

    /**
     * Translates the game's lifecycle strings into this activity's onPause and onResume. "hide"
     * marks the game hidden, closes it and sets the game layout to the local user.
     */
    GameManagerEx.IGameListner gameListener = new GameManagerEx.IGameListner() {
        @Override
        public void onGameEvent(String event) {
            switch (event) {
                case "onPause":
                    if (LookRoomActivity.this != null) {
                        lifecycleState = 2;
                        onPause();
                    }
                    break;
                case "onResume":
                    if (LookRoomActivity.this != null && lifecycleState == 2) {
                        onResume();
                    }
                    break;
                case "hide":
                    if (LookRoomActivity.this != null) {
                        floatWnd.setGameState(1);
                        gameHidden = true;
                        gameManager.closeGame(LookRoomActivity.this);
                        if (floatWnd.getGameLayout() != null) {
                            floatWnd.getGameLayout().getmGameLogic().setUserId(AppKernelManager.localUser.getAiUserId());
                        }
                        lifecycleState = 0;
                    }
                    break;
            }
        }

        // Wraps the game's text in a CrsUserChat for the current room and local user with type
        // 1001. It is serialised with Gson and sent as a common request.
        @Override
        public void onSendMessage(String content) {
            CrsUserChat crsUserChat = new CrsUserChat(LogicCenter.getInstance().getRoomId(),
                    AppKernelManager.localUser.getAiUserId(), 0L, 0,
                    1001, content, "", "");
            Gson gson = new Gson();
            LogicCenter.getInstance().getJniAdapter().sendCommonRequest(CrsUserChat.CRS_MSG,
                    gson.toJson(crsUserChat));
        }
    };

    /**
     * The pause that follows beginGame skips everything once. Any other pause stops Cocos2dx, the
     * wake lock, effects and playback, and if destroying is set it also releases every listener,
     * receiver and player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;

        if (pendingGame) {
            pendingGame = false;
        } else {
            Log.e("GameReceiver: 2", "state is " + "onPause");
            XunfeiUtil.stopPageTracking(this, LookRoomActivity.class.getSimpleName());
            if (cocosActivity != null) {
                cocosActivity.onPause();
                if (destroying) {
                    // GL resources are released on the GL thread, and the Cocos2dx listener is
                    // then removed from the UI thread.
                    cocosActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.getInstance().releaseEx();
                        }
                    });
                    Cocos2dxHelper.getInstance().removeListner();
                }
            }

            wakeLock.release();
            ImageLoader.getInstance().clearMemoryCache();
            floatWnd.pauseEffects();
            try {
                try {
                    UtilLog.info(logTag, "time 1");
                    mVideoView.stopPlayback();
                    UtilLog.info(logTag, "time 4");
                    //video 被销毁

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
            }

            if (destroying) {
                EventBus.getDefault().unregister(this);
                // All release steps share one try, so one failure skips the rest of the block.
                // floatWnd.destroy() still runs after it.
                try {
                    getLookFloat().release();
                    if (landFloatWnd != null) {
                        landFloatWnd.release();
                    }
                    anchorBmpLoaded[0] = false;
                    anchorBmpLoaded[1] = false;
                    gameManager.removeListener();
                    // Clearing the listener, loginResult and handler drops the references
                    // callbacks could still reach. LookLoginResult and the JNI listeners check the
                    // handler for null.
                    gameListener = null;
                    loginResult = null;
                    mhandler.clearMessages();
                    mhandler = null;
                    mVideoView.releasePlayer();
                    MsgShieldInfo.getInstance().updateState(false, false, false);

                    getLookFloat().getBigGiftWrap().detach(LookRoomActivity.this);
                    unregisterReceiver(duobaoReceiver);
                    unregisterReceiver(phoneStateReceiver);
                    SNetworkInfo.getInstance().unregister(LookRoomActivity.this);
                    WebHuoDongWrap.release();
                } catch (Exception e) {
                    UtilLog.error(logTag, e.toString());
                    e.printStackTrace();
                }

                floatWnd.destroy();
            }
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new room request reuses this activity through switchRoom, which ignores an anchor with the
     * current id. setIntent keeps getIntent() in step with it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnchorInfo anchorJsonInfo = (AnchorInfo) intent.getSerializableExtra("roominfo");
        switchRoom(anchorJsonInfo);
        setIntent(intent);
    }

    public boolean isIsPortGameLive() {
        return isPortGameLive;
    }

    /**
     * True when CrsGameState reports screen type 0.
     */
    private boolean isPortGameLive = false;

    /**
     * Cover image shown over the video: a placeholder or the cached avatar until rendering starts.
     */
    ImageView bigImage = null;
    ViewStub liveStub = null;
    RelativeLayout loadingLayout = null;

    /**
     * Maps the three Weibo share result codes to toasts. Any other code shows nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {

        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ZhiboUIUtils.showShortToast(MyApplication.application,
                        getResources().getString(R.string.share_ok));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ZhiboUIUtils.showShortToast(MyApplication.application,
                        getResources().getString(R.string.share_cancel));
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ZhiboUIUtils.showShortToast(MyApplication.application,
                        getResources().getString(R.string.share_lose));
                break;
        }
    }


    /**
     * pendingGame is set before the handler starts the game, so the onPause that the game causes
     * skips teardown.
     */
    public void beginGame() {
        pendingGame = true;
        mhandler.onBeginGame();
    }

    /**
     * Closes the game only if it was started or hidden, and clears both flags so the next pause
     * and resume run normally.
     */
    public void endGame() {
        if (gameHidden || pendingGame) {
            gameHidden = false;
            pendingGame = false;
            gameManager.closeGame(this);
        }
    }

    /**
     * During a game, landscape always uses the tall landscape layout, and portrait uses the wide
     * layout for a full-screen game and the tall one otherwise. Without a game the normal layout
     * is used.
     */
    public void updateVidoeRotation() {
        if (isGameLive) {
            if (isLandscapeOrientation()) {
                if (isFullScreenGame) {
                    mhandler.layoutTallVideoLandscape();
                } else {
                    mhandler.layoutTallVideoLandscape();
                }
            } else {
                if (isFullScreenGame) {
                    mhandler.layoutWideVideoPortrait();
                } else {
                    mhandler.layoutTallVideoPortrait();
                }
            }
        } else {
            mhandler.layoutNormalVideo();
        }
    }

    public boolean isFollowTip() {
        return followTipShown;
    }

    public void setFollowTip(boolean followTipShown) {
        this.followTipShown = followTipShown;
    }

    /**
     * Holds the activity only weakly, so a login callback arriving after the activity is gone
     * finds null instead of keeping it alive.
     */
    private static class LookLoginResult implements LogicCenter.ILoginResult {
        WeakReference<LookRoomActivity> roomActivityWeakReference = null;

        public LookLoginResult(WeakReference<LookRoomActivity> roomActivityWeakReference) {
            this.roomActivityWeakReference = roomActivityWeakReference;
        }

        @Override
        public void onFailure(int result, Object obj) {
            // Only failure codes 0 and 3 reach the handler as an enter-room result. Any other code
            // is ignored.
            if (result == 0
                    || result == 3) {
                LookRoomActivity activity = roomActivityWeakReference.get();
                if (activity != null && activity.mhandler != null) {
                    activity.mhandler.sendEnterRoomResult(obj);
                }
            }
        }

        @Override
        public void onSuccess(int result) {
            // Clears the pending swipe. If timeout.finish() returns false the activity is
            // finished, but the remaining steps still run. Every exception, including a null
            // activity, is swallowed.
            try {
                roomActivityWeakReference.get().scrollIndex = -1;
                if (!roomActivityWeakReference.get().timeout.finish()) {
                    roomActivityWeakReference.get().finish();
                }
                roomActivityWeakReference.get().mhandler.setRetryCount(0);
                roomActivityWeakReference.get().floatWnd.showUserList();
                UserLikeInfo.getInst().clear();
                MsgCheckUtil.getInstance().refreshTime();
            } catch (Exception e) {
            }
        }
    }

    public IjkVideoView getmVideoView() {
        return mVideoView;
    }

    public AnchorInfo getmCurAnchordata() {
        return curAnchor;
    }

    public void setLeavingRoom(boolean leavingRoom) {
        this.leavingRoom = leavingRoom;
    }

    public ImageView getImageView() {
        return bigImage;
    }

    public ZhuboInfo.AnchorInfo getUpAnchor() {
        return anchors[0];
    }

    public ZhuboInfo.AnchorInfo getDownAnchor() {
        return anchors[1];
    }


    /**
     * Does nothing without a local user. Otherwise it logs out, rebuilds ImageLoader from scratch,
     * finishes all activities, cancels requests and restarts from the splash screen.
     */
    public void logout() {
        if (AppKernelManager.localUser != null) {

            LogicCenter.getInstance().logout(LookRoomActivity.this);
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().destroy();
            //重新启动更新缓存
            MyApplication.application.initImageLoader();
            ActivityManagerEx.finishAll();
            ZhiboContext.cancelAllRequest();
            startActivity(new Intent(this, SplashScreenActivity.class));

        }
    }

    /**
     * Captures the anchor at creation and overwrites the fetched nickname with that anchor's name
     * before the float window shows it. Errors are ignored.
     */
    private static class LookUserLinster implements UserSet.IUserlisnter {

        WeakReference<LookRoomActivity> roomActivityWeakReference = null;
        AnchorInfo curAnchor;

        public LookUserLinster(LookRoomActivity activity, AnchorInfo curAnchor) {
            roomActivityWeakReference = new WeakReference<LookRoomActivity>(activity);
            this.curAnchor = curAnchor;
        }

        @Override
        public void onSuc(UserInfo info) {
            info.data.nick_nm = curAnchor.name;
            if (roomActivityWeakReference.get().floatWnd != null) {
                roomActivityWeakReference.get().floatWnd.showUserInfo(info);
            }
        }

        @Override
        public void onStateError(String errorInfo) {
        }

    }


    /**
     * Releases Cocos2dx GL state and stops the outgoing float window's effects, timers and big
     * gift. It then picks the float window for the new orientation and rebuilds it with the video
     * mode, game state, users, info and counts.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cocosActivity != null) {
            cocosActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.getInstance().releaseEx();
                }
            });
        }
        floatWnd.pauseEffects();
        floatWnd.stopTimers();
        floatWnd.getBigGiftWrap().detach(this);
        floatWnd.getBigGiftWrap().getView().setVisibility(View.GONE);
        // Landscape hides the two top-left blocks and applies the landscape window's shield flags.
        // Portrait shows them again, resumes Cocos2dx and lifts message shielding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            talneviaNumLayout.setVisibility(View.GONE);
            talneviaTimeLayout.setVisibility(View.GONE);
            if (landFloatWnd == null) {
                landFloatWnd = new LookRoomFloatWndLand(this, curAnchor);
            }

            floatWnd = landFloatWnd;
            MsgShieldInfo.getInstance().updateState(landFloatWnd.isShieldTalk(), landFloatWnd.isShieldGift(), landFloatWnd
                    .isShieldEnter());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            talneviaNumLayout.setVisibility(View.VISIBLE);
            talneviaTimeLayout.setVisibility(View.VISIBLE);
            getCocosWrap().onResume();
            if (portFloatWnd == null) {
                portFloatWnd = new LookRoomFloatWnd(this, curAnchor);
            }
            floatWnd = portFloatWnd;
            MsgShieldInfo.getInstance().cancelMsgShield();
        }

        updateVidoeRotation();


        try {
            LookRoomFloatWnd.setGameLive(isGameLive);
        } catch (Exception e) {
            e.printStackTrace();
        }

        floatWnd.setVideoMode(mhandler.getVideoMode(), isIsPortGameLive());
        floatWnd.updateGameLive(isGameLive);
        floatWnd.initViews();
        showSetView();
        floatWnd.addUsers(userLiveInRooms, true);
        setTopLeftMainInfo(curAnchor);
        floatWnd.resume();
        floatWnd.setCounts(mCountMien, mCountAudience);
        changeBigGiftSize();
    }

    /**
     * Uses the same "mCurAnchordata" key that onCreate reads to restore the anchor.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mCurAnchordata", curAnchor);
        AnchorListInfo.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public void deleteFromLocal(long id, boolean follow) {

        AnchorFillter.getInstance().remove(id, follow);
    }

    /**
     * The count is only stored here. It reaches the float window through setCounts after a
     * rotation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMienSync(MienSyncEvent mienSyncEvent) {
        if (mienSyncEvent != null) {
            mCountMien = mienSyncEvent.getCount();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAudienceSync(AudienceSyncEvent audienceSyncEvent) {
        if (audienceSyncEvent != null) {
            mCountAudience = audienceSyncEvent.getCount();

        }
    }

    /**
     * Reads the game state: screen type 0 marks a portrait game and 1 a full-screen game, and any
     * other value clears both. Guests get a separate handler notice first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCrsGameState(CrsGameStateEnterEvent stateEvent) {
        if (stateEvent != null) {
            if (SignInOut.getInstance().isSignTypeUnset()) {
                mhandler.onGuestGameState();
            }
            final CrsGameState crsGameState = (CrsGameState) stateEvent.getState();
            videoReady = true;

            isPortGameLive = crsGameState.getScreenType() == 0;
            isGameLive = crsGameState.isSingleMobileGameLive()
                    || crsGameState.isDoubleMobileGameLive();
            isFullScreenGame = crsGameState.getScreenType() == 1;

            floatWnd.updateGameLive(isGameLive);
            WebHuoDongWrap.setGameLive(isGameLive);
            WebHuoDongWrap.refresh();
            floatWnd.getGameLayout().setIsGameLive(isGameLive);
            floatWnd.getGameLayout().refreshVisibility();
            LookRoomFloatWnd.setGameLive(isGameLive);
            // A live game re-lays out the video and forces portrait only when it is not full
            // screen. Without a game the normal layout is used and portrait is always requested
            // after 1000 ms.
            if (isGameLive) {
                updateVidoeRotation();
                changeScreenOrientation(isFullScreenGame);
            } else {

                mhandler.layoutNormalVideo();
                changeScreenOrientation(false);
            }
            try {
                LookRoomFloatWnd.setGameLive(isGameLive);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTalk(TalkEvent talkEvent) {
        if (talkEvent != null) {
            floatWnd.showTalk(talkEvent.getTarget(), talkEvent.getContent());
        }
    }

    /**
     * The result is a Bundle that goes to the float window before the event is posted with the
     * same result.
     */
    public void registOnLiveShowLevelExpChangeNotify() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_LEVELEXPCHANGE, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                Bundle b = (Bundle) result;

                floatWnd.onLevelExpChange(b);
                EventBus.getDefault().post(new LevelExpChangeNotifyEvent(success, result));
            }
        });
    }

    /**
     * The dialog is created once and reused. Types 0 and 1 show it only to users whose sign type
     * is unset and differ in title, text and guest flag. Type 3 reports a message ban, and other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGuestTip(GuestTipsEvent guestTipsEvent) {
        if (guestTipsEvent != null) {

            if (registerTipDialog == null) {
                registerTipDialog = GuestRegisterTipDialog.newInstance();
            }
            switch (guestTipsEvent.getType()) {
                case 0:
                    if (SignInOut.getInstance().isSignTypeUnset()) {
                        registerTipDialog.setTitle(getString(R.string.guest_title1));
                        registerTipDialog.setTipContent(getString(R.string.guest_content_tip4));
                        registerTipDialog.setGuest(false);
                        registerTipDialog.show(getFragmentManager(), "GUESTREGISTERTIP" + "" +
                                ".DIALOG");
                    }
                    break;

                case 1:
                    if (SignInOut.getInstance().isSignTypeUnset()) {
                        registerTipDialog.setTitle(getString(R.string.guest_title));
                        registerTipDialog.setTipContent(getString(R.string.guest_content_tip2));
                        registerTipDialog.setGuest(true);
                        registerTipDialog.show(getFragmentManager(), "GUESTREGISTERTIP" + "" +
                                ".DIALOG");
                    }
                    break;
                case 3:

                    mhandler.onMsgForbid();
                    break;

            }
        }
    }

}
