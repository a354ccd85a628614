package cn.valratia.eventbus;

/**
 * Users entered the room: with init true the data is the full UserLiveInRoom[] list, otherwise one
 * UserLiveInRoom who joined.
 */
public class RoomUserEnterEvent {
    private final boolean init;
    private final Object data;

    public RoomUserEnterEvent(boolean init, Object data) {
        this.init = init;
        this.data = data;
    }

    public boolean isInit() {
        return init;
    }

    public Object getData() {
        return data;
    }
}
