package com.player;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line as the lyric views draw it. Times are in milliseconds from the start of the song;
 * lasttime is the line's duration. singerType picks the colour (0 to 2) in KtvLyricView.
 */
public class LrcLine {
    public String lineText;
    public int starttime;
    public int lasttime;
    /** Per-word timing for karaoke colouring; may be empty, never null after construction. */
    public List<LrcWord> wordArray = new ArrayList<LrcWord>();
    public int singerType;

    public LrcLine() {
    }

    public LrcLine(String lineText, int starttime, int lasttime) {
        this.lineText = lineText;
        this.starttime = starttime;
        this.lasttime = lasttime;
    }

    @Override
    public String toString() {
        return "LrcLine[" + starttime + "+" + lasttime + " " + lineText + "]";
    }
}
