/*
 * Turns like events from native callback 270 into chat messages. The listener reads a user id from
 * the callback data, and showLikeMessage appends a type -3 InfoMsg to the MainMsgPresnter. It does
 * this only when UserLikeInfo reports that the user has not liked yet. Exceptions, including a
 * collected presenter reference, are logged at info level, and the like is dropped.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.like;

import android.view.View;

import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.subpresenter.gift.GiftPresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.message.MainMsgPresnter;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.UserLikeInfo;

import java.lang.ref.WeakReference;

public class LikePresenter {
    private View view;
    private WeakReference<MainMsgPresnter> presenterRef;
    private static final String logTag	= GiftPresenter.class.getSimpleName();

    public LikePresenter(MainMsgPresnter presnter, View view) {
        this.presenterRef = new WeakReference<>(presnter);
        this.view = view;
    }

    private void onLikeEvent() {
    }

    private void showLikeMessage(long userId) {
        try {
            // The decision sits in UserLikeInfo. When it reports true for an id, that like
            // produces no message.
            if (!UserLikeInfo.getInst().isHasLike(userId))
            {
                InfoMsg msg = new InfoMsg((byte) -3, userId, 0,  "",  "", GameApplication.application.getResources().getString(R.string.chat_send_like));
                presenterRef.get().appendMsg(msg);
            }

        } catch (Exception e) {
            UtilLog.info(logTag,e.toString());
        }
    }

    public void register() {
        // 270: live show like
        LogicCenter.getInstance().getJniCallBackManager().putListener(270, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean result, Object data) {
                onLikeEvent();
                // The data must be a boxed Long. A null or any other type throws here, outside the
                // try block in showLikeMessage.
                long userId = (Long) data;
                showLikeMessage(userId);
            }
        });
    }

    /**
     * This must match the id used in register.
     */
    public void unregister() {
        LogicCenter.getInstance().getJniCallBackManager().removeListener(270);
    }
}
