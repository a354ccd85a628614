/*
 * Handles the server reply for pay type 3. It unpacks the order carried in the reply, checks its
 * MD5 signature and, when the check passes, starts payment through FWPay.pay.
 * ZhiboChongFragment.goToPayH5 creates this callback, sets fragment and sends the signed URL. The
 * same fragment later supplies the activity and the balance refresh to PayResultListener. Each
 * failure path shows the same toast, except a reply whose code is not "0", which ends without any
 * message.
 */
package cn.valratia.zhibofragment;

import android.text.TextUtils;

import cn.valratia.activity.custom.MyApplication;

import com.nordetia.jubaosdk.shell.FWPay;
import com.nordetia.jubaosdk.shell.PayOrder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class PayCallBack extends RequestCallBack<String>{
	/**
	 * Must be set before the request is sent; it supplies the activity passed to FWPay.pay and is
	 * what PayResultListener reports back to.
	 */
	ZhiboChongFragment fragment;
	@Override
	public void onFailure(HttpException error, String msg) {
		ZhiboUIUtils.showShortToast(MyApplication.application,
				"获取参数失败，请稍后重试");
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			JSONObject object = new JSONObject(responseInfo.result);
			ZhiboChongFragment.JuBaoOrderInfo juBaoOrderInfo = new ZhiboChongFragment.JuBaoOrderInfo();
			// getString throws JSONException when "code" is absent, which ends in the catch toast
			// below.
			String code = object.getString("code"); 
			if (!TextUtils.isEmpty(code) && code.equals("0")) {
				String msgencode = object.getString("msg");
				// The "msg" field holds URL-encoded JSON, so it is decoded before it is parsed as
				// the order object.
				String msg = URLDecoder.decode(msgencode);
				UtilLog.info("jubaopay", "msgdecode="+msg);
				JSONObject mesObject = new JSONObject(msg);
				if (mesObject == null) {
					ZhiboUIUtils.showShortToast(MyApplication.application,
							"获取参数失败，请稍后重试");
					return;
				}
				// Absent fields take defaults instead of throwing, and the sign check below must
				// still pass with those values.
				String payId = mesObject.optString("payId", "0");
				String amount = mesObject.optString("amount", "0");
				String playerId = mesObject.optString("playerId", "0");
				String goodsName = mesObject.optString("goodsName", "U点");
				String sign = mesObject.optString("sign", "0");

				// The expected sign is the MD5 of amount, the fixed string, payId and playerId
				// joined in that order; any change to the order or the string stops it matching
				// the sign in the reply.
				String signCheck = MD5.getMD5String(
						(amount + "ORDER_SIGN_SALT_PLACEHOLDER" + payId + playerId).getBytes());
				if (TextUtils.isEmpty(signCheck) || !signCheck.equals(sign)) {
					ZhiboUIUtils.showShortToast(MyApplication.application,
							"获取参数失败，请稍后重试");
					return;
				}

				juBaoOrderInfo.setPayId(payId);
				juBaoOrderInfo.setAmount(amount);
				juBaoOrderInfo.setPlayerId(playerId);
				juBaoOrderInfo.setGoodsName(goodsName);
				juBaoOrderInfo.setSign(sign);
				// Only verified fields reach the SDK order; the remark is fixed text.
				PayOrder order = new PayOrder();
				order.setAmount(amount);
				order.setGoodsName(goodsName);
				order.setPayId(payId);
				order.setPlayerId(playerId);
				order.setRemark("备注：购买U点");
				// 发起支付，支付方式传1
				FWPay.pay(fragment.activity, order, 1, new PayResultListener(this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ZhiboUIUtils.showShortToast(MyApplication.application,
					"获取参数失败，请稍后重试");
		}
	}
};
