/*
 * A lazily created singleton that caches user profiles and user levels by numeric user id, and
 * fetches missing entries with POST requests through ZhiboContext.request. For profile lists,
 * loadUserInfo answers cached ids at once through onUserCheck50, splits the rest into batches and
 * hands each batch to loadUser50Max, which parses the response, stores each entry in mapUser and
 * calls the listener. getUserInfo fetches one user directly, and editUserInfo is a static call
 * that posts profile changes and updates AppKernelManager.localUser. Every request reads the id
 * and token of AppKernelManager.localUser, so that user must be set before any loader is called.
 */
package com.brirovio.sina.libcommon.info;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.RequestParams;
import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSet {

    /**
     * Created by the first call to instatnce() and returned by every later call.
     */
    private static UserSet sUserSet = null;

    /**
     * Sent as user_sex; the edit callback sets the local sex flag to true for any returned value
     * other than "0".
     */
    public static final String MALE = "0";
    public static final String FEMAlE = "1";

    /**
     * Profile cache keyed by user id. loadUser50Max, getUserInfo and setUserInfo fill it, and
     * neadtoRelaod removes entries whose photo count has changed.
     */
    private Map<Long, UserInfo> mapUser = null;

    /**
     * Level cache keyed by the requested user id. loadUserLevel and setUserLeveInfo fill it.
     */
    private Map<Long, UserLevelInfo> mapUserLevel = null;

    private UserAcountInfo curUserAcount = null;

    /**
     * Static and shared by all response callbacks, including the static editUserInfo; the
     * constructor replaces it with a fresh instance.
     */
    static private Gson gson = new Gson();

    /**
     * Wall-clock milliseconds of the previous getUserInfo call, used to cancel a forced reload
     * that comes within 10 ms of it.
     */
    long nLastGet = 0;

    /**
     * Static, so one dialog is tracked across all editUserInfo calls; each new call dismisses the
     * previous dialog before showing its own.
     */
    static private LiveProgressDialog mLiveProgressDialog;

    public interface onNiChengEditOkListener {
        public void onEditOk(String str);
    }

    /**
     * Receives the nick_nm returned by a successful edit; it is held statically, independent of
     * the singleton.
     */
    private static onNiChengEditOkListener MyonNiChengEditOkListener;

    private UserSet() {
        mapUser = new HashMap<Long, UserInfo>();
        mapUserLevel = new HashMap<Long, UserLevelInfo>();
        curUserAcount = new UserAcountInfo();
        gson = new Gson();
    }

    public static onNiChengEditOkListener getOnNiChengEditOkListener() {
        return MyonNiChengEditOkListener;
    }

    public static void setOnNiChengEditOkListener(onNiChengEditOkListener ic) {
        MyonNiChengEditOkListener = ic;
    }

    public static UserSet instatnce() {
        if (sUserSet == null) {
            sUserSet = new UserSet();
        }

        return sUserSet;
    }

    public static String getGender(boolean isFemale) {
        if (isFemale)
            return FEMAlE;
        return MALE;
    }

    public UserAcountInfo getCurUserAcount() {
        return curUserAcount;
    }

    public interface IUserlisnter {
        public void onSuc(UserInfo info);

        public void onStateError(String error);
    }

    public interface IUserLevellisnter {
        public void onSuc(UserLevelInfo info);
    }

    /**
     * Fetches one batch. The ids are joined with a trailing comma, so ids 5 and 7 are sent as
     * "5,7,". On success the response's "data" object is read by id string. A requested id with no
     * key in it is skipped, so the listener gets no call for that id. If a parse error stops the
     * loop, the listener gets onStateError with the raw response, and entries already handled stay
     * cached and reported. onFailed only logs, so the listener never hears of transport failures.
     */
    private void loadUser50Max(final Context context,
                               final List<Long> userlist, final IUserlisnter listener) {
        StringBuffer sUserId = new StringBuffer();
        for (Long id : userlist) {
            sUserId.append(String.valueOf(id.toString()) + ",");
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + AppKernelManager.localUser.getAiUserId());
        params.addBodyParameter("token", AppKernelManager.localUser.getToken());
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("uid", sUserId.toString());

        // The token is written as "***" so the log line never contains it.
        UtilLog.info(
                "URL_GET_USERINFO_50",
                "http://service.example/userinfo/getuserinfo/info.html" + "?user_id="
                        + AppKernelManager.localUser.getAiUserId() + "&token="
                        + "***" + "&reg_mac="
                        + ZhiboContext.getMac() + "&uid=" + sUserId.toString());
        ZhiboContext.request(context, "http://service.example/userinfo/getuserinfo/info.html",
                params, true, new ZhiboContext.IUrlLisnter() {

                    @Override
                    public void onSuc(boolean bSuc, String datajson, String url) {
                        if (bSuc) {
                            try {
                                JSONObject jsonObject = new JSONObject(datajson)
                                        .getJSONObject("data");
                                // The loop walks the requested ids rather than the response keys,
                                // so extra keys in "data" are ignored.
                                for (Long id : userlist) {
                                    String dataJson = "";
                                    if (jsonObject.has(id + "")) {
                                        dataJson = jsonObject.getString(id + "");
                                    } else {
                                        continue;
                                    }
                                    UserInfo info = new UserInfo();
                                    info.data = gson.fromJson(dataJson,
                                            UserInfo.Result.class);
                                    // The cache key is the user_id inside the payload, not the id
                                    // that was requested.
                                    mapUser.put(Long.valueOf(info.data.user_id), info);
                                    if (listener != null) {
                                        listener.onSuc(info);
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                UtilLog.error("URL_data_error", e.getMessage()
                                        .toString());
                                if (listener != null) {
                                    listener.onStateError(datajson);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onStateError(datajson);
                                }
                            }

                        } else {
                            if (listener != null) {
                                listener.onStateError(datajson);
                            }
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        UtilLog.info("URL_GET_USERINFO_50", error);

                    }
                }, false);
    }

    /**
     * Reads the cache only; returns null for an id that was never loaded and starts no request.
     */
    public UserInfo getUserInfoById(long nID) {
        return mapUser.get(nID);
    }

    /**
     * On a cache hit, calls the listener synchronously before returning true; a miss returns false
     * and leaves the listener uncalled.
     */
    private boolean onUserCheck(long id, IUserlisnter listener) {
        if (mapUser.containsKey(id)) {
            if (listener != null) {
                listener.onSuc(mapUser.get(id));
            }
            return true;
        }
        return false;
    }

    /**
     * Reports every cached id to the listener right away and returns the uncached ids in their
     * original order. A duplicated missing id appears in the result once per occurrence.
     */
    private List<Long> onUserCheck50(final List<Long> userlist,
                                     IUserlisnter listener) {

        List<Long> nolist = new ArrayList<Long>();
        for (Long id : userlist) {
            if (mapUser.containsKey(id)) {
                if (listener != null) {
                    listener.onSuc(mapUser.get(id));
                }
            } else
                nolist.add(id);
        }
        return nolist;
    }

    private UserLevelInfo getUserLevel(long id) {
        return mapUserLevel.get(id);
    }

    private boolean onUserLevelCheck(long id, IUserLevellisnter listener) {
        if (mapUserLevel.containsKey(id)) {
            if (listener != null) {
                listener.onSuc(mapUserLevel.get(id));
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no local user is set; otherwise clears the account object first so that no
     * stale values survive while loadUserAcount refills it.
     */
    public void loadAcount(final Context context) {
        if (curUserAcount == null || AppKernelManager.localUser == null) {
            return;
        }
        curUserAcount.clear();
        curUserAcount.loadUserAcount(context);
    }

    /**
     * On a cache hit, onUserCheck has already answered the listener; otherwise the id is wrapped
     * in a one-element list and goes through the batch path.
     */
    public void loadUserInfo(final Context context, long userId,
                             IUserlisnter listener) {

        if (!onUserCheck(userId, listener)) {
            List<Long> list = new ArrayList<Long>(1);
            list.add(userId);
            loadUserInfo(context, list, listener);
        }
    }

    /**
     * Cached ids are answered first, so a listener may get some onSuc calls synchronously and the
     * rest later from response callbacks. An empty miss list sends no request.
     */
    public void loadUserInfo(final Context context,
                             final List<Long> userlist, final IUserlisnter listener) {

        List<Long> nolist = onUserCheck50(userlist, listener);
        if (nolist.size() <= 0)
            return;
        // Only lists of more than 50 are split, and then into batches of 49: 120 missing ids give
        // requests of 49, 49 and 22. A list of exactly 50 goes out as a single request.
        if (nolist.size() > 50) {
            // request in chunks of at most 49 ids
            int nSat = 0;
            int nCount = nolist.size();
            while (nSat < nCount) {
                int nMax = nCount - nSat;
                if (nMax > 49)
                    nMax = 49;
                // subList is a view of nolist, and loadUser50Max reads it again in its callback,
                // so nolist must not be structurally changed while requests are pending.
                List<Long> temp = nolist.subList(nSat, nSat + nMax);
                loadUser50Max(context, temp, listener);
                nSat += nMax;
            }

        } else
            loadUser50Max(context, nolist, listener);

    }

    public void setUserInfo(long id, UserInfo info) {
        mapUser.put(id, info);
    }

    public void setUserLeveInfo(long id, UserLevelInfo info) {
        mapUserLevel.put(id, info);
    }

    /**
     * A true bforce skips the cache check and always sends a request; otherwise a cached level is
     * returned through the listener and no request is made.
     */
    public void loadUserLevel(final Context context, final long nUserId,
                              final IUserLevellisnter listener, boolean bforce) {

        if (!bforce && onUserLevelCheck(nUserId, listener))
            return;

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + AppKernelManager.localUser.getAiUserId());
        params.addBodyParameter("token", AppKernelManager.localUser.getToken());
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("uid", "" + nUserId);
        UtilLog.info("URL_GET_USER_LEVEL",
                "?user_id=" + AppKernelManager.localUser.getAiUserId()
                        + "&token=" + "***"
                        + "&reg_mac=" + ZhiboContext.getMac() + "&uid="
                        + nUserId);
        ZhiboContext.request(context, "http://service.example/userinfo/getuserinfo/getlevle.html", params,
                true, new ZhiboContext.IUrlLisnter() {

                    @Override
                    public void onSuc(boolean bSuc, String datajson, String url) {
                        if (bSuc) {
                            try {
                                // The "data" field is parsed into UserLevelInfo and cached under
                                // the requested nUserId. A parse error, a false bSuc or a failed
                                // request is only logged or ignored, and the listener is not
                                // called in those cases.
                                datajson = new JSONObject(datajson)
                                        .getString("data");
                                UserLevelInfo info = gson.fromJson(datajson,
                                        UserLevelInfo.class);

                                mapUserLevel.put(nUserId, info);
                                if (listener != null) {
                                    listener.onSuc(info);
                                }
                            } catch (JsonSyntaxException e) {
                                UtilLog.error("URL_data_error", e.getMessage()
                                        .toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailed(String error) {
                    }
                }, false);
    }

    /**
     * userId is parsed with Long.valueOf, which throws NumberFormatException to the caller for a
     * non-numeric string.
     */
    public void getUserInfo(final Context context, final String userId,
                            boolean bForce, final IUserlisnter listener) {

        // If this call comes within 10 ms of the previous one, a forced reload is turned into a
        // cached read. For example, calls 5 ms apart with bForce true are served from the cache
        // when an entry exists. The timestamp is updated on every call, including cache hits.
        long nLastRequestTime = System.currentTimeMillis();
        if (nLastRequestTime - nLastGet < 10)
            bForce = false;
        nLastGet = nLastRequestTime;

        if (mapUser.containsKey(Long.valueOf(userId)) && !bForce) {
            // Any exception thrown while answering from the cache is swallowed, including the one
            // thrown when listener is null.
            try {
                listener.onSuc(mapUser.get(Long.valueOf(userId)));
            } catch (Exception e) {

            }
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + AppKernelManager.localUser.getAiUserId());
        params.addBodyParameter("token", AppKernelManager.localUser.getToken());
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("uid", "" + userId);

        UtilLog.info("rainbowshow", "http://service.example/userinfo/getinfo.html" + "?user_id="
                + (AppKernelManager.localUser.getAiUserId()) + "&token="
                + "***" + "&reg_mac="
                + ZhiboContext.getMac() + "uid=" + userId);

        ZhiboContext.request(context, "http://service.example/userinfo/getinfo.html", params,
                true, new ZhiboContext.ISUrlLisnter() {

                    @Override
                    public void onFailed(String error) {
                    }

                    @Override
                    public void onSuc(boolean bSuc, String datajson, String url) {
                        UtilLog.info("getUserInfo suc", datajson);
                        if (bSuc) {
                            try {
                                // The whole response is parsed into UserInfo, and then avatar is
                                // read again from "data" with optInt, so a missing field becomes
                                // -1 instead of Gson's value.
                                UserInfo info = gson.fromJson(datajson,
                                        UserInfo.class);
                                JSONObject jsonObject = new JSONObject(datajson).getJSONObject("data");
                                int avatar = jsonObject.optInt("avatar", -1);
                                info.data.avatar = avatar;
                                if (info != null) {// 更新本用户的信息
                                    // The fetched user's manage, identity and photo_num are copied
                                    // into AppKernelManager.localUser. If photo_num is not an int,
                                    // the final catch swallows the error, and the entry is neither
                                    // cached nor passed to the listener.
                                    AppKernelManager.localUser.setManage(info.data.manage);
                                    AppKernelManager.localUser.setIdentity(info.data.identity);
                                    AppKernelManager.localUser.setAusPhotoNumber(Integer
                                            .parseInt(info.data.photo_num));
                                    mapUser.put(Long.valueOf(info.data.user_id), info);
                                }
                                if (listener != null) {
                                    listener.onSuc(info);
                                }
                            } catch (JsonSyntaxException e) {
                                UtilLog.error("URL_data_error", e.getMessage()
                                        .toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    /**
     * Removes a cached profile when its stored photo_num differs from loadNow, so the next load
     * fetches it again. For example, a cached "3" with loadNow 4 is removed. A photo_num that is
     * not numeric throws NumberFormatException to the caller.
     */
    public void neadtoRelaod(long userId, int loadNow) {
        if (mapUser.containsKey(userId)) {
            int photoNumOld = Integer.valueOf(mapUser.get(userId).data.photo_num);
            if (photoNumOld != loadNow) {
                mapUser.remove(userId);
            }
        }
    }

    public interface IOnEditSuc {
        public void onSuc();
    }

    /**
     * 修改个人信息
     *
     * @param gender    : 性别 0-男，1-女
     * @param nickname
     * @param birthday
     * @param intro
     * @param iOnEditSuc
     * @param token
     */

    public static void editUserInfo(final String gender, final String nickname,
                                    final String birthday, final String intro, final Context context,
                                    final IOnEditSuc iOnEditSuc, String token) {
        // Dismisses the previous dialog first, so that overlapping edits do not leave an orphaned
        // dialog on screen.
        if (mLiveProgressDialog != null) {
            ZhiboUIUtils.dismissDialogSafely(mLiveProgressDialog);
        }
        mLiveProgressDialog = new LiveProgressDialog(context);
        ZhiboUIUtils.showDialogSafely(mLiveProgressDialog);
        RequestParams params = new RequestParams();
        params.addBodyParameter("reg_mac", ZhiboContext.getMac());
        params.addBodyParameter("user_id", String.valueOf(AppKernelManager.localUser.getAiUserId()));
        params.addBodyParameter("user_sex", gender);
        // The nickname and intro are URL-encoded with the single-argument URLEncoder.encode, which
        // uses the platform default charset.
        params.addBodyParameter("nick_nm", URLEncoder.encode(nickname));
        params.addBodyParameter("token", token);
        params.addBodyParameter("user_birth", birthday);
        params.addBodyParameter("user_intro", URLEncoder.encode(intro));

        UtilLog.info("editUserInfo", "http://service.example/userinfo/editinfo.html" + "?reg_mac="
                + ZhiboContext.getMac() + "&user_id="
                + (AppKernelManager.localUser.getAiUserId()) + "&user_sex=" + gender
                + "&nick_nm=" + URLEncoder.encode(nickname) + "&token="
                + "***" + "&user_birth="
                + birthday + "&user_intro=" + AppKernelManager.localUser.getQianMing());

        ZhiboContext.request(context, "http://service.example/userinfo/editinfo.html", params,
                true, new ZhiboContext.IUrlLisnter() {

                    @Override
                    public void onSuc(boolean bSuc, String datajson, String url) {
                        boolean isNewRegister = false;
                        // The dialog is dismissed first on every response, whatever the result.
                        ZhiboUIUtils.dismissDialogSafely(UserSet.mLiveProgressDialog);
                        if (bSuc) {
                            UtilLog.info("editUserInfo", datajson);
                            ShowLoginInfo loginInfo = null;
                            try {
                                // If parsing fails, loginInfo stays null: the local user fields
                                // are left alone, isNewRegister stays false, and
                                // LogicCenter.saveLoginInfo is still called with null.
                                loginInfo = gson.fromJson(datajson, ShowLoginInfo.class);
                            } catch (JsonSyntaxException e) {
                                UtilLog.error("URL_data_error", e.getMessage().toString());
                            }
                            if (loginInfo != null) {
                                AppKernelManager.localUser.setApszNickName(loginInfo.data.info.nick_nm);
                                AppKernelManager.localUser.setBirthdayDay(loginInfo.data.info.user_birth);
                                // A returned user_sex of "0" sets the flag to false, and any other
                                // value sets it to true.
                                AppKernelManager.localUser.setMbSex(!loginInfo.data.info.user_sex.equals("0"));
                                // Only a state of exactly "1" counts as a new registration for
                                // saveLoginInfo.
                                isNewRegister = "1".equals(loginInfo.data.info.state);
                            }
                            LogicCenter.saveLoginInfo(loginInfo, isNewRegister, AppKernelManager.localUser.getSignType());

                            if (MyonNiChengEditOkListener != null && loginInfo != null) {
                                MyonNiChengEditOkListener.onEditOk(loginInfo.data.info.nick_nm);
                            }
                            // iOnEditSuc runs on every success response, even when the body could
                            // not be parsed.
                            if (iOnEditSuc != null)
                                iOnEditSuc.onSuc();
                        } else {
                            // When bSuc is false, the raw response text is shown as a toast and no
                            // callback is called.
                            ZhiboUIUtils.showShortToast(context, datajson);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        ZhiboUIUtils.dismissDialogSafely(UserSet.mLiveProgressDialog);
                        // On transport failure, a fixed string resource is shown, and neither the
                        // static listener nor iOnEditSuc is called.
                        ZhiboUIUtils.showShortToast(context, context.getResources().getString(R.string.net_error1));
                    }

                });
    }

    /**
     * 修改个人信息
     *
     * @param gender
     * @param nickname
     * @param birthday
     * @param intro
     * @param token
     */
    public static void editUserInfo(final String gender, final String nickname,
                                    final String birthday, final String intro, final Context context, String token) {
        // Same request with no completion callback; only the static listener is notified on
        // success.
        editUserInfo(gender, nickname, birthday, intro, context, null, token);
    }


}
