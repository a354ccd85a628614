/*
 * Keeps three in-memory anchor lists (game, official and extended game), loads them page by page
 * over HTTP, and lets a viewer step forward and back through one of them. A caller goes through
 * requesetNextRoomList, which drops repeat calls of the same type within 500 ms; getAnchorByLoop
 * then builds a signed URL for the current page, cancels the earlier request of that type, and
 * sends a GET. Its callback parses each anchor with paresAnchor, merges the anchors into the
 * matching list with addNoDuplicate, advances the page and posts a result code to the weakly held
 * Handler. getNext, getPre and loadNextAndPreImage share one cursor, nCurIndex, for all types, and
 * getNext fetches the next page when the cursor nears the end of a list.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo.AnchorInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 直播列表信息管理及加载类（游戏、官方推荐及游戏扩展列表）
 */
public class AnchorGameOfficialList {
    /**
     * Log tag used when paresAnchor fails to parse one of an anchor's nested parts.
     */
    private static final String TAG = "AnchorListInfo";
    /**
     * Created lazily by getInstance, which returns this same object on every later call.
     */
    private static AnchorGameOfficialList s_Info;
    /**解析成功*/
    public static final int DATA_OK = 1000;
    /**解析错误*/
    public static final int DATA_ERROR = 1001;
    /**加载已取消*/
    public static final int DATA_CANCLE = 1002;
    /**暂无直播*/
    public static final int DATA_NODATA = 1003;
    
    /**
     * Only when this is true, and only for the game list, does addNoDuplicate replace each
     * incoming anchor's url through getNgbUrl.
     */
    private static boolean USERNGB = false;
    /**
     * 列表类型一游戏 给 handler时候用
     */
    public static final int TYPE_GAME = 1;
    /**
     * 列表类型一官方推荐 给 handler时候用
     */
    public static final int TYPE_OFFICE = 2;
    /**
     * 列表类型一游戏扩展 给 handler时候用
     */
    public static final int TYPE_GAMEEX = 3;
    
    /**
     * The request in flight for each type, so that a new request of the same type can cancel the
     * old one; the callbacks set it back to null.
     */
    private HttpHandler<String> gameRequest, officialRequest;
    private HttpHandler<String> gameRequesteX ;
    /**
     * Held weakly so this singleton does not keep a UI Handler alive. It is replaced only when a
     * non-null handler is passed in, so the null-handler prefetch in getNext reports to the last
     * handler that was given.
     */
    private WeakReference<Handler> mHandler;

    static Gson gson = new Gson();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Saved base URLs, set by reset on refresh and read back by getUrl(int) when getNext is asked
     * to use saved URLs.
     */
    private static String mGameUrl, mOfficialUrl;
    private static String mGameUrlEx;
    /**
     * The next page to request for each type. Each starts at 1, goes back to 1 on refresh and goes
     * up by one on every response with code 1.
     */
    private int mPageGame = 1;
    private int mPageOfficial = 1;
    private int mPageGameEx = 1;
    /**剩余为下载页面*/
    public static final int COUNT_LEFT_TO_LOAD = 3;

    private int nRequestTime;
    /**
     * Set after a page is merged or an anchor is removed; isUpdate() reads it and clears it.
     */
    private boolean isUpdate = false;

    /**
     * Guards the refresh steps, which reset the paging state on the calling thread and clear the
     * list in the HTTP callback.
     */
    private Object mLock = new Object();

    /**
     * Time of the last accepted request for each type, in milliseconds. These start at 0, so the
     * first request of a type is never throttled.
     */
    private long nTimeLastGetGame = 0, nTimeLastGetGameEx = 0, nTimeLastOfficial = 0;

    /**
     * 比较器，按照人气进行排序
     */
    Comparator<AnchorInfo> mComparator = new Comparator<AnchorInfo>() {

        @Override
        public int compare(AnchorInfo lhs, AnchorInfo rhs) {
            // Sorts by aud from highest to lowest: lhs 50 and rhs 30 give -1, so the more popular
            // anchor comes first, and equal counts compare as 0.
            int result = 0;
            if (lhs.aud < rhs.aud) {
                result = 1;
            } else if (lhs.aud == rhs.aud) {
                result = 0;
            } else {
                result = -1;
            }
            return result;
        }
    };

    /**
     * 游戏界面 集合
     */
    private List<ZhuboInfo.AnchorInfo> mListGameAnchorInfo = new ArrayList<ZhuboInfo.AnchorInfo>();
    /**
     * 官方界面 集合
     */
    private List<ZhuboInfo.AnchorInfo> mListOfficial = new ArrayList<ZhuboInfo.AnchorInfo>();

    /**
     * 游戏界面new集合
     */
    private List<ZhuboInfo.AnchorInfo> mListGameInfo = new ArrayList<ZhuboInfo.AnchorInfo>();

    /**
     * 不显示的id列表
     */
    private List<Long> mCannotShow = new ArrayList<Long>();
    /**
     * One cursor shared by all three list types. loadNextAndPreImage sets it, and getNext and
     * getPre read it as the index of the anchor being shown.
     */
    private int nCurIndex = 0;

    /**
     * Makes list match otherList while keeping the surviving objects and updating them in place.
     * For example, list [A,B] and other [B,C] give removeList [A]; the merge updates B and appends
     * C, giving [A,B,C], and removing A leaves [B,C].
     */
    private void MergeAnchorList(List<ZhuboInfo.AnchorInfo> list, List<ZhuboInfo.AnchorInfo> otherList) {
        if (list.size() <= 0){
            list.addAll(otherList);
            return;
        }
        // The copy is taken before the merge, so removeList holds old entries only and none of the
        // newly appended ones.
        List<ZhuboInfo.AnchorInfo> removeList = new ArrayList<ZhuboInfo.AnchorInfo>(list);
        // 移除新列表有的，剩下的老列表没有即应该移除的
        removeList.removeAll(otherList);

        // 合并列表
        addNoDuplicate(list, otherList, false);

        // 移除老列表中应该被移除的
        list.removeAll(removeList);
    }

    /**
     * Any type other than TYPE_OFFICE or TYPE_GAME counts as the extended game list. reset,
     * updateLastTime, getAnchorInfos, setRequest and resetListInfo fall back the same way.
     */
    private void increasePageCount(int type) {
        if (type == TYPE_OFFICE) {
            mPageOfficial = mPageOfficial + 1;
        } else if (type == TYPE_GAME) {
            mPageGame = mPageGame + 1;
        } else {
            mPageGameEx = mPageGameEx + 1;
        }
    }

    /**
     * Called on refresh. The list itself is cleared later, in the success callback, so the old
     * entries stay readable until a response arrives.
     */
    private void reset(String url, int type) {
        if (type == TYPE_OFFICE) {
            mPageOfficial = 1;
            mOfficialUrl = url;
        } else if (type == TYPE_GAME) {
            mGameUrl = url;
            mPageGame = 1;
        } else {
            mGameUrlEx = url;
            mPageGameEx = 1;
        }
    }

    /**
     * Returns true unless at least 500 ms have passed since the last accepted request of this
     * type. For example, last 1000 and now 1400 give 400, which is too short.
     */
    private boolean isIntervalTooShort(int type, long nowTime) {
        boolean isIntervalTooShort = true;
        if (type == TYPE_OFFICE) {
            if ((nowTime - nTimeLastOfficial) >= 500) {
                isIntervalTooShort = false;
            }
        } else if (type == TYPE_GAME) {
            if ((nowTime - nTimeLastGetGame) >= 500) {
                isIntervalTooShort = false;
            }
        } else {
            if ((nowTime - nTimeLastGetGameEx) >= 500) {
                isIntervalTooShort = false;
            }
        }
        return isIntervalTooShort;
    }

    private void updateLastTime(int type, long nowTime) {
        if (type == TYPE_OFFICE) {
            nTimeLastOfficial = nowTime;
        } else if (type == TYPE_GAME) {
            nTimeLastGetGame = nowTime;
        } else {
            nTimeLastGetGameEx = nowTime;
        }
    }

    /**
     * Returns the live list and not a copy, so callers that change it change this object's state.
     */
    private List<ZhuboInfo.AnchorInfo> getAnchorInfos(int type) {
        List<ZhuboInfo.AnchorInfo> result;
        if (type == TYPE_OFFICE) {
            result = mListOfficial;
        } else if (type == TYPE_GAME) {
            result = mListGameAnchorInfo;
        } else {
            result = mListGameInfo;
        }

        return result;
    }

    private void setRequest(int type, HttpHandler<String> request) {
        if (type == TYPE_GAME) {
            gameRequest = request;
        } else if (type == TYPE_OFFICE) {
            officialRequest = request;
        } else {
            gameRequesteX = request;
        }
    }

    /**
     * An unknown type clears nothing here, whereas setRequest would store it in the extended slot.
     */
    private void clearRequest(int type) {
        switch (type) {
        case TYPE_GAME:
            gameRequest = null;
            break;
            
        case TYPE_GAMEEX:
            gameRequesteX = null;
            break;
            
        case TYPE_OFFICE:
            officialRequest = null;
            break;
        }

    }
    
    /**
     * Returns null for an unknown type, so getAnchorByLoop then has nothing to cancel.
     */
    private HttpHandler<String> getRequest(int type) {
        HttpHandler<String> result = null;
        switch (type) {
        case TYPE_GAME:
            result = gameRequest;
            break;
        case TYPE_OFFICE:
            result = officialRequest;
            break;
        case TYPE_GAMEEX:
            result = gameRequesteX;
            break;
        }
        return result;
    }

    /**
     * Posts the code as message.what. Any exception is swallowed, so if no Handler was ever set,
     * or it has been collected, the result is lost without notice.
     */
    private void onGetDatResult(int nResultCode) {
        try {
            Message message = new Message();
            message.what = nResultCode;
            mHandler.get().sendMessage(message);
            updateUserSet();
        } catch (Exception e) {
        }
    }

    /**
     * Extended-game signature. Unlike the other two, it includes the time and the page id, and its
     * MD5 hex is lowercased. The order of concatenation decides the hash, so changing it changes
     * the sign.
     */
    private String getGameSign(Context context, String time, int pageId) {
        String sign = "" + AppKernelManager.localUser.getAiUserId() + AppUtils.getDeviceId(context) + time
            + AppKernelManager.localUser.getToken() + "<GAME_EX_SIGN_KEY>" + pageId + ZhiboContext.getMac();

        sign = MD5.getMD5String(sign.getBytes()).toLowerCase();
        return sign;
    }

    /**
     * Official-list signature. It has no time or page and ends with a fixed action name; the hex
     * case is whatever MD5.getMD5String returns.
     */
    private String getOfficeSign(Context context) {
        String sign = "" + AppKernelManager.localUser.getAiUserId() + AppUtils.getDeviceId(context) + "<OFFICIAL_SIGN_KEY>"
            + AppKernelManager.localUser.getToken() + ZhiboContext.getMac() + "get_officialSales_list";

        sign = MD5.getMD5String(sign.getBytes());
        return sign;
    }
    
    /**
     * Game-list signature, built like the official one but with its own key and action name.
     */
    private String getGameFishSign(Context context) {
        String sign = "" + AppKernelManager.localUser.getAiUserId() + AppUtils.getDeviceId(context) + "<GAME_SIGN_KEY>"
            + AppKernelManager.localUser.getToken() + ZhiboContext.getMac() + "get_game_anchor_list";

        sign = MD5.getMD5String(sign.getBytes());
        return sign;
    }

    /**
     * An unknown type yields an empty sign.
     */
    private String getSign(Context context, int type, String time, int pageId) {
        String sign = "";
        switch (type) {
        case TYPE_GAME:
            sign = getGameFishSign(context);
            break;
        case TYPE_OFFICE:
            sign = getOfficeSign(context);
            break;
        case TYPE_GAMEEX:
            sign = getGameSign(context, time, pageId);
            break;
        }
        return sign;
    }
    
    /**
     * Returns the extended URL for any type that is not official or game.
     */
    private String getUrl(int type) {
        String result = mGameUrlEx;
        if(TYPE_OFFICE == type){
            result = mOfficialUrl;
        }
        else if(TYPE_GAME == type){
            result = mGameUrl;
        }
        return result;
    }

    /**
     * The base url must end ready for the page number, since the page is appended directly; for
     * example, a tab url with "?page=" and page 3 gives "...?page=3&qid=...". The page comes from
     * the counter for the type, while pageId only feeds the extended-game sign, and
     * getAnchorByLoop always passes mPageGameEx.
     */
    private String getUrl(Context context, String url, int type, int pageId) {
        String phone = UtilManager.getInstance().getPhone(context).getChannelId();
        // Unix seconds as text. The same value goes into the sign and into &time, so the two
        // match.
        String time = "" + System.currentTimeMillis() / 1000;
        String sign = getSign(context, type, time, pageId);
        
        int page = 0;
        switch (type) {
        case TYPE_GAME:
            page = mPageGame;
            break;
        case TYPE_OFFICE:
            page = mPageOfficial;
            break;
        case TYPE_GAMEEX:
            page = mPageGameEx;
            break;
        }
        
        // Covers TYPE_GAME and TYPE_OFFICE; only the extended list also sends time and pid.
        if(type < TYPE_GAMEEX){
            // 官方推荐和游戏推荐
            url = url + page + "&qid=" + phone + "&reg_mac=" + ZhiboContext.getMac() + "&token="
                + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId()
                + "&version=" + ZhiboContext.getVersion(context) + "&sign=" + sign;
        }
        else{
            url = url + page + "&qid=" + phone + "&reg_mac=" + ZhiboContext.getMac() + "&token="
                + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId()
                + "&time=" + time +"&version=" + ZhiboContext.getVersion(context) + "&sign=" + sign + "&pid=161";
            
        }
        return url;
    }

    /**
     * On refresh, the paging state is reset first, so the URL built next asks for page 1.
     */
    private void getAnchorByLoop(final Context context, final String url, final boolean isRefresh, Handler handler, final int type) {
        synchronized (mLock) {
            if (isRefresh) {
                reset(url, type);
            }
        }
        if (handler != null) {
            mHandler = new WeakReference<Handler>(handler);
        }

        // Built after reset so that a refresh uses the new base URL and page 1.
        final String requestUrl = getUrl(context, url,  type, mPageGameEx);
        // 只记录基础地址，避免令牌和签名写入日志
        UtilLog.info("gameUrl", url);
        HttpHandler<String> request = getRequest(type);

        // Keeps at most one tracked request per type; the newest page request replaces any earlier
        // one.
        if (request != null) {
            request.cancel();
        }

        UtilLog.error("game", url);
        request = httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl,
            new RequestCallBack<String>() {

                @Override
                public void onCancelled() {
                    UtilLog.error("game onCancelled", url);
                    super.onCancelled();
                    onGetDatResult(DATA_CANCLE);
                    clearRequest(type);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    UtilLog.error("game onFailure", url);
                    onGetDatResult(DATA_ERROR);
                    clearRequest(type);
                }

                @Override
                public void onSuccess(ResponseInfo<String> resposInfo) {
                    UtilLog.error("game onSuccess", url);
                    // The slot is cleared before parsing, so a later call will not cancel a
                    // request that has already finished.
                    clearRequest(type);
                    String json = resposInfo.result;
                    List<ZhuboInfo.AnchorInfo> listInfo = new ArrayList<ZhuboInfo.AnchorInfo>();
                    try {

                        // The list is cleared before the code is checked, so a refresh that
                        // returns an error code or bad JSON leaves the list empty.
                        synchronized (mLock) {
                            if (isRefresh) {
                                resetListInfo(type);
                            }
                        }
                        JSONObject jsonObject = new JSONObject(json);
                        int ret = jsonObject.optInt("code");
                        // Code 1 is success. The page is advanced before the items are read, so it
                        // stays advanced even if "info" then fails to parse. Code 0 reports
                        // DATA_NODATA, and any other code reports DATA_ERROR.
                        if (ret == 1) {
                            List<AnchorInfo> oldList = getAnchorInfos(type);
                            increasePageCount(type);
                            setUpdate(true);
                            // getJSONArray throws when "info" is missing, and the catch below
                            // turns that into DATA_ERROR.
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // paresAnchor returns null for an item missing a required
                                    // field, and such items are skipped.
                                    ZhuboInfo.AnchorInfo anchorInfo = paresAnchor(jsonArray.getJSONObject(i));
                                    if (anchorInfo != null) {
                                        listInfo.add(anchorInfo);
                                    }
                                }
                            } else {
                                listInfo.clear();
                            }

                            // New anchors are added at the end of the stored list, and anchors
                            // already present are updated in place.
                            addNoDuplicate(oldList, listInfo, false);
                        
                            onGetDatResult(DATA_OK);
                        } else if(ret == 0) { //暂无主播直播，当前游戏内暂无主播直播~
                            onGetDatResult(DATA_NODATA);
                        } else {
                            onGetDatResult(DATA_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onGetDatResult(DATA_ERROR);
                    }
                }
            });

        setRequest(type, request);
    }

    private AnchorGameOfficialList() {
    }

    /**
     * For each incoming anchor it skips blocked ids, may rewrite the url, then copies it into an
     * equal existing entry or appends it. For example, existing [A aud 10] and incoming [A aud 20,
     * B] give [A aud 20, B], with the existing order kept.
     */
    private void addNoDuplicate(List<AnchorInfo> listInfo, List<AnchorInfo> listTmp, boolean bMerge) {

        boolean isContains = false;
        boolean isShowGuijun =  false;
        isShowGuijun = USERNGB;
        // A reference comparison, so only the game list object itself qualifies for url rewriting.
        if (listInfo!=mListGameAnchorInfo)
        {
        	isShowGuijun = false;
        }
        for (AnchorInfo old : listTmp) {
        	isContains = false;
            // The long id is boxed to Long, and contains compares by value.
            if (mCannotShow.contains(old.id)) {
                continue;
            }
            if(isShowGuijun)
            {
            	getNgbUrl(old);
            }
            for (int i = 0; i < listInfo.size(); i++) {
                // 如果主播已存在，则更新该主播信息
                AnchorInfo candidate = listInfo.get(i);
                if (old.equals(candidate)) {
                    candidate.set(old);
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                // 默认添加到最后面
                listInfo.add(old);
            }
        }
    }
    /**
     * In a background task, sends a synchronous GET keyed by the anchor id, with the current url
     * in a header, and replaces info.url with the response body. This runs after the anchor is
     * already in the list, so its url changes later on another thread; on an HTTP or IO failure
     * the url stays as it was.
     */
    private void getNgbUrl(final AnchorInfo  info)
    {
    	new AsyncTask(){

			@Override
			protected Object doInBackground(Object[] params) {
				AnchorInfo info =(AnchorInfo)params[0];
				String url= "http://sdkoptedge.chinanetcenter.com?"+info.id;
				HttpUtils req = new HttpUtils();
				RequestParams p = new RequestParams();
				p.addHeader("WS_URL",info.url);
				p.addHeader("WS_RETIP_NUM","1");
				p.addHeader("WS_URL_TYPE","2");
				try {
					info.url = req.sendSync(HttpRequest.HttpMethod.GET, url, p).readString();
					UtilLog.error("anchor","id:"+info.id+" url:"+info.url);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}}.execute(info);
    }
    
    
    /**
     * Requires id, name and ip; if any is missing, the JSONException path returns null. Other
     * fields fall back to defaults such as stype 1 and ret 1. Each ip entry, userInfo and
     * levelInfo are parsed by Gson separately, and a failure there is only logged, so a partly
     * filled anchor is still returned.
     */
    public  static AnchorInfo paresAnchor(JSONObject jsonobj) {
        AnchorInfo anchorInfo = new AnchorInfo();
        try {
            anchorInfo.familyid = jsonobj.optInt("familyid", 0);
            anchorInfo.familyname = jsonobj.optString("familyname","");
            anchorInfo.ret = jsonobj.optInt("ret", 1);
            anchorInfo.id = jsonobj.getLong("id");
            anchorInfo.name = jsonobj.getString("name");
            // The name arrives URL-encoded and is decoded before it is stored.
            anchorInfo.name = URLDecoder.decode(anchorInfo.name);
            anchorInfo.title = jsonobj.optString("title");
            anchorInfo.aud = jsonobj.optInt("aud");
            anchorInfo.phid = jsonobj.optInt("phid");
            anchorInfo.roomid = jsonobj.optInt("roomid");
            anchorInfo.stype = jsonobj.optInt("stype", 1);
            anchorInfo.pos = jsonobj.optString("pos");
            anchorInfo.anchorState = jsonobj.optInt("anchorState");
            anchorInfo.nobility = jsonobj.optInt("nobility");
            anchorInfo.screenType = jsonobj.optInt("screenType");
            anchorInfo.gameName = jsonobj.optString("gameName");
            anchorInfo.coverid = jsonobj.optString("coverid");
            anchorInfo.troopid = jsonobj.optInt("troopid");
            anchorInfo.troopname = jsonobj.optString("troopname");
            // A missing "ip" array throws here and drops the whole anchor.
            JSONArray ipArray = jsonobj.getJSONArray("ip");
            anchorInfo.url = jsonobj.optString("url");
            anchorInfo.ip = new ArrayList<AnchorInfo.RoomIp>(ipArray.length());
            for (int index = 0; index < ipArray.length(); index++) {
                try {
                    AnchorInfo.RoomIp ip = gson.fromJson(ipArray.getJSONObject(index)
                        .toString(), ZhuboInfo.AnchorInfo.RoomIp.class);
                    anchorInfo.ip.add(ip);
                } catch (JsonSyntaxException e) {
                    UtilLog.error("URL_data_error", e.getMessage().toString());
                } catch (Exception e) {
                    UtilLog.error(TAG, e.toString());
                }
            }

            // A missing or malformed userInfo is caught by these handlers and leaves the field
            // unset without failing the anchor.
            try {
                anchorInfo.userInfo = gson.fromJson(jsonobj.getString("userInfo"),
                    UserInfo.Result.class );
            } catch (JsonSyntaxException e) {
                UtilLog.error("URL_data_error", e.getMessage().toString());
            } catch (Exception e) {
                UtilLog.error(TAG, e.toString());
            }

            try {
                anchorInfo.levelInfo = gson.fromJson(jsonobj.getString("levelInfo"),
                    UserLevelInfo.class);
            } catch (JsonSyntaxException e) {
                UtilLog.error("URL_data_error", e.getMessage().toString());
            } catch (Exception e) {
                UtilLog.error(TAG, e.toString());
            }

        } catch (JSONException e) {
            anchorInfo = null;
            e.printStackTrace();
        }
        return anchorInfo;
    }

    /**
     * Accepts the payload when code is 1 or ret is at least 0. Because optInt defaults to 0, a
     * payload with no "ret" also passes. Returns null when "info" is missing or empty or the JSON
     * fails to parse; otherwise it returns the anchors that parsed.
     */
    public static List<ZhuboInfo.AnchorInfo> parseAnchorList(String json) {
        List<ZhuboInfo.AnchorInfo> listInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("code") == 1 || jsonObject.optInt("ret") >= 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                if (jsonArray.length() > 0) {
                    listInfo = new ArrayList<ZhuboInfo.AnchorInfo>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ZhuboInfo.AnchorInfo anchorInfo = paresAnchor(jsonArray.getJSONObject(i));
                        if (anchorInfo != null) {
                            listInfo.add(anchorInfo);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listInfo;
    }

    public static AnchorGameOfficialList getInstance() {
        if (s_Info == null) {
            s_Info = new AnchorGameOfficialList();
        }
        return s_Info;
    }

    /**
     * Empties only the list for the given type; an unknown type clears the extended list.
     */
    private void resetListInfo(int type) {
        if (type == TYPE_OFFICE) {
            mListOfficial.clear();
        } else if (type == TYPE_GAME) {
            mListGameAnchorInfo.clear();
        } else {
            mListGameInfo.clear();
        }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mListGameAnchorInfo != null && mListGameAnchorInfo.size() > 0) {
        }
    }

    /**
     * Looks only at the game anchor list, not the official or extended lists.
     */
    public boolean isEmpty() {
        if (mListGameAnchorInfo == null || mListGameAnchorInfo.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the flag and clears it, so a second call returns false until something sets it again.
     */
    public boolean isUpdate() {
        boolean result = isUpdate;
        isUpdate = false;
        return result;
    }

    private void updateUserSet() {
    }

    /**
     * Same as the full overload with isSavedUrl false.
     */
    public void requesetNextRoomList(final Context context, Handler handler, boolean bRefreash, String url, int typeGameOrOffical) {
        requesetNextRoomList(context, handler, bRefreash, url, typeGameOrOffical, false);
    }

    /**
     * 加载下一页主播（一发起请求就更新发起时间）
     */
    public void requesetNextRoomList(final Context context, Handler handler, boolean bRefreash, String url, int typeGameOrOffical, boolean isSavedUrl) {
        // A throttled call posts what=0, which is none of the DATA_ codes, to the given handler
        // and returns. An accepted call records its time before the request is sent, so even a
        // request that fails holds off the next one for 500 ms.
        long nowTime = System.currentTimeMillis();
        if (isIntervalTooShort(typeGameOrOffical, nowTime)) {
            if (handler != null) {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
            return;
        }

        updateLastTime(typeGameOrOffical, nowTime);
        
        getAnchorByLoop(context, url, bRefreash, handler, typeGameOrOffical);

    }

    /**
     * Removes the first anchor with this id from the game list and the official list, not from the
     * extended list, and sets the update flag if either list changed.
     */
    public void remove(long roomId) {
        boolean bFind = false;
        if (mListGameAnchorInfo != null && mListGameAnchorInfo.size() > 0) {
            Iterator<AnchorInfo> itr = mListGameAnchorInfo.iterator();
            while (itr.hasNext()) {
                if (itr.next().id == roomId) {
                    itr.remove();
                    bFind = true;
                    break;
                }
            }
        }
        if (bFind) {
            setUpdate(true);
            bFind = false;
        }
        if (mListOfficial != null && mListOfficial.size() > 0) {
            Iterator<AnchorInfo> itr = mListOfficial.iterator();
            while (itr.hasNext()) {
                if (itr.next().id == roomId) {
                    itr.remove();
                    bFind = true;
                    break;
                }
            }
        }
        if (bFind) {
            setUpdate(true);
            bFind = false;
        }
    }

    /**
     * Returns the anchor after the cursor, or null at the end of the list or on any exception; it
     * does not move the cursor. With 10 anchors and cursor 8, it returns index 9 and, because 8 >
     * 7, requests the next page with no handler. With cursor 9 it returns null and loads nothing.
     */
    public ZhuboInfo.AnchorInfo getNext(Context context, int typeGameOfficalOther, boolean isSavedUrl, PageTabEntityConfig tab) {
        ZhuboInfo.AnchorInfo info = null;
        try {
            List<ZhuboInfo.AnchorInfo> list = getAnchorInfos(typeGameOfficalOther);

            String url;
            
            if (isSavedUrl) {
                url = getUrl(typeGameOfficalOther);
            } else {
                url = tab.getUrl() + "?page=";
            }
            if (nCurIndex + 1 < list.size()) {
                info = list.get(nCurIndex + 1);
                if (nCurIndex > list.size() - COUNT_LEFT_TO_LOAD) {
                    requesetNextRoomList(context, null, false, url, typeGameOfficalOther, isSavedUrl);
                }
            }

        } catch (Exception e) {
        }

        return info;
    }

    /**
     * Returns the anchor before the cursor, or null when the cursor is 0 or out of range for this
     * list.
     */
    public ZhuboInfo.AnchorInfo getPre(int typeGameOrOffical) {
        ZhuboInfo.AnchorInfo result = null;
        try {
            List<ZhuboInfo.AnchorInfo> list = getAnchorInfos(typeGameOrOffical);
            if (nCurIndex >= 1 && nCurIndex < list.size()) {
                result = list.get(nCurIndex - 1);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Moves the cursor to the first anchor with this id; if none matches, the cursor stays where
     * it was.
     */
    public void loadNextAndPreImage(long id, int typeGameOrOffical) {
        try {
            List<ZhuboInfo.AnchorInfo> list = getAnchorInfos(typeGameOrOffical);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == id) {
                    nCurIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds the id only when isPacket is true, and does not check for duplicates. It affects later
     * merges only; anchors already listed stay until removeForbbitToShow or remove is called.
     */
    public void addToForbbit(long id, boolean isPacket) {

        try {
            if (isPacket)
                mCannotShow.add(id);
        } catch (Exception e) {
            UtilLog.error("anchor", e.toString());
        }
    }

    /**@param roomNumber
     * @return 查询指定房间是否在不显示列表中*/
    public boolean isFobbitToShow(long roomNumber) {
        // A linear scan; each stored Long is unboxed for the comparison.
        for (Long number : mCannotShow) {
            if (roomNumber == number) {
                return true;
            }
        }
        return false;
    }
    /**@param list
     * @return 移除不显示的列表*/
    public boolean removeForbbitToShow(List<ZhuboInfo.AnchorInfo> list) {
        // Checks each id against the singleton's blocked list, not against this object, and
        // returns true if any anchor was removed. Exceptions, such as from a list that does not
        // support removal, are swallowed.
        boolean result = false;
        if (list != null) {
            try {
                Iterator<ZhuboInfo.AnchorInfo> itr = list.iterator();
                while (itr.hasNext()) {
                    ZhuboInfo.AnchorInfo info = itr.next();
                    if (AnchorGameOfficialList.getInstance().isFobbitToShow(info.id)) {
                        result = true;
                        itr.remove();
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**@return 官方直播列表*/
    public List<ZhuboInfo.AnchorInfo> getListOfficialAnchorInfo() {
        // Returns the live official list; changes made by the caller affect this object.
        return mListOfficial;
    }
    /**@return 游戏直播列表*/
    public List<ZhuboInfo.AnchorInfo> getListGameInfo() {
        return mListGameInfo;
    }

    /**@return 游戏直播接口*/
    public List<ZhuboInfo.AnchorInfo> getmListGameAnchorInfo() {
        return mListGameAnchorInfo;
    }

    /**@param userId
     * @return  根据Id获取查询游戏直播列表中的信息*/
    public ZhuboInfo.AnchorInfo getAnchorByAnchorId(long userId) {

        // Searches only the game anchor list and compares the argument with each anchor's id.
        for (ZhuboInfo.AnchorInfo anchorInfo : mListGameAnchorInfo) {
            if (anchorInfo.id == userId) {
                return anchorInfo;
            }
        }
        return null;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    
}
