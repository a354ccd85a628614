/*
 * Holds a system note to send: target audience, display type, text, recipient uids and sender uid.
 * Unlike the other messages here it does not extend CRSBase, and its id 5693 is read through the
 * static getCrsMsg.
 */
package com.brirovio.sina.libcommon.crs.req;

public class CRSSendSysNoteRQ {
    public static final int ALL_IN_ROOM = 0;//当前房间全体人员
    public static final int SOMEONE_OR_MORE = 8;//向房间内的某人或某些人
    public static final int ONLY_ANCHOR = 7;//只向主播

    public static final int TYPE_GUIDING = 0;
    public static final int TYPE_GUIDING_UBB = 1;
    public static final int TYPE_PIAO = 2;

    public static final int TYPE_PIAO_UBB = 3;


    /**
     * Not final, so assigning it changes the id that getCrsMsg reports for every instance.
     */
    public static int CRS_MSG = 5693;
    private int target;
    private int type;
    private String content;
    private long recipients[];
    private long uid;

    /**
     * Leaves target at 0 (ALL_IN_ROOM), type at 0 (TYPE_GUIDING), and content and recipients null.
     */
    public CRSSendSysNoteRQ() {
        super();
    }

    public CRSSendSysNoteRQ(int target, int type, String content,
                            long recipients[], long uid) {
        super();
        this.target = target;
        this.type = type;
        this.content = content;
        // Stores the caller's array reference, so later changes to that array show up through
        // getRecipients.
        this.recipients = recipients;
        this.uid = uid;
    }

    public static int getCrsMsg() {
        return CRS_MSG;
    }

    public String getContent() {
        return content;
    }

    public long[] getRecipients() {
        return recipients;
    }

    public int getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRecipients(long[] recipients) {
        this.recipients = recipients;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
