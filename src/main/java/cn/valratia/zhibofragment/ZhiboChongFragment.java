/*
 * Drives the recharge screen: it lists five fixed point packages, shows the coin balance and the
 * customer-service WeChat ids, and starts payments. A tap on a package sets selectedPoint and
 * selectedMoney, then fetchPayConfig reads the pay type from a remote JSON. goToPayH5 builds a
 * signed URL and either opens it in ZhiboWebActivity or, for type 3, hands it to PayCallBack. The
 * balance is reloaded on resume and whenever a pay result of 1 arrives, through onActivityResult,
 * switchPage, PayResultListener or messageHandler. MyHandler deals with the official-anchor and
 * customer-service messages, and messageHandler with the Alipay and WeixinPay results.
 */
package cn.valratia.zhibofragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboMoneyActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;
import cn.valratia.zhiboadapter.ListMoneyAdapter;
import cn.valratia.zhibopay.Alipay;
import cn.valratia.zhibopay.WeixinPay;
import cn.valratia.zhiboui.ChongDialog;
import cn.valratia.zhiboui.CommonSureDialog;
import cn.valratia.zhiboui.ScrollListView;
import cn.valratia.zhiboui.ToastTextDialog;
import cn.valratia.zhiboutil.ClipboardMgr;

import com.hmt.analytics.HMTAgent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.AnchorGameOfficialList;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class ZhiboChongFragment extends Fragment implements View.OnClickListener{
	/**
	 * Package-private so that PayCallBack and PayResultListener can pass it to the payment SDK and
	 * to Toast.
	 */
	Activity activity;
	/**
	 * Static, so the last pay type read is shared by every instance of this fragment.
	 */
	private static int payCode = 1;

	/**
	 * Paired by index with coinPrices: entry i is the points bought and coinPrices[i] is the money
	 * value sent to the server.
	 */
	public static final String[] chargeAmounts = { "10", "100", "500", "3000", "10000" };
	private TextView serviceWechatView1;
	private TextView serviceWechatView2;
	private TextView serviceWechatView3;
	LinearLayout[] serviceLayouts;
	TextView[] serviceViews;
	private LinearLayout serviceLayout1, serviceLayout2, serviceLayout3;
	private LinearLayout customerServiceLayout;
	private TextView coinCountView;
	String token;
	private Alipay alipay;
	long userId;
	private ScrollListView moneyListView;
	private List<Map<String, Object>> moneyList;
	private ListMoneyAdapter moneyAdapter;
	String selectedPoint; // 充值的瓜子，例如10
	String selectedMoney;// 充值的真钱
	private String totalRemain;

	private ChongDialog chongDialog = null;
	private int roomId = -1;
	private View rootView;
	String price;
	private HttpUtils httpUtils;
	/**
	 * Set on the first package tap and cleared only in onResume, so further taps are ignored until
	 * the screen comes back to the front.
	 */
	private boolean payInProgress;
	private String officialSalesUrl = "http://external.streamsite.example:2080/cgi-bin/get_officialSales_list.fcgi";
	// 提交充值结果给后台确认的次数
	private int checkCount = 0;
	/**
	 * Created in onCreateView and passed to the official room list request in onClick, which
	 * answers through it.
	 */
	private MyHandler myHandler;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zhibo_chong_frag, container,
				false);
		activity = getActivity();
		// The fragment must be created with an arguments Bundle; if the "roomid" key is absent,
		// the value is -1.
		roomId = getArguments().getInt("roomid", -1);
		myHandler = new MyHandler(this);
		// initViews must run before setupListeners because it finds moneyListView, and
		// initMoneyList must run before it because the adapter is built from moneyList.
		initViews();
		initMoneyList();
		setupListeners();
		initAlipay();
		hideIdError();
		return rootView;
	}

	private void hideIdError() {
		((ZhiboMoneyActivity)activity).tv_id_error.setVisibility(View.GONE);
		
	}

	/**
	 * getTotalVitualRemain returns the value shown now and receives a Runnable that calls this
	 * method again with isReset false, so the TextView is updated again whenever that Runnable
	 * runs.
	 */
	private void refreshBalance(boolean isReset) {
		if (UtilNet.isNetworkAvailable(activity)) {
			totalRemain = UserSet.instatnce().getCurUserAcount()
					.getTotalVitualRemain(activity, new Runnable() {

						@Override
						public void run() {
							refreshBalance(false);
						}
					}, isReset);
			coinCountView.setText(totalRemain);
		} else {
			// Without a network only a toast is shown and the displayed balance keeps its old
			// value.
			ZhiboUIUtils.showShortToast(MyApplication.application,
					getActivity().getResources().getString(R.string.netword_error));
		}

	}

	void initAlipay() {
		// Alipay reports to messageHandler, which is set up by a field initializer and so exists
		// before this call.
		alipay = new Alipay(getActivity(), messageHandler);

	}

	/**
	 * 初始化即构建充值列表
	 */
	private void initMoneyList() {
		// Each row is a one-key map from points to money, e.g. {"10": "20000"}; coinPrices is
		// declared lower down, but instance field initializers run before onCreateView, so it is
		// already filled.
		moneyList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		for (int i = 0; i < chargeAmounts.length; i++) {
			map = new HashMap<String, Object>(1);
			map.put(chargeAmounts[i], coinPrices[i]);
			moneyList.add(map);
		}
	}

	private void initViews() {
		boolean isCustomerService = UtilSwitch.getInstance()
				.isCustomerServiceShow();
		userId = AppKernelManager.localUser.getAiUserId();
		token = AppKernelManager.localUser.getToken();
		moneyListView = (ScrollListView) rootView
				.findViewById(R.id.lv_zhibo_chong);
		coinCountView = (TextView) rootView.findViewById(R.id.tv_zhibo_monnum);
		customerServiceLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_chong_fu);
		serviceWechatView1 = (TextView) rootView.findViewById(R.id.tv_weikefu1);
		serviceWechatView2 = (TextView) rootView.findViewById(R.id.tv_weikefu2);
		serviceWechatView3 = (TextView) rootView.findViewById(R.id.tv_weikefu3);
		serviceLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_kefu1);
		serviceLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_kefu2);
		serviceLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_kefu3);
		serviceLayout1.setVisibility(View.GONE);
		serviceLayout2.setVisibility(View.GONE);
		serviceLayout3.setVisibility(View.GONE);
		serviceLayouts = new LinearLayout[] { serviceLayout1, serviceLayout2,
				serviceLayout3 };
		serviceViews = new TextView[] { serviceWechatView1, serviceWechatView2,
				serviceWechatView3 };
		rootView.findViewById(R.id.iv_welfare).setOnClickListener(this);
		rootView.findViewById(R.id.tv_consult).setOnClickListener(this);
		// The switch supplies a JSON array of objects; only their "wechat" values are kept.
		String json = UtilSwitch.getInstance().getCustomerServiceInfo();
		try {
			JSONArray array = new JSONArray(json);
			wechatIds = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject serviceObj = array.getJSONObject(i);
				wechatIds[i] = serviceObj.optString("wechat");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isCustomerService && wechatIds != null) {
			// At most three ids are shown: five ids fill all three rows, while two ids fill rows
			// one and two and leave row three hidden.
			int length = serviceViews.length < wechatIds.length ? serviceViews.length
					: wechatIds.length;
			for (int i = 0; i < length; i++) {
				serviceLayouts[i].setVisibility(View.VISIBLE);
				serviceViews[i].setText(wechatIds[i]);
			}
			customerServiceLayout.setVisibility(View.VISIBLE);
		} else {
			customerServiceLayout.setVisibility(View.GONE);
		}
		ClipboardMgr.bindCopyOnLongClick(getActivity(), serviceWechatView1, "");
		ClipboardMgr.bindCopyOnLongClick(getActivity(), serviceWechatView2, "");
		ClipboardMgr.bindCopyOnLongClick(getActivity(), serviceWechatView3, "");
		rootView.findViewById(R.id.rly_recharge_tmall).setOnClickListener(this);
		rootView.findViewById(R.id.rly_recharge_sell).setOnClickListener(this);
	}

	/**
	 * Also read by MyHandler, which picks one id at random for the contact dialog.
	 */
	String[] wechatIds;

	/**
	 * 绑定接口
	 */
	private void setupListeners() {
		moneyAdapter = new ListMoneyAdapter(getActivity(), moneyList);
		moneyListView.setAdapter(moneyAdapter);
		moneyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (payInProgress) {
					return;
				}

				// The position indexes chargeAmounts and coinPrices directly, so both arrays must
				// stay the same length as the list rows.
				if (position >= 0) {
					payInProgress = true;
					selectedPoint = chargeAmounts[position].toString();

					// Sends one analytics event per known amount; any other amount sends none.
					if (!TextUtils.isEmpty(selectedPoint)
							&& selectedPoint.equals("10")) {
						MobclickAgent.onEvent(getContext(),
								"chongzhi_10");
					} else if (!TextUtils.isEmpty(selectedPoint)
							&& selectedPoint.equals("100")) {
						MobclickAgent.onEvent(getContext(),
								"chongzhi_100");
					} else if (!TextUtils.isEmpty(selectedPoint)
							&& selectedPoint.equals("500")) {
						MobclickAgent.onEvent(getContext(),
								"chongzhi_500");
					} else if (!TextUtils.isEmpty(selectedPoint)
							&& selectedPoint.equals("3000")) {
						MobclickAgent.onEvent(getContext(),
								"chongzhi_3000");
					} else if (!TextUtils.isEmpty(selectedPoint)
							&& selectedPoint.equals("10000")) {
						MobclickAgent.onEvent(getContext(),
								"chongzhi_10000");
					}

					// Tapping row 0 gives selectedPoint "10" and selectedMoney "20000".
					selectedMoney = coinPrices[position].toString();
					fetchPayConfig();
				}
			}
		});
	}

	/**
	 * Holds the fragment only weakly, so a message handled after the fragment is collected returns
	 * without doing anything.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<ZhiboChongFragment> fragmentRef;

		public MyHandler(ZhiboChongFragment fragment) {
			this.fragmentRef = new WeakReference<ZhiboChongFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ZhiboChongFragment fragment = fragmentRef.get();
			if (fragment == null)
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			// All three codes get the same handling; onClick sends 1001 itself when the official
			// tab is off.
			case 1000:
			case 1001:
			case 1003:

				List<ZhuboInfo.AnchorInfo> officialData = AnchorGameOfficialList
						.getInstance().getListOfficialAnchorInfo();
				// With official anchors loaded and the tab switched on, a random anchor's room is
				// opened; otherwise the code falls back to the customer-service dialog.
				if (officialData != null && officialData.size() > 0
						&& UtilSwitch.getInstance().isTabOfficialShow()) {
					Random ra = new Random();
					int index = ra.nextInt(officialData.size());

					ZhuboInfo.AnchorInfo anchorInfo = officialData.get(index);
					Intent intent = new Intent(fragment.getActivity(),
							LookRoomActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"roominfo",
							anchorInfo);
					bundle.putInt("src", 0);
					intent.putExtras(bundle);

					fragment.getActivity().startActivity(intent);
				} else {
					// 显示客服号
					if (fragment.wechatIds == null
							|| fragment.wechatIds.length == 0) {
						return;
					}
					Random ra = new Random();
					final String wechatId = fragment.wechatIds[ra
							.nextInt(fragment.wechatIds.length)];

					CommonSureDialog sureDialog = CommonSureDialog
							.newInstance(String.format(
									fragment.getString(R.string.contact_customer_service),
									wechatId),
									fragment.getString(R.string.queding));
					sureDialog
							.setDismissListener(new CommonSureDialog.OnDismissListener() {
								@Override
								public void onConfirm() {
									// Confirming copies the chosen WeChat id to the clipboard and
									// shows a hint dialog.
									ClipboardManager clip = (ClipboardManager) fragment
											.getActivity()
											.getSystemService(
													"clipboard");
									clip.setText(wechatId);
									ToastTextDialog ttDlg = new ToastTextDialog(
											fragment.getActivity(),
											R.style.MyDialog2);
									ttDlg.setMessage(fragment
											.getString(R.string.copy_wechat_tip));
									ttDlg.show();
								}
							});
					sureDialog.show(fragment.getActivity().getFragmentManager(),
							"COMMONSURE.DIALOG");

				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Result codes from the payment helpers: 0 reloads the balance, 2 checks the balance with the
	 * server again, 1 reports a failure, and 3 shows the WeixinPay message.
	 */
	Handler messageHandler = new Handler() {
		// 消息处理
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refreshBalance(true);
			} else if (msg.what == 2) {
						// Caps the re-checks. checkCount 0 sends request one; if that fails,
						// onPriceFetched raises the count to 1 and requests again; after a second
						// failure the count is 2 and the failure toast ends the loop.
						if (checkCount == 2) {
							ZhiboUIUtils.showShortToast(
									MyApplication.application,
									getActivity().getResources().getString(
											R.string.pay_lose)
											+ "!");
						} else {

							RequestParams params = new RequestParams();
							params.addBodyParameter("user_id",
									AppKernelManager.localUser.getAiUserId()
											+ "");
							params.addBodyParameter("token",
									AppKernelManager.localUser.getToken());
							params.addBodyParameter("reg_mac", ZhiboContext.getMac());
							int logintype = 1;
							// Maps the account's sign type to the server's logintype: 2 to 2, 1 to
							// 4, 4 to 3, 0 to 5; any other value keeps 1.
							switch (AppKernelManager.localUser.getSignType()) {
							case 2:
								logintype = 2;
								break;
							case 1:
								logintype = 4;
								break;
							case 4:
								logintype = 3;
								break;
							case 0:
								logintype = 5;
								break;
							}
							params.addBodyParameter("logintype", logintype + "");
							// The current time in milliseconds is appended to the URL so that each
							// check uses a different address.
							ZhiboContext
									.request(
											getActivity(),
											"http://api.streamsite.example/userinfo/getuserinfo/virtual.html&"
													+ System.currentTimeMillis(),
											params, true,
											new ZhiboContext.IUrlLisnter() {
												/**
												 * 请求成功回调
												 * 
												 * @param isCache
												 * @param data
												 * @param timestamp
												 */
												@Override
												public void onSuc(
														boolean isCache,
														String data,
														String timestamp) {
													// Only a response whose isCache flag is true is
													// parsed; any other call does nothing.
													if (isCache) {
														try {
															JSONObject object = new JSONObject(
																	data)
																	.getJSONObject("data");
															// The server's coin balance is stored in price and
															// compared with the balance last shown.
															price = object
																	.getString("price");
															onPriceFetched(price);
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}

												/**
												 * 如果加载失败
												 * 
												 * @param message
												 */
												@Override
												public void onFailed(
														String message) {
												}

											});
						}
					}
					else if (msg.what == 1) {
						ZhiboUIUtils.showShortToast(MyApplication.application,
								getActivity().getResources().getString(R.string.pay_lose)
										+ "!");

			} else if (msg.what == 3) {
				ZhiboUIUtils.showShortToast(MyApplication.application,
						WeixinPay.getMessage(msg.arg1));
				// arg1 0 also reloads the balance.
				if (msg.arg1 == 0) {
					refreshBalance(true);
				}
			}
		}
	};
	/**
	 * Both strings must hold integers, because Integer.valueOf parses them for the comparison.
	 */
	private void onPriceFetched(String price) {
		// A server balance above the displayed one means the top-up arrived, so the new value is
		// shown at once; otherwise another check is queued.
		if (Integer.valueOf(price) > Integer.valueOf(totalRemain)) {
			ZhiboUIUtils.showShortToast(
					MyApplication.application,
					getActivity().getResources().getString(
							R.string.pay_ok)
							+ "!");
			coinCountView.setText(price);
		} else {
			messageHandler.sendEmptyMessage(2);
			checkCount++;
		}
	}
	/**
	 * Money values in the same order as chargeAmounts; goToPayH5 divides them by 10000.
	 */
	private String[] coinPrices = { "20000", "200000", "1000000", "6000000",
			"20000000" };

	/**
	 * 获取支付配置，然后跳转H5支付
	 */
	private void fetchPayConfig() {
		// The client gets a 15 second timeout and no caching, and the random v parameter makes
		// each URL different.
		httpUtils = new HttpUtils(1000 * 15);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		// sHttpCache is static, so these settings apply to every HttpUtils in the process.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://streamsite.example/list/json/pay.json?v="
						+ Math.random(), new RequestCallBack<String>() {

					@Override
					public void onFailure(
							HttpException error,
							String msg) {
						// A failed request, or a reply that is not JSON, falls back to pay type 1.
						payCode = 1;
						goToPayH5(payCode);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject object = new JSONObject(result);
							// A reply without "code" also gives pay type 1.
							payCode = object.optInt("code", 1);
							goToPayH5(payCode);
						} catch (JSONException e) {
							e.printStackTrace();
							payCode = 1;
							goToPayH5(payCode);
						}
					}
				});

	}

	private void goToPayH5(int code) {
		// Integer division turns money into u, e.g. "20000" / 10000 = 2.
		String u = "" + Integer.valueOf(selectedMoney) / 10000;
		// The sign is the MD5 of u, code, point and user id joined in that order with the fixed
		// suffix, e.g. "2", "1", "10", "123" and then the suffix; it must match the order used by
		// the server.
		String urlStr = "http://pay.streamsite.example/userinfo/site/payh5.html?user_id="
				+ AppKernelManager.localUser.getAiUserId()
				+ "&u="
				+ u
				+ "&point="
				+ selectedPoint
				+ "&pid="
				+ Constant.PID
				+ "&pay_type="
				+ code
				+ "&app_name="
				+ URLEncoder.encode(AppUtils.getAppName(activity))
				+ "&unique_id="
				+ AppUtils.getDeviceId(activity)
				+ "&channel_id="
				+ UtilManager.getInstance().getPhone(activity).getChannelId()
				+ "&sign="
				+ MD5.getMD5String(
						(u + code + selectedPoint
								+ AppKernelManager.localUser.getAiUserId() + "PAY_SIGN_SALT_PLACEHOLDER")
								.getBytes())
				+ "&qid="
				+ UtilManager.getInstance().getPhone(activity).getChannelId()
				+ "&sqid="
				+ UtilManager.getInstance().getPhone(activity).getValue("sqid")
				+ "&user_version=" + ZhiboContext.getVersion(activity);
		UtilLog.info("goToPayH5", urlStr);
		if (code == 3) { // pay type 3: the same signed URL hands out the order, paid in the Jubao cashier (PayCallBack → FWPay)
			// fragment must be set before send, because the callback and PayResultListener both
			// read it.
			PayCallBack payCallBack = new PayCallBack();
			payCallBack.fragment = this;
			httpUtils.send(HttpRequest.HttpMethod.GET, urlStr, payCallBack);
			return;
		}
		// Every other pay type opens the signed page in ZhiboWebActivity, with type 1.
		Intent intent = new Intent(activity,
				ZhiboWebActivity.class);
		intent.putExtra("href", urlStr);
		intent.putExtra("type", 1);
		activity.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled, and onPayResult refreshes only when resultCode is 1.
		if (requestCode == 1) {
			 onPayResult(resultCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_welfare:
		case R.id.tv_consult:
		case R.id.rly_recharge_sell:
			// With the official tab on, the list request answers through myHandler; with it off,
			// 1001 is sent straight away and leads to the customer-service dialog.
			if (UtilSwitch.getInstance().isTabOfficialShow()) {
				String url = officialSalesUrl + "?page=";
				AnchorGameOfficialList.getInstance().requesetNextRoomList(getActivity(),
						myHandler, true, url,
						2);
			} else {
				myHandler
						.sendEmptyMessage(1001);
			}
			break;
		case R.id.rly_recharge_tmall:
			// When the package is installed, the URL opens in that app's named browser activity;
			// otherwise it opens in ZhiboWebActivity.
			if (AppUtils.isAppInstalled(getActivity(), DEFAULT_PACKAGE)) {
				Uri uri = Uri.parse(TMALL_URL);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setClassName(DEFAULT_PACKAGE, DEFAULT_ACTIVITY);
				startActivity(it);
			} else {
				Intent intent = new Intent(getContext(),ZhiboWebActivity.class);
				intent.putExtra("href", TMALL_URL);
				startActivity(intent);
			}
			break;

		default:
			break;

		}
	}
	private final static String TMALL_URL ="https://giftshop.example/";
	/**
	 ** 天猫客户端的包名和Activity名
	 */
	private final static String DEFAULT_PACKAGE = "com.taobao.taobao";
	/**
	 ** 天猫客户端的html的跳转页面
	 */
	private final static String DEFAULT_ACTIVITY = "com.taobao.browser.BrowserActivity";
	@Override
	public void onResume() {
		super.onResume();
		// Clears the tap lock when the screen returns, e.g. back from the payment page, and
		// reloads the balance.
		payInProgress = false;
		HMTAgent.onResume(getContext());
		refreshBalance(true);
	}

	/** From the "com.duobao.action" broadcast (payType 2, pay done): page 1 is the balance, reloaded. */
	public void switchPage(int page) {
		// Only page 1 reaches refreshBalance.
		onPayResult(page);
	}

	public void onPayResult(int resultCode) {
		// Any other result code leaves the balance as it is.
		if (resultCode == 1) {
			refreshBalance(true);
		}
	}

	/**
	 * Holds the order fields copied by PayCallBack; it has setters only, and nothing in it is read
	 * back.
	 */
	public static class JuBaoOrderInfo {
		private String payId;
		private String amount;
		private String playerId;
		private String goodsName;
		private String sign;

		public void setPayId(String payId) {
			this.payId = payId;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setPlayerId(String playerId) {
			this.playerId = playerId;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}
	}

}
