/*
 * Mutable record of a user's money, order and reviceTimes counter; the constructor sets all three,
 * and each has its own getter and setter.
 */
package cn.valratia.aqsystem.bean;

public class AQUserInfo {
    long nMoney;
    int nOrder;
    int reviceTimes;

    public int getReviceTimes() {
        return reviceTimes;
    }

    public void setReviceTimes(int reviceTimes) {
        this.reviceTimes = reviceTimes;
    }

    public AQUserInfo(long money,int order, int revivceTims)
    {
        nMoney = money;
        nOrder = order;
        reviceTimes = revivceTims;
    }

    public long getnMoney() {
        return nMoney;
    }

    public int getnOrder() {
        return nOrder;
    }

    public void setnMoney(long nMoney) {
        this.nMoney = nMoney;
    }

    public void setnOrder(int nOrder) {
        this.nOrder = nOrder;
    }
}
