/*
 * Pairs the user screen's interfaces: AQUserPresenter implements IPresenter and AQUserActivity
 * implements IView.
 */
package cn.valratia.aqsystem.user;

import cn.valratia.aqsystem.bean.AQUserInfo;
import cn.valratia.aqsystem.common.IBasePresenter;
import cn.valratia.aqsystem.common.IBaseView;

public class AQUserContract {
    interface IPresenter extends IBasePresenter {

    }

    interface IView extends IBaseView<IPresenter> {

        void setPresenter(IPresenter presenter);

        void setUserInfo(AQUserInfo userInfo);
    }
}
