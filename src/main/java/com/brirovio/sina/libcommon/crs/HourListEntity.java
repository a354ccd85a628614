package com.brirovio.sina.libcommon.crs;

/**
 * 整点排行榜状态, carried by CrsSystemNoteNew type 8: the anchor's rank and the text to show.
 */
public class HourListEntity {
    private int rank;
    private String show_word = "";

    public int getRank() {
        return rank;
    }

    public String getShow_word() {
        return show_word;
    }

}
