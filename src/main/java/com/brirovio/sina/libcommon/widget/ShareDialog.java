/*
 * A share sheet that sends a live-room link to WeChat chat, WeChat Moments, Weibo or QQ. The
 * constructor builds a small thumbnail from the image loader's disk cache and three caption
 * variants from the title. showShareDialog stores the room, user and hid values, wires the buttons
 * and shows the window. Each button click in onClick rebuilds the link from those stored values,
 * adds channel and login-type parameters, hands it to one per-platform method and reports the
 * event. Every platform uses a randomly chosen caption and falls back to the default bitmap when
 * no thumbnail exists, and Weibo results return through onResponse.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.UserReport;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilWeixin;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ShareDialog extends Dialog implements View.OnClickListener, IWeiboHandler.Response {


    /**
     * Receives the WeChat result that listenWxResponse reads from a broadcast extra.
     */
    public interface IonShareMsgToWX {
        void onWxResult(InfoBaseResp baseResp);
    }

    private FrameLayout contentLayout;
    private Context context;

    /**
     * Static, so all dialogs share it; onClick sets it just before appending it to the link.
     */
    private static String loginType = "";
    private boolean withImage;
    private String shareUrl;
    /**
     * Full-size decoded image; stays null when the cached file can't be decoded.
     */
    Bitmap sourceBitmap;
    /**
     * Static and replaced by every constructor call; only used to pick an index from 0 to 2 into
     * shareTexts.
     */
    public static Random random;
    private long roomId, userId;
    private String appName;
    /**
     * hasHid and hid are set by showShareDialog and read by onClick when it rebuilds the link.
     */
    private boolean hasHid;
    private String hid;
    private String imageUrl;
    /**
     * Null when the cached image could not be decoded; every share path then uses defaultBitmap,
     * and QQ uses a fixed icon address.
     */
    private Bitmap thumbBitmap;//特定大小图片
    /**
     * Created on the first Weibo share and reused afterwards.
     */
    private IWeiboShareAPI weiboApi;
    /**
     * Created on the first QQ share, and only if a QQ app id is configured.
     */
    private Tencent tencent;
    /**
     * Always holds three captions; random.nextInt(3) depends on that length.
     */
    public String[] shareTexts;

    /**
     * All four buttons route to onClick, which tells them apart by view id.
     */
    private int[] shareButtonIds = {R.id.ll_share_weixin, R.id.ll_share_weibo,
            R.id.ll_share_weipyq, R.id.ll_share_qq};
    private Bitmap defaultBitmap;

    /**
     * roomId, userId and hid stay unset until showShareDialog, so buttons only work after that
     * call. The captions are title plus first suffix, title plus second suffix, and prefix plus
     * title plus fourth string.
     */
    public ShareDialog(Context context, int theme, boolean withImage, String title, String imageUrl, String shareUrl, String appName, Bitmap defaultImage) {
        super(context, theme);
        this.shareUrl = shareUrl;
        this.context = context;
        random = new Random();
        this.withImage = withImage;
        this.imageUrl = imageUrl;

        // Must run after imageUrl is assigned, because loadThumbnail looks that URL up in the disk
        // cache.
        this.thumbBitmap = loadThumbnail();
        this.shareTexts = new String[]{title + context.getString(R.string.share_text1), title + context.getString(R.string.share_text2), context.getString(R.string.share_text3) + title + context.getString(R.string.share_text4)};
        this.appName = appName;
        this.defaultBitmap = defaultImage;

    }

    /**
     * Finds the file the image loader cached for imageUrl and decodes it into sourceBitmap. It
     * then passes the bitmap through ZhiboContext.zoomImage with 100 by 100 and compressImage with
     * 25, and decodes the resulting bytes back into a bitmap. Returns null when the first decode
     * fails.
     */
    private Bitmap loadThumbnail() {
        Bitmap thumbBitmap = null;
        sourceBitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(imageUrl).getAbsolutePath());
        if (sourceBitmap != null) {
            ByteArrayOutputStream os = ZhiboContext.compressImage(ZhiboContext.zoomImage(sourceBitmap, 100.0, 100.0), 25);
            ByteArrayInputStream input = new ByteArrayInputStream(os.toByteArray());
            thumbBitmap = BitmapFactory.decodeStream(input);
        }
        return thumbBitmap;
    }

    /**
     * Builds the landing link from the local user's id, the shared user's id and the hid flag. For
     * example, userID 42 with hasHid false gives
     * "...&user_id=42&stype=1&pid=...&ver=2.5.000&cver=...", with no hid parameter.
     */
    public static String buildShareUrl(long userID, boolean hasHid, String hid) {
        // Inverted mapping: having a hid gives stype 0, and having none gives stype 1.
        String hasHidStr = hasHid ? "0" : "1";

        String shareUrl = "http://app.live.streamapp.example/frontend/web/index.php"
                + "?r=share/index&uid="
                + AppKernelManager.localUser.getAiUserId() + "&user_id="
                + userID + "&stype=" + hasHidStr;
        // The hid is appended only when the flag is set, so a null hid with hasHid true becomes
        // the text "null".
        if (hasHid) {
            shareUrl += "&hid=" + hid;
        }

        shareUrl += "&pid=" + Constant.PID + "&ver=2.5.000&cver=" + Constant.clientVirsionCode;
        return shareUrl;

    }

    /**
     * Registers a receiver at the highest priority for the WeChat send action. The first broadcast
     * that carries an "onResp" extra is cast to InfoBaseResp, delivered to the listener, and then
     * the receiver unregisters itself, so each call handles one result. Broadcasts without the
     * extra leave it registered, and so does a null listener.
     */
    public static void listenWxResponse(Context context, final IonShareMsgToWX listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WECHAT_SEND_MESSAGE");
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("onResp") != null && listener != null) {
                    InfoBaseResp shareResp = (InfoBaseResp) intent.getSerializableExtra("onResp");
                    listener.onWxResult(shareResp);
                    // Unregistering here means a later share needs a new call to keep getting
                    // results.
                    context.unregisterReceiver(this);
                }
            }
        }, filter);
    }

    /**
     * Shows a toast and stops when the Weibo client is absent. Otherwise it attaches the random
     * caption and link as text and, on request, the thumbnail image, then sends the request. The
     * context must be an Activity because of the cast in sendRequest.
     */
    private void sendWeiboMessage(Context context, String shareUrl, boolean shareText,
                                  boolean shareImage,
                                  boolean shareWeb, boolean shareMusic,
                                  boolean shareVoice, boolean shareVideo) {
        if (!isWeiboInstalled(context)) {
            ZhiboUIUtils.showShortToast(context, "请安装微博客户端");
        } else {
            if (weiboApi == null) {
                weiboApi = WeiboShareSDK.createWeiboAPI(context, ZhiboContext.WEIBO.WEIBO_APP_KEY);//注意这里传入的是Activity的对象
                // Registering the app is done once, when the API object is first created.
                weiboApi.registerApp();
            }
            WeiboMultiMessage message = new WeiboMultiMessage();
            if (shareText) {
                TextObject textObject = new TextObject();
                // The result is "<caption> <link>", with the caption taken from index 0, 1 or 2.
                textObject.text = shareTexts[random.nextInt(3)] + " " + shareUrl;
                message.textObject = textObject;
            }
            if (shareImage) {
                message.imageObject = buildImageObject();
            }
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds tags this request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = message;
            weiboApi.sendRequest((Activity) context, request);
        }
    }

    /**
     * Uses thumbBitmap when present, otherwise defaultBitmap, which may itself be null if the
     * caller passed none.
     */
    private ImageObject buildImageObject() {
        // 初始化图片资源
        ImageObject imageObject = new ImageObject();
        if (thumbBitmap == null) {
            imageObject.setImageObject(defaultBitmap);
        } else {
            imageObject.setImageObject(thumbBitmap);
        }
        return imageObject;
    }

    /**
     * The layout is inflated on the first call and reused afterwards, and the ids passed in here
     * are what onClick uses. In portrait the sheet sits at the bottom, spans the full display
     * width and is 0.9 opaque. In landscape it sits at the right, spans the full display height
     * and is fully opaque. The context must be an Activity.
     */
    public void showShareDialog(long roomId, long userId, boolean useHid,
                                String hid) {
        if (contentLayout == null) {
            contentLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.share_framelayout, null);
        }
        setContentView(contentLayout);
        this.userId = userId;
        this.roomId = roomId;
        hasHid = useHid;
        this.hid = hid;

        //分享事件注册
        for (int id : shareButtonIds) {
            // Listeners are set again on each call; setting them again on the same views replaces
            // the old ones.
            contentLayout.findViewById(id).setOnClickListener(this);
        }

        String app = AppUtils.getAppPackageName(context);
        // The Weibo button is shown only when the app's package name matches one of four fixed
        // names, and hidden for every other package.
        if (app.equals("com.zhifu.live") || app.equals("com.talnevia.live") || app.equals("com.dravonia.live") || app.equals("com.dravonia.game.liveassistant")) {
            findViewById(R.id.ll_share_weibo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_share_weibo).setVisibility(View.GONE);
        }

        //关闭对话框事件注册
        contentLayout.findViewById(R.id.id_share_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window dialogWindow = getWindow();
        boolean isPortrait = true;
        // Tapping outside the sheet dismisses it.
        setCanceledOnTouchOutside(true);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        if (isPortrait) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.animation_from_bottom);
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // Full display width makes the bottom sheet stretch edge to edge.
            lp.width = display.getWidth(); // 宽度
            lp.alpha = 0.9f; // 透明度
            dialogWindow.setAttributes(lp);
            show();
        } else {
            dialogWindow.setGravity(Gravity.RIGHT);
            dialogWindow.setWindowAnimations(R.style.animation_from_right);
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // Full display height makes the side panel run from top to bottom.
            lp.height = display.getHeight(); // 高度
            lp.alpha = 1.0f; // 透明度
            dialogWindow.setAttributes(lp);
            show();
        }
    }


    /**
     * Only replaces the stored shareUrl, which shareToWeixin passes as its last argument. onClick
     * builds its own link and doesn't read this field.
     */
    public void setNickName(String shareUrl) {
        this.shareUrl = shareUrl;
    }


    /**
     * Scans every installed package and compares the lower-cased name with the Weibo package.
     * Returns false when there is no PackageManager or no match.
     */
    boolean isWeiboInstalled(Context context) {
        PackageManager packageManager = context.getApplicationContext()
                .getPackageManager();// 获取packagemanager
        if (packageManager != null) {// 获取所有已安装程序的包信息
            List<PackageInfo> pinfos = packageManager.getInstalledPackages(0);
            for (PackageInfo info : pinfos) {
                if ("com.sina.weibo".equals(info.packageName.toLowerCase(Locale.ENGLISH)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as the share call is made, not when the user finishes, and false only
     * when WeChat isn't installed. It passes both the link argument and the stored shareUrl field.
     */
    public boolean shareToWeixin(Context context, String shareUrl) {
        boolean shareSuccess = false;
        if (UtilWeixin.isWeixinInstalled(context)) {
            byte[] imageData = thumbBitmap == null ? UtilWeixin.bitmapToByteArray(defaultBitmap, false) : UtilWeixin.bitmapToByteArray(thumbBitmap, false);
            UtilWeixin.shareWebToSession(context, imageData, shareUrl, shareTexts[random.nextInt(3)], this.shareUrl);
            shareSuccess = true;
        }
        return shareSuccess;

    }

    /**
     * Needs WeChat to be installed and to support the timeline; if either check fails it returns
     * false and sends nothing.
     */
    public boolean shareToWeixinMoments(Context context, String shareUrl) {
        boolean shareSuccess = false;
        if (UtilWeixin.isWeixinInstalled(context)) {
            if (UtilWeixin.isTimelineSupported(context)) {// 判断支持发送到朋友圈

                byte[] imageData = thumbBitmap == null ? UtilWeixin.bitmapToByteArray(defaultBitmap, false) : UtilWeixin.bitmapToByteArray(thumbBitmap, false);
                UtilWeixin.shareWebToTimeline(context, shareUrl, shareTexts[random.nextInt(3)], imageData);
                shareSuccess = true;
            }
        }
        return shareSuccess;
    }

    /**
     * Returns silently when no QQ app id is configured. The title is the app name resource and
     * req_type is set to 1. Only errors are logged, while completion and cancel are ignored.
     */
    public void shareToQQ(final Context context, String shareUrl) {
        if (tencent == null) {
            String qqappid = ZhiboContext.QQOPEN.getQQAPPID(context);
            if (qqappid == null || qqappid.isEmpty()) {
                return;
            }
            tencent = Tencent.createInstance(qqappid, context);
        }
        Bundle params = new Bundle();
        params.putString("targetUrl", shareUrl);
        params.putString("title", context.getString(R.string.app_name));
        // A non-null thumbnail means imageUrl was found in the cache, so the remote address is
        // passed; otherwise a fixed icon address is used.
        if (thumbBitmap != null) {
            params.putString("imageUrl", imageUrl);
        } else {
            params.putString("imageUrl", "http://web.streamapp.example/images/AppIcon.ico");
        }
        params.putString("summary", shareTexts[random.nextInt(3)]);
        params.putString("appName", appName);
        params.putInt("req_type", 1);
        tencent.shareToQQ((Activity) context, params, new IUiListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(UiError error) {
                UtilLog.info("qq", error.toString());

            }

            @Override
            public void onComplete(Object response) {

            }
        });

    }

    /**
     * Shares a text caption and an image to Weibo.
     */
    public void shareToWeibo(Context context, String shareUrl) {
        sendWeiboMessage(context, shareUrl, true, true, true, false, false,
                false);

    }

    /**
     * Rebuilds the link on every click and appends the channel id and then the login type. For
     * example, a Moments click ends in "&qid=<channel>&loginType=weixin", the same login type as a
     * chat share. Reporting and analytics run even when the share method sent nothing.
     */
    @Override
    public void onClick(View v) {
        String shareUrl = buildShareUrl(userId, hasHid, hid);
        shareUrl += "&qid=" + UtilManager.getInstance().getPhone(this.context).getChannelId();

        int id = v.getId();
        if (id == R.id.ll_share_weixin) {
            loginType = "weixin";
            shareUrl += "&loginType=" + loginType;
            shareToWeixin(getContext(), shareUrl);
            UserReport.reportWeixinShare(context, roomId, userId);
            MobclickAgent.onEvent(context, "weixinfenxiang");
        } else if (id == R.id.ll_share_weibo) {
            loginType = "weibo";
            shareUrl += "&loginType=" + loginType;
            shareToWeibo(context, shareUrl);
            UserReport.reportWeiboShare(context, roomId, userId);
            MobclickAgent.onEvent(context, "weibofenxiang");
        } else if (id == R.id.ll_share_weipyq) {
            loginType = "weixin";
            shareUrl += "&loginType=" + loginType;
            shareToWeixinMoments(context, shareUrl);
            UserReport.reportMomentsShare(context, roomId, userId);
            MobclickAgent.onEvent(context, "pengyouquanfenxiang");
        } else if (id == R.id.ll_share_qq) {
            loginType = "qq";
            shareUrl += "&loginType=" + loginType;
            shareToQQ(context, shareUrl);
            UserReport.reportQQShare(context, roomId, userId);
            MobclickAgent.onEvent(context, "qqfenxiang");
        }
        // Only landscape closes the panel after a click; in portrait the sheet stays open.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss();
        }
    }

    /**
     * Success and cancel each show a toast and close the dialog. Failure shows a toast but keeps
     * the dialog open so another target can be tried. Other codes and a null response do nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        //返回结果处理
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.share_ok));
                    dismiss();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.share_cancel));
                    dismiss();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.share_lose));
                    break;
            }
        }
    }

}
