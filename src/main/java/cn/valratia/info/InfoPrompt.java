/*
 * Serializable prompt message on InfoMsgBase carrying text, a manager id, an int prop type and a
 * boolean value, each replaceable through a setter.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.io.Serializable;

public class InfoPrompt extends InfoMsgBase implements Serializable{
	
	private String msg;
	private long ai64ManagerID;
	private int ausPropType;
	private boolean abValue;
	/**
	 * Leaves msg null, the id and type at 0, and abValue false.
	 */
	public InfoPrompt()
	{
		
	}
	
	/**
	 * InfoMsgBase's no-argument constructor still runs first, implicitly, just as it does for the
	 * other constructor.
	 */
	public InfoPrompt(String msg, long ai64ManagerID, int ausPropType,
			boolean abValue)
	{		
		this.msg = msg;
		this.ai64ManagerID = ai64ManagerID;
		this.ausPropType = ausPropType;
		this.abValue = abValue;
	}
	public long getAi64ManagerID()
	{
		return ai64ManagerID;
	}
	public int getAusPropType()
	{
		return ausPropType;
	}
	public String getMsg() {
		return msg;
	}
	public boolean isAbValue() {
		return abValue;
	}
	public void setAbValue(boolean abValue) {
		this.abValue = abValue;
	}
	public void setAi64ManagerID(long ai64ManagerID)
	{
		this.ai64ManagerID = ai64ManagerID;
	}
	public void setAusPropType(int ausPropType)
	{
		this.ausPropType = ausPropType;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	

}
