/*
 * System error packet whose type and msg Gson fills but nothing here exposes.
 */
package cn.valratia.aqsystem.protecal.pack;

public class SystemErrorRS extends BaseProtecal {

    public static final int MSG = 0x190A;

    int type;
    String msg;
    @Override
    public int getMsg() {
        return MSG;
    }
}
