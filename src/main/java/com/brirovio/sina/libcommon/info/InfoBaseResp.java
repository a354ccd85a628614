/*
 * Copies the error code from an OpenSDK BaseResp into a serializable holder. For an authorization
 * response it also copies code and state. country and lang are never assigned.
 */
package com.brirovio.sina.libcommon.info;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.Serializable;

/**
 * 微信登录返回结果
 */
public class InfoBaseResp implements Serializable {
	private int errCode;
	private String country;
	private String state;
	private String lang;
	private String code;
	public InfoBaseResp(BaseResp resp){
		errCode=resp.errCode;
		// Other response types leave code and state null.
		if(resp instanceof SendAuth.Resp){
			code=((SendAuth.Resp)resp).code;
			state=((SendAuth.Resp)resp).state;
		}
	}
	public int getErrCode() {
		return errCode;
	}

	public String getState() {
		return state;
	}

	public String getCode() {
		return code;
	}
}
