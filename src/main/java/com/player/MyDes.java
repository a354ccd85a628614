/*
 * Java wrapper over native DES routines in the DesCodec library; the two helpers forward to the
 * native encode and decode calls.
 */
package com.player;

public class MyDes {
	
	//加载DES C部分动态链接库
	static{
		System.loadLibrary("DesCodec");
	}

	public native int DesDecode(byte[] Text,int textlen,	byte[] Cipher,byte[]key, int keylen);
	public native int DesEncode(byte[] Text,int textlen,	byte[] Cipher,byte[] key, int keylen);
	public native int Test();
	
	public int MyDes_Decode(byte[] Text,int textlen,	byte[] key){
		// the same buffer is passed as source and destination
		return DesDecode(Text,textlen,	Text,key, 0);
	}
	public int MyDes_Encode(byte[] Text,int textlen,	byte[] Cipher,byte[] key, int keylen){
		return DesEncode(Text,textlen,	Cipher,key, keylen);
	}
	
}
