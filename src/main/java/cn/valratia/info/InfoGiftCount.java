/*
 * Records how many of one gift one user has given to another, counted from a start time. The ids
 * are fixed by the constructor, while the count and start time can be updated in place through the
 * two setters.
 */
package cn.valratia.info;

public class InfoGiftCount
{

	private int iGiftID;		//礼物id
	private long lFromUserID;	//赠送人id
	private long lDestUserID;	//被赠送人id
	private long lStartTime;	//开始时间
	private int iGiftCount;	//礼物总数量
	
	public InfoGiftCount(int iGiftID, long lFromUserID, long lDestUserID,long lStartTime, int iGiftCount)
	{
		this.iGiftID = iGiftID;
		this.lFromUserID = lFromUserID;
		this.lDestUserID = lDestUserID;
		this.lStartTime = lStartTime;
		this.iGiftCount = iGiftCount;
	}

	public long getGiftTime()
	{
		return lStartTime;
	}

	
	public int getiGiftCount()
	{
		return iGiftCount;
	}

	/**
	 * Widens the stored int id to long on return.
	 */
	public long getiGiftID()
	{
		return iGiftID;
	}

	
	public long getlDestUserID()
	{
		return lDestUserID;
	}

	
	public long getlFromUserID()
	{
		return lFromUserID;
	}

	public void setGiftCout(int iGiftCount)
	{
		this.iGiftCount = iGiftCount;
	}

	public void setGiftTime(long lStartTime)
	{
		this.lStartTime = lStartTime;
	}

	

}
