/*
 * Message keeping the raw extra-data array as given. getNum and toString(String, Context) each
 * read every element's times value and pick the first one of at least 10, storing it in multiple.
 * getMultiple returns 0 until one of those calls finds such a value, and keeps the last value
 * found after that.
 */
package cn.valratia.info;

import android.content.Context;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.util.ArrayList;

import norvitec.info.awardExtraData;

public class InfoAwardNotify extends InfoMsgBase {
	private long ai64UserID;
	private int aiGiftID;
	private String apszUserName;
	private int aiMaxTimes;
	private Object[] apExtraDataArray;
	
	public InfoAwardNotify(long ai64UserID, int aiGiftID,
			Object[] apExtraDataArray, String apszUserName, int aiMaxTimes) {
		super();
		this.ai64UserID = ai64UserID;
		this.aiGiftID = aiGiftID;
		this.apExtraDataArray = apExtraDataArray;
		this.apszUserName = apszUserName;
		this.aiMaxTimes = aiMaxTimes;
	}

	/**
	 * 解析奖项
	 * 
	 * @param apExtraDataArray
	 * @return
	 */
	private ArrayList<Integer> parseAwardPropNotify(Object[] apExtraDataArray) {//只返回倍数
		ArrayList<Integer> list=new ArrayList<Integer>();
		int times = 0;
		for (Object o : apExtraDataArray) {
			times = ((awardExtraData) o).getM_nTimes();
			list.add(times);
		}
		return list;
	}
	
	public long getAi64UserID() {
		return ai64UserID;
	}

	public int getAiGiftID() {
		return aiGiftID;
	}
	
	public int getAiMaxTimes() {
		return aiMaxTimes;
	}

	public Object[] getApExtraDataArray() {
		return apExtraDataArray;
	}

	public String getApszUserName() {
		return apszUserName;
	}

	public int getMultiple() {
		return multiple;
	}

    private int multiple;
	/**
	 * Returns the first times value of 10 or more, so [3, 12, 50] gives 12; if none qualifies it
	 * returns 0 and multiple is left unchanged.
	 */
	public int getNum(){
		ArrayList<Integer> list=parseAwardPropNotify(apExtraDataArray);
		int num=0;
		for(int i:list){
			if(i>=10){
				multiple=i;
				num=i;
				break;
			}
		}	
		return num;
	}
	public void setAi64UserID(long ai64UserID) {
		this.ai64UserID = ai64UserID;
	}

	public void setAiGiftID(int aiGiftID) {
		this.aiGiftID = aiGiftID;
	}

	public void setAiMaxTimes(int aiMaxTimes) {
		this.aiMaxTimes = aiMaxTimes;
	}

	public void setApExtraDataArray(Object[] apExtraDataArray) {
		this.apExtraDataArray = apExtraDataArray;
	}

	public void setApszUserName(String apszUserName) {
		this.apszUserName = apszUserName;
	}

	
	/**
	 * Joins resource texts around the user name and giftName, then appends only the first times
	 * value of 10 or more with the ci text; if none qualifies, the text ends after the zhongle
	 * string.
	 */
	public String toString(String giftName,Context mContext) {
		StringBuffer sb = new StringBuffer();
		String text=mContext.getResources().getString(R.string.gongxi)+apszUserName+mContext.getResources().getString(R.string.songchu)+giftName+mContext.getResources().getString(R.string.zhongle);
		sb.append(text);
		ArrayList<Integer> list=parseAwardPropNotify(apExtraDataArray);
		for(int time:list){
			if(time>=10){
				sb.append(time);
				sb.append(mContext.getResources().getString(R.string.ci));
				multiple=time;
				break;
			}
		} 
		return sb.toString();		
	}
	
}
