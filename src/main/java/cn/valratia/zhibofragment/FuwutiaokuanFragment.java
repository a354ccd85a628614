/*
 * Activity that shows the service-terms web page in a WebView, with a progress bar and a loading
 * dialog. onCreate sets the layout and creates the dialog before initWebView, because the page
 * callbacks show and dismiss that dialog. The page loads only when the network is available;
 * otherwise a toast appears. The back icon finishes the activity.
 */
package cn.valratia.zhibofragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhiboui.GongxianbangDialog;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;

public class FuwutiaokuanFragment extends ActivityEx implements View.OnClickListener{

    private ImageView iv_self_back;

    private WebView webView;
    private ProgressBar bar;
    private LiveProgressDialog mDialog;

    private void initWebView() {
        bar = (ProgressBar) findViewById(R.id.pb_web_loading);
        webView = (WebView)findViewById(R.id.wv_guanzhu);
        iv_self_back = (ImageView) findViewById(R.id.iv_zhibo_back);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE the page is fetched from the network on every load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");

        iv_self_back.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is shown when a page starts and dismissed when it finishes, through
                // the utils' "safely" helpers.
                ZhiboUIUtils.dismissDialogSafely(mDialog);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ZhiboUIUtils.showDialogSafely(mDialog);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never follows a link by itself. Only URLs on
                // this one host are loaded explicitly; links to any other host are ignored.
                if ("portal.example".equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows the percentage while loading and hides once progress reaches 100.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
            }
        });
        // Registered before the first loadUrl below, so it is in place when the page runs.
        GongxianbangDialog.addJsBridge(webView);

        if (UtilNet.isNetworkAvailable(this))
            webView.loadUrl("http://portal.example/service_provision.html");
        else
            ZhiboUIUtils.showShortToast(MyApplication.application,MyApplication.application.getResources().getString(R.string.netword_error));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhibo_fragment_fuwu);

        // Must exist before initWebView, since the WebViewClient callbacks show and dismiss it.
        mDialog=new LiveProgressDialog(this);
        initWebView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_zhibo_back:
                // The back icon closes this activity.
                finish();
                break;
        }
    }
}
