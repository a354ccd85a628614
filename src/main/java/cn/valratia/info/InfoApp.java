/*
 * Holds one game entry's name, picture address, id, sort value, intro and download address; its
 * natural ordering sorts ascending by asc.
 */
package cn.valratia.info;

public class InfoApp implements Comparable {
	/**
	 * 游戏名称
	 */
	private String app_name;
	/**
	 * 游戏图片地址
	 */
	private String pic_url;
	/**
	 * 游戏id
	 */
	private int id;
	/**
	 * 游戏排序 由低到高
	 */
	private int asc;
	/**
	 * 游戏介绍
	 */
	private String intro;
	/**
	 * 游戏下载地址
	 */
	private String down_url;

	/**
	 * Subtracts the asc values, so sorting puts asc 1 before asc 3 (1 - 3 = -2); passing anything
	 * other than an InfoApp throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		InfoApp app = (InfoApp) another;
		return this.asc - app.getAsc();
	}

	public String getApp_name() {
		return app_name;
	}

	public int getAsc() {
		return asc;
	}

	public String getDown_url() {
		return down_url;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setAsc(int asc) {
		this.asc = asc;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

}
