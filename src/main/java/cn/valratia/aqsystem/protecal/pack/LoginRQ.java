/*
 * Login request built from the user's id, avatar id, token and nickname and serialised by Gson
 * with these field names.
 */
package cn.valratia.aqsystem.protecal.pack;

public class LoginRQ extends BaseProtecal {
    /**
     * AQMainLogic.send compares against this value to allow a single login per connection.
     */
    public static final int MSG = 0x1901;

    long user_id;
    int head_id;
    String token;
    String nick_name;

    public LoginRQ(long user_id, int head_id, String token, String nick_name) {
        this.user_id = user_id;
        this.head_id = head_id;
        this.token = token;
        this.nick_name = nick_name;
    }

    @Override
    public int getMsg() {
        return MSG;
    }
}
