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

    /**
     * Implemented by LocalPresenter; attach reads the launching intent's "data" bundle of the
     * view (an Activity) and prepares the recorder.
     */
    interface IPresenter extends IBasePresenter {
        void attach(IBaseView view);
    }
}
