/*
 * Reply to an answer request; Gson fills res and msg from the JSON, and the result text is read
 * through getContent.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQAnswerRS extends BaseProtecal {
    public static final int MSG = 0x1910;
    int res;
    String msg;

    public String getContent() {
        return msg;
    }

    @Override
    public int getMsg() {
        return MSG;
    }

    public int getRes() {
        return res;
    }

  }
