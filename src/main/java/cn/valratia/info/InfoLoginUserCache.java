/*
 * Holds a logged-in user's cached record (flat, password, email, user id, photo number, nickname,
 * login time) as a Serializable bean. One name constant exists per field, plus a table name, all
 * for use by other code.
 */
package cn.valratia.info;

import java.io.Serializable;

public class InfoLoginUserCache implements Serializable
{
	/**
	 * Each constant's value matches its field name except VAR_EMAIL. Its value "email" differs in
	 * case from the field Email, and no code here maps between the two.
	 */
	public static final String TABLE_NAME = "user";
	public static final String VAR_FLAT = "flat";
	public static final String VAR_PASSWORD = "password";	
	public static final String VAR_EMAIL = "email";
	public static final String VAR_AIUSERID = "aiUserId";
	public static final String VAR_AUSPHOTONUMBER = "ausPhotoNumber";
	public static final String VAR_APSZNICKNAME = "apszNickName";
	public static final String VAR_LOGINTIME = "loginTime";
	private int flat;
	private String password;
	private String Email;
	private long aiUserId;
	private int ausPhotoNumber;
	private String apszNickName;
	private long loginTime;

	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public int getFlat()
	{
		return flat;
	}
	public void setFlat(int flat)
	{
		this.flat = flat;
	}
	public String getEmail()
	{
		return Email;
	}
	public void setEmail(String email)
	{
		// The parameter is lowercase email and the field is Email, so there is no shadowing and
		// the bare assignment reaches the field.
		Email = email;
	}
	public long getAiUserId()
	{
		return aiUserId;
	}
	public void setAiUserId(long aiUserId)
	{
		this.aiUserId = aiUserId;
	}
	public int getAusPhotoNumber()
	{
		return ausPhotoNumber;
	}
	public void setAusPhotoNumber(int ausPhotoNumber)
	{
		this.ausPhotoNumber = ausPhotoNumber;
	}
	public String getApszNickName()
	{
		return apszNickName;
	}
	public void setApszNickName(String apszNickName)
	{
		this.apszNickName = apszNickName;
	}
	public long getLoginTime()
	{
		return loginTime;
	}
	public void setLoginTime(long loginTime)
	{
		this.loginTime = loginTime;
	}
	
}
