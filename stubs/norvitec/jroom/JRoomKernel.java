/*
 * Stand-in for the native room kernel's entry object norvitec.jroom.JRoomKernel (a stand-in,
 * not the maker's JNI library): keeps the processes and the user for KernelLink, and
 * solveTask() delivers the queued room-server events on the calling (kernel) thread.
 */
package norvitec.jroom;

import com.brirovio.sina.libcommon.sroom.AnswerProcess;
import com.brirovio.sina.libcommon.sroom.BaseProcess;
import com.brirovio.sina.libcommon.sroom.MediaProcess;
import com.brirovio.sina.libcommon.sroom.MpsProcess;
import com.brirovio.sina.libcommon.sroom.SdkProcess;
import com.brirovio.sina.libcommon.sroom.ValueAddedProcess;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class JRoomKernel {

    public JRoomKernel() {
    }

    /** The processes inbound events are delivered to; sdk posts the solveTask requests. */
    public void initRoomProcess(SdkProcess sdk, BaseProcess base, MediaProcess media, ValueAddedProcess value,
                                MpsProcess mps, AnswerProcess answer) {
        KernelLink link = KernelLink.INSTANCE;
        link.base = base;
        link.media = media;
        link.value = value;
        link.answer = answer;
        link.sdk = sdk;
    }

    /** Delivers every event received from the room server since the last call. */
    public void solveTask() {
        KernelLink.INSTANCE.drain();
    }

    /** The local user sent with the next login (the password stays here). */
    public void initUserInfo(long uid, byte[] nickUtf8, String password, short photoNum, String version, boolean flag,
                             short platform, int clientVersion, int consumeBase, int consumeLevel, int incomeBase,
                             int incomeLevel) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("nick", nickUtf8 == null ? "" : new String(nickUtf8, StandardCharsets.UTF_8));
        u.addProperty("photo", photoNum);
        u.addProperty("version", version);
        u.addProperty("platform", platform);
        u.addProperty("client", clientVersion);
        u.addProperty("ubase", consumeBase);
        u.addProperty("ulevel", consumeLevel);
        u.addProperty("abase", incomeBase);
        u.addProperty("alevel", incomeLevel);
        KernelLink.INSTANCE.user = u;
    }
}
