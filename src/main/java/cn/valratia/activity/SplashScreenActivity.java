/*
 * Runs the app's launch screen: it asks for phone-state and storage permissions, sets up app
 * services, picks a login route and can show a cached ad with a countdown before leaving. Control
 * flows through one Handler. Message 8000 is the countdown tick, and codes 100, 101 and 102 are
 * routing codes, of which only the first to arrive is acted on. A local or automatic login posts
 * 100 or 101, and a delayed fallback posts 102. The chosen route runs loadAd, which may show the
 * ad and then calls jumpTo. jumpTo either opens the main screen or starts guest login, and a
 * failed guest login falls back to the welcome screen. onCreate must set mainClass and userPrefs
 * before init runs, and init must create the Handler before LoginFromLocalInfo posts through it.
 */
package cn.valratia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.main.MainActivity;
import cn.valratia.main.homepage.tabcontent.data.AnchorFillter;
import cn.valratia.service.LoadLevelIconService;
import cn.valratia.zhiboactivity.SplashAdWebActivity;
import cn.valratia.zhiboactivity.ZhiboWelcomeActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.AuthenticateUtil;
import com.brirovio.sina.libcommon.utils.TalneViaTrackUtils;
import com.brirovio.sina.libcommon.utils.GsonTools;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.SafeCheck;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.Util_OCPA;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.zhiboentity.ADSplassEntity;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * jumpTo(100), a successful guest login and welcome result 106 each open the main screen and then
 * finish this activity.
 */
public class SplashScreenActivity extends ActivityEx {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * The screen opened by every main-screen jump in this class; onCreate assigns it before
     * requesting permissions, so it is set before any timer or login callback reads it.
     */
    public static Class mainClass;
    private ImageView splashImage;
    private boolean splashActive = true;
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Lowered by 100 on each 8000 tick; because the text changes only on whole seconds, starting
     * at 3000 it reads 2, 1 and 0, and the jump comes on the tick after it reaches 0.
     */
    private int countdown = 3000; // remaining countdown in milliseconds
    /**
     * Set by loadAd and read by the 8000 tick when the countdown ends; until loadAd runs it is 0,
     * for which jumpTo does nothing.
     */
    private int jumpTarget; // jump destination
    private TextView countdownText;
    private UtilSharedP installPrefs;

    /**
     * Created in startSplashTimer and set to null in onDestroy; it carries the tick and the
     * routing codes, which is why most callbacks check it for null before sending.
     */
    private Handler handler;
    private UtilSharedP userPrefs;
    /**
     * Ads from the cached response whose client field is "2"; loadAd fills it and then picks one
     * at random.
     */
    private ArrayList<ADSplassEntity.ADBean> adList = new ArrayList<ADSplassEntity.ADBean>();
    private ACache cache;

    /**
     * Cache key whose string value loadAd parses as ADSplassEntity JSON.
     */
    public static final String AD_INFO_CACHE = "AD_INFO_CACHE";
    /**
     * When an ad of type 6 is tapped, its to_address is stored under this key before the main
     * screen opens; type 4 does the same under JUMP_ANCHOR_CACHE.
     */
    public static final String JUMP_TAB_CACHE = "JUMP_TAB_CACHE";
    public static final String JUMP_ANCHOR_CACHE = "JUMP_ANCHOR_CACHE";

    /**
     * Records the what of the first routing message handled; later 100, 101 or 102 messages are
     * ignored, so only one of local login, auto login or the guest fallback drives loadAd.
     */
    private int firstMessageWhat = -1; // 首条message



    /**
     * Returns one ad chosen uniformly, or null for a null or empty list; with three ads,
     * nextInt(3) yields index 0, 1 or 2.
     */
    private ADSplassEntity.ADBean pickRandomAd(ArrayList<ADSplassEntity.ADBean> data) {
        ADSplassEntity.ADBean result;

        if (null == data || data.size() < 1)
            result = null;
        else
            result = data.get(new Random().nextInt(data.size()));

        return result;
    }

    /**
     * Starts the HMT analytics agent with the channel read by ChannelUtil; report policy 0 is
     * passed through unchanged.
     */
    private void initAnalytics() {
        // 统计初始化
        HMTAgent.initialize(SplashScreenActivity.this, ChannelUtil.getChannel(this));
        HMTAgent.setReportPolicy(SplashScreenActivity.this, 0);
    }

    /**
     * 广告/游客自动登录 逻辑
     */
    private void loadAd(final int target) {
        // Stored so that the countdown tick, which takes no argument, knows where to go when it
        // reaches 0.
        jumpTarget = target;

        // If nothing is cached under AD_INFO_CACHE, no ad is shown and routing goes straight to
        // jumpTo.
        final String result = cache.getAsString(AD_INFO_CACHE);

        if (!TextUtils.isEmpty(result)){
            // 读取缓存的广告数据
            Gson gson = new Gson();
            try {
                final ADSplassEntity entity = gson.fromJson(result, ADSplassEntity.class);
                // The response is used only when its code is 200 and it has at least one entry;
                // otherwise, or if parsing fails and is caught below, routing falls through to
                // jumpTo(target).
                if (entity.getCode() == 200 && entity.getData().size() > 0) {
                    for (ADSplassEntity.ADBean bean : entity.getData()) {
                        // An ad whose client is null throws here; the catch below treats that as
                        // no ad.
                        if (bean.getClient().equals("2")) {
                            adList.add(bean);
                        }
                    }
                    if (adList.size() > 0) {
                        final ADSplassEntity.ADBean adBean = pickRandomAd(adList);

                        if (adBean == null) {
                            if (handler.hasMessages(8000)) {
                                handler.removeMessages(8000);
                            }
                            jumpTo(jumpTarget);
                            return;
                        }
                        // The image stays hidden until this point; the countdown text appears only
                        // once Glide reports the picture ready.
                        splashImage.setVisibility(View.VISIBLE);
                        // Tapping the countdown skips the ad. Pending ticks are removed first, so
                        // the timer cannot call jumpTo a second time.
                        countdownText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 移除handler
                                if (handler != null && handler.hasMessages(8000)) {
                                    handler.removeMessages(8000);
                                }
                                jumpTo(target);
                            }
                        });
                        splashImage.setClickable(true);
                        splashImage.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Slot 0 takes the main-screen intent and slot 1 the ad's
                                        // own page, and both are handed to
                                        // ZhiboUIUtils.startActivities together.
                                        Intent[] intents = new Intent[2];
                                        Intent intent = null;
                                        // Only target 100 and unknown values build a main-screen
                                        // intent. For 101 and 102 it stays null, and the tap just
                                        // runs jumpTo, which starts guest login.
                                        switch (target) {
                                            case 100:
                                                //主页
                                                intent = new Intent(SplashScreenActivity.this, mainClass);
                                                break;
                                            case 101:
                                                break;

                                            case 102:
                                                break;
                                            default:
                                                intent = new Intent(SplashScreenActivity.this, mainClass);
                                                break;
                                        }
                                        // 移除handler
                                        if (handler != null && handler.hasMessages(8000)) {
                                            handler.removeMessages(8000);
                                        }
                                        if (intent == null) {
                                            jumpTo(target);
                                            return;
                                        }
                                        // The ad type string must be numeric. Types 3 and 2/8 open
                                        // two screens: the web page in SplashAdWebActivity for 3,
                                        // and an ACTION_VIEW on the address for 2 and 8. Types 4
                                        // and 6 store the address under a cache key and then open
                                        // the main screen. Any other type opens only the main
                                        // screen.
                                        switch (Integer.parseInt(adBean.getType())) {
                                            case 3: {
                                                //跳转网页页面
                                                Intent webIntent = new Intent(SplashScreenActivity.this, SplashAdWebActivity.class);
                                                webIntent.putExtra("href", adBean.getTo_address());
                                                // Passes the routing target along to the web page
                                                // together with the address.
                                                webIntent.putExtra("towitch", target);
                                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                intents[0] = intent;
                                                intents[1] = webIntent;
                                                ZhiboUIUtils.startActivities(SplashScreenActivity.this, intents);
                                                break;
                                            }
                                            case 2:
                                            case 8: {
                                                Uri uri = Uri.parse(adBean.getTo_address());
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                intents[0] = intent;
                                                intents[1] = viewIntent;
                                                ZhiboUIUtils.startActivities(SplashScreenActivity.this, intents);
                                                break;
                                            }
                                            case 4:
                                                cache.put(JUMP_ANCHOR_CACHE, adBean.getTo_address());
                                                startActivity(intent);
                                                break;
                                            case 6:
                                                cache.put(JUMP_TAB_CACHE, adBean.getTo_address());
                                                startActivity(intent);
                                                break;
                                            default:
                                                startActivity(intent);
                                                break;
                                        }
                                    }
                                });
                        // The image URL is the fixed host prefix followed by the ad's material
                        // name; the same string is built for the log and for Glide.
                        UtilLog.info(TAG, "http://img.media-host.example/pic/" + adBean.getMaterical());
                        // 加载广告图片
                        Glide.with(SplashScreenActivity.this).load("http://img.media-host.example/pic/" + adBean.getMaterical()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                countdownText.setVisibility(View.VISIBLE);
                                if (null != handler) {
                                    // The first tick fires 100 ms after the picture is ready.
                                    // Starting from 3000, that gives 31 ticks, about 3.1 s, before
                                    // jumpTo(jumpTarget).
                                    handler.sendEmptyMessageDelayed(8000, 100);
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> imageTarget, boolean isFirstResource) {
                                // 图片加载异常, 直接执行目标逻辑
                                e.printStackTrace();
                                // 移除handler
                                if (handler != null && handler.hasMessages(8000)) {
                                    // A failed image skips the ad entirely: ticks are cancelled
                                    // and routing continues as if no ad existed.
                                    handler.removeMessages(8000);
                                }

                                jumpTo(target);
                                countdownText.setVisibility(View.GONE);
                                return false;
                            }

                        }).load("http://img.media-host.example/pic/" + adBean.getMaterical()).into(splashImage);
                    }else{
                        jumpTo(target);
                    }
                } else{
                    jumpTo(target);
                }
            } catch (Exception e) {
                // This catch covers only the synchronous part; exceptions thrown later inside the
                // click or Glide callbacks do not reach it.
                e.printStackTrace();
                jumpTo(target);
            }
        }else {
            jumpTo(target);
        }
    }

    /**
     * 非立即登录 逻辑
     *
     * @param delay 毫秒数
     */
    private void startSplashTimer(long delay) {

        // Handles two kinds of message. what 8000 is the countdown tick; any other what is a
        // routing code and is acted on only when no routing code has been seen yet.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 8000) {
                    // 更新UI
                    if (countdown > 0) {
                        countdown = countdown - 100;
                        // The text updates only on whole seconds: 3000 to 2900 changes nothing,
                        // 2000 shows 2, 1000 shows 1 and 0 shows 0.
                        if(countdown%1000 == 0){
                            countdownText.setText("" + countdown/1000);
                        }
                        handler.sendEmptyMessageDelayed(8000, 100);
                    } else {
                        // Reached on the tick after countdown hits 0, or at once if it starts at 0
                        // or below.
                        jumpTo(jumpTarget);
                    }
                }else{
                    if (firstMessageWhat == -1) {
                        firstMessageWhat = msg.what;
                        // 100 comes from a local or auto login that succeeded, 101 from a failed
                        // auto login and 102 from the guest fallback timer. 102 is routed through
                        // loadAd(101), and jumpTo handles 101 and 102 the same way.
                        switch (msg.what) {
                            case 100:
                                // If loadAd(100) throws, the main screen is still opened, but this
                                // activity is not finished.
                                try {
                                    loadAd(100);
                                } catch (Exception e) {
                                    Intent intent = new Intent(SplashScreenActivity.this, mainClass);
                                    startActivity(intent);
                                }
                                break;

                            case 101:
                                loadAd(101);
                                break;

                            case 102:
                                loadAd(101);
                                break;
                        }
                    }
                }
                // Returning true marks every message as handled by this callback.
                return true;
            }
        });

        // 本地登录未进行时, 延迟后走游客登录流程
        boolean canJumpImmediately;
        // Because of short-circuiting, LoginFromLocalInfo runs only when delay is positive. The
        // handler must already exist here, because that method posts 100 through it.
        if (delay > 0 && LoginFromLocalInfo()) {
            canJumpImmediately = false;
        } else {
            canJumpImmediately = true;
        }

        // The guest fallback is scheduled only when no local or auto login was started. After
        // delay ms it posts 102, unless a 100 has already been handled.
        if (canJumpImmediately) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // 调用handler, 跳转
                            if (firstMessageWhat != 100 && null != handler) {
                                handler.sendEmptyMessage(102);
                            }
                        }
                    },
                    delay);
        }
    }

    /**
     * Maps status "1", "3" and "5" to auth switch states 3, 4 and 5, and "not required" to 1. Any
     * other status, and any error, leave the stored state unchanged.
     */
    private void checkAuthenticate() {
        AuthenticateUtil.checkStatus(new AuthenticateUtil.CheckStatusListener() {
            @Override
            public void onStatus(String status) {
                if (status.equals("1")) {
                    userPrefs.setAuthSwitchState(3);
                } else if (status.equals("3")) {
                    userPrefs.setAuthSwitchState(4);
                } else if (status.equals("5")) {
                    userPrefs.setAuthSwitchState(5);
                }
            }

            @Override
            public void onNotRequired() {
                userPrefs.setAuthSwitchState(1);
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * 100 opens the main screen and finishes. 101 and 102 both attempt guest login. Any other
     * value does nothing and leaves the splash on screen.
     */
    private void jumpTo(int target) {
        switch (target) {
            case 100:
                //主页
                ZhiboUIUtils.startActivity(SplashScreenActivity.this, new Intent(SplashScreenActivity.this, mainClass));
                finish();
                break;
            case 101:
                doLoginGuest();
                break;
            case 102:
                doLoginGuest();
                break;
            default:
                break;
        }
    }

    /**
     * One day (86400000 ms) is subtracted from the login time and the gap is compared with three
     * days (259200000 ms). The token therefore counts as stale once more than two days have passed
     * since login. A login 2.5 days ago gives 3.5 > 3, so true; one day ago gives 2, so false.
     */
    public boolean IsTokenOutofDate(InfoLocalUser localinfo) {
        long localLoginTime = localinfo.getLoginTime() - 86400000l;
        boolean tempLongtime = System.currentTimeMillis() - localLoginTime > 259200000l;
        return tempLongtime;
    }

    /**
     * Returns true when a routing message will follow: either an auto login was started for a
     * stale token, or, for a fresh token, 100 was posted after 2 ms. Returns false when no local
     * user loads, when the token is empty, or when the handler is null; in those cases
     * startSplashTimer schedules guest login.
     */
    public boolean LoginFromLocalInfo() {

        boolean isNeedLogin = false;
        if (LogicCenter.getInstance().loadLocalUser(MyApplication.application)) {
            InfoLocalUser infouser = AppKernelManager.localUser;
            if (infouser.getToken() == null || infouser.getToken().length() <= 0 || IsTokenOutofDate(infouser)) {
                // Separates an empty token, which falls through and returns false, from a stale
                // token that is present, which is renewed through loginAuto.
                if (null != infouser && null != infouser.getToken() && infouser.getToken().length() > 0) {
                    SignInOut.getInstance()
                            .loginAuto(this, infouser.getAiUserId(), infouser.getToken(),
                                    new ZhiboContext.IUrlLisnter() {
                                        @Override
                                        public void onSuc(boolean exist, String url, String jsonData) {
                                            try {
                                                // A jsonData of "-100" cancels all requests and
                                                // calls MyApplication.tokenErrorRestart; no routing
                                                // message is sent in that case.
                                                if (jsonData.equals("-100")) {
                                                    ZhiboContext.cancelAllRequest();
                                                    MyApplication.tokenErrorRestart();
                                                } else {
                                                    Gson gson = new Gson();
                                                    ShowLoginInfo loginInfo = null;
                                                    try {
                                                        // The login JSON is read from the url argument.
                                                        // Decoding errors are swallowed, so fields may stay
                                                        // encoded. If parsing fails, loginInfo stays null,
                                                        // the next line throws, and the outer catch turns
                                                        // that into message 101.
                                                        loginInfo = gson.fromJson(url, ShowLoginInfo.class);
                                                        loginInfo.data.info.phone_num = infouser.getPhone();

                                                        loginInfo.data.info.nick_nm =
                                                                URLDecoder.decode(loginInfo.data.info.nick_nm, "utf8");
                                                        loginInfo.data.info.user_intro =
                                                                URLDecoder.decode(loginInfo.data.info.user_intro,
                                                                        "utf8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    } catch (IllegalArgumentException e) {
                                                        // malformed escape sequence - ignore.
                                                    } catch (JsonSyntaxException e) {
                                                        UtilLog.error("URL_data_error", e.getMessage().toString());
                                                    }
                                                    // A state of "1" is passed to loginAndEnter as
                                                    // isEdit.
                                                    final boolean isEdit = "1".equals(loginInfo.data.info.state);

                                                    LogicCenter.loginAndEnter(SplashScreenActivity.this,
                                                            infouser.getPassword(),
                                                            loginInfo,
                                                            isEdit,
                                                            infouser.getSignType());
                                                    // 跳入主页
                                                    handler.sendEmptyMessage(100);
                                                }
                                            } catch (Exception e) {
                                                handler.sendEmptyMessage(101);
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(String strError) {
                                            // If the handler is already null after onDestroy, the
                                            // resulting exception is swallowed here.
                                            try {
                                                // 登录失败, 走游客登录流程
                                                handler.sendEmptyMessage(101);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                    isNeedLogin = true;
                }
            } else {
                // For a fresh token, services start at once and the main route is posted after 2
                // ms, but only if the handler already exists.
                LogicCenter.initServices(SplashScreenActivity.this);
                // 跳入主页
                if (null != handler) {
                    handler.sendEmptyMessageDelayed(100, 2);
                    isNeedLogin = true;
                }
            }
        }

        return isNeedLogin;
    }

    /**
     * On a response whose code is 200, in any case, the guest is logged in with an empty password
     * and isEdit false; then the main screen opens and the splash finishes. Any other code, a
     * parse error or a failure opens the welcome screen for a result instead.
     */
    public void doLoginGuest() {
        SignInOut.getInstance()
                .loginGuest(SplashScreenActivity.this, new ZhiboContext.ISUrlLisnter() {
                    @Override
                    public void onSuc(boolean exists, String jsonData, String code) {
                        try {
                            UtilLog.info("doLoginGuest", "obj = " + jsonData);
                            ShowLoginInfo loginInfo = GsonTools.fromJson2(jsonData, ShowLoginInfo.class);
                            if ("200".equalsIgnoreCase(loginInfo.code)) {
                                loginInfo.data.info.nick_nm = URLDecoder.decode(loginInfo.data.info.nick_nm, "utf8");
                                LogicCenter.loginAndEnter(SplashScreenActivity.this,
                                        "",
                                        loginInfo,
                                        false,
                                        SignInOut.getInstance().getLoginType());
                                ZhiboUIUtils.startActivity(SplashScreenActivity.this, new Intent(SplashScreenActivity.this, mainClass));
                                finish();
                            } else {
                                // 跳转到登录页面
                                jump2CommonLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 跳转到登录页面
                            jump2CommonLogin();
                        }
                    }

                    @Override
                    public void onFailed(String exceptionMsg) {
                        UtilLog.info("doLoginGuest", "strError = " + exceptionMsg);
                        // 自动登录获取失败, 跳转到登录页面
                        jump2CommonLogin();
                    }
                });
    }


    /**
     * Called from onCreate whatever the permission outcome, so it runs even if init never does.
     */
    public void getWhiteList() {
        AnchorFillter.getInstance().loadWhiteList();
    }

    /**
     * Runs only after both permissions are granted. userPrefs must already exist, because the
     * deep-link and auth steps write to it. startSplashTimer comes last, so routing starts only
     * after everything else is set up.
     */
    public void init() {
        splashImage = (ImageView) findViewById(R.id.iv_main_splash);
        countdownText = (TextView) findViewById(R.id.tv_ad_time);
        // Both views start hidden. loadAd reveals the image, and Glide's ready callback reveals
        // the countdown.
        countdownText.setVisibility(View.GONE);
        splashImage.setVisibility(View.GONE);
        MyApplication.application.init();
        cache = ACache.get(this);
        // 加载播放器
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        LogicCenter.createInstance();

        // 初始化存储
        ZhiboUIUtils.initStorageDirs(this);
        ZhiboUIUtils.initStorageEngine(this);

        // 监听网络状态
        SNetworkInfo.getInstance().register(MyApplication.application);

        // A separate preferences file that holds only the first-install flag in this class.
        installPrefs = new UtilSharedP(this, "INSTALL_FIRST");

        // 初次安装
        if (installPrefs.getBoolean("INSTALL_FIRST")) {

            // 加载用户等级icon图片
            LoadLevelIconService.startActionLoadLevelIcon(this);

            TalneViaTrackUtils.getInstance(this).init();

            // Clearing the flag here stops the icon download, the tracking init and the OCPA
            // report from repeating on later launches.
            installPrefs.setBoolean("INSTALL_FIRST", false);

            // OCPA上报
            Util_OCPA.getInstance(this).report(getApplicationContext(), new ZhiboContext.ISUrlLisnter() {
                @Override
                public void onSuc(boolean exists, String data, String code) {
                    Log.i("ocpa" , data);
                }

                @Override
                public void onFailed(String exceptionMsg) {
                    Log.e("ocpa" , exceptionMsg);
                }
            });
        }

        // 通过浏览器唤起时, 读取参数 r
        Intent intent = this.getIntent();
        String action = intent.getAction();
        // When the app is launched by an ACTION_VIEW link, its r query parameter is saved to
        // userPrefs as the watchword.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String watchword = uri.getQueryParameter("r");
            userPrefs.setWatchword(watchword);
        }

        // 获取认证状态
        checkAuthenticate();

        UtilSwitch.getInstance().refresh(MyApplication.application);

        SafeCheck.getInstance().checkEmulator();

        TalneViaTrackUtils.getInstance(this).start(MyApplication.application);

        // 延迟跳转
        startSplashTimer(2);
    }

    public void jump2CommonLogin() {
        Intent intent = new Intent(this, ZhiboWelcomeActivity.class);
        // Request code 102 is the one onActivityResult checks for.
        startActivityForResult(intent, 102);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            // From the welcome screen, result 106 opens the main screen and finishes, and 107 just
            // finishes. Any other result leaves the splash showing with no route pending.
            if (resultCode == 106) {
                ZhiboUIUtils.startActivity(this, new Intent(this, mainClass));
                finish();
            } else if (resultCode == 107) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch that is not the task root finishes at once and skips all setup, including the
        // permission request.
        if (!this.isTaskRoot()) {
            finish();
        } else {

            mainClass = MainActivity.class;

          initAnalytics();

            setContentView(R.layout.activity_splashscreen);

            userPrefs = new UtilSharedP(this);

            // 检测手机权限（申请2个权限: 读取手机状态, 外部存储卡存储）
            AndPermission.with(this)
                    .requestCode(1000)
                    .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(SplashScreenActivity.this, rationale).show();
                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                            // init runs only for request code 1000, which matches the code given
                            // to the request; a denial finishes the activity.
                            if (requestCode == 1000) {
                                init();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            finish();
                        }
                    })
                    .start();

            // 获取主播白名单
            getWhiteList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending tick, routing message and the delayed guest
            // runnable. Clearing the field then makes the null checks in callbacks skip any later
            // sends.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the qidong event to Umeng on every resume, not only on the first launch.
        MobclickAgent.onEvent(this, "qidong");
    }
}
