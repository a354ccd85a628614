package cn.valratia.zhiboactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhiboui.GongxianbangDialog;
import cn.valratia.zhiboui.UserPopupWndOut;

import com.google.gson.Gson;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

/**
 * @TODO 贡献榜
 */
public class ZhiboGongxianbangActivity extends FragmentActivityEx implements View.OnClickListener {

    private WebView webView;
    private ImageView backButton;
    private TextView titleView;
    private TextView closeButton;
    private LiveProgressDialog progressDialog;
    private ProgressBar progressBar;

    private Gson gson;
    private Activity activity;
    private UserInfo userInfo;
    /**
     * Field initializers run when the activity is constructed, so AppKernelManager.localUser must
     * already be set by then; the same ID is used for both user_id and uid in the ranking URL.
     */
    private String userIdStr = "" + AppKernelManager.localUser.getAiUserId();
    private String rankingUrl = "http://app.live.example/frontend/web/index.php?r=rankinglist/contribution&user_id=" + userIdStr + "&uid=" + userIdStr;
    private UserPopupWndOut popupWnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, which is why this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        UtilWindow.applyWindowStyle(this);
        setContentView(R.layout.activity_web_gxb);
        activity = this;
        gson = new Gson();
        progressDialog = new LiveProgressDialog(this);
        initWebView();
    }

    private void showUserInfo(String userId) {

        // The profile is fetched asynchronously; if the lookup fails, no popup appears.
        UserSet.instatnce().getUserInfo(activity.getApplicationContext(), userId, false, new UserSet.IUserlisnter() {
            @Override
            public void onStateError(String status) {

            }

            @Override
            public void onSuc(UserInfo userInfo) {
                ZhiboGongxianbangActivity.this.userInfo = userInfo;

                if (popupWnd == null) popupWnd = UserPopupWndOut.newInstance();
                popupWnd.bindSearchUser(ZhiboGongxianbangActivity.this.activity , ZhiboGongxianbangActivity.this.userInfo);
                // Position 0 and a null callback are passed because follow changes here do not
                // update any list.
                popupWnd.showDialog(0, null);

            }
        });
    }
    private void initWebView() {
        progressBar = (ProgressBar)findViewById(R.id.pb_web_loading );
        backButton = (ImageView) findViewById(R.id.iv_zhibo_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_zhibo_money_title);
        closeButton = (TextView) findViewById(R.id.iv_zhibo_close);
        closeButton.setOnClickListener(this);
        titleView.setText(R.string.title_contribute);
        webView = (WebView) findViewById(R.id.banner_web);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Bypasses the WebView cache so each load fetches the current ranking.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ZhiboUIUtils.dismissDialogSafely(progressDialog);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ZhiboUIUtils.showDialogSafely(progressDialog);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // When the host cannot be resolved, a blank document replaces the browser error
                // page.
                if (errorCode == ERROR_HOST_LOOKUP) {//-2
                    view.loadData("", "text/html", "UTF-8");//取消加载，不予展示任何信息
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs on the ranking host are loaded in this WebView; because true is
                // returned below, any other URL is dropped unless it is a showuserinfo link.
                if ("app.live.example".equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else if (url.startsWith("showuserinfo://")) {
                    String[] parts = url.split("://");
                    String uidstr = parts[1];
                    UtilLog.info("gongxianbang", "a=" + uidstr);
                    showUserInfo(uidstr);
                }

                // Returning true means the WebView never loads the URL on its own; the branches
                // above handle all navigation.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and shown with the current percentage otherwise, so
                // each new page load makes it reappear.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

        });
        // The JavaScript bridge is attached before the first load so the page can reach it from
        // its first script.
        GongxianbangDialog.addJsBridge(webView);
        if (UtilNet.isNetworkAvailable(activity)) {
            UtilLog.info("gongxianbang", rankingUrl);
            webView.loadUrl(rankingUrl);
        } else {
            // Without a network the page is never requested; the activity stays open showing only
            // the title bar.
            ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.netword_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zhibo_back:
            case R.id.iv_zhibo_close:
                finish();
                break;

            default:
                break;
        }
    }

}
