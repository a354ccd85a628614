/*
 * Holds the reply to an egg payment: a result string, a stat value, the egg id and a paynum value.
 * Each VAR_ constant's text matches its field name exactly; the ints start at 0 and result is null
 * until set.
 */
package cn.valratia.info;

/**
 * <P>砸蛋支付.</P>
 */
public class InfoEggPay {

    public static final String VAR_RESULT="result";
    public static final String VAR_STAT="stat";
    public static final String VAR_EGGID="eggid";
    public static final String VAR_PAYNUM="paynum";

    private String result;
    private int stat;
    private int eggid;
    private int paynum;

    public int getEggid() {
        return eggid;
    }

    public int getPaynum() {
        return paynum;
    }

    public String getResult() {
        return result;
    }

    public int getStat() {
        return stat;
    }

    public void setEggid(int eggid) {
        this.eggid = eggid;
    }

    public void setPaynum(int paynum) {
        this.paynum = paynum;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }
}
