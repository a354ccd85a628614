/*
 * Stand-in for the native quiz connection norvitec.jroom.AnswerKernel (a stand-in, not the
 * maker's JNI library). Minimal for now: the calls AQMainLogic makes do nothing yet (the quiz
 * server comes in a later task), so AnswerProcess gets no callbacks.
 */
package norvitec.jroom;

public class AnswerKernel {

    public AnswerKernel() {
    }

    public void connect(String host, int port) {
    }

    public void disconnect() {
    }

    public void sendCommonReq(int cmd, String json) {
    }
}
