/*
 * Login reply carrying the result code, message, pull URL, scene and current question.
 * AQStatePrepare reads its answer state, where 3 means answering has finished.
 */
package cn.valratia.aqsystem.protecal.pack;

public class LoginRS extends BaseProtecal {
    public static final int MSG = 0x1902;

    /**
     * True for every answer state except 3.
     */
    public boolean isBegin() {
        return answer_state != 3;
    }

    private String pull_url;
    private int scene_id;
    private int answer_state;//答题状态：3-答题结束
    private int title_id; //题目id
    private String title_content; //题目内容

    /**
     * Package-private, unlike the other fields, but Gson fills it the same way.
     */
    int serial_title_id;

    public int getAnswer_state() {
        return answer_state;
    }

    public String getMessage() {
        return msg;
    }

    @Override
    public int getMsg() {
        return MSG;
    }

    private String msg;

    public String getPull_url() {
        return pull_url;
    }

    public int getRes() {
        return res;
    }

    public int getScene_id() {
        return scene_id;
    }

    public int getSerial_title_id() {
        return serial_title_id;
    }

    public String getTitle_content() {
        return title_content;
    }

    public int getTitle_id() {
        return title_id;
    }

    private int res;

}
