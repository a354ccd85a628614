/*
 * Wraps one network state code set at construction; getState returns it for comparison with the
 * three constants.
 */
package cn.valratia.aqsystem.bean;

public class AQNetWorkState {
    public static final int NET_ABORT = 0;
    public static final int NET_SUC = 1;
    public static final int NET_FAILED=-1;
    int nState;
    public AQNetWorkState(int state)
    {
        nState = state;
    }

    public int getState() {
        return nState;
    }
}
