package com.brirovio.sina.libcommon.utils;

import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;

/**
 * App-store review gating. While the remote switch YYBCONTROL is off (an app-store review), the
 * app shows its reduced form: two-column lists, no charts entry, no broadcast lines, no brand name.
 */
public class YYBControlUtil {

    /** True for the full app (the YYBCONTROL switch is on, its default). */
    public static boolean isYybEnabled() {
        return UtilSwitch.getInstance().isYybControlOn();
    }

    /** The brand name may appear in anchor names and titles: full app on a Pink-brand channel. */
    public static boolean isBrandNameAllowed() {
        return isYybEnabled() && ChannelUtil.isPinkChannel(null);
    }
}
