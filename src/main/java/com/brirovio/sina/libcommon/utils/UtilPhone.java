package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Install facts sent with requests: the channel id (sent as "qid" and "channel_id"), named channel
 * values such as "sqid" and "channeltype", the versions. Held by UtilManager.
 */
public class UtilPhone {

    private final Context context;

    public UtilPhone(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The channel id of this install (the "qid"). */
    public String getChannelId() {
        return ChannelUtil.getChannel(context);
    }

    /**
     * A named channel value: the manifest meta-data of that name when present, else "sqid" → "0",
     * "channeltype" → the channel's two-digit brand code, "versiontag" → "a"; "" for other names.
     */
    public String getValue(String key) {
        if (key == null) {
            return "";
        }
        String meta = readMeta(key);
        if (meta != null) {
            return meta;
        }
        if ("sqid".equals(key)) {
            return "0";
        }
        if ("channeltype".equals(key)) {
            String id = getChannelId();
            return id.length() >= 2 ? id.substring(0, 2) : id;
        }
        if ("versiontag".equals(key)) {
            return "a";
        }
        return "";
    }

    /** The app's version name. */
    public String getVersion() {
        return AppUtils.getVersionName(context);
    }

    /** The build tag shown between version name and code on the about page. */
    public String getVersionTag() {
        return getValue("versiontag");
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A gift name as the catalogue sends it (URL-encoded UTF-8) made readable. */
    public String convert(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        } catch (IllegalArgumentException e) {
            return name;
        }
    }

    private String readMeta(String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (Exception e) {
            // no meta-data
        }
        return null;
    }
}
