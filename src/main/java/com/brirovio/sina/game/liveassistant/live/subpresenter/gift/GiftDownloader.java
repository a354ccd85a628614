/*
 * Fetches the gift catalogue over HTTP, parses it into per-category ZhiboGift lists, and keeps the
 * raw JSON and the fetch time in an ACache. On success, download parses the body and acts only if
 * that yields gifts. It then compares the new JSON with the cached one and wipes the gift file
 * directory if the text changed. Next it starts a download for every gift, then stores the new
 * JSON and timestamp. A failed request is only logged, so the cached list and files stay as they
 * were.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.gift;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDownloader {

    /**
     * Holds the raw gift-list JSON under GIFTCACHE and the last successful fetch time, in
     * milliseconds, under GET_GIFT_TIME.
     */
    private ACache cache;

    public GiftDownloader(Context context){
        this.cache = ACache.get(context);
    }

    /**
     * The request is asynchronous and the method returns at once. Callers get no result and no
     * completion signal.
     */
    public void download(final Context context) {

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, "https://live.gifts.example/list/props/gift_list?ver=3.0",
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UtilLog.info("livegifts", "error=" + error  + "-->msg=" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ArrayList<List<ZhiboGift>> allGiftList = new ArrayList<List<ZhiboGift>>();
                        // If the body is not a JSON array, is an empty array, or has a category
                        // without a gift_item array, parsing returns false. In those cases nothing
                        // in the cache or on disk changes.
                        if (parseGiftList(context, responseInfo.result, allGiftList))
                        {
                            String oldGiftList = cache.getAsString("GIFTCACHE");
                            // When there is no cached list yet, existing files on disk are left
                            // alone.
                            if (!TextUtils.isEmpty(oldGiftList))
                            {
                                clearOldGiftFiles(responseInfo, oldGiftList);
                            }
                            // Preloading comes after the stale files are gone, so it fills the cache again.
                            preloadGifts(allGiftList);
                            // The new JSON and timestamp are stored only after preloading has
                            // started. The time is saved as a decimal string.
                            cache.put("GIFTCACHE", responseInfo.result);
                            long currentTime = System.currentTimeMillis();
                            cache.put("GET_GIFT_TIME", "" + currentTime);

                        }
                    }
                });
    }

    private void clearOldGiftFiles(ResponseInfo<String> responseInfo, String oldGiftList) {
        // If the JSON text is identical, the files on disk still match and nothing is deleted. Any
        // text difference, even a reordering, deletes every regular file in the directory.
        // Subdirectories are kept.
        if (oldGiftList.equals(responseInfo.result)) return;
        File dir = new File(Settings.giftCacheDir);
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) file.delete();
            }
        }
    }

    /**
     * Starts one download per gift across all categories, in list order, with no callback. The
     * method does not wait for the downloads to finish.
     */
    public void preloadGifts(ArrayList<List<ZhiboGift>> allGiftList) {
        for (List<ZhiboGift> list : allGiftList) {
            for (ZhiboGift zhiboGift : list) {
                GifUtil.downloadGift(zhiboGift, null);
            }
        }
    }

    /**
     * Fills the caller's list in place, one inner list per category, and returns true when the
     * list ends up non-empty. The list is cleared only when the new array has entries, so with []
     * a pre-filled caller list is kept and still yields true. download always passes a fresh list.
     * If a JSONException happens partway through, the categories already added stay in the list,
     * but the method returns false.
     */
    public boolean parseGiftList(Context context, String giftResult, ArrayList<List<ZhiboGift>> allGiftList) {
        boolean hasGift = false;
        try {
            // The flag is set to true up front. It drops to false on an empty result or on any
            // JSONException.
            hasGift = true;
            JSONArray giftArray = new JSONArray(giftResult);
            if (giftArray.length() > 0) allGiftList.clear();
            for (int i = 0; i < giftArray.length(); i++) {
                ArrayList<ZhiboGift> giftList = new ArrayList<>();
                JSONObject body = giftArray.getJSONObject(i);
                // optInt gives 0 when the field is missing. The category id becomes each gift's
                // pId through setpId.
                int categoryId = body.optInt("category_id");
                @SuppressWarnings("unused")
                String categoryName = body.optString("category_name");
                @SuppressWarnings("unused")
                int category_type = body.optInt("category_type");
                // Unlike the opt calls, getJSONArray throws when gift_item is missing, which
                // aborts the whole parse.
                JSONArray giftItemArray = body.getJSONArray("gift_item");
                for (int j = 0; j < giftItemArray.length(); j++) {
                    JSONObject giftItem = giftItemArray.getJSONObject(j);

                    int giftId = giftItem.optInt("gift_id");
                    String giftName = giftItem.optString("gift_name");
                    // The stored name is the server name passed through the phone helper's
                    // convert. The raw name is not kept.
                    String locGiftName = UtilManager.getInstance().getPhone(context).convert(giftName);
                    String giftImage = giftItem.optString("gift_image");
                    String giftDesc = giftItem.optString("gift_desc");
                    int giftPrice = giftItem.optInt("gift_price");
                    String giftUnit = giftItem.optString("gift_unit");
                    String apPicMd5 = giftItem.optString("ap_pic_md5");
                    String atPicMd5 = giftItem.optString("at_pic_md5");
                    int giftProperty = giftItem.optInt("gift_property");
                    double div = giftItem.optDouble("div");
                    String gurl = giftItem.optString("gurl");
                    int identity = giftItem.optInt("identity");
                    ZhiboGift zhiboGift = new ZhiboGift(giftId, locGiftName, giftImage, giftDesc, giftPrice, giftUnit, apPicMd5, atPicMd5, giftProperty);
                    zhiboGift.setpId(categoryId);
                    zhiboGift.setDiv(div);
                    zhiboGift.setGurl(gurl);
                    zhiboGift.setIdentity(identity);

                    giftList.add(zhiboGift);
                }

                allGiftList.add(giftList);
            }
            if (allGiftList.size() <= 0) hasGift = false;
        } catch (JSONException e) {
            e.printStackTrace();
            hasGift = false;
        }
        return hasGift;
    }
}
