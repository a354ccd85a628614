/*
 * Builds a three-part message on InfoMsgBase whose head, body and clickable-text parts start with
 * preset Chinese texts. Any part can be replaced through its setter.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

public class InfoMsgRecharge extends InfoMsgBase
{	
	private String headMsg;
	private String bodyMsg;
	private String clickMsg;	
	
	public InfoMsgRecharge()
	{
		// new String makes distinct copies whose text equals the literals.
		this.headMsg=new String("【官方提示】");
		this.bodyMsg=new String(" 欢迎进入房间，给主播送礼可以获得更多好感哦!点这里");
		this.clickMsg=new String("充值");
	}
	
	public String getBodyMsg()
	{
		return bodyMsg;
	}
	public String getClickMsg()
	{
		return clickMsg;
	}
	public String getHead()
	{
		return headMsg;
	}
	public void setBodyMsg(String bodyMsg)
	{
		this.bodyMsg = bodyMsg;
	}
	public void setClickMsg(String clickMsg)
	{
		this.clickMsg = clickMsg;
	}
	public void setHead(String head)
	{
		this.headMsg = head;
	}


	

}
