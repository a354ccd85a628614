/*
 * Chat message 5555 holding sender details (srcUid, srcPhoto, srcName, srcPl1, srcPl2, identity,
 * lnobility), a receiver uid, and the text with its mood and control strings. It is filled by the
 * full constructor or the setters and is turned into an InfoMsg by toInfoMsg.
 */
package com.brirovio.sina.libcommon.crs.req;

import com.brirovio.sina.libcommon.crs.CRSBase;
import com.brirovio.sina.libcommon.info.InfoMsg;

public class CrsChatRQRS extends CRSBase {
    public static final int CRS_MSG = 5555;
    private long srcUid;
    private int srcPhoto;
    private String srcName;

    private int srcPl1;

    private int srcPl2;
    private int identity;
    private long destUid;
    private String mood;
    private String control;
    private String chatmsg;
    private int type;
    private int lnobility;//爵位等级


    /**
     * Takes every field in declaration order; the no-argument constructor below leaves numbers at
     * 0 and strings null.
     */
    public CrsChatRQRS(long srcUid, int srcPhoto, String srcName,
                       int srcPl1, int srcPl2, int identity, long destUid,
                       String mood, String control, String chatmsg, int type, int lnobility) {
        super();
        this.srcUid = srcUid;
        this.srcPhoto = srcPhoto;
        this.srcName = srcName;
        this.srcPl1 = srcPl1;
        this.srcPl2 = srcPl2;
        this.identity = identity;
        this.destUid = destUid;
        this.mood = mood;
        this.control = control;
        this.chatmsg = chatmsg;
        this.type = type;
        this.lnobility = lnobility;
    }

    public CrsChatRQRS() {
        super();
    }

    public String getChatmsg() {
        return chatmsg;
    }

    public String getControl() {
        return control;
    }

    public long getDestUid() {
        return destUid;
    }

    public int getIdentity() {
        return identity;
    }

    public int getLnobility() {
        return lnobility;
    }

    public String getMood() {
        return mood;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public String getSrcName() {
        return srcName;
    }

    public int getSrcPhoto() {
        return srcPhoto;
    }

    public int getSrcPl1() {
        return srcPl1;
    }

    public int getSrcPl2() {
        return srcPl2;
    }

    public long getSrcUid() {
        return srcUid;
    }

    public int getType() {
        return type;
    }

    public void setChatmsg(String chatmsg) {
        this.chatmsg = chatmsg;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setDestUid(long destUid) {
        this.destUid = destUid;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setLnobility(int lnobility) {
        this.lnobility = lnobility;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public void setSrcPhoto(int srcPhoto) {
        this.srcPhoto = srcPhoto;
    }

    public void setSrcPl1(int srcPl1) {
        this.srcPl1 = srcPl1;
    }

    public void setSrcPl2(int srcPl2) {
        this.srcPl2 = srcPl2;
    }

    public void setSrcUid(long srcUid) {
        this.srcUid = srcUid;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps fields by position: type goes first, srcPhoto seventh, srcPl2 twelfth and srcPl1
     * fourteenth, and the other extra slots are fixed to an empty string or 0; identity and
     * lnobility are not passed. type is narrowed to byte and srcPhoto to short, so out-of-range
     * values wrap: a photo of 40000 becomes -25536 and a type of 300 becomes 44.
     */
    public InfoMsg toInfoMsg() {
        return new InfoMsg((byte) type, srcUid, destUid, mood, control,
                chatmsg, (short) srcPhoto, srcName, "", 0, 0, srcPl2, 0,
                srcPl1);
    }

}
