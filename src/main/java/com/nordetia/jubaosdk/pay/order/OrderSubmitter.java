/*
 * Submits a payment order for one channel to the server and acts on the answer on the UI thread.
 * pay stamps the channel onto the order and posts it as JSON. A result whose code equals SUCCESS
 * starts the payment page from the returned URL. A failed result or a network failure shows a
 * toast. The activity is finished in every one of these three outcomes.
 */
package com.nordetia.jubaosdk.pay.order;

import android.app.Activity;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONCall;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.cashier.config.SdkConfig;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;
import com.nordetia.jubaosdk.shell.cashier.payment.ChannelPayer;
import com.nordetia.jubaosdk.shell.cashier.entity.ZwxWxPaySubmitResult;
import com.payment.sdk.web.launcher.PaymentLauncher;

public class OrderSubmitter implements ChannelPayer {
    private Dispatcher dispatcher = new Dispatcher();
    private Activity activity;
    private SDKChannel channel;

    public OrderSubmitter(Activity activity, SDKChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void pay(OrderEntity entity) {
        // The channel is set before the entity is serialized into the request body.
        entity.setPayMethodChannel(channel.getPayChannel());
        JSONCall call = JSONApi.newPostHttpCall(dispatcher, UrlConfig.buildUrl("sdk.paygate.example/api/submitOrder.htm"), entity);
        // Callbacks run on the UI thread, so the dialog, toast and activity calls below are made
        // from the main thread.
        call.setCallbackOnUi(true);
        call.enqueue(new JSONCall.JSONCallback() {
            public void onSubmitResult(ZwxWxPaySubmitResult result) {
                DialogUtil.dismissProgress();
                // Any code other than SUCCESS, including null, takes the error branch and shows
                // the server's message.
                if (UrlConfig.ResultCode.SUCCESS.equals(result.getCode())){

                    //调起支付
                    SdkConfig.baseHost = result.getPrepayId();

                    PaymentLauncher paymentLauncher = new PaymentLauncher(activity);
                    // The suffix is appended as another query parameter, so it assumes the prepay
                    // URL already holds a query string.
                    paymentLauncher.launch(result.getPrepayUrl() + "&type=android");
                    activity.finish();

                }else {
                    Toast.makeText(activity,result.getMessage(),Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                DialogUtil.dismissProgress();
                ToastUtil.showToast(activity, "网络错误", Toast.LENGTH_SHORT);
                activity.finish();
            }

            @Override
            public void onSuccess(Object o) {
                // The cast holds as long as the response is parsed into the class that
                // responseClassType returns.
                onSubmitResult((ZwxWxPaySubmitResult) o);
            }

            @Override
            public Class<ZwxWxPaySubmitResult> responseClassType() {
                return ZwxWxPaySubmitResult.class;
            }
        });
    }
}
