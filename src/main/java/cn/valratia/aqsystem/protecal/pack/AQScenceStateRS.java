/*
 * Scene status update holding the scene id and a total count, both read through getters after Gson
 * parses the JSON.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQScenceStateRS extends BaseProtecal {
    public static final int MSG = 0x1912;
    int scene_id;
    long total_num;

    @Override
    public int getMsg() {
        return MSG;
    }

    public int getScene_id() {
        return scene_id;
    }

    public long getTotal_num() {
        return total_num;
    }
}
