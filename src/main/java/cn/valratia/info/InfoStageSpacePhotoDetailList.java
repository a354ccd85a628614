package cn.valratia.info;

import java.util.List;

/**
 * Like InfoStageSpacePhotoDetail but without pnum and cnum; its list holds
 * InfoStageSpacePhotoDetailListItem.
 */
public class InfoStageSpacePhotoDetailList {

	public static final String VAR_CODE="code";
	public static final String VAR_AID="aid";
	
	
	/*
	 * 	code:0成功；aid:相册id；
	 */
	private String code;
	private String aid;
	
	private List<InfoStageSpacePhotoDetailListItem> list;
	
	public String getAid() {
		return aid;
	}
	public String getCode() {
		return code;
	}
	public List<InfoStageSpacePhotoDetailListItem> getList() {
		return list;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Stores the given reference; no copy is made.
	 */
	public void setList(List<InfoStageSpacePhotoDetailListItem> list) {
		this.list = list;
	}
	
	
}
