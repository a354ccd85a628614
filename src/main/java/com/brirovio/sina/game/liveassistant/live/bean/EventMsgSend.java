/*
 * Carries text the user typed plus a time value; FloatingChatService posts one on EventBus with
 * time 0 when its send button is clicked.
 */
package com.brirovio.sina.game.liveassistant.live.bean;

public class EventMsgSend {
    String content;
    long time;
    public EventMsgSend(String content, long time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
