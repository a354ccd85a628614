/*
 * Turns native callback 5661 into danmu events. register installs a listener that wraps each
 * broadcast in an InfoMsg and posts it as an EventDanmu on the default EventBus, and unregister
 * removes the listener by the same id.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.Danmu;

import android.view.View;

import com.brirovio.sina.game.liveassistant.live.bean.EventDanmu;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;

import org.greenrobot.eventbus.EventBus;

public class DanmuPresenter {
    private View view;

    public DanmuPresenter(View view) {
        this.view = view;
    }

    /**
     * The callback data is cast straight to CrsSuperDanmuBroadcast, and the result flag is never
     * read, so every callback under this id is posted.
     */
    public void register() {
        // 5661: super danmu broadcast
        LogicCenter.getInstance().getJniCallBackManager().putListener(5661, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean result, Object data) {
                CrsSuperDanmuBroadcast crsSuperDanmuBroadcast = (CrsSuperDanmuBroadcast) data;
                InfoMsg infoMsgDanmu = null;
                // Only display type 4 uses the award string as the text. Every other value falls
                // back to gcontent. In both cases the sender is getFid, the receiver is 0 and both
                // name fields are empty.
                if (4 == crsSuperDanmuBroadcast.getDistype()) {
                    infoMsgDanmu =new InfoMsg((byte) 0, crsSuperDanmuBroadcast.getFid(), 0, "", "", crsSuperDanmuBroadcast.toAwardString());
                } else {
                    infoMsgDanmu =new InfoMsg((byte) 0, crsSuperDanmuBroadcast.getFid(), 0, "", "", crsSuperDanmuBroadcast.getGcontent());
                }
                EventBus.getDefault().post(new EventDanmu(infoMsgDanmu));
            }
        });
    }

    /**
     * This must use the same id as register, or the listener stays installed.
     */
    public void unregister() {
        LogicCenter.getInstance().getJniCallBackManager().removeListener(5661);
    }
}
