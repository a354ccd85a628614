package apptest.pink;

import apptest.ProgramStart;

/** Pink Live's start (its Application is named in this package's robolectric.properties). */
public class PinkLiveStart extends ProgramStart {
    @Override
    protected String program() {
        return "pink";
    }

    @Override
    protected String launcher() {
        return "cn.valratia.activity.SplashScreenActivity";
    }
}
