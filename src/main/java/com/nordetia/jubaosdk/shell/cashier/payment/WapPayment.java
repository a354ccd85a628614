/*
 * Submits the order to the same submitOrder endpoint and shows the returned payment URL on
 * success. When the channel hides the web view, the URL goes to the current activity through
 * PayPageView. Otherwise it opens in WapPayActivity through PageLauncher. A server error or
 * network failure toasts a message and finishes the activity.
 */
package com.nordetia.jubaosdk.shell.cashier.payment;

import android.app.Activity;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONCall;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.WapPayActivity;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;
import com.nordetia.jubaosdk.shell.cashier.entity.WapPayBean;
import com.nordetia.jubaosdk.shell.cashier.util.PageLauncher;

/**
 * Wap支付
 */

public class WapPayment implements ChannelPayer {

    private Activity activity;
    private Dispatcher dispatcher = new Dispatcher();
    private SDKChannel channel;

    public WapPayment(Activity activity, SDKChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void pay(OrderEntity order) {
        // Writes the channel's pay channel into the order before the order is posted.
        order.setPayMethodChannel(channel.getPayChannel());
        JSONCall call = JSONApi.newPostHttpCall(dispatcher,UrlConfig.buildUrl("sdk.paygate.example/api/submitOrder.htm"), order);
        // Callbacks run on the main thread, so the toasts and activity calls below can touch the
        // UI.
        call.setCallbackOnUi(true);//在主线程回调
        call.enqueue(new JSONCall.JSONCallback() {
            @Override
            public Class<WapPayBean> responseClassType() {
                return WapPayBean.class;
            }

            public void handleResult(WapPayBean bean) {
                if (UrlConfig.ResultCode.SUCCESS.equals(bean.getCode())) {
                    // A value of 1 hands the page to the current activity when it implements
                    // PayPageView. This branch neither dismisses the progress dialog nor finishes
                    // the activity.
                    if(channel.getHideWebView() == 1){
                        if(activity instanceof PayPageView){
                            ((PayPageView)activity).showPayPage(bean.getPayUrl(), channel.getSuccessUrl(), order, channel);
                        }
                    } else {
                        DialogUtil.dismissProgress();
                        // The pay URL, success URL, order and channel all go to WapPayActivity,
                        // and then this activity finishes.
                        PageLauncher.launch(activity, WapPayActivity.class, bean.getPayUrl(), channel.getSuccessUrl(), order, channel);
                        activity.finish();
                    }
                } else {
                    // Shows the server's message and closes the payment activity.
                    Toast.makeText(activity, bean.getMessage(), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // A network or parse failure dismisses the progress dialog, shows a generic
                // network-error toast and finishes the activity.
                DialogUtil.dismissProgress();
                ToastUtil.showToast(activity, "网络错误", Toast.LENGTH_SHORT);
                activity.finish();
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((WapPayBean) o);
            }
        });
    }
}
