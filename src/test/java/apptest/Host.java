package apptest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

/** What tests do as the host: run the main looper while the app waits for its server. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper until the condition holds, at most 20 seconds (CI machines may be slow). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a ZhiboContext listener was called with. */
    public static class Answer implements ZhiboContext.IUrlLisnter {
        public volatile Boolean ok;
        public volatile String body;
        public volatile String code;
        public volatile String failure;

        @Override
        public void onSuc(boolean ok, String body, String code) {
            this.body = body;
            this.code = code;
            this.ok = ok;
        }

        @Override
        public void onFailed(String failure) {
            this.failure = failure;
            this.ok = false;
        }

        public Answer await() throws Exception {
            Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ok != null;
                }
            });
            return this;
        }
    }

    /** The same, as the listener for answers whose code the caller reads itself. */
    public static class RawAnswer extends Answer implements ZhiboContext.ISUrlLisnter {
    }

    /** Logs the phone's account in through SignInOut and keeps it as the local user, as the login screen does. */
    public static ShowLoginInfo loginPhone(Context context, String phone, String password) throws Exception {
        Answer answer = new Answer();
        SignInOut.getInstance().loginPhone(context, phone, password, answer);
        ShowLoginInfo info = new Gson().fromJson(answer.await().body, ShowLoginInfo.class);
        info.data.info.nick_nm = URLDecoder.decode(info.data.info.nick_nm, "utf8"); // as ZhiboLogFragment does
        info.data.info.user_intro = URLDecoder.decode(info.data.info.user_intro, "utf8");
        LogicCenter.saveLoginState(context, password, info, false, 0);
        return info;
    }
}
