package cn.valratia.aqsystem.bean;

import cn.valratia.aqsystem.protecal.pack.BaseProtecal;

/**
 * Holds one message type code with its raw JSON text; parse() turns the pair into a BaseProtecal.
 */
public class AQMessage {
    int nType;
    String Json;

    public AQMessage(int nType, String json) {
        this.nType = nType;
        Json = json;
    }

    public String getJson() {
        return Json;
    }

    public int getnType() {
        return nType;
    }

    /**
     * Parses on every call, so the result reflects any later setter changes. The result type is
     * the one the caller assigns to; it must be the pack class registered for nType.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseProtecal> T parse()
    {
        return (T) BaseProtecal.parse(nType,Json);
    }

    public void setJson(String json) {
        Json = json;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }
}
