/*
 * Defines the sign-in contract: the view can open the local push screen with a bundle, open the
 * main screen, hide its progress and run code on its own thread.
 */
package com.brirovio.sina.game.liveassistant.sign;

import android.os.Bundle;

import com.brirovio.sina.game.liveassistant.common.IBasePresenter;
import com.brirovio.sina.game.liveassistant.common.IBaseView;

public class SignContract {
    public interface IView extends IBaseView<IPresenter> {

        void showLocalActivity(Bundle bundle);

        void showMainActivity();

        void dismissProgress();

        void run(Runnable runnable);

    }

    public interface IPresenter extends IBasePresenter {

    }
}
