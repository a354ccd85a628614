package cn.valratia.info;

import java.util.List;

/**
 * Personal dynamic response: code, nick and sid as Strings, plus a list of
 * InfoStageSpacePersonalDynamicItem that has no VAR_ constant.
 */
public class InfoStageSpacePersonalDynamic {
	public static final String VAR_CODE="code";
	public static final String VAR_NICK="nick";
	public static final String VAR_SID="sid";
	
	private String code;
	private List<InfoStageSpacePersonalDynamicItem> list;
	private String nick;
	private String sid;
	
	public String getCode() {
		return code;
	}
	public List<InfoStageSpacePersonalDynamicItem> getList() {
		return list;
	}
	public String getNick() {
		return nick;
	}
	public String getSid() {
		return sid;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Keeps the caller's list reference without copying; getList returns null until this runs.
	 */
	public void setList(List<InfoStageSpacePersonalDynamicItem> list) {
		this.list = list;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	

}
