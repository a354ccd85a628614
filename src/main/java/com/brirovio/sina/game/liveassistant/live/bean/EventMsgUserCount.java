/*
 * Carries an audience count as ready-made display text for the chat overlay's count labels.
 */
package com.brirovio.sina.game.liveassistant.live.bean;

public class EventMsgUserCount {
    String count;

    public EventMsgUserCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
