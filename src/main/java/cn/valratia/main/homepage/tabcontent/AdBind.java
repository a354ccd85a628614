/*
 * Binds an advertisement item (ADSplassEntity.ADBean) into the ad row: a square picture, a name
 * and a description, with a click on the picture routed by the ad's numeric type. The picture is
 * sized to the shorter screen side and loaded from a fixed image host plus the ad's material path.
 * An ACache is obtained on first bind so that the click handler can store the target for the
 * anchor-room case.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.valratia.main.MainActivity;
import cn.valratia.main.MainBaseActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.zhiboentity.ADSplassEntity;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;

public class AdBind extends AbsInfoDataBind {
    /**
     * Created lazily in bindHolder; jump reads it for type 4, and the listener that calls jump is
     * attached only after bindHolder has set it.
     */
    private ACache cache;

    public AdBind(AbsInfo info) {
        super(info);
    }

    @Override
    public void bindHolder(BaseViewHolder holder) {
        final ADSplassEntity.ADBean ad = ((ADSplassEntity.ADBean) info);

        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.iv_adpic);
        if (cache == null) {
            cache = ACache.get(draweeView.getContext());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
        // The picture becomes a square whose side is the shorter screen side, for example 1080 by
        // 1080 on a 1080x1920 display.
        params.width = params.height = getImageSize(holder, R.id.iv_adpic);
        draweeView.setLayoutParams(params);
        draweeView.setImageURI(Uri.parse("http://img.example/pic/" + ad.getMaterical()));
        holder.setText(R.id.tv_adname, ad.getAd_name());
        holder.setText(R.id.tv_addes, ad.getDesciption());
        // The listener captures this ad, so each bind of a recycled view replaces it with one
        // holding the new ad.
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(v.getContext(), ad);
            }
        });
    }

    /**
     * Type 2 or 8 opens to_address in the named browser activity, or in any viewer when that
     * activity is absent, and type 3 passes it to
     * ZhiboWebActivity as "href". Type 4 caches it, then opens the room only when the context is
     * MainActivity. Type 6 broadcasts it unless empty. Other types do nothing. A non-numeric type
     * or a failed start is caught and printed.
     */
    private void jump(Context mContext, ADSplassEntity.ADBean mData) {
        try {
            // The type is parsed as a decimal number; a non-numeric value throws
            // NumberFormatException, which the catch below handles.
            int type = Integer.parseInt(mData.getType());
            String to_address;
            Intent intent;
            switch (type) {
                case 2:
                case 8:
                    Uri uri = Uri.parse(mData.getTo_address());
                    Intent mintent = new Intent();
                    mintent.setAction("android.intent.action.VIEW");
                    mintent.setData(uri);
                    mintent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    // Checks whether the named activity is installed before starting it.
                    if (mintent.resolveActivity(mContext.getPackageManager()) == null) {
                        mintent.setComponent(null);
                    }
                    mContext.startActivity(mintent);
                    break;
                case 3:
                    intent = new Intent(mContext, ZhiboWebActivity.class);
                    intent.putExtra("href", mData.getTo_address());
                    mContext.startActivity(intent);
                    break;
                case 4:
                    to_address = mData.getTo_address();
                    // The target is stored in the cache under JUMP_ANCHOR_CACHE rather than passed
                    // in an intent; when the context is not MainActivity it is stored but nothing
                    // opens.
                    cache.put("JUMP_ANCHOR_CACHE", to_address);
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).checkFromAdToLookroom(MainBaseActivity.ENTER_ROOM_TYPE_FROM_AD);
                    }
                    break;
                case 6:
                    to_address = mData.getTo_address();
                    if (!TextUtils.isEmpty(to_address)) {
                        intent = new Intent();
                        intent.setAction("game.center.jump");
                        // The receiver gets the address in a "jumpto=" form, for example
                        // "jumpto=abc" for the address abc.
                        intent.putExtra("jump", "jumpto=" + to_address);
                        mContext.sendBroadcast(intent);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
