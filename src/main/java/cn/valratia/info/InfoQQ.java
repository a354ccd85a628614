/*
 * Public-field holder for a return code, a message, tokens, keys, an open id and an expiry. Each
 * field sits next to a VAR_ constant whose value equals the field's name, so keys and fields stay
 * in step.
 */
package cn.valratia.info;

public class InfoQQ
{
	public int ret;
	public static final String VAR_RET = "ret";
	public String msg;
	public static final String VAR_MSG = "msg";
	public String pay_token;
	public static final String VAR_PAY_TOKEN = "pay_token";
	public String pfkey;
	public static final String VAR_PFKEY = "pfkey";
	public String pf;
	public static final String VAR_PF = "pf";
	public String md5str;
	public static final String VAR_MD5STR = "md5str";
	public String openid;
	public static final String VAR_OPENID = "openid";
	public long expires_in;
	public static final String VAR_EXPIRES_IN = "expires_in";
	public String access_token;
	public static final String VAR_ACCESS_TOKEN = "access_token";
	
}
