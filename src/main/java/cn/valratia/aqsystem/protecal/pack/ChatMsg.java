/*
 * Chat packet used in both directions; it is registered in the parse table and can also be built
 * with the constructor and sent.
 */
package cn.valratia.aqsystem.protecal.pack;

public class ChatMsg extends BaseProtecal {
    public static final int MSG = 0x190C;
    /**
     * The two chat_type values named by the field comment below: 0 for normal chat and -2 for a
     * system hint.
     */
    public static final int CHAT_NORMAL = 0x0000;
    public static final int CHAT_HINT = -2;

    long src_uid;
    long dst_uid;
    long head_id;
    String nick_name;
    int chat_type;//0 普通消息 -2代表系统提示消息

    public String getChat_msg() {
        return chat_msg;
    }

    public int getChat_type() {
        return chat_type;
    }

    public long getDst_uid() {
        return dst_uid;
    }

    public long getHead_id() {
        return head_id;
    }

    @Override
    public int getMsg() {
        return MSG;
    }

    public String getNick_name() {
        return nick_name;
    }

    public long getSrc_uid() {
        return src_uid;
    }

    String chat_msg;

    /**
     * The headid parameter is stored in head_id, the field name Gson writes as the JSON key.
     */
    public  ChatMsg(long src_uid, long dst_uid, long headid, String nick_name, int chat_type, String chat_msg) {
        this.src_uid = src_uid;
        this.dst_uid = dst_uid;
        head_id = headid;
        this.nick_name = nick_name;
        this.chat_type = chat_type;
        this.chat_msg = chat_msg;
    }
}
