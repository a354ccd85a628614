/*
 * Groups the code, bid, pnum and cnum strings with a list of InfoStageSpaceLogDetailItem entries.
 * The four VAR_ constants name keys matching those string fields, while the list has no key of its
 * own.
 */
package cn.valratia.info;

import java.util.List;

public class InfoStageSpaceLogDetail {
	
	public static final String VAR_CODE="code";
	public static final String VAR_BID="bid";
	public static final String VAR_PNUM="pnum";
	public static final String VAR_CNUM="cnum";
	
	private String code;
	private String bid;
	private String pnum;
	private String cnum;
	
	/**
	 * Null until setList. The caller's list is stored, not copied, so later changes to it show
	 * here.
	 */
	private List<InfoStageSpaceLogDetailItem> list;
	
	public String getBid() {
		return bid;
	}
	public String getCnum() {
		return cnum;
	}
	public String getCode() {
		return code;
	}
	public List<InfoStageSpaceLogDetailItem> getList() {
		return list;
	}
	public String getPnum() {
		return pnum;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public void setCnum(String cnum) {
		this.cnum = cnum;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setList(List<InfoStageSpaceLogDetailItem> list) {
		this.list = list;
	}
	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
	
	

}
