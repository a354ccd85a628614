/*
 * Pairs the home screen with its presenter. The presenter loads games and handles scanner results,
 * and calls the view back to show the games or open the scanner.
 */
package com.brirovio.sina.game.liveassistant.main;

import android.content.Intent;

import com.brirovio.sina.game.liveassistant.common.IBasePresenter;
import com.brirovio.sina.game.liveassistant.common.IBaseView;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;

/**
 * 主页面表示层接口
 */
public class MainContract {
    interface IView extends IBaseView<IPresenter> {
        void onSetGameList(GameBean bean);
        void startRQ(int reqCode);
    }
    /**
     * Implemented by MainPresenter.
     */
    interface IPresenter extends IBasePresenter {
        void bindView(IBaseView v);

        /**
         * Returns true only when the result belonged to the scanner request and was handed on.
         */
        boolean handleActivityResult(int requestCode, int resultCode, Intent data);

        /** Asks the server for the game list; the answer reaches IView.onSetGameList. */
        void loadGameList();

        void startRQScan();
    }
}
