/*
 * Keeps one process-wide set of remote feature switches and text settings. refresh downloads the
 * switch JSON, skipping the call when a parse succeeded less than five seconds ago. It parses the
 * response with Gson into the shared switchConfig and then calls every registered listener, on
 * failure as well. Each boolean getter resolves its flag through getChannelSwitchValue on first
 * use after a refresh and caches the result until the next refresh resets it to -1, so callers
 * should query after onDataGeted. A separate request updates inTimeWindow from a start, end and
 * current time.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.zhiboentity.SignedLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.Switchs;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class UtilSwitch {
    private static UtilSwitch instance;
    /**
     * Static and shared through the single instance. It is null before the first parse and again
     * while a new request replaces an old one; during those times every lookup falls back to its
     * default.
     */
    private static Switchs switchConfig;
    /**
     * This and each int flag below hold -1 until their getter resolves them after a refresh, then
     * hold the value from the config or the getter's default. A getter called while switchConfig
     * is null caches its default until the next refresh.
     */
    private int fishEnterShow;
    private int fishMsgShow;
    private int duoBaoVisible;
    private int adVisible;
    private int gameShow;
    private int tabGameShow;
    private int tabOfficialShow;
    private int customerServiceShow;
    private int signInHomeShow;
    private int signInMineShow;
    private int bannerShow;
    private int xunFeiShow;
    private int yuLanShow;
    private int dravoNiaVisible;
    private int reportImageShow;
    private int yybIdError;
    private int guizuDanmuAll;
    private int yybControl;
    private int settingAuthStatus;
    private int defaultSwitch;
    private int filterWhiteList;
    private int spareSwitchV;
    private int spareSwitchW;

    private HttpHandler<String> switchRequest;
    private String version;
    private String channel;
    /**
     * Stays true until a time-window response with state 1 says otherwise; failed or unparsable
     * responses leave it unchanged.
     */
    private boolean inTimeWindow = true;
    /**
     * Filled by addListener; each listener is called once per finished switch request, whether it
     * succeeded or failed.
     */
    private CopyOnWriteArrayList<OnDataGetedListener> listeners = new CopyOnWriteArrayList<>();
    private boolean initSuccess = false;
    /**
     * Seconds since the epoch of the last successful parse, used by refresh for its five-second
     * throttle.
     */
    private long lastRequestTime = 0;

    /**
     * Lazily creates the single instance with double-checked locking on the class.
     */
    public static UtilSwitch getInstance() {
        if (instance == null) {
            synchronized (UtilSwitch.class) {
                if (instance == null) {
                    instance = new UtilSwitch();
                }
            }
        }
        return instance;
    }



    /**
     * Returns the t text of the first control switch whose i equals sID, or sDefault when none
     * matches. A null switchConfig, a null list or a null id throws inside the try and also yields
     * sDefault.
     */
    private String getControlText(String sID,String sDefault){
        try {
            List<Switchs.SwitchsBean> listSwitch= switchConfig.getControlSwitchs();
            for (Switchs.SwitchsBean bean:listSwitch) {
                if(bean.getI().equals(sID)){
                    sDefault= bean.getT();
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return sDefault;
    }

    /**
     * Compares dot-separated versions part by part, padding the shorter one with zeros, so "1.0"
     * equals "1" and "1.10" is greater than "1.9" because 10 > 9 numerically. Only the sign of the
     * result matters: a part that is not a plain number falls back to String.compareTo for that
     * part, whose value may lie outside -1..1.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                long nx = Long.parseLong(x);
                long ny = Long.parseLong(y);
                c = nx < ny ? -1 : (nx == ny ? 0 : 1);
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Reloads the switches unless the last parse succeeded less than five seconds ago: with a
     * success at second 100, a call at 103 does nothing and one at 105 proceeds. A failed or
     * unparsed response leaves initSuccess false, so the next call always proceeds.
     */
    public void refresh(final Context context) {
        long nSec = System.currentTimeMillis() / 1000;
        if (!initSuccess || (nSec - lastRequestTime) >= 5) {
            // Channel and app version are captured here and read later by getChannelSwitchValue
            // for its channel and version rules.
            channel = UtilManager.getInstance().getPhone(context).getChannelId();
            version = AppUtils.getVersionName(context);
            // Resets every cached flag to -1 so that each getter re-evaluates against the new
            // config on its next call.
            fishEnterShow = -1;
            fishMsgShow = -1;
            duoBaoVisible = -1;
            adVisible = -1;
            gameShow = -1;
            tabGameShow = -1;
            tabOfficialShow = -1;
            customerServiceShow = -1;
            signInHomeShow = -1;
            signInMineShow = -1;
            bannerShow = -1;
            xunFeiShow = -1;
            yuLanShow = -1;
            dravoNiaVisible = -1;
            reportImageShow = -1;
            yybIdError = -1;
            guizuDanmuAll = -1;
            yybControl = -1;
            settingAuthStatus = -1;
            defaultSwitch = -1;
            filterWhiteList = -1;
            spareSwitchV = -1;
            spareSwitchW = -1;
            // The current time in milliseconds is appended as the query, so each request URL
            // differs.
            String sUrl = "http://live.example/list/json/switch_android.json?" + System.currentTimeMillis();
            UtilLog.info("UtilSwitch", "toString():" + this.toString());
            // An older pending request is cancelled and the old config dropped, so only the latest
            // response fills switchConfig. Until that response arrives, getters return their
            // defaults.
            if (switchRequest != null) {
                switchRequest.cancel();
                switchConfig = null;
            }
            switchRequest = ZhiboContext.request(context, sUrl, null, false, new ZhiboContext.ISUrlLisnter() {
                @Override
                public void onFailed(String message) {
                    // Listeners are told on failure too, so they must check isInitSuccess rather
                    // than assume a config exists.
                    initSuccess = false;
                    // Iterates under the same lock that addListener and removeListener take.
                    synchronized (UtilSwitch.this) {
                        for (OnDataGetedListener listener : listeners) {
                            listener.onDataGeted();
                        }
                    }
                }

                @Override
                public void onSuc(boolean fromCache, String obj,String url) {
                    UtilLog.info("UtilSwitch", "obj:" + obj);
                    try {
                        // If parsing throws, initSuccess becomes false and lastRequestTime keeps
                        // its old value, but listeners are still notified below.
                        switchConfig = new Gson().fromJson(obj, Switchs.class);
                        initSuccess = true;
                        lastRequestTime = System.currentTimeMillis() / 1000;//1000为1秒  代表一个十位数的秒然后去秒级的判断
                    } catch (Exception e) {
                        initSuccess = false;
                    }
                    synchronized (UtilSwitch.this) {
                        for (OnDataGetedListener listener : listeners) {
                            listener.onDataGeted();
                        }
                    }
                }
            });
            // A second, independent request: failures are ignored and inTimeWindow keeps its
            // value.
            WebClient webClient = new WebClient();
            String url = "https://live.example/list/json/realver.json";
            webClient.execute( url, null, false, new WebClient.URLListner() {
                @Override
                public void onRequestFailed(Call call, IOException e) {

                }

                @Override
                public void onRequestSucceeded(Call call, String json) {
                    try {
                        Switchs.AnchorSwitch anchorSwitch = new Gson().fromJson(json, Switchs.AnchorSwitch.class);
                        // Only state 1 updates the flag. It becomes true only when nowDt lies
                        // strictly between startDt and endDt, so with start 100 and end 200, now
                        // 150 gives true and now 200 gives false.
                        if (anchorSwitch.getData().getState() == 1) {
                            inTimeWindow = anchorSwitch.getData().getNowDt() < anchorSwitch.getData().getEndDt() && anchorSwitch.getData().getNowDt() > anchorSwitch.getData().getStartDt();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Listeners stay registered until removeListener; adding the same one twice makes it called
     * twice per request.
     */
    public void addListener(OnDataGetedListener listener) {
        synchronized (this) {
            UtilLog.info("listener", "add onDataGetedListener.hashCode() = " + listener.hashCode());
            listeners.add(listener);
        }
    }

    /**
     * Only the four listed IDs are looked up, in the control list with default 1, so a listed ID
     * absent from the config counts as enabled; any other ID gives false. The result is recomputed
     * on every call. The parameter shadows the channel field, and the rules still match against
     * the field set in refresh. A null argument throws, because a switch on a null String does.
     */
    public boolean isLiveChannelEnabled(String channel) {
        boolean b = false;

        switch (channel) {
            case "COM_DRAVONIA_LIVE":
                b = 1 == getChannelSwitchValue("COM_DRAVONIA_LIVE", 1, false);
                break;
            case "COM_ZHIFU_LIVE":
                b = 1 == getChannelSwitchValue("COM_ZHIFU_LIVE", 1, false);
                break;
            case "COM_TALNEVIA_LIVE":
                b = 1 == getChannelSwitchValue("COM_TALNEVIA_LIVE", 1, false);
                break;
            case "COM_CHAOMOSHOW_LIVE":
                b = 1 == getChannelSwitchValue("COM_CHAOMOSHOW_LIVE", 1, false);
                break;
        }

        return b;
    }

    /**
     * Scans the chosen list (switchs when useSwitchs is true, control switchs otherwise) for every
     * item whose i equals switchID. It takes the item's o as the value when both its version and
     * channel conditions hold. The loop does not break, so the last passing item wins. Example:
     * item i "AD_VISABLE", v "2.0", r "3", c "a,b", o "0", with app version 2.1 on channel b,
     * passes both conditions and yields 0. A null config or a non-numeric o throws, is caught, and
     * returns what was found so far.
     */
    private int getChannelSwitchValue(String switchID, int defValue, boolean useSwitchs) {
        int value = defValue;

        try {

            List<Switchs.SwitchsBean> configList = useSwitchs ? switchConfig.getSwitchs() : switchConfig.getControlSwitchs();

            for (Switchs.SwitchsBean item : configList) {
                if (item.getI().equals(switchID)) {
                    String ver = item.getV();//版本号
                    String targetRule = item.getR();
                    String channels = item.getC();//渠道名
                    // Parsed before the conditions are checked, so a non-numeric o ends the whole
                    // scan even for an item that would fail them.
                    int targetValue = Integer.valueOf(item.getO());

                    boolean versionCond = true;
                    boolean channelCond = true;
                    // Rule codes: "1" means app version at or below ver, "2" equal, "3" at or
                    // above. Unknown codes leave the condition true. The comparison is
                    // compareVersion, part by part numerically: "2.3.1" against "2.4" gives less
                    // than zero.
                    if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(targetRule)) {
                        switch (targetRule) {
                            case "1":
                                versionCond = compareVersion(version, ver) <= 0;
                                break;
                            case "2":
                                versionCond = compareVersion(version, ver) == 0;
                                break;
                            case "3":
                                versionCond = compareVersion(version, ver) >= 0;
                                break;
                        }
                    }

                    // An empty channel list in the item, or an empty app channel, leaves the
                    // condition true. Otherwise the app channel must equal one comma-separated
                    // entry exactly, with no trimming, so "a, b" does not match "b".
                    if (!TextUtils.isEmpty(channels) && !TextUtils.isEmpty(channel)) {
                        String[] channelList = channels.split(",");
                        channelCond = channelList.length <= 0;
                        for (String itemChannel : channelList) {
                            if (channel.compareTo(itemChannel) == 0) {
                                channelCond = true;
                                break;
                            }
                        }
                    }

                    if (versionCond && channelCond) {
                        value = targetValue;
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Uses the same four IDs as isLiveChannelEnabled. Returns the control item's text, or null
     * when the item is absent, the config is unparsed or the ID is not one of the four.
     */
    public String getLiveChannelText(String channel) {
        String retStr = null;
        switch (channel) {
            case "COM_DRAVONIA_LIVE":
                retStr = getControlText("COM_DRAVONIA_LIVE",null);
                break;
            case "COM_ZHIFU_LIVE":
                retStr = getControlText("COM_ZHIFU_LIVE",null);
                break;
            case "COM_TALNEVIA_LIVE":
                retStr = getControlText("COM_TALNEVIA_LIVE",null);
                break;
            case "COM_CHAOMOSHOW_LIVE":
                retStr = getControlText("COM_CHAOMOSHOW_LIVE",null);
                break;
        }

        return retStr;
    }

    /**
     * The contains check only gates the log line; remove drops one occurrence of a listener that
     * was added more than once.
     */
    public void removeListener(OnDataGetedListener listener) {
        synchronized (this) {
            if (listeners.contains(listener)) {
                UtilLog.info("listener", "remove onDataGetedListener.hashCode() = " + listener.hashCode());
                listeners.remove(listener);
            }
        }
    }

    /**
     * Reads the switchs list with default 0, so the switch is off until the config enables it.
     */
    public boolean isDefaultSwitchOn() {
        boolean b = true;
        if (-1 == defaultSwitch) {
            defaultSwitch = getChannelSwitchValue("", 0, true);
        }
        b = defaultSwitch == 1;
        return b;
    }

    /**
     * Defaults to 0, so the flag is off when the config lacks FISH_ENTER or is not loaded.
     */
    public boolean isFishEnterShow() {
        boolean b = true;
        if (-1 == fishEnterShow) {
            fishEnterShow = getChannelSwitchValue("FISH_ENTER", 0, true);
        }
        b = fishEnterShow == 1;
        return b;
    }

    public boolean isFishMsgShow() {
        boolean b = true;
        if (-1 == fishMsgShow) {
            fishMsgShow = getChannelSwitchValue("FISH_MSG", 0, true);
        }
        b = fishMsgShow == 1;
        return b;
    }

    /**
     * Defaults to 1, so the item is shown unless the config sets its o to something other than 1.
     */
    public boolean isDuoBaoVisible() {
        boolean b = true;
        if (-1 == duoBaoVisible) {
            duoBaoVisible = getChannelSwitchValue("DUOBAO_VISABLE", 1, true);
        }
        b = duoBaoVisible == 1;
        return b;
    }

    public boolean isAdVisible() {
        boolean b = true;
        if (-1 == adVisible) {
            adVisible = getChannelSwitchValue("AD_VISABLE", 1, true);
        }
        b = adVisible == 1;
        return b;
    }

    public boolean isGameShow() {
        boolean b = true;
        if (-1 == gameShow) {
            gameShow = getChannelSwitchValue("GAME_ISSHOWEX", 1, true);
        }
        b = gameShow == 1;
        return b;
    }


    /**
     * Returns false without a lookup while locationAbandoned is true. Otherwise it resolves and
     * caches like the other getters, with default 1.
     */
    public boolean isTabOfficialShow() {
        boolean b = false;
        if (!locationAbandoned) {
            if (-1 == tabOfficialShow) {
                tabOfficialShow = getChannelSwitchValue("TABOFFICIAL_ISSHOWEX", 1, true);
            }
            b = tabOfficialShow == 1;
        }

        return b;
    }

    public boolean isBannerShow() {
        boolean b = true;
        if (-1 == bannerShow) {
            bannerShow = getChannelSwitchValue("BANNER_SHOW",1,true);
        }
        b = bannerShow == 1;
        return b;
    }

    /**
     * Unlike isSignInMineShow, reads the control list, the same one getSignInHomeInfo takes its
     * text from.
     */
    public boolean isSignInHomeShow() {
        boolean b = true;
        if (-1 == signInHomeShow) {
            signInHomeShow = getChannelSwitchValue("SIGN_IN_HOME", 1, false);
        }
        b = signInHomeShow == 1;
        return b;
    }

    public boolean isSignInMineShow() {
        boolean b = true;
        if (-1 == signInMineShow) {
            signInMineShow = getChannelSwitchValue("SIGN_IN_MINE", 1, true);
        }
        b = signInMineShow == 1;
        return b;
    }

    /**
     * Maps login type 0..4 to MOBILE, DRAVONIA, WX, QQ and WEIBO in that order. Any other type, or
     * no parsed info, gives false.
     */
    public boolean isSignedForCurrentType() {
        boolean b = true;
        // The user's sign type selects which field of the parsed info is checked.
        int nLoginType = AppKernelManager.localUser.getSignType();

        String signedCount = getSignInHomeInfo();
        UtilLog.info("signedCount", signedCount);
        // An empty text makes fromJson return null, which the next check turns into false. Text
        // that is not valid JSON for SignedLoginInfo makes fromJson throw out of this method, as
        // nothing here catches it. Example: text {"WX":1,"QQ":0} with sign type 2 gives true.
        SignedLoginInfo loginInfo = new Gson().fromJson(signedCount, SignedLoginInfo.class);
        if (signedCount == null || signedCount == "" || loginInfo == null) {
            b = false;
        } else {
            if (nLoginType == 0) {
                b = loginInfo.MOBILE == 1 ? true : false;
            } else if (nLoginType == 1) {
                b = loginInfo.DRAVONIA == 1 ? true : false;
            } else if (nLoginType == 2) {
                b = loginInfo.WX == 1 ? true : false;
            } else if (nLoginType == 3) {
                b = loginInfo.QQ == 1 ? true : false;
            } else if (nLoginType == 4) {
                b = loginInfo.WEIBO == 1 ? true : false;
            } else {
                b = false;
            }
        }

        return b;
    }

    public boolean isXunFeiShow() {
        boolean b = true;
        if(xunFeiShow == -1){
            xunFeiShow = getChannelSwitchValue("XUNFEI_ISSHOW",1,true);
        }
        return xunFeiShow == 1;
    }

    public boolean isDravoNiaVisible() {
        boolean b = true;
        if(dravoNiaVisible == -1){
            dravoNiaVisible = getChannelSwitchValue("DRAVONIA_ISSHOW",1,true);
        }
        return dravoNiaVisible == 1;
    }

    public boolean isReportImageShow() {
        boolean isShow = true;
        if (-1 == reportImageShow) {
            // Defaults to 0, like SETTING_AUTH_STATUS, GUIZU_DANMU_ALL and FILTER_WHITE_LIST, so
            // these stay off until the config sets o to 1.
            reportImageShow = getChannelSwitchValue("SHOW_REPORTIMAGE", 0, true);
        }
        isShow = reportImageShow == 1;
        return isShow;
    }

    public boolean isGuizuDanmuAll(){
        boolean isShow = true;
        if(-1 == guizuDanmuAll){
            guizuDanmuAll = getChannelSwitchValue("GUIZU_DANMU_ALL", 0, true);
        }
        isShow = guizuDanmuAll == 1;
        return isShow;
    }

    public boolean isYybControlOn() {
        boolean isShow = true;
        if(-1 == yybControl){
            yybControl = getChannelSwitchValue("YYBCONTROL", 1, true);
        }
        isShow = yybControl == 1;
        return isShow;
    }

    public boolean isSettingAuthStatusOn() {
        boolean isShow = true;
        if(-1 == settingAuthStatus){
            settingAuthStatus = getChannelSwitchValue("SETTING_AUTH_STATUS", 0, true);
        }
        isShow = settingAuthStatus == 1;
        return isShow;
    }

    public boolean isFilterWhiteListOn() {
        boolean isShow = true;
        if(-1 == filterWhiteList){
            filterWhiteList = getChannelSwitchValue("FILTER_WHITE_LIST", 0, true);
        }
        isShow = filterWhiteList == 1;
        return isShow;
    }

    /**
     * Reads the control list with default 1, while getCustomerServiceInfo reads the text of the
     * same ID from that list.
     */
    public boolean isCustomerServiceShow(){
        boolean isShow = true;
        if(-1 == customerServiceShow){
            customerServiceShow = getChannelSwitchValue("CUSTOMER_SERVICE_INFO", 1, false);
        }
        isShow = customerServiceShow == 1;
        return isShow;
    }

    /**
     * Dumps the cached flags (-1 means not yet resolved) plus request and listener state; refresh
     * logs it before each request. The labels differ from the field names.
     */
    @Override
    public String toString() {
        return "UtilSwitch{" +
                "mFishIsShowEnter=" + fishEnterShow +
                ", mFishIsShowMsg=" + fishMsgShow +
                ", mIsShowDuoBao=" + duoBaoVisible +
                ", mIsShowAd=" + adVisible +
                ", mIsShowGame=" + gameShow +
                ", mIsTabGameShow=" + tabGameShow +
                ", mIsShowTabOfficial=" + tabOfficialShow +
                ", mIsShowCustomerService=" + customerServiceShow+
                ", mIsShowSignInHome=" + signInHomeShow +
                ", mIsShowSignInMine=" + signInMineShow +
                ", mIsShowBanner=" + bannerShow+
                ", mIsShowXunFei=" + xunFeiShow+
                ", mIsShowYuLan=" + yuLanShow+
                ", mIsShowDravoNia=" + dravoNiaVisible+
                ", mIsShowReportBtn=" + reportImageShow+
                ", mIsShowYYB_ID_ERROR=" + yybIdError+
                ", mIsShowCheckGuizu=" + guizuDanmuAll+
                ", handler=" + switchRequest +
                ", isLocaltionAbbanden=" + locationAbandoned +
                ", listenerList=" + listeners +
                ", initSuccess=" + initSuccess +
                ", nLastRequest=" + lastRequestTime +
                '}';
    }

    private boolean locationAbandoned;

    /**
     * True only after the latest switch response parsed. It is false before any response, after a
     * failure and after a parse error.
     */
    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isInTimeWindow() {
        return inTimeWindow;
    }

    /**
     * Called on each registered listener when a switch request finishes, successful or not.
     */
    public interface OnDataGetedListener {
        void onDataGeted();
    }

    /**
     * 获取客服配置信息，未配置具体信息时 返回null
     */
    public String getCustomerServiceInfo() {
        return getControlText("CUSTOMER_SERVICE_INFO", null);
    }

    /**
     * Returns the USER_SENDMSG_TIME text unparsed, or "5" when it is absent; callers convert it
     * themselves.
     */
    public String getUserSendMsgInterval() {
        return getControlText("USER_SENDMSG_TIME", "5");
    }

    /**
     * 获取签到配置信息，未配置具体信息时 返回空字符串
     */
    public String getSignInHomeInfo() {
        return getControlText("SIGN_IN_HOME", "");
    }
}
