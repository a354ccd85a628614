package com.brirovio.sina.game.liveassistant.live;

import android.app.Activity;
import android.content.Intent;

import com.brirovio.sina.game.liveassistant.common.IBasePresenter;
import com.brirovio.sina.game.liveassistant.common.IBaseView;
import com.dravonia.livebase.StreamReocordWrap;

/**
 * 直播界面MVP的接口
 *
 */

public class LiveContract {

    /**
     * Implemented by LivePresenter. Order of use: attachView, initRecord (null for a fresh start,
     * or LiveService's record on recreation), handleActivityResult for the capture permission
     * (request 1; on success it logs in to the room), startRecording, then pause/resume and
     * leaveRoom; stopPresenters removes the sub-presenters' listeners when the screen finishes.
     */
    interface IPresenter extends IBasePresenter {
        void attachView(IBaseView view);

        boolean initRecord(StreamReocordWrap wrap);

        boolean handleActivityResult(int requestCode, int resultCode, Intent data);

        void startRecording(Activity activity);

        void login(String roomName);

        void reconnect();

        void showMessage(String content, long roomId);

        void pauseRecording();

        void resumeRecording();

        boolean isRecording();

        boolean isPaused();

        void leaveRoom();

        void stopPresenters();
    }

    interface IView extends IBaseView<IPresenter> {
        void bindtoServer(Object record);

        String getRoomName();

        /**
         * LiveActivity treats a state of 0 as connected and any other value as a failure that closes
         * the screen.
         */
        void onConnectState(int state, String msg);
    }
}
