/*
 * Starts mic speaking for a client mic id in three avsMedia steps: begin speaking, set the mic
 * video state to 1, then open local video. It stops at the first step that fails, logs which step
 * it was, and returns true only when all three succeed.
 */
package com.brirovio.sina.libcommon.logic;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;

public class MediaCtrlCenter {
	
	private static String tag = "MediaCtrlCenter";

	// 麦上视频相关
	public boolean startMicSpeak(int clientMicId) {
		boolean ret = false;
		// 先初始化媒体
		if (!AppKernelManager.avsMedia.BeginAvsSpeakSL(clientMicId)) {
			UtilLog.info(tag,
					String.format("begin mic:%d avsspeak failed", clientMicId));
		} else {
			if (!AppKernelManager.avsMedia.SetAvsMicVideoStateSL(clientMicId,
					(byte) 1)) {
				UtilLog.info(tag, String.format("setmicstate mic:%d avsspeak failed", clientMicId));
			} else {
				if (!AppKernelManager.avsMedia.OpenAvsLocalVideoSL("",
						(short) 0, clientMicId)) {
					UtilLog.info(tag,
							String.format("openlocalvideo mic:%d avsspeak failed", clientMicId));
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}

}
