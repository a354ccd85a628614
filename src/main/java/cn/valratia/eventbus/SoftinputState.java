package cn.valratia.eventbus;

/**
 * The chat soft keyboard was shown or hidden.
 */
public class SoftinputState {
    private final boolean shown;

    public SoftinputState(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
