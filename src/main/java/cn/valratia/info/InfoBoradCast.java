/*
 * Serializable message pairing a sender id with content text; the no-argument constructor leaves
 * the id at 0 and the content null for the setters to fill.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.io.Serializable;

/**
 * 喇叭广播
 * 
 */
public class InfoBoradCast extends InfoMsgBase implements Serializable{
	private long ai64From;
	private String apszContent;// 内容
	public InfoBoradCast() {
		
	}
	public InfoBoradCast(long ai64From, String apszContent) {
		super();
		this.ai64From = ai64From;
		this.apszContent = apszContent;
	}
	public long getAi64From() {
		return ai64From;
	}
	public String getApszContent() {
		return apszContent;
	}
	public void setAi64From(long ai64From) {
		this.ai64From = ai64From;
	}
	public void setApszContent(String apszContent) {
		this.apszContent = apszContent;
	}
	/**
	 * Output starts with the RoomChatMsg label and lists both fields.
	 */
	@Override
	public String toString() {
		return "RoomChatMsg [ai64From=" + ai64From + ", apszContent="
				+ apszContent + "]";
	}
	
}
