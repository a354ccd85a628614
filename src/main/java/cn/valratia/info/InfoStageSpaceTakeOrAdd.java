/*
 * Holds eight values: msg, period, amount, dt, user_id, top1 and cur as strings, and result as a
 * boolean, each with a VAR_ key. It has the same keys and types as
 * InfoStageSpaceTakePositionQueryList, but the two classes share no code, so a change to one must
 * be repeated by hand in the other.
 */
package cn.valratia.info;

/**
 * 打赏类
 */
public class InfoStageSpaceTakeOrAdd {
	
	public static final String VAR_MSG = "msg";
	public static final String VAR_PERIOD = "period";
	public static final String VAR_AMOUNT = "amount";
	public static final String VAR_DT = "dt";
	/**
	 * Named VAR_UID, yet its value is "user_id", matching the user_id field rather than the
	 * constant's name.
	 */
	public static final String VAR_UID = "user_id";
	public static final String VAR_TOP1 = "top1";
	public static final String VAR_CUR = "cur";
	public static final String VAR_RESULT = "result";
	
	private String msg;
	private String period;
	private String amount;
	private String dt;
	private String user_id;
	private String top1;
	private String cur;
	/**
	 * A primitive flag that reads false until setResult runs, unlike the string fields, which
	 * default to null.
	 */
	private boolean result;
	public String getAmount() {
		return amount;
	}
	public String getCur() {
		return cur;
	}
	public String getDt() {
		return dt;
	}
	public String getMsg() {
		return msg;
	}
	public String getPeriod() {
		return period;
	}
	public String getTop1() {
		return top1;
	}
	public String getUser_id() {
		return user_id;
	}
	public boolean isResult() {
		return result;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setCur(String cur) {
		this.cur = cur;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public void setTop1(String top1) {
		this.top1 = top1;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	

}
