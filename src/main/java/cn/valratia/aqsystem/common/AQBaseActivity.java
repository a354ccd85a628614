/*
 * Base activity adding short and long toast helpers that use the application context, and
 * registering each created activity with ActivityManagerEx.
 */
package cn.valratia.aqsystem.common;

import android.app.Activity;
import android.os.Bundle;

import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

public class AQBaseActivity extends Activity {
    public void shortToast(String message) {
        ZhiboUIUtils.showShortToast(getApplicationContext(), message);
    }

    public void longToast(String message) {
        ZhiboUIUtils.showLongToast(getApplicationContext(), message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass is registered here, as long as it calls super.onCreate.
        ActivityManagerEx.addActivity(this);

    }

}
