/*
 * Holds a user-lookup result: result text, a numeric reason, photo settings, nickname and user id.
 * The constants give the key names for those values. Accessors only read and write fields, with no
 * checks.
 */
package cn.valratia.info;


public class IsHaveUser {
    /**
     * Key names only; nothing in this class reads or writes by them.
     */
    public final static String RESULT = "result";
    public final static String REASON = "reason";
    public final static String USE_SELFDEFINE_PHOTO = "use_selfdefine_photo";
    public final static String PHOTO_NUM = "photo_num";
    public final static String NICK_NM = "nick_nm";
    public final static String USER_ID = "user_id";

    private String result;
    private int reason;
    private int use_selfdefine_photo;
    private int photo_num;
    private String nick_nm;
    /**
     * An explicit 0, so a result whose id was never set reports user id 0.
     */
    private long user_id = 0;


    public String getNick_nm() {
        return nick_nm;
    }

    public int getPhoto_num() {
        return photo_num;
    }

    public int getReason() {
        return reason;
    }

    public String getResult() {
        return result;
    }

    public int getUse_selfdefine_photo() {
        return use_selfdefine_photo;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setNick_nm(String nick_nm) {
        this.nick_nm = nick_nm;
    }

    public void setPhoto_num(int photo_num) {
        this.photo_num = photo_num;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUse_selfdefine_photo(int use_selfdefine_photo) {
        this.use_selfdefine_photo = use_selfdefine_photo;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
