package com.brirovio.sina.libcommon.crs;

/**
 * 系统公告的公共部分。type picks how the note is shown: 0 小喇叭 (marquee), 1 系统消息弹窗,
 * 2 飘屏, 3/4/6/100 大型系统弹幕; CrsSystemNoteNew also uses 8-10 (整点榜) and 100-102 (夺宝).
 * content is URL-encoded HTML for the dialog and danmu forms.
 */
public abstract class CrsSystemNoteBase extends CRSBase {

    private int type;
    private int subtype;
    private String content = "";

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
