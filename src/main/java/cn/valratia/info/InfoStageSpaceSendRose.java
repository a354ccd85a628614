/*
 * Holds one outcome as a boolean result, a msg, and two pairs of strings: f_user with f_remain,
 * and t_user with t_remain. Each value is keyed by a VAR_ constant of the same spelling.
 */
package cn.valratia.info;

public class InfoStageSpaceSendRose {
	public static final String VAR_RESULT="result";
	public static final String VAR_MSG="msg";
	public static final String VAR_F_REMAIN="f_remain";
	public static final String VAR_F_USER="f_user";
	public static final String VAR_T_REMAIN="t_remain";
	public static final String VAR_T_USER="t_user";
	/**
	 * result is a primitive, so before setResult it reads false through isResult. A missing value
	 * therefore looks like failure rather than null.
	 */
	private boolean result;
	private String msg;
	private String f_remain;
	private String f_user;
	private String t_remain;
	private String t_user;
	public String getF_remain() {
		return f_remain;
	}
	public String getF_user() {
		return f_user;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public String getT_remain() {
		return t_remain;
	}
	public String getT_user() {
		return t_user;
	}
	public boolean isResult() {
		return result;
	}
	public void setF_remain(String f_remain) {
		this.f_remain = f_remain;
	}
	public void setF_user(String f_user) {
		this.f_user = f_user;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	public void setT_remain(String t_remain) {
		this.t_remain = t_remain;
	}
	public void setT_user(String t_user) {
		this.t_user = t_user;
	}
	
}
