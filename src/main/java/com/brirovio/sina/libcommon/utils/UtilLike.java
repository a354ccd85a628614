/*
 * Picks one of five like icon resource ids uniformly at random with one shared Random; like chat
 * lines use it.
 */
package com.brirovio.sina.libcommon.utils;

import com.brirovio.sina.libcommon.R;

import java.util.Random;

public class UtilLike {
    private static int[] likeIcons = {R.mipmap.icon_like1, R.mipmap.icon_like2,
            R.mipmap.icon_like3, R.mipmap.icon_like4, R.mipmap.icon_like5};

    private static Random random = new Random();

    public static int randomLikeIcon() {
        return likeIcons[random.nextInt(likeIcons.length)];

    }
}
