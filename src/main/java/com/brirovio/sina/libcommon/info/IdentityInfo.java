/*
 * Serializable record of one identity entry: a numeric type, a second type, a level, and extra
 * string and long fields. Two helpers classify the entry by miType.
 */
package com.brirovio.sina.libcommon.info;

import java.io.Serializable;

public class IdentityInfo implements Serializable{
	public int miType;
	public int mvType;
	public int miLevel;
	public String miExData;
	public String mi64RemainTime;
	public long etime;
	public IdentityInfo(){}
	/**
	 * Maps miType to one bit: 9→1, 5→2, 61→4, 63→8, 62→16, and any other value gives 0. Each
	 * result is a distinct power of two, so results from several entries can be OR-ed into a mask
	 * without overlap.
	 */
	public int getTypePostion(){
		int typepostion=0;
		switch (miType) {
		case 9:
			typepostion=1;
			break;
		case 5:
			typepostion=2;
			break;
		case 61:
			typepostion=4;
			break;
		case 63:
			typepostion=8;
			break;
		case 62:
			typepostion=16;
		}
		return typepostion;
	}
	/**
	 * True only for the two types that getTypePostion maps to bits 1 and 2.
	 */
	public boolean isGuizu(){
		return miType==9||miType==5;
	}
	public int getMiType() {
		return miType;
	}
	public void setMiType(int miType) {
		this.miType = miType;
	}
	public int getMvType() {
		return mvType;
	}
	public void setMvType(int mvType) {
		this.mvType = mvType;
	}
	public int getMiLevel() {
		return miLevel;
	}
	public void setMiLevel(int miLevel) {
		this.miLevel = miLevel;
	}
	public String getMiExData() {
		return miExData;
	}
	public void setMiExData(String miExData) {
		this.miExData = miExData;
	}
}
