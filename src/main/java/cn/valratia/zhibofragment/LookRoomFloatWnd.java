/*
 * Builds and drives the viewer overlay of a live room. The room controls and chat sit in a
 * horizontal pager with a close page, the room page and, while a game is shown, a game page. That
 * pager is the middle page of a vertical pager whose outer pages preview the previous and next
 * anchor. The constructor inflates and wires the views, and initViews registers listeners with
 * mDeal and the JNICallBackManager so server pushes become chat lines, banners, counters and Cocos
 * effects. Big and No1 gifts go through per-type queues in Cocos2dxHelper, stepped by uiHandler
 * messages and the Cocos play-end listener; release undoes the constructor's EventBus
 * registration.
 */
package cn.valratia.zhibofragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.activity.custom.MyListView;
import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.cusactlayout.adapter.DuobaoAdapter;
import cn.valratia.cusactlayout.entity.DuoBaoEntity;
import cn.valratia.eventbus.AudienceSyncEvent;
import cn.valratia.eventbus.CrsGameStateEnterEvent;
import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.eventbus.MienSyncEvent;
import cn.valratia.eventbus.SoftinputState;
import cn.valratia.game.BoradMsg;
import cn.valratia.game.GameManagerEx;
import cn.valratia.util.UtilNet;
import cn.valratia.util.UtilVibrator;
import cn.valratia.widget.CustomViewPager;
import cn.valratia.widget.DirectionalViewPager;
import cn.valratia.widget.GiftEffectView;
import cn.valratia.widget.IGiftEffect;
import cn.valratia.widget.MarqueeTextSurfaceView;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboOverActivity;
import cn.valratia.zhiboadapter.UserRecyclerAdapter;
import cn.valratia.zhiboanim.FengCaiAni;
import cn.valratia.zhiboui.ChatViewSend;
import cn.valratia.zhiboui.FollowTipPopupWin;
import cn.valratia.zhiboui.GiftNo1Util;
import cn.valratia.zhiboui.GiftOtherUtil;
import cn.valratia.zhiboui.GongxianbangDialog;
import cn.valratia.zhiboui.HourListControl;
import cn.valratia.zhiboui.LevelUpLinear;
import cn.valratia.zhiboui.PeriscopeLayout;
import cn.valratia.zhiboui.RoomHuoDongDialog;
import cn.valratia.zhiboui.ScrollerFrameLayout;
import cn.valratia.zhiboui.SystemNoteViewControl;
import cn.valratia.zhiboui.Top3EnterViewControl;
import cn.valratia.zhiboui.UserPopupWnd;
import cn.valratia.zhiboui.ViewDanmuContent;
import cn.valratia.zhiboui.WebHuoDongWrap;
import cn.valratia.zhiboui.ZhiboChatView;
import cn.valratia.zhiboui.ZhiboGiftDialog;
import cn.valratia.zhiboui.ZhiboGiftEffect;
import cn.valratia.zhiboutil.ClipboardMgr;
import cn.valratia.zhiboutil.DuobaoShiledUtils;
import cn.valratia.zhiboutil.NotificationsUtils;
import cn.valratia.zhiboutil.RedPacketUtil;
import cn.valratia.zhiboutil.StretchLayoutUtil;
import cn.valratia.zhiboutil.UserFollow;
import cn.valratia.zhiboutil.ZhiBoPopupWindows;
import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsAnchorLiveData;
import com.brirovio.sina.libcommon.crs.CrsAwardPropNotify;
import com.brirovio.sina.libcommon.crs.CrsBigGiftAndNo1;
import com.brirovio.sina.libcommon.crs.CrsGiftBeibaoNewResult;
import com.brirovio.sina.libcommon.crs.CrsPCHuTongGift;
import com.brirovio.sina.libcommon.crs.CrsPCHuTongMsgBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSystemNote;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteNew;
import com.brirovio.sina.libcommon.crs.CrsUserCount;
import com.brirovio.sina.libcommon.crs.HourListEntity;
import com.brirovio.sina.libcommon.crs.SuperUtilRS;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_100;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_101;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_102;
import com.brirovio.sina.libcommon.crs.game.CrsGameState;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.info.InfoGiftNotify;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserLikeInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import norvitec.coco2dx.Cocos2dxHelper;
import norvitec.info.UserLiveInRoom;

public class LookRoomFloatWnd extends BaseRoomFloatWnd implements
        android.view.View.OnClickListener {

    /**
     * Static, so every instance shares it; setGameLive and updateGameLive write it. While it is
     * true, the newer system notes are dropped, the rotate button follows the soft keyboard, and
     * the interaction page uses its game variant.
     */
    private static boolean gameLiveMode;
    /**
     * Static avatar address written by setAnchor and read by showShareDialog, so it holds
     * whichever anchor was set last on any instance.
     */
    public static String anchorAvatarUrl;
    private static String TAG = "LookRoomFloatWnd";
    /**
     * what codes for uiHandler. MSG_HIDE_NOTE fades out the banner of the gift type in arg1, and
     * MSG_PLAY_GIFT tries to play the next queued gift of that type. arg1 is 1 for No1 gifts and 0
     * for other big gifts.
     */
    private static int MSG_HIDE_NOTE = 0;
    private static int MSG_PLAY_GIFT = 1;
    private  ZhiboChatView chatView;
    /**
     * Fixed three-page adapter for the vertical pager built in setupPagers. The pages are the same
     * view objects every time, so instantiateItem only attaches the stored view and
     * isViewFromObject compares identity.
     */
    private PagerAdapter verticalAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(verticalPages.get(position));
            return verticalPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(verticalPages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return verticalPages.size();
        }
    };
    /**
     * Current anchor. It is set in the constructor, replaced in switchAnchor, and read by
     * onRoomSwitched, setMuted and the hour-list setup.
     */
    ZhuboInfo.AnchorInfo anchorInfo;
    /**
     * Root of the room page. findView searches only inside it, so every id looked up with findView
     * must live in zhibo_lookroom_fragment.
     */
    private ScrollerFrameLayout scrollFrame;
    /**
     * Horizontal pager holding the close page at index 0, the room page at 1 and, only while a
     * game is shown, a game page at 2.
     */
    private CustomViewPager horizontalPager;
    /**
     * Weak, so the window does not keep the activity alive. Most callbacks dereference get()
     * directly, so they rely on the activity still being reachable when they fire.
     */
    private WeakReference<LookRoomActivity> activityRef;
    private boolean roomActive;
    private List<Map<String, Object>> roomDataList = new ArrayList<Map<String, Object>>();
    private Handler handler;
    private FrameLayout fengCaiNumLayout;
    private LinearLayout guanTitleLayout;
    private ImageView anchorHeadView;
    private ImageView giftButton;
    private LinearLayout contributionLayout;
    private LinearLayout guanTubiaoLayout;
    private TextView uidText;
    private ImageView luckyNumberCircle;
    private ObjectAnimator luckyRotation;
    private TextView contributionText;
    private TextView audienceCountText;
    private ImageView closeView;
    private ImageView shareButton;

    private LinearLayout talkLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout settingsLayout;

    private UserRecyclerAdapter userAdapter;

    private UserPopupWnd userPopupWnd;
    private ImageView talkButton;
    private LinearLayout followButton;
    private RelativeLayout userLineTopLayout;
    private ViewStub guideStub;
    private View guideView;
    /**
     * Banner helpers for the No1 queue and the other big-gift queue. They are created near the end
     * of the constructor; showBigGift and MSG_HIDE_NOTE use them.
     */
    GiftNo1Util no1GiftUtil;
    GiftOtherUtil otherGiftUtil;
    private ImageView nobilityRankView;
    private ViewStub lastGiftStub;
    private ZhiboGiftDialog giftDialog;
    private LinearLayout topOneLayout;
    private RelativeLayout levelUpLayout;
    private ViewDanmuContent danmuView;
    /**
     * Effect layer for gift notices. It is paused on the game page, on anchor switch and in
     * pauseEffects, and decides whether a gift notice also becomes a chat line.
     */
    private IGiftEffect giftEffect;
    private Top3EnterViewControl top3EnterControl;
    private ShareDialog shareDialog;
    private String shareText = "";
    /**
     * Last user passed to showUserInfo; the avatar and title clicks show the popup for this user.
     */
    private UserInfo currentUser = null;
    /**
     * Vertical pages in order: up preview, room pager, down preview. The order matters because
     * position 1 is the resting page and 0 or 2 mean a swipe reached a neighbor.
     */
    private List<View> verticalPages = new ArrayList<>(3);
    private List<View> horizontalPages = new ArrayList<>(2);
    /**
     * Adapter over horizontalPages, whose size changes between two and three. getItemPosition
     * returns POSITION_NONE so notifyDataSetChanged drops and re-adds every page, which is how
     * adding or removing the game page at index 2 takes effect. destroyItem removes the object it
     * was given because the position may no longer index the list.
     */
    private PagerAdapter horizontalAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(horizontalPages.get(position));
            return horizontalPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return horizontalPages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    /**
     * Level-up display. It is disabled on the game page and also shows the luck lines sent by
     * showAwardNotice.
     */
    private LevelUpLinear levelUpControl;
    private View levelUpView;
    private View rotateButton;
    private CusActLayout cusActLayout;
    /**
     * True until the first updateFengCai call. That call only records the baseline total, so the
     * animation does not count the whole starting value as a gain.
     */
    private boolean firstFengCai = true;
    /**
     * Reacts to CusActLayout tab open state by toggling two views on the activity. It holds the
     * activity weakly for the same reason as activityRef.
     */
    private static class MyonOpenStateChangedListener implements CusActLayout.onOpenStateChangedListener {

        private WeakReference<LookRoomActivity> activityRef;

        public MyonOpenStateChangedListener(LookRoomActivity activity) {
            activityRef = new WeakReference<LookRoomActivity>(activity);
        }

        @Override
        public void onStateChanged(int type) {
            switch (type) {
                // Type 0 shows the family name and hides the talnevia count. Types 1 and 2 leave
                // both alone, and any other type swaps them.
                case 0:
                    if (activityRef.get() != null) {
                        activityRef.get().getRela_familyname().setVisibility(View.VISIBLE);
                        activityRef.get().getRela_fengbonum().setVisibility(View.GONE);
                    }
                    break;
                case 1:
                case 2:
                    break;
                default:
                    if (activityRef != null) {
                        activityRef.get().getRela_familyname().setVisibility(View.GONE);
                        activityRef.get().getRela_fengbonum().setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }


    private int pendingIndex = 0;
    /**
     * Floating heart view. onLikeClick and the like callback both add icons to it.
     */
    private PeriscopeLayout periscopeLayout;
    private StretchLayoutUtil stretchLayout;
    private Animation leftOutAnim;
    private Animation leftInAnim;
    private Animation bottomOutAnim;
    private Animation topInAnim;

    private SystemNoteViewControl systemNoteControl;
    private ViewStub top3EnterStub;

    private FollowTipPopupWin followTipPopup;
    private UtilSharedP firstRunPrefs;
    private RelativeLayout guideOverlay;
    private ViewStub sysStub;
    private String anchorName;
    /**
     * Set by checkSelfLeaving when the anchor's own room entry reports leaving; the broadcast-list
     * callback then appends the anchor-left notice.
     */
    private boolean anchorLeaving = false;
    private View emptyCloseView;
    private MyListView chatListView;


    /**
     * Application context, used for resources and for helpers that outlive a single view.
     */
    private Context appContext;

    /**
     * Handler on the looper of the constructing thread that steps the gift queues. MSG_PLAY_GIFT
     * peeks the head of the queue for type arg1 and starts it if that type is idle. When Cocos
     * reports the end, playListener pops the gift and sends MSG_HIDE_NOTE, which fades the banner
     * and schedules the next MSG_PLAY_GIFT 500 ms later. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MSG_PLAY_GIFT) {
                if (!activityRef.get().isFinishing()) {
                    Cocos2dxHelper.PlayNode gift = null;
                    int type = msg.arg1;
                    // Type 1 is the No1 queue and any other value the big-gift queue. The gift is
                    // only peeked here and stays queued until onPlayEnd pops it.
                    if (msg.arg1 == 1) {
                        gift = Cocos2dxHelper.getInstance().topNo1Gift();
                    } else {
                        gift = Cocos2dxHelper.getInstance().topBigGift();
                    }


                    String bBig = gift == null ? "null" : "notnull";
                    UtilLog.info(TAG, "return type:" + type + " no1:" + Cocos2dxHelper.getInstance().getSizeCount() + " planode:" + bBig);


                    // While the in-room game runs, the gift is announced as a white text line in
                    // the game instead of playing the animation.
                    if (activityRef.get().getGameManager().isGameStarted()) {
                        BoradMsg boradMsg = new BoradMsg();
                        String text = GameManagerEx.buildNotifyText(activityRef.get(), gift);
                        boradMsg.addMsg(new BoradMsg.SubMsg(255, 255, 255, text, 0L));
                        activityRef.get().getGameManager().dispatchMsg(activityRef.get(), boradMsg, 4);
                    } else if (!Cocos2dxHelper.getInstance().isPlaying(type) && gift != null) {
                        final Cocos2dxHelper.PlayNode playNode = gift;
                        // Native playback runs on the GL thread. The gift's resource path is added
                        // first so the animation named by getMname can be found.
                        activityRef.get().getCocosWrap().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ZhiboGift info = playNode.getZhiboGift();
                                    Cocos2dxHelper.getInstance().navtiveAddResourcePath(GifUtil.getResPath(info.getGurlMD5()));

                                    Cocos2dxHelper.getInstance().playNo1Gift(info.getBigGift().getMname(),
                                            playNode.getrUserHeadPath(), info.getBigGift().getRhead(), playNode.getsUserHeadPath(), info.getBigGift().getShead(),
                                            type);
                                } catch (Exception e) {
                                    UtilLog.error(TAG, e.toString());
                                }
                            }
                        });
                        // The banner is shown on the UI thread alongside the animation and is
                        // faded out again by MSG_HIDE_NOTE.
                        showBigGift(gift);
                    }
                }

            } else if (msg.what == MSG_HIDE_NOTE && !activityRef.get().isFinishing()) {

                // arg1 picks which banner fades: 1 is the No1 banner and 0 the other big-gift
                // banner.
                if (msg.arg1 == 1 && no1GiftUtil != null) {
                    no1GiftUtil.fadeOut();
                } else if (msg.arg1 == 0 && otherGiftUtil != null) {
                    otherGiftUtil.fadeOut();
                }
                // The 500 ms gap lets the fade run before the next gift of the same type is
                // peeked; this message is what keeps the queue draining.
                uiHandler.sendMessageDelayed(buildPlayMessage(msg.arg1), 500L);
            }

            return false;
        }
    });
    /**
     * Installed as the global Cocos2dxHelper play listener by registerGiftCallbacks and playGift.
     * bigGiftWrap.detach removes it only while it is still the installed one.
     */
    private Cocos2dxHelper.IPlayListner playListener = new Cocos2dxHelper.IPlayListner() {

        @Override
        public void onPlayEnd(int type) {
            // Popping here, not when playback starts, lets MSG_PLAY_GIFT keep peeking the same
            // node until it has finished.
            Cocos2dxHelper.getInstance().popGift(type);
            uiHandler.sendMessage(buildHideMessage(type));

        }

        @Override
        public void onPlayVibrator() {
            UtilVibrator.vibrate2(activityRef.get(), 100L);
        }
    };

    /**
     * Linear scan of the audience adapter by user id. It returns -1 when the user has no row, for
     * example the anchor, whom addUsers and addUser keep out of the list.
     */
    private int findUserPosition(long userId) {
        for (int i = 0; i < userAdapter.getItemCount(); i++) {
            if (userAdapter.getRoom(i).getUserId() == userId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Called from onLevelExpChange. When key "f" is 1 and "t" is not 2, the user named by "u" has
     * their row refreshed from the room's live-user map; nothing happens if that user has no row.
     */
    private void handleRoomBundle(Bundle data) {
        if (data.getInt("f") == 1 && data.getInt("t") != 2) {
            long userId = data.getLong("u");
            UserLiveInRoom room = AppKernelManager.localUser.getInfoRoom().getUserLiveMap()
                    .get(userId);

            int pos = findUserPosition(userId);
            if (pos != -1) {
                userAdapter.updateRoom(pos, room);
            }
        }

    }


    /**
     * 显示一个大礼物的效果
     *
     * @param playNode
     */
    private void showBigGift(Cocos2dxHelper.PlayNode playNode) {


        // Copies the sender and receiver fields of the server notice into an InfoMsg so the banner
        // helpers can render it like a chat line, with the fixed big-gift background color.
        final CrsBigGiftAndNo1 crsBigGift = playNode.getGiftInfo();
        final ZhiboGift zhiboGift = playNode.getZhiboGift();
        final InfoMsg msg = new InfoMsg();

        msg.setStrNickName(crsBigGift.getFname());
        msg.setStrNickNameTo(crsBigGift.getTname());
        msg.setAi64From(crsBigGift.getFid());
        msg.setPhotoId((short) crsBigGift.getFpnum());
        msg.setBaseLevel(crsBigGift.getFpl1());
        msg.setnColor(activityRef.get().getResources().getColor(R.color.gift_big_bg));
        msg.setFidentity(crsBigGift.getFidentity());
        msg.setTidentity(crsBigGift.getTidentity());

        // No1 takes precedence; a gift that is neither No1 nor big shows no banner.
        if (zhiboGift.isNO1Gift()) {
            no1GiftUtil.show(msg, zhiboGift, activityRef.get());
        } else if (zhiboGift.isBigGift()) {
            otherGiftUtil.show(msg, zhiboGift, activityRef.get());
        }
    }

    /**
     * Preview avatars on the upper and lower vertical pages. loadAnchorAvatar fills them and
     * hideUserList clears them.
     */
    private ImageView upAnchorAvatar;

    private ImageView downAnchorAvatar;

    /**
     * Construction order matters. findView needs scrollFrame, setupPagers wraps horizontalPager,
     * and initViews2 creates the chat view and gift effect that initAnimations and resetViews use.
     * onRoomSwitched needs anchorInfo and cusActLayout. Listener registration happens in
     * initViews, not here.
     */
    public LookRoomFloatWnd(LookRoomActivity activity, ZhuboInfo.AnchorInfo anchorInfo) {

        this.anchorInfo = anchorInfo;

        activityRef = new WeakReference<LookRoomActivity>(activity);
        appContext = activity.getApplicationContext();
        roomActive = true;

        scrollFrame = (ScrollerFrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.zhibo_lookroom_fragment, null, false);

        horizontalPager = (CustomViewPager) LayoutInflater.from(activity)
                .inflate(R.layout.zhibo_room_viewpager, null, false);


        View emptyview2 = LayoutInflater.from(activity).inflate(R.layout.zhibo_emtpy_view, null, false);

        // The left page only carries a close button that finishes the activity.
        initCloseButton(emptyview2);
        horizontalPages.add(emptyview2);
        horizontalPages.add(scrollFrame);
        horizontalPager.setAdapter(horizontalAdapter);
        // Start on the room page, so swiping right reveals the close page.
        horizontalPager.setCurrentItem(1);

        horizontalPager.addOnPageChangeListener(pageChangeListener);

        setupPagers(activity);

        initViews2();

        initAnimations();

        resetViews();

        onRoomSwitched();

        initScrollListener();

        handler = new Handler();

        // Both banner helpers must exist before the first gift reaches showBigGift or a hide
        // message.
        no1GiftUtil = new GiftNo1Util((ViewStub) findView(R.id.vs_gift_bi_note));
        otherGiftUtil = new GiftOtherUtil((ViewStub) findView(R.id.vs_gift_bi_note_other));

        danmuView = new ViewDanmuContent(appContext, (RelativeLayout) findView(R.id.fl_biggift_all));

        WebHuoDongWrap.init(activityRef.get(), (RelativeLayout) findView(R.id.fl_zhibo_set), anchorInfo.id, anchorInfo.familyid);
        // Paired with the unregister in release; onSoftInputState is the subscriber.
        EventBus.getDefault().register(this);
        //整点播报逻辑
        hourListControl = new HourListControl(activityRef.get(), settingsLayout, anchorInfo.id);
    }

    /**
     * Keeps the Cocos game surface aligned with the horizontal pager and starts or ends the game
     * as its page is entered or left.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        int scrollState = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

            UtilLog.info(TAG, "state" + state);
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float postionOffset, int postitonOffsetPixels) {
            // 游戏页左右滑动时同步移动 cocos 画面
            try {
                // Pixel offsets are relative to the left page of the visible pair. With a screen
                // width of 1080, position 0 with offset 540 scrolls the Cocos view to -540,
                // position 1 with offset 300 scrolls it to 300, and resting on position 2 pins it
                // at 1080. Exceptions such as a missing activity or Cocos wrapper are swallowed.
                if (position == 0) {
                    float scrollX = postitonOffsetPixels - ZhiboUIUtils.getScreenWidth(activityRef.get());
                    activityRef.get().getCocosWrap().scrollTo((int) scrollX, 0);
                } else if (position == 1) {
                    activityRef.get().getCocosWrap().scrollTo(postitonOffsetPixels, 0);
                } else if (position == 2) {
                    int screenWidth = ZhiboUIUtils.getScreenWidth(activityRef.get());
                    activityRef.get().getCocosWrap().scrollTo(screenWidth, 0);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageSelected(int position) {


            // Landing on the game page starts the game. Returning to the room page ends it, resets
            // the Cocos scroll and removes the game page, leaving two pages. The removal throws
            // when there is no third page, and the catch then skips the adapter refresh.
            if (position == 2) {
                activityRef.get().beginGame();
            } else if (position == 1) {
                try {
                    activityRef.get().getCocosWrap().scrollTo(0, 0);
                    activityRef.get().endGame();
                    horizontalPages.remove(2);
                    horizontalAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            try {
                // The follow tip may show only on the room page. The catch covers followTipPopup
                // being null, which it is until setAnchor finds the anchor unfollowed.
                if (position != 1) {
                    followTipPopup.setCanShow(false);
                } else {
                    followTipPopup.setCanShow(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };


    /**
     * Resolves a local file for a user's small avatar. A disk-cache hit calls the listener at once
     * on the calling thread; otherwise loadImageHead downloads the avatar and calls back later.
     */
    private void loadUserHead(long userId, int photoNum, IGetUserHeadLisnter listner) {

        //判断图片需不需要在下载，如果没下载就去下载，否则就使用已经存在的
        String strKey = BitmapUtil.getSmallAvatarUrl(userId, photoNum);
        File headFile = ImageLoader.getInstance().getDiskCache().get(strKey)
                .getAbsoluteFile();

        if (headFile != null && headFile.exists()) {
            listner.onHeadReady(headFile.getAbsolutePath());
        } else {
            loadImageHead(strKey, listner);
        }
    }

    /**
     * Callback for loadUserHead. Each finishing outcome of a load delivers a file path, either the
     * cached avatar or the default head.
     */
    interface IGetUserHeadLisnter {

        void onHeadReady(String aiHeadLocalPath);
    }

    /**
     * Builds the vertical pager around the horizontal one and keeps handles on the two preview
     * avatars. Its listener preloads a neighbor avatar as a swipe begins. When a swipe settles on
     * a neighbor, it asks the activity to switch rooms and snaps back to the middle page, so the
     * same three pages are reused for every room.
     */
    private void setupPagers(LookRoomActivity activity) {
        verticalPager = (DirectionalViewPager) LayoutInflater.from(activity)
                .inflate(R.layout.zhibo_room_viewpager_v, null, false);

        verticalPager.setOrientation(DirectionalViewPager.VERTICAL);

        View emptyUpView = LayoutInflater.from(activity).inflate(R.layout.zhibo_emtpy_view_v, null, false);

        View emptyDownView = LayoutInflater.from(activity).inflate(R.layout.zhibo_emtpy_view_v, null, false);


        verticalPages.add(emptyUpView);
        verticalPages.add(horizontalPager);
        verticalPages.add(emptyDownView);


        verticalPager.setAdapter(verticalAdapter);
        verticalPager.setCurrentItem(1);

        upAnchorAvatar = (ImageView) emptyUpView.findViewById(R.id.iv_anchor);
        downAnchorAvatar = (ImageView) emptyDownView.findViewById(R.id.iv_anchor);

        verticalPager.setPageChangeListener(new DirectionalViewPager.OnMyPageChangeListener() {

            private int lastPosition = 1;


            @Override
            public void onPrepareNeighbor(int position) {
                ZhuboInfo.AnchorInfo anchor = null;
                ImageView avatarImageView = null;
                // Position 1 here means the swipe heads toward the next room, so the lower page
                // gets the down anchor; any other value shows the up anchor on the upper page.
                if (position == 1) // 切换到后一个房间
                {
                    anchor = activityRef.get().getDownAnchor();
                    avatarImageView = downAnchorAvatar;
                } else {
                    anchor = activityRef.get().getUpAnchor();
                    avatarImageView = upAnchorAvatar;
                }

                loadAnchorAvatar(anchor, avatarImageView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // 滑动停止在上一个或下一个房间时切换房间
                if (state == 0 && lastPosition != 1) {
                    // Both directions stay locked until refreshScrollView re-enables them for the
                    // new room's neighbors, so a second swipe cannot start mid-switch.
                    // lastPosition == 0 tells onScrollEnd that the user went up.
                    verticalPager.setCanScrollTop(false);
                    verticalPager.setCanScrollBottom(false);
                    activityRef.get().onScrollEnd(lastPosition == 0);
                    // The snap back to page 1 is posted on uiHandler after 5 ms rather than done
                    // inline, so it runs after this scroll-state callback returns. hideUserList
                    // then clears both preview avatars.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verticalPager.setCurrentItem(1);
                            hideUserList();

                        }
                    }, 5L);
                }

            }

            @Override
            public void onPageSelected(int position) {
                lastPosition = position;
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

        });

    }

    /**
     * Shows a neighbor's large avatar only when Fresco already has it in its main disk cache,
     * keyed by the avatar URI string; otherwise a placeholder is shown and nothing is fetched. A
     * null anchor leaves the image unchanged. RGB_565 decoding uses two bytes per pixel, half of
     * ARGB_8888.
     */
    private void loadAnchorAvatar(ZhuboInfo.AnchorInfo anchor, final ImageView anchorHead) {

        if (anchor != null) {

            String strKey = BitmapUtil
                    .getLargeAvatarUrl(anchor.id, anchor.phid);
            Uri loadUri = Uri.parse(strKey);

            SimpleCacheKey cacheKey = new SimpleCacheKey(loadUri.toString());
            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
            if (resource == null) {

                anchorHead.setImageResource(R.mipmap.zhibo_wel_up
                        );
            } else {
                File file = resource.getFile();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                anchorHead.setImageBitmap(BitmapFactory
                        .decodeFile(file.getAbsolutePath(), options));
            }
        }
    }

    /**
     * Last total seen by updateFengCai, the base for the next increment.
     */
    private long lastFengCaiNum = 0L;

    /**
     * Turns a new total into an increment for the animation. If the last total is 1200 and num is
     * "1500", change is 300 and goes to fengCaiAnim. A drop or an equal value animates nothing but
     * still updates the text. The formatted text is also posted as MienSyncEvent. num must parse
     * as a long.
     */
    private void updateFengCai(final String num) {
        synchronized (num) {
            long change = Long.valueOf(num) - lastFengCaiNum;
            lastFengCaiNum = Long.valueOf(num);
            UtilLog.info("fengcainum", num);

            String formatNum = ZhiboCustomUtil.formatNum(num);
            UtilLog.info("fengcainum", formatNum);
            UtilLog.info("fengcainum", change + "cai");
            if (change > 0L && !firstFengCai) {
                fengCaiAnim.addPengdingPoints(change);
            }

            firstFengCai = false;

            contributionText.setText(formatNum);

            EventBus.getDefault().post(new MienSyncEvent(formatNum));
        }
    }

    /**
     * Downloads through Universal Image Loader and answers with a disk-cache path. On success that
     * is the cached file, on failure the default head, and on cancel the cached file if one
     * exists, else the default head.
     */
    private void loadImageHead(final String url, final IGetUserHeadLisnter listner) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                File file = ImageLoader.getInstance().getDiskCache().get(url).getAbsoluteFile();
                if (file != null && file.exists()) {
                    listner.onHeadReady(file.getAbsolutePath());
                } else {
                    listner.onHeadReady(GifUtil.getDefaultHeadPath(appContext));
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listner.onHeadReady(GifUtil.getDefaultHeadPath(appContext));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File file = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsoluteFile();
                listner.onHeadReady(file.getAbsolutePath());
            }
        });

    }

    /**
     * Called after each preparation step of a PlayNode finishes: each avatar and, when needed, the
     * big-gift data. It pushes the node and sends the play message only when isPrepare() reports
     * it ready, so calls made while parts are still missing do nothing.
     */
    private void enqueueGift(Cocos2dxHelper.PlayNode playNode, int type) {
        if (playNode.isPrepare()) {

            Cocos2dxHelper.getInstance().pushGift(playNode, type);
            uiHandler.sendMessage(buildPlayMessage(type));
        }


    }




    /**
     * Looks up and wires the room-page views and creates the gift dialog, level-up control,
     * audience strip, chat view and gift effect. Every lookup goes through findView, so this runs
     * after scrollFrame is inflated.
     */
    private void initViews2() {
        cusActLayout = (CusActLayout) findView(R.id.cusActLayout);
        // The activity-side toggling lives in MyonOpenStateChangedListener. The Tuijian, Buyu and
        // Duobao entries start hidden, and onRoomSwitched decides the Tuijian one later.
        cusActLayout.setmOnOpenStateChangedListener(new MyonOpenStateChangedListener(activityRef.get()));
        cusActLayout.setTuijianVisiable(View.GONE);
        cusActLayout.setBuyuVisiable(View.GONE);
        cusActLayout.setDuobaoVisiable(View.GONE);

        sysStub = (ViewStub) findView(R.id.stub_sys);
        top3EnterStub = (ViewStub) findView(R.id.stub_top3_enter);
        talkLayout = (LinearLayout) findView(R.id.ll_zhibo_talk);
        bottomLayout = (LinearLayout) findView(R.id.linearLayout2);
        settingsLayout = (RelativeLayout) findView(R.id.fl_zhibo_set);
        fengCaiNumLayout = (FrameLayout) findView(R.id.fl_cainum);

        findView(R.id.iv_zhibo_game).setOnClickListener(this);


        guanTubiaoLayout = (LinearLayout) findView(R.id.ll_zhibo_tubiao_guan);
        guanTitleLayout = (LinearLayout) findView(R.id.rl_zhibo_guan_title);
        anchorHeadView = (ImageView) findView(R.id.iv_mtou);
        periscopeLayout = (PeriscopeLayout) findView(R.id.zhibo_pl_zan);


        closeView = (ImageView) findView(R.id.iv_zhibo_close);
        shareButton = (ImageView) findView(R.id.iv_zhibo_share);
        talkButton = (ImageView) findView(R.id.iv_zhibo_talk);
        followButton = (LinearLayout) findView(R.id.ll_zhibo_follow);
        contributionText = (TextView) findView(R.id.tv_look_gongxian);
        guanTitleLayout.setVisibility(View.VISIBLE);
        guanTubiaoLayout.setVisibility(View.VISIBLE);

        audienceCountText = (TextView) findView(R.id.tv_zhibo_ren);
        userLineTopLayout = (RelativeLayout) findView(R.id.rl_user_linetop);
        luckyNumberCircle = (ImageView) findView(R.id.iv_lianghao_circle);

        nobilityRankView = (ImageView) findView(R.id.iv_user_top_rank);
        guideStub = (ViewStub) findView(R.id.view_yindao);

        giftButton = (ImageView) findView(R.id.iv_zhibo_liwu);
        chatListView = (MyListView) findView(R.id.zhibo_listview_chatmsg);

        lastGiftStub = (ViewStub) findView(R.id.rela_lastgift_viewstub);

        giftDialog = new ZhiboGiftDialog(activityRef.get());
        giftDialog.setLastGiftStub((ViewStub) findView(R.id.rela_lastgift_viewstub));
        // Pairs with onGiftDataShown below. The dialog hides the talk bar, bottom bar and close
        // button while its gifts are shown, and dismissal restores all three.
        giftDialog.setOutDismissListener(new ZhiboGiftDialog.OutGiftDialogDismissListener() {

            @Override
            public void onGiftDismiss(DialogInterface dialog, ZhiboGift gift) {

                talkLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);

                // 显示最后一次送出的礼物
                if (gift != null && gift.getGift_property() != 61) {
                    giftDialog.getLastGiftView().setVisibility(View.VISIBLE);
                    giftDialog.getLastGiftView().invalidate();
                    GifUtil.showPngImage(giftDialog.lastGiftImage,
                            gift.getGift_id(), gift.getGift_image());
                    giftDialog.lastGiftPrice.setText("" + gift.getGift_price());
                    giftDialog.showLastGift(activityRef.get());
                } else {
                    giftDialog.getLastGiftView().setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        giftDialog.setGiftDataListener(new ZhiboGiftDialog.GiftDataListener() {

            @Override
            public void onGiftDataShown() {
                talkLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);

            }
        });


        contributionLayout = (LinearLayout) findView(R.id.ll_look_gongxian);
        topOneLayout = (LinearLayout) findView(R.id.linear_top1);

        levelUpLayout = (RelativeLayout) findView(R.id.lv_levelup);
        levelUpView = findView(R.id.in_levelup);
        levelUpControl = new LevelUpLinear(levelUpLayout, contributionText, levelUpView, appContext);


        // Horizontal audience strip. Rows come from addUsers and addUser, and tapping one opens
        // UserPopupWnd, which is created lazily and shared with showUserInfo.
        userRecyclerView = (RecyclerView) findView(R.id.recyclerview_tou_look);
        userAdapter = new UserRecyclerAdapter(appContext);
        LinearLayoutManager layoutManger = new LinearLayoutManager(appContext);
        layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManger);
        userRecyclerView.setAdapter(userAdapter);
        userAdapter
                .setItemListener(new UserRecyclerAdapter.IItemListener() {

                    @Override
                    public void onItemClick(final UserLiveInRoom user) {
                        if (userPopupWnd == null) {

                            userPopupWnd = UserPopupWnd
                                    .newInstance();
                        }

                        userPopupWnd.showForRoomUser(activityRef.get(),
                                user, true, null, false);

                    }


                });

        rotateButton = findView(R.id.btn_rotate);

        contributionLayout.setOnClickListener(this);
        guanTitleLayout.setOnClickListener(this);
        anchorHeadView.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        findView(R.id.iv_zhibo_charts_in).setOnClickListener(this);
        closeView.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        findView(R.id.fl_zhibo_set).setOnClickListener(this);
        rotateButton.setOnClickListener(this);

        // The chat view takes the anchor name at construction. It is built before initAnimations,
        // whose click check calls chatView.
        chatView = new ZhiboChatView(activityRef.get(), appContext, findView(R.id.zhibo_listview_chatmsg),
                findView(R.id.tv_msg_textmore), anchorInfo.name);

        stretchLayout = new StretchLayoutUtil(followButton);

        initGiftEffect();


    }

    /**
     * Package-private lookup inside the room page only; it returns null for ids that live only in
     * the close, game or preview pages.
     */
    View findView(int resId) {
        return scrollFrame.findViewById(resId);
    }


    /**
     * Does nothing if the given layout has no close button.
     */
    public void initCloseButton(View emptyView) {
        emptyCloseView = emptyView.findViewById(R.id.iv_zhibo_close);
        if (emptyCloseView != null) {
            emptyCloseView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activityRef.get().finish();

                }
            });
        }

    }


    /**
     * Toggles following the anchor. Guests get a GuestTipsEvent. Signed-in users may first be
     * offered notification settings, and the follow still proceeds. A user whose manage level is
     * above 80 and who is not shown is refused with a toast.
     */
    private void checkLoginAndFollow() {

        if (SignInOut.getInstance().isSignTypeUnset()) {
            EventBus.getDefault().post(new GuestTipsEvent(0));
        } else {
            UserLiveInRoom self = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(AppKernelManager.localUser.getAiUserId());

            if (!NotificationsUtils.areNotificationsEnabled(activityRef.get())) {
                CustomDialogUtil.showDialog(activityRef.get(), appContext.getString(R.string.tishi),
                        appContext.getString(R.string.jiGuangToast),
                        appContext.getString(R.string.goto_set),
                        appContext.getString(R.string.cancel),
                        new CustomDialogUtil.CustomDlgOnClick() {

                            @Override
                            public void OnClick(boolean cancelClicked) {
                                if (!cancelClicked) {
                                    NotificationsUtils.openNotificationSettings(activityRef.get(), 0);
                                }
                            }
                        }, true);
            }

            if (self != null && self.getMiManageLevel() > 80 &&
                    self.isShow() == false) {
                ZhiboUIUtils.showShortToast(MyApplication.application, appContext.getString(R.string.user_is_hide_follow_hip));
            } else {
                // The new state is the opposite of the follow button's stretched state. On a
                // result code of 0 at obj[0], the button is updated, a follow line goes to chat
                // and the follow tip is released.
                final boolean follow = !stretchLayout.isStretched();
                UserFollow.setFollow(activityRef.get(), LogicCenter.getInstance().getRoomId(), follow, new ZhiboContext.ICallBack() {
                    @Override
                    public void OnCallback(Object obj) {
                        int result = ((Integer) ((Object[]) obj)[0]).intValue();
                        if (result == 0) {
                            updateFollowState(follow);
                            UserFollow.followUser(chatView, LogicCenter.getInstance().getRoomId());
                            if (followTipPopup != null) {
                                followTipPopup.releaseTimer();
                                followTipPopup = null;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a new ShareDialog on each call from the anchor name, the static avatar address and
     * shareText, with the launcher icon as the preview bitmap, and shares the current room for the
     * local user.
     */
    private void showShareDialog() {

        ShareDialog.listenWxResponse(activityRef.get(), new ShareDialog.IonShareMsgToWX() {

            @Override
            public void onWxResult(InfoBaseResp infoBaseResp) {
                if (infoBaseResp.getErrCode() == BaseResp.ErrCode.ERR_OK) {

                }
            }
        });
        shareDialog = new ShareDialog(activityRef.get(),
                R.style.TransDialog, false, anchorName,
                anchorAvatarUrl, shareText,
                AppUtils.getAppName(activityRef.get()), BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher));
        shareDialog.showShareDialog(
                AppKernelManager.localUser.getAiUserId(),
                LogicCenter.getInstance().getRoomId(), false, null);
    }

    /**
     * Loads four view animations set to 200 ms each. It also installs the tap check on the room
     * page: a tap outside the chat area scores 1, which makes chatView restore its input state,
     * while a tap inside scores 0 and is ignored.
     */
    private void initAnimations() {
        leftOutAnim = AnimationUtils.loadAnimation(appContext,
                R.anim.zhibo_tu_left_out);
        leftInAnim = AnimationUtils.loadAnimation(appContext,
                R.anim.zhibo_tu_left_in);

        leftOutAnim.setDuration(200L);
        leftInAnim.setDuration(200L);

        bottomOutAnim = AnimationUtils.loadAnimation(appContext,
                R.anim.zhibo_set_bottom_out);

        topInAnim = AnimationUtils.loadAnimation(appContext,
                R.anim.zhibo_set_top_in);

        bottomOutAnim.setDuration(200L);
        topInAnim.setDuration(200L);

        setAnimationListeners();

        scrollFrame.setOnClickCheck(new ScrollerFrameLayout.IClickCheckListner() {

            @Override
            public int checkClick(float x, float y) {
                return !chatView.isTouchInside(x, y) ? 1 : 0;
            }

            @Override
            public void onClickResult(int clickResult) {
                switch (clickResult) {
                    case 1:
                        chatView.restoreInputState();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Only the slide-out has an effect: it hides guanTubiaoLayout when it ends, so the layout
     * stays gone after animating away.
     */
    private void setAnimationListeners() {
        leftOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guanTubiaoLayout.setVisibility(View.GONE);
            }
        });

        topInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Registers every server and native listener this window uses; the callbacks rely on views
     * built in the constructor. registerFengCaiCallback runs before registerHuTongCallbacks, so
     * fengCaiAnim exists before a relayed gift can update the total.
     */
    @Override
    public void initViews() {
        registerLikeCallback();
        registerGiftNotifyCallback();
        registerDanmuCallback();
        registerGiftCallbacks();
        registerUserCallback();
        registerLiveStateCallback();
        registerChatMsgCallback();
        registerBroadcastListCallback();
        registerAdminCallbacks();
        registerFengCaiCallback();
        registerAwardCallback();
        registerHuTongCallbacks();
        registerNoticeCallbacks();
        registerManageResultCallback();
        registerManageActionCallback();
        registerUserRefreshCallback();
        registerSystemNoteCallback();
        registerSystemNoteNewCallbacks();
        RedPacketUtil.registerRedPacketSentListener(activityRef.get(), chatView);
        RedPacketUtil.registerRedPacketResultListener(activityRef.get(), chatView);
        RedPacketUtil.registerRedPacketEndListener(activityRef.get());
        registerBeibaoCallback();
        registerGameStateCallback();
        registerSuperUtilCallback();
        cusActLayout.getmGameLogic().init(activityRef.get());
    }

    private void registerNoticeCallbacks() {
        registerToastCallbacks();
        registerErrorToastCallback();
        registerBeitiCallback();
        registerBeiti1Callback();
    }

    /**
     * Creates the increment animation before listening, since updateFengCai feeds it. The
     * callback's Bundle carries the new total as a string under key "m".
     */
    public void registerFengCaiCallback() {
        fengCaiAnim = new FengCaiAni(appContext, fengCaiNumLayout);

        mDeal.listenFor272(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object value) {
                updateFengCai(((Bundle) value).getString("m"));
            }
        });
    }

    /**
     * Created in registerFengCaiCallback; updateFengCai uses it, so that registration must come
     * before any total update.
     */
    private FengCaiAni fengCaiAnim = null;

    private void onLikeClick() {
        UserLiveInRoom self = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(AppKernelManager.localUser.getAiUserId());
        // 隐身的管理员不能点赞
        if (self == null || self.getMiManageLevel() <= 80 || self.isShow()) {

            // Until the heart view is ready to emit, a tap only adds a local heart. Once it is
            // ready, the like goes to the server, and the heart for it arrives through the
            // listener set in registerLikeCallback.
            if (!periscopeLayout.isEmitReady()) {
                periscopeLayout.addLikeIcon();
            } else {
                LogicCenter.getInstance().getJniAdapter().sendLike();
            }
        }

    }


    /**
     * Options for the anchor avatar: disk cache only, stretched to the view, RGB_565, a 350 ms
     * fade, and a default image for empty or failed loads.
     */
    private DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.zhibo_default)
                .showImageOnFail(R.drawable.zhibo_default)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(350)).build();
    }

    /**
     * Gift effects render through ZhiboGiftEffect, inflated from a stub. A GiftEffectView already
     * present in the layout is paused and hidden.
     */
    private void initGiftEffect() {
        giftEffect = new ZhiboGiftEffect(appContext, (ViewStub) findView(R.id.gift_effect_viewstub));
        GiftEffectView view = (GiftEffectView) findView(R.id.gift_effect_view);
        if (view != null) {
            view.pause();
            view.setVisibility(View.GONE);
        }

    }

    /**
     * obtainMessage takes a pooled Message with what already set; the null branch and the explicit
     * what assignment keep the result usable either way. arg1 carries the gift type.
     */
    private Message buildHideMessage(int msgType) {
        Message msg = uiHandler.obtainMessage(MSG_HIDE_NOTE);
        if (msg == null) {
            msg = new Message();
        }

        msg.arg1 = msgType;
        msg.what = MSG_HIDE_NOTE;
        return msg;
    }


    public static void setGameLive(boolean live) {
        gameLiveMode = live;
    }

    /**
     * Counterpart of buildHideMessage for MSG_PLAY_GIFT. enqueueGift sends it at once, and the
     * hide step sends it 500 ms later.
     */
    private Message buildPlayMessage(int msgType) {
        Message msg = uiHandler.obtainMessage(MSG_PLAY_GIFT);
        if (msg == null) {
            msg = new Message();
        }

        msg.arg1 = msgType;
        msg.what = MSG_PLAY_GIFT;
        return msg;
    }

    /**
     * Queues an entrance banner for isGuiZu users and consumption ranks 1 to 3. Rank 0, rank 4 and
     * above, or a null room show nothing. The control is created on first use.
     */
    private void showTop3Enter(UserLiveInRoom room) {

        if (room != null && (room.isGuiZu() || (room.getConsumerank() > 0
                && room.getConsumerank() <= 3))) {
            if (top3EnterControl == null) {
                top3EnterControl = new Top3EnterViewControl(top3EnterStub, appContext);
            }

            top3EnterControl.enqueueUser(room);
        }
    }

    /**
     * Stretched means followed; the checks make repeated calls with the same state a no-op.
     */
    private void updateFollowState(boolean follow) {
        if (follow) {
            if (!stretchLayout.isStretched()) {
                stretchLayout.stretch();
            }
        } else {
            if (stretchLayout.isStretched()) {
                stretchLayout.unstretch();
            }
        }
    }

    /**
     * Counts below 1 are ignored, so 0 keeps the last shown value. Accepted counts are also posted
     * as AudienceSyncEvent.
     */
    @SuppressLint("SetTextI18n")
    private void updateAudienceCount(int count) {
        if (count >= 1) {
            audienceCountText.setText("" + count);
            EventBus.getDefault().post(new AudienceSyncEvent(String.valueOf(count)));
        }
    }

    /**
     * Created in attachTo around verticalPager and dismissed in destroy.
     */
    private Dialog popupDialog;
    /**
     * Built in the constructor for the current anchor; setMuted starts and stops it, and
     * switchAnchor stops it.
     */
    private HourListControl hourListControl;

    private RecyclerView userRecyclerView;

    /**
     * 系统公告
     */

    public void registerSystemNoteCallback() {
        // Only type 0 notes are shown; the note control is created lazily on the first one.
        mDeal.listenFor5667(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                CrsSystemNote crsSystemNote = (CrsSystemNote) object;

                if (crsSystemNote.getType() == 0) {
                    if (systemNoteControl == null) {
                        systemNoteControl = new SystemNoteViewControl(sysStub, activityRef);
                    }

                    systemNoteControl.addNote(crsSystemNote);
                }

            }
        });
    }

    /**
     * 系统公告 新整点 夺宝播报
     */
    public void registerSystemNoteNewCallbacks() {

        // Handles the newer note stream, and every type is dropped while gameLiveMode is set.
        // Types 1 to 4 and 6 are shown as notes, and 8 to 10 drive the hour list. Types 100 to 102
        // drive the Duobao panel unless the channel is shielded.
        mDeal.listenFor5669(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                if (systemNoteControl == null) {
                    systemNoteControl = new SystemNoteViewControl(sysStub, activityRef);
                }
                CrsSystemNoteNew sysnew = (CrsSystemNoteNew) object;
                int type = sysnew.getType();
                if (!LookRoomFloatWnd.gameLiveMode) {
                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 6:

                            systemNoteControl.addNote(sysnew);
                            // A type 3 note with subtype 100 also triggers the panel animation.
                            if (type == 3 && sysnew.getSubtype() == 100
                                    && !DuobaoShiledUtils.isShieldedChannel(appContext)) {
                                cusActLayout.addAnimState();
                            }

                            break;
                        case 8://排行榜显示状态
                            if (hourListControl != null) {
                                HourListEntity hourListEntity = sysnew.getHourListEntity();
                                hourListControl.updateRank(hourListEntity.getRank());
                                hourListControl.updateShowWord(hourListEntity.getShow_word());
                            }
                            break;
                        case 9://排行榜关闭
                            if (hourListControl != null) {
                                hourListControl.close();
                            }
                            break;
                        case 10://榜单更新
                            if (hourListControl != null) {
                                hourListControl.refresh();
                            }
                            break;
                        case 100:

                            if(!DuobaoShiledUtils.isShieldedChannel(appContext)){
                                DuobaoInfo_100 duobaoInfo_100 = sysnew.getmDuobaoInfo100();
                                int aminStartType_100 = duobaoInfo_100.getType();

                                // The draw belongs to this room when any loaded Duobao entity id
                                // equals the type number as a string; type 5, for example, matches
                                // entity "5". Only then is the note shown with %name filled in and
                                // the progress and timer restarted. The panel reloads either way.
                                boolean isCurrentRooom = false;
                                if(cusActLayout != null){
                                    for (DuoBaoEntity entity : cusActLayout.getDuobaoEntitys()){
                                        if(entity.getId().equals("" + aminStartType_100)){
                                            isCurrentRooom = true;
                                        }
                                    }
                                }

                                if(isCurrentRooom){
                                    cusActLayout.addAnimState();
                                    sysnew.setContent(duobaoInfo_100.getContent().replace("%name", DuobaoAdapter.displayName));
                                    systemNoteControl.addNote(sysnew);
                                    cusActLayout.resetDuobaoProgress();
                                    cusActLayout.startDbTimer(true);
                                }

                                UtilLog.info("duobao", "收到夺宝开奖【100】=" + duobaoInfo_100.getContent());
                                cusActLayout.loadDuobaoInfo(false, true);
                            }

                            break;
                        case 101:
                            if(!DuobaoShiledUtils.isShieldedChannel(appContext)) {
                                DuobaoInfo_101 duobaoInfo_101 = sysnew.getmDuobaoInfo101();
                                cusActLayout.setDuobaoJindu(duobaoInfo_101);
                                UtilLog.info("duobao", "收到夺宝进度【101】=" + duobaoInfo_101.getProgress());
                                cusActLayout.loadDuobaoInfo(false, false);
                            }
                            break;
                        case 102:
                            if(!DuobaoShiledUtils.isShieldedChannel(appContext)) {
                                DuobaoInfo_102 duobaoInfo_102 = sysnew.getmDuobaoInfo102();
                                cusActLayout.setDuobaoPiao(duobaoInfo_102);
                                UtilLog.info("duobao", "收到夺宝票数【102】=" + duobaoInfo_102.getTicketCount());
                                cusActLayout.loadDuobaoInfo(false, false);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

        });

    }

    public void registerToastCallbacks() {
        LogicCenter.getInstance().getJniCallBackManager().setListener373(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                ZhiboUIUtils.showShortToast(MyApplication.application,
                        (String) object);

            }
        });
    }

    public void registerErrorToastCallback() {
        LogicCenter.getInstance().getJniCallBackManager().setListener374(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                ZhiboUIUtils.showShortToast(MyApplication.application,
                        (String) object);
            }
        });
    }

    public void registerBeitiCallback() {

        LogicCenter.getInstance().getJniCallBackManager().setListener255(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                // object is appended to the kick text, then the room closes.
                ZhiboUIUtils.showLongToast(MyApplication.application, appContext
                        .getResources().getString(R.string.beiti) + object);
                activityRef.get().finish();
            }
        });

    }

    public void registerBeiti1Callback() {

        // value[0] is the removed user's name and value[1] their id. A system line announces it
        // and that user's earlier chat lines are removed.
        LogicCenter.getInstance().getJniCallBackManager().setListener249(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                Object[] value = (Object[]) object;
                String name = (String) value[0]
                        + MyApplication.application.getResources().getString(R.string.beiti1);
                final InfoMsg msg = new InfoMsg((byte) -2, 0L, 0L, "", "", name);
                chatView.appendChatMsg(msg);
                chatView.removeMsgsFromUser(((Long) value[1]).longValue());
            }
        });

    }

    public void registerManageResultCallback() {
        // Result of a manage action the local user started: value[1] is the action (10, 11 or 29),
        // value[2] the result and value[3] an error text. Because + binds tighter than ?:, the
        // error text is appended only to the failure string. A failed 10, for example, reads
        // renming_failed followed by the error.
        LogicCenter.getInstance().getJniCallBackManager().setListener2001(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                Object[] value = (Object[]) object;
                byte nResultType = (Byte) value[1];
                byte nResult = (Byte) value[2];
                String errString = (String) value[3];
                String message;
                switch (nResultType) {
                    case 10:
                        message = nResult == 1 ? appContext.getResources()
                                .getString(R.string.renming_suc) : appContext
                                .getResources().getString(R.string.renming_failed)
                                + errString;

                        break;
                    case 11:
                        message = nResult == 1 ? appContext.getResources()
                                .getString(R.string.unrenming_suc) : appContext
                                .getResources().getString(R.string.unrenming_failed)
                                + errString;
                        break;
                    case 29:
                        message = nResult == 1 ? appContext.getResources()
                                .getString(R.string.forbit_ip_suc) : appContext
                                .getResources().getString(R.string.forbit_ip_failed)
                                + errString;
                        break;
                    default:
                        message = "";
                        break;
                }
                ZhiboUIUtils.showShortToast(MyApplication.application, message);
            }
        });
    }

    public void registerManageActionCallback() {
        // Broadcast of a manage action: value[0] is the operator, value[1] the target and value[2]
        // the action. The operator and target checks are separate, so a user acting on themselves
        // gets both toasts. Actions 10 and 11 also set the target's cached manage level to 80 or
        // 0.
        LogicCenter.getInstance().getJniCallBackManager().setListener2002(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                Object[] value = (Object[]) object;
                byte nResultType = (Byte) value[2];
                long targetUserId = (Long) value[1];
                long operatorUserId = (Long) value[0];

                UserLiveInRoom userLiveInfo = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(targetUserId);
                long userId = AppKernelManager.localUser.getAiUserId();
                String error = (String) value[3];
                switch (nResultType) {
                    case 10:
                        if (userId == targetUserId) {
                            final String name = appContext.getResources()
                                    .getString(R.string.beirenming);
                            ZhiboUIUtils.showShortToast(MyApplication.application, name);
                        }
                        if (userId == operatorUserId) {
                            ZhiboUIUtils.showShortToastRes(MyApplication.application,
                                    R.string.renming_suc);
                        }
                        if (userLiveInfo != null) {
                            userLiveInfo
                                    .setMiManageLevel(80);
                        }
                        break;
                    case 11:
                        if (userId == targetUserId) {
                            final String name = appContext.getResources()
                                    .getString(R.string.bei_un_renming);
                            ZhiboUIUtils.showShortToast(MyApplication.application, name);
                        }
                        if (userId == operatorUserId) {
                            ZhiboUIUtils.showShortToastRes(MyApplication.application,
                                    R.string.unrenming_suc);
                        }
                        if (userLiveInfo != null) {
                            userLiveInfo.setMiManageLevel(0);
                        }
                        break;
                    case 29:// 被踢
                        if (userId == operatorUserId) {
                            ZhiboUIUtils.showShortToastRes(MyApplication.application,
                                    R.string.forbit_ip_suc);
                        }
                        // The target leaves the room. Everyone else sees a notice when the target
                        // is in the room map, and the target's chat lines are removed in either
                        // case.
                        if (userId == targetUserId) {
                            final String name = appContext.getResources().getString(
                                    R.string.beiti);
                            ZhiboUIUtils.showShortToast(MyApplication.application, name);
                            activityRef.get().finish();
                        } else {
                            if (userLiveInfo != null) {
                                String notice = userLiveInfo.getUserNickName() + appContext.getResources().getString(
                                        R.string.beiti);
                                InfoMsg msg = new InfoMsg((byte) -2, 0L, 0L, "", "", notice);
                                chatView.appendChatMsg(msg);
                            }
                            chatView.removeMsgsFromUser(targetUserId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void registerUserRefreshCallback() {

        // Redraws every row of the audience strip.
        LogicCenter.getInstance().getJniCallBackManager().setListener302(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                userAdapter.notifyDataSetChanged();
            }
        });
    }

    public void registerLikeCallback() {

        mDeal.listenFor270(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                // The heart animates for every like. The chat line appears only for a user
                // UserLikeInfo has not recorded yet. object is the liker's id as a Long.
                if (periscopeLayout != null) {
                    periscopeLayout.addLikeIcon();
                    long userId = (Long) object;
                    if (!UserLikeInfo.getInst().isHasLike(userId)) {
                        final InfoMsg msg = new InfoMsg(
                                (byte) -3, userId, 0L, "", "",
                                appContext.getResources().getString(
                                        R.string.dianliang));
                        chatView.appendChatMsg(msg);

                    }
                }
            }
        });

    }

    public void registerGiftNotifyCallback() {
        // The effect layer decides whether this gift notice also becomes a chat line. When it
        // does, the line formats the use count, gift name and received count into shoudao_liwu and
        // carries the gift id. Errors are logged and dropped.
        mDeal.listenFor262(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                InfoGiftNotify msgGiftNotify = (InfoGiftNotify) object;
                try {

                    if (giftEffect.onGiftNotify(appContext, msgGiftNotify)) {
                        String nameFrom = msgGiftNotify.getAszFromName();
                        String nameTo = msgGiftNotify.getAszDestName();
                        String strMsg = String.format(appContext.getResources()
                                .getString(R.string.shoudao_liwu),
                                msgGiftNotify.getAiUseCount(),
                                msgGiftNotify.getApszGiftName(),
                                msgGiftNotify.getAiRecvCount());

                        final InfoMsg msg = new InfoMsg(
                                (byte) -4,
                                msgGiftNotify.getAi64UserFrom(),
                                msgGiftNotify.getAi64UserTo(), appContext
                                .getResources().getString(R.string.talk_to), "",
                                strMsg);
                        msg.setStrNickName(nameFrom);
                        msg.setStrNickNameTo(nameTo);
                        msg.setGiftId(msgGiftNotify.getAiGiftID());
                        UtilLog.info("CHAT_GIFT", "nameFrom=" + nameFrom + "&nameTo=" + nameTo + "&strMsg=" + strMsg + "&giftId=" + msgGiftNotify.getAiGiftID());
                        chatView.appendChatMsg(msg);
                    }

                } catch (Exception e) {
                    UtilLog.error(TAG, e.toString());
                }

            }
        });
    }

    public void registerDanmuCallback() {

        // Super danmu broadcasts go straight to the danmu overlay.
        mDeal.listenFor5661(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                CrsSuperDanmuBroadcast danmuBroadcast = (CrsSuperDanmuBroadcast)
                        object;
                danmuView.addDanmu(danmuBroadcast);

            }
        });
    }

    public void registerGiftCallbacks() {
        // Big and No1 gift notices are matched to the dialog's gift list by id. They enter the
        // play pipeline unless the Cocos view is paused, in which case they are dropped. Avatar
        // paths start empty and playGift fills them.
        mDeal.listenFor5589(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                CrsBigGiftAndNo1 gift = (CrsBigGiftAndNo1) object;
                ZhiboGift giftInfo = giftDialog
                        .getGiftById(gift.getGid());
                try {
                    if (!activityRef.get().getCocosWrap().isPause()) {
                        Cocos2dxHelper.PlayNode playNode = new Cocos2dxHelper.PlayNode(giftInfo, gift, "", "", false);
                        playGift(playNode);
                    }
                } catch (Exception e) {
                    UtilLog.error(TAG, e.toString());
                }

            }
        });
        // Installs playListener as the global Cocos2dxHelper listener; playGift reinstalls it if
        // detach has cleared it.
        Cocos2dxHelper.setOnPlayListner(playListener);
    }

    public void registerUserCallback() {
        // Account change notice; the gift dialog rereads the balance.
        mDeal.listenFor380(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean isSucc, Object object) {
                if (giftDialog != null) {
                    UtilLog.info("useraccount", "去更新用户U点obj=" + Long.parseLong(object.toString()));
                    giftDialog.refreshAccount();
                }
            }
        });
    }

    public void registerAdminCallbacks() {
        registerTalkForOtherCallback();
        registerKickCallback();
        registerTalkBackCallback();
    }

    public void registerTalkForOtherCallback() {

        // value[0] is true for a full mute and value[1] is the muted user's id. Only full mutes of
        // users in the room map produce a notice and purge that user's chat lines.
        mDeal.listenFor375(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                Object[] value = (Object[]) object;
                boolean isForbidAll = (Boolean) value[0];
                if (isForbidAll) {
                    UserLiveInRoom userLiveInfo = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(value[1]);
                    if (userLiveInfo != null) {
                        String strMsg = String.format(appContext.getResources()
                                .getString(R.string.talk_forother), userLiveInfo
                                .getUserNickName());
                        final InfoMsg msg = new InfoMsg(
                                (byte) -1, 0L, 0L, "", "",
                                strMsg);
                        chatView.appendChatMsg(msg);
                        chatView.removeMsgsFromUser(userLiveInfo.getUserId());
                    }

                }
            }

        });
    }

    public void registerKickCallback() {
        // Shows the server's kick text as a short toast.
        mDeal.listenFor376(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                ZhiboUIUtils.showShortToast(MyApplication.application,
                        (String) object);
            }
        });
    }

    public void registerTalkBackCallback() {
        // Announces that the user at value[1] may speak again, if that user is in the room map.
        mDeal.listenFor377(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                Object[] value = (Object[]) object;

                final UserLiveInRoom userLiveInfo = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(value[1]);
                if (userLiveInfo != null) {
                    String strMsg = String.format(appContext.getResources()
                            .getString(R.string.talk_back), userLiveInfo
                            .getUserNickName());
                    final InfoMsg msg = new InfoMsg(
                            (byte) -1, 0L, 0L, "", "", strMsg);

                    chatView.appendChatMsg(msg);
                }

            }
        });
    }


    public void registerLiveStateCallback() {
        // The live show has ended. The final stats are copied into the extras of ZhiboOverActivity
        // under short keys, with the anchor's blurred avatar path when UserSet knows the anchor,
        // and this activity is marked leaving and finished.
        mDeal.listenFor5644(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                CrsAnchorLiveData data = (CrsAnchorLiveData) object;

                Bundle b = new Bundle();
                b.putString("a", data.getAudience());
                b.putString("m", data.getM());
                b.putString("f", data.getNewfans());

                b.putInt("t", data.getActivetime());
                b.putString("s", data.getShowtimes());
                b.putString("l", data.getLiketimes());
                b.putBoolean("self", false);


                activityRef.get().setLeavingRoom(true);
                UserInfo userInfoById = UserSet.instatnce().getUserInfoById(LogicCenter.getInstance().getRoomId());


                if (userInfoById != null) {

                    String blurImagePath = BitmapUtil.getBlurImagePath(userInfoById.data.user_id, userInfoById.data.photo_num);
                    b.putString("bitmapuri", blurImagePath);
                }

                Intent intent = new Intent(activityRef.get(),
                        ZhiboOverActivity.class);
                intent.putExtras(b);
                activityRef.get().startActivity(intent);
                activityRef.get().finish();
            }
        });
    }

    public void registerChatMsgCallback() {
        // Plain chat messages already arrive as InfoMsg and are appended unchanged.
        mDeal.listenFor257(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                InfoMsg msg = (InfoMsg) object;
                chatView.appendChatMsg(msg);
            }
        });
    }

    public void registerBroadcastListCallback() {
        // The broadcast strings are shown only on the first login to a room, one type 1 line each,
        // and only when YYBControlUtil.isYybEnabled() is true. The anchor-left notice is appended
        // on every callback while anchorLeaving is set.
        LogicCenter.getInstance().getJniCallBackManager().setListener274(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {


                List strlst = (List) object;
                if (strlst.size() > 0
                        && activityRef.get().isFirstLoginRoom()) {
                    for (int i = 0; i < strlst.size(); i++) {
                        InfoMsg msg = new InfoMsg(
                                (byte) 1, 0L, 0L, appContext
                                .getResources().getString(R.string.talk_to),
                                "", (String) strlst.get(i));
                        if (YYBControlUtil.isYybEnabled()) {
                            chatView.appendChatMsg(msg);
                            UtilLog.info("CHAT_BROADCAST", msg.getApszContent());
                        }

                    }
                }
                if (anchorLeaving) {
                    InfoMsg infoMsg = new InfoMsg(
                            (byte) 2,
                            LogicCenter.getInstance().getRoomId(), 0L, "", "",
                            appContext.getResources().getString(
                                    R.string.zhubo_likai));
                    chatView.appendChatMsg(infoMsg);
                }
            }
        });
    }

    public void initScrollListener() {
        if (scrollFrame != null) {
            scrollFrame.setSoftInputStateChangeListener(new ScrollerFrameLayout.ISoftInputStateChangeListener() {});
        }
    }

    public void registerAwardCallback() {
        // A prop award. When the local user is the sender, their virtual balance is set from the
        // notice and the gift dialog rereads the account; the notice text and gift index then go
        // to showAwardNotice.
        mDeal.listenFor5662(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                CrsAwardPropNotify notify = (CrsAwardPropNotify) object;
                int giftIndex = giftDialog.getGiftIndex(notify.getPropid());
                if (notify.getSrcuid() == AppKernelManager.localUser.getAiUserId()) {
                    UserSet.instatnce().getCurUserAcount().setTotalVirtualRemain("" + notify.getTotalBalance());
                    giftDialog.refreshAccount();
                }
                showAwardNotice(notify.getSrcuid(), UtilSina.buildAwardText(MyApplication.application, notify), giftIndex, notify);
            }
        });
    }

    public void registerHuTongCallbacks() {
        registerHuTongMsgCallback();
        registerHuTongGiftCallback();
        registerUserCountCallback();
    }

    public void registerHuTongMsgCallback() {
        // Handles only messages with source 1. A message to no one (destuid 0) is prefixed with
        // "@anchor:", then every emoji position listed in macControl replaces one character. The
        // result is shown only when destuid is in the room map, prefixed with "@nick:" unless
        // already there, as chat or danmu depending on chat type.
        mDeal.listenFor5670(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                CrsPCHuTongMsgBroadcast broadcast = (CrsPCHuTongMsgBroadcast) object;
                if (broadcast.getSource() == 1) {
                    if (broadcast.getDestuid() == 0L) {
                        broadcast.setContent("@" + broadcast.getAnchorname() + ":" + broadcast.getContent());
                    }
                    StringBuffer buffer = new StringBuffer("");
                    String content = broadcast.getContent();
                    ArrayList<Integer> emojiIndexes = new ArrayList<>();
                    String macControl = broadcast.getMacControl();
                    // 表情位置以十六进制写在 "|" 之后，替换成 [表情]
                    if (macControl.contains("|")) {
                        String[] parts = macControl.split("\\|");
                        if (parts != null && parts.length > 1) {
                            String[] items = parts[1].split(";");
                            for (String item : items) {
                                try {
                                    // Each item is hex before the colon, so "1a:..." gives 26;
                                    // unparsable items are logged and skipped.
                                    emojiIndexes.add(Integer.valueOf(item.split(":")[0], 16));
                                } catch (NumberFormatException e) {
                                    UtilLog.error(TAG, e.toString());
                                }
                            }
                            // Each listed index replaces that one character. With content "abcdef"
                            // and indexes 2 and 4, the loop appends "ab[表情]", then "d[表情]", then
                            // the tail "f", giving "ab[表情]d[表情]f". The first flag starts start at
                            // -1, so an index of 0 works. An index that is out of order or past
                            // the end stops the loop, and the rest is copied as is.
                            if (emojiIndexes != null && emojiIndexes.size() > 0) {
                                boolean first = true;
                                int start = 0;
                                for (Integer emojiIndex : emojiIndexes) {
                                    if (start == 0 && first) {
                                        start = -1;
                                    }
                                    int from = start + 1;
                                    int end = emojiIndex.intValue();
                                    if (end < from || end >= content.length()) {
                                        break;
                                    }
                                    buffer.append(content.substring(from, end) + "[表情]");
                                    start = end;
                                    first = false;
                                }
                                buffer.append(content.substring(start + 1, content.length()));
                            }
                        }
                        // When no index parsed, the content is kept as it was.
                        broadcast.setContent(emojiIndexes.size() > 0 ? buffer.toString() : content);
                    } else {
                        broadcast.setContent(content);
                    }
                    UserLiveInRoom room = AppKernelManager.localUser.getInfoRoom().getUserLiveMap()
                            .get(broadcast.getDestuid());
                    if (room != null) {
                        if (!broadcast.getContent().startsWith("@" + room.getUserNickName() + ":")) {
                            broadcast.setContent("@" + room.getUserNickName() + ":" + broadcast.getContent());
                        }
                        InfoMsg msg = broadcast.toChatMsg();
                        if (msg.getByChatType() == 0) {
                            chatView.appendChatMsg(msg);
                        } else {
                            danmuView.addDanmu(broadcast.toSuperDanmuMsg());
                        }
                    }
                }
            }
        });
    }

    public void registerHuTongGiftCallback() {
        // Rebuilds a native gift notice from the relayed gift so it goes through the same effect
        // and chat path as registerGiftNotifyCallback. Names arrive URL-encoded, and the
        // receiver's name comes from the room map when present. A numeric dest_exp also updates
        // the total through updateFengCai; Long.valueOf only rejects non-numbers first.
        mDeal.listenFor5671(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                try {
                    CrsPCHuTongGift gift = (CrsPCHuTongGift) object;
                    if (gift.getSource() == 1) {
                        InfoGiftNotify notify = new InfoGiftNotify();
                        notify.setAi64UserFrom(gift.getUid());
                        notify.setAi64UserTo(gift.getDestuid());
                        notify.setAiGiftID(gift.getPropid());
                        notify.setApszGiftName(gift.getPropname());
                        notify.setAiUseCount(gift.getUcount());
                        notify.setAiPackMark(gift.getPackmark());
                        notify.setAiPackBeginNum(gift.getPackBeginNum());
                        notify.setAiPackUseNum(gift.getPackUseNum());
                        notify.setAiRecvCount(gift.getRcount());
                        notify.setSecret(gift.getSecret() == 1);
                        notify.setAszFromName(URLDecoder.decode(gift.getName()));
                        UserLiveInRoom room = AppKernelManager.localUser.getInfoRoom().getUserLiveMap()
                                .get(gift.getDestuid());
                        if (room != null) {
                            notify.setAszDestName(room.getUserNickName());
                        } else {
                            notify.setAszDestName(URLDecoder.decode(gift.getDestname()));
                        }
                        if (giftEffect.onGiftNotify(appContext, notify)) {
                            String nameFrom = notify.getAszFromName();
                            String nameTo = notify.getAszDestName();
                            String strMsg = String.format(appContext.getResources()
                                    .getString(R.string.shoudao_liwu),
                                    notify.getAiUseCount(), notify.getApszGiftName(),
                                    notify.getAiRecvCount());
                            InfoMsg msg = new InfoMsg((byte) -4, notify.getAi64UserFrom(), notify.getAi64UserTo(),
                                    appContext.getResources().getString(R.string.talk_to),
                                    "", strMsg);
                            msg.setStrNickName(nameFrom);
                            msg.setStrNickNameTo(nameTo);
                            msg.setGiftId(notify.getAiGiftID());
                            UtilLog.info("CHAT_GIFT", "nameFrom=" + nameFrom + "&nameTo=" + nameTo + "&strMsg=" + strMsg + "&giftId=" + notify.getAiGiftID());
                            chatView.appendChatMsg(msg);
                        }
                        String destExp = gift.getDest_exp();
                        if (!TextUtils.isEmpty(destExp)) {
                            try {
                                Long.valueOf(destExp);
                                updateFengCai(destExp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    UtilLog.error(TAG, e.toString());
                }
            }
        });
    }

    /**
     * One click handler for the room page and the guide views; self, the local user's room entry,
     * is looked up once per click. Users with manage level above 80 who are not shown are refused
     * follow, talk and gifts. Guests get a GuestTipsEvent for follow, contribution, charts, talk
     * and gifts.
     */
    @Override
    public void onClick(View v) {
        UserLiveInRoom self = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(AppKernelManager.localUser.getAiUserId());

        switch (v.getId()) {

            // A tap on the empty area first closes any open activity tab; only when none is open
            // does it count as a like.
            case R.id.fl_zhibo_set:
                if (cusActLayout.getRightListForWeb() != null
                        && cusActLayout.getRightListForWeb().getCurrent() != null) {
                    cusActLayout.refreshRightListSelection();
                }

                if (cusActLayout != null && cusActLayout.isTabOpen()) {
                    cusActLayout.closeAllTabs();
                } else {
                    onLikeClick();
                }

                break;
            case R.id.iv_zhibo_close:
                activityRef.get().finish();
                break;
            // The three guide steps chain. Step 1 shows step 2. Step 2 brings back the controls
            // hidden by showGuide and closes the gift dialog. Step 3 clicks follow and clears the
            // need-guide flag.
            case R.id.iv_yindao1:
                guideView.findViewById(R.id.rl_yindao1).setVisibility(View.GONE);
                guideView.findViewById(R.id.rl_yindao2).setVisibility(
                        View.VISIBLE);
                break;
            case R.id.iv_yindao2:
                guideView.findViewById(R.id.rl_yindao2).setVisibility(View.GONE);
                getImageView().setVisibility(View.VISIBLE);
                getChatListView().setVisibility(View.VISIBLE);
                getTalkLayout().setVisibility(View.VISIBLE);
                guideView.findViewById(R.id.rl_yindao3).setVisibility(
                        View.VISIBLE);
                getLinearLayout().setVisibility(View.VISIBLE);
                getGiftDialog().resetGuide();
                getGiftDialog().dismiss();
                break;
            case R.id.iv_yindao3:
                guideView.findViewById(R.id.rl_yindao3).setVisibility(View.GONE);
                followButton.performClick();
                AppKernelManager.localUser.setmIsNeedYindao(false);
                break;

            case R.id.iv_guide_ex:
                guideOverlay.setVisibility(View.GONE);
                break;

            // userPopupWnd exists only after showUserInfo or an audience-row tap, so earlier taps
            // do nothing.
            case R.id.rl_zhibo_guan_title:
            case R.id.iv_mtou:


                if (userPopupWnd != null) {
                    userPopupWnd.showDialog(true, currentUser);
                }
                break;
            case R.id.ll_zhibo_follow:

                if (SignInOut.getInstance().isSignTypeUnset()) {
                    EventBus.getDefault().post(new GuestTipsEvent(0));
                } else {
                    checkLoginAndFollow();
                }

                break;
            case R.id.ll_look_gongxian:
                if (UtilNet.isNetworkAvailable(activityRef.get())) {
                    if (SignInOut.getInstance().isSignTypeUnset()) {
                        EventBus.getDefault().post(new GuestTipsEvent(0));
                    } else {
                        GongxianbangDialog goxianbangDialog = new GongxianbangDialog(activityRef.get(),
                                R.style.MyphotoDialog);
                        goxianbangDialog.loadAndShow();
                    }
                } else {
                    ZhiboUIUtils.showShortToast(MyApplication.application, appContext
                            .getResources().getString(R.string.netword_error));
                }
                break;
            case R.id.iv_zhibo_talk:
                if (SignInOut.getInstance().isSignTypeUnset()) {
                    EventBus.getDefault().post(new GuestTipsEvent(0));
                } else {
                    // isGad is refreshed from the room entry in addUsers and addUser; while it is
                    // set, the talk panel does not open.
                    if (AppKernelManager.localUser.isGad()) {

                        ZhiboUIUtils.showShortToast(MyApplication.application, appContext
                                .getResources().getString(R.string.talk_no));
                        break;
                    }

                    if (self != null && self.getMiManageLevel() > 80
                            && self.isShow() == false) {
                        ZhiboUIUtils.showShortToast(MyApplication.application,
                                appContext.getString(R.string.user_is_hide_hip));
                    } else {
                        // The send panel is built from its stub only when it is not already
                        // showing, and the talk, bottom and close views hide while it is open.
                        if (!chatView.isSendViewShowing()) {

                            ViewStub sendViewStub = (ViewStub) scrollFrame
                                    .findViewById(R.id.chatview_send_view_viewstub);
                            chatView.initSendView(scrollFrame, sendViewStub, "");
                            talkLayout.setVisibility(View.INVISIBLE);
                            bottomLayout.setVisibility(View.INVISIBLE);
                            closeView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case R.id.iv_zhibo_share:
                showShareDialog();
                break;

            case R.id.iv_zhibo_charts_in:
                if (UtilNet.isNetworkAvailable(activityRef.get())) {
                    if (SignInOut.getInstance().isSignTypeUnset()) {
                        EventBus.getDefault().post(new GuestTipsEvent(0));
                    } else {

                        // The interaction page address depends on gameLiveMode and the current
                        // room id.
                        String interactionUrl = gameLiveMode ?
                                "http://app.live.example/frontend/web/index.php?r=gamelist/contribution&user_id="
                                        + LogicCenter.getInstance().getRoomId() :
                                "http://app.live.example/frontend/web/index.php?r=list/contribution&user_id="
                                        + LogicCenter.getInstance().getRoomId();
                        RoomHuoDongDialog interactionDialog = new RoomHuoDongDialog(activityRef.get(),
                                R.style.MyphotoDialog, interactionUrl);
                        interactionDialog.showDialog();
                    }
                } else {
                    ZhiboUIUtils.showShortToast(MyApplication.application, appContext
                            .getResources().getString(R.string.netword_error));
                }
                break;

            case R.id.iv_zhibo_liwu:
                if (SignInOut.getInstance().isSignTypeUnset()) {
                    EventBus.getDefault().post(new GuestTipsEvent(0));
                } else {
                    long roomId = LogicCenter.getInstance().getRoomId();

                    if (self != null && self.getMiManageLevel() > 80
                            && self.isShow() == false) {
                        ZhiboUIUtils.showShortToast(
                                MyApplication.application,
                                appContext.getString(R.string.user_is_hide_gift_hip));
                    } else {
                        giftDialog.showGifts(roomId, 0);
                    }
                }
                break;

            case R.id.btn_rotate:
                // Requests sensor landscape. The rotate button is placed or hidden by
                // updatePosition, setVideoMode and updateGameLive.
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus subscriber on the main thread. In game-live mode, the rotate button hides while the
     * soft keyboard is up and returns when it closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoftInputState(SoftinputState state) {
        if (state == null) {
            return;
        }

        if (gameLiveMode) {
            rotateButton.setVisibility(state.isShown() ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Uses giftEffect and userLineTopLayout, so it runs only after initViews2.
     */
    @Override
    public void resetViews() {
        userLineTopLayout.setVisibility(View.VISIBLE);
        giftEffect.setPaused(false);

    }

    @Override
    public View getRootView() {
        return scrollFrame;
    }


    /**
     * Index 2 adds the game page if it is missing and closes the activity tabs. Any other index
     * removes the game page, and the exception is printed when there is none. Family info, gift
     * effects and level-up display are off only on the game page, and the pager then scrolls
     * smoothly to the index.
     */
    @Override
    public void showPage(int index) {
        if (index == 2) {
            if (horizontalPages.size() <= 2) {
                View gamePage = LayoutInflater.from(activityRef.get()).inflate(R.layout.zhibo_emtpy_view2, null, false);
                horizontalPages.add(gamePage);
            }
            cusActLayout.closeAllTabs();
        } else {
            try {
                horizontalPages.remove(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        activityRef.get().showRoomFamilyInfo(index != 2);
        giftEffect.setPaused(index == 2);
        levelUpControl.setDisabled(index == 2);
        horizontalAdapter.notifyDataSetChanged();
        horizontalPager.setCurrentItem(index, true);

    }

    /**
     * Shows the anchor id and lets a long press copy it.
     */
    @Override
    public void setAnchorId(long userId) {
        uidText = (TextView) findView(R.id.tv_uid);
        uidText.setText("" + userId);
        ClipboardMgr.bindCopyOnLongClick(activityRef.get(), uidText, "");
    }

    /**
     * Reuses the talk button's checks by clicking it. The quote is set only if that opened the
     * panel, so a guest or muted user gets no quote.
     */
    @Override
    public void showTalk(long userId, String userName) {
        talkButton.performClick();
        ChatViewSend send = getChatView().getChatSender();
        if (send != null && send.isPanelVisible()) {
            send.setQuote(userId, userName);
        }
    }

    /**
     * Times of 500 or more go to the Cocos layer: a game text line if the game runs, otherwise the
     * native 500-times animation on the GL thread. Both are skipped while the Cocos view is
     * paused. Lower counts become a luck line in the level-up control; 499 gives a line, 500 the
     * animation.
     */
    public void showAwardNotice(final long userId, final String nickName, final int giftIndex, final CrsAwardPropNotify notify) {

        if (notify.getTimes() >= 500) {
            if (!activityRef.get().getCocosWrap().isPause()) {

                if (activityRef.get().getGameManager().isGameStarted()) {
                    BoradMsg boradMsg = new BoradMsg();
                    String text = appContext.getString(R.string.notify_to_game) + nickName;
                    boradMsg.addMsg(new BoradMsg.SubMsg(255, 255, 255, text, 0L));
                    activityRef.get().getGameManager().dispatchMsg(activityRef.get(), boradMsg, 4);
                } else {
                    activityRef.get().getCocosWrap().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.getInstance().nativePlay500Times(notify.getTimes(), notify.getCombvalue(),
                                    Cocos2dxHelper.role.lufei.getnInt(), notify.getSrcuid() == AppKernelManager.localUser.getAiUserId(),
                                    notify.getNickname(), giftIndex, notify.getFreak_id(), notify.getRemain_blood(), notify.getHit(), notify.getArms_id(), notify.getGameover(), notify.getTotal_blood(), notify.getBefore_blood());
                        }
                    });
                }
            }
        } else {
            levelUpControl.addLuckMsg(userId, nickName);
        }
    }

    /**
     * point is read only when hide is false, so callers hiding the button may pass null, as
     * setVideoMode does. The margins assume RelativeLayout params.
     */
    @Override
    public void updatePosition(Point point, boolean hide) {
        if (hide) {
            rotateButton.setVisibility(View.GONE);
        } else {
            rotateButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rotateButton.getLayoutParams();
            params.leftMargin = point.x;
            params.topMargin = point.y;
            rotateButton.setLayoutParams(params);
        }
    }

    /**
     * Shows the level-up effect, then refreshes the affected audience row.
     */
    @Override
    public void onLevelExpChange(Bundle bundle) {
        levelUpControl.showLevelUp(bundle);
        handleRoomBundle(bundle);

    }

    /**
     * The first-run overlay is inflated only while the stored LOOK_ROOM_FIRST flag is true, and
     * the flag is cleared at once, so it appears a single time. The popup hosting verticalPager is
     * created on the first call and only shown again later. Its back key first closes the chat
     * send panel; otherwise it dismisses the popup and finishes the activity.
     */
    @Override
    public void attachTo(View view) {
        firstRunPrefs = new UtilSharedP(activityRef.get(), "LOOK_ROOM_FIRST");

        if (firstRunPrefs.getBoolean("LOOK_ROOM_FIRST")) {

            ViewStub overlayStub = (ViewStub) findView(R.id.iv_guide);
            overlayStub.setVisibility(View.VISIBLE);

            guideOverlay = (RelativeLayout) findView(R.id.iv_guide_ex);

            guideOverlay.setOnClickListener(this);

            firstRunPrefs.setBoolean("LOOK_ROOM_FIRST", Boolean.valueOf(false));
        }
        if (popupDialog == null) {
            popupDialog = ZhiBoPopupWindows.createPopup(verticalPager, view, new ZhiBoPopupWindows.IListener() {
                @Override
                public boolean onBack() {
                    if (chatView.isSendViewShowing()) {
                        chatView.resetSendView();
                    } else {
                        if (popupDialog.isShowing()) {
                            popupDialog.dismiss();
                        }
                        activityRef.get().finish();
                    }
                    return true;
                }
            });
        } else {
            popupDialog.show();
        }

    }

    /**
     * Remembers the user for the avatar click and primes the shared popup; a follow change made in
     * the popup is mirrored on the follow button.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {

        currentUser = userInfo;
        if (userPopupWnd == null) {
            userPopupWnd = UserPopupWnd
                    .newInstance();
        }
        userPopupWnd.setParams(activityRef.get(),
                userInfo, true, new UserPopupWnd.UserFollowCallBack() {
                    @Override
                    public void onFollowChanged(boolean followed) {
                        updateFollowState(followed);
                    }
                }, false, 0);
    }

    /**
     * Loads the anchor avatar, using a built-in image when phid is 1, sets the name, checks follow
     * state and shows the nobility badge. shareText ends up as the anchor name, since the app name
     * set first is overwritten below.
     */
    @Override
    public void setAnchor(final ZhuboInfo.AnchorInfo anchor) {

        shareText = AppUtils.getAppName(appContext);


        long userId = anchor.id;
        int photoId = anchor.phid;
        String avatarUrl = anchorAvatarUrl = "http://img.live.example/pic/avatar/" + BitmapUtil
                .getSmallAvatarFileName(userId, photoId);

        if (photoId == 1) {
            anchorHeadView
                    .setImageResource(R.drawable.avatar_lose1);
        } else {
            ImageLoader.getInstance().displayImage(avatarUrl, anchorHeadView,
                    createImageOptions());

        }

        MarqueeTextSurfaceView anchorTextView = (MarqueeTextSurfaceView) findView(
                R.id.tv_zhibo_zhu_name);
        shareText = anchor.name;
        anchorTextView.setText(anchor.name);
        anchorName = anchor.name;
        UserFollow.checkFollowed(activityRef.get(), userId, new ZhiboContext.ICallBack() {
            @Override
            public void OnCallback(Object obj) {
                // The follow result is at obj[1], and 1 means followed. An unfollowed anchor gets
                // the follow tip unless the activity's isFollowTip is already set; otherwise any
                // existing tip is released.
                int result = ((Integer) ((Object[]) obj)[1]).intValue();
                final boolean followed = result == 1;
                updateFollowState(followed);

                if (!followed && !activityRef.get().isFollowTip()) {
                    if (followTipPopup == null) {
                        followTipPopup = new FollowTipPopupWin(appContext, settingsLayout);
                    }

                    followTipPopup.setAnchorInfo(anchor);

                    FollowLinster listner = new FollowLinster(new WeakReference<LookRoomFloatWnd>(LookRoomFloatWnd.this));
                    followTipPopup.setDismissListener(listner);
                } else {
                    if (followTipPopup != null) {
                        followTipPopup.releaseTimer();
                        followTipPopup = null;
                    }
                }
            }
        });


        Drawable big = GuizuUtil.getInstance(appContext).getBigTopDrawable(anchor.nobility);
        if (big != null) {
            nobilityRankView.setVisibility(View.VISIBLE);
            nobilityRankView.setBackground(big);

        } else {
            nobilityRankView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the window weakly so the tip popup does not keep it alive. Both callbacks swallow
     * exceptions, which covers a collected owner or activity.
     */
    static class FollowLinster implements FollowTipPopupWin.OnDismissListener {

        WeakReference<LookRoomFloatWnd> ownerRef;

        public FollowLinster(WeakReference<LookRoomFloatWnd> owner) {
            this.ownerRef = owner;
        }

        @Override
        public void onFollow() {
            try {
                ownerRef.get().checkLoginAndFollow();
            } catch (Exception e) {

            }
        }

        @Override
        public void onTipDismissed() {
            // Marks the tip as seen on the activity, so setAnchor does not offer it again.
            try {
                ownerRef.get().activityRef.get()
                        .setFollowTip(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty values keep what is shown; the web activity entry and the activity layout are
     * refreshed on every call.
     */
    @Override
    public void setCounts(String contribution, String audience) {
        if (!TextUtils.isEmpty(audience)) {
            audienceCountText.setText(audience);
        }
        if (!TextUtils.isEmpty(contribution)) {
            contributionText.setText(contribution);
        }

        //热门活动更新一下
        WebHuoDongWrap.refresh();
        cusActLayout.refreshVisibility();

    }


    /**
     * Resets or extends the strip from a list. The list is copied so removing the anchor does not
     * change the caller's list. The anchor's entry drives the lucky-number ring and the leaving
     * check instead of a row, and the local user's entry refreshes the mute flag.
     */
    @Override
    public void addUsers(List<UserLiveInRoom> mList, boolean isReset) {
        if (isReset) {
            userAdapter.clearAll();
        }

        List<UserLiveInRoom> filtered = new ArrayList<UserLiveInRoom>();
        filtered.addAll(mList);

        Iterator<UserLiveInRoom> iter = filtered.iterator();
        while (iter.hasNext()) {
            UserLiveInRoom userLiveInfo = iter.next();
            if (userLiveInfo.getUserId() == LogicCenter.getInstance()
                    .getRoomId()) {
                iter.remove();
                boolean show = userLiveInfo.isLiangHao()
                        || userLiveInfo.isExperiLiangHao();

                if (show && activityRef.get() instanceof LookRoomActivity && !activityRef.get().isFinishing()) {
                    luckyNumberCircle.setVisibility(View.VISIBLE);
                    //转动动画
                    if (luckyRotation == null || !luckyRotation.isStarted()) {
                        // One turn every 6 s, linear and endless; an animator that is already
                        // running is not restarted.
                        luckyRotation = ObjectAnimator.ofFloat(luckyNumberCircle, "rotation", new float[]{0.0F, 360.0F});
                        luckyRotation.setInterpolator(new LinearInterpolator());
                        luckyRotation.setDuration(6000L);
                        luckyRotation.setRepeatCount(ObjectAnimator.INFINITE);
                        luckyRotation.start();
                    }
                } else {
                    luckyNumberCircle.setVisibility(View.GONE);
                }

                checkSelfLeaving(userLiveInfo);
            }

            if (AppKernelManager.localUser.getAiUserId() == userLiveInfo.getUserId()) {
                AppKernelManager.localUser.setGad(userLiveInfo.isForbit());
            }
        }

        userAdapter.setRooms(filtered);

        userRecyclerView.setVisibility(View.VISIBLE);
        userRecyclerView.scrollToPosition(0);

    }


    /**
     * Only clears the two neighbor preview avatars; the audience strip is untouched.
     */
    @Override
    public void hideUserList() {
        downAnchorAvatar.setImageBitmap(null);
        upAnchorAvatar.setImageBitmap(null);
    }

    /**
     * Only makes the gift dialog reread the account.
     */
    @Override
    public void showUserList() {
        if (giftDialog != null) {
            giftDialog.refreshAccount();
        }


    }


    /**
     * Prepares a gift for the Cocos queue, with type 1 for No1 and 0 otherwise. The receiver
     * avatar, the sender avatar and, if missing, the big-gift data load in parallel, and each
     * completion calls enqueueGift. The play listener is reinstalled if bigGiftWrap.detach cleared
     * it.
     */
    public void playGift(final Cocos2dxHelper.PlayNode playNode) {
        int type = playNode.getZhiboGift().isNO1Gift() ? 1 : 0;
        if (Cocos2dxHelper.getIPlayListner() == null) {
            Cocos2dxHelper.setOnPlayListner(playListener);
        }
        final int typeCopy = type;

        loadUserHead(playNode.getGiftInfo().getTid(), playNode.getGiftInfo().getTpnum(), new IGetUserHeadLisnter() {


            @Override
            public void onHeadReady(String aiHeadLocalPath) {
                playNode.setrUserHeadPath(aiHeadLocalPath);
                enqueueGift(playNode, typeCopy);
            }
        });

        loadUserHead(playNode.getGiftInfo().getFid(), playNode.getGiftInfo().getFpnum(), new IGetUserHeadLisnter() {

            @Override
            public void onHeadReady(String aiHeadLocalPath) {
                playNode.setsUserHeadPath(aiHeadLocalPath);
                enqueueGift(playNode, typeCopy);
            }
        });

        if (playNode.getZhiboGift().getBigGift() == null) {
            ZhiboGiftDialog.loadBigGift(playNode.getZhiboGift(), new ZhiboGiftDialog.IGetBigGift() {
                @Override
                public void onResult(boolean success, String error) {
                    if (success) {
                        enqueueGift(playNode, typeCopy);
                    } else {
                        UtilLog.error(TAG, error);
                    }
                }
            });
        }
    }

    /**
     * The local user's entry only refreshes the mute flag; other users who are not robots get an
     * enter line. The anchor's entry only feeds the leaving check. Anyone else is inserted in the
     * strip, which scrolls to the top when it was already there and the new row landed at 0, and
     * may trigger a top-3 banner.
     */
    @Override
    public void addUser(UserLiveInRoom room) {

        long addUserId = room.getUserId();

        if (AppKernelManager.localUser.getAiUserId() == room.getUserId()) {
            AppKernelManager.localUser.setGad(room.isForbit());
        } else {
            if (!room.isRobot()) {
                InfoMsg msg = new InfoMsg((byte) 0, room.getUserId(), 0L, "", "", activityRef.get().getResources().getString(R.string.user_enter_room));
                msg.setIsIfEnterRoom(true);
                chatView.appendChatMsg(msg);
            }

        }


        if (addUserId == LogicCenter.getInstance().getRoomId()) {
            checkSelfLeaving(room);

        } else {
            LinearLayoutManager manager = (LinearLayoutManager) this.userRecyclerView.getLayoutManager();
            int firstPos = manager.findFirstVisibleItemPosition();
            int pos = userAdapter.insertRoom(room);
            if (firstPos == 0 && pos == 0) {
                this.userRecyclerView.smoothScrollToPosition(0);
            }
            showTop3Enter(room);
        }
    }

    /**
     * canScrollTop follows the down anchor and canScrollBottom the up anchor. These calls also
     * lift the locks set when a vertical swipe settles.
     */
    @Override
    public void refreshScrollView(boolean isLive) {
        // 只有存在上/下一个主播时才允许上下滑动
        ZhuboInfo.AnchorInfo downAnchor = activityRef.get().getDownAnchor();
        verticalPager.setCanScrollTop(downAnchor != null);
        ZhuboInfo.AnchorInfo upAnchor = activityRef.get().getUpAnchor();
        verticalPager.setCanScrollBottom(upAnchor != null);
    }

    public void registerUserCountCallback() {
        // Only counts for the anchor of the current room are shown.
        mDeal.listenFor5668(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {
                CrsUserCount aucount = (CrsUserCount) object;

                if (aucount.getAnchorid() == LogicCenter.getInstance().getRoomId()) {

                    updateAudienceCount(aucount.getCount());

                }

            }
        });
    }

    /**
     * Listens on SuperUtilRS.CRS_MSG and reposts types 2, 4 and 7 on EventBus; other types are
     * only logged.
     */
    public void registerSuperUtilCallback() {
        LogicCenter.getInstance().getJniCallBackManager()
                .putListener(Integer.valueOf(SuperUtilRS.CRS_MSG), new JNICallBackManager.IJNIListner() {
                    @Override
                    public void onCallback(boolean isSucc, Object object) {
                        UtilLog.info("superutil_ip", object.toString());
                        SuperUtilRS res = (SuperUtilRS) object;
                        try {
                            switch (res.getType()){
                                case 2:
                                case 4:
                                case 7:
                                    EventBus.getDefault().post(res);
                                    break;
                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            UtilLog.info("Super", e.toString());
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clears the previous room's audience and chat and pauses effects. It then rebinds the gift
     * dialog to the new anchor's room, drops the follow tip, hides the rotate button, and stops
     * the hour list and activity layout.
     */
    @Override
    public void switchAnchor(ZhuboInfo.AnchorInfo anchor) {
        userAdapter.clearAll();
        userAdapter.notifyDataSetChanged();
        chatView.clearMessages();
        giftEffect.setPaused(true);
        getGiftDialog().setRoomId(anchor.id);
        if (activityRef.get() != null) {
            getGiftDialog().bindActivity(activityRef.get());
        }
        getGiftDialog().getLastGiftView().setVisibility(View.GONE);
        this.anchorInfo = anchor;
        if (followTipPopup != null) {
            followTipPopup.releaseTimer();
            followTipPopup = null;
        }
        rotateButton.setVisibility(View.GONE);
        if (hourListControl != null) {
            hourListControl.stop();
        }
        if (cusActLayout != null) {
            cusActLayout.resetRecommend();
            cusActLayout.pauseActivity();
        }
    }

    @Override
    public void removeUser(UserLiveInRoom room) {
        userAdapter.removeRoom(room);
    }

    /**
     * The hour-list broadcast runs only when not muted; the gift dialog and effect layer switch
     * modes to match.
     */
    @Override
    public void setMuted(boolean isMuted) {

        getGiftDialog().updateMode(activityRef.get(), isMuted, false);
        giftEffect.setGiftType(isMuted);
        if (!isMuted) {
            hourListControl.start(anchorInfo.id);
        } else {
            hourListControl.stop();
        }
    }

    @Override
    public ZhiboGiftDialog getGiftDialog() {
        return giftDialog;
    }

    /**
     * Only ever sets anchorLeaving; nothing in this class clears it.
     */
    public void checkSelfLeaving(UserLiveInRoom room) {
        if (room.isLeaving()) {
            anchorLeaving = true;
        }
    }

    /**
     * Anchors in a family get the family name. They reuse the recommend panel when they are the
     * recommended anchor, or request a new recommendation otherwise; anchors without a family
     * reset it. The Duobao panel starts hidden and loads only when UtilSwitch allows it.
     */
    @Override
    public void onRoomSwitched() {

        if (anchorInfo != null && anchorInfo.familyid != 0) {
            if (activityRef.get() != null) {
                activityRef.get().tv_user_family.setText(anchorInfo.familyname);
            }
            cusActLayout.setFamilyId(anchorInfo.familyid);
            if (anchorInfo.id == cusActLayout.getTuijianZhuboId()) {
                UtilLog.info("tuijian","主播和推荐主播【相同】");
                if(cusActLayout != null){
                    cusActLayout.resetAnchor(anchorInfo.id);
                }
            } else {
                UtilLog.info("tuijian","主播和推荐主播【不相同】");
                UtilLog.info("tuijian","【去拉取推荐主播信息】");
                cusActLayout.requestRecommend(anchorInfo.familyid);
                cusActLayout.setTuijianVisiable(View.VISIBLE);
                cusActLayout.initFamily(activityRef.get(), anchorInfo.familyid,true);
            }

        } else {
            UtilLog.info("tuijian","【没有家族】");
            cusActLayout.resetAnchor(0L);
            cusActLayout.setTuijianVisiable(View.GONE);
            cusActLayout.setFamilyId(0L);
            if (activityRef.get() != null) {
                activityRef.get().tv_user_family.setText("");
            }
        }
        cusActLayout.setDuobaoAdapter(activityRef.get());
        cusActLayout.setDuobaoVisiable(View.GONE);
        if(UtilSwitch.getInstance().isDuoBaoVisible()){
            cusActLayout.loadDuobaoInfo(true,false);
        }


    }

    @Override
    public CusActLayout getActLayout(){
        return cusActLayout;
    }

    @Override
    public ViewStub getViewStub() {
        return lastGiftStub;
    }

    @Override
    public ImageView getImageView() {
        return closeView;
    }

    @Override
    public LinearLayout getLinearLayout() {
        return bottomLayout;
    }

    public LinearLayout getTalkLayout() {
        return talkLayout;
    }

    public MyListView getChatListView() {
        return chatListView;
    }

    @Override
    public View getContentView() {
        return getTalkLayout();
    }

    @Override
    public ZhiboChatView getChatView() {
        return chatView;
    }

    @Override
    public ViewDanmuContent getDanmuContent() {
        return danmuView;
    }

    /**
     * Created in setupPagers; the popup built in attachTo hosts it.
     */
    private DirectionalViewPager verticalPager;

    @Override
    public DirectionalViewPager getViewPager() {
        return verticalPager;
    }

    @Override
    public CustomViewPager getCustomViewPager() {
        return horizontalPager;
    }
    /**
     * Undoes the constructor's EventBus registration and resets the activity layout's anchor and
     * family.
     */
    @Override
    public void release() {
        hideUserList();
        EventBus.getDefault().unregister(this);
        cusActLayout.resetAnchor(0L);
        cusActLayout.setTuijianVisiable(View.GONE);
        cusActLayout.setFamilyId(0L);
        cusActLayout.release();
    }

    /**
     * Shows the big-gift area, unpauses gift effects, and resumes the activity layout with its
     * timer in its previous running state.
     */
    @Override
    public void resume() {
        bigGiftWrap.getView().setVisibility(View.VISIBLE);
        if (giftEffect != null) {
            giftEffect.setPaused(false);
        }
        cusActLayout.resume(Boolean.valueOf(cusActLayout.isTimerRunning()));
    }

    @Override
    public void pauseEffects() {
        if (giftEffect != null) {
            giftEffect.setPaused(true);
        }
        cusActLayout.pauseActivity();
        levelUpControl.reset();
    }

    /**
     * Final teardown: the audience list, activity layout, popup dialog, gift effect, follow tip
     * and hour list are released.
     */
    @Override
    public void destroy() {
        userAdapter.clearAll();
        resetCusActLayout();
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        if (giftEffect != null) {
            giftEffect.release();
        }
        if (followTipPopup != null) {
            followTipPopup.releaseTimer();
            followTipPopup = null;
        }
        if (hourListControl != null) {
            hourListControl.release();
        }
    }

    /**
     * Pauses the Duobao countdown and stops the recommend video.
     */
    public void resetCusActLayout() {
        cusActLayout.pauseDb();
        cusActLayout.stopTuijianVideo();
    }


    /**
     * Runs the first-use guide. ViewStub.inflate works only once, so this runs at most once per
     * window. The gift dialog opens in guide mode, step 1 is shown, and the close button, chat
     * list, bottom bar and talk bar stay hidden until step 2's click restores them.
     */
    public void showGuide() {
        guideView = guideStub.inflate();

        guideView.findViewById(R.id.iv_yindao1).setOnClickListener(this);
        guideView.findViewById(R.id.iv_yindao2).setOnClickListener(this);
        guideView.findViewById(R.id.iv_yindao3).setOnClickListener(this);

        guideView.findViewById(R.id.rl_yindao1).setOnClickListener(this);
        guideView.findViewById(R.id.rl_yindao2).setOnClickListener(this);
        guideView.findViewById(R.id.rl_yindao3).setOnClickListener(this);

        getGiftDialog().setRoomId(LogicCenter.getInstance().getRoomId());
        getGiftDialog().prepareGuide();
        getGiftDialog().show();
        guideView.findViewById(R.id.rl_yindao1).setVisibility(View.VISIBLE);
        guideView.findViewById(R.id.rl_yindao1).setFocusable(true);

        getImageView().setVisibility(View.GONE);
        getChatListView().setVisibility(View.GONE);
        getLinearLayout().setVisibility(View.GONE);
        getTalkLayout().setVisibility(View.GONE);
    }

    /** Stops the window's running timers: the follow tip, the hour list and the duobao countdown. */
    @Override
    public void stopTimers() {
        // Unlike destroy, this keeps the followTipPopup reference.
        if (followTipPopup != null) {
            followTipPopup.releaseTimer();
        }
        if (hourListControl != null) {
            hourListControl.stop();
        }
        cusActLayout.pauseDb();
    }

    /** The room's cover image, shown until the stream's first frame. */
    @Override
    public View getLoadingView() {
        return activityRef.get().getImageView();
    }

    /**
     * Big and No1 gift playback of this window: the banner area, and detach, which drops the
     * queued play requests and hands the Cocos play listener back.
     */
    private final BigGiftWrap bigGiftWrap = new BigGiftWrap() {
        @Override
        public View getView() {
            return findView(R.id.fl_biggift_all);
        }

        @Override
        public void detach(Activity activity) {
            // Dropping every uiHandler message stops the gift queue loop and any pending snap-back
            // of the vertical pager.
            uiHandler.removeCallbacksAndMessages(null);
            // The identity check leaves a listener installed by another window in place.
            if (Cocos2dxHelper.getIPlayListner() == playListener) {
                Cocos2dxHelper.setOnPlayListner(null);
            }
        }
    };

    @Override
    public BigGiftWrap getBigGiftWrap() {
        return bigGiftWrap;
    }

    /** The game reported a state; 1 (hidden) brings the room page back. */
    @Override
    public void setGameState(int state) {
        showPage(state);
    }

    /** The rotate button belongs to the 16:9 strip layouts (12, 13) of a non-portrait game. */
    @Override
    public void setVideoMode(int mode, boolean portGameLive) {
        // Only hides; updatePosition with hide false shows the button again.
        if ((mode != 12 && mode != 13) || portGameLive) {
            updatePosition(null, true);
        }
    }

    /** A game went live or ended: chat is frozen while it runs, the rotate button goes with it. */
    @Override
    public void updateGameLive(boolean live) {
        setGameLive(live);
        chatView.setFrozen(live);
        if (!live) {
            rotateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the raw state on EventBus first. A single or double mobile game freezes chat;
     * otherwise an isOpenFish state goes to the activity layout's game logic.
     */
    public void registerGameStateCallback() {
        mDeal.listenFor5677(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                EventBus.getDefault().post(new CrsGameStateEnterEvent(isSucc, object));
                CrsGameState gameState = (CrsGameState) object;
                //禁用聊天
                boolean closeAct = gameState.isSingleMobileGameLive() || gameState.isDoubleMobileGameLive();
                if (closeAct) {
                    chatView.setFrozen(closeAct);
                } else if (gameState.isOpenFish() && cusActLayout != null) {
                    cusActLayout.getmGameLogic().onGameState(gameState);
                }
            }
        });
    }


    /**
     * Updates the remaining bag count of the first gift with the same id, then redraws the gift
     * grid.
     */
    public void registerBeibaoCallback() {
        mDeal.listenFor5691(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean isSucc, Object object) {

                CrsGiftBeibaoNewResult beibaoGift = (CrsGiftBeibaoNewResult) object;
                UtilLog.info("beibao", "beibaoGif=" + beibaoGift.toString());
                for (ZhiboGift gift : giftDialog.getGiftList()) {
                    if (gift.getGift_id() == beibaoGift.getPropid()) {
                        gift.setBeibaoNum(beibaoGift.getBagremain());
                        break;
                    }
                }
                giftDialog.getGiftAdapter().notifyDataSetChanged();
                ZhiboGiftDialog.currentGift.setBeibaoNum(beibaoGift.getBagremain());

            }
        });
    }

}
