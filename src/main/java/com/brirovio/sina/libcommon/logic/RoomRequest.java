package com.brirovio.sina.libcommon.logic;

/**
 * Holds the HTTP helper that asks the allocation server for a room (allocate_room.fcgi).
 * One instance per LogicCenter; the same AllocRoomBin is reused for every request.
 */
public class RoomRequest {

    private AllocRoomBin allocRoomBin;

    public synchronized AllocRoomBin getAllocRoomBin() {
        if (allocRoomBin == null) {
            allocRoomBin = new AllocRoomBin();
        }
        return allocRoomBin;
    }
}
