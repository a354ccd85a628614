package com.brirovio.sina.game.liveassistant.live;

import com.brirovio.sina.game.liveassistant.common.IBasePresenter;
import com.brirovio.sina.game.liveassistant.common.IBaseView;

/**
 * 直播界面MVP的接口
 *
 */

public class LiveContract {

    interface IPresenter extends IBasePresenter {

    }

    interface IView extends IBaseView<IPresenter> {
        void bindtoServer(Object mLiveService);

        String getRoomName();

        /**
         * LiveActivity treats an i of 0 as connected and any other value as a failure that closes
         * the screen.
         */
        void onConnectState(int i, String msg);
    }
}
