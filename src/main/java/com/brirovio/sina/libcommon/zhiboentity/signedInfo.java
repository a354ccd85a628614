package com.brirovio.sina.libcommon.zhiboentity;

/**
 * Reply of the daily sign-in (Gson): ret 0 on success (-1000, -400 and others carry msg), and the
 * prize: gift_type 1 U points, 2 game coins, 3 a gift named gift_name with picture gift_pic;
 * gift_num of it, times 1 or 2 (doubled).
 */
public class signedInfo {
    public int ret;
    public String msg;
    public int gift_type;
    public int gift_num;
    public int times;
    public String gift_name;
    public String gift_pic;
}
