/*
 * Groups a code string and a sid string with a list of InfoStageSpaceLeaveMessageItem entries.
 */
package cn.valratia.info;

import java.util.List;

public class InfoStageSpaceLeaveMessage
{
	public static final String VAR_CODE = "code";
	public static final String VAR_SID = "sid";

	private String sid;
	
	private String code;

	/**
	 * Has no key constant. It is null until setLeaveMessageItemList stores the caller's list
	 * itself, which the getter returns unchanged.
	 */
	private List<InfoStageSpaceLeaveMessageItem> leaveMessageItemList;

	public String getCode()
	{
		return code;
	}

	public List<InfoStageSpaceLeaveMessageItem> getLeaveMessageItemList()
	{
		return leaveMessageItemList;
	}

	public String getSid()
	{
		return sid;
	}

	public void setCode(String code)
	{
		this.code = code;
	}



	public void setLeaveMessageItemList(List<InfoStageSpaceLeaveMessageItem> leaveMessageItemList)
	{
		this.leaveMessageItemList = leaveMessageItemList;
	}


	
	public void setSid(String sid)
	{
		this.sid = sid;
	}


	

	
}
