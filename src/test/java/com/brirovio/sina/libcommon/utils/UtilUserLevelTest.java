package com.brirovio.sina.libcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brirovio.sina.libcommon.R;

import org.junit.Test;

/** Level badges: levels 1 to 7 each have their own, anything else falls back to level 1's. */
public class UtilUserLevelTest {

    @Test
    public void eachLevelHasItsBadgeAndOutOfRangeLevelsFallBackToTheFirst() {
        assertEquals(R.mipmap.user_levelup_icon_1, UtilUserLevel.getUserLevelBadge(1));
        assertEquals(R.mipmap.user_levelup_icon_7, UtilUserLevel.getUserLevelBadge(7));
        assertNotEquals(UtilUserLevel.getUserLevelBadge(6), UtilUserLevel.getUserLevelBadge(7));
        assertEquals(R.mipmap.user_levelup_icon_1, UtilUserLevel.getUserLevelBadge(0));
        assertEquals(R.mipmap.user_levelup_icon_1, UtilUserLevel.getUserLevelBadge(8));
        assertEquals(UtilUserLevel.getAnchorLevelBadge(1), UtilUserLevel.getAnchorLevelBadge(-3));
    }
}
