/*
 * Runs the media kernel's emulator check on a background thread and keeps its integer result in a
 * singleton; -1 means there is no result yet.
 */
package com.brirovio.sina.libcommon.utils;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;

public class SafeCheck {
	volatile int emulatorState = -1; //-1：还未检测
	volatile boolean checked = false;
	
	private static SafeCheck instance =  new SafeCheck();
	private SafeCheck(){
		
	}
	
	public static SafeCheck getInstance(){
		return instance;
	}
	
	public void checkEmulator(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int result = AppKernelManager.mediaKernel.isEmutator2();
				emulatorState = result;
				checked = true;
			}
		}).start();
	}
	
	/**
	 * Never waits: while the result is -1, each call starts a check and returns -1.
	 */
	public int getEmulatorState(){
		if(emulatorState == -1){
			checkEmulator();
		}
		return emulatorState;
	}
}
