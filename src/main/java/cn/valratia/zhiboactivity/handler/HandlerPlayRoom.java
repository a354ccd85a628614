/*
 * Runs reconnect and start-check work for the broadcaster's room screen, which it holds weakly, on
 * this handler's looper. Code 888 reconnects, waiting 3 s while the network is down, and gives up
 * with a toast after 10 attempts; code 889 asks the activity to check whether speaking can start.
 * startPublish runs directly instead of through the queue.
 */
package cn.valratia.zhiboactivity.handler;

import android.os.Handler;
import android.os.Message;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.PlayRoomActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.lang.ref.WeakReference;

public class HandlerPlayRoom extends Handler {

    WeakReference<PlayRoomActivity> activityRef;

    /**
     * Never reset here, so the 10-attempt limit covers the handler's whole life.
     */
    private int retryCount = 0;
    public HandlerPlayRoom(PlayRoomActivity activity) {
        this.activityRef = new WeakReference<PlayRoomActivity>(activity);
    }

    public void scheduleReconnect() {
        this.sendEmptyMessageDelayed(888, 3000);
    }

    public void scheduleSpeakCheck() {
        this.sendEmptyMessageDelayed(889, 10);
    }

    /** Start pressed (or back from sharing): check the title and enter the room (code 889). */
    public void requestStart() {
        scheduleSpeakCheck();
    }

    /** The media side is ready: push to the URL the room gave (364), if it has come. */
    public void startPublish() {
        PlayRoomActivity activity = activityRef.get();
        // Has no effect until a push URL is known.
        if (activity != null && activity.getPublisher().getPushUrl() != null) {
            activity.getPublisher().startStream(activity.getPublisher().getPushUrl());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Any exception, including one from a collected activity, is swallowed and the message
            // is dropped.
            switch (msg.what) {
                case 888: {
                    // There is no video-started exception here: ten attempts take the count to 10,
                    // and the eleventh 888 always finishes the activity.
                    if (retryCount >= 10) {
                        ZhiboUIUtils.showShortToast(MyApplication.application, activityRef.get().getResources().getString(R.string.net_error));
                        activityRef.get().finish();
                    } else {
                        retryCount++;
                        if (SNetworkInfo.getInstance().isNetworkAvailable(activityRef.get()))
                            activityRef.get().reConnect();
                        else
                            this.sendEmptyMessageDelayed(888, 3000);
                    }
                }
                break;
                case 889:
                    activityRef.get().checkStartSpeak();
                    break;
            }
        } catch (Exception e) {
        }

    }
}
