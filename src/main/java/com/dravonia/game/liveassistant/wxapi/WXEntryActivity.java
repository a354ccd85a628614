/*
 * Receives callbacks from the WeChat SDK, passes each response to the rest of the app as a
 * broadcast restricted to this package, then closes itself. onCreate builds the API object and
 * gives it the launching intent, and onNewIntent does the same for later intents using the wxApi
 * that onCreate set. handleIntent routes requests to onReq, which only logs, and responses to
 * onResp.
 */
package com.dravonia.game.liveassistant.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String ACTION_WECHAT_AUTH_MESSAGE = "ACTION_WECHAT_AUTH_MESSAGE";
    public static final String ACTION_WECHAT_SEND_MESSAGE = "ACTION_WECHAT_SEND_MESSAGE";
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLog.info("WXEntryActivity", "WXEntryActivityzc onCreate");
        wxApi = WXAPIFactory.createWXAPI(this, ZhiboContext.LOGINFO.WEIXIN_APPID, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UtilLog.info("WXEntryActivity", "WXEntryActivityzc onNewIntent回调");
        // Replaces the stored intent so that later getIntent calls return this one rather than the
        // launching intent.
        this.setIntent(intent);
        wxApi.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq req) {
        UtilLog.info("WXEntryActivity", "zc onReq回调");
    }

    @Override
    public void onResp(BaseResp resp) {
        UtilLog.info("WXEntryActivity", "zc onResp调用,errCode:" + resp.errCode + "===arg0"+resp.getClass());
        Intent intent = new Intent();
        InfoBaseResp infoBaseResp = new InfoBaseResp(resp);
        // Auth and share responses get distinct actions; any other response type is still
        // broadcast, but with no action set.
        if (resp instanceof SendAuth.Resp){
            intent.setAction(ACTION_WECHAT_AUTH_MESSAGE);
        }else if (resp instanceof SendMessageToWX.Resp){
            intent.setAction(ACTION_WECHAT_SEND_MESSAGE);
        }
        intent.putExtra("onResp", infoBaseResp);
        // Limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent, null);
        UtilLog.info("WXEntryActivity", "zc onResp已经发送广播");
        // Every response ends the activity here, whatever its type or error code.
        finish();
    }

}
