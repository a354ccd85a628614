/*
 * Holds one message record as thirteen plain String properties, grouped by prefix: the message
 * itself (message_id, message, message_type, publish_dt), the user_* fields, the space_user_*
 * fields and the reply_uid* fields, each group with an id, nick and avatar. Each VAR_ constant's
 * value is spelled the same as one field, so code that fills or reads the object can match keys to
 * setters. Every field starts null and changes only through its setter, and nothing is validated,
 * parsed or linked between fields.
 */
package cn.valratia.info;

public class InfoStageSpaceLeaveMessageItem {
	/**
	 * The thirteen VAR_ keys match the thirteen fields one to one. Renaming a field without its
	 * key, or the reverse, breaks that pairing, and the class itself never checks it.
	 */
	public static final String VAR_MESSAGE_ID="message_id";
	public static final String VAR_SPACE_USER_NICK="space_user_nick";
	public static final String VAR_USER_ID="user_id";
	public static final String VAR_USER_NICK="user_nick";
	public static final String VAR_USER_AVATAR="user_avatar";
	public static final String VAR_SPACE_USER_ID="space_user_id";
	public static final String VAR_MESSAGE="message";
	public static final String VAR_MESSAGE_TYPE="message_type";
	public static final String VAR_REPLY_UID="reply_uid";
	public static final String VAR_REPLY_UID_NICK="reply_uid_nick";
	public static final String VAR_REPLY_UID_AVATAR="reply_uid_avatar";
	public static final String VAR_PUBLISH_DT="publish_dt";
	public static final String VAR_SPACE_USER_AVATAR="space_user_avatar";
	/**
	 * Fields stay null until set. publish_dt and message_type are kept as raw strings, so any date
	 * or type handling must parse them outside this class.
	 */
	private String message_id;
	private String message;
	private String message_type;
	private String reply_uid_nick;
	private String reply_uid_avatar;
	private String publish_dt;
	private String reply_uid;
	private String space_user_nick;
	private String user_id;
	private String user_nick;
	private String user_avatar;
	
	private String space_user_avatar;
	private String space_user_id;
	/**
	 * Getters return the stored reference as is, null included, so callers should check for null
	 * before use.
	 */
	public String getMessage() {
		return message;
	}
	public String getMessage_id() {
		return message_id;
	}
	public String getMessage_type() {
		return message_type;
	}
	public String getPublish_dt() {
		return publish_dt;
	}
	public String getReply_uid() {
		return reply_uid;
	}
	public String getReply_uid_avatar() {
		return reply_uid_avatar;
	}
	public String getReply_uid_nick() {
		return reply_uid_nick;
	}
	public String getSpace_user_avatar() {
		return space_user_avatar;
	}
	public String getSpace_user_id() {
		return space_user_id;
	}
	public String getSpace_user_nick() {
		return space_user_nick;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getUser_nick() {
		return user_nick;
	}
	/**
	 * Setters overwrite without checks, and passing null clears a field. Nothing ties, for
	 * example, reply_uid to reply_uid_nick, so callers must set related fields together.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public void setPublish_dt(String publish_dt) {
		this.publish_dt = publish_dt;
	}
	public void setReply_uid(String reply_uid) {
		this.reply_uid = reply_uid;
	}
	public void setReply_uid_avatar(String reply_uid_avatar) {
		this.reply_uid_avatar = reply_uid_avatar;
	}
	public void setReply_uid_nick(String reply_uid_nick) {
		this.reply_uid_nick = reply_uid_nick;
	}
	public void setSpace_user_avatar(String space_user_avatar) {
		this.space_user_avatar = space_user_avatar;
	}
	public void setSpace_user_id(String space_user_id) {
		this.space_user_id = space_user_id;
	}
	public void setSpace_user_nick(String space_user_nick) {
		this.space_user_nick = space_user_nick;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}
	
	
	

}
