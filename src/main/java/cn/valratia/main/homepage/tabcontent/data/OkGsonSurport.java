/*
 * Loads one home-page tab's anchor list page by page and keeps the merged result in anchors.
 * refresh and loadMore build the page URL from the tab config, using buildPageUrl and, for signed
 * types, buildUrl and the sign methods. They send it with the shared IHttpClient and pass the
 * reply to handleResponse. handleResponse parses entries, merges those already held and applies
 * AnchorFillter, then reports only the new entries through dataResponse with loadType. When
 * filtering empties a page, it requests the next page itself. The loading flags, page and loadType
 * are plain fields shared by both request kinds and changed inside the listener callbacks.
 */
package cn.valratia.main.homepage.tabcontent.data;

import android.content.Context;
import android.text.TextUtils;

import cn.valratia.activity.custom.MyApplication;

import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public  class OkGsonSurport<T> extends IDataSurport{
    private AnchorSrc source;
    /**
     * Page of the latest request: starts at 1, is reset to 1 by refresh, and is raised by loadMore
     * before the URL is built.
     */
    int page;
    private int dataType;                       // 直播间信息的type

    /**
     * firstLoading and moreLoading each block a second request of the same kind until the running
     * one answers.
     */
    private boolean firstLoading;
    private boolean moreLoading = false;
    private List<AbsInfo> anchors;

    /**
     * 0 while handling a refresh reply and 1 for load more; handleResponse clears anchors only for
     * 0.
     */
    private int loadType;

    public OkGsonSurport(AnchorSrc src) {
        source = src;
        page= 1;
        dataType = 0;

        String uiTab = src.getConfig().getTab_ui();

        // tab_ui "0" or "3" gives type 0, "1" gives 3 and "2" gives 2; any other value keeps 0.
        if ( "0".equals(uiTab) || "3".equals(uiTab)) {
            this.dataType = 0;
        } else if( "1".equals(uiTab)) {
            this.dataType = 3;
        } else if( "2".equals(uiTab)) {
            this.dataType = 2;
        }

        anchors = new LinkedList<>();
    }

    /**
     * MD5 of user id, device id, key, token, MAC and the action name, concatenated in that order;
     * any change to the order or the pieces changes the signature.
     */
    private String signAnchorList(Context context) {

        StringBuilder sb = new StringBuilder();

        sb.append("" + AppKernelManager.localUser.getAiUserId());

        sb.append(AppUtils.getDeviceId(context));
          String KEY = "YOUR_ANCHOR_LIST_SIGN_KEY";
        sb.append(KEY);
        sb.append(AppKernelManager.localUser.getToken()).append(ZhiboContext.getMac());
        sb.append("get_game_anchor_list");

        return MD5.getMD5String(sb.toString().getBytes());
    }
    /**
     * Same scheme as signAnchorList, with its own key and action name.
     */
    private String signOfficialSales(Context context) {

        StringBuilder sb = new StringBuilder();

        sb.append("" + AppKernelManager.localUser.getAiUserId());

        sb.append(AppUtils.getDeviceId(context));
        String KEY = "YOUR_OFFICIAL_SALES_SIGN_KEY";
        sb.append(KEY);
        sb.append(AppKernelManager.localUser.getToken()).append(ZhiboContext.getMac());
        sb.append("get_officialSales_list");

        return MD5.getMD5String(sb.toString().getBytes());
    }
    /**
     * Here the order is user id, device id, time, token, key, page, MAC, and the hex digest is
     * lowercased. Time and page must equal the values sent in the URL; page 3 contributes "3".
     */
    private String signGameList(Context context, String time, int page) {
        StringBuilder sb = new StringBuilder();

        sb.append("" + AppKernelManager.localUser.getAiUserId());

        sb.append(AppUtils.getDeviceId(context));

        sb.append(time);

        sb.append(AppKernelManager.localUser.getToken());
          String KEY = "YOUR_GAME_LIST_SIGN_KEY";
        sb.append(KEY);

        String num = "" + page;

        sb.append(num);
        sb.append(ZhiboContext.getMac());
        String signed = MD5.getMD5String(sb.toString().getBytes());

        return signed.toLowerCase();
    }
    /**
     * Types 1, 2 and 3 each select a signing scheme; any other type yields an empty sign.
     */
    private String buildSign(Context context, int dataType, String timestamp, int page) {
        String sign = "";
        switch (dataType) {
            case 1:
                sign = signAnchorList(context);
                break;
            case 2:
                sign = signOfficialSales(context);
                break;
            case 3:
                sign = signGameList(context, timestamp, page);
                break;

        }
        return sign;
    }

    /**
     * url must end with "page=", since the page number is appended directly.
     */
    private String buildUrl(Context context, String url, int dataType, int page) {
        String qid = UtilManager.getInstance().getPhone(context).getChannelId();
        // Whole seconds, computed once so the signed time and the time parameter are the same
        // value.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String sign = buildSign(context, dataType, timestamp, page);
        // Types below 3 send no time or pid, and their signatures include no time; type 3 adds
        // both.
        if (dataType < 3) {
            url = url + page + "&qid=" + qid + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&version=" + ZhiboContext.getVersion(context) + "&sign=" + sign;
        } else {
            url = url + page + "&qid=" + qid + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&time=" + timestamp + "&version=" + ZhiboContext.getVersion(context) + "&sign=" + sign + "&pid=161";
        }
        return url;
    }

    /**
     *
     * 接收主播返回数据，并且进行相应处理。
     * @param jsonString
     */
    private void handleResponse(String jsonString) {
        try {
            // A refresh reply replaces the held list, so it is cleared before parsing; if parsing
            // then throws, the list stays empty.
            if (loadType == 0) {
                anchors.clear();
            }
            List<AbsInfo> anchorsNew = AnchorListInfo.parseAnchorAndAdsList(jsonString);

            // Last page is decided on the raw parsed count, before merging and filtering: 7
            // entries with 3 already held still count as a full page, while 4 entries end paging.
            boolean  isLastPageParam = ( (anchorsNew == null)
                    || anchorsNew.size() < 5);


            if (anchorsNew != null) {
                Iterator<AbsInfo> it = anchorsNew.iterator();
                while (it.hasNext()) {
                    AbsInfo entity = it.next();

                    // An entry already held is updated in place and dropped from the new list, so
                    // the callback carries only new entries while anchors reflects the update.
                    if (updateExisting(entity)) {
                        it.remove();
                        continue;
                    }
                    if (!entity.isAD()) {
                        entity.setDataType(dataType);
                    }

                }
                // Size is taken after merging, so only AnchorFillter can trigger the automatic
                // next page. A page of 5 that is entirely blocked calls loadMore and sends no
                // callback, while a page whose entries were all merged reports an empty list.
                int oldSize = anchorsNew.size();
                AnchorFillter.getInstance().filterAnchors(anchorsNew);
                if (oldSize > anchorsNew.size() && anchorsNew.size() <= 0) {
                    // This call is not blocked because both listeners clear their loading flag
                    // before calling handleResponse; loadMore raises page and sets loadType to 1.
                    loadMore();
                    return;
                }
                anchors.addAll(anchorsNew);
            }
            dataResponse.onResponse(anchorsNew, loadType, isLastPageParam);

        } catch (Exception e) {
            // Any exception, including a parse failure, is reported as opType 2 with null data and
            // isLastPage true.
            if (dataResponse != null) {
                dataResponse.onResponse(null,  2, true);
            }
        }
    }

    /**
     * Linear scan over held non-ad entries, matching by id; ads never match and are always kept as
     * new.
     */
    private boolean updateExisting(AbsInfo entity) {
        if (!entity.isAD()) {
            ZhuboInfo.AnchorInfo info = (ZhuboInfo.AnchorInfo)entity;
            for (int i=0;i<anchors.size(); i++) {
                if (anchors.get(i).isAD()) {
                    continue;
                }
                ZhuboInfo.AnchorInfo old = (ZhuboInfo.AnchorInfo) anchors.get(i);
                if (old.id == info.id) {
                    old.set(info);
                    return true;
                }
            }
        }
        return false;
    }



    private String buildPageUrl() {
        String url = "";
        String qid = UtilManager.getInstance().getPhone(MyApplication.application).getChannelId();
        String version = UtilManager.getInstance().getPhone(MyApplication.application).getVersion();
        boolean params = false;
        String jumpTo = source.getConfig().getJumpto();
        if (!TextUtils.isEmpty(jumpTo)) {
            // jumpto is matched case-insensitively. A and B share the unsigned query below, while
            // D and E go through buildUrl with signing types 3 and 2. C returns an unsigned URL
            // whose random suffix makes each request URL differ.
            switch (jumpTo.toUpperCase()){
                case "A":
                    url = "http://api.example/frontend/web/index.php?r=site/indexlist&&page=";
                    params = true;
                    break;
                case "B":
                    url = "http://api.example/frontend/web/index.php?r=site/followlist&uid=" + AppKernelManager.localUser.getAiUserId() + "&page=";
                    params = true;
                    break;
                case "D":
                    return  buildUrl(MyApplication.application, "http://cgi.example:2080/cgi-bin/get_gamelive_list.fcgi?page=", 3, page);
                case "C":
                    return "http://cgi.example:2080/cgi-bin/get_new_anchor_list.fcgi?&pid=" + Constant.PID
                            + "&qid=" + qid
                            + "&reg_mac=" + ZhiboContext.getMac() + "&user_id=" + AppKernelManager.localUser.getAiUserId()
                            + "&ver=" + version
                            + "&page=" + page
                            + "&" + Math.random();
                case "E":
                    return  buildUrl(MyApplication.application, "http://cgi.example:2080/cgi-bin/get_officialSales_list.fcgi?page=", 2, page);
                default:
                    break;
            }

        }
        // Only A and B reach this unsigned branch.
        if (params) {
            url = url + page + "&qid=" +qid + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&version=" + version;

        } else {
            // 没有匹配的跳转类型时，使用配置的地址并签名
            String timestamp = "" + System.currentTimeMillis() / 1000;

            url = source.getConfig().getUrl()+"?page=";

            String sign = signGameList(MyApplication.application, timestamp, page);
            url = url + page + "&qid=" +qid + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken() + "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&time=" + timestamp + "&version=" + version + "&sign=" + sign + "&pid=161";
        }
        return url;
    }

    public int getDataType() {
        return dataType;
    }

    public void refresh() {
        // A refresh already in flight makes this call a no-op.
        if (firstLoading) {
            return;
        }
        firstLoading = true;
        loadType = 0;
        // page is reset before buildPageUrl reads it.
        page = 1;
        IHttpClient.getInstance().setUrl(buildPageUrl()).setListener(new IHttpClient.URLListner() {
            @Override
            public void onFailure(IHttpRequest request, IOException e) {
                firstLoading = false;
                if (dataResponse != null) {
                    dataResponse.onResponse(null,  2, true);
                }
            }

            @Override
            public void onSuccess(IHttpRequest request, String response) {
                firstLoading = false;
                // loadType is set again because a loadMore issued meanwhile may have changed the
                // shared field.
                loadType = 0;
                handleResponse(response);
            }
        }).send();

    }

    public void loadMore() {
        if (moreLoading) {
            return;
        }
        loadType = 1;
        // page is raised before buildPageUrl reads it, and requestedPage remembers which page this
        // request asked for.
        page++;
        final int requestedPage = page;
        moreLoading = true;

        IHttpClient.getInstance().setUrl(buildPageUrl()).setListener(new IHttpClient.URLListner() {
            @Override
            public void onFailure(IHttpRequest call, IOException e) {
                moreLoading = false;
                // Rolls back only if nothing changed page meanwhile: if this request asked for 3
                // and a refresh reset page to 1, page stays at 1 after the failure.
                if (page == requestedPage) {
                    page--;
                }
                if (dataResponse != null) {
                    dataResponse.onResponse(null,  2, true);
                }

            }

            @Override
            public void onSuccess(IHttpRequest call, String response) {
                moreLoading = false;
                loadType = 1;
                handleResponse(response);
            }
        }).send();
    }

    @Override
    public String getTabParam() {
        // ym_arg "hot" or "game" in any case returns the lowercase word; anything else returns
        // banner_param.
        if (source.getConfig().getYm_arg().compareToIgnoreCase("hot") == 0) {
            return "hot";

        }
        if (source.getConfig().getYm_arg().compareToIgnoreCase("game") == 0) {
            return "game";
        }
        return source.getConfig().getBanner_param();
    }

    /**
     * Returns the held list itself, which DataService posts for cached replies; later responses
     * keep changing it.
     */
    public List<AbsInfo> getAnchors() {
        return anchors;
    }
}
