package com.brirovio.sina.libcommon.bin;

/**
 * Receiver of room alerts. RoomInBin only keeps a field of this type; nothing calls into it.
 */
public interface AlertCallback {
}
