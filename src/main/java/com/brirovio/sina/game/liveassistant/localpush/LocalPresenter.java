/*
 * Owns the stream recorder for a projection screen: attach builds and prepares it from the
 * intent's data bundle, requestScreenCapture asks for permission, and handleActivityResult starts
 * it and later binds it to the view. stopRecord must only follow attach.
 */
package com.brirovio.sina.game.liveassistant.localpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brirovio.sina.game.liveassistant.common.IBaseView;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.dravonia.livebase.StreamReocordWrap;

public class LocalPresenter implements LocalContract.IPresenter {

    private LocalContract.IView view;

    private StreamReocordWrap recordWrap;

    private int recordType = 0;
    private String streamUrl;

    private Handler handler;

    public void stopRecord() {
        recordWrap.stop(true);
    }

    @Override
    public void attach(IBaseView view) {
        this.view = (LocalContract.IView) view;
        // Created on the attaching thread; it is used for the delayed bind below.
        this.handler = new Handler();

        BaseActivity context = (BaseActivity) view;
        // The intent must carry a "data" bundle with "url"; "type" defaults to 0 and "local" to
        // true.
        Bundle data = context.getIntent().getBundleExtra("data");
        streamUrl = data.getString("url");
        recordType = data.getInt("type", recordType);
        boolean isLocal = data.getBoolean("local", true);
        this.recordWrap = new StreamReocordWrap(handler, isLocal, recordType);
        recordWrap.setLocalMode(isLocal);
        recordWrap.prepare((Context)this.view);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean res = false;
        switch (requestCode) {
        // Matches the request code passed in requestScreenCapture; any other code returns false
        // without touching the recorder.
        case 1:
            recordWrap.setUrl(streamUrl);
            res = recordWrap.initProjection(resultCode, data);
            if (res) {
                recordWrap.start();
                // The toast and bindtoServer run 1000 ms after start, through the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.shortToast("连接成功");
                        view.bindtoServer(recordWrap);
                    }
                }, 1000);
            }
        }
        return res;
    }

    public void requestScreenCapture() {
        recordWrap.requestCapturePermission((Activity) view, 1);
    }
}
