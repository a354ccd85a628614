package cn.valratia.info;

/**
 * 使用藏宝图
 */
public class InfoTaskUseCard extends InfoTask{

    /**
     * Public fields, read and set directly. All three are Strings, while InfoTaskRedBag keeps
     * boonId as an int.
     */
    public String hallId; //场馆id
    public String boonId; //直播id
    public String segId; //期id
}
