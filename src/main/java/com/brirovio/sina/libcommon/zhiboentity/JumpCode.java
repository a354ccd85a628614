/*
 * Constants shared by a jump and authorization flow: state codes, extra-key names for the
 * parameters passed along, and request and result codes.
 */
package com.brirovio.sina.libcommon.zhiboentity;

public class JumpCode {
    public static final int SWITCH_OFF = 1;
    /**
     * State codes run 3 to 5 in the order check, checking, passed; SWITCH_OFF uses 1.
     */
    public static final int AUTH_STATE_CHECK = 3;  //校验
    public static final int AUTH_STATE_CHECKING = 4; //正在校验
    public static final int AUTH_STATE_PASSED = 5;  //校验通过

    public static final String PARAMS_AUTHORIZATION_PUBLICKEY = "YOUR_AUTHORIZATION_KEY"; //授权公钥
    public static final String PARAMS_AUTHORIZATION_TIME = "PARAMS_AUTHORIZATION_TIME"; //时间戳
    public static final String PARAMS_AUTHORIZATION_SIGN = "PARAMS_AUTHORIZATION_SIGN"; //签名
    public static final String PARAMS_APP_PACKAGE = "PARAMS_APP_PACKAGE"; //安卓包名
    public static final String PARAMS_APP_ICON = "PARAMS_APP_ICON"; //应用ICON
    public static final String PARAMS_APP_NAME = "PARAMS_APP_NAME"; //应用名字



    /**
     * Result codes sit in the 500 range, apart from the 100-range request codes below.
     */
    public static final int FLAG_RES_AUTHORIZATION = 501;
    public static final int FLAG_RES_AUTHORIZATION_FAIL = 502;
    public static final int FLAG_RES_AUTHORIZATION_NONE = 503;
    public static final int FLAG_RES_RETURN = 500;

    /**
     * Request codes are offsets from this base: 101, 102, 105, 106 and 107.
     */
    public static final int FLAG_REQ = 100;
    public static final int FLAG_REQ_LOGIN_AUTHORIZATION = FLAG_REQ + 1; //需要授权
    public static final int FLAG_REQ_LOGIN_GUEST = FLAG_REQ + 2; //游客登录
    public static final int FLAG_REQ_VIDEO_PERMISSION_REQUEST = FLAG_REQ + 5; //权限申请
    public static final int FLAG_REQ_LOGIN = FLAG_REQ + 6;
    public static final int FLAG_REQ_EXIT = FLAG_REQ + 7;

}
