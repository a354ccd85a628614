/*
 * Holds a server session status: a result code, start and current server times, a message and a
 * reward, filled through setters and read through getters and two derived checks.
 */
package cn.valratia.aqsystem.bean;

public class AQScence {
    private int code;
    private long start_time;
    private long server_time;
    private String message;
    private int reward;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * True only for code -6; every other code gives false.
     */
    public boolean isNeadRestart()
    {
        return code == -6;
    }

    /**
     * Result is in the same units as the two times, e.g. start 10000 and server 4000 give 6000; it
     * turns negative once the server time passes the start.
     */
    public long getLeftTime()
    {
        return start_time - server_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getServer_time() {
        return server_time;
    }

    public String getMessage() {
        return message;
    }

    public int getReward() {
        return reward;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }
}
