/*
 * A serializable gift model that holds server fields, selection and count state for the UI, and
 * optional details for a large animation. Identity rests on gift_id alone: equals and hashCode use
 * only it, so two instances with the same id and different names or prices count as the same
 * element in a set or map key. gift_property is compared with the type constants to classify the
 * gift, and GiftCount provides preset quantities whose text form is the number itself. The nested
 * BigGift carries name and head strings, a play time and an AttrBean whose vertical offset is
 * scaled to the actual screen height.
 */
package com.brirovio.sina.libcommon.info;

import com.brirovio.sina.libcommon.utils.MD5;

import java.io.Serializable;

public class ZhiboGift implements Serializable {

    /**
     * These are values of gift_property; isNO1Gift, isBigGift and isFaceGift each test for exactly
     * one of them.
     */
    public static final int GIFT_NO1_TYPE = 50;
    public static final int GIFT_BIG_TYPE = 2;
    public static final int GIFT_FACE_TYPE = 60;
    public static final int GIFT_LUCK_TYPE = 3;
    public static final String VAR_GIFT_ID = "gift_id";
    public static final String VAR_GIFT_TIME = "gift_time";
    public static final String TABLE_NAME = "gift_used";
    public static final int GIFT_OFTEN_ID = 10000;

    /**
     * UI selection state, which is not part of equality and is shown first by toString.
     */
    private boolean isChecked = false;
    /**
     * Starts at NONE, whose count is 0, until a preset quantity is chosen.
     */
    private GiftCount giftCountEnum = GiftCount.NONE;

    private int gift_id; // 礼物ID
    private String gift_name;// '礼物名称',
    private String gift_image;// 礼物图片url,
    private String gift_desc;// 礼物描述,
    private int gift_price;// '礼物价格',
    private String gift_unit;// 礼物计量单位,
    private String ap_pic_md5;// '相册大图片md5',
    private String at_pic_md5;// '相册小图片md5',
    private int gift_property;// 礼物属性
    private int giftNum = 0;
    private int identity;
    private String gurl;
    private BigGift mBigGift;
    private long beibaoNum;
    private int pId;
    private double div;

    /**
     * instanceof also rejects null, so equals(null) returns false without a null check.
     */
    public boolean equals(Object object) {
        if (!(object instanceof ZhiboGift)) {
            return false;
        }
        return this.gift_id == ((ZhiboGift) object).gift_id;
    }

    @Override
    public int hashCode() {
        return gift_id;
    }

    /**
     * toString returns the count, not the constant name, so ELEVEN prints "11" and NONE prints
     * "0".
     */
    public enum GiftCount {
        NONE(0), ONE(1), ELEVEN(11), SIXTY_SIX(66), YIBAI_BASHIBA(188), WUBAIERSHI(520), YISANYISI(1314), JIUQIAN_JIUBAIJIUSHIJIU(9999);
        private int mCount;

        GiftCount(int count) {
            this.mCount = count;

        }

        @Override
        public String toString() {
            return String.valueOf(mCount);
        }
    }

    /**
     * Leaves every field at its default, so gift_id is 0 until setGift_id or a deserializer sets
     * it.
     */
    public ZhiboGift() {
    }

    public ZhiboGift(int gift_id, String gift_name, String gift_image, String gift_desc, int gift_price, String gift_unit,
                     String ap_pic_md5, String at_pic_md5, int gift_property) {
        this.gift_id = gift_id;
        this.gift_name = gift_name;
        this.gift_image = gift_image;
        this.gift_desc = gift_desc;
        this.gift_price = gift_price;
        this.gift_unit = gift_unit;
        this.ap_pic_md5 = ap_pic_md5;
        this.at_pic_md5 = at_pic_md5;
        this.gift_property = gift_property;
    }

    public String getAp_pic_md5() {
        return ap_pic_md5;
    }

    public String getAt_pic_md5() {
        return at_pic_md5;
    }

    public long getBeibaoNum() {
        return beibaoNum;
    }

    public BigGift getBigGift() {
        return mBigGift;
    }

    public double getDiv() {
        return div;
    }

    public GiftCount getGiftCountEnum() {
        return giftCountEnum;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getGift_desc() {
        return gift_desc;
    }

    public int getGift_id() {
        return gift_id;
    }

    public String getGift_image() {
        return gift_image;
    }

    public String getGift_name() {
        return gift_name;
    }

    public int getGift_price() {
        return gift_price;
    }

    public int getGift_property() {
        return gift_property;
    }

    public String getGift_unit() {
        return gift_unit;
    }

    public String getGurl() {
        return gurl;
    }

    /**
     * Hashes the bytes of gurl in the platform default charset. If gurl was never set, getGurl()
     * returns null and the call throws NullPointerException.
     */
    public String getGurlMD5() {
        return MD5.getMD5String((getGurl().toString().getBytes()));
    }

    public int getIdentity() {
        return identity;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public int getpId() {
        return pId;
    }

    public boolean isBigGift() {
        return gift_property == GIFT_BIG_TYPE;
    }


    public boolean isFaceGift() {
        return gift_property == GIFT_FACE_TYPE;
    }

    public boolean isNO1Gift() {
        return gift_property == GIFT_NO1_TYPE;
    }

    public void setAp_pic_md5(String ap_pic_md5) {
        this.ap_pic_md5 = ap_pic_md5;
    }

    public void setAt_pic_md5(String at_pic_md5) {
        this.at_pic_md5 = at_pic_md5;
    }

    public void setBeibaoNum(long beibaoNum) {
        this.beibaoNum = beibaoNum;
    }

    public void setBigGift(BigGift mBigGift) {
        this.mBigGift = mBigGift;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setDiv(double div) {
        this.div = div;
    }

    public void setGiftCountEnum(GiftCount giftCountEnum) {
        this.giftCountEnum = giftCountEnum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setGift_desc(String gift_desc) {
        this.gift_desc = gift_desc;
    }


    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setGift_image(String gift_image) {
        this.gift_image = gift_image;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public void setGift_price(int gift_price) {
        this.gift_price = gift_price;
    }

    public void setGift_property(int gift_property) {
        this.gift_property = gift_property;
    }

    public void setGift_unit(String gift_unit) {
        this.gift_unit = gift_unit;
    }

    public void setGurl(String gurl) {
        this.gurl = gurl;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    /**
     * Leaves out gurl, identity, beibaoNum and the BigGift, and prints giftNum with no "=" after
     * the label.
     */
    @Override
    public String toString() {
        return "ZhiboGift [isChecked=" + isChecked + ", gift_id=" + gift_id
                + ", gift_name=" + gift_name + ", gift_image=" + gift_image
                + ", gift_desc=" + gift_desc + ", gift_price=" + gift_price
                + ", gift_unit=" + gift_unit + ", ap_pic_md5=" + ap_pic_md5
                + ", at_pic_md5=" + at_pic_md5 + ", gift_property="
                + gift_property + ", pId=" + pId + ", div=" + div
                + ", giftCountEnum=" + giftCountEnum + ",giftNum" + giftNum
                + "]";
    }

    /**
     * Extra data for a large gift. Its Serializable marker lets it travel inside a serialized
     * ZhiboGift.
     */
    public static class BigGift implements Serializable {
        private String mname;
        private String shead;
        private String rhead;
        private int playTime; // 播放时长
        private AttrBean attr;

        /**
         * playTime stays 0 and attr stays null until their setters are called.
         */
        public BigGift(String name, String shead, String rhead) {
            this.mname = name;
            this.shead = shead;
            this.rhead = rhead;
        }

        public AttrBean getAttr() {
            return attr;
        }

        public String getMname() {
            return mname;
        }

        public int getPlayTime() {
            return playTime;
        }

        public String getRhead() {
            return rhead;
        }

        public String getShead() {
            return shead;
        }

        public void setAttr(AttrBean attr) {
            this.attr = attr;
        }

        public void setMname(String mname) {
            this.mname = mname;
        }

        public void setPlayTime(int playTime) {
            this.playTime = playTime;
        }

        public void setRhead(String rhead) {
            this.rhead = rhead;
        }

        public void setShead(String shead) {
            this.shead = shead;
        }

        public static class AttrBean implements Serializable {
            private String contentLast;
            private String contentPrev;
            private String namePrev;
            private int offsetY;

            public String getContentLast() {
                return contentLast;
            }

            public String getContentPrev() {
                return contentPrev;
            }

            public String getNamePrev() {
                return namePrev;
            }

            // offsetY is given for a 1334 px high screen; scale it to the actual height
            public int getOffsetY(int height) {
                // The multiplication is done in float and the cast truncates toward zero. For
                // example, offsetY 100 on a 1920-pixel screen gives 192000 / 1334 ≈ 143.9, so the
                // result is 143.
                return (int) ((float) offsetY * height / 1334f);
            }

            public void setContentLast(String contentLast) {
                this.contentLast = contentLast;
            }

            public void setContentPrev(String contentPrev) {
                this.contentPrev = contentPrev;
            }

            public void setNamePrev(String namePrev) {
                this.namePrev = namePrev;
            }

            public void setOffsetY(int offsetY) {
                this.offsetY = offsetY;
            }
        }
    }
}
