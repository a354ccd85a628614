package com.player.utils;

/**
 * Global display parameters of the player views.
 */
public class GlobalParma {

    /** Scale applied to lyric text sizes; 1 keeps the size the view computed from the density. */
    public static float textScale = 1.0f;

    /**
     * Returns the text size to draw with. The callers pass a size already scaled by the screen
     * density; scaled = true applies the global text scale on top of it.
     */
    public static int getTextSize(int textSize, boolean scaled) {
        if (!scaled || textScale == 1.0f) {
            return textSize;
        }
        return (int) (textSize * textScale + 0.5f);
    }
}
