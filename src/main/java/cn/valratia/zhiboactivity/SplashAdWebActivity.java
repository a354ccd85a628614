package cn.valratia.zhiboactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pink.live.R;

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.main.MainActivity;

/**
 * The start ad's web page (ad type 3 on the splash). Extras: "href", the page to load, and
 * "towitch", the splash's target under this page (100 is the home screen). The splash starts the
 * target and this page together, so closing this page normally uncovers the target; when this page
 * is the only one in its task and the target is the home screen, it is started on close.
 */
public class SplashAdWebActivity extends ActivityEx {
    public static final int TARGET_MAIN = 100;

    private WebView webView;
    private ProgressBar progressBar;
    private int target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad_web);
        webView = (WebView) findViewById(R.id.wv_splash_ad);
        progressBar = (ProgressBar) findViewById(R.id.pb_splash_ad);

        Intent intent = getIntent();
        String href = intent.getStringExtra("href");
        target = intent.getIntExtra("towitch", TARGET_MAIN);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Other schemes (market://, app links...) go to whoever handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        if (TextUtils.isEmpty(href)) {
            close();
            return;
        }
        webView.loadUrl(href);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        if (isTaskRoot() && target == TARGET_MAIN) {
            Class<?> main = SplashScreenActivity.mainClass != null ? SplashScreenActivity.mainClass : MainActivity.class;
            startActivity(new Intent(this, main));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
