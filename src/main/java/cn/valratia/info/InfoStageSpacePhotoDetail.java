package cn.valratia.info;

import java.util.List;

/**
 * Photo detail response with the same shape as InfoStageSpaceLogDetail, but carrying aid where
 * that class carries bid.
 */
public class InfoStageSpacePhotoDetail {

	public static final String VAR_CODE="code";
	public static final String VAR_AID="aid";
	public static final String VAR_PNUM="pnum";
	public static final String VAR_CNUM="cnum";
	/*
	 * 	code:0成功；aid:相册id；
	 */
	private String code;
	private String aid;
	private String pnum;
	private String cnum;
	/**
	 * This list has no VAR_ constant. It is stored and returned by reference and is null until
	 * setList runs.
	 */
	private List<InfoStageSpacePhotoDetailItem> list;
	
	public String getAid() {
		return aid;
	}
	public String getCnum() {
		return cnum;
	}
	public String getCode() {
		return code;
	}
	public List<InfoStageSpacePhotoDetailItem> getList() {
		return list;
	}
	public String getPnum() {
		return pnum;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setCnum(String cnum) {
		this.cnum = cnum;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setList(List<InfoStageSpacePhotoDetailItem> list) {
		this.list = list;
	}
	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
	
	
	
	
	
}
