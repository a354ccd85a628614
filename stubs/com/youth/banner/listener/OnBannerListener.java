/*
 * Stand-in for the youth banner library's click listener (com.youth.banner.listener.OnBannerListener).
 * Plain stand-in: the one member the app implements.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** @param position index of the clicked page in the list given to setImages */
    void OnBannerClick(int position);
}
