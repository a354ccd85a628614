/*
 * Extends InfoTask with one public int field, boonId, assigned directly.
 */
package cn.valratia.info;

/**
 * 领取幸运抽奖包
 */
public class InfoTaskRedBag extends InfoTask{

    public int boonId;//幸运抽奖包id
}
