package com.player;

/**
 * One timed word (or character) of a lyric line. Times are in milliseconds from the start of the
 * song; lasttime is the word's duration.
 */
public class LrcWord {
    public String word;
    public int starttime;
    public int lasttime;

    public LrcWord() {
    }

    public LrcWord(String word, int starttime, int lasttime) {
        this.word = word;
        this.starttime = starttime;
        this.lasttime = lasttime;
    }
}
