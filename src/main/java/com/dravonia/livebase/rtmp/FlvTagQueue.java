package com.dravonia.livebase.rtmp;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Bounded queue of tags between the encoders and the sending thread. When full, the oldest
 * droppable tag goes first (an inter frame or an audio frame); if none is droppable, the oldest
 * tag. After a video frame was dropped, further inter frames are dropped until the next key
 * frame, so the receiver never gets a frame whose reference is missing.
 */
final class FlvTagQueue {
    private final int capacity;
    private final LinkedList<RESFlvData> tags = new LinkedList<>();
    private boolean waitForKeyFrame;
    private int dropped;

    FlvTagQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void put(RESFlvData data) {
        if (data.flvTagType == RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO && !data.sequenceHeader) {
            if (data.isKeyframe()) {
                waitForKeyFrame = false;
            } else if (waitForKeyFrame) {
                dropped++;
                return;
            }
        }
        if (tags.size() >= capacity) {
            dropOne();
        }
        tags.addLast(data);
        notifyAll();
    }

    private void dropOne() {
        Iterator<RESFlvData> it = tags.iterator();
        while (it.hasNext()) {
            RESFlvData d = it.next();
            if (d.droppable) {
                it.remove();
                dropped++;
                if (d.flvTagType == RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO) {
                    dropUntilKeyFrame(it);
                }
                return;
            }
        }
        RESFlvData d = tags.removeFirst();
        dropped++;
        if (d.flvTagType == RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO) {
            dropUntilKeyFrame(tags.iterator());
        }
    }

    private void dropUntilKeyFrame(Iterator<RESFlvData> it) {
        while (it.hasNext()) {
            RESFlvData d = it.next();
            if (d.flvTagType == RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO && !d.sequenceHeader) {
                if (d.isKeyframe()) {
                    return;
                }
                it.remove();
                dropped++;
            }
        }
        waitForKeyFrame = true;
    }

    /** Waits up to timeoutMs for a tag; null when none came. */
    synchronized RESFlvData take(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (tags.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return tags.removeFirst();
    }

    /** After a reconnect the receiver must start with a key frame. */
    synchronized void clearUntilKeyFrame() {
        tags.clear();
        waitForKeyFrame = true;
    }

    synchronized void clear() {
        tags.clear();
        waitForKeyFrame = false;
    }

    synchronized int size() {
        return tags.size();
    }

    synchronized int getDropped() {
        return dropped;
    }
}
