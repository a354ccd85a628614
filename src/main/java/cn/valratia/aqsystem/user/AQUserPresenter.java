/*
 * Presenter for the user screen. attachView stores the view. loadUserInfo prepares a WebClient,
 * request parameters and a reply listener. The listener parses a JSON reply into AQUserInfo and
 * hands it to the attached view's setUserInfo.
 */
package cn.valratia.aqsystem.user;

import cn.valratia.aqsystem.bean.AQUserInfo;
import cn.valratia.aqsystem.common.IBaseView;

import com.google.gson.Gson;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.WebClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;

public class AQUserPresenter implements AQUserContract.IPresenter {

    AQUserContract.IView view;

    public void loadUserInfo() {
        WebClient client = new WebClient();
        WebClient.Params params = new WebClient.Params();
        //TODO 设置请求Urr

        WebListner listener = new WebListner(new WeakReference<>(this));

        //TODO 提交请求
    }

    public void attachView(IBaseView view) {
        // The argument must be an AQUserContract.IView; any other IBaseView makes this cast throw
        // ClassCastException.
        this.view = (AQUserContract.IView) view;
    }


    /**
     * The class is static and holds the presenter only through a WeakReference, so a pending
     * request does not keep the presenter alive, or through it the view.
     */
    private static class WebListner implements WebClient.URLListner {

        WeakReference<AQUserPresenter> presenterRef;

        public WebListner(WeakReference<AQUserPresenter> presenterRef) {
            this.presenterRef = presenterRef;
        }

        @Override
        public void onRequestFailed(Call call, IOException e) {
            //TODO 给出提示
            UtilLog.error("AQUser", e.toString());
        }

        @Override
        public void onRequestSucceeded(Call call, String result) {
            //解析Json
            Gson gson = new Gson();
            // Gson maps the JSON fields onto AQUserInfo by field name.
            AQUserInfo userInfo = gson.fromJson(result, AQUserInfo.class);
            // The result goes to whichever view is attached when the reply arrives.
            presenterRef.get().view.setUserInfo(userInfo);
        }
    }
}
