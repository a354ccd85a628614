/*
 * Wraps one shared Baidu LocationClient set up for high accuracy, bd09ll coordinates and a 3000 ms
 * scan span, with address, description and POI list requested. Callers get the instance with
 * getInstance, set an IMyBdLocationListener, then call startLocation. Each fix goes to the
 * callback's locationResult, and network-type fixes set hasLocated. A handler message with what
 * equal to 2 calls updateLocation.
 */
package cn.valratia.zhiboutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationUtils {
	private static BaiduLocationUtils instance = null;

	private IMyBdLocationListener callback;

	final private int retryInterval   = 10 ;
	final private int retryLimit      = 2;
	private boolean locating    = false;

	public interface IMyBdLocationListener {
		public void updateLocation();

		public void locationResult( BDLocation location );
	}

	private BaiduLocationUtils( Context context ) {
		// Nulling clientOption makes createLocationOption build a fresh option object instead of
		// returning an existing one.
		clientOption = null;
		locationClient = null;

		locationClient = new LocationClient( context );
		clientOption = createLocationOption();
		locationClient.setLocOption( clientOption );
	}

	/**
	 * Only the Context from the first call builds the client; contexts passed later are ignored.
	 */
	public static BaiduLocationUtils getInstance( Context context ) {
		synchronized( BaiduLocationUtils.class ) {
			if ( null == instance ) {
				instance = new BaiduLocationUtils(  context );
			}
		}

		return  instance ;
	}

	private LocationClientOption clientOption = null ;
	private LocationClient       locationClient = null ;

	private LocationClientOption createLocationOption() {
		if ( null == clientOption ) {
			clientOption = new LocationClientOption();
			clientOption.setOpenGps( true );                                        // 打开gps
			clientOption.setEnableSimulateGps( true );
			clientOption.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy );
			clientOption.setCoorType("bd09ll");   //可选，默认gcj02，设置返回的定位结果坐标系
			clientOption.setScanSpan( 3000 );
			clientOption.setIsNeedAddress( true );
			clientOption.setNeedDeviceDirect( false );
			clientOption.setIgnoreKillProcess( true );
			clientOption.setIsNeedLocationDescribe( true );
			clientOption.setIsNeedLocationPoiList( true );
			clientOption.SetIgnoreCacheException( false );
		}

		return  clientOption ;

	}

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation( BDLocation location ) {
			if ( locationClient != null ) {
				// Only network-type fixes set hasLocated. Other types leave it unchanged, and it
				// stays true until setHasLocated resets it.
				if ( location.getLocType() == BDLocation.TypeNetWorkLocation ) {
					hasLocated = true;
				}

				if ( null != callback ) {
					callback.locationResult( location );
				}
			}
		}
	};

	private boolean hasLocated = false;
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so getInstance
	 * must first run on a thread that has one.
	 */
	private  Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch ( msg.what ) {
				case 2 : {
					if(null != callback) {
						callback.updateLocation();
					}
					break;
				}
			}
		}
	};

	public void startLocation() {
		locating = false;
		synchronized( BaiduLocationUtils.class ) {
			if ( null != locationClient ) {
				// If the client is already running, this only asks for a new fix. Otherwise it
				// registers the listener and starts the client.
				if ( locationClient.isStarted() ) {
					locationClient.requestLocation();
				}
				else {
					locationClient.registerLocationListener( locationListener );
					locationClient.start();
				}
			}
		}
	}

	public void setLocationListener( IMyBdLocationListener listener ) {
		callback = listener;
	}

	public void setHasLocated(boolean value) {
		hasLocated = value;
	}

	public void stopLocation() {
		// Stopping leaves the listener registered; the next startLocation sees isStarted false and
		// calls registerLocationListener again.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	public boolean hasLocated() {
		return hasLocated;
	}

}
