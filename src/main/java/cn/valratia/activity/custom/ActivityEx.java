package cn.valratia.activity.custom;

import android.app.Activity;
import android.os.Bundle;

import com.brirovio.sina.libcommon.utils.ActivityManagerEx;

/**
 * Base of the plain (non-fragment) screens of the app. Every instance registers itself with
 * ActivityManagerEx when it is created, so findActivity and finishAll reach it.
 */
public class ActivityEx extends Activity {

    /**
     * Subclasses must call super.onCreate, or the activity is never registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerEx.addActivity(this);
    }
}
