package com.brirovio.sina.libcommon.zhiboentity;

/**
 * Reply of the phone registration (Gson): the new account's token, user id and mobile number.
 */
public class RegisterInfo {
    public Data data;

    public static class Data {
        public String token;
        public String user_id;
        public String mobile;
    }
}
