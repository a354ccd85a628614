/*
 * Holds one ranked entry: avatar path, nickname, rose amount, user id and state, all as strings.
 * An int asc field decides the sort order.
 */
package cn.valratia.info;

public class InfoStageMainItem  implements Comparable
{

	/**
	 * VAR_NAME's value is "user_nick" and VAR_TOSE_AMOUNT's value is "rose_amount". asc has no key
	 * and can only be set through setAsc.
	 */
	public static final String VAR_PHOTO_PATH = "photo_path";
	public static final String VAR_NAME = "user_nick";
	public static final String VAR_TOSE_AMOUNT="rose_amount";
	public static final String VAR_USERID="user_id";
	public static final String VAR_STATE="state";
	private String photo_path;//头像地址

	private String user_nick;

	private String rose_amount;
	
	private String user_id;
	
	private String state;
	
	private int asc;



	/**
	 * Sorts ascending by asc: an item with asc 1 comes before one with asc 4, since 1 - 4 = -3. An
	 * argument that is not an InfoStageMainItem throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another)
	{
		InfoStageMainItem item=(InfoStageMainItem) another;
		return this.asc-item.getAsc();
	}

	
	public int getAsc()
	{
		return asc;
	}
	public String getPhoto_path()
	{
		return photo_path;
	}

	public String getRose_amount()
	{
		return rose_amount;
	}

	public String getState()
	{
		return state;
	}

	public String getUser_id()
	{
		return user_id;
	}

	public String getUser_nick()
	{
		return user_nick;
	}

	public void setAsc(int asc)
	{
		this.asc = asc;
	}
	

	public void setPhoto_path(String photo_path)
	{
		this.photo_path = photo_path;
	}

	public void setRose_amount(String rose_amount)
	{
		this.rose_amount = rose_amount;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}

	public void setUser_nick(String user_nick)
	{
		this.user_nick = user_nick;
	}

	
}
