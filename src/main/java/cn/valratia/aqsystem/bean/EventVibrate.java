/*
 * Carries one long time value, set at construction and changeable through setnTime.
 */
package cn.valratia.aqsystem.bean;

public class EventVibrate {
    long nTime ;
    public EventVibrate(long time)
    {
        nTime = time;
    }

    public long getnTime() {
        return nTime;
    }

    public void setnTime(long nTime) {
        this.nTime = nTime;
    }
}
