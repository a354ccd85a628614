/*
 * Message 5677 carrying an anchor id, a screen type and a state word whose bits the is-methods
 * read; getGameId returns gtype, which starts at 0 and has no setter in this class.
 */
package com.brirovio.sina.libcommon.crs.game;

import com.brirovio.sina.libcommon.crs.CRSBase;

public class CrsGameState extends CRSBase {
    public static final int CRS_MSG = 5677;
    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN = 1;

    private long anchorid = 0;
    private int state = STATE_CLOSE;
    private int screenType;
    private int gtype = 0;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public long getAnchorid() {
        return anchorid;
    }

    public void setAnchorid(long anchorid) {
        this.anchorid = anchorid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public int getGameId() {
        return gtype;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * Tests bit pos of state: for pos 3 the mask is 8, so a state of 9 gives true and a state of 1
     * gives false.
     */
    private boolean checkPos(int pos) {
        return (state & (1 << pos)) == 1 << pos;
    }

    public boolean isOpenFish() {
        // Reads bit 0 alone, the bit that STATE_OPEN sets; STATE_CLOSE (0) clears every flag at
        // once.
        return (state & 1) == 1;
    }

    public boolean isTwoMorrison() {//两人才艺才艺
        return checkPos(3);
    }

    /**
     * 接水猜拳
     */
    public boolean isDrawGuess() {
        return checkPos(4);
    }

    /**
     * 手机游戏捕捉
     */
    public boolean isCatchWatch() {
        return checkPos(5);
    }

    /**
     * 手机单机直播
     */
    public boolean isSingleMobileGameLive() {
        // A state of 768 sets bits 8 and 9, so both mobile-live checks return true while
        // isOpenFish returns false.
        return checkPos(8);
    }

    /**
     * 手机双机直播
     */
    public boolean isDoubleMobileGameLive() {
        return checkPos(9);
    }
}
