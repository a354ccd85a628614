package cn.valratia.eventbus;

/**
 * Asks the room or the home page to react to a guest: type 0 a register prompt, 1 the guest time
 * prompt, 3 the user was muted after login (also refreshes the home "D" tab).
 */
public class GuestTipsEvent {
    private final int type;

    public GuestTipsEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
