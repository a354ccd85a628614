/*
 * Forwards a broadcast's "jump" extra to MainBaseActivity.jumpToHomePage through a weak reference,
 * so the receiver does not keep the activity alive. Nothing happens when the activity has been
 * collected or the intent is null.
 */
package cn.valratia.zhiboreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valratia.main.MainBaseActivity;

import java.lang.ref.WeakReference;

public class TabSwitchReceiver extends BroadcastReceiver {
    private WeakReference<MainBaseActivity> activityRef;

    public TabSwitchReceiver(WeakReference<MainBaseActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainBaseActivity mainBaseActivity = activityRef.get();
        if (mainBaseActivity !=null && intent != null){
            // A broadcast without "jump" passes null to jumpToHomePage.
            String tabTag = intent.getStringExtra("jump");
            mainBaseActivity.jumpToHomePage(tabTag);
        }
    }
}
