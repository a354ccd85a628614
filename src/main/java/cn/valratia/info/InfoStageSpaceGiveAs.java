/*
 * Holds a result and message text together with the f_user and t_user values and their matching
 * f_remain and t_remain values. There is no constructor with arguments, so each value is null
 * until its setter runs.
 */
package cn.valratia.info;

public class InfoStageSpaceGiveAs
{
	/**
	 * Each key constant's value equals its field's name. Every value, including both remain
	 * fields, is a String, so any numeric use needs parsing by the caller.
	 */
	public static final String VAR_RESULT = "result";
	public static final String VAR_MSG = "msg";
	public static final String VAR_F_USER = "f_user";
	public static final String VAR_F_REMAIN = "f_remain";
	public static final String VAR_T_USER = "t_user";
	public static final String VAR_T_REMAIN = "t_remain";
	private String result;
	private String msg;
	private String f_user;
	private String f_remain;
	private String t_user;
	private String t_remain;
	public String getF_remain()
	{
		return f_remain;
	}
	public String getF_user()
	{
		return f_user;
	}
	public String getMsg()
	{
		return msg;
	}
	public String getResult()
	{
		return result;
	}
	public String getT_remain()
	{
		return t_remain;
	}
	public String getT_user()
	{
		return t_user;
	}
	public void setF_remain(String f_remain)
	{
		this.f_remain = f_remain;
	}
	public void setF_user(String f_user)
	{
		this.f_user = f_user;
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	public void setResult(String result)
	{
		this.result = result;
	}
	public void setT_remain(String t_remain)
	{
		this.t_remain = t_remain;
	}
	public void setT_user(String t_user)
	{
		this.t_user = t_user;
	}	
}
