/*
 * Base home screen that sets up the window and status bar, push alias, location, gift, like-image,
 * tab and start-page ad downloads, then hands layout, fragments and the popup anchor to subclasses
 * through abstract methods. onCreate starts most of this work, and onResume re-checks the user,
 * the clipboard and a cached ad jump on every return to the screen. A watchword copied to the
 * clipboard, or an anchor id cached by an ad, goes through getAnchorInfo and then checkRoomInfo,
 * which opens a room or shows a dialog depending on the type code. One MainHandler carries delayed
 * work and messages back to the main thread. It is cleared and set to null in onDestroy, so later
 * callbacks check it before posting.
 */
package cn.valratia.main;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.service.ClientInfoService;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.PlayRoomActivity;
import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboactivity.ZhiboWelcomeActivity;
import cn.valratia.zhiboreceiver.TabSwitchReceiver;
import cn.valratia.zhiboui.GuestRegisterTipDialog;
import cn.valratia.zhiboui.JiGuangNoMsgDialog;
import cn.valratia.zhiboui.SignDialog;
import cn.valratia.zhiboui.VisitorCoinDialog;
import cn.valratia.zhiboui.WatchwordDenyDialog;
import cn.valratia.zhiboui.WatchwordPassedDialog;
import cn.valratia.zhiboui.ZhiboGiftDialog;
import cn.valratia.zhiboutil.AvatarCheckTipUtil;
import cn.valratia.zhiboutil.BaiduLocationUtils;
import cn.valratia.zhiboutil.JiGuangUtil;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.player.utils.MD5;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.info.ZanImageUpdate;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.AcacheCustomLocal;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.ADSplassEntity;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.QueryUCoin;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location listener so locationResult receives the fix started by initLocation;
 * subclasses supply the layout, the fragment switching and the view the register bubble points at.
 */
public abstract class MainBaseActivity extends FragmentActivityEx implements BaiduLocationUtils.IMyBdLocationListener {
    protected FragmentManager fragmentManager;
    /**
     * Set by onBackPressed and read once in onResume, which resets the top fragment and status bar
     * and then clears the flag.
     */
    private boolean sentToBackground;
    /**
     * Both caches are obtained from ACache.get(this); cache holds the gift list, gift fetch time
     * and last process id, while persistentCache holds the ad jump anchor and ad info.
     */
    private ACache cache;
    private ACache persistentCache;
    private BaiduLocationUtils locationUtils;
    /**
     * Created in onCreate and set back to null in onDestroy, which is why scheduleRegisterTip and
     * loadUserInfo check it before posting.
     */
    private Handler handler = null;
    /**
     * User info of the anchor found by getAnchorInfo; its nickname fills the "no message" dialogs
     * in checkRoomInfo.
     */
    private UserInfo userInfo;
    private VisitorCoinDialog visitorCoinDialog;
    private GuestRegisterTipDialog guestRegisterTipDialog;
    private LiveProgressDialog progressDialog;
    /**
     * Type code for a room jump that comes from an ad; the clipboard watchword path uses 0
     * instead, and checkRoomInfo branches on these two values.
     */
    public static final int ENTER_ROOM_TYPE_FROM_AD = 1;
    //主页跳转tab的receiver
    private TabSwitchReceiver tabSwitchReceiver;
    /**
     * ACache key for the raw gift list response, compared with each new response to decide whether
     * downloaded gift files must be deleted.
     */
    public static final String GIFTCACHE = "GIFTCACHE";
    /**
     * ACache key for the time, in milliseconds as a string, at which the gift list was last
     * stored.
     */
    public static final String GET_GIFT_TIME = "GET_GIFT_TIME";
    /**
     * Evaluated in int arithmetic before widening: 1000*60*60*24*7 = 604800000, which fits an int,
     * and 604800000 / 84 = 7200000 ms, that is two hours.
     */
    public static final long TIMESPACE = 1000 * 60 * 60 * 24 * 7 / 84;
    /**
     * Only created on immersion channels, so the status bar helpers below do nothing when it is
     * null.
     */
    private ImmersionBar immersionBar;
    private UtilSharedP sharedP;
    private WatchwordPassedDialog watchwordPassedDialog;
    private WatchwordDenyDialog watchwordDenyDialog;
    /**
     * Anchor parsed by checkRoomInfo; the watchword confirm button later sends it to
     * LookRoomActivity, and it is set to null whenever the anchor is hidden or not found.
     */
    private ZhuboInfo.AnchorInfo anchorInfo;
    private HttpUtils httpUtils;
    /**
     * Handle returned by ZhiboContext.request for the most recent room type query.
     */
    private HttpHandler<String> requestHandler;

    /**
     * Receives the push alias result while holding the activity only weakly, so a pending callback
     * does not keep a destroyed activity alive.
     */
    private static class MyTagAliasCallback implements TagAliasCallback {
        WeakReference<MainBaseActivity> activityRef;

        public MyTagAliasCallback(WeakReference<MainBaseActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            Log.d("alias", "set alias result is" + responseCode);
            // On 6002 the alias is retried later; on 0 the callback is dropped, so later alias
            // messages pass a null callback.
            switch (responseCode) {
                case 6002:
                    // If the weak reference has already been cleared, get() returns null and the
                    // resulting exception is swallowed here, so the retry is simply skipped.
                    try {
                        // 延迟 60 秒来调用 Handler 设置别名
                        if (JiGuangUtil.isNetworkConnected(activityRef.get().getApplicationContext())) {
                            // Posts a what=1 message carrying the same alias after 60000 ms;
                            // MainHandler turns it into another setAlias call using this same
                            // callback, so retries repeat until a non-6002 result or no network.
                            activityRef.get().getHandler().sendMessageDelayed(activityRef.get().getHandler().obtainMessage(1, alias), 1000 * 60);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 0:
                    try {

                        // Once the alias is set, the field is cleared so this callback is no
                        // longer handed to later alias requests.
                        activityRef.get().aliasCallback = null;
                    } catch (Exception e) {

                    }
                    break;

            }
        }
    }

    /**
     * Passed to setAlias through getAliasCallback; created in onCreate before the first alias
     * message is sent.
     */
    private TagAliasCallback aliasCallback = null;
    /**
     * Static with a weak reference so queued delayed messages do not retain the activity.
     */
    private static class MainHandler extends Handler {
        WeakReference<MainBaseActivity> activityRef;

        public MainHandler(WeakReference<MainBaseActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what=1 sets the push alias to msg.obj converted to a string (the local user id
                // sent from onCreate, or the alias re-sent by the retry).
                case 1:

                    JPushInterface.setAlias(activityRef.get(), msg.obj + "", activityRef.get().getAliasCallback());
                    break;
                // what=2 carries the UserInfo loaded by loadUserInfo and shows the avatar review
                // tip on the main thread.
                case 2:
                    AvatarCheckTipUtil.showAvatarCheckTip(activityRef.get(), (UserInfo) msg.obj);
                    break;

            }
        }
    }

    public TagAliasCallback getAliasCallback() {
        return aliasCallback;
    }

    /**
     * The location permission is requested once the window is attached, not in onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //权限回调
        AndPermission.with(MainBaseActivity.this)
                .requestCode(1002)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(MainBaseActivity.this, rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Request code 1002 matches the code used for this request, so only this
                        // grant starts location.
                        if (requestCode == 1002) {
                            initLocation(MainBaseActivity.this);
                        }

                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // If permission is denied, the city is set to a fixed string resource
                        // instead of a located city.
                        AppKernelManager.localUser.setMacCity(getResources().getString(R.string.huoxing));

                    }
                })
                .start();

    }

    /**
     * Uses the application context, which lives longer than the activity, for the location helper.
     * A new fix starts only if none was recorded before; otherwise the stored city is just logged.
     */
    private void initLocation(Context context) {
        locationUtils = BaiduLocationUtils.getInstance(context.getApplicationContext());
        if (!locationUtils.hasLocated()) {
            locationUtils.setLocationListener(this);
            locationUtils.startLocation();

        } else {
            UtilLog.info("dingwei", AppKernelManager.localUser.getMacCity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Other activities are cleared before this one is set up, so the home screen starts as the
        // only tracked activity.
        ActivityManagerEx.clearActivities();
        super.onCreate(savedInstanceState);
        ClientInfoService.intentToStart(this.getApplicationContext());
        cache = ACache.get(this);
        persistentCache = ACache.get(this);
        // Window features must be requested before setContentView adds content, which is why both
        // branches run here first.
        if (ChannelUtil.isImmersionChannel(this)) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            // 去除标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity的标题栏
            ImmerseStatusBar.setStatusBarColor(this, R.color.transparent);
        }
        // The layout comes from the subclass; initVars, called a few lines below, can therefore
        // rely on its views being inflated.
        setContentView(getLayoutId());
        if (ChannelUtil.isImmersionChannel(this)) {
            immersionBar = ImmersionBar.with(this).transparentStatusBar();
            if (ChannelUtil.isImmersionChannel(this)) {
                immersionBar.statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white);
            }
            immersionBar.init();
        }
        sharedP =new UtilSharedP(this);
        handler = new MainHandler(new WeakReference<MainBaseActivity>(this));
        aliasCallback = new MyTagAliasCallback(new WeakReference<MainBaseActivity>(this));
        fragmentManager = getSupportFragmentManager();
        // Status bar height read by reflection; -1 if that lookup fails.
        statusBarHeight = getStatusHeight(this);
        UtilLog.info(" MainBaseActivity", "状态栏高度=" + statusBarHeight);
        initVars();
        // If the image loader is not initialised (for example after the process was recreated),
        // the application restores its global setup first.
        if (!ImageLoader.getInstance().isInited()) {
            MyApplication.application.reStoreGloble();
        }

        LogicCenter.createInstance();
        // The local user is loaded here if absent; loadTabConfig and the alias message below read
        // its id and token.
        if (AppKernelManager.localUser == null) {
            LogicCenter.getInstance().loadLocalUser(MyApplication.application);
        }
        loadTabConfig();

        // Sends what=1 with the user id, which MainHandler turns into a push alias registration.
        if(AppKernelManager.localUser!=null)
             handler.sendMessage(handler.obtainMessage(1,AppKernelManager.localUser.getAiUserId()));

        if(null != AppKernelManager.localUser){
	        UserSet.instatnce().loadAcount(MainBaseActivity.this);
	        // Fetches the user level asynchronously and stores it on the local user when it
	        // arrives.
	        UserSet.instatnce().loadUserLevel(this,AppKernelManager.localUser.getAiUserId(),new UserSet.IUserLevellisnter(){
	
	            @Override
	            public void onSuc(UserLevelInfo info){
	                AppKernelManager.localUser.setUserLevelInfo(info);
	            }
	        },false);
        }
        // Index 1 is the first fragment shown; onResume shows it again after the app returns from
        // the background.
        showFragment(1);
        BitmapUtil.setBlurDirectory(Settings.userHeadCacheDir);
        // 检查静默登录开关
        showUtilSwitchSignedDia();
        // One second later, shows the update dialog unless the activity is finishing, then checks
        // the gift cache; onDestroy removes this runnable if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    MyApplication.application.showUpdateDialog(MainBaseActivity.this);
                // 检查礼物有效期
                checkGiftCacheExpiry();
            }
        }, 1000);
        // Gson is assigned here, before loadZanImage, whose response callback and the coin query
        // parse with it.
        gson = new Gson();
        loadZanImage();
        // The receiver keeps only a weak reference to the activity; it listens for the
        // "game.center.jump" action at the highest priority and is unregistered in onDestroy.
        tabSwitchReceiver = new TabSwitchReceiver(new WeakReference<MainBaseActivity>(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction("game.center.jump"); //只有持有相同的action的接受者才能接收此广播
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(tabSwitchReceiver, filter);

        loadStartPageAd();

    }

    /**
     * Parses an HTTP date header in the RFC 1123 layout; Locale.US makes the English day and month
     * names parse on any device locale, and the GMT zone matches the header. Returns 0 if parsing
     * fails.
     */
    private long parseHttpDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        long time = 0;
        try {
            date = format.parse(strDate);
            time = date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return time;
    }

    /**
     * Parses a day string into the epoch milliseconds of its midnight in the device's default time
     * zone.
     */
    private long parseDayDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private Gson gson;

    /**
     * 从网上获取点赞图片
     */
    private void loadZanImage() {
        // Downloads like-animation image info and applies it only while the server's own clock
        // falls inside the advertised date range.
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://stream.example/list/activity/likes.json";
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The server's Date header serves as the reference time, so the device clock
                // setting does not affect the range check.
                Header dateHeader = responseInfo.getFirstHeader("Date");//服务器的请求时间(参考时间)
                if (dateHeader != null) {
                    try {
                        long refTime = parseHttpDate(dateHeader.getValue());
                        ZanImageUpdate webImageInfo = gson.fromJson(responseInfo.result, ZanImageUpdate.class);
                        if (webImageInfo != null) {
                            long start = parseDayDate(webImageInfo.dt_start);
                            long end = parseDayDate(webImageInfo.dt_end);
                            // The range check is inclusive, and a start or end of 0 counts as
                            // unusable. Because end is the midnight that begins the end day, a
                            // reference time later on that day falls outside the range.
                            if (start != 0 && end != 0 && start <= refTime && refTime <= end) {
                                AppKernelManager.localUser.setZanInfo(webImageInfo);//设置从网上获取的点赞动画图片信息
                                List<ZanImageUpdate.ImageInfo> imgUrl = webImageInfo.imgUrl;
                                // Image i is stored under the gift cache directory as
                                // res/imageZanFormWeb followed by i, so the first image goes to
                                // imageZanFormWeb0.
                                for (int i = 0; i < imgUrl.size(); i++) {
                                    String name = imgUrl.get(i).url;
                                    downloadCaringImage(name, Settings.giftCacheDir + "/res/imageZanFormWeb" + i);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
    }

    /**
     * Each call starts its own thread, so the blocking download stays off the main thread; picName
     * is appended to a fixed image base address.
     */
    protected void downloadCaringImage(String picName, String path) {
        final String url = "http://img.stream.example/pic/caring/" + picName;
        final String savepath = path;
        Thread t = new Thread() {
            @Override
            public void run() {
                BitmapUtil.downloadToFile(url, savepath);
            }
        };
        t.start();
    }

    /**
     * Layout resource id set as content in onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * 检查归档礼物缓存文件是否过期
     */
    private void checkGiftCacheExpiry() {
        // A missing timestamp is treated as "0", that is, as if the gift list had never been
        // fetched.
        String timeStamp = cache.getAsString(GET_GIFT_TIME);
        long cacheTime = Long.parseLong(TextUtils.isEmpty(timeStamp) ? "0" : timeStamp);
        if (System.currentTimeMillis() - cacheTime < TIMESPACE) {
        }
        // initGiftInfo fetches the gift list and, on a successful parse, writes a new timestamp
        // under GET_GIFT_TIME.
        initGiftInfo();
    }

    /**
     * Anchor id read from the ad jump cache; empty means there is no pending jump.
     */
    private String jumpAnchorId = "";

    /**
     * 广告跳转直播
     *
     * @param type:按进入房间的方式
     */
    public void checkFromAdToLookroom(final int type) {
        // The cached id is cleared as soon as it is read, so each stored ad jump is handled once
        // even though onResume calls this every time.
        jumpAnchorId = persistentCache.getAsString("JUMP_ANCHOR_CACHE");
        persistentCache.put("JUMP_ANCHOR_CACHE", "");
        //广告跳转互动直播
        if (!TextUtils.isEmpty(jumpAnchorId)) {
            // The anchor lookup waits one second while the progress dialog shows; the
            // getAnchorInfo and checkRoomInfo callbacks dismiss the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAnchorInfo(jumpAnchorId, type);
                }
            }, 1000);

            // The progress dialog is created once and reused for later jumps.
            if (progressDialog == null) {
                progressDialog = new LiveProgressDialog(this);
            }
            progressDialog.show();
        }


    }


    @Override
    public void updateLocation() {
    }

    /**
     * 检查礼物数据
     */
    public void initGiftInfo() {
        // Requests the gift list; parseGiftList fills temp and reports whether the response is
        // usable, and only then does the cache get updated.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://stream.example/list/props/gift_list?ver=3.0", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                UtilLog.info("livegifts", "error=" + e + "-->msg=" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.info("livegifts", "礼物直播=" + responseInfo.result);
                ArrayList<List<ZhiboGift>> temp = new ArrayList<List<ZhiboGift>>();
                if (ZhiboGiftDialog.parseGiftList(MainBaseActivity.this, responseInfo.result, temp)) {
                    // 如果直播缓存和网络不同步,则清空缓存文件
                    String old = cache.getAsString(GIFTCACHE);
                    // When a previous list exists and differs from the new one, every plain file
                    // directly inside the gift cache directory is deleted so stale gift assets are
                    // fetched again; subdirectories are left alone.
                    if (!TextUtils.isEmpty(old) && !old.equals(responseInfo.result)) {
                        File dir = new File(Settings.giftCacheDir);
                        if (dir.isDirectory()) {
                            File[] giftFiles = dir.listFiles();
                            for (File f : giftFiles) {
                                if (f.isFile()) f.delete();
                            }
                        }
                    }
                    // The raw response and the current time are stored together, so the timestamp
                    // always marks the list now in GIFTCACHE.
                    cache.put(GIFTCACHE, responseInfo.result);

                    long timeStamp = System.currentTimeMillis();
                    cache.put(GET_GIFT_TIME, timeStamp + "");
                }
            }
        });
    }

    /**
     * Request code 102; onActivityResult forwards results to the dialogs' login helpers.
     */
    public void invokeLogin() {
        Intent intent = new Intent(this, ZhiboWelcomeActivity.class);
        ZhiboUIUtils.startActivityForResultWithAnim(this, 102, intent, R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public abstract void initVars();

    /**
     * Subclass switches the visible fragment; index 1 is used on start and on return from the
     * background.
     */
    public abstract void showFragment(int index);

    public abstract void jumpToHomePage(String typeName);

    /**
     * Guests without a chosen sign-in type get the register prompt instead of going live.
     * Signed-in users pass an avatar review check, then the camera and audio permission request,
     * then a login cache check before PlayRoomActivity opens.
     */
    protected void onStartLiveClick() {
        if (SignInOut.getInstance().isSignTypeUnset()) {
            if (guestRegisterTipDialog == null) {
                guestRegisterTipDialog = GuestRegisterTipDialog.newInstance();
            }
            guestRegisterTipDialog.setTitle(getString(R.string.guest_title1));
            guestRegisterTipDialog.setTipContent(getString(R.string.guest_content_tip4));
            guestRegisterTipDialog.setGuest(false);
            guestRegisterTipDialog.show(getFragmentManager(), "GUESTREGISTERTIP.DIALOG");
        } else {
            // After a new avatar the kernel is marked not ready; if the review tip is shown, going
            // live stops here.
            if (AppKernelManager.localUser.isHeadNeadToReload()) {
                AppKernelManager.setKernelReady(false);
                // 更新头像后 如果没通过审核
                if (AvatarCheckTipUtil.showAvatarCheckTip(this, UserSet.instatnce().getUserInfoById(AppKernelManager.localUser.getAiUserId()))) {
                    return;
                }
            }
            AndPermission.with(this)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .requestCode(1003)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(MainBaseActivity.this, rationale)
                                    .show();
                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {

                            // 1003 matches the request code above. An empty or missing login cache
                            // shows a re-login notice; otherwise the live room opens.
                            if (requestCode == 1003) {
                                if (AcacheCustomLocal.getLoginCache(MainBaseActivity.this) == null
                                        || "".equals(AcacheCustomLocal.getLoginCache(MainBaseActivity.this))) {
                                    Intent intent1 = new Intent(MainBaseActivity.this, ZhiboLoginActivity.class);
                                    CustomDialogUtil.showDialog(MainBaseActivity.this, getResources().getString(R.string.tishi), getResources().getString(R.string.restart_log),
                                            getResources().getString(R.string.queding), null, new CustomDialogUtil.CustomDlgOnClick() {
                                                @Override
                                                public void OnClick(boolean rightBtnClick) {
                                                    CustomDialogUtil.setShowing(false);
                                                }
                                            }, false);
                                } else {

                                    Intent intent = new Intent(MainBaseActivity.this, PlayRoomActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.zhibo_dialog_enter, R.anim.zhibo_dialog_exit);
                                }

                            }

                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            // Any denial of camera or audio only shows a toast; no room is opened.
                            ZhiboUIUtils.showShortToast(getApplicationContext(), getString(R.string.no_camear_permission));
                        }
                    })
                    .start();

        }
    }

    /**
     * Back does not finish the home activity; it moves the task to the background and marks the
     * flag read in onResume.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(false);
        sentToBackground = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login started from either guest dialog returns here, and each existing dialog's login
        // helper receives the result.
        if (visitorCoinDialog != null) {
            visitorCoinDialog.getLoginUtil().onActivityResult(MainBaseActivity.this, requestCode, resultCode, data);
        }
        if (guestRegisterTipDialog != null) {
            guestRegisterTipDialog.getLoginUtil().onActivityResult(MainBaseActivity.this, requestCode, resultCode, data);
        }
    }

    /**
     * 定时注册提示
     */
    private void scheduleRegisterTip() {
        // After onDestroy the handler is null and the bubble is not scheduled.
        if (handler == null) return;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second after scheduling, the bubble is shown above the view the subclass
                // returns.
                showRegisterPopupWnd(MainBaseActivity.this, getPopupAnchorView());
            }
        }, 1000);
    }

    /**
     * 注册提示tip提示气泡
     */
    public void showRegisterPopupWnd(final Context context, View view) {
        // Builds a bubble that opens the login flow when tapped and closes when tapped outside.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_guest_register_tip, null);
        TextView registerView = (TextView) contentView.findViewById(R.id.tv_register_tip);
        //spanableInfo这个对象就是设置给指定位置textview不同的属性
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(registerView.getText().toString());
        // Colors the last two characters of the tip text with RGB (255, 121, 12); a 10-character
        // text gets the span over indexes 8 to 10.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x79, 0x0c)), registerView.getText().toString().length() - 2, registerView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerView.setText(spanableInfo);
        // 设置PopupWindow的View
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置popupwindow必须设置下面三行才可以点击外部dismiss
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置PopupWindow的内容
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bubble closes it and then starts login, but only while it is still
                // showing.
                if (popupWindow.isShowing()) {
                    // 隐藏窗口
                    popupWindow.dismiss();
                    invokeLogin();
                }

            }
        });

        // 显示气泡
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Measuring with 0 (unspecified) specs yields the content's natural size, which is needed
        // before the window is shown to compute its position.
        contentView.measure(0, 0);

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        // x centers the bubble on the anchor: anchor left 100, anchor width 200 and bubble width
        // 300 give 100 + 100 - 150 = 50. y is anchor top + 50dp - bubble height - 3dp; at density
        // 3, top 1800 and height 120 give 1800 + 150 - 120 - 9 = 1821.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - width / 2, location[1] + ZhiboUIUtils.dip2px(this, 50) - height - ZhiboUIUtils.dip2px(context, 3));

    }

    /**
     * 获取要显示PopupWindow的View
     */
    protected abstract View getPopupAnchorView();

    public Handler getHandler() {
        return handler;
    }

    protected int statusBarHeight;

    /**
     * 查询游客币池状态
     */
    private void queryUCoinPoolStatus() {
        // Asks the server whether a visitor coin reward is available. A guest gets the coin dialog
        // when the answer's code is 1, otherwise the register bubble; a failed request also
        // schedules the bubble.
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://external.stream.example:2080/cgi-bin/query_ucoin_pool_status.fcgi";

        long time = System.currentTimeMillis();
        String deviceId = UtilManager.getInstance().getPhone(this).getChannelId();
        String deviceId_long = UtilManager.getInstance().getPhone(this).getValue("sqid");
        String uid = AppKernelManager.localUser.getAiUserId() + "";
        String pid =  "161";
        // The signature input concatenates user id, version, a salt, token, MAC and timestamp in
        // this order; its MD5 goes into the sign parameter, so the order must match the server's.
        String sign = uid + ZhiboContext.getVersion(this) + "YOUR_SIGN_SALT" + AppKernelManager.localUser.getToken() + ZhiboContext.getMac() + time;
        String requestUrl = String.format(url + "?user_id=%s&token=%s&version=%s&reg_mac=%s&pid=%s" +
                        "&qid=%s&sqid=%s&tstamp=%s&sign=%s",
                uid,
                AppKernelManager.localUser.getToken(),
                ZhiboContext.getVersion(this),
                ZhiboContext.getMac(),
                pid,
                deviceId,
                deviceId_long,
                time,
                MD5.getMD5(sign.getBytes())
        );
        httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                UtilLog.info("threadLog",msg);

                scheduleRegisterTip();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.info("threadLog", responseInfo.result);
                try {
                    QueryUCoin queryUCoin = gson.fromJson(responseInfo.result,QueryUCoin.class);
                    //注册游客才有弹出访客弹框
                    if(SignInOut.getInstance().isSignTypeUnset()){
                        if (queryUCoin != null) UtilLog.info("threadLog", queryUCoin.msg);
                        if(queryUCoin!=null&& queryUCoin.code==1){
                            visitorCoinDialog=new VisitorCoinDialog(MainBaseActivity.this);
                            visitorCoinDialog.show();
                        }else{
                            scheduleRegisterTip();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * 获取手机屏幕的状态栏高度
     */
    public static int getStatusHeight(Context cxt) {
        // Reads the hidden status_bar_height dimen through reflection on the framework's internal
        // resource class; if any step throws, -1 is returned.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = cxt.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Light variant: transparent bar with dark icons on white; only applies on immersion channels
     * where immersionBar exists.
     */
    protected void setLightStatusBar() {
        if (immersionBar != null) {
            immersionBar.transparentStatusBar()
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColor(R.color.white);
            immersionBar.init();
        }
    }

    protected void setDarkStatusBar() {
        if (immersionBar != null) {
            // reset() clears earlier settings first, so the dark variant does not keep the dark
            // font from setLightStatusBar.
            immersionBar.reset().transparentStatusBar().statusBarDarkFont(false).statusBarColor(R.color.title);
            immersionBar.init();
        }
    }

    public GuestRegisterTipDialog getRegisterTipDialog() {
        return guestRegisterTipDialog;
    }

    public VisitorCoinDialog getCoinDialog() {
        return visitorCoinDialog;
    }

    /**
     * Created lazily and reused by both paths of showUtilSwitchSignedDia.
     */
    SignDialog signDialog = null;

    /**
     * 静默登录开关
     */
    public void showUtilSwitchSignedDia() {
        // If switch data is already loaded, the update check and sign dialog run at once.
        // Otherwise a listener runs them after refresh and then removes itself, so it fires only
        // once.
        if (UtilSwitch.getInstance().isInitSuccess()) {
            MyApplication.application.ifUpdate(this);
            if (UtilSwitch.getInstance().isSignInHomeShow() && UtilSwitch.getInstance().isSignedForCurrentType()) {
                if (signDialog == null) {
                    signDialog = new SignDialog(this, false);
                }
                signDialog.initData();
            }
        } else {
            UtilSwitch.getInstance().addListener(new UtilSwitch.OnDataGetedListener() {
                @Override
                public void onDataGeted() {
                    MyApplication.application.ifUpdate(MainBaseActivity.this);
                    if (UtilSwitch.getInstance().isSignInHomeShow() && UtilSwitch.getInstance().isSignedForCurrentType()) {
                        if (signDialog == null) {
                            signDialog = new SignDialog(MainBaseActivity.this, false);
                        }
                        signDialog.initData();
                    }
                    UtilSwitch.getInstance().removeListener(this);
                }
            });
            UtilSwitch.getInstance().refresh(MyApplication.application);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Request code 1000 with no callback; the result is not handled here.
        AndPermission.with(MainBaseActivity.this)
                .requestCode(1000)
                .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback((Object) null)
                .start();
        if (sentToBackground) {

            setLightStatusBar();
            showFragment(1);
            // Inside this branch the flag is true, so this sets it to false and the fragment reset
            // happens once per return from background.
            sentToBackground = sentToBackground ? false : true;
        }
        // Loading the user posts what=2 to show the avatar review tip; then the clipboard (type 0)
        // and ad jump (type 1) checks run.
        loadUserInfo(AppKernelManager.localUser.getAiUserId() + "");
        checkClipboardAnchor(0);
        checkFromAdToLookroom(ENTER_ROOM_TYPE_FROM_AD);
    }

    /**
     * Eight or nine digits, two pipe characters, then 19 or 20 characters from digits, letters and
     * commas; "12345678||" followed by 19 letters matches, and the part before "||" is the anchor
     * id.
     */
    private final String anchorIdPattern = "\\d{8,9}[|][|][0-9,a-z,A-Z]{19,20}";

    /**
     * 检查剪贴板是否有口令
     */
    private void checkClipboardAnchor(final int type) {
        // Both watchword dialogs are built once and reused; checkRoomInfo later shows one of them
        // for clipboard lookups.
        if (watchwordPassedDialog == null) {
            watchwordPassedDialog = new WatchwordPassedDialog(this, R.style.Dialog, new WatchwordPassedDialog.WatchwordPassedListener() {
                @Override
                public void onViewClick(View view) {
                    switch (view.getId()) {
                        case R.id.ibtn_close_dialog:
                        case R.id.btn_watchword_cancel:
                            watchwordPassedDialog.dismiss();
                            break;
                        // Confirm opens the room for the anchor stored by checkRoomInfo, with src
                        // 3 as in the ad path.
                        case R.id.btn_watchword_sure:
                            watchwordPassedDialog.dismiss();
                            Intent intent = new Intent(MainBaseActivity.this, LookRoomActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Bundle args = new Bundle();
                            args.putSerializable("roominfo", anchorInfo);
                            args.putInt("src", 3);
                            intent.putExtras(args);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        if (watchwordDenyDialog == null) {
            watchwordDenyDialog = new WatchwordDenyDialog(this, R.style.Dialog, new WatchwordDenyDialog.WatchwordDenyListener() {
                @Override
                public void onViewClick(View view) {
                    switch (view.getId()) {
                        case R.id.ibtn_close_dialog:
                        case R.id.btn_watchword_know:
                            watchwordDenyDialog.dismiss();
                            break;
                    }
                }
            });
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm.hasPrimaryClip()) {
            ClipData cd = cm.getPrimaryClip();
            ClipData.Item item = cd.getItemAt(0);

            // A clip with no text counts as empty. An empty or non-matching clip falls back to the
            // watchword saved in shared preferences; with nothing saved the check ends.
            String watchword = item.getText() == null ? "" : item.getText().toString();
            if (TextUtils.isEmpty(watchword)) {
                watchword = sharedP.getWatchword();
                if (TextUtils.isEmpty(watchword)) {
                    return;
                }
            } else if (!watchword.matches(anchorIdPattern)) {
                watchword = sharedP.getWatchword();
            }

            // A match clears both the clipboard and the saved watchword, so the same watchword
            // does not trigger again on the next resume.
            if (!TextUtils.isEmpty(watchword) && watchword.matches(anchorIdPattern)) {
                //清空剪切板
                cm.setText("");
                //清空sp保存
                sharedP.setWatchword("");
                final String anchorId = watchword.split("\\|\\|")[0];
                // The new Handler binds to the calling thread's looper, the main thread in
                // onResume, and runs the lookup after the current work finishes.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getAnchorInfo(anchorId, type);
                    }
                });
            }
        }
    }

    /**
     * 检索该主播信息是否存在
     */
    public void getAnchorInfo(final String id, final int type) {

        // Looks up the user first and keeps the result for nicknames in checkRoomInfo; a lookup
        // error only dismisses the progress dialog.
        UserSet.instatnce().getUserInfo(getApplicationContext(), id, true, new UserSet.IUserlisnter() {
            @Override
            public void onStateError(String strError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuc(UserInfo info) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                userInfo = info;
                checkRoomInfo(id, type);
            }
        });
    }

    /**
     * Queries the anchor's room state. With ret 1 and a parsed anchor, a hidden anchor gets the
     * deny dialog (type 0) or the no-message dialog (type 1); a visible one gets the confirm
     * dialog (type 0) or goes straight to LookRoomActivity (type 1). Any other result shows the
     * no-message dialog, and each path dismisses the progress dialog.
     */
    private void checkRoomInfo(final String anchorId, final int type) {
        RequestParams rp = new RequestParams();
        String strUrl = String.format("http://external.stream.example:2080/cgi-bin/anchor_stype.fcgi?anchorid=%s", anchorId);
        requestHandler = ZhiboContext.request(this, strUrl, rp, false, new ZhiboContext.ISUrlLisnter() {
            @Override
            public void onFailed(String strError) {
                UtilLog.info("tuijian", "strError=" + strError);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuc(boolean bFlag, String data, String strCode) {
                UtilLog.info("tuijian", "obj=" + data + "     code=" + strCode);
                if (bFlag) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(data);
                        if (jsonObj != null) {
                            int nRet = jsonObj.getInt("ret");
                            if (nRet == 1) {
                                JSONObject info = jsonObj.getJSONObject("info");
                                anchorInfo = AnchorListInfo.paresAnchor(info);
                                if (anchorInfo != null) {
                                    // For a hidden anchor, only the name is kept for the deny
                                    // dialog and anchorInfo is cleared, so the confirm button
                                    // cannot open that room.
                                    if (AnchorListInfo.getInstance().isFobbitToShow(anchorInfo.id)) {
                                        String anchorName = anchorInfo.name;
                                        anchorInfo = null;
                                        if (type == 0) {
                                            watchwordDenyDialog.show();
                                            watchwordDenyDialog.setAnchorName(anchorName);

                                        } else if (type == ENTER_ROOM_TYPE_FROM_AD) {
                                            new JiGuangNoMsgDialog(MainBaseActivity.this, R.style.MyDialog2, userInfo.data.nick_nm).showDialog();
                                        }
                                    } else {
                                        if (type == 0) {
                                            watchwordPassedDialog.show();
                                            watchwordPassedDialog.setAnchorName(anchorInfo.name);

                                        } else if (type == ENTER_ROOM_TYPE_FROM_AD) {
                                            Intent intent = new Intent(MainBaseActivity.this, LookRoomActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            Bundle args = new Bundle();
                                            args.putSerializable("roominfo", anchorInfo);
                                            args.putInt("src", 3);
                                            intent.putExtras(args);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    anchorInfo = null;
                                    if (type == 0) {
                                        new JiGuangNoMsgDialog(MainBaseActivity.this, R.style.MyDialog2, userInfo.data.nick_nm).showDialog();

                                    } else if (type == ENTER_ROOM_TYPE_FROM_AD) {
                                        new JiGuangNoMsgDialog(MainBaseActivity.this, R.style.MyDialog2, userInfo.data.nick_nm).showDialog();
                                    }
                                }
                            } else {
                                anchorInfo = null;
                                if (type == 0) {
                                    new JiGuangNoMsgDialog(MainBaseActivity.this, R.style.MyDialog2, userInfo.data.nick_nm).showDialog();

                                } else if (type == ENTER_ROOM_TYPE_FROM_AD) {
                                    new JiGuangNoMsgDialog(MainBaseActivity.this, R.style.MyDialog2, userInfo.data.nick_nm).showDialog();
                                }
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(String uid) {
        // Runs on every resume; a successful lookup goes through the handler as what=2, so the
        // avatar tip is shown on the main thread.
        UserSet.instatnce().getUserInfo(getApplicationContext(), uid, true, new UserSet.IUserlisnter() {
            @Override
            public void onStateError(String strError) {
            }

            @Override
            public void onSuc(UserInfo info) {
                if (handler == null) return;
                Message msg = handler.obtainMessage(2);
                msg.obj = info;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one for this reused
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(tabSwitchReceiver);
        if (handler != null) {
            // Drops pending delayed work (update dialog, ad jump, register bubble, alias retry).
            // Setting the handler to null makes later callbacks skip posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the image loader's memory cache whenever the home screen leaves the foreground.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The process id is stored in the cache. A different id than last time (for example a
        // fresh process) runs the coin query once for that process; the same id only reschedules
        // the register bubble for guests.
        int pid = android.os.Process.myPid();
        String lastPid = cache.getAsString("LASTPID");
        boolean sameProcess = lastPid != null && pid == Integer.valueOf(lastPid);
        if (!sameProcess) {
            queryUCoinPoolStatus();
            cache.put("LASTPID", pid + "");
        } else {
            if (SignInOut.getInstance().isSignTypeUnset()) {
                scheduleRegisterTip();
            }
        }
    }

    /**
     * 加载首页广告
     */
    private void loadStartPageAd() {
        // Fetches start-page ads for this channel and version, and keeps the raw response under
        // AD_INFO_CACHE only while it has an ad whose client is "2".
        String url = "http://api.stream.example/userinfo/advert/startpage.html?";
        UtilManager instance = UtilManager.getInstance();
        String strId = instance.getPhone(this).getChannelId();
        url = url + "qid=" + strId + "&pid=" + Constant.PID + "&version=" + AppUtils.getVersionName(this);

        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // The response is cached before filtering; the entry is cleared later if
                        // no ad has client "2". If the list is empty, the cached response stays.
                        persistentCache.put("AD_INFO_CACHE", responseInfo.result);
                        Gson gson = new Gson();
                        ADSplassEntity adSplassEntity = gson.fromJson(responseInfo.result, ADSplassEntity.class);
                        if (adSplassEntity.getCode() == 200) {
                            List<ADSplassEntity.ADBean> adList = adSplassEntity.getData();
                            if (adList.size() > 0) {
                                List<ADSplassEntity.ADBean> newList = new ArrayList<ADSplassEntity.ADBean>();
                                for (ADSplassEntity.ADBean bean : adList) {
                                    switch (bean.getClient()) {
                                        case "2":
                                            newList.add(bean);
                                            break;
                                    }
                                }
                                if (newList.size() <= 0) {
                                    persistentCache.put("AD_INFO_CACHE", "");
                                }
                            }
                        }
                    } else if (code == -200) {
                        //无数据,清理缓存
                        persistentCache.put("AD_INFO_CACHE", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载tab用户配置
     */
    private void loadTabConfig() {
        // Stores the "161" tab list from the server when it is a non-empty JSON array that differs
        // from the cached copy; failures and other codes leave the cache as it is.
        final ACache tabCache = ACache.get(this);
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://api.stream.example/userinfo/tab/index.html?user_id=" + AppKernelManager.localUser.getAiUserId()
                + "&token=" + AppKernelManager.localUser.getToken()
                + "&reg_mac=" + ZhiboContext.getMac()
                + "&version=" + AppUtils.getVersionName(this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        //类型 161信息
                        if (data.has("161") && new JSONArray(data.getString("161")).length() > 0) {
                            String cacheTab = tabCache.getAsString("CACHE_TAB");
                            if (TextUtils.isEmpty(cacheTab) || !(cacheTab.equals(data.getString("161")))) {
                                tabCache.put("CACHE_TAB", data.getString("161"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 定位回调
     */
    @Override
    public void locationResult(BDLocation bdLocation) {
        if (bdLocation != null) {
            Log.d("dingwei", "bdLocation = " + bdLocation.getLocType());
            AppKernelManager.localUser.setMacCity(getResources().getString(R.string.huoxing));
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                    || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                locationUtils.setHasLocated(true);
                String locaAddtess = bdLocation.getCity();
                UtilLog.info("dingwei", "locaAddtess = " + locaAddtess);
                AppKernelManager.localUser.setMacCity(locaAddtess);
            } else {
                // A failed fix keeps hasLocated false, so the next initLocation call starts a new
                // attempt.
                locationUtils.setHasLocated(false);
                UtilLog.info("dingwei", "定位失败");
            }
            locationUtils.setLocationListener(null);
            locationUtils.stopLocation();
        }

    }


}
