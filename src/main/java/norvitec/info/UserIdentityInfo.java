package norvitec.info;

/**
 * One identity entry of a user in the room (guizu 9, liang 61, xiaoshou 62, experience liang 63, ...),
 * handed over by the room kernel inside UserLiveInRoom's identity array.
 */
public class UserIdentityInfo {

    /**
     * 身份类型
     */
    private int miType;
    /**
     * 身份等级
     */
    private int miLevel;
    /**
     * 时效类型（5 = 体验）
     */
    private int miTimeType;

    public UserIdentityInfo() {
    }

    public UserIdentityInfo(int miType, int miLevel, int miTimeType) {
        this.miType = miType;
        this.miLevel = miLevel;
        this.miTimeType = miTimeType;
    }

    public int getMiType() {
        return miType;
    }

    public int getMiLevel() {
        return miLevel;
    }

    public int getMiTimeType() {
        return miTimeType;
    }
}
