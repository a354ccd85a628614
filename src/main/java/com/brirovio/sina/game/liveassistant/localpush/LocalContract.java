package com.brirovio.sina.game.liveassistant.localpush;

import com.brirovio.sina.game.liveassistant.common.IBasePresenter;
import com.brirovio.sina.game.liveassistant.common.IBaseView;

/**
 * Binds LocalActivity to LocalPresenter. The view receives the started recorder through
 * bindtoServer.
 */
public class LocalContract {
    interface IView extends IBaseView<IPresenter> {
        void bindtoServer(Object record);
    }

    interface IPresenter extends IBasePresenter {

    }
}
