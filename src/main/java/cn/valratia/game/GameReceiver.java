/*
 * Listens for the game's broadcasts and forwards each one as a Message to a Handler held only
 * weakly, so the receiver never keeps that Handler alive.
 */
package cn.valratia.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class GameReceiver extends BroadcastReceiver {
        private WeakReference<Handler> handlerRef;

        public void unregister(Context ctx)
        {
            ctx.unregisterReceiver(this);
        }

        public void register(Context ctx, String action, Handler handler)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            filter.setPriority(Integer.MAX_VALUE);
            ctx.registerReceiver(this, filter);
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the Handler has been collected are ignored.
            if (handlerRef.get() == null) return;

            String msg = intent.getStringExtra("msg");
            String state = intent.getStringExtra("state");
            Log.e("GameReceiver: ", "state is " + state);
            // A state extra wins over msg: an intent carrying both yields only a what=1 message,
            // and one with neither is dropped. Both extras are read as strings, and an extra of
            // another type reads as null.
            if (state != null)
            {
                Message m = new Message();
                m.what = 1;
                m.obj = state;
                handlerRef.get().sendMessage(m);
            }
            else if (msg != null)
            {
                Message m = new Message();
                m.what = 2;
                m.obj = msg;
                handlerRef.get().sendMessage(m);
            }
        }
    }
