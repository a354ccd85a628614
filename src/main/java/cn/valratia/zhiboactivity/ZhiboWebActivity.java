/*
 * Hosts a web page in a WebView under a custom title bar and turns the page's navigations into
 * native actions: payment, opening live rooms, file picking, tab jumps and a customer-service
 * dialog. onCreate reads the "href" and "type" extras, then initWebView configures the view,
 * registers a JavaScript bridge and loads the URL if a network is available.
 * shouldOverrideUrlLoading checks each navigation against URL prefixes and substrings in a fixed
 * order, and the first match wins. Pay results come back through onNewIntent and are passed to the
 * page's payResult function.
 */
package cn.valratia.zhiboactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhiboui.CommonSureDialog;
import cn.valratia.zhiboui.GongxianbangDialog;
import cn.valratia.zhiboui.ToastTextDialog;

import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.zhiboentity.AnchorGameOfficialList;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboWebActivity extends ActivityEx implements View.OnClickListener{
	
	/**
	 * Message codes read by handler; DATA_OK, DATA_ERROR and DATA_NODATA take the same path, while
	 * DATA_CANCLE falls to the default case and does nothing.
	 */
	public static final int DATA_CANCLE = 1002;
	public static final int DATA_ERROR = 1001;
	public static final int DATA_NODATA = 1003;
	public static final int DATA_OK = 1000;

	private WebView webView;
	
	private RelativeLayout      topTitleLayout;
	/**
	 * Request code for the file chooser; onActivityResult matches it to hand the picked files back
	 * to the page.
	 */
	public static final int REQUEST_SELECT_FILE = 100;

	private TextView titleView;
	private TextView closeView;
	private ImageView backView;
	private ProgressBar progressBar;
	/**
	 * Pending file-chooser callback, held from onShowFileChooser until onActivityResult delivers a
	 * result or a newer chooser replaces it.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	private ValueCallback<Uri> fileUploadCallback;
	/**
	 * Page to load, taken from the "href" extra.
	 */
	String url;
	/**
	 * Last anchor parsed by openAnchorRoom, kept after the room activity is started.
	 */
	private ZhuboInfo.AnchorInfo anchorInfo;
	/**
	 * The initializer is overwritten in onCreate, where a missing "type" extra gives 0, so the
	 * title is "支付" only when the caller passes 1.
	 */
	private int pageType = 1;//1 代表支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImmerseStatusBar.setStatusBarColor(this, R.color.title);

		setContentView(R.layout.activity_zhibo_web);
		
		topTitleLayout = (RelativeLayout) findViewById(R.id.rela_top_title);
		
		webView = (WebView) findViewById(R.id.banner_web);

		titleView = (TextView)findViewById(R.id.tv_zhibo_title);
		closeView = (TextView)findViewById(R.id.tv_zhibo_close);
		backView =  (ImageView)findViewById(R.id.iv_zhibo_back);
		progressBar = (ProgressBar)findViewById(R.id.pb_web_loading);
		closeView.setOnClickListener(this);
		backView.setOnClickListener(this);
		 
		url =getIntent().getStringExtra("href");
		// Read before initWebView so that onPageFinished already sees the final page type.
		pageType = getIntent().getIntExtra("type", 0);
		initWebView();

	}

	/**
	 * Receives results of the official-room list request started in the liveroom branch;
	 * DATA_ERROR is also sent directly when the official tab is switched off.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DATA_OK:
				case DATA_ERROR:
				case DATA_NODATA:
					List<ZhuboInfo.AnchorInfo> anchorInfoList = AnchorGameOfficialList.getInstance()
							.getListOfficialAnchorInfo();
					// Opens a room only if the list has entries and the official tab switch is on;
					// otherwise the customer-service dialog is the fallback.
					if (anchorInfoList!=null&&anchorInfoList.size()>0&&
							UtilSwitch.getInstance().isTabOfficialShow()){


						// Picks a uniform random entry, so with 4 anchors each has a one-in-four
						// chance.
						ZhuboInfo.AnchorInfo mAnchorInfo = anchorInfoList
								.get(new Random().nextInt(anchorInfoList.size()));

						Intent it = new Intent(ZhiboWebActivity.this,
								LookRoomActivity.class);
						// REORDER_TO_FRONT brings an existing room activity forward instead of
						// stacking a new one.
						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						Bundle b = new Bundle();
						b.putSerializable("roominfo", mAnchorInfo);
						b.putInt("src", 0);
						it.putExtras(b);
						startActivity(it);

					}else {
						showCustomerServiceDialog();
					}


					break;
				default:
					break;
			}
		}
	};

	private void showCustomerServiceDialog() {
		// The switch value is expected to be a JSON array of objects, each with a "wechat" string.
		String customerServiceInfo = UtilSwitch.getInstance().getCustomerServiceInfo();
		try {
			// Any parse failure or missing "wechat" key throws, is caught at the end and only
			// logged, so no dialog appears.
			JSONArray jsonArray = new JSONArray(customerServiceInfo);
			final String[] wechatArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				wechatArray[i] = jsonObject.getString("wechat");
			}
			// An empty array returns here without a dialog; nextInt would throw on a bound of 0.
			if (wechatArray == null || wechatArray.length == 0) {
				return;
			}
			final String str = wechatArray[new Random().nextInt(wechatArray.length)];
			CommonSureDialog dialog = CommonSureDialog.newInstance(String.format(getString(R.string.contact_customer_service), str)
					,getString(R.string.queding));
			// Confirming copies the chosen contact to the clipboard and shows a short message
			// confirming the copy.
			dialog.setDismissListener(new CommonSureDialog.OnDismissListener() {
				@Override
				public void onConfirm() {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(str);

					ToastTextDialog toastTextDialog = new ToastTextDialog(ZhiboWebActivity.this, R.style.MyDialog2);
					toastTextDialog.setMessage(getString(R.string.copy_wechat_tip));
					toastTextDialog.show();
				}
			});
			dialog.show(getFragmentManager(),"COMMONSURE.DIALOG");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up one anchor by id and opens its room with src 3; nothing opens unless the request
	 * succeeds, "ret" is 1 and "info" parses to an anchor.
	 */
	private void openAnchorRoom(String uidStr) {
		String urlstr = "http://external.live.example:2080/cgi-bin/anchor_stype.fcgi?anchorid=%s";
		String url = String.format(urlstr, uidStr);
		RequestParams params = new RequestParams();

		ZhiboContext.request(this, url, params, false,
				new ZhiboContext.ISUrlLisnter() {
					@Override
					public void onSuc(boolean ok, String json, String code) {
						if (ok) {
							try {
								JSONObject obj = new JSONObject(json);
								if (obj != null) {
									int ret = obj.getInt("ret");
									if (ret == 1) {
										JSONObject info = obj.getJSONObject("info");
										anchorInfo = AnchorListInfo.paresAnchor(info);
										if (anchorInfo != null) {
											Intent it = new Intent(ZhiboWebActivity.this,
													LookRoomActivity.class);
											it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											Bundle b = new Bundle();
											b.putSerializable("roominfo", anchorInfo);
											b.putInt("src", 3);
											it.putExtras(b);
											startActivity(it);
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailed(String strError) {
						// Failures are only logged and the user gets no message.
						UtilLog.info("tuijian", "strError=" + strError);
					}
				});
	}

	/**
	 * Builds the payment request from the token and app id the page sent through the bridge, using
	 * the plugin's app trade type, and hands it to the payment plugin.
	 */
	private void startPay(String tokenId, String payType, String wxAppId) {
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(tokenId);
		msg.setTradeType(MainApplication.WX_APP_TYPE);
		if (TextUtils.isEmpty(wxAppId)){
			msg.setAppId(wxAppId);
		}else {
			msg.setAppId(wxAppId);
		}
		PayPlugin.unifiedAppPay(this, msg);
		UtilLog.info("duobao","order="+tokenId+"\npayType="+payType+"\nwxAppId="+wxAppId);
	}

	private void initWebView() {
		
		final WebSettings webSettings = webView.getSettings();
		// Caching is turned off both here and again below, so every load goes to the network.
		webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);//是否可以缩放

		webSettings.setLoadWithOverviewMode(true);//是否使用overview模式加载页面
		webSettings.setAppCacheEnabled(false);   //禁用H5应用缓存功能
		webSettings.setUseWideViewPort(true);  //支持使用Viewport的html标签
		webSettings.setDisplayZoomControls(false);   //缩放时不显示缩放按钮

		webSettings.setBuiltInZoomControls(true);  //启用内置缩放机制
		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //设置布局算法
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);   //设置WebView的缓存方式。
		webSettings.setDefaultTextEncodingName("UTF-8");    //文件编码格式
		webSettings.setDomStorageEnabled(true);    //启动 H5 本地存储功能
		webSettings.setJavaScriptEnabled(true);    //设置是否支持 JavaScript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);    //设置JavaScript是否能打开新窗口
	    // The channel code is appended to the default user agent so that pages can read it.
	    webSettings.setUserAgentString(webView.getSettings().getUserAgentString()+Settings.getChannelCode(MyApplication.application));    //在默认user agent后追加渠道信息
	    
		// Pages reach payType and closeWeb under this name.
		webView.addJavascriptInterface(new JavaScriptInterface(), "local_kingkr_obj");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		webView.setKeepScreenOn(true);
		
				
		webView.setWebChromeClient(new WebChromeClient() {  
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {	
				super.onProgressChanged(view, newProgress);
				// The bar is hidden only at 100 and shown again for any lower value, so a new load
				// brings it back.
				if (newProgress == 100){
					progressBar.setVisibility(View.GONE);
				}else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A chooser already pending gets null first so the earlier page request is not
				// left waiting before the callback is replaced.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;
				boolean b = true;
				Intent intent = fileChooserParams.createIntent();
				try {
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					uploadMessage = null;
					ZhiboUIUtils.showShortToast(MyApplication.application, getString(R.string.open_album_fail));
					// Returning false after clearing uploadMessage tells the WebView that no
					// chooser is open.
					b = false;
				}
				return b;
			}

		});  
		
		webView.setWebViewClient(new WebViewClient() {  
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
				UtilLog.info("webView","标题="+view.getTitle()+"&地址="+view.getUrl());
				// Type 1 pages get a fixed title; others show the document title once loading
				// finishes.
				if (pageType==1){
					titleView.setText("支付");
				}else {
					titleView.setText(view.getTitle());
				}

            }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				UtilLog.info("urlurl","url="+url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

				UtilLog.info("shouldOverrideUrlLoading", "url="+url);

            	// true means the WebView does not load the URL itself; only the plain http branch
            	// below defers to super, which lets the WebView load it.
            	boolean ret = true;
            	// Checked first, so even an http link carrying "open=2" goes to the external
            	// browser.
            	if (url.contains("open=2")){
            		
					AppUtils.openInBrowser(view.getContext(), url);
            		
            	}else if (url.startsWith("weixin://wap/pay?")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {}
				}else if(parseScheme(url)){
					try {
						// The intent is limited to BROWSABLE activities, and component and
						// selector are cleared so that the URI cannot name a specific target.
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (url.startsWith("onauthsuc://")||
						url.startsWith("yaoguo://Suc")||
						url.startsWith("yaoguo://")){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					finish();
				}else if (url.toLowerCase().startsWith("opentab://")){
					String tabstr = url.toLowerCase().substring("opentab://".length());
					UtilLog.info("TabFragment", "tab=" + tabstr);
					Intent intent = new Intent();
					intent.setAction("game.center.jump");
					intent.putExtra("jump", tabstr);
					sendBroadcast(intent);
					finish();
				}else if (url.startsWith("https") || url.startsWith("http")) {
            		if(url.contains(".apk")){
            			AppUtils.openInBrowser(webView.getContext(), url);
            		}else if(url.contains("island=1")){
						Intent i = new Intent(ZhiboWebActivity.this, ZhiboWebLandActivity.class);
						i.putExtra("landurl", url);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
            		}else{
	            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            		ret = super.shouldOverrideUrlLoading(view, url);  
            		}
                }else if (url.startsWith("liveroom://")){
                	
                	//liveroom://id
                	String anchorId = getValueByName(url, "id");
                	// An id opens that anchor's room; without one, "st=g" requests the official
                	// room list and anything else shows customer service.
                	if (!TextUtils.isEmpty(anchorId)){
                		openAnchorRoom(anchorId);
                	}else {
						String st = getValueByName(url, "st");
						if (!TextUtils.isEmpty(st)&&"g".equals(st)) {
							if (UtilSwitch.getInstance().isTabOfficialShow()){
								AnchorGameOfficialList.getInstance()
										.requesetNextRoomList(ZhiboWebActivity.this, handler,
												true,
												"http://external.live.example:2080/cgi-bin/get_officialSales_list.fcgi?page=", 2, true);
							}else {
								handler.sendEmptyMessage(DATA_ERROR);
							}
						}else {
							showCustomerServiceDialog();
						}
					}
                }else {
					// Any other scheme goes to a system VIEW intent; if no app handles it, the
					// link is silently ignored.
					try {  
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
						startActivity(intent);  
					} catch (ActivityNotFoundException e) {}  
                }
            	
                return ret;  
            }  
        }); 

		GongxianbangDialog.addJsBridge(webView);

		// Offline, no URL is loaded and the view is only made visible.
		if(UtilNet.isNetworkConnected(this)){
			webView.loadUrl(url);
		}else{
			webView.setVisibility(View.VISIBLE);
		}
	}

	public static String getValueByName(String url, String name) {

		String query = url.substring(url.indexOf("/") + 2);
		String[] pairs = query.split("&");

		String ret = "";
		for (String s : pairs) {

			if (s.contains(name)) {
				ret = s.replace(name + "=", "");
				break;
			}
		}
		return ret;
	}
	
	@Override  
    public void finish() {
		// The WebView is torn down right after finishing, so any later use of it in this activity
		// finds a destroyed view.
		super.finish(); 
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On Lollipop and later only the REQUEST_SELECT_FILE result is delivered, and parseResult
		// turns a cancel into null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage != null) {
					Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}
			}
		} else {
			// On older releases any request code other than 2 shows an upload-failure toast.
			if (requestCode == 2) {
				Uri result = null;
				if (fileUploadCallback != null) {
					result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
					fileUploadCallback.onReceiveValue(result);
					fileUploadCallback = null;
				}
			} else {
				ZhiboUIUtils.showShortToast(MyApplication.application, getString(R.string.upload_pic_fail));
			}
		}
	}

	@Override
	public void onBackPressed() {
		String currentUrl = webView.getUrl();
		// On this third-party page, back closes the activity instead of stepping back through the
		// page history.
		if (currentUrl != null && currentUrl.contains("http://buy.live.example/thirdparty/index.php?token=")){
			finish();
		}else{
			// Otherwise back steps through the WebView history, and the activity closes only when
			// the history is empty.
			if(webView.canGoBack()){
				webView.goBack();
			}else {
				super.onBackPressed();
			}
		}
	}

	public class JavaScriptInterface {

		@JavascriptInterface
		public void payType(String token,String payType,String wxAppId) {
			startPay(token,payType, wxAppId);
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

	public boolean parseScheme(String url) {

		if (url.contains("platformapi/startapp")) {
			return true;
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			if (url.contains("platformapi") && url.contains("startapp")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_zhibo_back:
				// The back icon follows the same rules as the system back key.
				onBackPressed();
				break;
			case R.id.tv_zhibo_close:
				webView.stopLoading();
				finish();
				break;
			default:
				break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The reference is cleared after finish has already destroyed the view, so later null
			// checks such as the one in onNewIntent skip it.
			webView.setKeepScreenOn(false);
			webView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent!=null){
			// setIntent makes later getIntent calls return this intent.
			setIntent(intent);
			String pay_result = intent.getStringExtra("pay_result");
			UtilLog.info("ZhiboWebActivity",pay_result);
			// "success", "cancel" and "fail" map to payResult(1), (2) and (3); any other value, or
			// none, leaves the page untouched.
			if (webView!=null&&pay_result!=null&&pay_result.equals("success")){
				webView.loadUrl("javascript:payResult(1)");
			}else if(webView!=null&&pay_result!=null&&pay_result.equals("cancel")){
				webView.loadUrl("javascript:payResult(2)");
			}else if(webView!=null&&pay_result!=null&&pay_result.equals("fail")){
				webView.loadUrl("javascript:payResult(3)");
			}
		}

	}
}
