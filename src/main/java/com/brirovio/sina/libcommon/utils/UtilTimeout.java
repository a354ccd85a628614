/*
 * Runs one timeout with an optional progress dialog and reports its outcome to a weakly held
 * listener. start schedules a Timer task that, after timeoutMillis, posts a message to SHandler.
 * SHandler calls onTimeout on the handler's thread if the state is still 1. finish, cancel, the
 * timeout and a user dismissal of the dialog each move the state away from 1, so whichever comes
 * first wins and the others do nothing. Construct on a thread with a Looper, call start, then
 * finish or cancel.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.brirovio.sina.libcommon.widget.LiveProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UtilTimeout {

    /**
     * Shared counter; each instance takes the next id, starting at 0.
     */
    public static int nextId = 0;

    /**
     * Holds its owner weakly; any exception in handling, including one from a collected owner, is
     * swallowed and nothing happens.
     */
    private static class SHandler extends Handler {
        WeakReference<UtilTimeout> ownerRef;

        public SHandler(UtilTimeout utilTimeout) {
            ownerRef = new WeakReference<>(utilTimeout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                synchronized (ownerRef.get().state) {
                    if (ownerRef.get().state == 1) {
                        if (ownerRef.get().listenerRef != null && ownerRef.get().listenerRef.get() != null) {
                            ownerRef.get().listenerRef.get().onTimeout(ownerRef.get().timeoutId);
                        }
                        ownerRef.get().state = 4;
                        ownerRef.get().timer.cancel();
                        if (ownerRef.get().progressDialog != null) {
                            ownerRef.get().progressDialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private Integer state = -1;//-1 未使用 1 开始计时 2 正常结束 3 取消 4 超时 5 计时中dialog被关闭
    private Timer timer;
    /**
     * Weak reference: the caller must keep the listener reachable, or callbacks are silently
     * skipped.
     */
    private WeakReference<ITimeoutListner> listenerRef;
    private int timeoutId = -1;
    private int timeoutMillis = 1000;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the
     * constructing thread.
     */
    private Handler handler = new SHandler(this);
    private LiveProgressDialog progressDialog;

    public UtilTimeout(int timeoutMillis, ITimeoutListner listner) {
        this(timeoutMillis, listner, null);
    }

    public UtilTimeout(int timeoutMillis, ITimeoutListner listner, LiveProgressDialog progressDialog) {
        this.timeoutId = nextId++;
        this.timeoutMillis = timeoutMillis;
        listenerRef = new WeakReference<>(listner);
        // The dialog is already shown here, before start.
        if (progressDialog != null) {
            this.progressDialog = progressDialog;
            this.progressDialog.show();
            this.progressDialog.setProgressType(LiveProgressDialog.ProgressType.GIT_ANIMAL);
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // finish, cancel and the timeout set the state before dismissing, so their
                        // own dismissals skip this branch. Only a dismissal during timing reports
                        // onDismissed.
                        synchronized (state) {
                            if (state == 1) {//计时中dialog被关闭
                                state = 5;
                                timer.cancel();
                                if (listenerRef != null && listenerRef.get() != null) {
                                    listenerRef.get().onDismissed(timeoutId);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public int start() {
        state = 1;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(4);
            }
        }, timeoutMillis);
        if (progressDialog != null) {
            progressDialog.show();
        }
        return timeoutId;
    }

    /**
     * Returns true whenever the state is 2, including on repeated calls after an earlier finish.
     * After a timeout or cancel it returns false and changes nothing.
     */
    public boolean finish() {
        boolean finished = false;
        synchronized (state) {
            if (state == 1) {//在未超时前调用finish 会导致返回true
                timer.cancel();
                state = 2;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            finished = state == 2;
        }
        return finished;
    }

    /**
     * Returns true only when this call or an earlier one cancelled the timer while it was running.
     */
    public boolean cancel() {
        boolean canceled = false;
        synchronized (state) {
            if (state == 1) {
                state = 3;
                timer.cancel();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            canceled = state == 3;
        }
        return canceled;
    }

    public interface ITimeoutListner {
        void onTimeout(int timeoutId);

        void onDismissed(int timeoutId);
    }
}
