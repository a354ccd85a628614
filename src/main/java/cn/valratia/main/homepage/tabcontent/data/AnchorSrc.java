/*
 * Request parameters for one home-page tab that also carry its PageTabEntityConfig, from which
 * OkGsonSurport reads the tab's UI type, jump target, URL and arguments.
 */
package cn.valratia.main.homepage.tabcontent.data;

import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;

public class AnchorSrc extends IHttpClient.Params{
    PageTabEntityConfig config;

    public AnchorSrc() {
    }

    public AnchorSrc(PageTabEntityConfig config) {
        this.config = config;
    }

    public PageTabEntityConfig getConfig() {
        return config;
    }

    public void setConfig(PageTabEntityConfig config) {
        this.config = config;
    }
}
