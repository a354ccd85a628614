package com.brirovio.sina.libcommon.zhiboentity;

/**
 * Reply of the visitor-coin query (Gson): code 1 when the visitor coin dialog should be shown.
 */
public class QueryUCoin {
    public int code;
    public String msg;
}
