/*
 * Reads the server address and screen direction out of the JSON text of a scanned QR code.
 */
package com.brirovio.sina.game.liveassistant.main.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RQCodeBean {

	private String httpIp;
	private String httpHost;
	private int direction;

	public String getHttpIp() {
		return httpIp;
	}

	/**
	 * 解析扫描二维码成功返回的json字符串
	 */
    public boolean parseJson(String jsonStr) {
        boolean isOk = true;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            // HTTP_IP and HTTP_HOST are required: if either is missing the call throws, parseJson
            // returns false, and any field already read keeps its new value.
            httpIp = jsonObj.getString("HTTP_IP");
            httpHost = jsonObj.getString("HTTP_HOST");
            // DIRECTION is optional and falls back to 1.
            direction = jsonObj.optInt("DIRECTION", 1);
        } catch (JSONException e) {
            isOk = false;
            e.printStackTrace();
        }
        return isOk;
    }

	public String getHttpHost() {
		return httpHost;
	}

	public int getDirection() {
		return this.direction;
	}

}
