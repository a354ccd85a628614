package com.brirovio.sina.game.liveassistant.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.libcommon.utils.UtilLog;

public class WebActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String url;

    private void initViews()
    {
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.progressBar = (ProgressBar)this.findViewById(R.id.pb_web_loading);
        this.webView = (WebView) this.findViewById(R.id.download_webview);
        findViewById(R.id.fly_back).setOnClickListener(this);
    }

    private void initWebView(){
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        // With wide viewport and overview mode both on, the page is laid out at its viewport width
        // and then zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        // Built-in zoom is on but its buttons are hidden, so pinch zoom works without on-screen
        // controls.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setKeepScreenOn(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides only at exactly 100; any lower value shows it again, so a redirect
                // reopens it.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
                // An empty title leaves the previous text in place.
                if(!TextUtils.isEmpty(titleStr)){
                    titleView.setText(titleStr);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                UtilLog.info("urlurl", "url="+url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        //加载需要显示的网页
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fly_back)
        {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // A missing or empty "url" extra falls back to the fixed download page, so loadUrl always
        // gets a non-empty address.
        url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty())
        {
            url = "http://app.live-host.example/frontend/web/index.php?r=download/show&qid=20000";
        }
        // initViews must run before initWebView, which reads webView, progressBar and titleView
        // and starts loading at its end.
        initViews();
        initWebView();
    }
}
