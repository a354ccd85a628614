package norvitec.info;

/**
 * One item of an award broadcast from the room kernel: how many times the award was hit.
 */
public class awardExtraData {

    /**
     * 中奖次数
     */
    private int m_nTimes;

    public awardExtraData() {
    }

    public awardExtraData(int m_nTimes) {
        this.m_nTimes = m_nTimes;
    }

    public int getM_nTimes() {
        return m_nTimes;
    }
}
