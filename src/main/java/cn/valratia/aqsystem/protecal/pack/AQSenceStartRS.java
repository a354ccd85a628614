/*
 * Scene start notice giving the scene id and the pull URL, both filled by Gson and read through
 * getters.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQSenceStartRS extends BaseProtecal {
    public static final int MSG = 0x1903;
    private int scene_id;
    private String pull_url;

    @Override
    public int getMsg() {
        return MSG;
    }

    public String getPull_url() {
        return pull_url;
    }

    public int getScene_id() {
        return scene_id;
    }
}
