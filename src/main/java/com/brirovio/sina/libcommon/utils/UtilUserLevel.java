/*
 * Maps a 1-based user or anchor level to one of several drawable or color resource tables, each
 * holding seven entries in level order. Every getter subtracts one to get the index and falls back
 * to index 0, the level-1 entry, when the index lies outside 0..maxLevel. For example, level 3
 * reads index 2, while level 0, or a level above Constant.SERVER_DUANWEI, reads index 0 rather
 * than the top entry.
 */
package com.brirovio.sina.libcommon.utils;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.info.Constant;

public class UtilUserLevel {
    /**
     * The highest accepted index, one less than Constant.SERVER_DUANWEI; the tables below have
     * seven entries each.
     */
    private static int maxLevel = Constant.SERVER_DUANWEI - 1;
    /**
     * Entry i of each table belongs to level i + 1.
     */
    private static int[] authorLevelIcons = new int[]{
            R.mipmap.author_levelup_icon_1,
            R.mipmap.author_levelup_icon_2,
            R.mipmap.author_levelup_icon_3,
            R.mipmap.author_levelup_icon_4,
            R.mipmap.author_levelup_icon_5,
            R.mipmap.author_levelup_icon_6,
            R.mipmap.author_levelup_icon_7};

    private static int[] userLevelIcons = new int[]{
            R.mipmap.user_levelup_icon_1,
            R.mipmap.user_levelup_icon_2,
            R.mipmap.user_levelup_icon_3,
            R.mipmap.user_levelup_icon_4,
            R.mipmap.user_levelup_icon_5,
            R.mipmap.user_levelup_icon_6,
            R.mipmap.user_levelup_icon_7};

    private static int[] levelUpIcons = new int[]{
            R.mipmap.levelup_1,
            R.mipmap.levelup_2,
            R.mipmap.levelup_3,
            R.mipmap.levelup_4,
            R.mipmap.levelup_5,
            R.mipmap.levelup_6,
            R.mipmap.levelup_7};

    private static int[] authorChatIcons = new int[]{
            R.mipmap.authorlevel_chat_1,
            R.mipmap.authorlevel_chat_2,
            R.mipmap.authorlevel_chat_3,
            R.mipmap.authorlevel_chat_4,
            R.mipmap.authorlevel_chat_5,
            R.mipmap.authorlevel_chat_6,
            R.mipmap.authorlevel_chat_7};

    private static int[] newAnchorIcons = new int[]{
            R.mipmap.new_anchor_1,
            R.mipmap.new_anchor_2,
            R.mipmap.new_anchor_3,
            R.mipmap.new_anchor_4,
            R.mipmap.new_anchor_5,
            R.mipmap.new_anchor_6,
            R.mipmap.new_anchor_7};

    private static int[] userChatIcons = new int[]{
            R.mipmap.userlevel_chat_1,
            R.mipmap.userlevel_chat_2,
            R.mipmap.userlevel_chat_3,
            R.mipmap.userlevel_chat_4,
            R.mipmap.userlevel_chat_5,
            R.mipmap.userlevel_chat_6,
            R.mipmap.userlevel_chat_7};

    private static int[] newUserLevelIcons = new int[]{
            R.mipmap.new_userlevel_1,
            R.mipmap.new_userlevel_2,
            R.mipmap.new_userlevel_3,
            R.mipmap.new_userlevel_4,
            R.mipmap.new_userlevel_5,
            R.mipmap.new_userlevel_6,
            R.mipmap.new_userlevel_7};

    //等级字体颜色
    private static int[] levelTextColors = new int[] {
        R.color.user_level_1_text,
        R.color.user_level_2_text,
        R.color.user_level_3_text,
        R.color.user_level_4_text,
        R.color.user_level_5_text,
        R.color.user_level_6_text,
        R.color.user_level_7_text
    };

    /**
     * Level 5 gives index 4, new_userlevel_5; level -2 gives index -3, which falls back to
     * new_userlevel_1.
     */
    public static int getNewUserLevelIcon(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return newUserLevelIcons[nLevel];
    }

    /**
     * The anchor counterpart of getNewUserLevelIcon, drawn from newAnchorIcons with the same
     * clamping.
     */
    public static int getNewAnchorIcon(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return newAnchorIcons[nLevel];
    }

    /**
     * Returns a color resource ID, not a color value; resolve it through resources before use.
     */
    public static int getLevelTextColor(int level) {
        level--;
        if (level < 0 || level > maxLevel) {
            level = 0;
        }
        return levelTextColors[level];
    }

    /**
     * Returns the levelup_ drawable for the level, with the same fallback to level 1.
     */
    public static int getLevelBackground(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return levelUpIcons[nLevel];
    }

    /**
     * Chat icon for anchors; userChatIcons below serves users.
     */
    public static int getAuthorChatIcon(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return authorChatIcons[nLevel];
    }

    public static int getUserChatIcon(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return userChatIcons[nLevel];
    }

    /**
     * Badge from the author_levelup_icon table; getUserLevelBadge reads the user_levelup_icon
     * table the same way.
     */
    public static int getAnchorLevelBadge(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return authorLevelIcons[nLevel];
    }

    public static int getUserLevelBadge(int nLevel) {
        nLevel--;
        if (nLevel < 0 || nLevel > maxLevel) {
            nLevel = 0;
        }
        return userLevelIcons[nLevel];
    }

}
