/*
 * A holder with public fields for fund and online counts plus two int flags; it has no logic.
 */
package cn.valratia.info;

public class InfoWage {

	public long total_room_fund;
	public long can_receive_fund;
	public long today_online;
	public long yesterday_online;
	public long today_new_fund;
	public long today_may_receive;

	public int is_wage;

	public int is_receive;
}
