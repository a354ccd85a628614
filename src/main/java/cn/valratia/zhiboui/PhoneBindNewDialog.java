/*
 * Shows a full-screen dialog holding a WebView for binding a phone number. loadBindPage builds the
 * bind page address from the user's token, MAC, id and version and hands it to showWithUrl.
 * showWithUrl stores the address, sets up the WebView with a JavaScript bridge and sizes the
 * window to the screen. The page reports its result by navigating to a gouserinfo URL that carries
 * a JSON param. The dialog then shows its msg, keeps the phone when code is 100 and closes, after
 * which getPhone returns that phone.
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
import android.text.TextUtils;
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

import cn.valratia.util.UtilNet;

import com.google.gson.Gson;
import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;


public class PhoneBindNewDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Inflated once in the constructor; webView, progressBar and both close views are looked up
     * inside it.
     */
    private LinearLayout contentView;

    private Activity activity;


    private WebView webView;

    private String userId;

    /**
     * Address of the first page, set by showWithUrl before initWebView; its host decides which
     * later navigations may load.
     */
    private String url;

    private Gson gson = null;

    /**
     * Phone number taken from a result with code 100; null until such a result arrives.
     */
    private String phone;

    private ImageView closeButton;

    private ProgressBar progressBar;

    private String aiUserId;

    /**
     * The context must be an Activity, since it is cast here for inflating and later for the
     * display size. The content view is set now, but the WebView is configured only when
     * showWithUrl runs.
     */
    public PhoneBindNewDialog(Context context) {
        super(context, R.style.MyphotoDialog);
        activity = (Activity) context;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            contentView = (LinearLayout) inflater
                    .inflate(R.layout.dialog_phone_bind_new, null);
            contentView.findViewById(R.id.iv_zhibo_close).setOnClickListener(this);
        }

        setContentView(contentView);
        gson = new Gson();
    }


    /**
     * Exposes four methods to page JavaScript under the name external. Both user info methods
     * return an empty string when no user is logged in and otherwise join their fields with
     * commas.
     */
    public static void injectJsBridge(final WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getUserInfo() {
                String s = "";
                if (AppKernelManager.localUser == null) {
                    s = "";
                } else {
                    long openapp_id = AppKernelManager.localUser
                            .getAiUserId();
                    String openapp_token = AppKernelManager.localUser
                            .getToken();

                    String reg_mac = ZhiboContext.getMac();
                    String payver = AppUtils.getVersionName(webView.getContext());
                    // Five fields: the user id, the encrypted token URL-encoded, the MAC, a fixed
                    // 161 and the app version name.
                    s = openapp_id + ","
                            + java.net.URLEncoder.encode(UtilSina.encrypt(webView.getContext().getApplicationContext(),
                            openapp_token)) + "," + reg_mac + ",161," + payver;
                }
                return s;
            }


            @JavascriptInterface
            public String getUserInfo_new() {
                String s = "";
                if (AppKernelManager.localUser == null) {
                    s = "";
                } else {
                    long openapp_id = AppKernelManager.localUser
                            .getAiUserId();

                    String encryptedUserId = UtilSina
                            .encrypt(webView.getContext().getApplicationContext(),
                                    "" + openapp_id);

                    String openapp_token = AppKernelManager.localUser
                            .getToken();

                    String encryptedToken = UtilSina.encrypt(webView.getContext().getApplicationContext(),
                            openapp_token);

                    String reg_mac = ZhiboContext.getMac();

                    String encryptedRegMac = UtilSina.encrypt(webView.getContext().getApplicationContext(),
                            reg_mac);

                    String encryptedSystem = UtilSina.encrypt(webView.getContext().getApplicationContext(),
                            "161");

                    String payver = AppUtils.getVersionName(webView.getContext());
                    String encryptedPayver = UtilSina.encrypt(webView.getContext().getApplicationContext(), payver);


                    s = "talnevia" + "," + URLEncoder.encode(encryptedUserId) + "," + URLEncoder.encode(encryptedToken) + "," + URLEncoder.encode(encryptedRegMac) + "," + URLEncoder.encode(encryptedSystem)
                            + "," + URLEncoder.encode(encryptedPayver);
                }
                return s;
            }


            @JavascriptInterface
            public String getanchorinfo() {
                String s = "";
                long openapp_id = AppKernelManager.localUser.getAiUserId();
                long openapp_anchorid = LogicCenter.getInstance().getRoomId();
                s = "talnevia" + "," + openapp_id + "," + openapp_anchorid;
                return s;
            }


            @JavascriptInterface
            public void jumpOutBrowser(String url) {
                AppUtils.openInBrowser(webView.getContext(), url);
            }
        }, "external");

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        webView.stopLoading();
        webView.clearCache(true);
    }


    /**
     * Needs url to be set already. JavaScript is enabled and caching is off, so each opening
     * fetches the page fresh.
     */
    private void initWebView() {

        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_web_loading);

        closeButton = (ImageView) findViewById(R.id.iv_zhibo_back);
        closeButton.setOnClickListener(this);

        webView = (WebView) contentView.findViewById(R.id.banner_web);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of going on.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String key = "gouserinfo/?param=";
                int indexOfKey = url.indexOf(key);
                if (indexOfKey != -1) {
                    String js = url.substring("http://gouserinfo/?param=".length());
                    try {
                        // The rest is URL-decoded and parsed as JSON; a parse failure leaves the
                        // dialog open. The msg toast appears for any parsed result, and phone is
                        // stored only for code 100. If phone is missing, getString throws, which
                        // also skips the dismiss.
                        JSONObject jsonObject = new JSONObject(URLDecoder.decode(js));
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        ZhiboUIUtils.showShortToast(getContext(), msg);
                        if (code == 100) {
                            phone = jsonObject.getString("phone");
                        }
                        dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!url.startsWith("photo://")
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(PhoneBindNewDialog.this.url).getHost())) {
                    // only the bind page's own host loads here, with the bridge
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Shows the progress bar while the page loads and hides it when progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }
        });
        injectJsBridge(webView);

        // Without a network the page is not loaded and a toast is shown; the dialog still opens.
        if (UtilNet.isNetworkAvailable(activity)) {
            // The query string carries the token, so it is left out of the log
            String logUrl = url;
            if (logUrl != null && logUrl.indexOf('?') != -1) {
                logUrl = logUrl.substring(0, logUrl.indexOf('?'));
            }
            UtilLog.info("gongxianbang", logUrl);
            webView.loadUrl(url);
        } else {
            ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.netword_error));
        }

    }

    /**
     * Builds the bind page address from the logged-in user's token, MAC, id and app version plus a
     * fixed pid, then opens it. A logged-in user is required.
     */
    public void loadBindPage() {
        String url = "http://app.live.example/frontend/web/index.php?r=phonebind/index&token=" + AppKernelManager.localUser.getToken()
                + "&reg_mac=" + ZhiboContext.getMac() +
                "&user_id=" + AppKernelManager.localUser.getAiUserId() + "&ver=" + AppUtils.getVersionName(getContext())
                + "&pid=160";
        showWithUrl(url);
    }


    /**
     * url must be stored before initWebView, which loads it and compares hosts against it. The
     * window is anchored at the bottom and given the full display size. getRealSize, from API 17
     * on, counts the system bars, while getSize on older versions leaves them out.
     */
    public void showWithUrl(String url) {
        userId = "" + AppKernelManager.localUser.getAiUserId();
        aiUserId = "" + AppKernelManager.localUser.getAiUserId();
        this.url = url;
        initWebView();

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }

        lp.width = point.x;
        lp.height = point.y;
        dialogWindow.setAttributes(lp);

        super.show();
    }


    /**
     * Null unless a result with code 100 has arrived.
     */
    public String getPhone() {
        return phone;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zhibo_close:
            case R.id.iv_zhibo_back:
                dismiss();
                break;
        }
    }
}
