package cn.valratia.info;

import android.os.Handler;

/**
 * One job for ControllerService's worker queue: taskType picks the worker branch, handler receives
 * the reply (may be null), taskObj carries the payload, cardLocation the card slot of a card task.
 */
public class InfoTask {
	public int taskType;
	public Handler handler;
	public Object taskObj;
	public int cardLocation;

	public InfoTask() {
	}

	/**
	 * A media frame to send: the data (a byte[]) and whether it is a video key frame.
	 */
	public static class MediaData {
		private Object objData;
		private boolean bKeyFrame;

		public MediaData(Object objData, boolean bKeyFrame) {
			this.objData = objData;
			this.bKeyFrame = bKeyFrame;
		}

		public Object getObjData() {
			return objData;
		}

		public boolean isbKeyFrame() {
			return bKeyFrame;
		}
	}
}
