/*
 * Holds one user response: a boolean result, the ecode and msg strings, nick_nm, mbyGrade,
 * dest_id, and a list of InfoUserType entries, each carrying service_type, user_level and
 * grow_value. The outer object and the nested class are plain holders filled through setters, with
 * no parsing or checks.
 */
package cn.valratia.info;

import java.util.ArrayList;

public class InfoUserJson {
    private static final String TAG="InfoUserJson";
    /**
     * Defaults to false before setResult, so an unfilled object reads as a failed result.
     */
    private boolean result;
    private String  ecode;

    private String  msg;
    private String  nick_nm;
    private String  mbyGrade;
    private String  dest_id;

    /**
     * Null until setInfoUserTypes. The given ArrayList is kept by reference, so the setter's
     * caller and getInfoUserTypes share one list.
     */
    private ArrayList<InfoUserType> infoUserTypes;

    /**
     * Static nested, so entries can be created without an InfoUserJson instance. user_level and
     * grow_value are strings and must be parsed before they can be compared as numbers.
     */
    public static class InfoUserType {
        private String service_type;
        private String user_level;
        private String grow_value;

        public String getGrow_value() {
            return grow_value;
        }

        public String getService_type() {
            return service_type;
        }

        public String getUser_level() {
            return user_level;
        }

        public void setGrow_value(String grow_value) {
            this.grow_value = grow_value;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
        }

        public void setUser_level(String user_level) {
            this.user_level = user_level;
        }
    }

    public String getDest_id() {
        return dest_id;
    }

    public String getEcode() {
        return ecode;
    }

    public ArrayList<InfoUserType> getInfoUserTypes() {
        return infoUserTypes;
    }

    public String getMbyGrade() {
        return mbyGrade;
    }

    public String getMsg() {
        return msg;
    }

    public String getNick_nm() {
        return nick_nm;
    }

    public boolean isResult() {
        return result;
    }

    public void setDest_id(String dest_id) {
        this.dest_id = dest_id;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setInfoUserTypes(ArrayList<InfoUserType> infoUserTypes) {
        this.infoUserTypes = infoUserTypes;
    }

    public void setMbyGrade(String mbyGrade) {
        this.mbyGrade = mbyGrade;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNick_nm(String nick_nm) {
        this.nick_nm = nick_nm;
    }

    public void setResult(boolean result) {
        this.result = result;
    }





}
