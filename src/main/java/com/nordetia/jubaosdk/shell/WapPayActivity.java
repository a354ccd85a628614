/*
 * Hosts a payment web page in a WebView and hands payment steps off to external wallet and chat
 * apps. onCreate builds the views, then initPayPage reads the order and URLs from the launching
 * Intent, installs a WebViewClient that sends special URL schemes to other apps, and loads the
 * page. Scripts in the page call JsBridge, which saves a QR image through saveImage and then
 * shares it through shareImage, or opens a link in WeChat. Every path that sends the order query
 * checks and sets payFinished first, so queryPayResult runs at most once before the activity
 * closes.
 */
package com.nordetia.jubaosdk.shell;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.AbstractCall;
import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.http.DownloadApi;
import com.nordetia.jubaosdk.common.http.DownloadCall;
import com.nordetia.jubaosdk.common.util.CommonUtils;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.common.util.FileUtil;
import com.nordetia.jubaosdk.common.util.LogUtil;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.cashier.entity.QueryOrderParam;
import com.nordetia.jubaosdk.shell.cashier.util.FileWriteCall;
import com.nordetia.jubaosdk.shell.cashier.util.PermissionUtil;

import java.io.File;
import java.net.URLEncoder;

public class WapPayActivity extends Activity {
    private WebView webView;
    /**
     * Compared by CommonUtils.isSuccessUrl against each URL the page navigates to; a match counts
     * as a completed payment.
     */
    private String successUrl;
    private OrderEntity orderEntity;
    /**
     * countParam and timeParam are passed unchanged to PayQueryClient.queryOrder together with the
     * order ids.
     */
    private String countParam;
    private String timeParam;
    /**
     * A value of 1 lets the back key step through WebView history; any other value, including the
     * default 0 when the extra is missing, closes the screen.
     */
    private int useHistory;
    /**
     * 创建SDK Handler并将其绑定到主线程MessageQueue上(Handler的处理事件将运行在主线程)
     * 作用: 发送&处理信息&回调更新UI
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1000 is handled; obj holds the part of the address after the qr.alipay.com
            // prefix, and other codes are ignored.
            switch (msg.what) {
                /**Handler.what==1000 支付宝处理*/
                case 1000:
                    // A message delayed by 1500 ms may arrive after another path has already
                    // launched the wallet, so this check turns it into a no-op.
                    if (!alipayStarted) {
                        // Template with {urlCode} and {time} placeholders. For a page that
                        // navigates to qr.alipay.com/abc, obj is "abc", so {urlCode} becomes abc
                        // and {time} the current milliseconds before the result goes to launchUri.
                        String request = "intent://platformapi/startapp?" +
                                "saId=10000007" +
                                "&clientVersion=3.7.0.0718" +
                                "&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s%3Dweb-other&_t={time}" +
                                "#Intent;" +
                                "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
                        LogUtil.i("handler start alipay");
                        launchUri(request.replace("{urlCode}", (String) msg.obj).replace("{time}", String.valueOf(System.currentTimeMillis())));
                    }
                    break;
            }
        }
    };
    /**
     * Set only in launchUri after startActivity returns, so a failed launch leaves later attempts
     * allowed; written on the UI thread and read from the Handler and the WebViewClient.
     */
    private volatile boolean alipayStarted;
    /**
     * Once true, no other path queries or finishes again. initPayPage also sets it when the intent
     * data is invalid, so onStop never calls queryPayResult with a null orderEntity.
     */
    private boolean payFinished;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initViews() {
        ImageView backImg = (ImageView) findViewById(R.id.back_image);
        backImg.setImageResource(R.drawable.back_arrow);
        // initPayPage uses this field, so initViews must run first.
        webView = (WebView) findViewById(R.id.yeewap_webview);
        //获取SDK WebView的WebSettings对象,用来对WebView进行配置
        WebSettings webSettings = webView.getSettings();
        //在UA中追加标识,并启用 JavaScript 功能供JavaScript调用Native方法
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Fanwei_WXShare");
        webSettings.setJavaScriptEnabled(true);
        //添加供 JavaScript 使用时用于和 JavaScript 交互的对象名
        webView.addJavascriptInterface(new JsBridge(), "fwExtention");
        //以兼容模式处理https和http混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**启动第三方支付的Uri*/
    private void launchUri(String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            // Clearing the component and the selector means the target is resolved from the data,
            // scheme and package in the URI, not from an explicit component written into it.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            startActivity(intent);
            alipayStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "未安装支付宝客户端", Toast.LENGTH_SHORT);
        }
    }

    /**
     * JS call
     * 分享二维码(微信&QQ)
     * @see WapPayActivity#saveImage(String, boolean, int)
     */

    private void shareImage(String imgUrl, int platform) {
        try {
            Intent intent = new Intent();
            // Platform 0 targets the WeChat image share activity and 1 the QQ one; any other value
            // returns without doing anything.
            if (platform == 0) {
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
            } else if (platform == 1) {
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(comp);
            } else {
                return;
            }
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");

            File f = new File(imgUrl);
            // A missing file or a directory ends the share silently, with no toast.
            if (!f.exists() || !f.isFile()) {
                return;
            }

            Uri u;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && platform == 0) {
                u = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                u = Uri.fromFile(f);
            }
            intent.putExtra(Intent.EXTRA_STREAM, u);
            startActivity(intent);
            // Once the share app has started, the order is queried once and this screen closes.
            if (!payFinished) {
                payFinished = true;
                queryPayResult();
                finish();
            }
        } catch (Exception e) {
            // Catches any exception, including ActivityNotFoundException when the target app is
            // absent; the toast text is chosen by platform.
            String appName = "";
            if (platform == 0) {
                appName = "未安装微信客户端";
            } else if (platform == 1) {
                appName = "未安装QQ客户端";
            }
            ToastUtil.showToast(this, appName, Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * JS call
     * 保存收款码图片到本地,data:image/ 开头的base64图片或者网络图片地址
     * @param imageData 数据，二维码图片
     */
    private void saveImage(String imageData, final boolean share, final int shareType) {
        // The permission check comes before the data check, so an empty image with no permission
        // still shows the permission toast.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtil.showToast(this, "未授予读写手机存储权限，无法进行支付", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(imageData)) {
            return;
        }
        if (imageData.startsWith("data:image/")) {
            // For "data:image/png;base64,AAAA", the first "/" follows "image" and the text up to
            // ";" is "png", so extension is ".png".
            String extension = "." + imageData.substring(imageData.indexOf("/") + 1, imageData.indexOf(";"));
            // split[1] is the base64 payload after the first comma; data with no comma is ignored
            // without a message.
            String[] split = imageData.split(",");
            if (split.length > 1) {
                byte[] bytes = Base64.decode(split[1], Base64.DEFAULT);
                //异步线程读写文件
                FileWriteCall fileWriteCall = new FileWriteCall(new Dispatcher(), bytes, extension);
                // Callbacks are delivered on the UI thread, so shareImage, startActivity and the
                // toasts can run directly in them.
                fileWriteCall.setCallbackOnUi(true);
                fileWriteCall.enqueue(new AbstractCall.Callback() {
                    // Helper reached from onSuccess, whose value is the path of the written file.
                    public void onSaved(String path) {
                        if (share) {
                            shareImage(path, shareType);
                        } else {
                            ToastUtil.showToast(WapPayActivity.this, "保存成功，图片所在地址：" + path, Toast.LENGTH_SHORT);
                        }
                        // The media scan broadcast makes the new file visible to gallery apps;
                        // ResultNotifier is told the path whether the image was shared or only
                        // saved.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        ResultNotifier.getInstance().onImageSaved(path);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.showToast(WapPayActivity.this, "保存失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        onSaved((String) value);
                    }
                });
            }
        } else if (imageData.contains(File.separator)) {
            // The file name keeps the leading separator: an address ending in "/code.png" yields
            // "/code.png" for FileUtil.createFile.
            final File file = FileUtil.createFile(imageData.substring(imageData.lastIndexOf(File.separator), imageData.length()));
            if (file != null) {
                DownloadCall downloadCall = DownloadApi.newDownloadCall(new Dispatcher(), imageData, 0L, file, false, 8000, 8000);
                downloadCall.setCallbackOnUi(true);
                downloadCall.enqueue(new AbstractCall.Callback() {
                    // The download result is ignored; the path always comes from the file created
                    // before the download began.
                    public void onSaved(String s) {
                        String path = file.getAbsolutePath();
                        if (share) {
                            shareImage(path, shareType);
                        } else {
                            ToastUtil.showToast(WapPayActivity.this, "保存成功，图片所在地址：" + path, Toast.LENGTH_SHORT);
                        }
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        ResultNotifier.getInstance().onImageSaved(path);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.showToast(WapPayActivity.this, "保存失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        onSaved((String) value);
                    }
                });
            } else {
                // Shown when FileUtil.createFile returns null, so no download is started.
                ToastUtil.showToast(this, "文件创建失败", Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * JS交互接口
     */
    private class JsBridge {

        /**
         * 拉起微信客户端打开网页
         * @param mediaUrl 要在微信中打开的网页地址
         * @param appId  APP ID
         */
        @JavascriptInterface
        public void openWXWebView(final String mediaUrl, final String appId) {
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // the intent work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Encoding keeps the whole page address as a single url query value inside
                        // the weixin deep link; for example, an "&" in mediaUrl becomes %26
                        // instead of splitting the parameters.
                        String url = URLEncoder.encode(mediaUrl, "UTF-8");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity");
                        intent.setComponent(comp);
                        intent.setData(Uri.parse("weixin://dl/businessWebview/link/?appid=" + appId +
                                "&url=" + url + "&scene=WXSceneSession"));
                        intent.putExtra("translate_link_scene", 1);
                        startActivity(intent);
                        if (!payFinished) {
                            payFinished = true;
                            queryPayResult();
                            finish();
                        }
                    } catch (Exception e) {
                        // A failure is only logged: no toast is shown, and payFinished stays
                        // unchanged so the page stays open.
                        e.printStackTrace();
                    }

                }
            });

        }

        /**
         * 分享二维码
         * @param imageData 图片数据
         */
        @JavascriptInterface
        public void shareCode(String imageData) {
            // Platform 0 sends the saved image to WeChat; shareCodeToQQ below uses 1 for QQ.
            saveImage(imageData, true,0);
        }
        /**
         * 分享二维码给QQ好友
         * @param imageData 二维码
         */
        @JavascriptInterface
        public void shareCodeToQQ(String imageData) {
            saveImage(imageData, true,1);
        }
        @JavascriptInterface
        public void shareWebViewLink(final String link) {
            // Sends the link as plain text to the WeChat share activity, then queries and closes
            // the screen like the image share.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, link);
                        startActivity(intent);
                        if (!payFinished) {
                            payFinished = true;
                            queryPayResult();
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(WapPayActivity.this, "未安装微信客户端", Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initPayPage() {
        String url = getIntent().getStringExtra("payurl");
        successUrl = getIntent().getStringExtra("successurl");
        orderEntity = (OrderEntity) getIntent().getSerializableExtra("payparam");
        countParam = getIntent().getStringExtra("countparam");
        timeParam = getIntent().getStringExtra("timeparam");
        useHistory = getIntent().getIntExtra("usehistoryparam", 0);
        // If any required value is missing, the screen closes before a page is loaded. payFinished
        // is set first so onStop does not query an order that does not exist.
        if (CommonUtils.isEmpty(url) || CommonUtils.isEmpty(successUrl) || orderEntity == null || CommonUtils.isEmpty(orderEntity.getAppId()) || CommonUtils.isEmpty(orderEntity.getPayId())) {
            payFinished = true;
            finish();
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // This branch has no return, so the success check below still runs and the WebView
                // goes on to load the address while the handler launches the wallet intent.
                if (url.startsWith("https://qr.alipay.com/")) {
                    String urlCode = url.replace("https://qr.alipay.com/", "");
                    Message message = Message.obtain();
                    message.what = 1000;
                    message.obj = urlCode;
                    // Above Android M the message is sent at once; on M and below it waits 1500
                    // ms.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendMessageDelayed(message, 1500);
                    }
                } else if (url.startsWith("weixin:") || url.startsWith("alipayqr") || url.startsWith("alipays") || url.startsWith("mqqapi://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return true;
                    }
                    // Only the weixin scheme ends the flow here; the 500 ms delay lets
                    // startActivity hand over before finish.
                    if (!payFinished && url.startsWith("weixin:")) {
                        payFinished = true;
                        queryPayResult();
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                    return true;
                } else if (url.startsWith("intent://platformapi/startapp")) {
                    // Skipped once the wallet has been launched, whether by this path or by the
                    // handler message.
                    if (!alipayStarted) {
                        LogUtil.i("intent:// start alipay");
                        launchUri(url);
                    }
                    return true;
                }
                // On the success page, the order is queried once and the page stays for 3000 ms
                // before the screen closes.
                if (CommonUtils.isSuccessUrl(successUrl, url) && !payFinished) {
                    payFinished = true;
                    queryPayResult();
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
                //返回false网页正常加载,返回true表示已自行处理
                return false;
            }
        });

            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 通过getHitTestResult()判断长按位置是否为图片
                    final WebView.HitTestResult result = webView.getHitTestResult();
                    // Returning false lets the long press fall through to the default WebView
                    // handling.
                    if (null == result)
                        return false;
                    //长按图片时弹出保存选项
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                            ) {
                        DialogUtil.createItemAlertDialog(WapPayActivity.this, new String[]{"保存图片到本地"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String extra = result.getExtra();
                                        // share is false, so saveImage shows the saved path in a
                                        // toast instead of sharing; -1 as the platform is then
                                        // never read.
                                        saveImage(extra, false,-1);
                                    }
                                }, true);
                        return true;
                    }
                    return false;
                }
            });
        webView.loadUrl(url);
    }

    private void queryPayResult() {
        QueryOrderParam param = new QueryOrderParam();
        // Needs a non-null orderEntity. Every caller is guarded by payFinished, which initPayPage
        // sets whenever the order is invalid.
        param.setPayId(orderEntity.getPayId());
        param.setAppId(orderEntity.getAppId());
        PayQueryClient.getInstance().queryOrder(param, countParam, timeParam);
    }

    @Override
    public void onBackPressed() {
        // Falls back to finish when the history is empty, even with useHistory set.
        if (useHistory == 1 && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        setContentView(R.layout.activity_wap_pay);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        // Reads the intent and loads the page into the WebView that initViews has just configured.
        initPayPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending wallet messages and delayed finish runnables, which would otherwise run
        // after the WebView below is destroyed and nulled.
        messageHandler.removeCallbacksAndMessages(null);
        webView.removeJavascriptInterface("fwExtention");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, including when a wallet or chat app is started on top of it, counts
        // as the end of payment: the order is queried once and the activity closes.
        if (!payFinished) {
            payFinished = true;
            queryPayResult();
            finish();
        }
    }

}
