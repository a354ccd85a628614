/*
 * Per-question answer result; Gson fills the title id, explanation and answer fields, which have
 * no getters here.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQAnswerResultRS extends BaseProtecal {
    public static final int MSG = 0x1907;
    private int title_id; //题目id
    private String answer_info;//答案详解
    private int title_answer;

    @Override
    public int getMsg() {
        return MSG;
    }
}
