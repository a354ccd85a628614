/*
 * Builds request URLs by prefixing a scheme chosen by the shared useHttps flag. It also defines
 * Integer code constants that callers compare with channel fields and server result codes.
 */
package com.nordetia.jubaosdk.shell.cashier.config;

public class UrlConfig {
    /**
     * volatile makes a change from one thread visible to later buildUrl calls on others. It
     * defaults to false, which gives http.
     */
    public static volatile boolean useHttps;

    /**
     * 接口地址拼接(https/http切换)
     */
    public static String buildUrl(String suffixUrl){
        // A null suffix returns null instead of producing a scheme-only string.
        if(suffixUrl == null){
             return null;
        } else {
            if(useHttps){
                suffixUrl = "https://" + suffixUrl;
            }else{
                suffixUrl = "http://" + suffixUrl;
            }
            return suffixUrl;
        }
    }

    /**
     * 支付方式
     */
    public static interface PayType {
        Integer SDK_PAY = 0;//APP支付(SDK支付)
        Integer WAP_PAY = 1;//WAP支付
    }

    /**
     * 支付渠道类型
     */
    public static interface ChannelType {
        Integer UNION = 0;//银联
        Integer WECHAT = 1;//微信
        Integer ALIPAY = 2;//支付宝
        Integer BANK = 3;//银行
        Integer TONGLIAN = 4;//通联
        Integer QQ = 5;//QQ钱包
        Integer BAIDU = 6;//百度
        Integer JD = 7;//京东
    }

    /**
     * 下游SDK
     */
    public static interface SdkUpstream {
        Integer NATIVE_SDK = 1;//自有SDK
        Integer TONGLIAN_SDK = 2;//通联SDK
        Integer THIRD_PARTY = 3;//第三方
    }

    /**
     * 返回状态码说明
     */
    public static interface ResultCode {
       Integer SUCCESS = 0;//接口调用成功
    }
}
