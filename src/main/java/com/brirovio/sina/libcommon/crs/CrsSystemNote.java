package com.brirovio.sina.libcommon.crs;

/**
 * 5667 系统公告. Only type 0 (小喇叭) is shown, as a marquee line.
 */
public class CrsSystemNote extends CrsSystemNoteBase {
    public static final int CRS_MSG = 5667;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }
}
