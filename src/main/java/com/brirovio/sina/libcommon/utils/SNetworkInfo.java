/*
 * Tracks the connection type in a process-wide singleton and reacts to connectivity broadcasts.
 * After register, a switch to Wi-Fi or mobile data shows a change tip, updates the best-IP data
 * and resolves the stream host again on a background thread, and losing the network sets the type
 * to -1 and shows a toast. updateNetworkInfo sets the type and host IP with no tip. isWifi reads
 * the last recorded type, so it stays current only while the receiver is registered or
 * updateNetworkInfo is called.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.bin.AvsBestIpBin;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SNetworkInfo {

	private static SNetworkInfo instance = new SNetworkInfo();
	private ConnectivityManager connectivityManager;

	private NetworkInfo activeNetwork;

	/**
	 * Starts at 0, which equals ConnectivityManager.TYPE_MOBILE, so a first broadcast reporting
	 * mobile data counts as no change.
	 */
	private int networkType = 0;

	private int refreshInterval = 3;

	private boolean registered = false;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				activeNetwork = connectivityManager.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isAvailable()) {
					// 当前有网络
					activeNetwork.getTypeName();

					// Each branch acts only when the type differs from the recorded one, so
					// repeated broadcasts for the same network do nothing. Ethernet leaves
					// networkType unchanged.
					if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && networkType != activeNetwork.getType()) {
						ZhiboUIUtils.showNetworkChangeTip(context, true);
						refreshHostIp();
						networkType = activeNetwork.getType();
					} else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET && networkType != activeNetwork.getType()) {
						// 切换到有线网络时不做处理
					} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && networkType != activeNetwork.getType()) {
						ZhiboUIUtils.showNetworkChangeTip(context, false);
						refreshHostIp();
						networkType = activeNetwork.getType();
					}
					
				} else {
					// 当前无网络
					networkType = -1;
					// With the type at -1, the next Wi-Fi or mobile broadcast always counts as a
					// change and shows its tip.
					ZhiboUIUtils.showShortToast(context, context.getResources().getString(R.string.network_no));
				}
			}
		}
	};

	private SNetworkInfo() {
	}

	public static SNetworkInfo getInstance() {
		return instance;
	}

	public void updateNetworkInfo(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isAvailable()) {
			// 当前有网络
			networkType = activeNetwork.getType();
			refreshHostIp();
		}
	}

	public void setRefreshInterval(String interval) {
		try {
			// On text that is not a number, the previous interval, 3 at first, is kept and the
			// error is only logged.
			refreshInterval = Integer.valueOf(interval);
		} catch (NumberFormatException e) {
			UtilLog.info("NetInfo", e.toString());
		}
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public boolean isNetworkAvailable(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isAvailable()) {
			return true;
		} else
			return false;
	}

	private AvsBestIpBin bestIpBin = new AvsBestIpBin();

	String hostName = "hls.live.example";
	String hostIp = "";

	public void refreshHostIp() {
        bestIpBin.Update();
		// The DNS lookup runs off the calling thread, which is the main thread when called from
		// the receiver. If the lookup fails, hostIp keeps its old value, which starts empty.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				InetAddress address;
				try {

					address = InetAddress.getByName(hostName);
					hostIp = address.getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();

	}

	/**
	 * Registers on the application context so the receiver outlives the caller; the flag lets
	 * unregister act once.
	 */
	public void register(Context context) {
		registered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.getApplicationContext().registerReceiver(networkReceiver, filter);
	}

	public void unregister(Context context) {
		try {
			// Any exception from unregisterReceiver is printed and swallowed, so callers never see
			// it.
			if (networkReceiver != null && registered) {
				registered = false;
				context.getApplicationContext().unregisterReceiver(networkReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isWifi() {
		return networkType == ConnectivityManager.TYPE_WIFI;
	}

}
