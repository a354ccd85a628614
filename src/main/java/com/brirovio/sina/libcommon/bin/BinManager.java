/*
 * An eager singleton that builds the room login, room entry and best-IP helpers once. It gives the
 * first two helpers a back-reference, which RoomLoginBin uses to reach _roomInBin when leaving a
 * room.
 */
package com.brirovio.sina.libcommon.bin;

public class BinManager
{
    //单例
    private static BinManager _manager = new BinManager();

    public RoomLoginBin _roomBin;
    public RoomInBin _roomInBin;
    public AvsBestIpBin _AvsBestIpBin;
    private BinManager(){
        initManager();
    }

    public static BinManager getInstance()
    {
        return _manager;
    }

    private void initManager(){
        _roomBin = new RoomLoginBin(this);
        _roomInBin = new RoomInBin(this);
        _AvsBestIpBin = new AvsBestIpBin();
    }

}
