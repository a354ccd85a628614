/*
 * Holds one egg-smashing result: a result string, today's smash count and limit, the egg id and
 * price, a rate, the next egg's price and a paycash value. Each VAR_ constant holds the key text
 * for one field, and every int starts at 0 until set.
 */
package cn.valratia.info;

/**
 * <P>砸蛋.</P>
 */
public class InfoEgg {
    public static final String VAR_RESULT = "result";
    public static final String VAR_STAT = "stat";
    public static final String VAR_MAXEGG = "maxegg";
    public static final String VAR_EGGID = "eggid";
    public static final String VAR_PRICE = "price";
    /**
     * The key text is rate, while the field and its accessors use viewrate.
     */
    public static final String VAR_VIEWRATE = "rate";
    public static final String VAR_NEXTPAY = "nextpay";
    public static final String VAR_PAYCASH = "paycash";

    private String result;//砸蛋结果
    /**
     * Nothing here checks that stat stays at or below maxegg; both are stored exactly as given.
     */
    private int stat;//当天已砸蛋次数
    private int maxegg;//当天可砸蛋上限
    private int eggid;//蛋id
    private int price;//蛋价格
    private int viewrate;//倍率
    private int nextpay;//下1个蛋价格
    private int paycash;

    public int getEggid() {
        return eggid;
    }

    public int getMaxegg() {
        return maxegg;
    }

    public int getNextpay() {
        return nextpay;
    }

    public int getPaycash() {
        return paycash;
    }

    public int getPrice() {
        return price;
    }

    public String getResult() {
        return result;
    }

    public int getStat() {
        return stat;
    }

    public int getViewrate() {
        return viewrate;
    }

    public void setEggid(int eggid) {
        this.eggid = eggid;
    }

    public void setMaxegg(int maxegg) {
        this.maxegg = maxegg;
    }

    public void setNextpay(int nextpay) {
        this.nextpay = nextpay;
    }

    public void setPaycash(int paycash) {
        this.paycash = paycash;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public void setViewrate(int viewrate) {
        this.viewrate = viewrate;
    }

    /**
     * Prints every field, in an order that differs from declaration: paycash comes before price,
     * and maxegg is last.
     */
    @Override
    public String toString() {
        return "InfoEgg [result=" + result + ", stat=" + stat + ", eggid="
                + eggid + ", paycash=" + paycash + ", price=" + price
                + ", viewrate=" + viewrate + ", nextpay=" + nextpay
                + ", maxegg=" + maxegg + "]";
    }
}
