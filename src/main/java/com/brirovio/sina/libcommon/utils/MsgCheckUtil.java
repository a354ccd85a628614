/*
 * Detects chat flooding with one shared instance that keeps up to three recent messages of six or
 * more characters and compares each new message with them by substring overlap in either
 * direction. Each stored entry counts overlapping messages that arrive under a second apart,
 * resets after more than ten quiet seconds, and reports flooding once its count passes five.
 */
package com.brirovio.sina.libcommon.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgCheckUtil {
	/**
	 * Oldest first; isRepeat drops index 0 when three are held, so the list never grows past
	 * three.
	 */
	List<LastMsg> recentMsgs = new ArrayList<LastMsg>(3);
	long lastUpdate;
	
	public static class LastMsg {
		String content;
		int count;
		long lastTime;
		public LastMsg(String text) {
			content = text;
			count = 1;
			lastTime = System.currentTimeMillis();
		}
		public String getContent() {
			return content;
		}
		/**
		 * 判断是否是一个刷屏的待发消息
		 * @param lastMsg
		 * @return
		 */
		public boolean isFlooding(MsgCheckUtil.LastMsg lastMsg) {
			long now = System.currentTimeMillis();
			if ((content.contains(lastMsg.getContent()) || 
					lastMsg.getContent().contains(content))) {
				// Example: overlaps at 0, 0.4, 0.8, 1.1 and 1.5 s bring count from 1 to 5, and a
				// sixth within a second makes 6 and flooding. A gap of 1 to 10 seconds leaves
				// count as it is.
				if (now - lastTime < 1000) {
					count++;
				}
				if (now - lastTime > 10000) {
					count = 1;
				}
				lastTime = now;
			}
			return count > 5;
		}
	};
	private static MsgCheckUtil instance = null;
	private MsgCheckUtil() {
		
	}
	public static MsgCheckUtil getInstance () {
		if (instance == null) {
			instance = new MsgCheckUtil();
		}
		return instance;
	}
	
	int maxCount;
	long timeWindow;
	
	public void setMaxCount(int max) {
		maxCount = max;
	}
	public void setTimeWindow(long window) {
		timeWindow = window;
	}
	/**
	 * 只保留最近的三条记录
	 * 重复消息检测(只检测六个字符以上的消息，短消息不检测)
	 * @param msg
	 * @return
	 */
	public boolean isRepeat(String msg) {
		if (msg.length() < 6) {
			return false;
		}
		LastMsg last = new LastMsg(msg);
		boolean isRepeat = false;
		boolean isKnown = false;
		Iterator<LastMsg> iterator = recentMsgs.iterator();
		while (iterator.hasNext()) {
			LastMsg recent = iterator.next();
			if (recent.isFlooding(last)) {
				isRepeat = true;
				break;
			}
			// An overlapping message that is not flooding still marks the text known, so it is not
			// stored as a new entry and the matching entry keeps counting.
			isKnown |= recent.getContent().contains(msg) || msg.contains(recent.getContent());
		}
		if (!isRepeat && !isKnown) {
			if (recentMsgs.size() == 3) {
				recentMsgs.remove(0);
			}
			recentMsgs.add(last);
		}
		return isRepeat;
	}
	public void refreshTime() {
		lastUpdate = System.currentTimeMillis();
	}
	public int getMaxCount() {
		return maxCount;
	}
	public long getTimeWindow() {
		return timeWindow;
	}
}
