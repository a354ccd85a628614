/*
 * Common base for the app's screens: toast helpers, plus an onCreate that registers each screen
 * with ActivityManagerEx.
 */
package com.brirovio.sina.game.liveassistant.manager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

public class BaseActivity extends AppCompatActivity {

    public void longToast(String content){
        ZhiboUIUtils.showLongToast(getApplicationContext(),content);
    }
    public void shortToast(String content){
        ZhiboUIUtils.showShortToast(getApplicationContext(),content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZhiboUIUtils.getScreenHeight(BaseActivity.this);
        ZhiboUIUtils.getScreenWidth(BaseActivity.this);
        // Registration lets ActivityManagerEx.finishAll close this screen later; only a weak
        // reference is kept, so the list does not keep the activity in memory.
        ActivityManagerEx.addActivity(BaseActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
