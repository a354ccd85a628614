package com.brirovio.sina.libcommon.info;

/**
 * Client-wide constants and a few values filled in at start-up (InitBin, AvsBestIpBin, RoomLoginBin).
 */
public class Constant {
	/** Product id sent as pid / p_id with most requests. */
	public static final int PID = 161;
	/** Client version code sent as cver and passed to the room kernel. */
	public static final int clientVirsionCode = 25000;
	/** Highest base level ("duanwei"); the level tables hold 7 entries. */
	public static final int SERVER_DUANWEI = 7;

	/** Android release of the device (InitBin). */
	public static String androidVersion = "";
	/** Parent of the app's files directory (InitBin). */
	public static String packagePath = "";
	/** Best isp number reported by query_isp.fcgi (AvsBestIpBin). */
	public static String BestIp = "";
	/** Room return flag; RoomLoginBin clears it on login. */
	public static boolean isBackFromRoom = false;

	private Constant() {
	}
}
