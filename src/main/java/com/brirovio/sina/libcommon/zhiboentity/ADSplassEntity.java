/*
 * Holds a parsed ad response: an integer code and a list of ADBean records, each a plain
 * Serializable bean of ad fields with getters and setters. ADBean extends AbsInfo, so every ad
 * also has a list item type taken from dataType. It also inherits entyType, which defaults to
 * TYPE_AD, so isAD returns true for every ADBean unless a subclass changes that field. No field is
 * validated or converted here, and numeric fields default to 0 while strings default to null.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告
 */
public class ADSplassEntity {


    /**
     * Public constants kept with the entity; nothing in this class combines them with its fields.
     */
    public static final String PIC_PRETAG="http://img.live.streamapp.example/pic/";
    public static final String JUMP_PRETAG="jumpto=";

    /**
     * Stored as parsed; this class doesn't interpret the value.
     */
    private int code;
    /**
     * Null until setData is called, and getData returns this same list object rather than a copy.
     */
    private List<ADBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ADBean> getData() {
        return data;
    }

    public void setData(List<ADBean> data) {
        this.data = data;
    }

    /**
     * Each record is also a list item whose getItemType returns its inherited dataType, which is 0
     * (TYPE_BIG) until setDataType is called.
     */
    public static class ADBean extends AbsInfo implements Serializable {

        /**
         * The ad id is kept as a string, so it is compared as text, not as a number.
         */
        private String ad_id;
        private int charging;
        private String client;
        private String desciption;
        private int is_shield;
        private String materical;
        private int op_id;
        private int position;
        private int status;
        private String to_address;
        private String type;
        private String insert_time;
        /**
         * The start and end dates and times are raw strings; nothing here parses them or checks
         * that the end comes after the start.
         */
        private String star_date;
        private String end_date;
        private String star_time;
        private String end_time;
        /**
         * Click and exposure counters are longs and start at 0 on a fresh object.
         */
        private long click_time;
        private long exposure;
        /**
         * Defaults to 0; no range check is applied when it is set.
         */
        private int index;
        private String ad_name;

        public String getAd_id() {
            return ad_id;
        }

        public void setAd_id(String ad_id) {
            this.ad_id = ad_id;
        }

        public int getCharging() {
            return charging;
        }

        public void setCharging(int charging) {
            this.charging = charging;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public String getDesciption() {
            return desciption;
        }

        public void setDesciption(String desciption) {
            this.desciption = desciption;
        }

        public int getIs_shield() {
            return is_shield;
        }

        public void setIs_shield(int is_shield) {
            this.is_shield = is_shield;
        }

        public String getMaterical() {
            return materical;
        }

        public void setMaterical(String materical) {
            this.materical = materical;
        }

        public int getOp_id() {
            return op_id;
        }

        public void setOp_id(int op_id) {
            this.op_id = op_id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTo_address() {
            return to_address;
        }

        public void setTo_address(String to_address) {
            this.to_address = to_address;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getInsert_time() {
            return insert_time;
        }

        public void setInsert_time(String insert_time) {
            this.insert_time = insert_time;
        }

        public String getStar_date() {
            return star_date;
        }

        public void setStar_date(String star_date) {
            this.star_date = star_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getStar_time() {
            return star_time;
        }

        public void setStar_time(String star_time) {
            this.star_time = star_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public long getClick_time() {
            return click_time;
        }

        public void setClick_time(long click_time) {
            this.click_time = click_time;
        }

        public long getExposure() {
            return exposure;
        }

        public void setExposure(long exposure) {
            this.exposure = exposure;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getAd_name() {
            return ad_name;
        }

        public void setAd_name(String ad_name) {
            this.ad_name = ad_name;
        }
    }
}
