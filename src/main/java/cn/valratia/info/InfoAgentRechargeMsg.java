/*
 * Message object carrying a template id and an HTML content string, both set by the constructor
 * and changeable later through setters; it adds no behavior of its own to InfoMsgBase.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

/**
 * <P>代理充值消息通知类.</P>
 */
public class InfoAgentRechargeMsg extends InfoMsgBase {

    private int muTemplateID;
    private String htmlContent;

    public InfoAgentRechargeMsg(int aiTemplateID, String aszContentHtml) {
        muTemplateID = aiTemplateID;
        htmlContent = aszContentHtml;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public int getMuTemplateID() {
        return muTemplateID;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setMuTemplateID(int muTemplateID) {
        this.muTemplateID = muTemplateID;
    }


}
