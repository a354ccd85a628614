/*
 * Routes a "com.duobao.action" broadcast to an activity held through a weak reference, choosing
 * the target by the payType extra. Types 0 and 1 pass the pay_result string to the pay listener
 * reached through LookRoomActivity; type 2 switches ZhiboMoneyActivity's fragment to page 1.
 */
package cn.valratia.zhiboreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboMoneyActivity;

import java.lang.ref.WeakReference;

public class BroadcastReceiverDuoBao extends BroadcastReceiver {
    /**
     * A weak reference, so the receiver does not keep the activity alive; once it is collected,
     * get() returns null, instanceof fails and the broadcast is ignored.
     */
    private WeakReference<? extends Activity> activityRef;

    public BroadcastReceiverDuoBao(WeakReference<? extends Activity> activityRef) {
        this.activityRef =activityRef;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.duobao.action".equals(intent.getAction())) {
            // A broadcast without payType defaults to 2 and takes the page-switch path.
            int payType = intent.getIntExtra("payType", 2);
            // Any payType other than 0, 1 or 2 does nothing.
            switch (payType) {
                case 0:
                case 1:
                    String  pay_result = intent.getStringExtra("pay_result");
                    if (activityRef.get() instanceof LookRoomActivity){
                        LookRoomActivity activity = (LookRoomActivity) activityRef.get();
                        activity.getLookFloat().getActLayout().getDuobaoAdapter().getPayListener().onPayResult(pay_result);
                    }
                    break;
                case 2:
                    if (activityRef.get() instanceof ZhiboMoneyActivity){
                        ZhiboMoneyActivity activity = (ZhiboMoneyActivity) activityRef.get();
                        activity.getChFragment().switchPage(1);
                    }
                    break;
            }

        }
    }

}
