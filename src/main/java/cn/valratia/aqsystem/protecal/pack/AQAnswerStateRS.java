/*
 * Server update on a player's answering status, with the current question serial, the player's
 * identity and money.
 */
package cn.valratia.aqsystem.protecal.pack;

public class AQAnswerStateRS extends BaseProtecal {
    public static final int MSG = 0x1911;
    int serial_title_id;
    int answer_state;
    long head_id;
    String nick_name;
    long uid;
    long money;




    public int getAnswer_state() {
        return answer_state;
    }

    public long getMoney() {
        return money;
    }

    @Override
    public int getMsg() {
        return MSG;
    }

    public int getSerial_title_id() {
        return serial_title_id;
    }

    /**
     * True for every answer state except 1.
     */
    public boolean isWatch() {
        return answer_state != 1;
    }
}
