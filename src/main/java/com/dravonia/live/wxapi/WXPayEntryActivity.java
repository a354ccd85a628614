/*
 * Receives WeChat SDK callbacks in an activity. onCreate and onNewIntent each pass the incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp. For a pay response, onResp
 * shows a toast and routes the result by the static CusActLayout.duobaoStage. Stage 0 sends a
 * "com.duobao.action" broadcast with payType and pay_result. Stage 1 opens ZhiboWebActivity with
 * pay_result, and stage 2 sends a broadcast only on success. The activity then finishes after
 * every response.
 */
package com.dravonia.live.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.zhiboactivity.ZhiboWebActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends ActivityEx implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent relies on it being set already.
	 */
	private IWXAPI wxApi;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.wxApi = WXAPIFactory.createWXAPI(this, ZhiboContext.LOGINFO.WEIXIN_APPID);
		this.wxApi.handleIntent(getIntent(), this);

	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so a later getIntent() returns this newest one rather than
		// the one that created the activity.
		setIntent(intent);
		this.wxApi.handleIntent(intent, this);
	}

	/**
	 * Requests sent from WeChat to the app are ignored.
	 */
	public void onReq(BaseReq req) {
	}

	/**
	 * Only pay responses are acted on. Any other response type skips the switch but still reaches
	 * finish().
	 */
	public void onResp(BaseResp resp) {
		// 5 = WeChat pay response
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
			switch (resp.errCode) {
			// Although written first, default runs only for codes that match neither ERR_OK nor
			// ERR_USER_CANCEL, so every other code is reported as a failure.
			default:
				ZhiboUIUtils.showShortToast(MyApplication.application,
						MyApplication.application.getString(R.string.pay_lose));
				// A stage value outside 0 to 2 gets only the toast.
				if (CusActLayout.duobaoStage == 0) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.duobao.action");
					broadcastIntent.putExtra("payType", CusActLayout.duobaoStage);
					broadcastIntent.putExtra("pay_result", "fail");
					sendBroadcast(broadcastIntent);
				} else if (CusActLayout.duobaoStage == 1) {
					Intent webIntent = new Intent(this,
							ZhiboWebActivity.class);
					webIntent.putExtra("pay_result", "fail");
					startActivity(webIntent);
				} else if (CusActLayout.duobaoStage == 2) {
				}

				break;
			case BaseResp.ErrCode.ERR_OK:
				ZhiboUIUtils.showShortToast(MyApplication.application,
						MyApplication.application
								.getString(R.string.pay_ok));
				if (CusActLayout.duobaoStage == 0) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.duobao.action");
					broadcastIntent.putExtra("payType", CusActLayout.duobaoStage);
					broadcastIntent.putExtra("pay_result", "success");
					sendBroadcast(broadcastIntent);
				} else if (CusActLayout.duobaoStage == 1) {
					Intent webIntent = new Intent(this,
							ZhiboWebActivity.class);
					webIntent.putExtra("pay_result", "success");
					startActivity(webIntent);
				}
				// This is a separate if, not an else-if, but the stage holds one value, so at most
				// one branch runs. The stage-2 broadcast carries payType with no pay_result extra.
				if (CusActLayout.duobaoStage == 2) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.duobao.action");
					broadcastIntent.putExtra("payType", CusActLayout.duobaoStage);
					sendBroadcast(broadcastIntent);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ZhiboUIUtils.showShortToast(MyApplication.application, MyApplication.application.getString(R.string.pay_cancle));
				if (CusActLayout.duobaoStage == 0) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.duobao.action");
					broadcastIntent.putExtra("payType", CusActLayout.duobaoStage);
					broadcastIntent.putExtra("pay_result", "cancel");
					sendBroadcast(broadcastIntent);
				} else if (CusActLayout.duobaoStage == 1) {
					Intent webIntent = new Intent(this, ZhiboWebActivity.class);
					webIntent.putExtra("pay_result", "cancel");
					startActivity(webIntent);
				} else if (CusActLayout.duobaoStage == 2) {
				}
				break;

			}
		// Runs for every response, pay or not, so the activity never stays open after a callback.
		finish();
	}

}
