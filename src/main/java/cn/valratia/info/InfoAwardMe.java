/*
 * Message carrying a user id, gift id, user name and max-times count, plus a table the constructor
 * builds by summing times per multiple. getnum and toString(int, Context) both walk that table in
 * ascending multiple order and add multiple * times * evaluation for every entry to the local
 * user's valuesum, so each call adds again.
 */
package cn.valratia.info;

import android.content.Context;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoMsgBase;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.util.Map;
import java.util.TreeMap;

import norvitec.info.extraData;

public class InfoAwardMe extends InfoMsgBase {
	private long ai64UserID;
	private int aiGiftID;	
	private String apszUserName;
	private int aiMaxTimes;
	/**
	 * Keys are multiples and values the summed times; TreeMap keeps the keys ascending.
	 */
	TreeMap<Integer, Integer> map;

	public InfoAwardMe(long ai64UserID, int aiGiftID, Object[] apExtraDataArray,
			String apszUserName, int aiMaxTimes) {
		super();
		this.ai64UserID = ai64UserID;
		this.aiGiftID = aiGiftID;
		map = parseAwardProp(apExtraDataArray);
		this.apszUserName = apszUserName;
		this.aiMaxTimes = aiMaxTimes;
	}

	/**
	 * 解析奖项
	 * 
	 * @param apExtraDataArray
	 * @return 倍数到次数的映射
	 */
	private TreeMap<Integer, Integer> parseAwardProp(Object[] apExtraDataArray) {
		// Walks the array from last to first; because times for a repeated multiple are added,
		// order does not change the result: (2,3), (5,1), (2,4) give {2=7, 5=1}. An empty array
		// gives an empty map.
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
		int index = apExtraDataArray.length - 1;	
		extraData extra = null;	
		for (int i = index; i >= 0; i--) {
			extra = (extraData) apExtraDataArray[i];
			int miMultiple=extra.getMiMultiple();
			int miTimes=extra.getMiTimes();
			if (map.containsKey(miMultiple)) {
				map.put(miMultiple, map.get(miMultiple) + miTimes);
			} else {
				map.put(miMultiple, miTimes);
			}
		}
		return map;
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

	public String getApszUserName() {
		return apszUserName;
	}

	public TreeMap<Integer, Integer> getMap() {
		return map;
	}
    
	/**
	 * Returns the last entry visited, which is the highest multiple and its times, or {0, 0} for
	 * an empty map. With {2=7, 5=1} and evaluation 10 it adds 140 + 50 = 190.
	 */
	public int[] getnum(int evaluation){
		int[] last = new int[2];
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int multiple = Integer.parseInt(entry.getKey().toString());
            int times = Integer.parseInt(entry.getValue().toString());
            AppKernelManager.localUser.setValuesum(AppKernelManager.localUser.getValuesum() + multiple*times*evaluation);
            last[0]=multiple;
            last[1]=times;
        }
		return last;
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

	public void setApszUserName(String apszUserName) {
		this.apszUserName = apszUserName;
	}

	public void setMap(TreeMap<Integer, Integer> map) {
		this.map = map;
	}
	/**
	 * Builds the zhongjiang text, then for each entry the multiple, the bei text, the times, the
	 * ci text and a comma; calling both this and getnum for one message adds the amount twice.
	 */
	public String toString(int evaluation,Context mContext) {
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getResources().getString(R.string.zhongjiang));
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int multiple = Integer.parseInt(entry.getKey().toString());
            int times = Integer.parseInt(entry.getValue().toString());
            sb.append(multiple);
            sb.append(mContext.getResources().getString(R.string.bei));
            sb.append(times);
            sb.append(mContext.getResources().getString(R.string.ci)+",");
            AppKernelManager.localUser.setValuesum(AppKernelManager.localUser.getValuesum() + multiple*times*evaluation);
        }
		// Drops the comma after the last entry.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();		
	} 
	
}
