/*
 * Decides whether the app's install channel code is one of a fixed set of shielded codes.
 */
package cn.valratia.zhiboutil;

import android.content.Context;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.utils.TalneViaTrackUtils;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;

public class DuobaoShiledUtils {

    /**
     * 多宝推广渠道过滤
     */
    public static boolean isShieldedChannel(Context context){
        String[] shieledData = {"20012","25012","29012","28012","20016","25016","28016",
                "29016","20020","25020","28020","29020"};
        if(context != null){
            String channelId = ChannelUtil.getChannel(context);
            if(channelId != null){
                // The channel string is reduced to a code and compared exactly with each entry. A
                // null context, a null channel or an empty code gives false.
                String channelCode = TalneViaTrackUtils.extractCode(channelId);
                for (String shield:shieledData) {
                    if(!TextUtils.isEmpty(channelCode) && channelCode.equals(shield)){
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
