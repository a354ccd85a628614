package com.brirovio.sina.libcommon.utils.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The distribution channel of this build. A channel id starts with the two-digit brand code
 * ("20" show, "25" the Pink (fengbo) brand, "28" zhifu, "29" chao) and carries a five-digit channel
 * code (see TalneViaTrackUtils.extractCode). The id comes from the manifest meta-data "CHANNEL" when
 * present, else {@link #DEFAULT_CHANNEL}.
 */
public class ChannelUtil {

    private static final String META_CHANNEL = "CHANNEL";
    /** The Pink Live build's own channel. */
    private static final String DEFAULT_CHANNEL = "25001";
    private static final String PINK_BRAND = "25";
    private static final String CHAO_BRAND = "29";

    private static String channel;

    /** The channel id; with a null context, the one read before (or the default). */
    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            if (context == null) {
                return DEFAULT_CHANNEL;
            }
            channel = readMetaChannel(context);
            if (TextUtils.isEmpty(channel)) {
                channel = DEFAULT_CHANNEL;
            }
        }
        return channel;
    }

    /** Channels of the Pink brand use the pink layouts. */
    public static boolean isPinkChannel(Context context) {
        return getChannel(context).startsWith(PINK_BRAND);
    }

    /** Channels whose main screen draws under an immersive light status bar (Pink and chao brands). */
    public static boolean isImmersionChannel(Context context) {
        String id = getChannel(context);
        return id.startsWith(PINK_BRAND) || id.startsWith(CHAO_BRAND);
    }

    private static String readMetaChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_CHANNEL) != null) {
                return String.valueOf(meta.get(META_CHANNEL));
            }
        } catch (Exception e) {
            // no meta-data: the default applies
        }
        return null;
    }
}
