package com.brirovio.sina.libcommon.crs;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.brirovio.sina.libcommon.info.IdentityInfo;

import java.util.List;

/**
 * 5661 超级弹幕广播. distype picks the display: 1 全站, 2 大弹幕 (all rooms), 3 本房间, 4 中奖;
 * 0 is a system note wrapped for the danmu lane (see {@link #setCrsSystemNote}).
 * f* describe the sender (pnum photo number, pl1 consume base level, pl2 consume level),
 * gcontent is the text, aid the anchor of the room it was sent in (a tap switches there).
 * Also posted on EventBus by SystemNoteViewControl.
 */
public class CrsSuperDanmuBroadcast extends CRSBase {
    public static final int CRS_MSG = 5661;

    private int distype;
    private long fid;
    private String fname = "";
    private int fpnum;
    private int fpl1;
    private int fpl2;
    private List<IdentityInfo> identity;
    private String gcontent = "";
    private long aid;

    /** Anchor data fetched for a tap on the danmu (ZhuboInfo.AnchorInfo); not part of the json. */
    private transient Object objUserData;
    /** Set when this danmu shows a system note instead of a user's text; not part of the json. */
    private transient CrsSystemNoteBase crsSystemNote;

    public CrsSuperDanmuBroadcast() {
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getDistype() {
        return distype;
    }

    public long getFid() {
        return fid;
    }

    public String getFname() {
        return fname;
    }

    public int getFpnum() {
        return fpnum;
    }

    public int getFpl1() {
        return fpl1;
    }

    public int getFpl2() {
        return fpl2;
    }

    public List<IdentityInfo> getIdentity() {
        return identity;
    }

    public String getGcontent() {
        return gcontent;
    }

    public long getAid() {
        return aid;
    }

    /** 本房间弹幕 (distype 3) crosses the screen faster. */
    public boolean isRoomDanmu() {
        return distype == 3;
    }

    /** System notes (2) go before user danmu (1) in the waiting queue. */
    public int getPriority() {
        return crsSystemNote != null ? 2 : 1;
    }

    public Object getObjUserData() {
        return objUserData;
    }

    public void setObjUserData(Object objUserData) {
        this.objUserData = objUserData;
    }

    public CrsSystemNoteBase getCrsSystemNote() {
        return crsSystemNote;
    }

    public void setCrsSystemNote(CrsSystemNoteBase crsSystemNote) {
        this.crsSystemNote = crsSystemNote;
    }

    /**
     * Text of an award danmu (distype 4): the sender's name followed by gcontent.
     */
    public String toAwardString() {
        return (fname == null ? "" : fname) + (gcontent == null ? "" : gcontent);
    }

    /**
     * prefix, then the sender's name (in nameColor unless it is 0; yellow for 0), then gcontent:
     * the text of {@link #toAwardString()} with the name coloured.
     */
    public CharSequence getTextSpan(int nameColor, String prefix) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (prefix != null) {
            builder.append(prefix);
        }
        String name = fname == null ? "" : fname;
        int start = builder.length();
        builder.append(name);
        builder.setSpan(new ForegroundColorSpan(nameColor != 0 ? nameColor : Color.YELLOW),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (gcontent != null) {
            builder.append(gcontent);
        }
        return builder;
    }

    /**
     * Copies a PC 互通 message into danmu form (CrsPCHuTongMsgBroadcast.toSuperDanmuMsg).
     */
    static CrsSuperDanmuBroadcast of(int distype, long fid, String fname, int fpnum, int fpl1, int fpl2,
                                     List<IdentityInfo> identity, String gcontent, long aid) {
        CrsSuperDanmuBroadcast danmu = new CrsSuperDanmuBroadcast();
        danmu.distype = distype;
        danmu.fid = fid;
        danmu.fname = fname;
        danmu.fpnum = fpnum;
        danmu.fpl1 = fpl1;
        danmu.fpl2 = fpl2;
        danmu.identity = identity;
        danmu.gcontent = gcontent;
        danmu.aid = aid;
        return danmu;
    }
}
