package cn.valratia.activity.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brirovio.sina.libcommon.utils.ActivityManagerEx;

/**
 * Base of the screens that host support fragments. Every instance registers itself with
 * ActivityManagerEx when it is created, so findActivity and finishAll reach it.
 */
public class FragmentActivityEx extends FragmentActivity {

    /**
     * Subclasses must call super.onCreate, or the activity is never registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerEx.addActivity(this);
    }
}
