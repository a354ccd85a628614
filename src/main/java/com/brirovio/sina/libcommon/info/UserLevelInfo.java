package com.brirovio.sina.libcommon.info;

import java.io.Serializable;

/**
 * A user's consume (wealth) and income (anchor) levels, read with Gson from the "data" of the level
 * requests. "levle" is the server's spelling. A base level equal to Constant.SERVER_DUANWEI is the top one.
 */
public class UserLevelInfo implements Serializable {
	public int consumelevle;
	public int consumebase;
	public int incomelevle;
	public int incomebase;

	public UserLevelInfo() {
	}
}
