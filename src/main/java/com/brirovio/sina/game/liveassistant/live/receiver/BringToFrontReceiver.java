/*
 * Sends and handles a broadcast that reopens LiveActivity from outside it, passing along an exit
 * flag. sendBringToFront tags the broadcast with type 1, and onReceive acts only on that type.
 */
package com.brirovio.sina.game.liveassistant.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirovio.sina.game.liveassistant.live.LiveActivity;

public class BringToFrontReceiver extends BroadcastReceiver {

    public static void sendBringToFront(Context ctx, boolean exit) {
        Intent intent = new Intent();
        intent.setAction("LIVE.BRINGT0FRONG");
        intent.putExtra("exit", exit);
        intent.putExtra("type", 1);
        ctx.sendBroadcast(intent);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            Intent intentActivity = new Intent(context, LiveActivity.class);
            intentActivity.putExtra("exit", intent.getBooleanExtra("exit", false));
            // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses
            // an instance already on top instead of stacking a new one.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intentActivity);
        }
    }
}
