/*
 * Question result packet whose title id and explanation are filled by Gson but have no getters
 * here.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQQeustionResultRS extends BaseProtecal {
    public static final int MSG = 0x1906;
    private int title_id; //题目id
    private String answer_info;//答案详解

    @Override
    public int getMsg() {
        return MSG;
    }
}
