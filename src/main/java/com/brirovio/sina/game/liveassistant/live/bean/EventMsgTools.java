/*
 * Event posted by FloatingServiceModule when a tool toggles: type 1 for the hidden toggle, type 2
 * for silence, with enabled holding the new value.
 */
package com.brirovio.sina.game.liveassistant.live.bean;

public class EventMsgTools {
    private int type; // 1: 隐藏  2: 静默
    private boolean enabled;

    public EventMsgTools(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }
    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
