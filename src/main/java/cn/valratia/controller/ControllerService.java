/*
 * Runs one background worker per service creation that drains a static queue of InfoTask objects
 * and dispatches each by its numeric taskType to BinManager's room, media and IP-selection calls.
 * Any thread in the process enqueues through the static addTask, which calls notifyAll on the
 * shared lock; the worker waits on that lock while the queue is empty. Type 31 skips the queue and
 * runs on its own thread. The loop runs while isRunning, which onCreate sets and onDestroy and
 * onUnbind clear; onDestroy also notifies the lock so a waiting worker can exit.
 */
package cn.valratia.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.valratia.info.InfoTask;

import com.brirovio.sina.libcommon.bin.BinManager;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ControllerService extends Service implements Serializable{

	private ServiceBinder binder	= new ServiceBinder();
	private Context					_context;
	/**
	 * Static so that the static addTask can use it; it is set in onCreate, or lazily by the type
	 * 31 logout thread.
	 */
	private static BinManager _binManager;

	private static final String TAG = ControllerService.class.getSimpleName();
	/**
	 * Shared between any caller thread and the worker; tasks added before onCreate stay queued
	 * until the worker starts.
	 */
	private static ConcurrentLinkedQueue<InfoTask> taskQuene = new ConcurrentLinkedQueue<>();
	/**
	 * Volatile so that the worker thread sees the false written by onDestroy or onUnbind on
	 * another thread.
	 */
	private volatile boolean isRunning;
	public static final Object lock = new Object();

	/**
	 * Holds the last task passed to addTask.
	 */
	private static InfoTask mInfo;
	private long timecurrentTimeMillis;


	@Override
	public IBinder onBind(Intent intent) {
		UtilLog.info(TAG, "ControllerService onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UtilLog.info(TAG, "ControllerService onCreate");
		_context = this;
		this.isRunning = true;
		_binManager = BinManager.getInstance();
		timecurrentTimeMillis = System.currentTimeMillis();
		// Each onCreate starts exactly one worker thread.
		new Thread(new TaskThread()).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilLog.info(TAG, "ControllerService onDestroy");
		this.isRunning = false;
		// The notify happens under the lock, so a worker blocked in wait wakes, sees isRunning
		// false and leaves the loop.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UtilLog.info(TAG, "ControllerService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		UtilLog.info(TAG, "ControllerService onUnbind");
		// A worker that is waiting only sees this once it is notified again, by addTask or
		// onDestroy.
		this.isRunning = false;
		return super.onUnbind(intent);

	}

	private class TaskThread implements Runnable {
		@Override
		public void run() {
			while (isRunning) {
				UtilLog.info("ControllerService", "ControllerService");
				try {// 判断当前任务队列是否不为空
					InfoTask task = null;
					// poll removes the head; the null check covers the case where the queue
					// empties between the two calls.
					if (!taskQuene.isEmpty() && (task = taskQuene.poll()) != null) {
						switch (task.taskType) {
							// 发送SDK相关
							case 64:
								// taskObj holds the byte[] from TaskManager.SendAudeoByte; it is
								// sent with 0 as the first argument and the current time as the
								// timestamp.
								byte[] data = (byte[]) task.taskObj;
								UtilLog.info("SEND AUDIO DATA", "data");
								_binManager._roomInBin.sendAudio(0, data,System.currentTimeMillis());
								break;
							case 204:// 收ip
								_binManager._AvsBestIpBin.AvsBestIpData();
								break;

							// 房间内模块
							case 34:
								UtilLog.info(TAG, "Task TYPE_ROOM_RELEASEHANDLER......");
								_binManager._roomInBin.releaseHandler();
								break;
							case 36:
								UtilLog.info(TAG, "Task TYPE_ROOM_INITHANDLERRECONNECTED......");
								_binManager._roomInBin.initHandlerReconnected(task.handler);
								break;
							case 208:
								// The payload must be Object[] {Long, Integer, Integer, String} in
								// that order; any other shape throws, and the outer catch logs it.
								Object[] objs = (Object[]) task.taskObj;
								_binManager._roomInBin.managerHandle( task.handler,(Long) objs[0], (Integer) objs[1], (Integer) objs[2], (String) objs[3]);
								break;
							case 55:
								UtilLog.info(TAG, "Task TYPE_ROOM_MEIDA_CHANGEMIC......");
								// Two ints: element 0 and element 1 go to changeAvsMic in that
								// order.
								int[] mics = (int[]) task.taskObj;
								_binManager._roomInBin.changeAvsMic(mics[0], mics[1]);
								break;

							case 31:
								UtilLog.info(TAG, "Task TYPE_ROOM_LOGOUT......");
								_binManager._roomBin.logoutRoom(task.handler);
								break;
							case 59:
								UtilLog.info(TAG, "Task TYPE_ROOM_APPLYMIC......");
								_binManager._roomInBin.applyMic();
								break;
							case 52:
								System.out.println("当前线程名称========ControllService=====closeMedia========" + Thread.currentThread().getName());
								UtilLog.info(TAG, "Task TYPE_ROOM_MEIDA_CLOSE......");
								_binManager._roomInBin.closeMedia();
								break;
							case 56:
								UtilLog.info(TAG, "Task TYPE_ROOM_MEIDA_OPENAUDIO......");
								_binManager._roomInBin.openAvsAudio((Integer) task.taskObj);
								break;
							case 57:
								UtilLog.info(TAG, "Task TYPE_ROOM_MEIDA_CLOSEAUDIO......");
								_binManager._roomInBin.pauseAvsAudio((Integer) task.taskObj);
								break;
							case 53:
								UtilLog.info(TAG, "Task TYPE_ROOM_MEIDA_OPENVIDEO......");
								// taskObj is the int user id that TaskManager.meidaOpenVideo
								// autoboxed; case 54 gets it the same way from meidaCloseVideo.
								_binManager._roomInBin.openAvsVideo((Integer) task.taskObj);
								break;
							case 54:
								UtilLog.info(TAG, "Task TYPE_ROOM_MEIDA_CLOSEVIDEO......");
								_binManager._roomInBin.pauseAvsVideo((Integer) task.taskObj);
								break;
							case 42:
								UtilLog.info(TAG, "Task TYPE_ROOM_HIDE_CHANGE......");
								_binManager._roomInBin.userHideChange(task.handler);
								break;

								//采集编码发送视频
							case 63:
								// MediaData carries the frame bytes and the key-frame flag built
								// by TaskManager.SendVideoByte.
								InfoTask.MediaData info = (InfoTask.MediaData) task.taskObj;
								byte[] dataus = (byte[]) info.getObjData();

								UtilLog.info("AvcEncoder", "SendAvsVideoFrameSL begin");
								_binManager._roomInBin.sendVideo(0, dataus,System.currentTimeMillis(), info.isbKeyFrame());
								UtilLog.info("AvcEncoder", "SendAvsVideoFrameSL end");

								break;
							// Any type without a case, for example 1 or 15 from TaskManager, is
							// removed from the queue with no action.
							default:
								break;
						}
					} else {
						try {
							synchronized (lock) {
								// 持锁后再确认队列为空，避免漏掉 addTask 的通知
								if (taskQuene.isEmpty() && isRunning) {
									lock.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					// An exception thrown by one task is logged, and the loop goes on to the next
					// task.
					UtilLog.info(TAG, e.toString());
				}

				long now = System.currentTimeMillis();

				// The stored timestamp is moved forward once at least 60 milliseconds have passed
				// since it was last set.
				if(now - timecurrentTimeMillis >= 60){
					timecurrentTimeMillis = now;
				}

			}
		}
	}

	public static void addTask(final InfoTask info) {
		mInfo = info;
		switch (info.taskType) {
		// Room logout runs at once on a new thread rather than waiting behind queued media tasks;
		// it obtains BinManager itself because the service may not have been created yet.
		case 31:
			new Thread() {
				@Override
				public void run() {
					try {
						if(_binManager == null)
							_binManager = BinManager.getInstance();

						_binManager._roomBin.logoutRoom(info.handler);
					} catch (Exception e) {
						UtilLog.info("logout", e.toString());
					}

				}
			}.start();
			break;
		default:
			// The task is enqueued before the notify, and the worker re-checks the queue under the
			// same lock, so a wake-up between its check and its wait cannot be missed.
			taskQuene.add(info);
			synchronized (lock) {
				lock.notifyAll();
			}

			break;
		}

	}

	/**
	 * Lets clients that bind in the same process get the service instance directly.
	 */
	public class ServiceBinder extends Binder {
		public ControllerService getService() {
			return ControllerService.this;
		}
	}

}
