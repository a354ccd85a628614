/*
 * Notice carrying a new pull URL, read through getPull_url.
 */
package cn.valratia.aqsystem.protecal.pack;

public class NotifyUrlRS extends BaseProtecal {
    public static final int MSG = 0x190E;
    private String pull_url;

    @Override
    public int getMsg() {
        return MSG;
    }

    public String getPull_url() {
        return pull_url;
    }
}
