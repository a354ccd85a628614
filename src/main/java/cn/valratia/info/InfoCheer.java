/*
 * Message holding a sender id, a receiver id and a flower index; with only the default
 * constructor, all three start at 0 and are set through setters.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

/**
 * <P>鼓励信息类.</P>
 */
public class InfoCheer extends InfoMsgBase {

    private long ai64From;
    private long ai64To;
    private int alFlowerIndex;

    public long getAi64From() {
        return ai64From;
    }

    public long getAi64To() {
        return ai64To;
    }

    public int getAlFlowerIndex() {
        return alFlowerIndex;
    }

    public void setAi64From(long ai64From) {
        this.ai64From = ai64From;
    }

    public void setAi64To(long ai64To) {
        this.ai64To = ai64To;
    }

    public void setAlFlowerIndex(int alFlowerIndex) {
        this.alFlowerIndex = alFlowerIndex;
    }
}
