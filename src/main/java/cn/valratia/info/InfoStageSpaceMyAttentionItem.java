/*
 * Holds one entry of five strings (uid, nick, avatar, isspace and rid), each matched by a VAR_
 * constant of the same spelling. It does no work beyond storing them.
 */
package cn.valratia.info;

public class InfoStageSpaceMyAttentionItem {
	public static final String VAR_UID="uid";
	public static final String VAR_NICK="nick";
	public static final String VAR_AVATAR="avatar";
	public static final String VAR_ISSPACE="isspace";
	public static final String VAR_RID="rid";
	
	/**
	 * isspace is a string, not a boolean, so callers compare its text. Every field is null until
	 * its setter runs.
	 */
	private String avatar;
	private String isspace;
	private String nick;
	private String rid;
	private String uid;
	
	public String getAvatar() {
		return avatar;
	}
	public String getIsspace() {
		return isspace;
	}
	public String getNick() {
		return nick;
	}
	public String getRid() {
		return rid;
	}
	
	
	
	public String getUid() {
		return uid;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setIsspace(String isspace) {
		this.isspace = isspace;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
}
