package cn.valratia.eventbus;

/**
 * The anchor's income ("fengcai") total changed; the formatted total as text.
 */
public class MienSyncEvent {
    private final String count;

    public MienSyncEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
