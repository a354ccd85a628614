/*
 * Marks the end of one question; only its title id is carried and readable.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQQuestionEndRS extends BaseProtecal {
    public static final int MSG = 0x1905;
    private int title_id; //题目id

    @Override
    public int getMsg() {
        return MSG;
    }

    public int getTitle_id() {
        return title_id;
    }
}
