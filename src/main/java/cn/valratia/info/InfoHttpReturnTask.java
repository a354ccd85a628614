/*
 * Wraps the outcome of one request: an error code, an error message, a user id and an untyped
 * payload that the caller must cast.
 */
package cn.valratia.info;

public class InfoHttpReturnTask
{
	private int errorCode;

	private Object obj;

	private String errorMsg;
	
	private long uid;
	
	/**
	 * Defaults are code 0, uid 0 and an empty message. obj starts as an empty String rather than
	 * null, so getObj on a fresh instance returns a String.
	 */
	public InfoHttpReturnTask()
	{
		this.errorCode = 0;
		this.uid = 0;
		this.errorMsg = "";
		this.obj = "";
	}
	public InfoHttpReturnTask(int errorCode, long uid, String errorMsg, Object obj)
	{
		super();
		this.errorCode = errorCode;
		this.uid = uid;
		this.errorMsg = errorMsg;
		this.obj = obj;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public Object getObj()
	{
		return obj;
	}

	public long getUid()
	{
		return uid;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}

	public void setObj(Object obj)
	{
		this.obj = obj;
	}

	public void setUid(long uid)
	{
		this.uid = uid;
	}

}
