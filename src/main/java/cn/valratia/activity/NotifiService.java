/*
 * Posts one ongoing notification that cannot be cleared under a fixed id each time the service is
 * started, and removes it again in onDestroy. On Android 8 and later it first creates a
 * low-importance channel whose id is the class name. A bound client receives an empty
 * ServiceBinder, and unbinding drops the stored manager, so cancle can only be called after a
 * start and before an unbind.
 */
package cn.valratia.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.brirovio.sina.libcommon.utils.UtilLog;
import com.pink.live.R;

public class NotifiService extends Service {
	private static final String logTag = NotifiService.class.getSimpleName();
	private ServiceBinder binder = new ServiceBinder();
	private NotificationManager notificationManager;
	/**
	 * notify, cancle and onDestroy all use this id, so they all act on the same notification.
	 */
	private int notificationId = 110;
	private Notification notification;

	@Override
	public IBinder onBind(Intent intent) {
		UtilLog.info(logTag, "NotifiService onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		UtilLog.info(logTag, "NotifiService oncreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UtilLog.info(logTag, "NotifiService onStartCommand");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Android 8 and later drop a notification without a channel, and one without a small
		// icon is refused.
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher);
		// The channel is created again on every start with the same id, which does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(logTag,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(logTag);
		}
		notification = builder.build();
		// These flags keep the notification from being swiped away or removed by clear-all.
		notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;

		notificationManager.notify(notificationId, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		UtilLog.info(logTag, "NotifiService onUnbind");
		notificationManager = null;
		return super.onUnbind(intent);
	}
	public void cancle() {
		notificationManager.cancel(notificationId);// 删除一个特定的通知ID对应的通知
	}
	/**
	 * Lets clients bind but exposes no methods.
	 */
	public class ServiceBinder extends Binder {

	}

	/**
	 * The manager is fetched again here because onUnbind may already have set the field to null.
	 */
	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
		super.onDestroy();
	}
}
