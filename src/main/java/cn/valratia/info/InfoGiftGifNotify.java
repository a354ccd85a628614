/*
 * Carries the sender name, receiver name, gift name, quantity and unit price of one gift event as
 * a message built on InfoMsgBase, with a setter for each field.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

public class InfoGiftGifNotify extends InfoMsgBase
{
	private String fromUserName;
	private String toUserName;
	private String giftName;
	private int giftNum;
	private int giftPrice;

	/**
	 * Names start as empty strings, so a blank notice can be created and filled by setters without
	 * holding null names; quantity and price start at 0.
	 */
	public InfoGiftGifNotify()
	{
		this.fromUserName = "";
		this.toUserName = "";
		this.giftName = "";
	}

	/**
	 * Stores the arguments exactly as given, so null names stay null here, unlike with the
	 * no-argument constructor.
	 */
	public InfoGiftGifNotify(String fromUserName, String toUserName, String giftName, int giftNum, int giftPrice)
	{
		super();
		this.fromUserName = fromUserName;
		this.toUserName = toUserName;
		this.giftName = giftName;
		this.giftNum = giftNum;
		this.giftPrice = giftPrice;
	}

	public String getFromUserName()
	{
		return fromUserName;
	}

	public String getGiftName()
	{
		return giftName;
	}

	public int getGiftNum()
	{
		return giftNum;
	}

	public int getGiftPrice()
	{
		return giftPrice;
	}

	public String getToUserName()
	{
		return toUserName;
	}

	public void setFromUserName(String fromUserName)
	{
		this.fromUserName = fromUserName;
	}

	public void setGiftName(String giftName)
	{
		this.giftName = giftName;
	}

	public void setGiftNum(int giftNum)
	{
		this.giftNum = giftNum;
	}

	public void setGiftPrice(int giftPrice)
	{
		this.giftPrice = giftPrice;
	}

	public void setToUserName(String toUserName)
	{
		this.toUserName = toUserName;
	}

}
