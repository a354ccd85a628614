package com.brirovio.sina.libcommon.zhiboentity;

/**
 * Reply of the real-name (Zhima credit) check request (Gson): code "100" with biz_no to start the
 * certification, "-101" invalid id number, "-103" already verified; error_message otherwise.
 */
public class ZMinfo {
    public String code;
    public String biz_no;
    public String error_message;
}
