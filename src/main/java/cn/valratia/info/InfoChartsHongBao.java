/*
 * Adds a long coin value to InfoCharts, with VAR_COIN as its key text and two chart-type strings,
 * room and rich.
 */
package cn.valratia.info;

public class InfoChartsHongBao extends InfoCharts {

	public static final String VAR_COIN = "coin";

	/**
	 * 排行榜类型
	 */
	public static final String TYPE_HOANGBAO_ROOM = "room";
	public static final String TYPE_HOANGBAO_RICH = "rich";

	private long uCoin;

	public long getuCoin() {
		return uCoin;
	}

	public void setuCoin(long uCoin) {
		this.uCoin = uCoin;
	}

}
