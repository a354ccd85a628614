/*
 * Holds a single record's seven strings (code, bid, nick, content, pnum, cnum, ispraised), each
 * with a VAR_ constant whose value spells the same key. toString renders all seven on one line.
 */
package cn.valratia.info;

public class InfoStageSpaceLogDetailContent {
	/*
	 * bid:日志id code:0成功
	 */
	public static final String VAR_ISPRAISED="ispraised";
	public static final String VAR_CODE="code";
	public static final String VAR_BID="bid";
	public static final String VAR_NICK="nick";
	public static final String VAR_CONTENT="content";
	public static final String VAR_PNUM="pnum";
	public static final String VAR_CNUM="cnum";
	private String bid;
	private String nick;
	private String content;
	private String pnum;
	private String cnum;
	/**
	 * ispraised, pnum and cnum stay strings, so any flag test or counting must parse them. A null
	 * here prints as "null" in toString.
	 */
	private String ispraised;
	private String code;
	
	public String getBid() {
		return bid;
	}
	public String getCnum() {
		return cnum;
	}
	public String getCode() {
		return code;
	}
	public String getContent() {
		return content;
	}
	public String getIspraised() {
		return ispraised;
	}
	public String getNick() {
		return nick;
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
	public void setContent(String content) {
		this.content = content;
	}
	public void setIspraised(String ispraised) {
		this.ispraised = ispraised;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
	/**
	 * Prints the fields in a fixed order starting with code. For example, code "0" and bid "12"
	 * give "InfoStageSpaceLogDetailContent [code=0, bid=12, ..." with the remaining fields
	 * following.
	 */
	@Override
	public String toString() {
		return "InfoStageSpaceLogDetailContent [code=" + code + ", bid=" + bid
				+ ", nick=" + nick + ", content=" + content + ", pnum=" + pnum
				+ ", cnum=" + cnum + ", ispraised=" + ispraised + "]";
	}
	
	

}
