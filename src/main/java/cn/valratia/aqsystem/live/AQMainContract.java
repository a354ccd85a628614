/*
 * Groups the two interfaces of the live screen: AQMainActivity implements IView and binds itself
 * to AQMainPresenter, and IPresenter adds nothing to IBasePresenter.
 */
package cn.valratia.aqsystem.live;

import android.view.View;

import cn.valratia.aqsystem.common.IBasePresenter;
import cn.valratia.aqsystem.common.IBaseView;

public class AQMainContract {

    interface IView extends IBaseView<IPresenter> {
        View getQuestionView();

        View getPrepareView();

        View getLoadingView();

        View getPlayingView();

        public View getChatView();

        void onUserCount(String count);

        /**
         * AQMainActivity treats true as finishing the screen and false as ending only the session.
         */
        void close(boolean und);

        void hideInput();

        void showMainContent(int nVisible);

        void onPlayVideo(String url);
    }

    interface IPresenter extends IBasePresenter {

    }

}
