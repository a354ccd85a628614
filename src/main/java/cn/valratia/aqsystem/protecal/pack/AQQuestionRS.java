/*
 * Question packet carrying id, content, time limit and serial number, all filled by Gson and none
 * exposed by a getter.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQQuestionRS extends BaseProtecal {
    public static final int MSG = 0x1904;
    private int title_id; //题目id
    private String title_content; //题目内容
    private int answer_time_limit; //答案时限
    private int serial_title_id;

    @Override
    public int getMsg() {
        return MSG;
    }
}
