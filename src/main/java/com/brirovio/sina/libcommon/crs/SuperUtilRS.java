/*
 * Turns a JSON reply into a message with id 5695. It keeps the raw text and its integer "type",
 * and fills one result object by type: type 7 puts the strings of the "data" array into
 * result2.data, type 2 puts "url" into result1.url, and type 4 copies four strings from the "data"
 * object into result1.data. Any other type leaves result1 and result2 null. Parsing errors are
 * printed and swallowed, so parse always returns an object, and callers check getType and the null
 * results.
 */
package com.brirovio.sina.libcommon.crs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装json解析
 */
public class SuperUtilRS extends CRSBase {
    /**
     * Same id as SuperUtilRQ.CRS_MSG, so requests and their replies share one message id.
     */
    public static final int CRS_MSG = 5695;

    private int mType;
    private String json;

    public Result1 result1;
    public Result2 result2;

    /**
     * 用于创建对象时进行json解析
     */
    public static SuperUtilRS parse(String jsonString) {
        // Built before parsing so that a failure still returns an object; if the text is not JSON
        // or lacks "type", the setters below never run and the object keeps type 0 and a null
        // json.
        SuperUtilRS superUtilRS = new SuperUtilRS();
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            int type = jsonObj.getInt("type");
            superUtilRS.setType(type);
            superUtilRS.setJson(jsonString);

            switch (type) {
                case 7:
                    Result2 result2 = new Result2();
                    result2.type = type;
                    result2.data = new ArrayList<String>();
                    // getJSONArray throws when "data" is missing or is not an array, so such input
                    // jumps to the catch and result2 stays null.
                    if (jsonObj.getJSONArray("data") != null) {
                        for (int i = 0; i < jsonObj.getJSONArray("data").length(); i++) {
                            String nodeIp = (String) jsonObj.getJSONArray("data").get(i);
                            result2.data.add(nodeIp);
                        }
                    }
                    superUtilRS.result2 = result2;
                    break;
                case 2:
                    Result1 result1 = new Result1();
                    result1.type = type;
                    result1.url = jsonObj.getString("url");
                    superUtilRS.result1 = result1;
                    break;
                case 4:
                    Result1 result1_ = new Result1();
                    result1_.type = type;
                    // getJSONObject and each getString throw on a missing key, so a reply lacking
                    // any of the four fields leaves result1 null rather than partly filled.
                    if (jsonObj.getJSONObject("data") != null) {
                        JSONObject jsonData = jsonObj.getJSONObject("data");
                        Result1.ResultForUtil resultForUtil = new Result1.ResultForUtil();
                        resultForUtil.appinfo = jsonData.getString("appinfo");
                        resultForUtil.ngburl = jsonData.getString("ngburl");
                        resultForUtil.nettype = jsonData.getString("nettype");
                        resultForUtil.roomip = jsonData.getString("roomip");
                        result1_.data = resultForUtil;
                    }
                    superUtilRS.result1 = result1_;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return superUtilRS;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public static class Result1 {

        public static class ResultForUtil {
            // type=4
            public String appinfo;
            // type=4
            public String ngburl;
            // type=4
            public String nettype;
            // type=4
            public String roomip;
        }

        public long suid;
        public long duid;
        public int type;

        // type=2
        public String url;
        // type=4
        public ResultForUtil data;

    }

    public static class Result2 {
        public long suid;
        public long duid;
        public int type;
        public String url;
        //type=7
        public List<String> data;
    }

}
