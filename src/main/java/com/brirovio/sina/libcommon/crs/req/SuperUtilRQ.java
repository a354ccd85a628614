/*
 * Builds the JSON text for message 5695, where the type chosen at construction picks the one
 * builder that produces output. Type 6 yields a type-7 list of resolved addresses, type 1 a type-2
 * pull url, and type 3 a type-4 device report. Each builder returns an empty string when the type
 * does not match or building fails. The emitted types 7, 2 and 4 are the ones SuperUtilRS.parse
 * reads back.
 */
package com.brirovio.sina.libcommon.crs.req;

import com.brirovio.sina.libcommon.crs.CRSBase;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * crs工具请求，按type生成对应的json
 */
public class SuperUtilRQ extends CRSBase {
    public static final int CRS_MSG = 5695;
    private long suid;
    private long duid;
    private long tuid;
    private int type;
    private String url;

    /**
     * Each constructor sets only its listed fields: url comes only from the second and tuid only
     * from the third, and the others stay 0 or null.
     */
    public SuperUtilRQ(long suid, long duid, int type) {
        this.suid = suid;
        this.duid = duid;
        this.type = type;
    }

    public SuperUtilRQ(long suid, long duid, int type, String url) {
        this.suid = suid;
        this.duid = duid;
        this.type = type;
        this.url = url;
    }

    public SuperUtilRQ(long suid, long duid, long tuid, int type) {
        this.suid = suid;
        this.duid = duid;
        this.tuid = tuid;
        this.type = type;
    }

    /**
     * nginx节点地址获取参数
     *
     * @param nodeIp nginx节点域名，解析出的ip列表转为json
     * @return json
     */
    public String onGetAnchorNodeList(String nodeIp) {
        if (this.type == 6) {
            JSONObject jsonSend = new JSONObject();
            try {
                jsonSend.put("suid", suid);
                jsonSend.put("duid", duid);
                // tuid takes the value of suid here, so the tuid field does not affect this
                // message.
                jsonSend.put("tuid", suid);
                jsonSend.put("type", 7);

                JSONArray jsonData = new JSONArray();
                // Resolves the host name and blocks until DNS answers; a name that cannot be
                // resolved throws UnknownHostException, which is caught below, so the method
                // returns an empty string.
                InetAddress[] ips = InetAddress.getAllByName(nodeIp);
                if (ips != null && ips.length > 0) {
                    for (int i = 0; i < ips.length; i++) {
                        jsonData.put(ips[i].getHostAddress());
                    }
                }
                jsonSend.put("data", jsonData);

                return jsonSend.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * @param pullUrl url拉流地址
     * @return json
     */
    public String onGetPullUrl(String pullUrl) {
        // Unlike the other builders, this reply carries only suid, url and type, with no duid or
        // tuid.
        if (this.type == 1) {
            JSONObject jsonSend = new JSONObject();
            try {
                jsonSend.put("suid", suid);
                jsonSend.put("url", pullUrl);
                jsonSend.put("type", 2);

                return jsonSend.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * @param roomip     当前链接nginx的ip
     * @param nettype    网络类型：wifi 3g 4g
     * @param appinfo    设备信息json
     * @param ngburl     nginx节点
     * @return json
     */
    public String onGetDeivceInfo(String roomip, String nettype, String appinfo, String ngburl) {
        if (this.type == 3) {
            JSONObject jsonSend = new JSONObject();
            try {
                jsonSend.put("suid", suid);
                jsonSend.put("duid", duid);
                jsonSend.put("tuid", tuid);
                jsonSend.put("type", 4);//设备信息回复
                // org.json drops a key put with a null value, so a null argument leaves that key
                // out and SuperUtilRS.parse then fails on getString for type 4.
                JSONObject jsonData = new JSONObject();
                jsonData.put("roomip", roomip);//链接的ip
                jsonData.put("nettype", nettype);//当前网络类型
                jsonData.put("appinfo", appinfo);//设备信息
                jsonData.put("ngburl", ngburl);//nginx节点

                jsonSend.put("data", jsonData);
                return jsonSend.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public long getDuid() {
        return duid;
    }

    public void setDuid(long duid) {
        this.duid = duid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public long getSuid() {
        return suid;
    }

    public void setSuid(long suid) {
        this.suid = suid;
    }


}
