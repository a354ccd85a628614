package apphost;

import org.junit.runners.model.InitializationError;
import org.robolectric.annotation.Config;

/** HostRunner with the Application of the program named by -Dstart.program (pink or assistant). */
public class ProgramRunner extends HostRunner {

    public ProgramRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    public static String launcher(String program) {
        return "assistant".equals(program) ? "com.brirovio.sina.game.liveassistant.splash.SplashScreenActivity"
                : "cn.valratia.activity.SplashScreenActivity";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Config buildGlobalConfig() {
        String application = "assistant".equals(System.getProperty("start.program"))
                ? "com.brirovio.sina.game.liveassistant.GameApplication" : "cn.valratia.activity.custom.MyApplication";
        try {
            return new Config.Builder(super.buildGlobalConfig())
                    .setApplication((Class<? extends android.app.Application>) Class.forName(application)).build();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(application + " is not in the build yet", e);
        }
    }
}
