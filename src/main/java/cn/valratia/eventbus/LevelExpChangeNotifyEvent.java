package cn.valratia.eventbus;

/**
 * A user's level or experience changed in the room (notice 271); the data is its Bundle.
 */
public class LevelExpChangeNotifyEvent {
    private final boolean success;
    private final Object data;

    public LevelExpChangeNotifyEvent(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
