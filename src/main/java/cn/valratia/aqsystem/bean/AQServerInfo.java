package cn.valratia.aqsystem.bean;

/**
 * Answer of get_trivia_proxy_ip_port.fcgi (read by Gson): {"code":0,"ip":"...","port":1234}.
 * The quiz socket server AQMainLogic connects to.
 */
public class AQServerInfo {
    private int code;
    private String ip;
    private int port;

    public int getCode() {
        return code;
    }

    /**
     * Only code -6 (token no longer valid) counts as needing a restart, as in AQScence.
     */
    public boolean isNeadRestart() {
        return code == -6;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
