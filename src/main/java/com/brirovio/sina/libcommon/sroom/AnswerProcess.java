/*
 * Forwards native answer-proxy data and connection-state events to a single registered listener,
 * decoding the data bytes to a string first. Events that arrive with no listener set are dropped.
 */
package com.brirovio.sina.libcommon.sroom;

//底层回调回来的业务逻辑处理，单例
public class AnswerProcess {

	static AnswerProcess g_answer;
	private IListner mListner;

	/**
	 * Creates the instance lazily on the first call.
	 */
	public static AnswerProcess getInstance() {
		if (g_answer == null) {
			g_answer = new AnswerProcess();
		}
		return g_answer;
	}

	public void onAnwserProxyData(int proxytype, Object data) {
		// data must be a byte array or the cast throws. The bytes are decoded with the platform
		// default charset.
		String strData = new String((byte[]) data);
		if (mListner != null) {
			mListner.onAnwserProxyData(proxytype, strData);
		}
	}
	
	public void onConnectState(int state){
		if (mListner != null) {
			mListner.onConnectState(state);
		}
	}
	
	public void setListner(IListner mListner) {
		this.mListner = mListner;
	}

	public interface IListner {
		public void onAnwserProxyData(long proxytype, String data);
		public void onConnectState(int state);
	}

}
