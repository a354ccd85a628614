package cn.valratia.eventbus;

import norvitec.info.UserLiveInRoom;

/**
 * A user left the room.
 */
public class RoomUserLeaveEvent {
    private final UserLiveInRoom data;

    public RoomUserLeaveEvent(UserLiveInRoom data) {
        this.data = data;
    }

    public UserLiveInRoom getData() {
        return data;
    }
}
