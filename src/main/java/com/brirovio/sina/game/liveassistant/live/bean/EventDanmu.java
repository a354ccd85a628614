/*
 * Wraps one InfoMsg so it can be passed around as a single event object.
 */
package com.brirovio.sina.game.liveassistant.live.bean;

import com.brirovio.sina.libcommon.info.InfoMsg;

public class EventDanmu {
     InfoMsg msg;

    public EventDanmu(InfoMsg msg) {
        this.msg = msg;
    }

    public InfoMsg getMsg() {
        return msg;
    }
}
