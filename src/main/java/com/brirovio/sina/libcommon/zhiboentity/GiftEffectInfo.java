/*
 * Reusable holder for one gift animation. The constructor calls Init, which resets all nine fields
 * and empties alCount so an instance can be recycled.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.util.ArrayList;

public class GiftEffectInfo{
	public enum TYPE{NO,TRANS,SCALE,SCALE_END,ALPAH};
	public GiftEffectInfo(){
		Init();
	}
	public void Init(){
		luid = 0;
		lDesUid = 0;
		igid = 0;
		icount = 0;
		itotal = 0;
		ictrl = 0;
		type = TYPE.NO;
		destName = "";
		alCount.clear();
	}
	//礼物效果 动画效果
	public long luid;
	public long lDesUid;
	public int igid;
	public int icount;
	public int ictrl;
	public int itotal;
	public TYPE type;
	public String destName;
	
	/**
	 * Created where it is declared, before the constructor runs, so Init's clear never sees null.
	 */
	public ArrayList<Integer> alCount = new ArrayList<Integer>();
}
