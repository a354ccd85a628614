/*
 * Pairs a code and a sid string with a list of InfoStageSpaceMyAttentionItem entries; only code
 * and sid have VAR_ keys.
 */
package cn.valratia.info;

import java.util.List;

public class InfoStageSpaceMyAttention {
	
	
	public static final String VAR_CODE="code";
	public static final String VAR_SID="sid";
	/**
	 * Null until set, and held by reference, so edits to the passed list appear here.
	 */
	private List<InfoStageSpaceMyAttentionItem> myAttentionItems;

	private String code;
	private String sid;
	public String getCode() {
		return code;
	}
	
	
	public List<InfoStageSpaceMyAttentionItem> getMyAttentionItems() {
		return myAttentionItems;
	}


	public String getSid() {
		return sid;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public void setMyAttentionItems(
			List<InfoStageSpaceMyAttentionItem> myAttentionItems) {
		this.myAttentionItems = myAttentionItems;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	

}
