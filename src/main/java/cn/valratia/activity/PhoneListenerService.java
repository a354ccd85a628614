/*
 * Listens for call-state changes and logs when a phone rings, a call is dialled or answered, and a
 * call ends. Both binding and starting register the same listener, and onDestroy removes it. The
 * isCalling flag carries state between callbacks so an off-hook event can be told apart as
 * answering or dialling.
 */
package cn.valratia.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brirovio.sina.libcommon.utils.UtilLog;

public class PhoneListenerService extends Service {
	private static final String logTag = PhoneListenerService.class.getSimpleName();
	private boolean isCalling = false;
	private TelephonyManager telephonyManager;
	private MyPhoneStateListener phoneStateListener;
	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding registers the listener but returns null, so clients get no interface to call.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		return null;
	}

	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Incoming call: ringing sets isCalling, off-hook then logs the answer, and idle logs
			// the end. Outgoing call: off-hook with isCalling false sets it and logs dialling, and
			// idle then ends it.
			switch (state) {
			// 空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				if(isCalling) {
					isCalling = false;
					UtilLog.info(logTag, "接听电话结束");
				}
				break;
			// 摘机状态（接听或拨号）
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(isCalling) {
					UtilLog.info(logTag, "电话接起来了");
				} else {
					isCalling = true;
					UtilLog.info(logTag, "拨打电话");
				}
				break;
			//电话响铃
			case TelephonyManager.CALL_STATE_RINGING:
				isCalling = true;
				UtilLog.info(logTag, "手机铃声响了，来电号码:");
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// LISTEN_NONE unregisters the listener so no callbacks arrive after the service is
		// destroyed.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registering the same listener again after binding only repeats the same subscription.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		return super.onStartCommand(intent, flags, startId);
	}

}
