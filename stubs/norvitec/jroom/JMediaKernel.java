/*
 * Stand-in for the native mic/media room service norvitec.jroom.JMediaKernel (a stand-in, not
 * the maker's JNI library): mic requests go to the stand-in room server through KernelLink;
 * isEmutator2() answers 0 (not an emulator).
 */
package norvitec.jroom;

public class JMediaKernel {

    public JMediaKernel() {
    }

    public void insertMic(long uid, byte minutes) {
        KernelLink.INSTANCE.send(KernelLink.op("insertMic", "uid", uid, "minutes", minutes));
    }

    public void manageMic(long uid, byte index, byte state) {
        KernelLink.INSTANCE.send(KernelLink.op("manageMic", "uid", uid, "index", index, "state", state));
    }

    public void applyMic() {
        KernelLink.INSTANCE.send(KernelLink.op("applyMic"));
    }

    /** 1 = emulator, 0 = device; the stand-in has no native probe and answers 0. */
    public int isEmutator2() {
        return 0;
    }
}
