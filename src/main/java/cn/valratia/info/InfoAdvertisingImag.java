/*
 * Holds one advertising-image record as six String fields, each with a getter and a setter, plus a
 * toString that prints all six. TABLE_NAME and the six VAR_ constants are string keys whose text
 * matches the field names one for one, so other code can name each field through this class. Every
 * field stays null until its setter is called.
 */
package cn.valratia.info;

/**
 * 广告启动图实体类
 */
public class InfoAdvertisingImag {
	public static final String TABLE_NAME = "advertising";

	/**
	 * Each VAR_ value equals its field's name exactly, so renaming a field without its key breaks
	 * that match.
	 */
	public static final String VAR_logourl = "logourl";
	public static final String VAR_updatetime = "updatetime";
	public static final String VAR_siteUrlMd5 = "siteUrlMd5";
	public static final String VAR_clicklink = "clicklink";
	public static final String VAR_method = "method";
	public static final String VAR_status = "status";

	/** logo图片地址 */
	private String logourl;// 图片地址
	/** 创建时间 */
	private String updatetime;// 创建
	/** 图片地址转换唯一id */
	private String siteUrlMd5;// 图片
	/** 点击地址 */
	private String clicklink;// 点击地址
	/** 跳转类型 */
	private String method;// 类型
	/** 是否展示 */
	private String status;// 是否展示

	public String getClicklink() {
		return clicklink;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getMethod() {
		return method;
	}

	public String getSiteUrlMd5() {
		return siteUrlMd5;
	}

	public String getStatus() {
		return status;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setClicklink(String clicklink) {
		this.clicklink = clicklink;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setSiteUrlMd5(String siteUrlMd5) {
		this.siteUrlMd5 = siteUrlMd5;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	@Override
	public String toString() {
		return "InfoAdvertisingImag [logourl=" + logourl + ", updatetime="
				+ updatetime + ", siteUrlMd5=" + siteUrlMd5 + ", clicklink="
				+ clicklink + ", method=" + method + ", status=" + status + "]";
	}
}
