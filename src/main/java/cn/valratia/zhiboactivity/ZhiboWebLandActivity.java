/*
 * Shows a web page in a WebView and lets that page trigger native actions. onCreate binds the
 * views, reads the "landurl" extra and calls initWebView, which configures the WebView, registers
 * the JavaScript bridge and installs the clients. The page can start a payment or close the screen
 * through the bridge. Navigation to certain URLs opens other apps or the browser, or ends the
 * screen. File-chooser requests keep their callback in a field until onActivityResult answers it.
 * Payment results that arrive through onNewIntent are passed back to the page as payResult(1),
 * payResult(2) or payResult(3).
 */
package cn.valratia.zhiboactivity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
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

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

public class ZhiboWebLandActivity extends FragmentActivityEx implements View.OnClickListener {

	/**
	 * Pending multi-file chooser callback, set by onShowFileChooser and answered once in
	 * onActivityResult, then cleared. A new chooser request answers an older pending one with null
	 * first, so at most one callback is pending at a time.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	private WebView webView;
	private TextView tvTitle,tvClose;
	private ImageView ivBack;
	/**
	 * Single-URI chooser callback, answered and cleared by the pre-5.0 branch of onActivityResult
	 * when the request code is 2.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Set from the "landurl" extra in onCreate before initWebView loads it.
	 */
	String landUrl;
	private ProgressBar pbWeb;
	/**
	 * Links startActivityForResult in onShowFileChooser to the matching branch in
	 * onActivityResult.
	 */
	public static final int REQUEST_SELECT_FILE = 100;

	/**
	 * Sends orderinfo as the token id, with trade type WX_APP_TYPE and the given AppID, to
	 * PayPlugin. pay_type is only logged. The payment outcome comes back later through
	 * onNewIntent.
	 */
	private void pay(String orderinfo, String pay_type,String AppID) {
		RequestMsg reqMsg = new RequestMsg();
		reqMsg.setTokenId(orderinfo);
		reqMsg.setTradeType(MainApplication.WX_APP_TYPE);
		if(!TextUtils.isEmpty(AppID)){
			reqMsg.setAppId(AppID);
		}else {
			reqMsg.setAppId(AppID);
		}
		PayPlugin.unifiedAppPay(this, reqMsg);
		UtilLog.info("duobao","order="+orderinfo+"\npayType="+pay_type+"\nwxAppId="+AppID);
	}

	/**
	 * Its methods are called by page script through the name "local_kingkr_obj". They run on a
	 * WebView background thread, not the main thread.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void payType(String order,String pay_type,String AppID) {
			pay(order, pay_type, AppID);
		}
		@JavascriptInterface
		public void closeWeb() {
			// called on the bridge's thread; the web view is used on the main thread only
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.stopLoading();
					finish();
				}
			});
		}
	}

	/**
	 * Needs webView, pbWeb, tvTitle and landUrl to be set first, so onCreate calls it last.
	 */
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//无缓存
		settings.setDomStorageEnabled(true);// 设置是否开启DOM存储API权限，默认false，WebView将不会启用DOM storage API
		settings.setSupportZoom(true); //支持缩放
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(false);
		//设置出现缩放工具 是否显示缩放按钮，默认false
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");
		// The channel code is appended directly to the default user agent, with no separator.
		settings.setUserAgentString(webView.getSettings().getUserAgentString()+Settings.getChannelCode(MyApplication.application));
		webView.addJavascriptInterface(new JavaScriptInterface(), "local_kingkr_obj");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setKeepScreenOn(true);//保持屏幕常亮
		// 设置setWebChromeClient对象
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides only at exactly 100. For example, 40 shows the bar filled to 40.
				if (newProgress == 100) {
					pbWeb.setVisibility(View.GONE);
				} else {
					pbWeb.setVisibility(View.VISIBLE);
					pbWeb.setProgress(newProgress);
				}
			}
			//5.0以上打开图库
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)        // Android 5.0
			@Override
			public boolean onShowFileChooser(WebView webView,
											 ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Each WebView chooser callback must be answered once, so an older pending request
				// is answered with null before it is replaced.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;
				Intent intent = fileChooserParams.createIntent();
				try {
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					// With no app to pick files, the callback is dropped and false is returned, so
					// the WebView treats the chooser as not shown.
					uploadMessage = null;
					ZhiboUIUtils.showShortToast(MyApplication.application, getString(R.string.open_album_fail));
					return false;
				}

				return true;

			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				UtilLog.info("webView","标题="+webView.getTitle()+"&地址="+webView.getUrl());
				// The title bar follows the title of each page that finishes loading.
				tvTitle.setText(webView.getTitle());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				UtilLog.info("urlurl","url="+url);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Any certificate error cancels that load.
				sslErrorHandler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself. Only the plain
				// http(s) branch defers to super, which lets the page load in place.
				boolean isPerformed = true;
				// Checked first, so it wins over the later rules. For example, an https URL with
				// "open=2" goes to the browser.
				if(url.contains("open=2")){
					AppUtils.openInBrowser(view.getContext(), url);
					isPerformed = true;
				}else if(url.startsWith("weixin://wap/pay?")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}else if(parseScheme(url))//特殊支付方式：支付宝app
				{
					try {
						// Clearing the component and selector means only apps that match the
						// action, data and BROWSABLE category can receive the intent. A bad URI or
						// a missing handler is only printed.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						intent.setSelector(null);
							startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				else if(url.startsWith("onauthsuc://") || url.startsWith("yaoguo://Suc") || url.startsWith("yaoguo://")){
					// These schemes close the page, with portrait orientation requested first.
					ZhiboWebLandActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
					finish();
					return  true;
				}
				else if(url.startsWith("https") || url.startsWith("http"))
				{
					// ".apk" anywhere in the URL sends it to the browser instead of the WebView.
					if (url.contains(".apk")){
						AppUtils.openInBrowser(webView.getContext(), url);
						isPerformed = true;
					}
					else {
						isPerformed = super.shouldOverrideUrlLoading(view, url);
					}
				}
				else //其他
				{
					// Any other scheme is offered to the system as ACTION_VIEW. If nothing handles
					// it, it is ignored.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {

					}

				}
				return isPerformed;
			}
		});

		GongxianbangDialog.addJsBridge(webView);

		// With no network the URL is never loaded, and the empty WebView is just made visible.
		if (UtilNet.isNetworkAvailable(this)) {
			webView.loadUrl(landUrl);
		} else {
			webView.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void finish() {
		// The WebView is destroyed here, right after finish, so later code must check webView for
		// null or destruction. onDestroy only clears keep-screen-on and the reference.
		super.finish();
		if (webView!=null){
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage != null) {
					// parseResult turns the result code and intent into a Uri array, or null when
					// the user cancelled.
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					uploadMessage = null;
				}
			}
		} else {
			if (requestCode == 2) {
				if (null != mUploadMessage) {
					// A cancelled pick or a missing intent sends null to the page.
					Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			} else {
				ZhiboUIUtils.showShortToast(MyApplication.application, getString(R.string.upload_pic_fail));
			}
		}

	}


	@Override
	public void onBackPressed() {
		// On the URL that matches this address the screen closes at once. Otherwise back steps
		// through web history, and only then leaves the screen.
		if (webView.getUrl() != null && webView.getUrl().contains("http://shop.example/thirdparty/index.php?token=")){
			finish();
		}else if (webView.canGoBack()) { //网页可以返回
			webView.goBack();
		}else {
			super.onBackPressed();
		}

	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_zhibo_back:
				onBackPressed();
				break;
			case R.id.tv_zhibo_close:
			// Loading is stopped before finish destroys the WebView.
			webView.stopLoading();
				finish();
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmerseStatusBar.setStatusBarColor(this, R.color.title);
		setContentView(R.layout.activity_web_land);
		webView = (WebView) findViewById(R.id.banner_web);
		tvTitle = (TextView) findViewById(R.id.tv_zhibo_title);
		tvClose = (TextView) findViewById(R.id.tv_zhibo_close);
		ivBack = (ImageView) findViewById(R.id.iv_zhibo_back);
		pbWeb = (ProgressBar) findViewById(R.id.pb_web_loading);
		tvClose.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		// Must be read before initWebView, which loads it.
		landUrl = getIntent().getStringExtra("landurl");
		initWebView();

	}



	/**
	 * Returns true for any URL containing "platformapi/startapp". Above API 23 it also returns
	 * true when both parts appear apart, for example "platformapi/x/startapp".
	 */
	public boolean parseScheme (String url) {
		// 支付宝app
		if(url.contains("platformapi/startapp")) {
			return true;
		}
		else if (Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startapp")) {
			return true;
		}

		return false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView!=null) {
			// Undoes the keep-screen-on flag set in initWebView.
			webView.setKeepScreenOn(false);
			webView=null;
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Stores the newest intent so getIntent returns it.
			setIntent(intent);
			String result=intent.getStringExtra("pay_result");
			UtilLog.info("ZhiboWebActivity",result);
			// Only "success", "cancel" and "fail" reach the page. Any other value, or a missing
			// one, is ignored.
			if (webView!=null && result!=null && result.equals("success"))
			{
				webView.loadUrl("javascript:payResult(1)");

			}
			else if (webView!=null && result!=null && result.equals("cancel"))
			{
				webView.loadUrl("javascript:payResult(2)");
			}
			else if (webView!=null && result!=null && result.equals("fail"))
			{
				webView.loadUrl("javascript:payResult(3)");
			}
		}
	}
}
