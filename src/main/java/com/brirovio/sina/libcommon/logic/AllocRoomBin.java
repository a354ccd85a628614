/*
 * Requests a live room from an allocation server over HTTP and turns the JSON reply into a room id
 * plus candidate server addresses. setRequest must run first: buildUrl turns its request object
 * into URL-encoded JSON appended as the info query value, and allocRoom resets the shared retry
 * counter and sends the request through WebClient. Each reply is parsed into one reused
 * alloc_room_rs. A non-zero ret or a malformed body resends the request until the retry limit and
 * then calls onFailure, while a good reply goes to onSuccess, where pickIp can choose one
 * CRSIPAddr.
 */
package com.brirovio.sina.libcommon.logic;

import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.WebClient;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllocRoomBin {

    /**
     * The host replaces %s, and the URL-encoded request JSON is appended directly after "info=".
     */
    private static String allocUrlFormat = "http://%s/cgi-bin/allocate_room.fcgi?info=";

    private alloc_room_rs roomResponse = null;
    private alloc_room_rq roomRequest = null;

    /**
     * Static, so one counter is shared by every AllocRoomBin; allocRoom resets it to 0 before each
     * new allocation.
     */
    static int retryCount = 0;

    public static class CRSIPAddr {
        private String ip;
        private short port;
        private short isp;
        private int property;

        public CRSIPAddr() {

        }

        public CRSIPAddr(String ip, short port, short isp, int property) {
            this.ip = ip;
            this.port = port;
            this.isp = isp;
            this.property = property;
        }

        public String getIp() {
            return ip;
        }

        /**
         * Fills all four fields from one JSON entry and returns false if any key is missing or not
         * a number; fields read before the failure keep their new values. isp and port are
         * narrowed by a cast, so values above 32767 come out negative, e.g. port 40000 reads as
         * -25536.
         */
        public boolean parseJson(JSONObject body) {
            boolean ret = false;
            try {
                ip = body.getString("ip");
                isp = (short)body.getInt("isp");
                port = (short)body.getInt("port");
                property = body.getInt("property");

                ret = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        public short getPort() {
            return port;
        }

        public short getIsp() {
            return isp;
        }
    }

    /**
     * Parsed allocation reply: the anchor, the room and the servers that can carry it.
     */
    public static class alloc_room_rs {
        private long anchorId;
        private int roomId;

        private ArrayList<CRSIPAddr> ips;
        private int retCode;

        public alloc_room_rs() {}

        /**
         * Builds the same shape from anchor data already at hand instead of from JSON; retCode
         * stays 0.
         */
        public alloc_room_rs(ZhuboInfo.AnchorInfo info) {
            this.anchorId = info.id;
            this.roomId = info.roomid;

            ips = new ArrayList<CRSIPAddr>();

            for (ZhuboInfo.AnchorInfo.RoomIp ip : info.ip) {
                CRSIPAddr addr = new CRSIPAddr(ip.ip, ip.port, ip.isp, ip.property);
                ips.add(addr);
            }
        }

        /**
         * Maps the server's known negative codes to a readable description for the log; any other
         * code gives an empty string.
         */
        private String describeError(int errCode) {
            String errDesc = "";
            switch (errCode) {
                case -1: {
                    errDesc = "字段解析错误";
                }
                break;

                case -2: {
                    errDesc = "token认证失败";
                }
                break;

                case -3: {
                    errDesc = "分配房间失败";
                 }
                break;

                case -100: {
                    errDesc = "调用方式错误";
                }
                break;
            }

            return errDesc;
        }

        public int getIpCount() {
            return ips.size();
        }

        /**
         * Returns false if anchorid, roomid or the ip array is missing, or if an array element is
         * not an object. Entries whose fields fail to parse are only logged and skipped, so
         * success can still leave ips shorter than the array, or empty.
         */
        public boolean parseBody(JSONObject body) {
            boolean ret = true;
            try {
                anchorId = body.getLong("anchorid");
                roomId = body.getInt("roomid");

                JSONArray array = body.getJSONArray("ip");
                // A fresh list on each parse, so a response object reused across retries keeps no
                // addresses from an earlier reply.
                ips = new ArrayList<CRSIPAddr>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject avs = array.getJSONObject(i);
                    CRSIPAddr addr = new CRSIPAddr();
                    boolean ipret = addr.parseJson(avs);

                    if (ipret == true) {
                        ips.add(addr);
                    }
                    else {
                        UtilLog.info("AllocRoomBin", String.format("parse avs ip failed %d", i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        /**
         * Precondition: ips holds at least one address, since the fallback reads index 0.
         */
        public CRSIPAddr pickIp() {
            CRSIPAddr availableIp = null;
            for (CRSIPAddr addr : ips) {
                // The first address whose isp equals SNetworkInfo's getRefreshInterval() value is
                // taken; if none matches, the first address in the list is used.
                if (addr.getIsp() == SNetworkInfo.getInstance().getRefreshInterval()) {
                    availableIp = addr;
                    break;
                }
            }

            if (availableIp == null) {
                availableIp = ips.get(0);
            }
            return availableIp;
        }

        /**
         * Body fields are parsed only when ret is 0. A non-zero ret is logged with its description
         * and returns false, which requestRoom treats as a reason to resend.
         */
        public boolean parseResponse(JSONObject rsBody) {
            boolean ret = true;
            try {
                retCode = rsBody.getInt("ret");
                ret = retCode == 0 ? true : false;
                if (ret) {
                    ret = parseBody(rsBody);
                }
                else {
                    UtilLog.info("AllocRoomBin", String.format("return error %s", describeError(retCode)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        public long getAnchorId() {
            return anchorId;
        }

        public int getRoomId() {
            return roomId;
        }

        /**
         * Equality looks only at anchorId and roomId; the address list and retCode are ignored.
         */
        public boolean equals(Object obj) {
            alloc_room_rs other = (alloc_room_rs) obj;
            return other.anchorId == this.anchorId && other.roomId == this.roomId;
        }
    }

    /**
     * Non-static inner class, so it is created through an AllocRoomBin instance, which setRequest
     * does.
     */
    public class alloc_room_rq {
        private long anchorId;
        private String anchorName;
        private String anchorTitle;
        private int   photoNum;
        private String position;
        private String token;


        public alloc_room_rq(long anchorId, String anchorName, int photo, String title, String position, String token) {
            this.anchorId = anchorId;
            this.anchorName = anchorName;
            this.anchorTitle = title;
            this.position = position;
            this.token = token;
            this.photoNum = photo;
        }

        /**
         * Serializes the fields to JSON and URL-encodes it in UTF-8 so it can sit as a query value
         * (a space becomes "+"). On either exception the result is an empty string, leaving the
         * URL ending at "info=".
         */
        public String toEncodedJson() {
            String ret = "";

            JSONObject body = new JSONObject();
            try {
                body.put("anchorid", anchorId);
                body.put("anchorname", anchorName);
                body.put("anchortitle", anchorTitle);
                body.put("positon", position);
                body.put("token", token);
                body.put("photonum", photoNum);

                String json = body.toString();
                String encodedJson = URLEncoder.encode(json, "utf-8");
                ret = encodedJson;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return ret;
        }

    }

    /**
     * Always returns true; the outcome arrives only through the listener.
     */
    private boolean requestRoom(final ILisnter listner) {
        String epgServerIp = "external.live.example:2080";
        String url = buildUrl(epgServerIp, roomRequest);
        WebClient client = new WebClient();

        client.execute(url, new WebClient.Params(), false, new WebClient.URLListner() {

            @Override
            public void onRequestSucceeded(Call call, String response) {
                try {
                    UtilLog.info("AllocRoomBin", response);
                    JSONObject obj = new JSONObject(response);
                    // One response object is created on the first reply and reused by every later
                    // attempt on this instance.
                    if (roomResponse == null) {
                        roomResponse = new alloc_room_rs();
                    }

                    if (roomResponse.parseResponse(obj)) {
                        listner.onSuccess(roomResponse);
                    } else {
                        // Trace from allocRoom: failed replies at counts 0, 1 and 2 each resend
                        // and then bump the count, so the fourth failed reply, at count 3, ends in
                        // onFailure, for four requests in all. The resend is issued before the
                        // increment.
                        if (retryCount >= 3) {
                            listner.onFailure();
                        }
                        else {
                            requestRoom(listner);
                            retryCount++;
                        }
                    }
                } catch (JSONException e) {
                    // Unparsable reply text here, and transport errors below, fail at once without
                    // a resend.
                    UtilLog.info("AllocRoomBin", e.toString());
                    listner.onFailure();
                }
            }

            @Override
            public void onRequestFailed(Call call, IOException e) {
                UtilLog.info("AllocRoomBin", " e:"+e.toString());
                listner.onFailure();
            }
        });
        return true;
    }

    /**
     * roomRequest must be non-null, so setRequest has to run before allocRoom.
     */
    public String buildUrl(String host, alloc_room_rq roomRequest) {
        String baseUrl = String.format(allocUrlFormat, host);
        String url = baseUrl + roomRequest.toEncodedJson();

        // the query carries the token, so only the base url is logged
        UtilLog.info("AllocRoomBin", String.format("Cur get room info url is %s", baseUrl));

        return url;
    }

    public void setRequest(long userId, String userName, int photoNum, String anchorTitle, String position, String token) {
        this.roomRequest = new alloc_room_rq(userId, userName, photoNum, anchorTitle, position, token);
    }

    /**
     * Entry point; the result comes back later through listner rather than from this call.
     */
    public void allocRoom(final ILisnter listner) {
        this.retryCount = 0;
        requestRoom(listner);
    }

    public interface ILisnter {
        void onSuccess(alloc_room_rs obj);
        void onFailure();
    }

}
