/*
 * Serializable message holding a sender user id, a gift id, a use count and a gained-point total.
 * The no-argument constructor leaves every field at 0 for the setters, and the four-argument one
 * sets all of them at once.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.io.Serializable;

public class InfoFireWorks extends InfoMsgBase implements Serializable{
    private long ai64UserFrom;
    private int aiGiftID;
    private int aiUseCount;
    /**
     * Stored as a long, while the use count is an int.
     */
    private long ai64GainPoint;


    public InfoFireWorks() {
    }


    /**
     * Does not call super() explicitly; Java still runs InfoMsgBase's no-argument constructor
     * first.
     */
    public InfoFireWorks(long ai64UserFrom, int aiGiftID, int aiUseCount, long ai64GainPoint) {
        this.ai64UserFrom = ai64UserFrom;
        this.aiGiftID = aiGiftID;
        this.aiUseCount = aiUseCount;
        this.ai64GainPoint = ai64GainPoint;
    }

    public long getAi64GainPoint() {
        return ai64GainPoint;
    }

    public long getAi64UserFrom() {
        return ai64UserFrom;
    }

    public int getAiGiftID() {
        return aiGiftID;
    }

    public int getAiUseCount() {
        return aiUseCount;
    }

    public void setAi64GainPoint(long ai64GainPoint) {
        this.ai64GainPoint = ai64GainPoint;
    }

    public void setAi64UserFrom(long ai64UserFrom) {
        this.ai64UserFrom = ai64UserFrom;
    }

    public void setAiGiftID(int aiGiftID) {
        this.aiGiftID = aiGiftID;
    }

    public void setAiUseCount(int aiUseCount) {
        this.aiUseCount = aiUseCount;
    }
}
