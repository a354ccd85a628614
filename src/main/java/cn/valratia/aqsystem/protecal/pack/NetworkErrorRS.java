/*
 * Network error notice with a message and a numeric type that Gson fills from the JSON.
 */
package cn.valratia.aqsystem.protecal.pack;

public class NetworkErrorRS extends BaseProtecal {
    public static final int MSG = 0x190D;

    public String getMessage() {
        return msg;
    }

    @Override
    public int getMsg() {
        return MSG;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when type is 3.
     */
    public boolean isLoginOtherDivice() {
        return type == 3;
    }

    String msg;
    int type;

}
