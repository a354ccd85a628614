/*
 * Adds a long point value to InfoCharts, with VAR_UPOINT holding the key text for it.
 */
package cn.valratia.info;

public class InfoChartsGift extends InfoCharts {

	public static final String VAR_UPOINT = "point";
	
	private long uPoint;

	public long getuPoint() {
		return uPoint;
	}

	public void setuPoint(long uPoint) {
		this.uPoint = uPoint;
	}

}
