/*
 * Maps a WeChat pay result code to a message by negating it: 0, -1 and -2 pick the first three
 * entries, and any other code picks the last.
 */
package cn.valratia.zhibopay;

public class WeixinPay {
	private static String[] messages = {"微信支付成功！","微信支付失败！","微信支付已取消!","微信支付失败!"};

    public static String getMessage(int code) {
        int index = 0-code;
        if(index < 0 || index > 2){
            index = 3;
        }
        return messages[index];
    }
}
