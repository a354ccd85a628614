/*
 * Receives WeChat payment callbacks: the WeChat SDK opens the activity, the activity hands its
 * intent to the IWXAPI, and it reacts in onResp. For a pay response it shows a toast for success,
 * cancel or any other code. It then routes the outcome by the shared static
 * CusActLayout.duobaoStage, either broadcasting within this package or opening ZhiboWebActivity.
 * It finishes itself after every response.
 */
package com.talnevia.live.wxapi;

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

/**
 * 微信支付回调
 * 
 */
public class WXPayEntryActivity extends ActivityEx implements IWXAPIEventHandler{
	
    private IWXAPI wxApi;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent parses the SDK's intent and calls back onReq or onResp on this handler. The
		// API must exist before onNewIntent can reuse it.
		wxApi = WXAPIFactory.createWXAPI(this, ZhiboContext.LOGINFO.WEIXIN_APPID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch when the activity is reused
		// rather than recreated.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	
	/**
	 * Requests from WeChat are ignored and do not close the activity.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}
	
	@Override
	public void onResp(BaseResp resp) {
		 // Only pay commands are handled; any other response type skips the switch and just closes
		 // the activity.
		 if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			 switch (resp.errCode) {
	            case BaseResp.ErrCode.ERR_OK:
	            	ZhiboUIUtils.showShortToast(MyApplication.application,MyApplication.application.getString(R.string.pay_ok));
	            	// Stage 0 broadcasts com.duobao.action with the stage and the outcome, and
	            	// setPackage keeps that broadcast inside this app. Stage 1 opens the web
	            	// activity with pay_result, stage 2 broadcasts with no pay_result, and any
	            	// other stage gets only the toast.
	            	if(CusActLayout.duobaoStage==0){
	            		Intent broIntent = new Intent();
	            		broIntent.setAction("com.duobao.action");
	            		broIntent.putExtra("payType", CusActLayout.duobaoStage);
	            		broIntent.putExtra("pay_result", "success");
	            		broIntent.setPackage(getPackageName());
	            		sendBroadcast(broIntent);
	            	}else if(CusActLayout.duobaoStage==1){
	            		Intent intent = new Intent(WXPayEntryActivity.this, ZhiboWebActivity.class);
	            		intent.putExtra("pay_result", "success");
	            		startActivity(intent);
	            	}else if(CusActLayout.duobaoStage==2){
	            		Intent dintent = new Intent();
	            		dintent.setAction("com.duobao.action");
	            		dintent.putExtra("payType", CusActLayout.duobaoStage);
	            		dintent.setPackage(getPackageName());
	            		sendBroadcast(dintent);
	            	}
	                break;
	            case BaseResp.ErrCode.ERR_USER_CANCEL:
	            	ZhiboUIUtils.showShortToast(MyApplication.application,MyApplication.application.getString(R.string.pay_cancle));
	            	// On cancel, stages 0 and 1 report "cancel" the same way they report success,
	            	// while stage 2 sends nothing.
	            	if(CusActLayout.duobaoStage==0){
	            		Intent broIntent = new Intent();
	            		broIntent.setAction("com.duobao.action");
	            		broIntent.putExtra("payType", CusActLayout.duobaoStage);
	            		broIntent.putExtra("pay_result", "cancel");
	            		broIntent.setPackage(getPackageName());
	            		sendBroadcast(broIntent);
	            	}else if(CusActLayout.duobaoStage==1){
	            		Intent intent = new Intent(WXPayEntryActivity.this, ZhiboWebActivity.class);
	            		intent.putExtra("pay_result", "cancel");
	            		startActivity(intent);
	            	}else if(CusActLayout.duobaoStage==2){}
	                break;
	            // Every error code other than success or user cancel lands here and is reported as
	            // "fail".
	            default:
	            	ZhiboUIUtils.showShortToast(MyApplication.application,MyApplication.application.getString(R.string.pay_lose));
	            	if(CusActLayout.duobaoStage==0){
	            		Intent broIntent = new Intent();
	            		broIntent.setAction("com.duobao.action");
	            		broIntent.putExtra("payType", CusActLayout.duobaoStage);
	            		broIntent.putExtra("pay_result", "fail");
	            		broIntent.setPackage(getPackageName());
	            		sendBroadcast(broIntent);
	            	}else if(CusActLayout.duobaoStage==1){
	            		Intent intent = new Intent(WXPayEntryActivity.this, ZhiboWebActivity.class);
	            		intent.putExtra("pay_result", "fail");
	            		startActivity(intent);
	            	}else if(CusActLayout.duobaoStage==2){}
	                break;
	        }	 
		 }
		 finish();
	}
}
