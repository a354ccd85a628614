package cn.valratia.info;

/**
 * One row of a ranking chart; InfoChartsGift (points) and InfoChartsHongBao (coins) add the value
 * the chart is ranked by. Nothing reads the common part, so it holds nothing.
 */
public class InfoCharts {
}
