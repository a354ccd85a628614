package com.brirovio.sina.libcommon.info;

import java.io.Serializable;

/**
 * Every field is a String, matching the quoted values in the sample below.
 */
public class DanmuMoney implements Serializable{
	/*
	 * 
"price":"5",   //价格
"c_type":"-1",  //类型
"gift_name":"灌水", //名称
"g_id":"5", //礼物id
	 */
	public String price;
	public String c_type;
	public String gift_name;
	public String g_id;
	public DanmuMoney(){}
}
