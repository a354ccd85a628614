/*
 * Stores the calling activity and a callback Handler passed to its constructor.
 */
package cn.valratia.zhibopay;

import android.app.Activity;
import android.os.Handler;

public class Alipay {
	
	private Activity activity;
	private Handler handler;

	/**
	 *
	 * @param activity
	 *            当前activity
	 * @param handler
	 *            回调用的Handler
	 */
	public Alipay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
}
