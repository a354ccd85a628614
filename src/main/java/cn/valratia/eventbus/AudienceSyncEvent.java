package cn.valratia.eventbus;

/**
 * The room's audience count changed; the count as text.
 */
public class AudienceSyncEvent {
    private final String count;

    public AudienceSyncEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
