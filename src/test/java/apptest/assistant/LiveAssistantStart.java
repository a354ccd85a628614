package apptest.assistant;

import apptest.ProgramStart;

/** The Live Assistant's start (its Application is named in this package's robolectric.properties). */
public class LiveAssistantStart extends ProgramStart {
    @Override
    protected String program() {
        return "assistant";
    }

    @Override
    protected String launcher() {
        return "com.brirovio.sina.game.liveassistant.splash.SplashScreenActivity";
    }
}
