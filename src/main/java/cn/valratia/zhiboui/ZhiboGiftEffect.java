package cn.valratia.zhiboui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import cn.valratia.widget.GiftEffectView;
import cn.valratia.widget.IGiftEffect;

import com.brirovio.sina.libcommon.info.InfoGiftNotify;
import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * The room's small-gift banners. The ViewStub is inflated on the first gift and a
 * {@link GiftEffectView} (three banner slots) is put into it. onGiftNotify/addGift return true when
 * the gift was taken, so the caller adds its chat line; after release nothing is taken.
 */
public class ZhiboGiftEffect implements IGiftEffect {

    private static final String TAG = "ZhiboGiftEffect";

    private final Context context;
    private ViewStub viewStub;
    private GiftEffectView effectView;
    private boolean paused;
    private boolean land;
    private boolean released;

    public ZhiboGiftEffect(Context context, ViewStub viewStub) {
        this.context = context;
        this.viewStub = viewStub;
    }

    /** The banner view, inflated on first use; null when there is no stub to inflate. */
    private GiftEffectView ensureView() {
        if (effectView == null && !released) {
            try {
                effectView = new GiftEffectView(context);
                if (viewStub != null) {
                    View inflated = viewStub.inflate();
                    viewStub = null;
                    if (inflated instanceof ViewGroup) {
                        ((ViewGroup) inflated).addView(effectView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                effectView.setPaused(paused);
                effectView.setGiftType(land);
            } catch (Exception e) {
                UtilLog.error(TAG, e.toString());
            }
        }
        return effectView;
    }

    @Override
    public void pause() {
        setPaused(true);
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (effectView != null) {
            effectView.setPaused(paused);
            effectView.setVisibility(paused ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setGiftType(boolean isLand) {
        this.land = isLand;
        if (effectView != null) {
            effectView.setGiftType(isLand);
        }
    }

    /**
     * Shows the gift in a banner slot (a repeat of a showing gift adds to its combo). While paused
     * nothing is drawn, but the gift is still counted and taken.
     */
    @Override
    public boolean onGiftNotify(Context context, InfoGiftNotify info) {
        if (released || info == null) {
            return false;
        }
        GiftEffectView view = ensureView();
        if (view != null) {
            view.onGiftNotify(context, info);
        }
        return true;
    }

    public boolean addGift(Context context, InfoGiftNotify info) {
        return onGiftNotify(context, info);
    }

    /** Clears the banners and their combo counts; the effect takes no more gifts. */
    @Override
    public void release() {
        released = true;
        if (effectView != null) {
            effectView.clearEffects(true);
            effectView.setPaused(true);
        }
    }
}
