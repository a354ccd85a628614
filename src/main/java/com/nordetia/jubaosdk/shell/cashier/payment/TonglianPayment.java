/*
 * Submits an order to the gateway's submitOrder endpoint. On a success code, it hands the returned
 * pay data to PayAssistLauncher to open the plugin. Callbacks run on the main thread, and every
 * outcome dismisses the progress dialog and finishes the activity.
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
import com.nordetia.jubaosdk.shell.cashier.PayAssistLauncher;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;
import com.nordetia.jubaosdk.shell.cashier.entity.TonglianSDKPayResult;

/**
 * 通联支付
 */

public class TonglianPayment implements ChannelPayer {

    private Activity activity;
    private SDKChannel channel;
    /**
     * Each payer owns its own Dispatcher for its HTTP call.
     */
    private Dispatcher dispatcher = new Dispatcher();

    public TonglianPayment(Activity activity, SDKChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void pay(OrderEntity orderEntity) {
        // Writes the channel's pay channel into the order before the order is posted.
        orderEntity.setPayMethodChannel(channel.getPayChannel());
        // The scheme comes from UrlConfig.useHttps at the moment of the call.
        JSONCall call = JSONApi.newPostHttpCall(dispatcher,UrlConfig.buildUrl("sdk.paygate.example/api/submitOrder.htm"), orderEntity);
        call.setCallbackOnUi(true);//在主线程回调
        call.enqueue(new JSONCall.JSONCallback() {
            @Override
            public Class<TonglianSDKPayResult> responseClassType() {
                return TonglianSDKPayResult.class;
            }

            // Called only from onSuccess after the cast; it carries no override annotation.
            public void handleResult(TonglianSDKPayResult result) {
                DialogUtil.dismissProgress();
                // Integer.equals is true only for an Integer with value 0, so a null code or a
                // code of another type goes to the error branch.
                if (UrlConfig.ResultCode.SUCCESS.equals(result.getCode())) {
                    TonglianSDKPayResult.PayDataBean payData = result.getPayData();
                    // The activity serves as both the launching Activity and the Context, "00" is
                    // passed as the mode, and the launcher's return code is not checked.
                    PayAssistLauncher.startPay(activity, activity, payData.toString(), "00");
                    activity.finish();
                } else {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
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
                // Casts the result to the class named by responseClassType.
                handleResult((TonglianSDKPayResult) o);
            }
        });
    }
}
