/*
 * Shows the outcome of a Weibo share and then closes. onCreate builds a share API bound to the app
 * key, registers it and passes it the launch intent. onNewIntent passes any later intent the same
 * way. The SDK then calls onResponse, which shows a short toast for success, cancel or failure and
 * finishes the activity. shareApi is set only in onCreate, and onNewIntent relies on that.
 */
package com.brirovio.sina.game.liveassistant.weibo;

import android.content.Intent;
import android.os.Bundle;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareResponseActivity extends BaseActivity implements IWeiboHandler.Response{

    private IWeiboShareAPI shareApi = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareApi = WeiboShareSDK.createWeiboAPI(this, ZhiboContext.WEIBO.WEIBO_APP_KEY);
        shareApi.registerApp();
        shareApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with this newest intent instead of the launch intent.
        setIntent(intent);
        shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {

        // 0: 成功, 1: 取消, 2: 失败
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK :
                ZhiboUIUtils.showShortToast(this, getResources().getString(R.string.share_ok));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL :
                ZhiboUIUtils.showShortToast(this, getResources().getString(R.string.share_cancel));
                break;
            case WBConstants.ErrorCode.ERR_FAIL :
                ZhiboUIUtils.showShortToast(this, getResources().getString(R.string.share_lose));
                break;
        }
        // This runs for every error code, including codes that match no case and so show no toast,
        // so the activity never stays open after a response.
        finish();
    }
}
