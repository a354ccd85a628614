/*
 * Shows a web page for the signed-in user inside a WebView, with a progress bar and a back button
 * that finishes the activity. initViews configures the WebView and installs a client that keeps
 * navigation inside it for one host. It also sets a chrome client that drives the progress bar and
 * adds a JavaScript bridge. It then loads the page with the local user id as a query parameter, or
 * shows a network-error toast instead.
 */
package cn.valratia.zhiboactivity;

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
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;

public class ZhiboMyGradeActivity extends ActivityEx implements View.OnClickListener{

	private WebView webView;
	private ImageView backButton;
	private ProgressBar loadingBar;


	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.pb_web_loading);
		backButton = (ImageView) findViewById(R.id.iv_zhibo_back);
		backButton.setOnClickListener(this);
		webView=(WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for the page and the bridge added below, and LOAD_NO_CACHE makes
		// each load fetch fresh content.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ("app.streaming.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A failed host lookup replaces the page with empty HTML instead of the WebView's
				// default error page; other errors take the default handling.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					view.loadData("", "text/html", "UTF-8");
				}else{
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar stays visible and tracks the value until progress reaches 100, then it
				// is hidden.
				if (newProgress == 100) {
					loadingBar.setVisibility(View.GONE);
				} else {
					loadingBar.setVisibility(View.VISIBLE);
					loadingBar.setProgress(newProgress);
				}
			}
		});
		// Added before loadUrl because a JavaScript interface only becomes visible to pages loaded
		// after it is added.
		GongxianbangDialog.addJsBridge(webView);
		// Without a network the page is never requested and the WebView stays blank.
		if(UtilNet.isNetworkAvailable(this)){
			webView.loadUrl("http://app.streaming.example/frontend/web/index.php?r=giftrec/index&user_id="+ AppKernelManager.localUser.getAiUserId());
		}else{
			ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.netword_error));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhibo_back:
			
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmerseStatusBar.setStatusBarColor(this, R.color.title);
		setContentView(R.layout.activity_zhibo_my_grade);
		initViews();

	}

}
