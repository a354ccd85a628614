/*
 * Android service that owns one background HandlerThread for room kernel work. startService leads
 * to onStartCommand and then onInit. On the first call for an instance, onInit publishes the
 * service in sServer, starts the thread, builds a Handler on its Looper and queues
 * AppKernelManager.initRoomProcesses as the thread's first task. Messages whose what is the
 * SDK-process type run roomKernel.solveTask on that thread.
 */
package com.brirovio.sina.libcommon.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;

public class RoomKernelThread extends Service {

	private boolean initialized = false;

	private HandlerThread handlerThread;
	private Handler handler;

	public static final int TASK_TYPE_MAINTHREAD_CALLBACK_OMGPROCESS = 3;
	public static final int TASK_TYPE_MAINTHREAD_CALLBACK_ONSTATUSCHG = 4;
	public static final int TASK_TYPE_MAINTHREAD_CALLBACK_SDKPROCESS = 2;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	/**
	 * Null until onInit has run.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onInit("RoomKernelThread");
		// START_NOT_STICKY means the system does not restart the service on its own after killing
		// the process.
		return START_NOT_STICKY;
	}

	public void onInit(String string) {
		// Repeated startService calls reach onInit again, and this flag keeps the worker thread
		// from being created twice.
		if (!initialized) {
			sServer = this;

			initialized = true;
			// start worker thread
			handlerThread = new HandlerThread(string);
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					msg.getData();
					// Only the SDK-process type does work; the other two type constants do nothing
					// in this switch.
					switch (msg.what) {

					case TASK_TYPE_MAINTHREAD_CALLBACK_SDKPROCESS:
						AppKernelManager.roomKernel.solveTask();
						break;
					}
					// Returning false lets the Handler also run its own handleMessage after this
					// callback.
					return false;
				}
			});

			// Posting the init puts it on the worker thread's queue ahead of any message sent
			// later.
			handler.post(new Runnable() {
				@Override
				public void run() {
					AppKernelManager.initRoomProcesses();
				}
			});

		}
	}

	/**
	 * Set in onInit to the running instance and stays null until the service has started.
	 */
	public static RoomKernelThread sServer;

	public static void startService(Context context) {
		context.startService(new Intent(context, RoomKernelThread.class));
	}

}
