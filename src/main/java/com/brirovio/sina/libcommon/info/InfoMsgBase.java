package com.brirovio.sina.libcommon.info;

/**
 * Common base of the room message beans (InfoGiftNotify and the cn.valratia.info messages).
 * It carries no state; subclasses add their own fields and Serializable.
 */
public class InfoMsgBase {
	public InfoMsgBase() {
	}
}
