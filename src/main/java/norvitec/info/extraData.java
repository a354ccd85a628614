package norvitec.info;

/**
 * One item of a lucky-gift award notice from the room kernel: the multiple won and how many times.
 */
public class extraData {

    /**
     * 中奖倍数
     */
    private int miMultiple;
    /**
     * 中奖次数
     */
    private int miTimes;

    public extraData() {
    }

    public extraData(int miMultiple, int miTimes) {
        this.miMultiple = miMultiple;
        this.miTimes = miTimes;
    }

    public int getMiMultiple() {
        return miMultiple;
    }

    public int getMiTimes() {
        return miTimes;
    }
}
