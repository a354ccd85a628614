/*
 * Shows the about screen with the app's version text.
 */
package com.brirovio.sina.game.liveassistant.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.utils.AppUtils;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView tv = (TextView) findViewById(R.id.tv_appversion);
        // Name and code are joined with a dot, so version name 1.2 with version code 5 reads as
        // V1.2.5.
        tv.setText("版本号："+"V"+AppUtils.getVersionName(AboutActivity.this)+"."+AppUtils.getVersionCode(AboutActivity.this));
    }
}
