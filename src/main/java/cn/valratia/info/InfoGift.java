/*
 * Holds one gift's catalogue data (id, name, image, description, price, unit, two MD5 strings, a
 * property flag and a div rate) as a mutable bean. Equality is keyed on the gift id alone. The
 * constructor fills every field except pId and div, which stay 0 until their setters run. The
 * static name strings and GIFT_OFTEN_ID are only declared here; no method in this class reads
 * them.
 */
package cn.valratia.info;

/**
 * @描述:本地礼物信息
 */
public class InfoGift
{

	/**
	 * The strings "gift_used", "gift_time" and "gift_id" are picked up by other code by constant
	 * name, so renaming a constant breaks those users even though nothing here changes.
	 */
	public static final String TABLE_NAME = "gift_used";

	public static final String VAR_GIFT_TIME = "gift_time";

	public static final String VAR_GIFT_ID = "gift_id";

	private int pId;

	private long gift_id;

	private String gift_name;

	private String gift_image;

	private String gift_desc;

	private int gift_price;
	private int gift_property;//礼物属性
	private double div; //精英用户提成
    private String gift_unit;		//货币名
	private String ap_pic_md5;
	private String at_pic_md5;

	/**
	 * Declared for outside use only; no method of this class compares against it.
	 */
	public static final int GIFT_OFTEN_ID = 10000;

	public InfoGift(){};
	public InfoGift(long gift_id, String gift_name, String gift_image,String gift_desc, int gift_price, String gift_unit,String ap_pic_md5, String at_pic_md5,int gift_property)
	{
		this.gift_id=gift_id;
		this.gift_name=gift_name;
		this.gift_image=gift_image;
		this.gift_desc=gift_desc;
		this.gift_price=gift_price;
		this.gift_unit=gift_unit;
		this.ap_pic_md5=ap_pic_md5;
		this.at_pic_md5=at_pic_md5;
		this.gift_property=gift_property;
	}
	
	/**
	 * Two instances with the same gift_id are equal even when name, price or images differ, so a
	 * Set or Map keeps only one of them. Any non-InfoGift argument, including null, gives false.
	 */
	@Override
	public boolean equals(Object obj)
	{			
		return obj instanceof InfoGift && gift_id == ((InfoGift) obj).gift_id;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low 32 by XOR, which keeps it consistent with equals.
		// For example, gift_id 5 hashes to 5, and gift_id 4294967296 (1L<<32) hashes to 1.
		return (int) (gift_id ^ (gift_id >>> 32));
	}

	public String getAp_pic_md5()
	{
		return ap_pic_md5;
	}

	public String getAt_pic_md5()
	{
		return at_pic_md5;
	}

	public double getDiv()
	{
		return div;
	}
	
	public String getGift_desc()
	{
		return gift_desc;
	}

	public long getGift_id()
	{
		return gift_id;
	}

	public String getGift_image()
	{
		return gift_image;
	}

	public String getGift_name()
	{
		return gift_name;
	}

	public int getGift_price()
	{
		return gift_price;
	}
	
	public int getGift_property()
	{
		return gift_property;
	}
	public String getGift_unit()
	{
		return gift_unit;
	}

	public int getpId()
	{
		return pId;
	}

	public void setAp_pic_md5(String ap_pic_md5)
	{
		this.ap_pic_md5 = ap_pic_md5;
	}

	public void setAt_pic_md5(String at_pic_md5)
	{
		this.at_pic_md5 = at_pic_md5;
	}
	public void setDiv(double div)
	{
		this.div = div;
	}

	public void setGift_desc(String gift_desc)
	{
		this.gift_desc = gift_desc;
	}

	/**
	 * Changing gift_id while the object sits in a HashSet or HashMap changes its hash, so it can
	 * no longer be found there.
	 */
	public void setGift_id(long gift_id)
	{
		this.gift_id = gift_id;
	}

	public void setGift_image(String gift_image)
	{
		this.gift_image = gift_image;
	}

	public void setGift_name(String gift_name)
	{
		this.gift_name = gift_name;
	}

	public void setGift_price(int gift_price)
	{
		this.gift_price = gift_price;
	}
	
	public void setGift_property(int gift_property)
	{
		this.gift_property = gift_property;
	}

	public void setGift_unit(String gift_unit)
	{
		this.gift_unit = gift_unit;
	}

	public void setpId(int pId)
	{
		this.pId = pId;
	}
	
	
}
