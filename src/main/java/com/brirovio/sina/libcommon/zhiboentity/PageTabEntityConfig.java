/*
 * Gson-mapped configuration for one page tab, read from JSON by field name. AnchorNewList.initData
 * uses url to choose a tab-specific list endpoint in place of the fixed one.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageTabEntityConfig implements Serializable {

    /**
     * The JSON key is "default", a Java keyword, so it maps onto defaultX.
     */
    @SerializedName("default")
    private String defaultX;
    private String insert_time;
    private String jumpto;
    private int order_id;
    private String tab_name;
    private String tab_ui;
    private String type;
    /**
     * When this is null, AnchorNewList.initData falls back to its fixed endpoint.
     */
    private String url;
    private String ym_arg;
    private int is_banner;
    private String banner_param;

    public PageTabEntityConfig() {

    }

    /**
     * Stores its argument in jumpto, not in type.
     */
    public PageTabEntityConfig(String type) {
        this.jumpto = type;
    }

    public String getDefaultX() {
        return defaultX;
    }

    public void setDefaultX(String defaultX) {
        this.defaultX = defaultX;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getJumpto() {
        return jumpto;
    }

    public void setJumpto(String jumpto) {
        this.jumpto = jumpto;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public String getTab_ui() {
        return tab_ui;
    }

    public void setTab_ui(String tab_ui) {
        this.tab_ui = tab_ui;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getYm_arg() {
        return ym_arg;
    }

    public void setYm_arg(String ym_arg) {
        this.ym_arg = ym_arg;
    }

    /**
     * is_banner and banner_param have getters but no setters, so only Gson's reflective field
     * writes fill them.
     */
    public int getIs_banner() {
		return is_banner;
	}

	public String getBanner_param() {
		return banner_param;
	}

}
