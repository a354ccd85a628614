/*
 * Holds one user entry: nickname, avatar string, user id and room id, a width and height, several
 * int counters, and an Android Rect. Only the default constructor exists, so every field is filled
 * through setters and reads 0 or null until then.
 */
package cn.valratia.info;

import android.graphics.Rect;

public class InfoHotUser
{
	/**
	 * The key strings pair with the fields below by name, except VAR_ROOMID, whose value is "hid"
	 * while the field is roomId. The rect field has no key at all.
	 */
	public static final String VAR_UPIC = "upic";

	public static final String VAR_UID = "uid";

	public static final String VAR_ROOMID = "hid";

	public static final String VAR_NICKNAME = "nickname";

	public static final String VAR_HEIGHT = "height";

	public static final String VAR_WIDTH = "width";

	public static final String VAR_BABY = "baby";

	public static final String VAR_URL = "url";

	public static final String VAR_MIC = "mic";

	public static final String VAR_APPLAUD = "applaud";

	private String nickName;

	private int applaud;

	private int baby;

	private int height;

	private int mic;

	/**
	 * Has no VAR_ key; it is filled separately through setRect.
	 */
	private Rect rect;

	private long roomId;

	private int width;

	private long uId;

	private String uPic;

	public int getApplaud()
	{
		return applaud;
	}

	public int getBaby()
	{
		return baby;
	}

	public int getHeight()
	{
		return height;
	}

	public int getMic()
	{
		return mic;
	}

	public String getNickName()
	{
		return nickName;
	}

	public Rect getRect()
	{
		return rect;
	}

	public long getRoomId()
	{
		return roomId;
	}

	public int getWidth()
	{
		return width;
	}

	public long getuId()
	{
		return uId;
	}

	public String getuPic()
	{
		return uPic;
	}

	public void setApplaud(int applaud)
	{
		this.applaud = applaud;
	}

	public void setBaby(int baby)
	{
		this.baby = baby;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setMic(int mic)
	{
		this.mic = mic;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	/**
	 * Keeps the caller's Rect object itself, so later changes to that Rect, or to the one getRect
	 * returns, show through this entry.
	 */
	public void setRect(Rect rect)
	{
		this.rect = rect;

	}

	public void setRoomId(long roomId)
	{
		this.roomId = roomId;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setuId(long uId)
	{
		this.uId = uId;
	}

	public void setuPic(String uPic)
	{
		this.uPic = uPic;
	}

}
