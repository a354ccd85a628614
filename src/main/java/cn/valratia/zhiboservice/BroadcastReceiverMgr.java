/*
 * Pauses the app's audio when a phone call rings and restores it once the call ends. onReceive
 * passes PHONE_STATE broadcasts to onPhoneStateChanged, which reads the current call state from
 * TelephonyManager. The audioPaused flag links the ringing and idle broadcasts, so audio is
 * reopened only if this receiver closed it. The showDialog flag chooses whether resuming waits for
 * a dialog to be dismissed or happens at once.
 */
package cn.valratia.zhiboservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.valratia.zhiboui.PhoneDialog;

import com.pink.live.R;
import com.player.AudioControl;
import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * 手机呼入暂停播放
 */
public class BroadcastReceiverMgr extends BroadcastReceiver {
    private final String tag = "MyBroadcastReceiver";

    /**
     * Set on ringing and cleared on hang-up. Repeated ringing broadcasts close audio only once,
     * and an idle broadcast with no earlier ring leaves audio alone.
     */
    private boolean audioPaused = false;

    private PhoneDialog phoneDialog;

    private Context context;


    /**
     * False means a PhoneDialog is shown on hang-up and audio resumes when it is dismissed; true
     * means audio resumes at once.
     */
    private boolean showDialog=false;

    public BroadcastReceiverMgr(boolean showDialog) {
        this.showDialog=showDialog;
    }


    public void onPhoneStateChanged(Context context, Intent intent) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String inTelNum = "";
        inTelNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // The state comes from TelephonyManager at handling time, not from the broadcast's extras.
        switch (manager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING: // 等待接电话
                UtilLog.info(tag, "[Broadcast]等待接电话(电话响铃)=" + inTelNum);
                if(!audioPaused)
                AudioControl.getInstance(context).closeAudio();
                audioPaused = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE: // 电话挂断
                UtilLog.info(tag, "[Broadcast]电话挂断=" + inTelNum);
                if (audioPaused) {

                    if(!showDialog) {
                        // The OK button only dismisses the dialog; the dismiss listener reopens
                        // audio, so any way of closing the dialog resumes playback.
                        phoneDialog = new PhoneDialog(context,R.style.MyDialog, new PhoneDialog.ChongDialogListener() {

                            @Override
                            public void onOkClick(View v) {
                                phoneDialog.dismiss();

                            }
                        });
                        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AudioControl.getInstance(context).openAudio();

                            }
                        });
                        phoneDialog.show();
                    }else{
                        AudioControl.getInstance(context).openAudio();
                    }
                    // Cleared right away even when reopening waits on the dialog, so the next ring
                    // pauses again.
                    audioPaused = false;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                UtilLog.info(tag, "[Broadcast]通话中=" + inTelNum);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.context=context;
        UtilLog.info(tag, "[Broadcast]" + action);

        if (action.equals("android.intent.action.PHONE_STATE")) {
            UtilLog.info(tag, "[Broadcast]PHONE_STATE");
            onPhoneStateChanged(context, intent);
        }
    }

}
