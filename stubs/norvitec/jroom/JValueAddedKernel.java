/*
 * Stand-in for the native value-added room service norvitec.jroom.JValueAddedKernel (a
 * stand-in, not the maker's JNI library): SendLike goes to the stand-in room server, which
 * answers onSendLikeNotify to the whole room.
 */
package norvitec.jroom;

public class JValueAddedKernel {

    public JValueAddedKernel() {
    }

    public void SendLike() {
        KernelLink.INSTANCE.send(KernelLink.op("like"));
    }
}
