/*
 * Wraps a code and a sid string, each keyed by a VAR_ constant, around a list of
 * InfoStageSpaceVisitorsItem entries.
 */
package cn.valratia.info;

import java.util.List;

public class InfoStageSpaceVisitors {
	
	public static final String VAR_CODE="code";
	public static final String VAR_SID="sid";
	
	private String code;
	private String sid;
	/**
	 * Null until setList; getList returns the same list object that was set.
	 */
	private List<InfoStageSpaceVisitorsItem> list;
	
	public String getCode() {
		return code;
	}
	public List<InfoStageSpaceVisitorsItem> getList() {
		return list;
	}
	public String getSid() {
		return sid;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setList(List<InfoStageSpaceVisitorsItem> list) {
		this.list = list;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	

}
