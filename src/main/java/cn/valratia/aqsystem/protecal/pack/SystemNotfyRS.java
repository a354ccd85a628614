/*
 * System notice whose text is read through getContent; type is filled by Gson but has no getter.
 */
package cn.valratia.aqsystem.protecal.pack;

public class SystemNotfyRS extends BaseProtecal {
    public static final int MSG = 0x1909;

    int type;
    String msg;

    @Override
    public int getMsg() {
        return MSG;
    }

    public String getContent() {
        return msg;
    }
}
