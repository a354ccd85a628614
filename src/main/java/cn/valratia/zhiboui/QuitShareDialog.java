/*
 * Shows a captured bitmap on a share panel and lets the user send it to WeChat chat, WeChat
 * Moments, QQ or Weibo. The constructor writes the bitmap as a JPEG under a "picture/data" folder,
 * and a path built from imageDir and imageFileName then feeds the preview in show(), the QQ
 * parameters and the Moments share. WeChat and Weibo are sent the in-memory bitmap instead, with
 * the launcher icon used when none was given. onClick picks the target, then reports the share
 * through UserReport and an analytics event. Weibo results come back through onResponse, which
 * shows a toast and closes the dialog on success or cancel.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.valratia.zhiboutil.ShowBitmapUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.UserReport;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilWeixin;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class QuitShareDialog extends Dialog implements View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Put in front of the Weibo text, joined by one space.
	 */
	private String textPrefix;
	private String nickName;
	private Bitmap shareBitmap;
	private Bitmap defaultBitmap;
	private Context context;
	private long aiUserId;
	private long aiUserIdCopy;
	private SimpleDraweeView quitBitmapView;
	private ImageView weixinButton;
	private ImageView pyqButton;
	private ImageView qqButton;
	private ImageView weiboButton;
	private ImageView closeButton;
	private IWeiboShareAPI weiboShareApi;
	/**
	 * Static, so it is shared by every instance; onClick sets it just before adding it to the
	 * Weibo URL.
	 */
	private static String shareType = "";
	private Tencent tencentApi;
	private static String imageFileName = "VIDEOQUITBITMAP.jpg";
	File imageDir;

	/**
	 * The context must be an Activity, because show(), shareToQQ and sendWeiboMessage all cast it
	 * to one.
	 */
	public QuitShareDialog(Context context, Bitmap shareBitmap) {
		super(context, R.style.MyDialog2);
		this.context = context;
		this.shareBitmap = shareBitmap;
		aiUserId = AppKernelManager.localUser.getAiUserId();
		// The image is written to disk here, before the dialog is ever shown, so the file exists
		// when show() and the QQ or Moments shares read it.
		saveBitmap(shareBitmap);
		aiUserIdCopy = AppKernelManager.localUser.getAiUserId();
		textPrefix = " ";
		nickName = AppKernelManager.localUser.getApszNickName();
		// Used in place of shareBitmap whenever that is null.
		defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher1);
	}

	private void initViews() {
		setupWindow();
		quitBitmapView = (SimpleDraweeView) findViewById(R.id.iv_quit_bit);
		weixinButton = (ImageView) findViewById(R.id.iv_share_weixin);
		qqButton = (ImageView) findViewById(R.id.iv_share_qq);
		pyqButton = (ImageView) findViewById(R.id.iv_share_pyq);
		weiboButton = (ImageView) findViewById(R.id.iv_share_weibo);
		closeButton = (ImageView) findViewById(R.id.iv_btn_close);

		// Channel rules: ids starting with "28" hide QQ and show Weibo, for example. Other ids
		// that start with neither "20" nor "25" hide both buttons. Ids starting with "20" or "25"
		// make QQ visible and leave Weibo as the layout sets it. An empty or null id hides QQ
		// only.
		String channelId = UtilManager.getInstance().getPhone(getContext()).getChannelId();
		if (!TextUtils.isEmpty(channelId)) {
			if (!(channelId.startsWith("20") || channelId.startsWith("25"))) {
				qqButton.setVisibility(View.GONE);
				if (channelId.startsWith("28")) {
					weiboButton.setVisibility(View.VISIBLE);
				} else {
					weiboButton.setVisibility(View.GONE);
				}
			} else {
				if (channelId.startsWith("20") && channelId.equalsIgnoreCase("29099")) {
					qqButton.setVisibility(View.GONE);
				} else {
					qqButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			qqButton.setVisibility(View.GONE);
		}
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		pyqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * 监听微信分享结果
	 */
	public static void listenWechatResult(Context context, final ShareDialog.IonShareMsgToWX listener) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_WECHAT_SEND_MESSAGE");
		filter.setPriority(Integer.MAX_VALUE);
		// Registered at the highest priority. Broadcasts without an "onResp" extra are skipped.
		// When a listener is given, the receiver unregisters itself after the first result it
		// passes on, so each call handles one share result.
		context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getSerializableExtra("onResp") == null) {
					return;
				}
				if (listener != null) {
					listener.onWxResult((InfoBaseResp) intent.getSerializableExtra("onResp"));
					context.unregisterReceiver(this);
				}
			}
		}, filter);
	}

	private void sendWeiboMessage(Context context, String text, boolean shareText, boolean shareImage, boolean shareWeb, boolean shareMusic, boolean shareVideo, boolean shareVoice) {
		if (!isWeiboInstalled(context)) {
			ZhiboUIUtils.showShortToast(context, "请安装微博客户端");
			return;
		}
		// The Weibo API object is created and registered once, then kept for later shares.
		if (weiboShareApi == null) {
			weiboShareApi = WeiboShareSDK.createWeiboAPI(context, ZhiboContext.WEIBO.WEIBO_APP_KEY);
			weiboShareApi.registerApp();

		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		if (shareText) {
			weiboMessage.textObject = new TextObject();
			// With textPrefix " " and text "u", the message text becomes "  u" (two spaces before
			// the text).
			weiboMessage.textObject.text = textPrefix + " " + text;
		}
		if (shareImage) {
			weiboMessage.imageObject = createWeiboImage();
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id, so requests
		// sent at different moments get different ids.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		weiboShareApi.sendRequest((Activity) context, request);

	}

	/**
	 * Centers the dialog, stretches it to the full display width, and stops it closing on an
	 * outside touch.
	 */
	private void setupWindow() {
		setCanceledOnTouchOutside(false);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		// 获得手机的宽度
		Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = defaultDisplay.getWidth();
		window.setAttributes(lp);
	}

	/**
	 * Returns a fixed icon URL when there is no screenshot, so the share always has an image
	 * location.
	 */
	private String getImageUrl() {
		// 截图为null,则包装成默认的图片
		if (shareBitmap == null) {
			return "http://static.example/images/app_icon.ico";
		}
		return imageDir.getPath() + imageFileName;

	}

	private ImageObject createWeiboImage() {
		ImageObject imageObject = new ImageObject();

		if (shareBitmap == null) {
			imageObject.setImageObject(defaultBitmap);
		}
		else
			imageObject.setImageObject(shareBitmap);
		return imageObject;
	}

	// QQ分享
	public void shareToQQ(Context context) {
		// The Tencent client is created lazily and kept for later shares. Without a QQ app id, the
		// method returns and nothing is shared.
		if (tencentApi == null) {
			String appId = ZhiboContext.QQOPEN.getQQAPPID(context);
			if (appId == null || appId.isEmpty())
				return;
			tencentApi = Tencent.createInstance(appId, context);
		}

		final Bundle params = new Bundle();
		if (shareBitmap != null) {
			params.putString("imageLocalUrl", imageDir.getPath() + imageFileName);
		} else {
			params.putString("imageLocalUrl", "http://static.example/images/app_icon.ico");
		}
		params.putString("appName", AppUtils.getAppName(getContext()));
		// The req_type and cflag values are passed through to the Tencent share call exactly as
		// written.
		params.putInt("req_type", 5);
		params.putInt("cflag", 2);
		tencentApi.shareToQQ((Activity) context, params, new IUiListener() {

			@Override
			public void onComplete(Object response) {

			}

			@Override
			public void onError(UiError e) {
				// Only errors are logged. Completion and cancel do nothing.
				UtilLog.info("qq", e.toString());
			}

			@Override
			public void onCancel() {

			}
		});
	}

	public void saveBitmap(Bitmap bitmap) {// 存储图片到SD卡
		ShowBitmapUtil.isExternalStorageMounted();
		// Uses the external storage root when it is mounted, and otherwise the data directory.
		if (ShowBitmapUtil.isExternalStorageMounted()) {// 如果有SD卡
			imageDir = Environment.getExternalStorageDirectory();// 获取SD卡的目录
		} else {
			imageDir = Environment.getDataDirectory(); // 获取数据目录
		}
		imageDir = new File(imageDir.getPath() + "/picture/data/");// 设置保存图片的路径
		// If a non-directory sits at this path, it is deleted so the folder chain can be created
		// in its place.
		if (!imageDir.isDirectory()) {
			imageDir.delete();
			imageDir.mkdirs();
		}
		if (!imageDir.exists()) {
			imageDir.mkdirs(); // 创建此文件夹
		}
		ShowBitmapUtil.saveBitmap(imageDir.getPath(), imageFileName, bitmap);// 调用存储照片的方法
	}

	public boolean shareToWeixin(Context context, String wxAchChar) {
		String title = " ";
		if (!UtilWeixin.isWeixinInstalled(context)) {
			return false;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		(shareBitmap != null ? shareBitmap : defaultBitmap).compress(Bitmap.CompressFormat.JPEG, 100, baos);
		UtilWeixin.shareImage(baos.toByteArray(), title);
		return true;
	}

	/**
	 * Scans every installed package and compares its lower-cased name with the Weibo package name.
	 * Returns false if the package manager is null.
	 */
	boolean isWeiboInstalled(Context context) {
		final PackageManager manager = context.getApplicationContext().getPackageManager();
		if (manager != null) {
			final List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
			for (PackageInfo info : packageInfos) {
				if ("com.sina.weibo".equals(info.packageName.toLowerCase(Locale.ENGLISH))) {
					return true;
				}
			}
		}
		return false;
	}

	// 微信朋友圈
	public boolean shareToWeixinMoments(Context context, String wxAchChar) {
		// Needs WeChat to be installed and to support the Moments timeline. Otherwise it returns
		// false and shares nothing.
		if (!(UtilWeixin.isWeixinInstalled(context) && UtilWeixin.isTimelineSupported(context))) {
			return false;
		}
		UtilWeixin.shareImageToTimeline(context, getImageUrl(), " ");

		return true;
	}

	// 微博
	public void shareWeibo(Context context, String wxAchChar) {
		boolean text = true;
		boolean image = true;
		boolean web = true;
		boolean music = false;
		boolean video = false;
		boolean voice = false;
		sendWeiboMessage(context, wxAchChar, text, image, web, music, video, voice);
	}

	@Override
	public void onClick(View v) {
		// Only the Weibo branch uses this URL. For example, a channel id of 123 yields the base
		// URL followed by "&qid=123&loginType=weibo".
		String shareUrl = ShareDialog.buildShareUrl(aiUserId, false, null);

		shareUrl += "&qid=" + UtilManager.getInstance().getPhone(context).getChannelId();
		switch (v.getId()) {
		case R.id.iv_share_weixin:
			// The reports and analytics events below run after the share call even when that call
			// returns without sharing.
			shareToWeixin(getContext(), null);
			UserReport.reportWeixinShare(getContext(), aiUserIdCopy, aiUserId);
			MobclickAgent.onEvent(getContext(), "weixinfenxiang");
			break;
		case R.id.iv_share_pyq:
			shareToWeixinMoments(getContext(), null);
			UserReport.reportMomentsShare(getContext(), aiUserIdCopy, aiUserId);
			MobclickAgent.onEvent(getContext(), "pengyouquanfenxiang");
			break;
		case R.id.iv_share_qq:
			shareToQQ(context);
			UserReport.reportQQShare(context, aiUserIdCopy, aiUserId);
			MobclickAgent.onEvent(getContext(), "qqfenxiang");
			break;
		case R.id.iv_share_weibo:
			shareType = "weibo";
			shareUrl += "&loginType=" + shareType;
			shareWeibo(context, shareUrl);
			UserReport.reportWeiboShare(context, aiUserIdCopy, aiUserId);
			MobclickAgent.onEvent(getContext(), "weibofenxiang");
			break;
		case R.id.iv_btn_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_share_dialog);
		initViews();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			switch (baseResp.errCode) {
			// Success and cancel both close the dialog. A failure only shows a toast, leaving the
			// panel open for another try.
			case WBConstants.ErrorCode.ERR_OK:
				ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.share_ok));

				dismiss();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.share_cancel));

				dismiss();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				ZhiboUIUtils.showShortToast(getContext(), getContext().getString(R.string.share_lose));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so quitBitmapView is already bound before
		// it is resized here.
		super.show();
		int screenWidth = ZhiboUIUtils.refreshScreenWidth((Activity) context, true);
		int width = screenWidth - ZhiboUIUtils.dip2px(getContext(), 140.0F);
		// The preview is the screen width minus 140dp, at a 9:14 aspect ratio. For example, a
		// 1080px screen at density 3 gives 1080 - 420 = 660 wide and 660 * 14 / 9 = 1026 tall.
		int height = width * 14 / 9;
		String uriStr = "file://" + imageDir.getPath() + imageFileName;
		ViewGroup.LayoutParams layoutParams = quitBitmapView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		quitBitmapView.setLayoutParams(layoutParams);
		quitBitmapView.setImageURI(Uri.parse(uriStr));

	}
}
