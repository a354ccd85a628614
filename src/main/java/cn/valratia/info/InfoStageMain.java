/*
 * Pairs a period string with a list of InfoStageMainItem entries. The list is null until set, and
 * the same object is stored and returned.
 */
package cn.valratia.info;

import java.util.ArrayList;

public class InfoStageMain
{

	public static final String VAR_PERIOD = "period";
	
	private String period;//期数

	private ArrayList<InfoStageMainItem> stageMainItemList;//玫瑰详情表

	public String getPeriod()
	{
		return period;
	}

	public ArrayList<InfoStageMainItem> getStageMainItemList()
	{
		return stageMainItemList;
	}

	public void setPeriod(String period)
	{
		this.period = period;
	}

	public void setStageMainItemList(ArrayList<InfoStageMainItem> stageMainItemList)
	{
		this.stageMainItemList = stageMainItemList;
	}

	@Override
	public String toString()
	{
		// Each item prints through its own toString, which InfoStageMainItem does not override.
		return "InfoStageMain [period=" + period + ", stageMainItemList=" + stageMainItemList + "]";
	}
	

}
