/*
 * Hosts the payment cashier screen for one order, in one of two modes chosen by the launching
 * intent. In list mode it fetches the available channels from the server and shows them in a grid
 * (landscape) or a list (portrait). It pays right away when exactly one channel comes back, or
 * when the user taps one. In API mode it skips the list: it pays with the channel named in the
 * intent, or asks the server to start the payment and then opens a WAP page, a native SDK or a
 * separate page. Both modes first pass a permission check, which can resume later from
 * onRequestPermissionsResult or onResume. External payment apps are launched from intercepted
 * WebView URLs, after which an order query is started through PayQueryClient and the activity
 * finishes.
 */
package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.upstream.pay.sdk.core.PaymentLauncher;
import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.PayMethodResponse;
import com.nordetia.jubaosdk.common.entity.PayMethodsRequest;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONRetryCall;
import com.nordetia.jubaosdk.common.util.CommonUtils;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;
import com.nordetia.jubaosdk.shell.cashier.config.SdkConfig;
import com.nordetia.jubaosdk.shell.cashier.entity.NewApiPayBean;
import com.nordetia.jubaosdk.shell.cashier.entity.NewApiPayResult;
import com.nordetia.jubaosdk.shell.cashier.entity.QueryOrderParam;
import com.nordetia.jubaosdk.shell.cashier.entity.Result;
import com.nordetia.jubaosdk.shell.cashier.listener.ItemClickDebouncer;
import com.nordetia.jubaosdk.shell.cashier.payment.ChannelPayer;
import com.nordetia.jubaosdk.shell.cashier.payment.PayPageView;
import com.nordetia.jubaosdk.shell.cashier.payment.PaymentFactory;
import com.nordetia.jubaosdk.shell.cashier.util.ChannelHelper;
import com.nordetia.jubaosdk.shell.cashier.util.PageLauncher;
import com.nordetia.jubaosdk.shell.cashier.util.PermissionUtil;

import java.util.List;

/**
 * Also serves as the PayPageView for payments, so a channel payer can ask it to load a WAP page in
 * its own WebView through showPayPage.
 */
public class CashierActivity extends Activity implements PayPageView {

    /**
     * The same field is filled by initViews in list mode and by initApiWebView in API mode, so
     * showPayPage and onDestroy work in both modes.
     */
    private WebView webView;
    private ImageView loadingView;
    /**
     * Only set in list mode; the cancel button's exit animation and the show/hide steps after
     * fetching channels act on it.
     */
    private ViewGroup containerView;

    //list show paymethod
    private ImageView emptyView;
    /**
     * Only one of payMethodGrid/gridAdapter or listAdapter is created, chosen by orientation in
     * initViews; every later use checks orientation the same way to pick the right one.
     */
    private GridView payMethodGrid;
    private PayMethodGridAdapter gridAdapter;
    private PayMethodListAdapter listAdapter;

    /**
     * Loaded once in initViews and reused, so hasStarted() in the cancel listener can tell whether
     * the exit has already begun.
     */
    private Animation exitAnimation;
    private String sdkVersion;
    /**
     * True when the intent asks for API mode, which uses the activity_cashier_api layout and
     * payWithSelectedChannel instead of the channel list.
     */
    private boolean useApi;
    private OrderEntity orderEntity;
    /**
     * Orientation requested by the caller, defaulting to portrait; it decides the layout, the
     * adapter and how channel positions are resolved.
     */
    private int orientation;
    /**
     * Set when the user is sent to the app settings page after denying permissions, so onResume
     * knows to check again once they come back.
     */
    private boolean awaitingPermission;
    /**
     * Tap handler shared by the grid and the list, passed through ItemClickDebouncer; the position
     * is resolved against whichever adapter the current orientation created.
     */
    private ItemClickDebouncer itemClickListener = new ItemClickDebouncer() {
        @Override
        public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
            SDKChannel channel;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                channel = gridAdapter.getChannels().get(position);
            } else {
                channel = listAdapter.getChannels().get(position);
            }
            // A null payer means the factory has no handler for this channel, which is reported
            // with error message 6 instead of a progress dialog.
            ChannelPayer payment = PaymentFactory.createPayment(CashierActivity.this, channel);
            if (payment != null) {
                View progressView = LayoutInflater.from(CashierActivity.this).inflate(R.layout.layout_progress, null);
                // Builds a spinner that turns 0 to 360 degrees about its own center, one turn
                // every 3000 ms, repeating without end until the dialog goes away.
                RotateAnimation rotateAnimation =
                        new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(3000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                progressView.startAnimation(rotateAnimation);
                rotateAnimation.start();
                // The progress dialog is shown before pay() so it is already up while the payer
                // works; it is dismissed in showPayPage's scheme branches and in onDestroy.
                DialogUtil.showProgress(CashierActivity.this, progressView, true);
                payment.pay(orderEntity);
            } else {
                DialogUtil.showMessage(CashierActivity.this, R.string.string_error_code_6, true);
            }
        }
    };

    /**
     * In list mode the cancel button plays the exit animation on the dialog container and finishes
     * only when it ends; in API mode it finishes at once.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!useApi) {
                // The hasStarted guard stops a second tap from attaching another listener and
                // restarting the animation while the exit is already running.
                if (!exitAnimation.hasStarted()) {
                    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    containerView.startAnimation(exitAnimation);
                }
            } else {
                finish();
            }
        }
    };

    /**
     * Runs on the main looper so the QR-code launch posted from shouldOverrideUrlLoading, possibly
     * with a delay, starts the activity on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Skipped when an app launch has already succeeded, so a delayed message never
                    // opens the payment app a second time.
                    if (!payLaunched) {
                        String intentUrlTobeReplace =
                            "intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s%3Dweb-other&_t={time}#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
                        // Fills the two placeholders of the intent template: the code taken from
                        // the intercepted QR URL and the current time in milliseconds. For
                        // example, an intercepted URL ending in "/abc123" puts "abc123" in place
                        // of {urlCode}.
                        String newUrl = intentUrlTobeReplace.replace("{urlCode}", (String) msg.obj)
                                .replace("{time}", String.valueOf(System.currentTimeMillis()));
                        launchIntentUrl(newUrl);
                    }
                    break;
            }
        }
    };
    /**
     * Set only after startActivity succeeds in launchIntentUrl. It is volatile and read both in
     * the handler and in the WebView client, so after it is set, no other branch starts the
     * payment app again.
     */
    private volatile boolean payLaunched;

    @Override
    public void showPayPage(String wapUrl, String successUrl, OrderEntity orderEntity, final SDKChannel sdkChannel) {
        // The client decides, for each navigation of the WAP page, whether to hand the URL to an
        // external app or let the WebView load it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // The QR prefix is removed to leave the code, which the handler puts into the
                // intent template; this branch falls through to return false, so the WebView still
                // loads the QR page itself.
                if (url.startsWith("https://qr.alipay.com/")) {
                    String urlCode = url.replace("https://qr.alipay.com/", "");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.obj = urlCode;
                    // On API levels above M the launch is posted at once; on M and below it is
                    // delayed by 1500 ms.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        mainHandler.sendMessage(msg);
                    } else {
                        mainHandler.sendMessageDelayed(msg, 1500);
                    }
                }else if (url.startsWith("weixin:") || url.startsWith("alipayqr")
                                 || url.startsWith("alipays") || url.startsWith("mqqapi://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // A missing target app is only logged, so the order query, the dismissal and
                    // finish() below still run.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Starts polling the order result with the channel's count and time settings
                    // before this activity closes, since the result is not received here.
                    queryOrder(CashierActivity.this.orderEntity, sdkChannel.getCount(), sdkChannel.getTime());
                    DialogUtil.dismissProgress();

                    finish();
                    return true;
                } else if (url.startsWith("intent://platformapi/startapp")) {
                    if (!payLaunched) {
                        launchIntentUrl(url);
                        queryOrder(CashierActivity.this.orderEntity, sdkChannel.getCount(), sdkChannel.getTime());
                        DialogUtil.dismissProgress();
                        finish();
                        return true;
                    }
                    return true;
                }
                return false;
            }

        });
        webView.loadUrl(wapUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!useApi && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            getWindow().setLayout(width > height ? width : height, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //初始化订单查询实例
        PayQueryClient.getInstance();

        // Written to a static config field before any request is built, so every URL from
        // UrlConfig.buildUrl in this session uses the scheme chosen here, defaulting to HTTPS.
        UrlConfig.useHttps = getIntent().getBooleanExtra("useHttps", true);
        //订单实体
        orderEntity = (OrderEntity) getIntent().getSerializableExtra("orderEntity");
        // The channel id is overwritten from ChannelHelper before it is copied into any request,
        // so a value sent by the caller does not reach the server.
        orderEntity.setChannelId(ChannelHelper.getChannelName(this));
        sdkVersion = getIntent().getStringExtra("sdkVersion");
        useApi = getIntent().getBooleanExtra("useApi", false);
        //设置屏幕旋转方向
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        // The window orientation is locked to match the chosen layout, so later checks of the
        // orientation field agree with the views that exist.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //设置窗口背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //禁止点击外部返回
        setFinishOnTouchOutside(false);
        // The permission check's request code 0x3e9 is 1001, the case handled in
        // onRequestPermissionsResult. When permissions are already granted the flow starts here;
        // otherwise it waits for that callback.
        if (useApi) {
            setContentView(R.layout.activity_cashier_api);
            initApiWebView();
            if (PermissionUtil.checkAndRequestPermissions(this, true, 0x3e9)) {
                payWithSelectedChannel();
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_cashier_dialog_land);
            } else {
                setContentView(R.layout.activity_cashier_dialog_port);
            }
            // The decor view padding is removed and the window set to full width and content
            // height, so the dialog-style layout spans the screen edge to edge.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            initViews();
            if (PermissionUtil.checkAndRequestPermissions(this, true, 0x3e9)) {
                fetchPayMethods();
            }
        }
    }

    /**
     * Looks up and sets up the list-mode views. The loading spinner runs until the channel request
     * finishes and hides it; the grid or list with its empty view and tap handler is chosen by
     * orientation.
     */
    private void initViews() {
        containerView = findViewById(R.id.rl_container);
        emptyView = findViewById(R.id.iv_empty);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Mixed-content mode exists only from Lollipop on; it lets pay pages served over HTTPS
        // load HTTP resources under the platform's compatibility rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //取消按钮
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setBackgroundResource(R.drawable.btn_cancel_shape);
        cancelButton.setOnClickListener(cancelClickListener);

        loadingView = findViewById(R.id.iv_loading);
        loadingView.setImageResource(R.drawable.pic_loading);
        loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_dialog_loading));

        Drawable drawable;
        // The themed getDrawable overload needs Lollipop; older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.pay_method_list_selector, getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.pay_method_list_selector);
        }
        ListView listView;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            emptyView.setImageResource(R.drawable.pic_no_channel_land);
            payMethodGrid = findViewById(R.id.pay_method_grid);
            payMethodGrid.setSelector(drawable);
            gridAdapter = new PayMethodGridAdapter(this);
            payMethodGrid.setAdapter(gridAdapter);
            payMethodGrid.setOnItemClickListener(itemClickListener);

        } else {
            emptyView.setImageResource(R.drawable.pic_no_channel);
            listView = findViewById(R.id.pay_method_list);
            listView.setHeaderDividersEnabled(true);
            listView.setFooterDividersEnabled(true);
            listView.setSelector(drawable);
            // Only portrait registers the empty view with the list, so an empty channel list shows
            // it on its own; landscape toggles it by hand in showPayMethods.
            listView.setEmptyView(emptyView);
            listAdapter = new PayMethodListAdapter(this);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(itemClickListener);
        }

        exitAnimation = AnimationUtils.loadAnimation(CashierActivity.this, R.anim.anim_dialog_exit);
    }

    /**
     * Sends the order details and device fields to the available-channels endpoint and shows the
     * result through showPayMethods. Only one request is made per call; it runs from onCreate or
     * again after permissions are granted.
     */
    private void fetchPayMethods() {
        Dispatcher dispatcher = new Dispatcher();
        PayMethodsRequest request = new PayMethodsRequest();
        request.setAppId(orderEntity.getAppId());
        request.setAmount(orderEntity.getAmount());
        request.setUseApi(useApi);
        request.setPlayerId(orderEntity.getPlayerId());
        request.setGoodsName(orderEntity.getGoodsName());
        request.setPayId(orderEntity.getPayId());
        request.setImsi(ChannelHelper.getImsi(this));
        request.setPackageName(getPackageName());
        request.setChannelId(orderEntity.getChannelId());
        request.setRemark(orderEntity.getRemark());
        request.setImei(ChannelHelper.getImei(this));
        // A null sdkVersion extra is sent as an empty string rather than left unset.
        request.setSdkVersion(sdkVersion == null ? "" : sdkVersion);

        JSONRetryCall jsonRetryCall =
                JSONApi.retryPostHttpCall(dispatcher, UrlConfig.buildUrl("sdk.paygate.example/api/getAvailableChannels.do"), request);
        // Callbacks are asked to arrive on the UI thread, because onFailed and handleResponse
        // touch views and finish the activity.
        jsonRetryCall.setCallbackOnUi(true);
        jsonRetryCall.enqueue(new JSONRetryCall.JSONRetryCallback() {
            @Override
            public Class<PayMethodResponse> responseClassType() {
                return PayMethodResponse.class;
            }

            @Override
            protected boolean retryCallWhen(Object payMethodResponse) {
                return isEmpty((PayMethodResponse) payMethodResponse);
            }

            @Override
            protected int retryCount() {
                return 6;
            }

            @Override
            protected int retryWaitMS() {
                return 1000;
            }

            protected boolean isEmpty(PayMethodResponse resp) {
                return resp == null;
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (loadingView != null) {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    // After loading ends the window is pinned to the bottom of the screen, so the
                    // dialog sits at the bottom edge.
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                // Landscape swaps the grid for the empty image before finish(); portrait only
                // reveals the container, whose list already has its empty view.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    payMethodGrid.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    containerView.setVisibility(View.VISIBLE);
                } else {
                    containerView.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(CashierActivity.this, R.string.string_error_code_2, Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onSuccess(Object data) {
                PayMethodResponse response = (PayMethodResponse) data;
                handleResponse(response);
            }

            public void handleResponse(PayMethodResponse response) {
                if (loadingView != null) {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                // Only a code equal to UrlConfig.ResultCode.SUCCESS leads to the channel list; any
                // other code shows the server's message in a dialog.
                if (UrlConfig.ResultCode.SUCCESS.equals(response.getCode())) {
                    showPayMethods(response);
                } else {
                    DialogUtil.showMessage(CashierActivity.this, response.getMessage(), true);
                }
            }

        });
    }

    /**
     * 展示支付方式列表
     */
    private void showPayMethods(PayMethodResponse response) {
        // A null response shows error 3 and a null channel list does nothing. From here, landscape
        // and portrait handle a single channel differently.
        if (response != null) {
            List<SDKChannel> channels = response.getChannels();
            if (channels != null) {
                int size = channels.size();
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape an empty list hides the grid and shows the empty image, but the
                    // container stays hidden.
                    if (size == 0) {
                        payMethodGrid.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // A single channel is paid at once in landscape, and the grid is still
                        // filled and shown below, unlike portrait.
                        if (size == 1) {
                            ChannelPayer payment = PaymentFactory.createPayment(this, channels.get(0));
                            if (payment != null) {
                                payment.pay(orderEntity);
                            } else {
                                DialogUtil.showMessage(CashierActivity.this, R.string.string_error_code_6, true);
                            }
                        }
                        // With fewer than 4 channels the grid gets one column per channel and is
                        // centered with equal side padding. With width 1000 px, two channels and
                        // density 2, the space is 1000 - 1*82 - 2*170 = 578, so 289 px goes on
                        // each side.
                        if (size < 4) {
                            payMethodGrid.setNumColumns(size);
                            int spaceWidth = payMethodGrid.getWidth() - (size - 1 > 0 ? size - 1 : 0) * CommonUtils.dp2px(this, 41f)
                                                     - size * CommonUtils.dp2px(this, 85f);

                            payMethodGrid.setPadding(spaceWidth / 2, 0, spaceWidth / 2, 0);
                        }
                        gridAdapter.setChannels(channels);
                        gridAdapter.notifyDataSetChanged();
                        containerView.setVisibility(View.VISIBLE);
                        containerView.startAnimation(AnimationUtils.loadAnimation(CashierActivity.this, R.anim.anim_dialog_enter));
                    }
                } else {
                    // In portrait a single channel pays at once without showing the list; zero or
                    // several channels fill the list, and zero lets its empty view appear.
                    if (size == 1) {
                        ChannelPayer payment = PaymentFactory.createPayment(this, channels.get(0));
                        if (payment != null) {
                            payment.pay(orderEntity);
                        } else {
                            DialogUtil.showMessage(CashierActivity.this, R.string.string_error_code_6, true);
                        }
                    } else {
                        listAdapter.setChannels(channels);
                        listAdapter.notifyDataSetChanged();
                        containerView.setVisibility(View.VISIBLE);

                        containerView.startAnimation(AnimationUtils.loadAnimation(CashierActivity.this, R.anim.anim_dialog_enter));
                    }
                }
            }
        } else {
            DialogUtil.showMessage(CashierActivity.this, R.string.string_error_code_3, true);
        }
    }

    /**
     * 开始支付宝支付
     */
    private void launchIntentUrl(String url) {
        // Parses the URL as an intent: URI. It adds the BROWSABLE category and clears the
        // component and selector, so only activities that accept browsable links can receive it.
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
            // The flag is set only after startActivity returns; any exception, such as no app to
            // handle the intent, leaves it false and shows a toast instead.
            payLaunched = true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "未安装支付宝客户端", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 查询订单结果
     */
    private void queryOrder(OrderEntity orderEntity, String count, String time) {
        // Only the payId and appId identify the order for PayQueryClient; the count and time
        // strings come from the channel and are passed through as given.
        QueryOrderParam param = new QueryOrderParam();
        param.setPayId(orderEntity.getPayId());
        param.setAppId(orderEntity.getAppId());
        PayQueryClient.getInstance().queryOrder(param, count, time);
    }

    /**
     * Asks the server to start a payment for the given channel type, then sends the user to a WAP
     * page or a native SDK depending on the channel returned. Retries use the same null-response
     * rule, 6 attempts and 1000 ms wait as the channel list request.
     */
    private void requestApiPay(int channelType) {

        Dispatcher dispatcher = new Dispatcher();
        NewApiPayBean requestBean = new NewApiPayBean();
        requestBean.setAppId(orderEntity.getAppId());
        requestBean.setPlayerId(orderEntity.getPlayerId());
        requestBean.setAmount(orderEntity.getAmount());
        requestBean.setGoodsName(orderEntity.getGoodsName());
        requestBean.setChannelType(channelType);
        requestBean.setPayId(orderEntity.getPayId());
        requestBean.setPackageName(getPackageName());
        requestBean.setImsi(ChannelHelper.getImsi(this));
        requestBean.setChannelId(orderEntity.getChannelId());
        requestBean.setRemark(orderEntity.getRemark());
        JSONRetryCall jsonRetryCall =
                JSONApi.retryPostHttpCall(dispatcher, UrlConfig.buildUrl("sdk.paygate.example/api/startPayByApi.do"), requestBean);
        jsonRetryCall.setCallbackOnUi(true);

        jsonRetryCall.enqueue(new JSONRetryCall.JSONRetryCallback() {
            @Override
            public Class<NewApiPayResult> responseClassType() {
                return NewApiPayResult.class;
            }

            @Override protected boolean retryCallWhen(Object resultObj) {
                return isEmpty((NewApiPayResult) resultObj);
            }

            protected boolean isEmpty(NewApiPayResult resultObj) {
                return resultObj == null;
            }

            @Override protected int retryCount() {
                return 6;
            }

            @Override protected int retryWaitMS() {
                return 1000;
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                ToastUtil.showToast(CashierActivity.this, "网络错误", Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onSuccess(Object data) {
                NewApiPayResult response = (NewApiPayResult) data;
                handleResult(response);
            }

            public void handleResult(NewApiPayResult response) {
                Result result = response.getResult();
                // A result code of 0 counts as success; any other code shows the server's message
                // as a toast and closes the activity.
                if (0 == result.getCode()) {
                    SDKChannel payChannel = response.getChannel();
                    if (payChannel.getPayType().intValue() == UrlConfig.PayType.WAP_PAY.intValue()) {
                        String waplUrl = result.getPayUrl();
                        //判断H5是否需要隐藏，如果不需要隐藏显示H5则立即跳转
                        if (payChannel.getHideWebView() == 1) {
                            showPayPage(waplUrl, payChannel.getSuccessUrl(), orderEntity, payChannel);
                        } else {
                            PageLauncher.launch(CashierActivity.this, WapPayActivity.class, waplUrl, payChannel.getSuccessUrl(), orderEntity, payChannel);
                            finish();
                        }
                    } else {
                        // For the native upstream the base host from the result is stored in
                        // SdkConfig before PaymentLauncher starts. The order string is the swift
                        // number plus "&type=android", so "123" becomes "123&type=android". The
                        // other upstream values start nothing, and every non-WAP path then
                        // finishes.
                        if (payChannel.getSdkUpstream().intValue() == UrlConfig.SdkUpstream.NATIVE_SDK.intValue()) {
                            SdkConfig.baseHost = result.getBaseHost();
                            PaymentLauncher launcher = new PaymentLauncher(CashierActivity.this);
                            String swiftNumber = result.getSwiftNumber();
                            String orderInfo = swiftNumber + "&type=android";
                            launcher.startPay(orderInfo);
                        } else if (payChannel.getSdkUpstream().intValue() == UrlConfig.SdkUpstream.TONGLIAN_SDK.intValue()) {

                        } else if (payChannel.getSdkUpstream().intValue() == UrlConfig.SdkUpstream.THIRD_PARTY.intValue()) {

                        }
                        finish();
                    }

                } else {
                    ToastUtil.showToast(CashierActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
                    finish();
                }
            }

        });

    }

    /**
     * Picks the channel for API mode. A type outside UNION..JD, including the default 0 when the
     * extra is missing, is treated as UNION.
     */
    private void payWithSelectedChannel() {
        int channelType = getIntent().getIntExtra("channelType", 0);
        if (channelType < UrlConfig.ChannelType.UNION || channelType > UrlConfig.ChannelType.JD) {
            channelType = UrlConfig.ChannelType.UNION;
        }
        PayMethodResponse payMethodResponse = (PayMethodResponse) getIntent().getSerializableExtra("payMethodResponse");
        // Without a channel list from the caller, the server is asked to start the payment
        // directly.
        if (payMethodResponse == null) {
            requestApiPay(channelType);
        } else {
            SDKChannel channel = null;
            // UNION takes the first channel in the list; other types take the first channel whose
            // channelType matches. No match, or an empty list for UNION, gives error 5.
            if (channelType == UrlConfig.ChannelType.UNION) {
                if (payMethodResponse.getChannels().size() > 0) {
                    channel = payMethodResponse.getChannels().get(0);
                }
            } else {
                for (SDKChannel tmpChannel : payMethodResponse.getChannels()) {
                    if (channelType == tmpChannel.getChannelType()) {
                        channel = tmpChannel;
                        break;
                    }
                }
            }
            if (channel == null) {
                DialogUtil.showMessage(CashierActivity.this, R.string.string_error_code_5, true);
            } else {
                ChannelPayer payment = PaymentFactory.createPayment(this, channel);
                if (payment != null) {
                    payment.pay(orderEntity);
                } else {
                    DialogUtil.showMessage(CashierActivity.this, R.string.string_error_code_3, true);
                }
            }
        }
    }

    /**
     * Sets up the API-mode layout: a looping loading spinner and a JavaScript-enabled WebView with
     * the same mixed-content setting as list mode.
     */
    private void initApiWebView() {
        ImageView iv_loading = findViewById(R.id.iv_loading);
        iv_loading.setImageResource(R.drawable.pic_loading);
        iv_loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_dialog_loading));
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.dismissProgress();
        // Pending launch messages are removed so a delayed QR launch cannot fire after the
        // activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        // The WebView is detached and destroyed, then the field is cleared so nothing else uses it
        // after destroy().
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 1001 is the request code passed as 0x3e9 from onCreate. Any denied entry in
            // grantResults triggers the dialog; an empty array counts as granted and the flow
            // continues.
            case 1001:
                boolean denied = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                    }
                }
                if (!denied) {
                    if (useApi) {
                        payWithSelectedChannel();
                    } else {
                        fetchPayMethods();
                    }
                } else {
                    // Showing the dialog is wrapped in a try block, so a failure to show it is
                    // only logged and does not crash the activity.
                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(CashierActivity.this).setTitle("提示")
                                .setMessage("需要这些权限以保证正常支付，请进入权限控制页面开启权限")
                                .setCancelable(false)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ToastUtil.showToast(CashierActivity.this, "未授予相关权限，无法进行支付！", Toast.LENGTH_SHORT);
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in the system settings,
                                        // where the user can grant the permissions by hand.
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                        // Set after the settings page starts, so the next onResume
                                        // checks the permissions again instead of waiting for
                                        // another request result.
                                        awaitingPermission = true;
                                    }
                                }).create();
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so a check runs only once per return from settings. The check
        // is made with false and -1, and its outcome either resumes the same flow as onCreate or
        // shows a toast and finishes.
        if (awaitingPermission) {
            awaitingPermission = false;
            if (PermissionUtil.checkAndRequestPermissions(this, false, -1)) {
                if (useApi) {
                    payWithSelectedChannel();
                } else {
                    fetchPayMethods();
                }
            } else {
                ToastUtil.showToast(CashierActivity.this, "未授予相关权限，无法进行支付！", Toast.LENGTH_SHORT);
                finish();
            }
        }
    }
}
