package com.brirovio.sina.libcommon.zhiboentity;

import java.util.List;

/**
 * The sign-in task state (Gson): ret "0" on success ("-500" when the login type cannot sign in),
 * days signed this round, whether today is signed (signStatus 1), sign_type (2 shows the dialog),
 * time left in the round, the server time in seconds, and one prize per day.
 */
public class SignTaskInfo {
    public String ret;
    public String msg;
    public int signCount;
    public int signStatus;
    public int sign_type;
    public int remain_day;
    public int remain_hours;
    public String server_time;
    public List<Prize> prize;

    /**
     * One day's prize: i_type 0 plain, 1 guizu of the given level (10..70), 2 liang number;
     * gift_type 1 U points, 2 game coins, 3 a picture at gift_pic.
     */
    public static class Prize {
        public int i_type;
        public int level;
        public int gift_type;
        public String gift_pic;
    }
}
