/*
 * Holds the toolbar's toggle states and turns each button into an effect: hidden and silence
 * changes are posted on EventBus as EventMsgTools with type 1 or 2 and the new value, chat toggles
 * show or dismiss the chat overlay, and exit and room both send the bring-to-front broadcast,
 * differing only in the exit flag.
 */
package com.brirovio.sina.game.liveassistant.live.services;

import android.content.Context;

import com.brirovio.sina.game.liveassistant.live.bean.EventMsgTools;
import com.brirovio.sina.game.liveassistant.live.receiver.BringToFrontReceiver;

import org.greenrobot.eventbus.EventBus;

public class FloatingServiceModule {
    // 是否隐藏
    boolean hidden = true;
    // 是否全局静默（麦克风）
    boolean silenced = true;
    // 是否显示聊天窗口
    boolean chatShown = false;

    public void toggleHidden() {
        hidden = !hidden;
        EventBus.getDefault().post(new EventMsgTools(1, hidden));
    }

    public void exitLive(Context ctx) {
        BringToFrontReceiver.sendBringToFront(ctx, true);
    }

    public void toggleSilence() {
        silenced = !silenced;
        EventBus.getDefault().post(new EventMsgTools(2, silenced));
    }

    public void toggleChat(Context ctx) {
        chatShown = !chatShown;
        if(chatShown) {
            FloatingChatService.show(ctx);
        } else {
            FloatingChatService.dismiss(ctx);
        }
    }

    public void bringToFront(Context ctx) {
        BringToFrontReceiver.sendBringToFront(ctx, false);
    }
}
