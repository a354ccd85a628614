/*
 * Receives FWPay payment outcomes and reports them on the recharge fragment, which it reaches
 * through the PayCallBack that started the payment.
 */
package cn.valratia.zhibofragment;

import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;
import com.pink.live.R;

class PayResultListener implements OnPayResultListener {
final PayCallBack callBack;
	PayResultListener(PayCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onFailed(Integer payType, String msg, String orderNumber) {
		// 支付失败
		if (payType == 1) {
			Toast.makeText(callBack.fragment.activity,
					callBack.fragment.getResources().getString(R.string.pay_lose),
					Toast.LENGTH_SHORT).show();
		} else if (payType == 2) {
			// 取消支付
			Toast.makeText(callBack.fragment.activity,
					callBack.fragment.getResources().getString(R.string.pay_cancle),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passing 1 to onPayResult is what refreshes the balance; the success toast is shown after
	 * that.
	 */
	@Override
	public void onSuccess(Integer payType, String msg, String orderNumber) {
		// 支付成功
		callBack.fragment.onPayResult(1);
		Toast.makeText(callBack.fragment.activity,
				callBack.fragment.getResources().getString(R.string.pay_ok),
				Toast.LENGTH_SHORT).show();
	}
};
