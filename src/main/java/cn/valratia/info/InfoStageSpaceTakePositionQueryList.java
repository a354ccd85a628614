/*
 * Stores eight values, seven as strings and result as a boolean, each named by a VAR_ constant
 * holding the matching key. Its members mirror InfoStageSpaceTakeOrAdd one for one, so both
 * classes must be kept aligned when a key changes.
 */
package cn.valratia.info;

/**
 * 排名查询
 * 打赏排名链接返回
 */
public class InfoStageSpaceTakePositionQueryList {
	/**
	 * VAR_UID's value is "user_id", the field's spelling, not "uid".
	 */
	public static final String VAR_UID = "user_id";
	public static final String VAR_TOP1 = "top1";
	public static final String VAR_AMOUNT = "amount";
	public static final String VAR_MSG = "msg";
	public static final String VAR_CUR = "cur";
	public static final String VAR_PERIOD = "period";
	public static final String VAR_DT = "dt";
	public static final String VAR_RESULT = "result";
	
	/**
	 * amount, cur, period and dt are text, so sorting or summing amounts requires parsing.
	 * Compared as strings, "10" sorts before "9".
	 */
	private String amount;
	private String msg;
	private String top1;
	private String user_id;
	private String cur;
	private String period;
	private String dt;
	/**
	 * A primitive, so it reads false until setResult is called.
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
