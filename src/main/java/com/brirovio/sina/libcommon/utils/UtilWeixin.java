package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sharing to WeChat chats and Moments through the WeChat open SDK, registered with
 * ZhiboContext.LOGINFO.WEIXIN_APPID. The API object is made on first use (every share starts with
 * {@link #isWeixinInstalled}) and kept.
 */
public class UtilWeixin {

    private static final String TAG = "UtilWeixin";

    private static IWXAPI api;

    private static synchronized IWXAPI api(Context context) {
        if (api == null && context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            api = WXAPIFactory.createWXAPI(app, ZhiboContext.LOGINFO.WEIXIN_APPID, false);
            api.registerApp(ZhiboContext.LOGINFO.WEIXIN_APPID);
        }
        return api;
    }

    public static boolean isWeixinInstalled(Context context) {
        IWXAPI wx = api(context);
        return wx != null && wx.isWXAppInstalled();
    }

    /** The installed WeChat can post to Moments. */
    public static boolean isTimelineSupported(Context context) {
        IWXAPI wx = api(context);
        return wx != null && wx.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /** JPEG bytes (quality 85) of the bitmap; recycles it when asked. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** A link card to a chat. */
    public static void shareWebToSession(Context context, byte[] thumb, String url, String title, String description) {
        sendWebpage(context, url, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    /** A link card to Moments. */
    public static void shareWebToTimeline(Context context, String url, String title, byte[] thumb) {
        sendWebpage(context, url, title, title, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    /** An image (JPEG bytes) to a chat, through the API object made by an earlier check. */
    public static void shareImage(byte[] imageData, String title) {
        IWXAPI wx = api(null);
        if (wx == null || imageData == null) {
            UtilLog.error(TAG, "shareImage without WeChat api or image");
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(imageData));
        msg.title = title;
        send(wx, msg, SendMessageToWX.Req.WXSceneSession, "img");
    }

    /** An image file (local path) to Moments. */
    public static void shareImageToTimeline(Context context, String imagePath, String description) {
        IWXAPI wx = api(context);
        if (wx == null) {
            return;
        }
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage(image);
        msg.description = description;
        send(wx, msg, SendMessageToWX.Req.WXSceneTimeline, "img");
    }

    private static void sendWebpage(Context context, String url, String title, String description,
                                    byte[] thumb, int scene) {
        IWXAPI wx = api(context);
        if (wx == null) {
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb;
        send(wx, msg, scene, "webpage");
    }

    private static void send(IWXAPI wx, WXMediaMessage msg, int scene, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = wx.sendReq(req);
        UtilLog.info(TAG, "share " + type + " scene " + scene + " sent=" + sent);
    }
}
