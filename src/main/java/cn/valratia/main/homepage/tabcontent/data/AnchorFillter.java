/*
 * Keeps a process-wide set of anchor filters and strips matching entries from anchor lists. One
 * filter is the ids blocked after a failed room entry; the other is a whitelist fetched from the
 * server. getInstance lazily creates the single instance, and remove and addAnchorId append to the
 * blocked list and raise a flag that consumeAdded reads and clears. loadWhiteList fills the
 * whitelist asynchronously. filterAnchors applies the whitelist only while the global switch is on
 * and at least one id has arrived; otherwise it drops blocked ids alone, and ad entries are never
 * removed.
 */
package cn.valratia.main.homepage.tabcontent.data;

import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorFillter {
    static AnchorFillter instance;

    /**
     * Ids appended by addAnchorId; duplicates are kept, and lookups scan the whole list.
     */
    private List<Long> blockedIds = new ArrayList<>();
    /**
     * Set whenever an id is blocked and cleared only by consumeAdded, so a caller can tell whether
     * new blocks happened since it last asked.
     */
    private boolean added;
    /**
     * Each successful loadWhiteList reply appends to this list; nothing here clears it, so later
     * loads add to earlier ones.
     */
    private List<Long> whiteList = new ArrayList<>();
    private AnchorFillter() {

    }

    public static AnchorFillter getInstance() {
        if (instance == null) {
            instance = new AnchorFillter();
        }
        return instance;
    }

    private boolean shouldFilter() {
        // Both conditions are needed, so before the download finishes, or when it returned no ids,
        // no anchor is dropped for being unlisted.
        return UtilSwitch.getInstance().isFilterWhiteListOn() && whiteList.size()!=0;
    }

    public void addAnchorId(long id, boolean shouldAdd) {
        try {
            // With shouldAdd false the call does nothing, which is how remove(id, false) leaves
            // the anchor visible.
            if (shouldAdd) {
                blockedIds.add(id);
                added = true;
            }
        } catch (Exception e) {
            UtilLog.error("anchor", e.toString());
        }
    }

    /**
     * Called when a room could not be entered. With block set the anchor is kept out of every
     * list from now on (the lists drop it at their next filter pass); otherwise nothing is kept.
     */
    public void remove(long id, boolean block) {
        addAnchorId(id, block);
    }

    public boolean isBlocked(long id) {
        for (Long blockedId: blockedIds) {
            // Comparing the long with the Long element unboxes it, so matching is by value.
            if (id == blockedId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 过滤白名单之外以及被屏蔽的主播
     * @param anchors 主播列表
     * @return 是否有过滤
     */
    public boolean filterAnchors(List<AbsInfo> anchors) {
        boolean shouldFill = false;
        if (anchors != null) {
            for( Iterator<AbsInfo> it = anchors.iterator();it.hasNext();) {
                try {
                    AbsInfo info = it.next();
                    // Ads are skipped, and every other entry is cast to AnchorInfo; a failed cast
                    // ends the pass in the outer catch, returning what was removed so far.
                    if (!info.isAD()) {
                        ZhuboInfo.AnchorInfo anchor = (ZhuboInfo.AnchorInfo) info;
                        // The whitelist check runs first, and a whitelisted anchor still falls
                        // through to the blocked check, so a blocked id is removed even when
                        // whitelisted.
                        if (shouldFilter() && !whiteList.contains(anchor.id)) {
                            try {
                                it.remove();
                            } catch (Exception e) {
                                // If the list does not support removal, the pass stops here and
                                // reports true.
                                return true;
                            }
                            shouldFill = true;
                        } else if (isBlocked(anchor.id)) {
                            try {
                                it.remove();
                            } catch (Exception e) {
                                return true;
                            }
                            shouldFill = true;
                        }

                    }
                } catch (Exception e) {
                    return shouldFill;
                }
            }
        }
        return shouldFill;
    }

    public boolean consumeAdded() {
        // Read-and-clear: a second call returns false until another id is blocked.
        boolean ret = added;
        added = false;
        return ret;
    }

    public void loadWhiteList() {
        // The millisecond timestamp after '?' makes each request URL differ, so a cached reply is
        // not reused. The reply arrives through the client's handler, or the main looper when it
        // has none.
        IHttpClient.getInstance().setUrl(ZhiboContext.URL_WHITE_LIST + "?"+ System.currentTimeMillis()).setListener(new IHttpClient.URLListner() {
            // Failures are ignored, so the whitelist keeps its current contents, and filtering
            // stays off while it is still empty.
            @Override
            public void onFailure(IHttpRequest request, IOException e) {

            }

            @Override
            public void onSuccess(IHttpRequest request, String response) {
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        // Only a body whose code field is 200 is used. A missing list field leaves
                        // array null, which throws inside the try and is only printed; optLong
                        // gives 0 for an entry that is not a number.
                        JSONArray array = jsonObject.optJSONArray("list");
                        for (int i=0; i<array.length(); i++) {
                            long anchorId = array.optLong(i);
                            whiteList.add(anchorId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).send();
    }
}
