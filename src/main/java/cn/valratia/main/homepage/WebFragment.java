/*
 * Shows one web page inside a fragment. newInstance stores the start URL under the "href"
 * argument, onCreateView reads it back after finding the views, and initWebView configures the web
 * view, installs its clients and bridges, and loads the page. The start URL is shared state: the
 * progress callback compares against it to toggle the back button, and link routing compares hosts
 * against it. Links are sent to the browser, other apps, a landscape activity or a tab broadcast
 * according to their scheme and query markers. Pages can call back to stop loading or start an
 * in-app payment.
 */
package cn.valratia.main.homepage;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhiboactivity.ZhiboWebLandActivity;
import cn.valratia.zhiboui.GongxianbangDialog;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

public class WebFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Assigned in onCreateView before initWebView runs; every later method assumes it is set.
	 */
	private WebView webView;
	/**
	 * Start URL from the "href" argument. It is loaded once and is the reference for back-button
	 * visibility and same-host checks.
	 */
	private String url;
	private ProgressBar progressBar;
	private ImageView backButton;
	
	private boolean init = false;

	/**
	 * The URL travels in the arguments bundle, so onCreateView can read it again when the fragment
	 * is recreated.
	 */
	public static WebFragment newInstance(String url) {
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("href", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(webView.getSettings().LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(false);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		String useragent = webView.getSettings().getUserAgentString();
		// The channel code is appended to the default user agent with no separator, so pages
		// receive it at the end of the User-Agent header.
		useragent = useragent + Settings.getChannelCode(MyApplication.application);
		settings.setUserAgentString(useragent);
		
		//给js添加接口
		webView.addJavascriptInterface(new JavaScriptInterface(), "local_kingkr_obj");
		//隐藏滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		//设置屏幕常亮
		webView.setKeepScreenOn(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar hides, and the back button shows only when the current URL
				// differs from the start URL, compared ignoring case; on the start page it stays
				// invisible.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					if (view.getUrl().compareToIgnoreCase(url) != 0) {
						backButton.setVisibility(View.VISIBLE);
					}else{
						backButton.setVisibility(View.INVISIBLE);
					}
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
			
			//点击打开文件时回调，这里不做处理
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView webView, 
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Returning true takes the request without ever invoking filePathCallback, so the
				// page gets no file.
				return true;
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				UtilLog.info("webView", "标题="+view.getTitle()+"&地址="+view.getUrl());
			};
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				UtilLog.info("urlurl", "url="+url);
			}
			
			//证书无效时取消加载
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			
			// Branches are tested in order and the first match wins, so a URL holding "open=2"
			// goes to the browser even when it is also an http link. Only a same-host http(s) link
			// without ".apk" or "island=1" reaches the default, which returns false and lets this
			// web view load it. Every other path returns true and the web view stays put.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				UtilLog.info("shouldOverrideUrlLoading", "url="+url);
				
				if (url.contains("open=2")) {
					AppUtils.openInBrowser(view.getContext(), url);
				}else if(url.startsWith("weixin://wap/pay?")){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // If no app handles the scheme, the exception is swallowed and nothing opens.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    
				}else if(isPlatformPayUrl(url)){
                    Intent intent = null;
                    try {
                        // Clearing component and selector and adding the browsable category makes
                        // the parsed intent resolve implicitly instead of to a component named in
                        // the URL. Failures are only printed.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}else if(url.startsWith("onauthsuc://")||url.startsWith("yaoguo://Suc")||url.startsWith("yaoguo://")){
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else if(url.toLowerCase().startsWith("opentab://")){
					String tab = url.toLowerCase().substring("opentab://".length());
					UtilLog.info("TabFragment", "tab="+tab);
					Intent it = new Intent();
					it.setAction("game.center.jump");
					it.putExtra("jump", tab);
					getActivity().sendBroadcast(it);
				}else if(url.startsWith("https")||url.startsWith("http")){
					// ".apk" anywhere in the URL, path or query, sends it to the browser.
					if(url.contains(".apk")){
						AppUtils.openInBrowser(webView.getContext(), url);
					}else{
						if(url.contains("island=1")){
							// Setting NEW_TASK with setFlags replaces any other flags on this
							// intent.
							Intent intent = new Intent(getActivity(), ZhiboWebLandActivity.class);
							intent.putExtra("landurl", url);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}else if(!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebFragment.this.url).getHost())){
							// an outside page gets no bridge: it opens in the browser
							AppUtils.openInBrowser(webView.getContext(), url);
						}else{
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							return super.shouldOverrideUrlLoading(view, url);
						}
					}
				}else if(url.startsWith("liveroom://")){
					//liveroom:// 不做处理
				}else{
					// Any other scheme goes to whatever app views that URI; with no such app it is
					// ignored.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
				return true;
			}
		});
		
		GongxianbangDialog.addJsBridge(webView);
		
		//如果有网络才加载
		if (UtilNet.isNetworkAvailable(getActivity())) {
			webView.loadUrl(url);
		}else{
			// Offline, nothing is loaded; the web view is only made visible.
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 判断 url 是否为 platformapi/startapp 形式的调起链接
	 * @param url
	 * @return
	 */
    public boolean isPlatformPayUrl(String url) {
        // A contiguous "platformapi/startapp" always matches. Above API 23 the two words anywhere,
        // in any order, also match, so "platformapi%2Fstartapp" counts there too.
        if(url.contains("platformapi/startapp")) {
            return true;
        }

        if(Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startapp")) {
            return true;
        }

        return false;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_web, null);
		webView = (WebView) view.findViewById(R.id.wb_main);
		
		progressBar = (ProgressBar) view.findViewById(R.id.pb_web_loading);
		
		backButton = (ImageView)view.findViewById(R.id.iv_zhibo_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.INVISIBLE);

		
		// url must be read before initWebView, which loads it and whose callbacks compare against
		// it.
		Bundle bundle = getArguments();
		url = bundle.getString("href");

		initWebView();
		
		return view;
	}
	
	/**
	 * Steps back in the web view's own history; at the first entry it does nothing.
	 */
	public void goBack(){
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		}
	}

	
	
	@Override  
    public void setUserVisibleHint(boolean value) {  
        super.setUserVisibleHint(value);  
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_zhibo_back){
			goBack();
		}
	}
	
	private class JavaScriptInterface {
	    
	    @JavascriptInterface
	    public void closeWeb() {
	    	// called on the bridge's thread; the web view is used on the main thread only
	    	webView.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			webView.stopLoading();
	    		}
	    	});
	    }
	    
	    /**
	     * payWithWx runs directly on the bridge thread, without posting to the main thread.
	     */
	    @JavascriptInterface
	    public void payType(String momey, String pay_type, String appID) {
	       payWithWx(momey, pay_type, appID);
	    }
	}
	
	/**
	 * Builds a RequestMsg with the first argument as token id, trade type WX_APP_TYPE and the
	 * given app id, and hands it to PayPlugin.unifiedAppPay.
	 */
	private void payWithWx(String momey, String pay_type, String appID) {
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(momey);
		msg.setTradeType(MainApplication.WX_APP_TYPE);
		if(TextUtils.isEmpty(appID)) {
			msg.setAppId(appID);
		}else {
			msg.setAppId(appID);
		}
		PayPlugin.unifiedAppPay(getActivity(), msg);
		UtilLog.info("duobao", "order="+momey+"\npayType="+pay_type+"\nwxAppId="+appID);
	}

}
