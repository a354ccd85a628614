/*
 * Keeps the app-wide hot and followed anchor lists and pages them in from the server. Each list is
 * held twice: once as anchors only, and once as anchors mixed with ads ordered by their index
 * field. requesetNextRoomList allows one request per 500 ms per list. getAnchorByLoop builds the
 * paged URL and cancels that list's previous request. ListLisnter parses the reply into both
 * forms, drops anchors not on the whitelist and blocked ones, merges without duplicates, and tells
 * the caller's Handler, when one is given, with what 0 for success or 1 for failure. getNext and
 * getPre walk the lists around the single nCurIndex that loadNextAndPreImage sets.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.logic.AllocRoomBin;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.zhiboentity.ADSplassEntity.ADBean;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo.AnchorInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo.AnchorInfo.RoomIp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorListInfo {
    public static final int COUNT_LEFT_TO_LOAD = 3;
    private static final String TAG = "AnchorListInfo";
    /**
     * Only when this is true do addNoDuplicate and addNoDuplicateWithAd send anchors merged into
     * the hot lists through getNgbUrl; it starts false.
     */
    private static boolean USERNGB = false;
    /**
     * Base URLs saved on each refresh request, ending where the page number is appended; getNext
     * and the empty-after-filter reload in filterWhiteList reuse them.
     */
    private static String mFlollowUrl;
    private static String mHotUrl;
    private static AnchorListInfo s_Info;
    static Gson gson = new Gson();
    /**
     * Next hot page to request: reset to 1 or 2 on refresh depending on YYBControlUtil, and
     * incremented by ListLisnter after each successful reply.
     */
    private int page = 1;
    /**
     * Next followed page, used only in theme URLs; reset to 1 on refresh and incremented per
     * successful followed reply.
     */
    private int npageGuanzhu = 1;
    private AllocRoomBin.alloc_room_rs mCurRoom;
    private boolean isUpdate = false;
    /**
     * Guards the page resets in getAnchorByLoop and the refresh clearing in ListLisnter.onSuc,
     * which runs when the request callback fires.
     */
    private Object mLock = new Object();
    /**
     * Last request times for the hot and followed lists, compared against a 500 ms window in
     * requesetNextRoomList.
     */
    private long nTimeLastGet = 0;
    private long nTimeLastGuanzhu = 0;
    private List<Long> mWhiteList;
    /**
     * Orders by audience count, largest first: with lhs.aud 10 and rhs.aud 5 it returns -1, so the
     * 10 comes first.
     */
    Comparator<AnchorInfo> mComparator = new Comparator<AnchorInfo>() {
        @Override
        public int compare(AnchorInfo lhs, AnchorInfo rhs) {
            if (lhs.aud < rhs.aud) {
                return 1;
            } else if (lhs.aud == rhs.aud) {
                return 0;
            } else if (lhs.aud > rhs.aud) {
                return -1;
            }
            return 0;
        }
    };
    private List<AnchorInfo> mlstAllAnchorInfo = new ArrayList<AnchorInfo>();
    private List<AnchorInfo> mlstGuanzhu = new ArrayList<AnchorInfo>();
    /**
     * Anchor ids that must not be shown; addNoDuplicate and addNoDuplicateWithAd skip them and
     * isFobbitToShow looks them up.
     */
    private List<Long> mCannotShow = new ArrayList<Long>();
    /**
     * One position shared by the hot and followed lists, so switching lists keeps the old index
     * until loadNextAndPreImage runs again.
     */
    private int nCurIndex = 0;
    // 热门
    private List<AbsInfo> mlstAllAnchorAndAds = new ArrayList<AbsInfo>();
    // 关注
    private List<AbsInfo> mlstGuanzhuAndAds = new ArrayList<AbsInfo>();
    /**
     * Handles of the in-flight request for each list, kept so a newer request of the same list can
     * cancel it.
     */
    private HttpHandler<String> hotRequest;
    private HttpHandler<String> guanzhuRequest;

    private AnchorListInfo() {
    }

    /**
     * Makes lstOld match lstNew while keeping existing objects. Example: old [A,B,C], new [B,D]
     * gives lstRemove [A,C]; the merge updates B in place and appends D to get [A,B,C,D]; removing
     * A and C leaves [B,D].
     */
    private void MergeAnchorList(List<AnchorInfo> lstOld, List<AnchorInfo> lstNew) {
        // An empty target takes every new entry as is, without the mCannotShow check that
        // addNoDuplicate applies.
        if (lstOld.size() <= 0) {
            lstOld.addAll(lstNew);
            return;
        }
        // The stale entries must be found before the merge, because after it lstOld also holds the
        // new ones.
        List<AnchorInfo> lstRemove = new ArrayList<AnchorInfo>(lstOld);
        lstRemove.removeAll(lstNew);

        addNoDuplicate(lstOld, lstNew, false);

        lstOld.removeAll(lstRemove);
    }

    /**
     * Appends each new anchor unless an equal one is already there, in which case the existing
     * object is updated with set(). Objects other code already holds keep their identity. Each
     * lookup scans lstOld from the start.
     */
    private void addNoDuplicate(List<AnchorInfo> lstOld,
                                List<AnchorInfo> lstNew, boolean check) {
        boolean bFind = false;
        boolean isHot = false;
        if (USERNGB) {
            // Reference comparison: only the singleton's own hot list, not a copy with equal
            // content, qualifies.
            isHot = lstOld == mlstAllAnchorInfo;
        }
        for (AnchorInfo info : lstNew) {
            bFind = false;
            if (mCannotShow.contains(info.id)) {
                continue;
            }
            if (isHot) {
                getNgbUrl(info);
            }
            for (AnchorInfo old : lstOld) {

                if (info.equals(old)) {
                    old.set(info);
                    bFind = true;
                    break;
                }
            }
            if (bFind) {
                continue;
            }
            lstOld.add(info);
        }
    }

    /**
     * Same merge for mixed lists, but non-anchor items (ads) are appended with no duplicate check,
     * and anchors are matched only against anchors.
     */
    private void addNoDuplicateWithAd(List<AbsInfo> lstOld, List<AbsInfo> lstNew, boolean check) {
        boolean bFind = false;
        boolean isAllAds = false;
        if (USERNGB) {
            isAllAds = lstOld == mlstAllAnchorAndAds;
        }
        for (AbsInfo info : lstNew) {
            bFind = false;
            //是广告直接添加
            if (!(info instanceof AnchorInfo)) {
                lstOld.add(info);
                continue;
            }
            //是拉黑主播，不显示
            if (mCannotShow.contains(((AnchorInfo) info).id)) {
                continue;
            }
            if (isAllAds) {
                getNgbUrl((AnchorInfo) info);
            }
            for (AbsInfo old : lstOld) {
                if (!(old instanceof AnchorInfo)) {
                    continue;
                }
                if (info.equals(old)) {
                    ((AnchorInfo) old).set((AnchorInfo) info);
                    bFind = true;
                    break;
                }
            }
            if (bFind) {
                continue;
            }
            lstOld.add(info);
        }
    }

    /**
     * Public entry that treats the list as the hot list.
     */
    public static void filterWhiteList(List raw, Context context, boolean isRefresh, Handler handler, boolean isChangeTheme) {
        filterWhiteList(raw, context, isRefresh, handler, isChangeTheme, false);
    }

    /**
     * Acts only when the filter switch is on, the whitelist and raw are non-empty, and
     * isChangeTheme is true. It removes anchor entries whose id is not whitelisted and leaves
     * other items such as ads. When nothing survives, it asks for more data: through
     * getAnchorByLoop with the saved URL of the matching list when isRefresh is true, otherwise
     * through AnchorNewList.initData.
     */
    private static void filterWhiteList(List raw, Context context, boolean isRefresh, Handler handler, boolean isChangeTheme, boolean bGuanzhu) {
        List<Long> whiteList = AnchorListInfo.getInstance().getWhiteList();
        int size;
        if (UtilSwitch.getInstance().isFilterWhiteListOn()
                && whiteList != null
                && whiteList.size() != 0
                && raw != null
                && raw.size() != 0
                && isChangeTheme) {
            Object next;
            // Walks backward so removing at index size does not shift the entries still to be
            // checked.
            for (size = raw.size() - 1; size >= 0; size--) {
                next = raw.get(size);

                if (next instanceof AnchorInfo) {
                    if (!whiteList.contains(((AnchorInfo) next).id)) {
                        raw.remove(size);
                    } else {
                        UtilLog.info("baimingdan", ((AnchorInfo) next).id + "");
                    }
                }
            }
            if (raw.size() == 0) {//如果过滤完后，list的size等于0，要再请求一条列表
                {
                    if (isRefresh) {
                        // Passes bRefresh false so the page counters keep advancing, and
                        // isThemeSelf true so the theme URL form is used.
                        AnchorListInfo.getInstance().getAnchorByLoop(context, bGuanzhu ? AnchorListInfo.mFlollowUrl : AnchorListInfo.mHotUrl,
                                false, handler, bGuanzhu, true);
                    } else {
                        AnchorNewList.getInstance(context).initData(context, false,
                                handler, true, null);
                    }
                }
            }
        }
    }

    /**
     * Appends the page number and query parameters to url, which must already end with the page
     * parameter name, for example "...?page=". On refresh it resets the list's page counter first.
     * Theme URLs use npageGuanzhu for the followed list and page for the hot list. The main-site
     * form always uses page and adds time, sign and pid.
     */
    private void getAnchorByLoop(final Context context, String url,
                                 boolean bRefresh, Handler handler, boolean bGuanzhu, boolean isThemeSelf) {
        String qid = UtilManager.getInstance().getPhone(context).getChannelId();
        synchronized (mLock) {
            if (bRefresh) {
                if (bGuanzhu) {
                    npageGuanzhu = 1;
                    mFlollowUrl = url;
                } else {
                    mHotUrl = url;
                    if (YYBControlUtil.isYybEnabled()) {
                        // With YYB disabled a hot refresh starts at page 2, not 1.
                        page = 1;
                    } else {
                        page = 2;
                    }
                }
            }
        }
        // Seconds since epoch; the same value goes into the signature and the "&time=" parameter,
        // so both must come from this one reading.
        long time = System.currentTimeMillis() / 1000;
        // The signature is built from page even when the followed list is requested.
        String reqParams = getGameSign(context, time, page);
        if (isThemeSelf) {//如果是主题自己的url，拼接的参数要有所不同
            url = url + (bGuanzhu ? npageGuanzhu : page) + "&qid=" + qid + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&version=" + ZhiboContext.getVersion(context);
        } else {//如果是主站的url，拼接参数
            url = url + page + "&qid=" + qid + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&time=" + time + "&version=" + ZhiboContext.getVersion(context) + "&sign=" + reqParams + "&pid=161";
        }
        // Only the same list's request is cancelled, so a hot and a followed request can run at
        // once.
        if (bGuanzhu) {
            if (guanzhuRequest != null) {
                guanzhuRequest.cancel();
            }
        } else {
            if (hotRequest != null) {
                hotRequest.cancel();
            }
        }
        HttpHandler<String> requestHandle = ZhiboContext.request(context, url, null, false,
                new ListLisnter(new WeakReference<>(this), handler, bRefresh, bGuanzhu, context, isThemeSelf));
        if (bGuanzhu) {
            guanzhuRequest = requestHandle;
        } else {
            hotRequest = requestHandle;
        }
    }

    /**
     * Concatenates user id, device id, time, token, a fixed string, page and MAC in that order,
     * then returns the lowercase MD5 hex. Changing the order or any part changes the signature.
     */
    private String getGameSign(Context context, long time, int page) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppKernelManager.localUser.getAiUserId());
        sb.append(AppUtils.getDeviceId(context));
        sb.append(time);
        sb.append(AppKernelManager.localUser.getToken());
        sb.append("SIGN_SECRET_PLACEHOLDER");
        sb.append(page);
        sb.append(ZhiboContext.getMac());
        String str = sb.toString();
        String sign = MD5.getMD5String(str.getBytes());
        return sign.toLowerCase();
    }

    /**
     * On a background task, sends a GET keyed by the anchor id with the current stream URL in the
     * WS_URL header, and replaces info.url with the response body. On HTTP or IO errors the stack
     * trace is printed and info.url keeps its old value. The object mutated is the same one held
     * in the list.
     */
    private void getNgbUrl(final AnchorInfo info) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                AnchorInfo info = (AnchorInfo) params[0];
                String url = "http://sdkoptedge.chinanetcenter.com?" + info.id;
                RequestParams requestParams = new RequestParams();
                requestParams.addHeader("WS_URL", info.url);
                requestParams.addHeader("WS_RETIP_NUM", "1");
                requestParams.addHeader("WS_URL_TYPE", "2");
                HttpUtils httpUtils = new HttpUtils();
                try {
                    String result = httpUtils.sendSync(HttpRequest.HttpMethod.GET, url, requestParams).readString();
                    info.url = result;
                    UtilLog.error("anchor", "id:" + info.id + " url:" + info.url);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(info);
    }

    /**
     * Created on first call and then shared by every caller, including the static filterWhiteList
     * and removeForbbitToShow.
     */
    static public AnchorListInfo getInstance() {
        if (s_Info == null) {
            s_Info = new AnchorListInfo();
        }
        return s_Info;
    }

    /**
     * "id", "name" and "ip" are required: if any is missing, getLong, getString or getJSONArray
     * throws, and the method returns null. Other fields fall back to defaults. Each ip entry is
     * parsed on its own, so a malformed one is logged and skipped without losing the anchor.
     */
    public static AnchorInfo paresAnchor(JSONObject obj) {
        AnchorInfo info = new AnchorInfo();
        try {
            //家族
            info.familyid = obj.optInt("familyid", 0);
            //家族名称
            info.familyname = obj.optString("familyname", "");
            info.ret = obj.optInt("ret", 1);
            info.id = obj.getLong("id");
            info.name = obj.getString("name");
            // The name is stored URL-encoded and decoded here.
            info.name = URLDecoder.decode(info.name);
            info.title = obj.optString("title");
            info.aud = obj.optInt("aud");
            info.phid = obj.optInt("phid");
            info.roomid = obj.optInt("roomid");
            info.stype = obj.optInt("stype", 1);
            info.pos = obj.optString("pos");
            info.anchorState = obj.optInt("anchorState");
            //贵族等级
            info.nobility = obj.optInt("nobility");
            //排序
            info.index = obj.optInt("index");
            // Data type 0 marks an anchor; parseAD sets 1 for ads.
            info.setDataType(0);
            info.screenType = obj.optInt("screenType");
            // 直播对应的游戏名称
            info.gameName = obj.optString("gameName");
            info.coverid = obj.optString("coverid");
            //所在群id
            info.troopid = obj.optInt("troopid");
            //所在群的名称
            info.troopname = obj.optString("troopname");
            // 房间所有的ip
            JSONArray array = obj.getJSONArray("ip");
            info.url = obj.optString("url");
            info.ip = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    RoomIp roomIp = gson.fromJson(array.getJSONObject(i).toString(),
                            RoomIp.class);
                    info.ip.add(roomIp);
                } catch (JsonSyntaxException js) {
                    UtilLog.error("URL_data_error", js.getMessage().toString());
                } catch (Exception e) {
                    UtilLog.error(TAG, e.toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Maps the whole object onto ADBean with Gson. Exceptions are caught and printed, and the
     * result is null when Gson itself throws.
     */
    public static ADBean parseAD(JSONObject obj) {
        ADBean adBean = null;
        try {
            adBean = gson.fromJson(obj.toString(), ADBean.class);
            adBean.setDataType(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adBean;
    }

    /**
     * 解析返回的主播和广告数据
     */
    public static List<AbsInfo> parseAnchorAndAdsList(String json) {
        List<AbsInfo> listAnchorAds = null;
        try {
            JSONObject root = new JSONObject(json);
            List<AbsInfo> parsed = new ArrayList<AbsInfo>();
            // optInt returns 0 for missing keys, so a reply with neither "code" nor "ret" counts
            // as success: {"info":[...]} gives ret 0, and 0 >= 0 passes.
            if (root.optInt("code") == 1 || root.optInt("ret") >= 0) {
                if (root.has("info")) {
                    JSONArray arrayinfo = root.getJSONArray("info");
                    if (arrayinfo.length() > 0) {
                        for (int i = 0; i < arrayinfo.length(); i++) {
                            AnchorInfo anchor = paresAnchor(arrayinfo.getJSONObject(i));
                            if (anchor != null) {
                                parsed.add(anchor);
                            }
                        }
                    }
                }
                if (root.has("advertise")) {
                    JSONArray arrayAd = root.getJSONArray("advertise");
                    if (arrayAd.length() > 0) {
                        for (int i = 0; i < arrayAd.length(); i++) {
                            ADBean ad = parseAD(arrayAd.getJSONObject(i));
                            //只保留client为2的广告
                            if (ad != null && "2".equals(ad.getClient())) {
                                parsed.add(ad);
                            }
                        }
                    }
                }
                // Sorts anchors and ads together by ascending index, so an ad with index 1 lands
                // before an anchor with index 3. Collections.sort is stable, so on equal indices
                // anchors stay ahead of ads because they were added first.
                Collections.sort(parsed, new Comparator<AbsInfo>() {

                    @Override
                    public int compare(AbsInfo info0, AbsInfo info1) {
                        int index0 = 0, index1 = 0;
                        if (!info0.isAD()) {
                            index0 = ((AnchorInfo) info0).index;
                        } else if (info0.isAD()) {
                            index0 = ((ADBean) info0).getIndex();
                        }
                        if (!info1.isAD()) {
                            index1 = ((AnchorInfo) info1).index;
                        } else if (info1.isAD()) {
                            index1 = ((ADBean) info1).getIndex();
                        }
                        return index0 - index1;
                    }
                });
                listAnchorAds = parsed;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listAnchorAds;
    }

    /**
     * Returns null, not an empty list, when "info" is empty, when the status check fails, or when
     * "info" is missing, since getJSONArray then throws.
     */
    public static List<AnchorInfo> parseAnchorList(String json) {
        List<AnchorInfo> listAnchor = null;
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("code") == 1 || root.optInt("ret") >= 0) {
                JSONArray array = root.getJSONArray("info");
                if (array.length() > 0) {
                    List<AnchorInfo> parsed = new ArrayList<AnchorInfo>(array.length());
                    AnchorInfo info = null;
                    for (int i = 0; i < array.length(); i++) {
                        info = paresAnchor(array.getJSONObject(i));
                        if (info != null) {
                            parsed.add(info);
                        }
                    }
                    listAnchor = parsed;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listAnchor;
    }

    private void updateUserSet() {
    }

    /**
     * Only adds; passing false does not unblock an id, and the same id can be added more than
     * once.
     */
    public void addToForbbit(long id, boolean bForbbit) {
        if (bForbbit) {
            try {
                mCannotShow.add(id);
            } catch (Exception e) {
                UtilLog.error("anchor", e.toString());
            }
        }
    }

    /**
     * Searches the hot list only, returning the first anchor with that id or null.
     */
    public AnchorInfo getAnchorByAnchorId(long anchor_id) {
        for (AnchorInfo info : mlstAllAnchorInfo) {
            if (info.id == anchor_id) {
                return info;
            }
        }
        return null;
    }

    public AllocRoomBin.alloc_room_rs getCurRoom() {
        return mCurRoom;
    }

    public List<AnchorInfo> getLstAllAnchorInfo() {
        return mlstAllAnchorInfo;
    }

    public List<AnchorInfo> getLstGuanZhu() {
        return mlstGuanzhu;
    }

    public List<AbsInfo> getMlstAllAnchorAndAds() {
        return mlstAllAnchorAndAds;
    }

    public List<AbsInfo> getMlstGuanzhuAndAds() {
        return mlstGuanzhuAndAds;
    }

    /**
     * Returns the entry after nCurIndex in the chosen list, or null at the end or on any
     * exception, for example a null tabTitle when useUrl is false. With size 10, index 8 returns
     * entry 9 and starts prefetching because 8 > 10 - 3. Index 7 does not prefetch. Index 9
     * returns null with no request.
     */
    public AnchorInfo getNext(Context context, boolean bGuanzhu,
                              boolean useUrl, PageTabEntityConfig tabTitle) {
        AnchorInfo info = null;
        try {
            List<AnchorInfo> lstInfo = null;
            if (bGuanzhu) {
                lstInfo = mlstGuanzhu;
            } else {
                lstInfo = mlstAllAnchorInfo;
            }

            String url = "";
            if (useUrl) {
                if (bGuanzhu) {
                    url = AnchorListInfo.mFlollowUrl;
                } else {
                    url = AnchorListInfo.mHotUrl;
                }
            } else {
                url = tabTitle.getUrl() + "?page=";
            }
            if (nCurIndex + 1 < lstInfo.size()) {
                info = lstInfo.get(nCurIndex + 1);
                if (nCurIndex > lstInfo.size() - 3) {
                    // A non-refresh request with no Handler: it appends the next page silently and
                    // is still subject to the 500 ms throttle.
                    requesetNextRoomList(context, null, false, url, bGuanzhu,
                            true);
                }
            }
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    public int getNpageGuanzhu() {
        return npageGuanzhu;
    }

    public AnchorInfo getPre(boolean bGuanzhu) {
        AnchorInfo info = null;
        try {
            List<AnchorInfo> lstInfo = null;
            if (bGuanzhu) {
                lstInfo = mlstGuanzhu;
            } else {
                lstInfo = mlstAllAnchorInfo;
            }
            // Requires 1 <= nCurIndex < size, so the first entry has no previous entry and null is
            // returned.
            if (nCurIndex >= 1 && nCurIndex < lstInfo.size()) {
                info = lstInfo.get(nCurIndex - 1);
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Created empty on first use and returned as the live list, so callers fill the whitelist
     * through this reference.
     */
    public List<Long> getWhiteList() {
        if (mWhiteList == null) {
            mWhiteList = new ArrayList<>();
        }
        return mWhiteList;
    }

    public boolean isEmpty() {
        if (mlstAllAnchorInfo == null || mlstAllAnchorInfo.size() <= 0) {
            return true;
        }
        return false;
    }

    public boolean isFobbitToShow(long id) {
        boolean bFbbit = false;
        for (long i : mCannotShow) {
            if (id == i) {
                bFbbit = true;
                break;
            }
        }
        return bFbbit;
    }

    /**
     * Read-and-clear: a second call without a new remove or reply returns false.
     */
    public boolean isUpdate() {
        boolean bUpdate = isUpdate;
        isUpdate = false;
        return bUpdate;
    }

    /**
     * Sets nCurIndex to the position of anchor_id in the chosen list; if the id is absent,
     * nCurIndex keeps its previous value.
     */
    public void loadNextAndPreImage(long anchor_id, boolean bGuanzhu) {
        List<AnchorInfo> lstInfo = null;
        if (bGuanzhu) {
            lstInfo = mlstGuanzhu;
        } else {
            lstInfo = mlstAllAnchorInfo;
        }
        try {
            for (int i = 0; i < lstInfo.size(); i++) {

                AnchorInfo info = lstInfo.get(i);
                if (info.id == anchor_id) {
                    nCurIndex = i;
                    break;
                }
            }
        } catch (Exception e) {

        }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mlstAllAnchorInfo != null && mlstAllAnchorInfo.size() > 0) {
        }
    }

    /**
     * Removes at most the first match from each of the four lists and raises isUpdate if any was
     * found.
     */
    public void remove(long id) {
        for (Iterator<AnchorInfo> iterator = mlstAllAnchorInfo.iterator(); iterator.hasNext(); ) {
            AnchorInfo info = iterator.next();
            if (info.id == id) {
                iterator.remove();
                isUpdate = true;
                break;
            }
        }
        for (Iterator<AnchorInfo> iterator = mlstGuanzhu.iterator(); iterator.hasNext(); ) {
            AnchorInfo info = iterator.next();
            if (info.id == id) {
                iterator.remove();
                isUpdate = true;
                break;
            }
        }
        for (Iterator<AbsInfo> iterator = mlstAllAnchorAndAds.iterator(); iterator.hasNext(); ) {
            AbsInfo info = iterator.next();
            if (info instanceof AnchorInfo) {
                if (((AnchorInfo) info).id == id) {
                    iterator.remove();
                    isUpdate = true;
                    break;
                }
            }
        }
        for (Iterator<AbsInfo> iterator = mlstGuanzhuAndAds.iterator(); iterator.hasNext(); ) {
            AbsInfo info = iterator.next();
            if (info instanceof AnchorInfo) {
                if (((AnchorInfo) info).id == id) {
                    iterator.remove();
                    isUpdate = true;
                    break;
                }
            }
        }
    }

    /**
     * Removes blocked anchors from the given list in place and returns true if at least one was
     * removed; null input returns false.
     */
    public boolean removeForbbitToShow(List<AnchorInfo> lstAnchor) {
        boolean bContain = false;
        if (lstAnchor != null) {
            try {
                for (Iterator<AnchorInfo> iterator = lstAnchor.iterator(); iterator
                        .hasNext(); ) {
                    AnchorInfo info = iterator.next();
                    if (AnchorListInfo.getInstance().isFobbitToShow(info.id)) {
                        bContain = true;
                        iterator.remove();
                    }

                }
            } catch (Exception e) {

            }
        }
        return bContain;
    }

    public void requesetNextRoomList(Context context, Handler handler,
                                     boolean bRefresh, String url, boolean bGuanzhu, boolean isThemeSelf) {
        requesetNextRoomList(context, handler, bRefresh, url, bGuanzhu, false, isThemeSelf);
    }

    /**
     * A second call for the same list within 500 ms sends no request, but still posts what 0 to
     * the handler as if it had loaded. For example, calls at 0 ms and 300 ms let only the first
     * through. The timestamp moves only when a request is actually sent.
     */
    public void requesetNextRoomList(Context context, Handler handler,
                                     boolean bRefresh, String url, boolean bGuanzhu,
                                     boolean isNoRetry, boolean isThemeSelf) {
        long nCurrent = System.currentTimeMillis();
        boolean bLimitGet = false;
        if (bGuanzhu) {
            if (nCurrent - nTimeLastGuanzhu < 500) {
                bLimitGet = true;
            }
        } else {
            if (nCurrent - nTimeLastGet < 500) {
                bLimitGet = true;
            }
        }

        if (bLimitGet) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        } else {
            if (bGuanzhu) {
                nTimeLastGuanzhu = nCurrent;
            } else {
                nTimeLastGet = nCurrent;
            }
            getAnchorByLoop(context, url, bRefresh, handler, bGuanzhu, isThemeSelf);
        }

    }

    public void setNpageGuanzhu(int npageGuanzhu) {
        this.npageGuanzhu = npageGuanzhu;
    }

    public void setUpdate(boolean bUpdate) {
        this.isUpdate = bUpdate;
    }

    /**
     * Callback for one request. It reaches the singleton through a weak reference, while the
     * handler and context are held strongly for the request's lifetime.
     */
    private static class ListLisnter implements ZhiboContext.IUrlLisnter {
        WeakReference<AnchorListInfo> ref;
        Handler handler;
        boolean bRefresh;
        boolean bGuanzhu;
        Context context;
        boolean isThemeSelf;

        public ListLisnter(WeakReference<AnchorListInfo> ref, Handler handler, boolean bRefresh, boolean bGuanzhu, Context context, boolean isThemeSelf) {
            this.ref = ref;
            this.handler = handler;
            this.bRefresh = bRefresh;
            this.bGuanzhu = bGuanzhu;
            this.context = context;
            this.isThemeSelf = isThemeSelf;
        }

        /**
         * A transport failure reaches the handler as what 1.
         */
        @Override
        public void onFailed(String msg) {
            try {
                UtilLog.info(TAG, msg);
                if (handler != null) {
                    Message msgWeb = new Message();
                    msgWeb.what = 1;
                    handler.sendMessage(msgWeb);
                }
            } catch (Exception e) {
            }
        }

        /**
         * On refresh the target lists are cleared before any parsing, so a refresh replaces the
         * data instead of extending it. The same JSON is then parsed twice, into the plain list
         * and the mixed list, and each is whitelist-filtered and merged. Any exception ends up as
         * what 1.
         */
        @Override
        public void onSuc(boolean sucess, String json, String params) {
            try {
                synchronized (ref.get().mLock) {
                    if (bRefresh) {
                        if (bGuanzhu) {
                            ref.get().mlstGuanzhu.clear();
                            ref.get().mlstGuanzhuAndAds.clear();
                        } else {
                            ref.get().mlstAllAnchorInfo.clear();
                            ref.get().mlstAllAnchorAndAds.clear();
                        }
                    }
                }
                List<AnchorInfo> refName;
                List<AbsInfo> refAnchorAds;
                if (bGuanzhu) {
                    refName = ref.get().mlstGuanzhu;
                } else {
                    refName = ref.get().mlstAllAnchorInfo;
                }
                if (bGuanzhu) {
                    refAnchorAds = ref.get().mlstGuanzhuAndAds;
                } else {
                    refAnchorAds = ref.get().mlstAllAnchorAndAds;
                }
                if (sucess) {
                    ref.get().setUpdate(true);
                    // The page advances before the body is parsed, so a reply that yields no
                    // anchors still moves on to the next page.
                    if (bGuanzhu) {
                        ref.get().npageGuanzhu++;
                    } else {
                        ref.get().page++;
                    }
                    List<AnchorInfo> listAnchor = AnchorListInfo
                            .parseAnchorList(json);
                    //白名单
                    filterWhiteList(listAnchor, this.context, true, this.handler, this.isThemeSelf, bGuanzhu);
                    ref.get().addNoDuplicate(refName, listAnchor, false);
                    List<AbsInfo> listAnchorAds = AnchorListInfo
                            .parseAnchorAndAdsList(json);
                    //白名单
                    filterWhiteList(listAnchorAds, this.context, true, this.handler, this.isThemeSelf, bGuanzhu);
                    UtilLog.info("MyXRemenAdapter", "listAnchorAds1=" + listAnchorAds.size());
                    ref.get().addNoDuplicateWithAd(refAnchorAds, listAnchorAds, false);
                    UtilLog.info("MyXRemenAdapter", "listAnchorAds2=" + refAnchorAds.size());
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        ref.get().updateUserSet();
                    } else {
                        UtilLog.info(TAG, "handler为空");
                    }

                } else {
                    // A reply marked unsuccessful reports what 1 and leaves the page counters
                    // unchanged.
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        ref.get().updateUserSet();
                    }
                }

            } catch (Exception e) {
                UtilLog.error(TAG, e.toString());
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
