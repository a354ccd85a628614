/*
 * Holds one gift broadcast: sender and receiver ids and names, the gift id and name, use and
 * receive counts, three pack fields and a secret flag. The two full constructors fill different
 * subsets. One takes the pack fields and the other takes the secret flag, so each leaves the
 * other's fields at 0 or false. No constructor sets the names, so they come only through the
 * setters. toString prints the ids, the gift and the count fields, but not the names or the secret
 * flag.
 */
package com.brirovio.sina.libcommon.info;

import java.io.Serializable;

/**
 * 礼物广播信息
 */
public class InfoGiftNotify extends InfoMsgBase implements Serializable {
    /**
     * Null until setAszFromName or setAszDestName runs, since no constructor assigns them.
     */
    private String aszFromName;
    private String aszDestName;

    private long ai64UserFrom;
    private long ai64UserTo;
    private int aiGiftID;
    private String apszGiftName;
    private int aiUseCount;
    /**
     * Set only by the pack-style constructor or their setters; the secret-flag constructor leaves
     * all three at 0.
     */
    private int aiPackMark;
    private int aiPackBeginNum;
    private int aiPackUseNum;
    private int aiRecvCount;
    /**
     * Set only by the second full constructor or setSecret; otherwise false.
     */
    private boolean isSecret;
    
    /**
     * Leaves every field at its default; callers fill it through the setters.
     */
    public InfoGiftNotify() {
        super();
    }

    /**
     * Pack-style notification: isSecret stays false and both names stay null.
     */
    public InfoGiftNotify(long ai64UserFrom, long ai64UserTo, int aiGiftID,
                          String apszGiftName, int aiUseCount, int aiPackMark,
                          int aiPackBeginNum, int aiPackUseNum, int aiRecvCount) {
        super();
        this.ai64UserFrom = ai64UserFrom;
        this.ai64UserTo = ai64UserTo;
        this.aiGiftID = aiGiftID;
        this.apszGiftName = apszGiftName;
        this.aiUseCount = aiUseCount;
        this.aiPackMark = aiPackMark;
        this.aiPackBeginNum = aiPackBeginNum;
        this.aiPackUseNum = aiPackUseNum;
        this.aiRecvCount = aiRecvCount;
    }

    /**
     * Secret-aware notification: aiPackMark, aiPackBeginNum and aiPackUseNum stay 0, and both
     * names stay null.
     */
    public InfoGiftNotify(long ai64UserFrom, long ai64UserTo, int aiGiftID,
                          String apszGiftName, int aiUseCount, int aiRecvCount,
                          boolean isSecret) {
        super();
        this.ai64UserFrom = ai64UserFrom;
        this.ai64UserTo = ai64UserTo;
        this.aiGiftID = aiGiftID;
        this.apszGiftName = apszGiftName;
        this.aiUseCount = aiUseCount;
        this.aiRecvCount = aiRecvCount;
        this.isSecret = isSecret;
    }

    public long getAi64UserFrom() {
        return ai64UserFrom;
    }

    public long getAi64UserTo() {
        return ai64UserTo;
    }

    public int getAiGiftID() {
        return aiGiftID;
    }

    public int getAiPackBeginNum() {
        return aiPackBeginNum;
    }

    public int getAiPackMark() {
        return aiPackMark;
    }

    public int getAiPackUseNum() {
        return aiPackUseNum;
    }

    public int getAiRecvCount() {
        return aiRecvCount;
    }

    public int getAiUseCount() {
        return aiUseCount;
    }

    public String getApszGiftName() {
        return apszGiftName;
    }

    public String getAszDestName() {
        return aszDestName;
    }

    public String getAszFromName() {
        return aszFromName;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public void setAi64UserFrom(long ai64UserFrom) {
        this.ai64UserFrom = ai64UserFrom;
    }

    public void setAi64UserTo(long ai64UserTo) {
        this.ai64UserTo = ai64UserTo;
    }

    public void setAiGiftID(int aiGiftID) {
        this.aiGiftID = aiGiftID;
    }

    public void setAiPackBeginNum(int aiPackBeginNum) {
        this.aiPackBeginNum = aiPackBeginNum;
    }

    public void setAiPackMark(int aiPackMark) {
        this.aiPackMark = aiPackMark;
    }

    public void setAiPackUseNum(int aiPackUseNum) {
        this.aiPackUseNum = aiPackUseNum;
    }

    public void setAiRecvCount(int aiRecvCount) {
        this.aiRecvCount = aiRecvCount;
    }

    public void setAiUseCount(int aiUseCount) {
        this.aiUseCount = aiUseCount;
    }

    public void setApszGiftName(String apszGiftName) {
        this.apszGiftName = apszGiftName;
    }

    public void setAszDestName(String aszDestName) {
        this.aszDestName = aszDestName;
    }

    public void setAszFromName(String aszFromName) {
        this.aszFromName = aszFromName;
    }

    /**
     * Bean-style setter for the boolean property read by isSecret().
     */
    public void setSecret(boolean isSecret) {
        this.isSecret = isSecret;
    }

    @Override
    public String toString() {
        // Leaves out both names and isSecret, so two notifications that differ only in those print
        // the same text.
        return "GiftNotify [ai64UserFrom=" + ai64UserFrom + ", ai64UserTo="
                + ai64UserTo + ", aiGiftID=" + aiGiftID + ", aiPackBeginNum="
                + aiPackBeginNum + ", aiPackMark=" + aiPackMark
                + ", aiPackUseNum=" + aiPackUseNum + ", aiRecvCount="
                + aiRecvCount + ", aiUseCount=" + aiUseCount
                + ", apszGiftName=" + apszGiftName + "]";
    }
}
