/*
 * Base list item for a multi-type adapter: getItemType reports dataType, while isAD tests the
 * separate entyType field.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AbsInfo implements MultiItemEntity{


    private int dataType;//0.大图 1.广告 2.游戏  3小图
    /**
     * Starts at TYPE_AD, so isAD is true unless a subclass changes it.
     */
    protected int entyType=1;
    public static final int TYPE_BIG=0;
    public static final int TYPE_AD=1;
    public static final int TYPE_GAME=2;
    public static final int TYPE_SMALL=3;

    public boolean isAD()
    {
        return entyType==TYPE_AD;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getItemType() {
        return dataType;
    }
}
