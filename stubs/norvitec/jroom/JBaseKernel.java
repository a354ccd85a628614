/*
 * Stand-in for the native base room service norvitec.jroom.JBaseKernel (a stand-in, not the
 * maker's JNI library): each call becomes one line to the stand-in room server through
 * KernelLink (see there for the protocol); results come back as process callbacks.
 */
package norvitec.jroom;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class JBaseKernel {

    public JBaseKernel() {
    }

    /** Viewer login to room roomId at ip:port with the user's token. */
    public void loginRoom(int roomId, String ip, short port, String password, String mac, String token, long anchorId) {
        KernelLink link = KernelLink.INSTANCE;
        JsonObject msg = KernelLink.op("login", "room", roomId, "token", token, "anchor", anchorId, "mac", mac,
                "user", link.user);
        link.login(ip, port & 0xffff, msg);
    }

    /** Anchor login: the room goes live; the answer is OnLiveShowOwnerLogin, then the push URL. */
    public void LiveShowOwnerLogin(int roomId, String ip, short port, String password, String mac, String token,
                                   String title, int bangFlag, String city, int streamMode, int streamFlag,
                                   String streamTag, int streamLevel) {
        KernelLink link = KernelLink.INSTANCE;
        JsonObject msg = KernelLink.op("owner", "room", roomId, "token", token, "mac", mac, "title", title,
                "bang", bangFlag, "city", city, "streamMode", streamMode, "streamFlag", streamFlag,
                "streamTag", streamTag, "streamLevel", streamLevel, "user", link.user);
        link.login(ip, port & 0xffff, msg);
    }

    public void logOut(int roomId) {
        KernelLink.INSTANCE.logout(KernelLink.op("logout", "room", roomId));
    }

    /** Asks for the show summary (5644); the anchor sends it when leaving. */
    public void GetLiveShowData() {
        KernelLink.INSTANCE.send(KernelLink.op("data"));
    }

    /** A JSON request by command id (5555 chat, ...). */
    public void sendCommonReq(int cmd, String json) {
        KernelLink.INSTANCE.send(KernelLink.op("req", "cmd", cmd, "json", json));
    }

    public void sendChat(byte type, long toUid, String headUrl, String text, byte[] style) {
        KernelLink.INSTANCE.send(KernelLink.op("chat", "type", type, "to", toUid, "head", headUrl, "text", text,
                "style", style == null ? "" : new String(style, StandardCharsets.UTF_8)));
    }

    public void manageUser(long uid, byte op, int code, String reason) {
        KernelLink.INSTANCE.send(KernelLink.op("manage", "uid", uid, "action", op, "code", code, "reason", reason));
    }

    public void changeHermitState(boolean hermit) {
        KernelLink.INSTANCE.send(KernelLink.op("hermit", "hermit", hermit));
    }
}
