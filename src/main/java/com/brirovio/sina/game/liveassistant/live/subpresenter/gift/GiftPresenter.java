/*
 * Turns gift notifications from native callback 262 into chat messages. The listener casts the
 * data to InfoGiftNotify. showGiftMessage then builds an InfoMsg with the sender, receiver and
 * gift id and hands it to the MainMsgPresnter through a weak reference. Any exception while
 * building or appending the message is logged, and the notification is dropped.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.gift;

import android.view.View;

import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.subpresenter.message.MainMsgPresnter;
import com.brirovio.sina.libcommon.info.InfoGiftNotify;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.lang.ref.WeakReference;

public class GiftPresenter {
    private View view;
    /**
     * Held weakly so this presenter does not keep the message presenter alive. Once that presenter
     * is collected, get() returns null, and the resulting exception is caught and logged.
     */
    private WeakReference<MainMsgPresnter> presenterRef;
    private static final String logTag	= GiftPresenter.class.getSimpleName();

    public GiftPresenter(MainMsgPresnter presnter,View view) {
        this.presenterRef = new WeakReference<>(presnter);
        this.view = view;
    }

    private void showGiftMessage(InfoGiftNotify giftNotify) {
        try {
            String strFromName = giftNotify.getAszFromName();
            String strDestName = giftNotify.getAszDestName();
            // Arguments go to the gift_recive format in this order: use count, gift name, receive
            // count. The resource's placeholders must follow that order, because a mismatch throws
            // and is caught below.
            String strText = String.format(GameApplication.application.getResources().getString(R.string.gift_recive), giftNotify.getAiUseCount(),  giftNotify.getApszGiftName(), giftNotify.getAiRecvCount());
            // Built with message type -4 and the chat_talk_to string as the fourth argument. The
            // nicknames and gift id are set afterwards.
            InfoMsg msg = new InfoMsg((byte) -4, giftNotify.getAi64UserFrom(), giftNotify.getAi64UserTo(), GameApplication.application.getResources().getString(R.string.chat_talk_to), "", strText);
            msg.setStrNickName(strFromName);
            msg.setStrNickNameTo(strDestName);
            msg.setGiftId(giftNotify.getAiGiftID());
            presenterRef.get().appendMsg(msg);
        } catch (Exception e) {
            UtilLog.error(logTag, e.toString());
        }
    }

    public void register() {
        // 262: gift notify
        LogicCenter.getInstance().getJniCallBackManager().putListener(262, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean result, Object data) {
                InfoGiftNotify giftNotify = (InfoGiftNotify)data;
                showGiftMessage(giftNotify);
            }
        });

    }

    /**
     * This must match the id used in register.
     */
    public void unregister() {
        LogicCenter.getInstance().getJniCallBackManager().removeListener(262);
    }
}
