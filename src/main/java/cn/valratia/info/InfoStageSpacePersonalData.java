/*
 * Holds one record of twelve strings, from utype, nick and avatar through fans, pnum, signature
 * and code, with a VAR_ key for each field. Flag-like values such as isfollow, ispraised and
 * isspace, and count-like values such as fans and pnum, are all kept as text, so callers parse or
 * compare them themselves. Nothing is derived or checked here.
 */
package cn.valratia.info;

public class InfoStageSpacePersonalData {
	/**
	 * user参数对象
	 */
	public static final String VAR_UTYPE="utype";
	public static final String VAR_NICK="nick";
	/**
	 * Its value "avatar" matches the avatar field, but code must refer to it by the constant name
	 * VAR_AVATER.
	 */
	public static final String VAR_AVATER="avatar";
	public static final String VAR_RID="rid";
	public static final String VAR_SID="sid";
	public static final String VAR_ISFOLLOW="isfollow";
	public static final String VAR_FANS="fans";
	public static final String VAR_PNUM="pnum";
	public static final String VAR_ISPRAISED="ispraised";
	public static final String VAR_ISSPACE="isspace";
	public static final String VAR_SIGNATURE="signature";
	public static final String VAR_CODE="code";
	
	/**
	 * All fields start null. The class keeps no defaults and never checks that code or any flag
	 * holds an expected value.
	 */
	private String avatar;
	private String code;
	private String fans;
	private String isfollow;
	private String ispraised;
	private String isspace;
	private String nick;
	private String pnum;
	private String rid;
	private String sid;
	private String signature;
	private String utype;
	/**
	 * Getters hand back the stored string unchanged. For example, fans stored as "12" must be
	 * parsed to 12 before arithmetic, and Integer.parseInt on a null fans throws
	 * NumberFormatException.
	 */
	public String getAvatar() {
		return avatar;
	}
	public String getCode() {
		return code;
	}
	public String getFans() {
		return fans;
	}
	public String getIsfollow() {
		return isfollow;
	}
	public String getIspraised() {
		return ispraised;
	}
	public String getIsspace() {
		return isspace;
	}
	public String getNick() {
		return nick;
	}
	public String getPnum() {
		return pnum;
	}
	public String getRid() {
		return rid;
	}
	public String getSid() {
		return sid;
	}
	public String getSignature() {
		return signature;
	}
	public String getUtype() {
		return utype;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setFans(String fans) {
		this.fans = fans;
	}
	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}
	public void setIspraised(String ispraised) {
		this.ispraised = ispraised;
	}
	public void setIsspace(String isspace) {
		this.isspace = isspace;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setUtype(String utype) {
		this.utype = utype;
	}
	
	
}
