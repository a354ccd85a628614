package com.brirovio.sina.libcommon.zhiboentity;

/**
 * Which login types may sign in from the home page (switch "signin home" info, Gson): 1 allowed.
 */
public class SignedLoginInfo {
    public int MOBILE;
    public int DRAVONIA;
    public int WX;
    public int QQ;
    public int WEIBO;
}
