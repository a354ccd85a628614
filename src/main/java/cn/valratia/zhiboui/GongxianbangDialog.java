/*
 * Shows a contribution-ranking web page in a full-screen dialog anchored to the bottom of the
 * window. loadAndShow() builds the ranking URL from the room id and the local user id, then calls
 * initWebView(), which sets up settings, link handling, progress display and a JavaScript bridge
 * before loading. It finally sizes the window to the display and shows it. Links tapped in the
 * page either load in the same WebView when they point at the ranking host, or, for the
 * showuserinfo scheme, open a user popup through showUserInfo().
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;

import com.google.gson.Gson;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.net.URLEncoder;

public class GongxianbangDialog extends Dialog implements  DialogInterface.OnDismissListener ,View.OnClickListener {

    private LinearLayout rootView;
    private WebView webView;
    private TextView closeButton;
    private ImageView backButton;
    private ProgressBar loadingBar;
    private boolean initialized;
    private final Activity activity;
    private String rankUrl;
    private String userIdText;
    private String aiUserIdText;
    private UserPopupWnd userPopupWnd;
    private Gson gson;
    UserInfo userInfo;

    /**
     * The context is cast to Activity, so passing any other Context throws a ClassCastException.
     */
    public GongxianbangDialog(Context context, int theme) {
        super(context, theme);



        this.activity=(Activity)context;
        if(rootView==null){
            rootView=(LinearLayout) LayoutInflater.from(activity).inflate(R.layout.activity_web_gxb, null);
            closeButton=(TextView) rootView.findViewById(R.id.iv_zhibo_close);
            // The close button in this layout stays hidden; only the back button dismisses the
            // dialog.
            closeButton.setVisibility(View.GONE);
        }

        setContentView(rootView);
        gson=new Gson();
    }

    /**
     * Exposes one object to page scripts under the name "external". Every getter joins its values
     * with commas and returns an empty string when there is no local user. The method is static so
     * any WebView can receive the same bridge.
     */
    public static void addJsBridge(final WebView webView)
    {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getUserInfo() {
                if (AppKernelManager.localUser == null) {
                    return "";
                } else {
                    long a = AppKernelManager.localUser.getAiUserId();
                    String b = AppKernelManager.localUser.getToken();

                    String c = ZhiboContext.getMac();
                    int d = 161;
                    return a + "," + URLEncoder.encode(UtilSina.encrypt(MyApplication.application, b)) + "," + c + ","
                            + d + "," + AppUtils.getVersionName(webView.getContext());
                }
            }
            @JavascriptInterface
            public String getUserInfo_new() {
                if (AppKernelManager.localUser == null) {
                    return "";
                } else {
                    String a = ""+AppKernelManager.localUser.getAiUserId();
                    String b = AppKernelManager.localUser.getToken();

                    String c = ZhiboContext.getMac();
                    String d = "161";

                    a= UtilSina.encrypt(MyApplication.application,a);
                    b=UtilSina.encrypt(MyApplication.application,b);
                    c=UtilSina.encrypt(MyApplication.application,c);
                    d=UtilSina.encrypt(MyApplication.application,d);

                    String e= AppUtils.getVersionName(webView.getContext());

                    e=UtilSina.encrypt(MyApplication.application,e);

                    String ret="talnevia,"+ URLEncoder.encode(a)+","+URLEncoder.encode(b)+","+URLEncoder.encode(c)+","+URLEncoder.encode(d)+","+URLEncoder.encode(e);
                    return ret;
                }
            }

            @JavascriptInterface
            public String getanchorinfo()
            {
                return  "talnevia,"+LogicCenter.getInstance().getRoomId()+","+LogicCenter.getInstance().getRoomId();
            }

            @JavascriptInterface
            public void jumpOutBrowser(String url) {

                AppUtils.openInBrowser(webView.getContext(), url);
            }
        }, "external");
    }

    /**
     * Fetches the user asynchronously and, on success, reuses one popup instance across calls. A
     * null result or an error shows nothing.
     */
    private void showUserInfo(String id){
        UserSet.instatnce().getUserInfo(activity.getApplicationContext(), id, false, new UserSet.IUserlisnter() {
            @Override
            public void onSuc(final UserInfo userInfo1) {
                userInfo = userInfo1;
                if (userInfo != null) {
                    if (userPopupWnd == null) {
                        userPopupWnd = UserPopupWnd.newInstance();
                    }
                    userPopupWnd.setParams(activity, userInfo, true, new UserPopupWnd.UserFollowCallBack() {
                        @Override
                        public void onFollowChanged(boolean following) {

                        }
                    }, false, 1);
                    userPopupWnd.setAdEnabled(false);
                    userPopupWnd.showDialog(true, userInfo);
                }
            }

            @Override
            public void onStateError(String msg) {

            }
        });
    }
    /**
     * Expects rankUrl to be set already, which loadAndShow() does before calling this.
     * LOAD_NO_CACHE makes each load go to the network instead of using cached pages.
     */
    private void initWebView(){
        loadingBar=(ProgressBar) rootView.findViewById(R.id.pb_web_loading);
        backButton=(ImageView)findViewById(R.id.iv_zhibo_back);
        backButton.setOnClickListener(this);
        webView = (WebView) rootView.findViewById(R.id.banner_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("rank.example".equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                }else if(url.startsWith("showuserinfo://")){
                    String a= url.split("://")[1];
                    UtilLog.info("gongxianbang","a="+a);
                    GongxianbangDialog.this.showUserInfo(a);

                }

                return true;
            }


            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load rather than continuing.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar disappears at 100 and otherwise shows the current percentage, so it
                // reappears for each new page load.
                if(newProgress==100){
                    loadingBar.setVisibility(View.GONE);
                }
                else {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(newProgress);
                }
            }
        });
        addJsBridge(webView);

        // With no network, only a toast is shown and the WebView stays empty.
        if(UtilNet.isNetworkAvailable(activity)) {
            UtilLog.info("gongxianbang",rankUrl);
            webView.loadUrl(rankUrl);
        }
        else {
            ZhiboUIUtils.showShortToast(MyApplication.application, getContext().getString(R.string.netword_error));
        }

    }

    /**
     * Requires a non-null local user. The trailing timestamp is appended as a bare query
     * parameter, so each call produces a different URL.
     */
    public void loadAndShow(){
        userIdText=""+ LogicCenter.getInstance().getRoomId();
        aiUserIdText=""+AppKernelManager.localUser.getAiUserId();
        rankUrl="http://rank.example/frontend/web/index.php?r=rankinglist/contribution&user_id="+userIdText+"&uid="+aiUserIdText+"&"+System.currentTimeMillis();
        initWebView();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        Display display=activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params=window.getAttributes();
        Point p=new Point();
        // From JELLY_BEAN_MR1 on, getRealSize includes the system bars; older devices fall back to
        // getSize, which excludes them.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(p);
        }else {
            display.getSize(p);
        }


        params.width=p.x;
        params.height=p.y;
        window.setAttributes(params);
        show();


    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        webView.stopLoading();
        webView.clearCache(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_zhibo_back:
                this.dismiss();
                break;
        }
    }
}
