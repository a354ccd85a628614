/*
 * Chooses the ChannelPayer for a channel by matching its channel type, pay type and, for SDK pays,
 * its upstream SDK against UrlConfig constants. WAP pays for the wallet channels first check that
 * the matching client app is installed; if it is not, they toast a message and produce no payer.
 * Branches are tested in order and the first match wins. Combinations that match no branch return
 * null, so callers must handle null.
 */
package com.nordetia.jubaosdk.shell.cashier.payment;

import android.app.Activity;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.util.CommonUtils;
import com.nordetia.jubaosdk.pay.order.OrderSubmitter;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;

/**
 * 支付类型工厂，产生支付，指一笔订单的支付对象。需要选择支付类型。也指支付类型选择。
 */
public class PaymentFactory {

    /**
     * 根据渠道信息创建支付对象
     */
    static public ChannelPayer createPayment(Activity activityContext, SDKChannel channel) {
        // Stays null for any unmatched combination or missing client app.
        ChannelPayer payment = null;

        // Each test needs both fields to match. A WECHAT channel with SDK_PAY therefore skips this
        // branch and can only reach the native-SDK branch further down.
        if (UrlConfig.ChannelType.WECHAT.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//微信WAP支付
            if(CommonUtils.checkAppInstalled(activityContext,"com.tencent.mm")){
                payment = new WapPayment(activityContext, channel);
            } else {
                // The toast is the only signal to the user, and null is returned.
                Toast.makeText(activityContext, "未安装微信客户端，请改用其他支付方式！", Toast.LENGTH_SHORT).show();
            }
        } else if (UrlConfig.ChannelType.ALIPAY.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//支付宝WAP支付
            if(CommonUtils.checkAppInstalled(activityContext,"com.eg.android.AlipayGphone")){
                payment = new WapPayment(activityContext, channel);
            } else {
                Toast.makeText(activityContext, "未安装支付宝客户端，请改用其他支付方式！", Toast.LENGTH_SHORT).show();
            }
        } else if (UrlConfig.ChannelType.QQ.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//QQ钱包WAP支付
            if(CommonUtils.checkAppInstalled(activityContext,"com.tencent.mobileqq")){
                payment = new WapPayment(activityContext, channel);
            } else {
                Toast.makeText(activityContext, "未安装QQ客户端，请改用其他支付方式！", Toast.LENGTH_SHORT).show();
            }
        } else if (UrlConfig.ChannelType.BAIDU.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//百度钱包WAP支付
            if(CommonUtils.checkAppInstalled(activityContext,"com.baidu.wallet")){
                payment = new WapPayment(activityContext, channel);
            } else {
                Toast.makeText(activityContext, "未安装百度钱包客户端，请改用其他支付方式！", Toast.LENGTH_SHORT).show();
            }
        } else if (UrlConfig.ChannelType.JD.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//京东钱包WAP支付
            if(CommonUtils.checkAppInstalled(activityContext,"com.wangyin.payment")){
                payment = new WapPayment(activityContext, channel);
            } else {
                Toast.makeText(activityContext, "未安装京东钱包客户端，请改用其他支付方式！", Toast.LENGTH_SHORT).show();
            }
        } else if (UrlConfig.SdkUpstream.NATIVE_SDK.intValue() == channel.getSdkUpstream() && UrlConfig.ChannelType.WECHAT.intValue() == channel.getChannelType() && UrlConfig.PayType.SDK_PAY.intValue() == channel.getPayType()) {//自有SDK支付_微信APP支付
            // This branch also requires the NATIVE_SDK upstream. A WeChat SDK pay from any other
            // upstream matches no branch and yields null.
            payment = new OrderSubmitter(activityContext, channel);
        } else if (UrlConfig.SdkUpstream.TONGLIAN_SDK.intValue() == channel.getSdkUpstream() && UrlConfig.ChannelType.TONGLIAN.intValue() == channel.getChannelType() && UrlConfig.PayType.SDK_PAY.intValue() == channel.getPayType()) {//通联SDK支付_通联支付
            // Needs both the TONGLIAN_SDK upstream and the TONGLIAN channel type together with
            // SDK_PAY.
            payment = new TonglianPayment(activityContext, channel);
        } else if (UrlConfig.ChannelType.TONGLIAN.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//通联WAP支付
            // Tonglian and bank WAP pays need no installed client app. No branch tests the UNION
            // channel type, so UNION channels always yield null.
            payment = new WapPayment(activityContext, channel);
        } else if (UrlConfig.ChannelType.BANK.intValue() == channel.getChannelType() && UrlConfig.PayType.WAP_PAY.intValue() == channel.getPayType()) {//银行卡WAP支付
            payment = new WapPayment(activityContext, channel);
        }

        return payment;
    }
}
