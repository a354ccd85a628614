package cn.valratia.widget;

import android.content.Context;

import com.brirovio.sina.libcommon.info.InfoGiftNotify;

public interface IGiftEffect {
    public void pause();

    public void setPaused(boolean paused);

    public void setGiftType(boolean isLand);

    /**
     * In GiftEffectView, true means no slot took the gift.
     */
    public boolean onGiftNotify(Context context, InfoGiftNotify info);

    /**
     * Drops what is showing and its combo counts; the effect is not used again.
     */
    public void release();

}
