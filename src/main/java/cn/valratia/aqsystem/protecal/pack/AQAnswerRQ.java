/*
 * Outgoing answer request; Gson serialises its four fields under these exact names when
 * AQMainLogic.send calls toJson.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQAnswerRQ extends BaseProtecal {
    /**
     * Has no entry in BaseProtecal's parse table, so parse cannot produce this type.
     */
    public static final int MSG = 0x190F;
    long user_id;
    int scene_id;
    int title_id;
    int index;

    public AQAnswerRQ(long user_id, int scene_id, int title_id, int index) {
        this.user_id = user_id;
        this.scene_id = scene_id;
        this.title_id = title_id;
        this.index = index;
    }

    @Override
    public int getMsg() {
        return MSG;
    }
}
