/*
 * Drives the on-screen overlay of a live room hosted by PlayRoomActivity: it inflates a two-page
 * pager whose second page holds the chat, gift, audience, balance and toolbar views, and wires
 * those views to room events delivered through LogicCenter's JNI callback manager. The activity
 * must call attach, then initViews, then initListeners (init runs all three in that order), and
 * the init* groups then register one listener per kind of room event. show places the pager in a
 * dialog. Big and No1 gift animations pass through a queue in Cocos2dxHelper, and giftHandler
 * alternates play and check messages as each animation ends. clear and release undo room state,
 * the phone-state receiver and the activity panel when the room is left.
 */
package cn.valratia.zhibofragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.cusactlayout.adapter.DuobaoAdapter;
import cn.valratia.cusactlayout.entity.DuoBaoEntity;
import cn.valratia.util.UtilNet;
import cn.valratia.util.UtilVibrator;
import cn.valratia.zhiboactivity.PlayRoomActivity;
import cn.valratia.zhiboactivity.ZhiboQuitActivity;
import cn.valratia.zhiboadapter.UserRecyclerAdapter;
import cn.valratia.zhiboanim.FengCaiAni;
import cn.valratia.zhiboservice.BroadcastReceiverMgr;
import cn.valratia.zhiboui.ChatViewSend;
import cn.valratia.zhiboui.GiftNo1Util;
import cn.valratia.zhiboui.GiftOtherUtil;
import cn.valratia.zhiboui.GongxianbangDialog;
import cn.valratia.zhiboui.LevelUpLinear;
import cn.valratia.zhiboui.PeriscopeLayout;
import cn.valratia.zhiboui.PlayToolBarDialog;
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
import cn.valratia.zhiboutil.DuobaoShiledUtils;
import cn.valratia.zhiboutil.ZhiBoPopupWindows;
import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.bin.RoomInBin;
import com.brirovio.sina.libcommon.crs.CrsAnchorLiveData;
import com.brirovio.sina.libcommon.crs.CrsAwardPropNotify;
import com.brirovio.sina.libcommon.crs.CrsBigGiftAndNo1;
import com.brirovio.sina.libcommon.crs.CrsPCHuTongGift;
import com.brirovio.sina.libcommon.crs.CrsPCHuTongMsgBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSystemNote;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteNew;
import com.brirovio.sina.libcommon.crs.CrsUserCount;
import com.brirovio.sina.libcommon.crs.SuperUtilRS;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_100;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_101;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_102;
import com.brirovio.sina.libcommon.crs.req.SuperUtilRQ;
import com.brirovio.sina.libcommon.info.InfoGiftNotify;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AcacheCustomLocal;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.SystemUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserLikeInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import norvitec.coco2dx.Cocos2dxHelper;
import norvitec.info.UserLiveInRoom;

/**
 * Acts as the shared click handler for the toolbar buttons, the avatar, the like area and the
 * contribution entry, which initViews all point at this object. onClick dispatches on the view id.
 */
public class PlayRoomFloat implements View.OnClickListener {
    /**
     * Set in attach, which must run before anything else, since almost every method and listener
     * reaches the activity through get().
     */
    private WeakReference<PlayRoomActivity> activityRef;

    private ZhiboGiftEffect giftEffect;

    private ViewDanmuContent danmuContent;

    private UserPopupWnd userPopup;

    // giftHandler message
    private static int MSG_GIFT_CHECK = 0;
    /**
     * The two what codes that giftHandler understands. In both kinds of message arg1 carries the
     * gift type, 1 for a No1 gift and 0 for any other big gift.
     */
    private static int MSG_GIFT_PLAY = 1;

    private Handler uiHandler;
    private Context context;
    /**
     * The same stub that initViews hands to giftDialog, exposed through getLastGiftStub.
     */
    private ViewStub lastGiftStub;
    /**
     * Created in initListeners; showUserInfo updates its nickname only once it exists.
     */
    private ShareDialog shareDialog;
    /**
     * Created in initViews. The chat, notice, like and gift listeners all append lines to it, so
     * they rely on initViews having run first.
     */
    private ZhiboChatView chatView;

    private ImageView closeButton;
    private ImageView settingButton;
    private ImageView voiceButton;
    private ImageView talkButton;
    private ImageView shareButton;
    private TextView anchorNameText;
    private TextView moneyText;
    private TextView onlineCountText;

    /**
     * Created by initFengCaiAnimation; updateMoney feeds it the difference between successive
     * balances.
     */
    private FengCaiAni fengCaiAnim;

    /**
     * Made invisible while the gift panel shows its data and visible again when the panel is
     * dismissed.
     */
    private LinearLayout toolBar;
    private RoundImageView avatarImage;

    private PeriscopeLayout likeLayout;

    /**
     * Created in initListeners; updateTop3 enqueues users on it when they join.
     */
    private Top3EnterViewControl top3EnterControl;

    /**
     * Banner for No1 gifts; otherGiftUtil is the banner for other big gifts. giftHandler fades out
     * the matching one on each check message.
     */
    private GiftNo1Util no1GiftUtil;
    private GiftOtherUtil otherGiftUtil;

    private RecyclerView userRecycler;
    /**
     * Backs the horizontal audience row. initUserList creates it, the join and leave listeners
     * change it, and resetRoomState empties it.
     */
    private UserRecyclerAdapter userAdapter;

    private GongxianbangDialog contributionDialog;

    private ZhiboGiftDialog giftDialog;

    /**
     * levelUpLayout and levelUpView are handed to levelUpLinear, which shows lucky-gift lines for
     * combos under 500.
     */
    private RelativeLayout levelUpLayout;
    private LevelUpLinear levelUpLinear;
    private View levelUpView;

    private ViewStub top3EnterStub;
    private SystemNoteViewControl systemNoteControl;
    private LinearLayout topLayout;
    private RelativeLayout receiveLayout;
    private ViewStub systemNoteStub;

    /**
     * Panel holding the recommend, fishing and duobao tabs. initViews hides all three, and
     * refreshFamily and the system-note listener show or update them.
     */
    private CusActLayout cusActLayout;
    private RelativeLayout settingLayout;
    private ViewPager viewPager;
    private View closeView;

    /**
     * Inflated in attach and used as the second pager page. findView searches only inside it.
     */
    private ScrollerFrameLayout rootLayout;
    /**
     * Built on the first showPopup and reused afterwards; dismissPopup hides it without dropping
     * the instance.
     */
    private Dialog popupWindow;
    /**
     * Text handed to the send view each time the talk button opens it.
     */
    private String chatDraft = "";
    /**
     * Holds exactly two pages: index 0 is the empty page with its own close button and index 1 is
     * rootLayout. onPageScrolled and setCurrentItem(1) depend on this order.
     */
    private List<View> pageViews = new ArrayList<>(2);

    /**
     * Appends plain chat lines as they arrive, and turns each string of a talk-to list into its
     * own chat line.
     */
    public void listenChatMessages() {

        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_CHATMESSAGE, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                InfoMsg msg = (InfoMsg) data;
                chatView.appendChatMsg(msg);
            }
        });

        LogicCenter.getInstance().getJniCallBackManager().setListener274(new JNICallBackManager.IJNIListner() {

            @Override
            public void onCallback(boolean bResult, Object data) {

                List<String> list = (List<String>) data;
                if (list.size() > 0)
                    for (int i = 0; i < list.size(); i++) {

                        // Each string becomes a type 1 line with zero user ids and the talk_to
                        // label, so a list of three strings adds three lines in that order.
                        InfoMsg msg = new InfoMsg((byte) 1, 0L, 0L, activityRef.get().getResources().getString(R.string.talk_to), "", list.get(i));
                        chatView.appendChatMsg(msg);
                    }
            }
        });
    }

    /**
     * Shows a toast for this notice; the data that comes with it is not read.
     */
    public void listenTalkNo2() {

        LogicCenter.getInstance().getJniCallBackManager().putListener(376, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                ZhiboUIUtils.showShortToast(MyApplication.application, activityRef.get().getResources().getString(R.string.talk_no2));
            }
        });
    }

    /**
     * Adds a system line (type -1) naming the user when a manager lifts a talk ban, and another
     * when a ban succeeds. Both handlers look the user up the same way.
     */
    public void listenTalkBackAndOther() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MAG_MANAGER_UNFORBIDTALK, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                Object[] infos = (Object[]) data;
                // infos[1] is the room-map key of the user named in the notice. A user missing
                // from the map adds no message.
                UserLiveInRoom user = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(infos[1]);
                if (user == null) return;
                // The talk_back resource is a format string, and the user's nickname fills its
                // placeholder.
                InfoMsg msg = new InfoMsg((byte) -1, 0L, 0L, "", "", String.format(activityRef.get().getResources().getString(R.string.talk_back), user.getUserNickName()));
                chatView.appendChatMsg(msg);
            }
        });
        // Same lookup as above, but the line uses the talk_forother text.
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MAG_MANAGER_FORBIDTALK_SUC, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                Object[] infos = (Object[]) data;
                UserLiveInRoom user = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(infos[1]);
                if (user == null) return;
                InfoMsg msg = new InfoMsg((byte) -1, 0L, 0L, "", "", String.format(activityRef.get().getResources().getString(R.string.talk_forother), user.getUserNickName()));
                chatView.appendChatMsg(msg);
            }
        });
    }

    /**
     * Serves the fixed views in pageViews. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject can compare by identity. destroyItem detaches the view
     * but leaves it in the list, so it can be added again later.
     */
    PagerAdapter pageAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }
    };

    /**
     * Keeps the Cocos layer in step with a swipe between the empty page and the overlay.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 0) {
                // While the pager sits between pages 0 and 1, the Cocos view is shifted by the
                // dragged offset minus the screen width. With a 1080 px screen and 270 px dragged,
                // x is 270 - 1080 = -810. The offset approaches 0 as the overlay page comes fully
                // into view.
                float x = (positionOffsetPixels - ZhiboUIUtils.getScreenWidth(activityRef.get()));
                activityRef.get().getCocosWrap().scrollTo((int) x, 0);
            } else if (position == 1) {
                // Once the overlay page is the left page, the Cocos view is reset to its origin.
                activityRef.get().getCocosWrap().scrollTo(0, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Called from attach after rootLayout has been inflated, because rootLayout becomes page 1
     * here.
     */
    private void initViewPager() {
        viewPager = (ViewPager) LayoutInflater.from(activityRef.get()).inflate(R.layout.zhibo_room_viewpager, null, false);
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.zhibo_emtpy_view, null, false);
        // The empty page carries its own close button, which asks before quitting.
        bindCloseButton(view);
        pageViews.add(view);
        pageViews.add(rootLayout);
        viewPager.setAdapter(pageAdapter);
        // The pager opens on the overlay page, so the empty page lies to its left and can only be
        // reached by swiping.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Needs attach to have run, because every lookup goes through findView. It builds the gift
     * dialog, chat view, effects and level-up line, registers the phone-state receiver and routes
     * the buttons' clicks to onClick.
     */
    public void initViews() {
        cusActLayout = (CusActLayout) findView(R.id.cusActLayout);
        cusActLayout.setmOnOpenStateChangedListener(new MyonOpenStateChangedListener(activityRef.get()));
        // All three panel tabs start hidden. refreshFamily may later show the recommend tab.
        cusActLayout.setTuijianVisiable(View.GONE);
        cusActLayout.setBuyuVisiable(View.GONE);
        cusActLayout.setDuobaoVisiable(View.GONE);

        giftDialog = new ZhiboGiftDialog(activityRef.get());
        giftDialog.setup(activityRef.get(), false, false);
        giftDialog.setLastGiftStub((ViewStub) findView(R.id.rela_lastgift_viewstub));
        lastGiftStub = (ViewStub) findView(R.id.rela_lastgift_viewstub);

        giftDialog.setOutDismissListener(new ZhiboGiftDialog.OutGiftDialogDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }

            @Override
            public void onGiftDismiss(DialogInterface dialog, ZhiboGift gift) {

                toolBar.setVisibility(View.VISIBLE);
                // When the dialog closes on a gift whose property is not 61, that gift's image and
                // price go into the last-gift shortcut. A null gift or a property of 61 hides the
                // shortcut.
                if (gift != null && gift.getGift_property() != 61) {
                    giftDialog.getLastGiftView().setVisibility(View.VISIBLE);
                    GifUtil.showPngImage(giftDialog.lastGiftImage, gift.getGift_id(), gift.getGift_image());
                    giftDialog.lastGiftPrice.setText("" + gift.getGift_price() + "");
                    giftDialog.showLastGift(activityRef.get());
                } else {
                    giftDialog.getLastGiftView().setVisibility(View.GONE);
                }
            }
        });

        giftDialog.setGiftDataListener(new ZhiboGiftDialog.GiftDataListener() {
            @Override
            public void onGiftDataShown() {
                // INVISIBLE rather than GONE keeps the toolbar's space in the layout while the
                // gift panel covers it.
                toolBar.setVisibility(View.INVISIBLE);
                // The view may not exist in this layout, so it is hidden only if findView returns
                // one.
                if (findView(R.id.linearLayout2) != null) {
                    findView(R.id.linearLayout2).setVisibility(View.GONE);
                }
            }
        });

        settingLayout = (RelativeLayout) findView(R.id.fl_zhibo_set);

        toolBar = (LinearLayout) findView(R.id.ll_play_tool_bar);
        closeButton = (ImageView) findView(R.id.iv_zhibo_close);
        voiceButton = (ImageView) findView(R.id.iv_zhibo_yuyin);
        settingButton = (ImageView) findView(R.id.iv_zhibo_set);

        talkButton = (ImageView) findView(R.id.iv_zhibo_talk_zhu);//聊天
        shareButton = (ImageView) findView(R.id.iv_zhibo_share_zhu);

        likeLayout = (PeriscopeLayout) findView(R.id.zhibo_pl_zan);
        moneyText = (TextView) findView(R.id.tv_zhibo_money);
        anchorNameText = (TextView) findView(R.id.tv_zhibo_zhu_name);

        onlineCountText = (TextView) findView(R.id.tv_zhibo_online);
        avatarImage = (RoundImageView) findView(R.id.iv_mtou);
        top3EnterStub = (ViewStub) findView(R.id.stub_top3_enter);
        topLayout = (LinearLayout) findView(R.id.ll_playroom_top);
        receiveLayout = (RelativeLayout) findView(R.id.ll_play_receive);

        systemNoteStub = (ViewStub) findView(R.id.stub_sys);

        toolBar.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        settingButton.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        avatarImage.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);

        findView(R.id.iv_zhibo_charts_in).setOnClickListener(this);

        levelUpLayout = (RelativeLayout) findView(R.id.lv_levelup);
        levelUpView = findView(R.id.in_levelup);

        levelUpLinear = new LevelUpLinear(levelUpLayout, null, levelUpView, activityRef.get());

        // nickName is read at this moment. Later changes made in showUserInfo do not reach
        // chatView through this class.
        chatView = new ZhiboChatView(activityRef.get(), activityRef.get(), findView(R.id.zhibo_listview_chatmsg), findView(R.id.tv_msg_textmore), nickName);
        chatView.setAnchorRoom(false);

        giftEffect = new ZhiboGiftEffect(activityRef.get(), (ViewStub) findView(R.id.gift_effect_viewstub));
        danmuContent = new ViewDanmuContent(activityRef.get(), (RelativeLayout) findView(R.id.fl_biggift_all));

        no1GiftUtil = new GiftNo1Util((ViewStub) findView(R.id.vs_gift_bi_note));
        otherGiftUtil = new GiftOtherUtil((ViewStub) findView(R.id.vs_gift_bi_note_other));
        // The receiver is registered here, so receiverMgr is non-null only after initViews.
        // release relies on that to know whether there is anything to unregister.
        registerReceiver2();
        cusActLayout.getmGameLogic().bindActivity(activityRef.get());

        // A tap on the panel area refreshes the right-hand list's selection when that list has
        // data, then closes any open tab.
        findView(R.id.fl_zhibo_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cusActLayout.getRightListForWeb() != null) {
                    if (cusActLayout.getRightListForWeb().getData() != null) {
                        cusActLayout.refreshRightListSelection();
                    }
                }
                if (cusActLayout != null && cusActLayout.isTabOpen()) {
                    cusActLayout.closeAllTabs();
                }
            }
        });
    }

    /**
     * Null until registerReceiver2 runs. release tests it before unregistering.
     */
    private BroadcastReceiverMgr receiverMgr;

    /**
     * Listens for phone-state broadcasts at the highest filter priority. onDestroyCleanup
     * unregisters it through context, which attach sets to the same activity.
     */
    private void registerReceiver2() {
        UtilLog.info("MyBroadcastReceiver", "registerIt");
        receiverMgr = new BroadcastReceiverMgr(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        activityRef.get().registerReceiver(receiverMgr, filter);

    }

    private void prepareDialog() {
    }

    /**
     * A new toolbar dialog is built on every tap and anchored to toolBar.
     */
    private void showToolBarDialog() {
        PlayToolBarDialog dialog = new PlayToolBarDialog(activityRef.get());
        dialog.showToolBar(toolBar, activityRef.get());
    }

    /**
     * Looks in the image loader's disk cache first. On a hit the listener runs before this method
     * returns; otherwise loadImageUrl fetches the image and calls the listener later.
     */
    private void loadUserHead(long userId, int photoId, LookRoomFloatWnd.IGetUserHeadLisnter listner) {
        String url = BitmapUtil.getSmallAvatarUrl(userId, photoId);
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        file = file.getAbsoluteFile();
        if (file != null && file.exists()) {
            listner.onHeadReady(file.getAbsolutePath());
        } else {
            loadImageUrl(url, listner);
        }
    }

    /**
     * The host part of the push URL, cached for type 6 requests. onPushUrlUpdated sets it back to
     * null so that the next type 6 request reads it again.
     */
    private String host;

    /**
     * 处理SuperUtil 获取Ip
     */
    private void handleSuperUtil(SuperUtilRS rs) {
        // Runs on the worker thread that listenSuperUtil starts. Types 1, 3, 5 and 6 are handled
        // here; any other type leaves str empty, and an empty str means no reply is sent.
        SuperUtilRQ rq = new Gson().fromJson(rs.getJson(), SuperUtilRQ.class);
        String str = "";
        switch (rs.getType()) {
            case 1://ip
                // A type 1 reply is built from the publisher's current push URL.
                str = rq.onGetPullUrl(activityRef.get().getPublisher().getPushUrl());
                break;
            case 3:
                // The server address as host:port, with the port cast to int.
                String ip = LogicCenter.getInstance().getCrsIpAddr().getIp() + ":" + (int) LogicCenter.getInstance().getCrsIpAddr().getPort();
                String netType = SNetworkInfo.getInstance().isWifi() ? "Wifi" : "4G/3G/2G";
                String uid = "";
                // The device text reads "Android", then the app name, then versionName and
                // versionCode joined by an underscore.
                String device = "Android " + activityRef.get().getString(R.string.app_name) + " "
                        + AppUtils.getVersionName(activityRef.get().getApplicationContext()) + "_"
                        + AppUtils.getVersionCode(activityRef.get().getApplicationContext());
                str = rq.onGetDeivceInfo(ip, SystemUtil.getDeviceInfo() + netType, device, uid);
                break;
            case 5:
                String url = activityRef.get().getPublisher().getPushUrl();
                String subUrl = url.substring(7);
                String oldIp = subUrl.substring(0, subUrl.indexOf("/"));
                String newUrl = url.replace(oldIp, rq.getUrl());
                activityRef.get().getPublisher().setPushUrl(newUrl);
                str = "";
                break;
            case 6:
                // The host is worked out with the same seven-character cut, but only when none is
                // cached yet.
                if (TextUtils.isEmpty(host)) {
                    String hosturl = activityRef.get().getPublisher().getPushUrl();
                    String subhosturl = hosturl.substring(7);
                    host = subhosturl.substring(0, subhosturl.indexOf("/"));
                }
                str = rq.onGetAnchorNodeList(host);
                break;
        }
        if (!TextUtils.isEmpty(str)) {
            LogicCenter.getInstance().getJniAdapter().sendCommonRequest(SuperUtilRQ.CRS_MSG, str);
        }
    }

    /**
     * The last balance shown. Because it starts at 0, the first update animates the full balance.
     */
    private long lastMoney = 0;

    /**
     * Converts the balance string to a long, so a non-numeric string throws NumberFormatException.
     * With lastMoney 1200 and a balance of "1500", 300 pending points go to the animation, the
     * formatted text is shown and lastMoney becomes 1500. An unchanged balance does nothing, and a
     * lower one passes a negative difference.
     */
    private void updateMoney(String balance) {
        synchronized (balance) {
            long money = Long.valueOf(balance).longValue() - lastMoney;

            if (money != 0) {

                lastMoney = Long.valueOf(balance).longValue();
                String newbalance = ZhiboCustomUtil.formatMoney(balance);
                fengCaiAnim.addPengdingPoints(money);
                moneyText.setText(newbalance);
                moneyText.setText(newbalance);
            }
        }
    }

    /**
     * Every outcome except start calls the listener once. A failure gives the default head path
     * and success gives the cached file. A cancel gives the cached file if it exists, otherwise
     * the default path.
     */
    private void loadImageUrl(String url, final LookRoomFloatWnd.IGetUserHeadLisnter listner) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listner.onHeadReady(GifUtil.getDefaultHeadPath(activityRef.get()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                file = file.getAbsoluteFile();
                listner.onHeadReady(file.getAbsolutePath());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                File file = ImageLoader.getInstance().getDiskCache().get(url);
                file = file.getAbsoluteFile();
                if (file == null || !file.exists()) {
                    listner.onHeadReady(GifUtil.getDefaultHeadPath(activityRef.get()));
                } else {
                    listner.onHeadReady(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Each of playGiftNode's callbacks calls this. Nothing is queued until the node reports
     * isPrepare(), so callbacks that arrive before then have no effect. Once it is prepared, the
     * node joins its type's queue and a play message follows.
     */
    private void queueGift(Cocos2dxHelper.PlayNode playNode, int type) {
        if (playNode.isPrepare()) {
            //queue node for play
            Cocos2dxHelper.getInstance().pushGift(playNode, type);
            giftHandler.sendMessage(buildGiftPlayMessage(type));
        }
    }

    private void updateTop3(UserLiveInRoom userLiveInRoom) {
        //是贵族加队列
        if (userLiveInRoom == null) {
            return;
        }
        // Nobles are always enqueued. Others are enqueued only with a consume rank from 1 to 3, so
        // rank 3 is shown and ranks 0 and 4 are not.
        if (userLiveInRoom.isGuiZu() || (userLiveInRoom.getConsumerank() > 0 && userLiveInRoom.getConsumerank() <= 3)) {
            top3EnterControl.enqueueUser(userLiveInRoom);
        }
    }

    private Message buildGiftCheckMessage(int type) {
        // Takes a message from the handler's pool, falling back to a new one. what is set again
        // and arg1 carries the gift type.
        Message message = giftHandler.obtainMessage(MSG_GIFT_CHECK);
        if (message == null) {
            message = new Message();
        }
        message.arg1 = type;
        message.what = MSG_GIFT_CHECK;
        return message;
    }

    private Message buildGiftPlayMessage(int type) {
        Message message = giftHandler.obtainMessage(MSG_GIFT_PLAY);
        if (message == null) {
            message = new Message();
        }
        message.arg1 = type;
        message.what = MSG_GIFT_PLAY;
        return message;
    }

    /**
     * Builds the banner line from the sender and receiver fields of the gift notice. The No1 test
     * comes first, so a gift flagged both No1 and big gets the No1 banner, and a gift flagged
     * neither shows no banner.
     */
    private void showBigGift(Cocos2dxHelper.PlayNode playNode) {
        CrsBigGiftAndNo1 giftInfo = playNode.getGiftInfo();
        ZhiboGift giftConfig = playNode.getZhiboGift();
        InfoMsg msg = new InfoMsg();//显示的消息字段
        msg.setStrNickName(giftInfo.getFname());
        msg.setStrNickNameTo(giftInfo.getTname());
        msg.setAi64From(giftInfo.getFid());//送礼id
        msg.setPhotoId((short) giftInfo.getFpnum());

        msg.setBaseLevel(giftInfo.getFpl1());//等级
        msg.setnColor(activityRef.get().getResources().getColor(R.color.gift_big_bg));//字体颜色
        msg.setFidentity(giftInfo.getFidentity());
        msg.setTidentity(giftInfo.getTidentity());
        if (giftConfig.isNO1Gift()) {
            no1GiftUtil.show(msg, giftConfig, activityRef.get());
        } else if (giftConfig.isBigGift()) {
            otherGiftUtil.show(msg, giftConfig, activityRef.get());
        }
    }

    /**
     * Every message finishes the activity, whatever its what code. stopSpeak posts one with a 2 s
     * delay, and listenQuitRoom removes pending ones before finishing by its own path.
     */
    Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            activityRef.get().finish();
        }
    };

    /**
     * Runs the play and check cycle on the main thread. Neither kind of message does anything once
     * the activity is finishing. Returning false leaves nothing for the handler's own
     * handleMessage.
     */
    Handler giftHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_GIFT_PLAY) {
                //play
                if (!activityRef.get().isFinishing()) {
                    int type = message.arg1;
                    final Cocos2dxHelper.PlayNode playNode;
                    // arg1 of 1 takes the head of the No1 queue; any other value takes the head of
                    // the big-gift queue.
                    if (message.arg1 == 1) {
                        playNode = Cocos2dxHelper.getInstance().topNo1Gift();
                    } else {
                        playNode = Cocos2dxHelper.getInstance().topBigGift();
                    }
                    String extraStr = (playNode == null) ? "null" : "notnull";
                    UtilLog.info("MyBroadcastReceiver", "return type:" + type + " no1:" + Cocos2dxHelper.getInstance().getSizeCount() + " planode:" + extraStr);
                    // If an animation of this type is already running, or the queue is empty,
                    // nothing happens here. The check message sent from onPlayEnd tries again
                    // later.
                    if (!Cocos2dxHelper.getInstance().isPlaying(type) && playNode != null) {
                        // The Cocos calls have to run on the GL thread, so they are posted there.
                        // The banner is shown from the main thread right away, and any exception
                        // from the Cocos calls is only logged.
                        activityRef.get().getCocosWrap().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ZhiboGift gift = playNode.getZhiboGift();
                                    // The gift's resource folder, located by its MD5 key, is added
                                    // to the search path before the animation that uses it is
                                    // played.
                                    Cocos2dxHelper.getInstance().navtiveAddResourcePath(GifUtil.getResPath(gift.getGurlMD5()));


                                    Cocos2dxHelper.getInstance().playNo1Gift(gift.getBigGift().getMname(),
                                            playNode.getrUserHeadPath(), gift.getBigGift().getRhead(),
                                            playNode.getsUserHeadPath(), gift.getBigGift().getShead(), type);
                                } catch (Exception e) {
                                    UtilLog.error("MyBroadcastReceiver", e.toString());
                                }
                            }
                        });
                        showBigGift(playNode);
                    }
                }
            } else if (message.what == MSG_GIFT_CHECK) {
                //check
                if (!activityRef.get().isFinishing()) {
                    if (message.arg1 == 1) {
                        if (no1GiftUtil != null) {
                            no1GiftUtil.fadeOut();
                        }
                    } else if (message.arg1 == 0) {
                        if (otherGiftUtil != null) {
                            otherGiftUtil.fadeOut();
                        }
                    }
                    // After the finished gift's banner fades, the next gift of the same type is
                    // tried 500 ms later.
                    giftHandler.sendMessageDelayed(buildGiftPlayMessage(message.arg1), 500);
                }
            }
            return false;
        }
    });

    /**
     * Drives the queue forward: when a gift animation ends, it is popped and a check message fades
     * its banner and then plays the next gift of that type.
     */
    Cocos2dxHelper.IPlayListner playListener = new Cocos2dxHelper.IPlayListner() {
        @Override
        public void onPlayEnd(int type) {
            Cocos2dxHelper.getInstance().popGift(type);
            giftHandler.sendMessage(buildGiftCheckMessage(type));
        }

        @Override
        public void onPlayVibrator() {
            // Vibrates with a value of 100 when the animation asks for it.
            UtilVibrator.vibrate2(activityRef.get(), 100);
        }
    };

    /**
     * Shows the server's text as a toast. listenUnbanNotice below does the same for the other
     * notice.
     */
    public void listenBanNotice() {
        LogicCenter.getInstance().getJniCallBackManager().setListener373(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                String message = (String) data;
                ZhiboUIUtils.showShortToast(MyApplication.application, message);
            }
        });
    }

    public void listenUnbanNotice() {
        LogicCenter.getInstance().getJniCallBackManager().setListener374(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                String message = (String) data;

                ZhiboUIUtils.showShortToast(MyApplication.application, message);
            }
        });
    }

    /**
     * When the local user is removed, a toast shows the beiti text followed by the received data.
     * The leaving flag is set before finish.
     */
    public void listenKickedFromRoom() {

        LogicCenter.getInstance().getJniCallBackManager().setListener255(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                ZhiboUIUtils.showShortToast(MyApplication.application, (MyApplication.application.getResources().getString(R.string.beiti) + data));
                activityRef.get().setLeavingRoom(true);
                activityRef.get().finish();
            }
        });
    }

    /**
     * infos[0] is the removed user's name and infos[1] their id. A system line (type -2) is added,
     * then every chat line from that user is removed.
     */
    public void listenPrivateNotice() {

        LogicCenter.getInstance().getJniCallBackManager().setListener249(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                Object[] infos = (Object[]) data;

                String message = (String) infos[0] + MyApplication.application.getResources().getString(R.string.beiti1);
                InfoMsg msg = new InfoMsg((byte) -2, 0l, 0l, "", "", message);
                chatView.appendChatMsg(msg);
                chatView.removeMsgsFromUser(((Long) infos[1]));
            }
        });
    }

    /**
     * infos[1] selects the action and infos[2] is 1 on success. Marks 10, 29 and 11 each choose a
     * success text, or a failure text followed by infos[3]. Mark 29 with result 0 and description
     * "x" shows the forbit_ip_failed text followed by "x". Any other mark shows an empty toast.
     */
    public void listenRenmingResult() {

        LogicCenter.getInstance().getJniCallBackManager().setListener2001(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                Object[] infos = (Object[]) data;

                byte mark = (byte) infos[1];
                byte result = (byte) infos[2];
                String errorDesc = (String) infos[3];

                String message = "";
                Context ctx = activityRef.get().getApplicationContext();
                switch (mark) {
                    case 10:
                        if (result == 1) {
                            message = ctx.getResources().getString(R.string.renming_suc);
                        } else {
                            message = ctx.getResources().getString(R.string.renming_failed) + errorDesc;
                        }
                        break;
                    case 29:
                        if (result == 1) {
                            message = ctx.getResources().getString(R.string.forbit_ip_suc);
                        } else {
                            message = ctx.getResources().getString(R.string.forbit_ip_failed) + errorDesc;
                        }
                        break;
                    case 11:
                        if (result == 1) {
                            message = ctx.getResources().getString(R.string.unrenming_suc);
                        } else {
                            message = ctx.getResources().getString(R.string.unrenming_failed) + errorDesc;
                        }
                        break;
                }

                ZhiboUIUtils.showShortToast(MyApplication.application, message);
            }
        });
    }

    /**
     * Every room member receives this. remming (infos[1]) is the user whose room entry changes and
     * remed (infos[0]) is the user shown the success toast. Type 10 sets the entry's manage level
     * to 80 and type 11 sets it to 0. Type 29 finishes the activity if the local user is remming;
     * otherwise it adds a line and removes that user's chat lines.
     */
    public void listenManageResult() {

        LogicCenter.getInstance().getJniCallBackManager().setListener2002(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                Object[] infos = (Object[]) data;

                byte type = (byte) infos[2];
                long remming = (long) infos[1];
                long remed = (long) infos[0];
                UserLiveInRoom luir = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(remming);
                long userId = AppKernelManager.localUser.getAiUserId();
                String errorDesc = (String) infos[3];

                Context ctx = activityRef.get().getApplicationContext();
                switch (type) {
                    case 10:
                        if (userId == remming) {
                            ZhiboUIUtils.showShortToast(MyApplication.application,
                                    ctx.getResources().getString(R.string.beirenming));
                        }
                        if (userId == remed) {
                            ZhiboUIUtils.showShortToast(MyApplication.application,
                                    ctx.getString(R.string.renming_suc));
                        }
                        if (luir != null) {
                            luir.setMiManageLevel(80);
                        }
                        break;
                    case 29:
                        if (userId == remed) {
                            ZhiboUIUtils.showShortToast(MyApplication.application,
                                    ctx.getString(R.string.forbit_ip_suc));
                        }
                        if (userId == remming) {
                            ZhiboUIUtils.showShortToast(MyApplication.application,
                                    ctx.getResources().getString(R.string.beiti));
                            // Only the local user's own room closes. Other members see a line
                            // instead.
                            activityRef.get().finish();
                        }else{
                            if (luir != null) {
                                String message = luir.getUserNickName() + ctx.getResources().getString(R.string.beiti);
                                InfoMsg msg = new InfoMsg((byte) -2, 0l, 0l, "", "", message);
                                chatView.appendChatMsg(msg);
                            }
                            chatView.removeMsgsFromUser(remming);
                        }
                        break;
                    case 11:
                        if (userId == remming) {
                            ZhiboUIUtils.showShortToast(MyApplication.application,
                                    ctx.getResources().getString(R.string.bei_un_renming));
                        }
                        if (userId == remed) {
                            ZhiboUIUtils.showShortToast(MyApplication.application,
                                    ctx.getString(R.string.unrenming_suc));
                        }
                        if (luir != null) {
                            luir.setMiManageLevel(0);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Redraws every audience row from the adapter's current data.
     */
    public void listenUserListRefresh() {

        LogicCenter.getInstance().getJniCallBackManager().setListener302(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                userAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Types 2, 4 and 7 are posted on the EventBus for subscribers elsewhere. Every other type gets
     * a new thread that runs handleSuperUtil, one thread per message. The catch covers only this
     * dispatch, not the work done on those threads.
     */
    public void listenSuperUtil() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(SuperUtilRS.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, final Object data) {
                UtilLog.info("superutil_ip", data.toString());
                final SuperUtilRS rs = (SuperUtilRS) data;
                try {
                    switch (rs.getType()) {
                        case 2:
                        case 4:
                        case 7:
                            EventBus.getDefault().post(rs);
                            break;
                        default:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handleSuperUtil(rs);
                                }
                            }).start();
                            break;
                    }
                } catch (Exception e) {
                    UtilLog.info("Super", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    public LinearLayout getToolBar() {
        return toolBar;
    }

    /**
     * A combo of 500 or more plays the Cocos combo animation on the GL thread, and nothing at all
     * while the Cocos view is paused. Smaller combos become a lucky-gift line, so 499 goes to
     * levelUpLinear and 500 to the animation. The animation is told whether the sender is the
     * local user.
     */
    public void playAwardGift(long userId, String msg, final int type, final CrsAwardPropNotify notify) {
        if (notify.getTimes() >= 500) {//500连赠，播放连击动画
            if (!activityRef.get().getCocosWrap().isPause()) {
                activityRef.get().getCocosWrap().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.getInstance().nativePlay500Times(notify.getTimes(), notify.getCombvalue(), Cocos2dxHelper.role.lufei.getnInt()
                                , notify.getSrcuid() == AppKernelManager.localUser.getAiUserId(),
                                notify.getNickname()
                                , type, notify.getFreak_id(), notify.getRemain_blood(), notify.getHit()
                                , notify.getArms_id(), notify.getGameover(), notify.getTotal_blood(), notify.getBefore_blood());
                    }
                });
            }
        } else {
            levelUpLinear.addLuckMsg(userId, msg);
        }
    }

    /**
     * Only the non-left choice leaves: it sets the leaving flag and calls stopSpeak(true). The
     * other choice just closes the dialog.
     */
    public void confirmQuitRoom(final Context context) {
        CustomDialogUtil.showDialog(context, context.getString(R.string.tishi), context.getString(R.string.quit_room), context.getString(R.string.queding), context.getString(R.string.cancel), new CustomDialogUtil.CustomDlgOnClick() {

            @Override
            public void OnClick(boolean bLeft) {
                if (!bLeft) {
                    activityRef.get().setLeavingRoom(true);
                    stopSpeak(true);
                }
            }
        }, true);
    }

    /**
     * Binds the close button found inside the given container, which initViewPager uses for the
     * empty page.
     */
    public void bindCloseButton(View closeContainer) {
        closeView = closeContainer.findViewById(R.id.iv_zhibo_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuitRoom(activityRef.get());
            }
        });
    }


    /**
     * The three steps must run in this order: attach creates rootLayout, initViews finds views in
     * it, and initListeners uses those views.
     */
    public void init(PlayRoomActivity activity) {
        attach(activity);
        initViews();
        initListeners();
    }

    /** Binds the activity (onCreate) and inflates the overlay and its pager; initViews comes later. */
    public void attach(PlayRoomActivity activity) {
        // context holds the same activity with a strong reference for as long as this object
        // lives.
        activityRef = new WeakReference<PlayRoomActivity>(activity);
        context = activity;

        // Inflated without a parent. initViewPager makes it page 1 of the pager.
        rootLayout = (ScrollerFrameLayout) LayoutInflater.from(activity).inflate(R.layout.zhibo_playroom_fragment, null);
        initViewPager();
    }

    /** After initViews: the touch, keyboard, share, note and activity parts that use its views. */
    public void initListeners() {
        uiHandler = new Handler();

        // The first check returns 0 for a touch inside the chat list and 1 anywhere else. A touch
        // outside the list restores the chat input state.
        rootLayout.setOnClickCheck(new ScrollerFrameLayout.IClickCheckListner() {
            @Override
            public int checkClick(float x, float y) {
                return chatView.isTouchInside(x, y) ? 0 : 1;
            }

            @Override
            public void onClickResult(int result) {

                if (result == 1) {
                    chatView.restoreInputState();
                }
            }
        });

        // The share dialog shows the local user's nickname and small avatar, the current nickName,
        // and the app's name and launcher icon.
        shareDialog = new ShareDialog(activityRef.get(),
                R.style.TransDialog,
                true,
                AppKernelManager.localUser.getApszNickName(),
                BitmapUtil.getSmallAvatarUrl(AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getAusPhotoNumber()),
                nickName,
                AppUtils.getAppName(this.context), BitmapFactory.decodeResource(this.context.getResources(),
                R.mipmap.ic_launcher));

        setSoftInputListener();

        // The note controller receives the weak reference itself rather than the activity.
        systemNoteControl = new SystemNoteViewControl(systemNoteStub, activityRef);
        top3EnterControl = new Top3EnterViewControl(top3EnterStub, activityRef.get());

        String fid = AcacheCustomLocal.getFamilyId(context);
        long userId = AppKernelManager.localUser.getAiUserId();
        // A missing or empty family id gives 0. Otherwise Long.valueOf parses it, which throws on
        // non-digits.
        long familyId = (fid != null && !"".equals(fid)) ? Long.valueOf(fid) : 0;

        WebHuoDongWrap.init(activityRef.get(), (RelativeLayout) findView(R.id.fl_zhibo_set), userId, familyId);
        WebHuoDongWrap.setShowing(false);
        WebHuoDongWrap.load();
        // The end-of-live listener is registered here rather than in one of the init groups, so
        // every started room has it.
        listenQuitRoom();
    }

    /** Chat lines and talk notices (257, 274, 375, 376, 377). */
    public void initChat() {
        listenChatMessages();
        listenTalkNo2();
        listenTalkBackAndOther();
    }

    /** Balance (380), big and No1 gifts (5589), lucky gifts (5662). */
    public void initGift() {
        listenGiftDialogRefresh();
        listenBigGift();
        listenAwardProp();
    }

    /** The audience row: joins and leaves (253, 254), count (5668), hide state (302). */
    public void initAudience() {
        initUserList();
        listenUserCount();
        listenUserListRefresh();
    }

    /** The income counter in the top bar (272). */
    public void initTopBar() {
        initFengCaiAnimation();
    }

    /** Messages and gifts from PC rooms (5670, 5671): chat lines, danmu, gift effects. */
    public void initDanmu() {
        listenChatAndGift();
    }

    public void initSuperDanmu() {
        listenSuperDanmu();
    }

    public void initLike() {
        listenLike();
    }

    /** Ban, kick and removal notices (373, 374, 255, 249). */
    public void initNotice() {
        bindJniListeners();
    }

    /** System notes and duobao (5667, 5669). */
    public void initSysMessage() {
        listenSystemNote();
        listenSystemNoteNew();
    }

    public void initKeyboard() {
        setSoftInputListener();
    }

    /** Results of the anchor's management actions (2001, 2002) and SuperUtil requests (5695). */
    public void initMenu() {
        listenRenmingResult();
        listenManageResult();
        listenSuperUtil();
    }

    public void initFamily() {
        refreshFamily();
    }

    /** Shows the overlay once the room is entered. */
    public void show(View parent) {
        showPopup(parent);
    }

    /** Leaves the room: asking first (back key), or at once (the room came after the timeout). */
    public void exitRoom(boolean ask) {
        if (ask) {
            confirmQuitRoom(activityRef.get());
        } else {
            activityRef.get().setLeavingRoom(true);
            activityRef.get().finish();
        }
    }

    /** The 100 s entry timeout ran out. */
    public void showTimeout() {
        ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.loginroom_timeout));
        exitRoom(false);
    }

    /** @-reply to a user (TalkEvent from the user card). */
    public void talkTo(long userId, String content) {
        sendChatMessage(userId, content);
    }

    public void setUserInfo(UserInfo info) {
        showUserInfo(info);
    }

    /** A new push URL: the SuperUtil host is read from it again. */
    public void onPushUrlUpdated() {
        host = null;
    }

    /** Leaving: pending gift playback, the popup and the room state go. */
    public void clear() {
        // Drops queued play and check messages so that no gift starts after the room is left.
        giftHandler.removeCallbacksAndMessages(null);
        dismissPopup();
        // cusActLayout is non-null only after initViews, so resetRoomState runs only for a room
        // whose views were built.
        if (cusActLayout != null) {
            resetRoomState();
        }
    }

    /** onDestroy: undoes initViews' receiver (only if the room was started) and the activity panel. */
    public void release() {
        if (receiverMgr != null) {
            onDestroyCleanup();
        }
        WebHuoDongWrap.release();
    }


    /**
     * Starts empty and is overwritten in showUserInfo. initViews hands it to chatView and
     * initListeners to shareDialog.
     */
    private String nickName = "";

    UserInfo userInfo;

    /**
     * Parses user_id and photo_num with valueOf, which throws on non-numeric data. A photo number
     * of 1 shows the bundled avatar; any other value loads the small avatar from the image server.
     */
    public void showUserInfo(final UserInfo userInfo) {
        nickName = AppUtils.getAppName(activityRef.get());
        this.userInfo = userInfo;
        long userId = Long.valueOf(userInfo.data.user_id);
        final int userPhotoNum = Integer.valueOf(userInfo.data.photo_num);
        String nm = userInfo.data.nick_nm;

        // One card is created and reused. setParams is called again on each update, and the avatar
        // click shows the card.
        if (userPopup == null) {
            userPopup = UserPopupWnd.newInstance();
        }

        userPopup.setParams(activityRef.get(), userInfo, false, null, false, 1);

        String strUrl = "http://img.media.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(userId, userPhotoNum);
        UtilLog.info("strUrl==", strUrl);
        if (userPhotoNum == 1) {
            avatarImage.setImageResource(R.drawable.avatar_lose1);
        } else {
            ImageLoader.getInstance().displayImage(strUrl, avatarImage);
        }

        // The nickname from the data replaces the app name set at the top of this method, and it
        // is pushed to the share dialog when one exists.
        nickName = userInfo.data.nick_nm;
        if (shareDialog != null) {
            shareDialog.setNickName(nickName);
        }
        anchorNameText.setText(userInfo.data.nick_nm);

    }

    /**
     * Clicks the talk button through onClick so that the send view opens first. The quote is set
     * only if the send panel is visible after that.
     */
    public void sendChatMessage(long userId, String messgae) {
        talkButton.performClick();
        ChatViewSend send = chatView.getChatSender();
        if (send != null) {
            if (send.isPanelVisible()) {
                send.setQuote(userId, messgae);
            }
        }
    }

    /**
     * Type 1 marks a No1 gift and 0 any other big gift. Both avatars and, when it is missing, the
     * big-gift config load independently, and each completion calls queueGift. A failed config
     * load is only logged.
     */
    public void playGiftNode(final Cocos2dxHelper.PlayNode playNode) {
        final int type = playNode.getZhiboGift().isNO1Gift() ? 1 : 0;
        // Installs playListener only when no listener is set. listenBigGift installs it
        // unconditionally.
        if (Cocos2dxHelper.getIPlayListner() == null) {
            Cocos2dxHelper.setOnPlayListner(playListener);
        }

        loadUserHead(playNode.getGiftInfo().getTid(), playNode.getGiftInfo().getTpnum(), new LookRoomFloatWnd.IGetUserHeadLisnter() {
            @Override
            public void onHeadReady(String filePath) {
                playNode.setrUserHeadPath(filePath);
                queueGift(playNode, type);
            }
        });

        loadUserHead(playNode.getGiftInfo().getFid(), playNode.getGiftInfo().getFpnum(), new LookRoomFloatWnd.IGetUserHeadLisnter() {
            @Override
            public void onHeadReady(String filePath) {
                playNode.setsUserHeadPath(filePath);
                queueGift(playNode, type);
            }
        });

        if (playNode.getZhiboGift().getBigGift() == null) {
            ZhiboGiftDialog.loadBigGift(playNode.getZhiboGift(), new ZhiboGiftDialog.IGetBigGift() {
                @Override
                public void onResult(boolean success, String msg) {
                    if (success) {
                        queueGift(playNode, type);
                    } else {
                        UtilLog.error("MyBroadcastReceiver", msg);
                    }
                }
            });
        }
    }

    /**
     * Acts only once the room has been entered and isFinish is true. It leaves the room, then
     * finishes the activity 2 s later through finishHandler. listenQuitRoom cancels that delayed
     * finish if the end-of-live data arrives first.
     */
    public void stopSpeak(boolean isFinish) {
        UtilLog.info("EndSpeak", "开始");
        if (activityRef.get().isEnterRoom()) {
            UtilLog.info("EndSpeak", "StopSpeak End");
            if (isFinish) {
                LogicCenter.getInstance().leaveRoom();
                finishHandler.sendEmptyMessageDelayed(2000, 2000);
            }

        }

    }

    public ViewStub getLastGiftStub() {
        return lastGiftStub;
    }

    public void showPopup(View parent) {
        if (popupWindow == null) {
            prepareDialog();
            // The back handler finishes at once while the room is not entered yet. Inside the room
            // it asks before quitting, unless the chat send view is showing, in which case back
            // does nothing here.
            popupWindow = ZhiBoPopupWindows.showDialog(viewPager, parent, new ZhiBoPopupWindows.IListener() {
                @Override
                public boolean onBack() {
                    if (!activityRef.get().isEnterRoom()) {
                        activityRef.get().finish();
                    } else if (!chatView.isSendViewShowing()) {
                        confirmQuitRoom(activityRef.get());
                    }
                    return false;
                }
            });
        } else {
            popupWindow.show();
        }
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void listenGiftDialogRefresh() {
        // On every balance change the gift panel re-reads the account, if it exists.
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_BALANCE_UMONEY, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                if (giftDialog != null) {
                    giftDialog.refreshAccount();
                }
            }
        });
    }

    public void listenSystemNote() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsSystemNote.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                CrsSystemNote note = ((CrsSystemNote) data);
                // Only type 0 notes are shown from this message; other types are ignored here.
                if (note.getType() == 0) {
                    systemNoteControl.addNote(note);
                }
            }
        });
    }

    /**
     * Types 1 to 4 and 6 are shown as notes, and type 3 with subtype 100 also marks the duobao
     * tab. Types 100 to 102 update the duobao panel. Every duobao step is skipped on channels
     * where the feature is shielded, and unknown types are ignored.
     */
    public void listenSystemNoteNew() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsSystemNoteNew.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                CrsSystemNoteNew note = ((CrsSystemNoteNew) data);
                DuobaoInfo_100 mDuobaoInfo100;
                DuobaoInfo_101 mDuobaoInfo101;
                DuobaoInfo_102 mDuobaoInfo102;
                List<DuoBaoEntity> duobaoList;

                switch (note.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        systemNoteControl.addNote(note);
                        if (note.getType() == 3 && note.getSubtype() == 100) {
                            if (!DuobaoShiledUtils.isShieldedChannel(context)) {
                                cusActLayout.addAnimState();
                            }
                        }
                        break;
                    case 100:
                        if (!DuobaoShiledUtils.isShieldedChannel(context)) {
                            mDuobaoInfo100 = note.getmDuobaoInfo100();
                            int DuobaoId100 = mDuobaoInfo100.getDuobaoId100();
                            boolean isDuobaoZhubo = false;
                            if (cusActLayout != null) {
                                duobaoList = cusActLayout.getDuobaoEntitys();
                                for (DuoBaoEntity duoBaoEntity : duobaoList) {
                                    // The draw id is compared as text against each entry's id, so
                                    // the draw id 42 matches an entry whose id is "42".
                                    if (duoBaoEntity.getId().equals(DuobaoId100 + "")) {
                                        isDuobaoZhubo = true;
                                    }
                                }
                            }
                            if (isDuobaoZhubo) {
                                cusActLayout.addAnimState();
                                // On a match, %name in the draw message is replaced with
                                // DuobaoAdapter.nickName before the note is shown.
                                note.setContent(mDuobaoInfo100.getMsg().replace("%name", DuobaoAdapter.nickName));
                                systemNoteControl.addNote(note);
                                cusActLayout.resetDuobaoProgress();
                                cusActLayout.refreshDuobao(true);
                            }
                            UtilLog.info("duobao", "收到夺宝开奖【100】=" + mDuobaoInfo100.getMsg());
                            // The panel is updated whether or not the draw matched one of its
                            // entries.
                            cusActLayout.updateDuobao(false, true);
                        }
                        break;
                    case 101:
                        if (!DuobaoShiledUtils.isShieldedChannel(context)) {
                            mDuobaoInfo101 = note.getmDuobaoInfo101();
                            cusActLayout.setDuobaoJindu(mDuobaoInfo101);
                            UtilLog.info("duobao", "收到夺宝进度【101】=" + mDuobaoInfo101.getProgress());
                            cusActLayout.updateDuobao(false, false);
                        }
                        break;
                    case 102:
                        if (!DuobaoShiledUtils.isShieldedChannel(context)) {
                            mDuobaoInfo102 = note.getmDuobaoInfo102();
                            cusActLayout.setDuobaoPiao(mDuobaoInfo102);
                            UtilLog.info("duobao", "收到夺宝票数【102】=" + mDuobaoInfo102.getNum());
                            cusActLayout.updateDuobao(false, false);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Undoes what initViews registered; release calls it only when receiverMgr is set.
     */
    public void onDestroyCleanup() {
        context.unregisterReceiver(receiverMgr);
        cusActLayout.pauseDb();
        cusActLayout.stopTuijianVideo();
    }

    /**
     * A missing family id, or one equal to "0", clears the recommend tab. Otherwise the family id
     * is set, and the recommend tab is pointed at the local user when the local user is already
     * the recommended anchor, or fetched and shown when not. Integer.valueOf on the id throws for
     * values that do not fit an int.
     */
    public void refreshFamily() {

        String fidString = AcacheCustomLocal.getFamilyId(context);
        if (fidString == null || "0".equals(fidString)) {
            UtilLog.info("tuijian", "【没有家族】");
            cusActLayout.setTuijianZhubo(0L);
            cusActLayout.setTuijianVisiable(View.GONE);
            cusActLayout.setFamilyId(0L);
            if (activityRef.get() != null) {
            }
        } else {
            if (activityRef.get() != null) {
            }
            cusActLayout.setFamilyId(Long.valueOf(fidString));
            if (AppKernelManager.localUser.getAiUserId() == cusActLayout.getTuijianZhuboId()) {
                UtilLog.info("tuijian", "主播和推荐主播【相同】");
                if (cusActLayout != null) {
                    cusActLayout.setTuijianZhubo(AppKernelManager.localUser.getAiUserId());
                }
            } else {
                UtilLog.info("tuijian", "主播和推荐主播【不相同】");
                UtilLog.info("tuijian", "【去拉取推荐主播信息】");
                cusActLayout.fetchTuijian(Long.valueOf(fidString));
                cusActLayout.setTuijianVisiable(View.VISIBLE);
                cusActLayout.loadTuijianInfo(activityRef.get(), Integer.valueOf(fidString), false);
            }
        }

        cusActLayout.setActivity(activityRef.get());
        cusActLayout.setDuobaoVisiable(View.GONE);
        // The duobao tab stays hidden here and is only refreshed when the switch allows it.
        if (UtilSwitch.getInstance().isDuoBaoVisible()) {
            cusActLayout.updateDuobao(true, false);
        }

    }

    /**
     * Clears the recommend tab and family id, releases the panel and empties the audience row.
     */
    public void resetRoomState() {
        cusActLayout.setTuijianZhubo(0L);
        cusActLayout.setTuijianVisiable(View.GONE);
        cusActLayout.setFamilyId(0L);
        cusActLayout.release();

        userAdapter.clearAll();
    }

    public void initUserList() {
        userAdapter = new UserRecyclerAdapter(activityRef.get());
        userRecycler = (RecyclerView) findView(R.id.recyclerview_tou);
        LinearLayoutManager manager = new LinearLayoutManager(activityRef.get());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecycler.setLayoutManager(manager);
        userRecycler.setAdapter(userAdapter);

        // Tapping an audience avatar opens a new user card for that user.
        userAdapter.setItemListener(new UserRecyclerAdapter.IItemListener() {

            @Override
            public void onItemClick(UserLiveInRoom userData) {
                final UserPopupWnd userPopup = new UserPopupWnd();
                userPopup.showForRoomUser(activityRef.get(), userData, true, null,
                        false);
            }
        });

        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_USERENTER, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, final Object data) {
                // A true result carries the full audience array and a false result a single
                // joining user.
                if (bResult) {
                    UserLiveInRoom[] arrsUser = (UserLiveInRoom[]) data;
                    List<UserLiveInRoom> users = new ArrayList<UserLiveInRoom>();
                    users.addAll(Arrays.asList(arrsUser));
                    Iterator<UserLiveInRoom> iterator = users.iterator();
                    while (iterator.hasNext()) {
                        UserLiveInRoom userLiveInRoom = iterator.next();
                        // Entries whose id equals the room id are dropped from the row. The local
                        // user's entry is kept, and its forbid flag is copied to the local user.
                        if (userLiveInRoom.getUserId() == LogicCenter.getInstance().getRoomId()) {
                            iterator.remove();
                        }
                        if (AppKernelManager.localUser.getAiUserId() == userLiveInRoom.getUserId()) {
                            AppKernelManager.localUser.setGad(userLiveInRoom.isForbit());
                        }
                    }
                    userAdapter.setRooms(users);
                    userRecycler.smoothScrollToPosition(0);
                } else {
                    UserLiveInRoom user = (UserLiveInRoom) data;
                    long userId = user.getUserId();
                    if (AppKernelManager.localUser.getAiUserId() == user.getUserId()) {
                        AppKernelManager.localUser.setGad(user.isForbit());
                    } else {
                        // Robot users join the row but add no enter line to the chat.
                        if (!user.isRobot()) {
                            InfoMsg msg = new InfoMsg((byte) 0, user.getUserId(), 0l, "", "", activityRef.get().getResources().getString(R.string.user_enter_room));
                            msg.setIsIfEnterRoom(true);
                            chatView.appendChatMsg(msg);
                        }
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) userRecycler.getLayoutManager();
                    int first = manager.findFirstVisibleItemPosition();
                    int position = userAdapter.insertRoom(user);
                    // The row scrolls back only when it was already at its start and the new user
                    // was inserted at position 0, so a user scrolled further along is not pulled
                    // back.
                    if (first == 0 && position == 0) {
                        userRecycler.smoothScrollToPosition(0);
                    }
                    updateTop3(user);
                }
            }
        });

        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_USERLEAVE, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, final Object data) {
                // The leaving id removes the adapter row and the room-map entry. Any exception is
                // printed and the rest of the callback is skipped.
                long mUserID = (long) data;
                try {
                    UserLiveInRoom user = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(mUserID);
                    userAdapter.removeRoom(user);
                    AppKernelManager.localUser.getInfoRoom().getUserLiveMap().remove(mUserID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void listenUserCount() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsUserCount.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                CrsUserCount ret = (CrsUserCount) data;

                // Counts for other anchors are ignored, and the count is shown as plain text.
                if (ret.getAnchorid() == LogicCenter.getInstance().getRoomId()) {
                    onlineCountText.setText("" + ret.getCount());
                }
            }
        });
    }

    //点赞
    public void listenLike() {

        // Every like adds a floating icon. A chat line (type -3) is added only when UserLikeInfo
        // has no earlier like from that id.
        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_ONSENDLIKE, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                if (likeLayout != null) {
                    likeLayout.addLikeIcon();

                    long id = (long) data;
                    if (!UserLikeInfo.getInst().isHasLike(id)) {
                        InfoMsg msg = new InfoMsg((byte) -3, id, 0L, "", "", activityRef.get().getResources().getString(R.string.dianliang));
                        chatView.appendChatMsg(msg);
                    }

                }
            }
        });


    }

    /**
     * The money-change listener reads the balance string under the key "m" and passes it to
     * updateMoney.
     */
    public void initFengCaiAnimation() {
        fengCaiAnim = new FengCaiAni(context.getApplicationContext(), (FrameLayout) findView(R.id.fl_cainum));

        LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_ANCHOR_MONEY_CHANGE, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {

                String balance = ((Bundle) data).getString("m");
                updateMoney(balance);
            }
        });
    }

    /**
     * When the live ends, any pending delayed finish is cancelled and the room is stopped. The
     * live totals are passed under short keys, with self set to true, to ZhiboQuitActivity before
     * the popup is dismissed and the activity finishes.
     */
    public void listenQuitRoom() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsAnchorLiveData.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {

                finishHandler.removeCallbacksAndMessages(null);
                CrsAnchorLiveData pLiveDate = (CrsAnchorLiveData) data;
                Bundle bundle = new Bundle();
                LogicCenter.getInstance().stopRoom();
                bundle.putString("a", pLiveDate.getAudience());
                bundle.putString("m", pLiveDate.getM());
                bundle.putString("f", pLiveDate.getNewfans());
                bundle.putInt("t", pLiveDate.getActivetime());
                bundle.putString("s", pLiveDate.getShowtimes());
                bundle.putString("l", pLiveDate.getLiketimes());
                bundle.putBoolean("self", true);
                Intent intent = new Intent(activityRef.get(), ZhiboQuitActivity.class);
                intent.putExtras(bundle);
                activityRef.get().startActivity(intent);
                dismissPopup();
                activityRef.get().finish();

            }
        });
    }


    /**
     * Any exception thrown by a button action is printed and swallowed.
     */
    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.iv_zhibo_close:
                    confirmQuitRoom(activityRef.get());
                    break;
                case R.id.iv_close:
                    activityRef.get().finish();
                    break;
                case R.id.iv_mtou:
                    if (userPopup != null) {
                        userPopup.showDialog(false, userInfo);
                    }
                    break;
                case R.id.iv_zhibo_charts_in:
                    // The contribution page opens only with a network connection, and its address
                    // carries the current room id.
                    if (UtilNet.isConnected(activityRef.get()) == true) {

                        RoomHuoDongDialog zhiboactivitydialog = new RoomHuoDongDialog(activityRef.get(), R.style.MyphotoDialog, "http://app.media.example/frontend/web/index.php?r=list/contribution&user_id=" + LogicCenter.getInstance().getRoomId());
                        zhiboactivitydialog.showDialog();
                    } else {

                        ZhiboUIUtils.showShortToast(MyApplication.application, activityRef.get().getResources().getString(R.string.netword_error));
                    }
                    break;

                case R.id.iv_zhibo_set:
                    showToolBarDialog();

                    break;
                case R.id.ll_play_receive:
                    if (UtilNet.isConnected(activityRef.get()) == true) {
                        contributionDialog = new GongxianbangDialog(activityRef.get(), R.style.TransDialog);
                        contributionDialog.loadAndShow();
                    } else {
                        ZhiboUIUtils.showShortToast(MyApplication.application, activityRef.get().getResources().getString(R.string.netword_error));
                    }
                    break;
                case R.id.iv_zhibo_talk_zhu:
                    chatView.initSendView(rootLayout, (ViewStub) rootLayout.findViewById(R.id.chatview_send_view_viewstub), chatDraft);

                    break;
                case R.id.iv_zhibo_share_zhu:
                    shareDialog.showShareDialog(AppKernelManager.localUser.getAiUserId(),
                            AppKernelManager.localUser.getAiUserId(), false, null);

                    break;
                case R.id.iv_zhibo_yuyin:
                    activityRef.get().getPublisher().toggleMute();
                    // The icon follows the publisher's mute state after the toggle: off when
                    // muted, on when not.
                    int id = activityRef.get().getPublisher().isMuted() ? R.drawable.room_mic_off : R.drawable.room_mic_on;
                    voiceButton.setImageResource(id);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ZhiboGiftDialog getGiftDialog() {
        return giftDialog;
    }

    public void listenSuperDanmu() {
        // Each super-danmu message goes straight to the danmu view.
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsSuperDanmuBroadcast.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                CrsSuperDanmuBroadcast ret = (CrsSuperDanmuBroadcast) data;
                danmuContent.addDanmu(ret);
            }
        });
    }

    //播放大礼物或者房间内聊消息
    public void listenChatAndGift() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsPCHuTongMsgBroadcast.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                CrsPCHuTongMsgBroadcast ret = (CrsPCHuTongMsgBroadcast) data;
                if (ret.getSource() != 1) {
                    return;
                }
                if (ret.getDestuid() == 0) {
                    ret.setContent("@" + ret.getAnchorname() + ":" + ret.getContent());
                }

                StringBuffer result = new StringBuffer("");
                String strValue = ret.getContent();
                ArrayList<Integer> strValueList = new ArrayList<>();
                String addressCode = ret.getMacControl();
                // The part after the first "|" holds ";"-separated entries, and the text before
                // each entry's first ":" is a hexadecimal position in the content. Without a "|"
                // the content is kept as it is.
                if (addressCode.contains("|")) {
                    String adressStr[] = addressCode.split("\\|");
                    if (adressStr != null && adressStr.length > 1) {
                        String adressCodes[] = adressStr[1].split(";");
                        for (String adressAfter : adressCodes) {
                            String adressBefores[] = adressAfter.split(":");
                            if (adressBefores.length == 0) {
                                continue;
                            }
                            try {
                                strValueList.add(Integer.valueOf(adressBefores[0], 16));
                            } catch (NumberFormatException e) {
                                UtilLog.error("MyBroadcastReceiver", e.toString());
                            }
                        }

                        if (strValueList != null && strValueList.size() > 0) {
                            boolean isFristValue = true;
                            int laststr = 0;
                            for (int str : strValueList) {
                                if (laststr == 0 && isFristValue) {
                                    laststr = -1;
                                }
                                // The character at each valid position is replaced by the
                                // placeholder text. Content "ab#cd" with one position 2 gives
                                // "ab", then the placeholder, then "cd". Positions that are not
                                // increasing, or that lie past the end, are skipped.
                                if (str <= laststr || str >= strValue.length()) {
                                    continue;
                                }
                                laststr++;
                                result.append(strValue.substring(laststr, str) + "[表情]");
                                laststr = str;
                                isFristValue = false;
                            }
                            result.append(strValue.substring((laststr + 1), strValue.length()));
                        }
                    }

                    ret.setContent(result.length() > 0 ? result.toString() : strValue);
                } else {
                    ret.setContent(strValue);
                }

                // The message is dropped when destuid is not in the room map. Otherwise an
                // @nickname: prefix is added unless the content already starts with it.
                UserLiveInRoom userInfo = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(ret.getDestuid());
                if (userInfo != null) {
                    if (!ret.getContent().startsWith("@" + userInfo.getUserNickName() + ":")) {
                        ret.setContent("@" + userInfo.getUserNickName() + ":" + ret.getContent());
                    }
                } else {
                    return;
                }

                InfoMsg message = ret.toChatMsg();
                // Chat type 0 goes to the chat list; any other type becomes a super danmu.
                if (message.getByChatType() == 0) {
                    chatView.appendChatMsg(message);
                } else {
                    danmuContent.addDanmu(ret.toSuperDanmuMsg());
                }
            }
        });


        // Only source 1 is processed. The gift notice takes the sender's name and, for receivers
        // missing from the room map, the receiver's name from URL-decoded fields; receivers in the
        // map use their room nickname. A chat line (type -4) with the counts is added only when
        // the gift effect accepts the gift.
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsPCHuTongGift.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {

                try {
                    CrsPCHuTongGift ret = (CrsPCHuTongGift) data;
                    if (ret.getSource() != 1) {
                        return;
                    }
                    InfoGiftNotify info = new InfoGiftNotify();
                    info.setAi64UserFrom(ret.getUid());
                    info.setAi64UserTo(ret.getDestuid());
                    info.setAiGiftID(ret.getPropid());
                    info.setApszGiftName(ret.getPropname());
                    info.setAiUseCount(ret.getUcount());
                    info.setAiPackMark(ret.getPackmark());
                    info.setAiPackBeginNum(ret.getPackBeginNum());
                    info.setAiPackUseNum(ret.getPackUseNum());
                    info.setAiRecvCount(ret.getRcount());
                    info.setSecret(ret.getSecret() == 1 ? true : false);
                    info.setAszFromName(URLDecoder.decode(ret.getName()));

                    UserLiveInRoom user = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(ret.getDestuid());
                    if (user != null) {
                        info.setAszDestName(user.getUserNickName());
                    } else {
                        info.setAszDestName(URLDecoder.decode(ret.getDestname()));
                    }

                    if (giftEffect.addGift(activityRef.get(), info)) {
                        String nameFrom = info.getAszFromName();
                        String nameTo = info.getAszDestName();
                        String strMsg = String.format(activityRef.get().getResources().getString(R.string.shoudao_liwu),
                                Integer.valueOf(info.getAiUseCount()), info.getApszGiftName(), Integer.valueOf(info.getAiRecvCount()));

                        InfoMsg msg = new InfoMsg((byte) -4, info.getAi64UserFrom(), info.getAi64UserTo(), activityRef.get().getResources().getString(R.string.talk_to), "",
                                strMsg);
                        msg.setStrNickName(nameFrom);
                        msg.setStrNickNameTo(nameTo);
                        msg.setGiftId(info.getAiGiftID());
                        UtilLog.info("CHAT_GIFT", "nameFrom=" + nameFrom + "&nameTo=" + nameTo + "&strMsg=" + strMsg + "&giftId=" + info.getAiGiftID());
                        chatView.appendChatMsg(msg);
                    }
                    String dest_exp = ret.getDest_exp();
                    if (!TextUtils.isEmpty(dest_exp)) {
                        try {
                            Long.valueOf(dest_exp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    UtilLog.error("MyBroadcastReceiver", e.toString());
                }
            }
        });
    }

    public ViewDanmuContent getDanmuContent() {
        return danmuContent;
    }

    /**
     * The gift config comes from the gift panel by id, and nothing is queued while the Cocos view
     * is paused. The play listener is set here unconditionally.
     */
    public void listenBigGift() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsBigGiftAndNo1.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {
                CrsBigGiftAndNo1 giftInfo = (CrsBigGiftAndNo1) data;
                ZhiboGift info = giftDialog.getGiftById(giftInfo.getGid());
                Cocos2dxHelper.PlayNode item;
                try {
                    if (!activityRef.get().getCocosWrap().isPause()) {
                        item = new Cocos2dxHelper.PlayNode(info, giftInfo, "", "", false);
                        playGiftNode(item);
                    }
                } catch (Exception e) {
                    UtilLog.error("MyBroadcastReceiver", e.toString());
                }
            }
        });
        Cocos2dxHelper.setOnPlayListner(playListener);
    }

    public void bindJniListeners() {
        listenBanNotice();
        listenUnbanNotice();
        listenKickedFromRoom();
        listenPrivateNotice();
    }

    public void setSoftInputListener() {
        if (rootLayout != null) {
            rootLayout.setSoftInputListener(new ScrollerFrameLayout.ISoftInputStateChangeListener() {
                @Override
                public void onChange(int keyBoardHeight, boolean isActive) {
                }
            });
        }
    }

    /**
     * The gift's index in the gift panel is passed on as the animation type, together with a text
     * built from the notice.
     */
    public void listenAwardProp() {
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsAwardPropNotify.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object data) {

                CrsAwardPropNotify notify = (CrsAwardPropNotify) data;
                int type = giftDialog.getGiftIndex(notify.getPropid());
                String msg = UtilSina.buildAwardText(MyApplication.application, notify);
                playAwardGift(notify.getSrcuid(), msg, type, notify);
            }
        });
    }

    /**
     * Searches only rootLayout, so views on the empty pager page are not found here.
     */
    View findView(int id) {
        return rootLayout.findViewById(id);
    }

    /**
     * Holds the activity weakly. State 0 hides the anchor id or family line, states 1 and 2 do
     * nothing, and any other state shows it. Although default is written before case 0, a state of
     * 0 still matches case 0.
     */
    private static class MyonOpenStateChangedListener implements CusActLayout.onOpenStateChangedListener {
        private WeakReference<PlayRoomActivity> activityRef = null;

        public MyonOpenStateChangedListener(PlayRoomActivity activity) {
            this.activityRef = new WeakReference<PlayRoomActivity>(activity);
        }

        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case 1:
                    break;
                case 2:
                    break;
                default:

                    if (activityRef.get() != null) {
                        activityRef.get().showAnchorIdOrFamily(true);
                    }
                    break;
                case 0:
                    if (activityRef.get() != null) {
                        activityRef.get().showAnchorIdOrFamily(false);
                    }
                    break;
            }
        }
    }

}
