/*
 * Carries code and sid strings, both keyed by VAR_ constants, plus a list of
 * InfoStageSpaceTaPhotoItem entries that has no key.
 */
package cn.valratia.info;

import java.util.List;

public class InfoStageSpaceTaPhoto {
	
	public static final String VAR_SID="sid";
	public static final String VAR_CODE="code";
	
	/*code:0请求成功
	 * sid:展示人id
	 */
	private String code;
	private String sid;
	/**
	 * Stored by reference and null until setSpaceTaPhotoItemsList runs, so callers must check for
	 * null before iterating.
	 */
	private List<InfoStageSpaceTaPhotoItem> spaceTaPhotoItemsList;
	public String getCode() {
		return code;
	}
	public String getSid() {
		return sid;
	}
	public List<InfoStageSpaceTaPhotoItem> getSpaceTaPhotoItemsList() {
		return spaceTaPhotoItemsList;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setSpaceTaPhotoItemsList(
			List<InfoStageSpaceTaPhotoItem> spaceTaPhotoItemsList) {
		this.spaceTaPhotoItemsList = spaceTaPhotoItemsList;
	}
	
}
