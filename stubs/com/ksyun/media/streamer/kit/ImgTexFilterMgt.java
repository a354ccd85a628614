/*
 * Stand-in for the KSY streamer's image filter manager (reached only through
 * KSYStreamer.getImgTexFilterMgt()). The KSY SDK is not served by any registry; this plain
 * stand-in keeps the chosen built-in filter id (0 = none) and applies nothing.
 */
package com.ksyun.media.streamer.kit;

public class ImgTexFilterMgt {

    private volatile int filterId;

    ImgTexFilterMgt() {
    }

    public void setFilter(GLRender glRender, int filterId) {
        this.filterId = filterId;
    }
}
