/*
 * Base for every game packet: getMsg gives the numeric type, toJson serialises the packet with one
 * shared Gson, and parse turns an incoming type plus JSON back into the matching packet class
 * through a static table.
 */
package cn.valratia.aqsystem.protecal.pack;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseProtecal  {
    /**
     * Filled once in the static block; a reply type must be registered here or parse cannot build
     * it, and a duplicate key would keep only the last class.
     */
    private static Map<Integer, Class> mapObjRS= null;

    public static final int ANSWER_PROXY_PACK_BASE =0x1900;//问答类型计算
    public abstract int getMsg();

    static {
        mapObjRS = new HashMap<>();
        mapObjRS.put(LoginRS.MSG,LoginRS.class);
        mapObjRS.put(AQAnswerResultRS.MSG,AQAnswerResultRS.class);
        mapObjRS.put(AQAnswerRS.MSG,AQAnswerRS.class);
        mapObjRS.put(AQAnswerStateRS.MSG,AQAnswerStateRS.class);
        mapObjRS.put(AQQeustionResultRS.MSG,AQQeustionResultRS.class);
        mapObjRS.put(AQQuestionEndRS.MSG, AQQuestionEndRS.class);
        mapObjRS.put(AQQuestionRS.MSG,AQQuestionRS.class);
        mapObjRS.put(AQScenceStateRS.MSG,AQScenceStateRS.class);
        mapObjRS.put(AQSenceUserEndRS.MSG,AQSenceUserEndRS.class);
        mapObjRS.put(AQSenceStartRS.MSG, AQSenceStartRS.class);
        mapObjRS.put(ChatMsg.MSG, ChatMsg.class);
        mapObjRS.put(NetworkErrorRS.MSG, NetworkErrorRS.class);
        mapObjRS.put(NotifyUrlRS.MSG, NotifyUrlRS.class);
        mapObjRS.put(SystemErrorRS.MSG, SystemErrorRS.class);
        mapObjRS.put(SystemNotfyRS.MSG, SystemNotfyRS.class);
        mapObjRS.put(AQSenceEndRS.MSG, AQSenceEndRS.class);

    }

    private static Gson gson = null;
    static {
        gson = new Gson();
    }

    /**
     * Looks up the class for the type and lets Gson fill it; the caller casts the result to the
     * concrete packet class.
     */
    public static BaseProtecal parse(int nType, String jsonMsg) {
        Class c = mapObjRS.get(nType);
        return (BaseProtecal) gson.fromJson(jsonMsg, c);
    }

    /**
     * Serialises the runtime subclass's fields; static constants such as MSG are excluded by Gson
     * by default, so only instance fields travel.
     */
    public String toJson() {
        return gson.toJson(this);
    }

}
