/*
 * Lazily created singleton holding a UtilPhone and a UtilSharedP; init replaces both with new ones
 * for the given Context.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;

public class UtilManager {
	
	private static UtilManager instance;
	private UtilPhone phone;
	private UtilSharedP sharedP;
	private UtilManager(){
		
	}
	
	public static UtilManager getInstance(){
		if(instance == null){
			instance = new UtilManager();
		}
		return instance;
	}
	
	public void init(Context context){
		phone = new UtilPhone(context);
		sharedP = new UtilSharedP(context);
	}
	
	/**
	 * Creates the UtilPhone only if init has not done so; after that the context argument is
	 * ignored.
	 */
	public UtilPhone getPhone(Context context) {
		if(phone == null){
			phone = new UtilPhone(context);
		}
		return phone;
	}
	
}
