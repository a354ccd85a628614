/*
 * End-of-scene notice whose only field, scene_id, Gson fills but nothing here exposes.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQSenceEndRS extends BaseProtecal {
    public static final int MSG = 0x1913;
    int scene_id;

    @Override
    public int getMsg() {
        return MSG;
    }
}
