/*
 * Stand-in for the native AVS audio/video session norvitec.javsmedia.JAvsMedia (a stand-in, not
 * the maker's JNI library). There is no AVS media server here: starting a mic session answers
 * false (MediaCtrlCenter logs it and reports failure); the frame and suspend calls do nothing.
 */
package norvitec.javsmedia;

public class JAvsMedia {

    public JAvsMedia() {
    }

    public boolean BeginAvsSpeakSL(int micIndex) {
        return false;
    }

    public boolean SetAvsMicVideoStateSL(int micIndex, byte state) {
        return false;
    }

    public boolean OpenAvsLocalVideoSL(String device, short index, int micIndex) {
        return false;
    }

    public void CloseAvsSL() {
    }

    public void suspendAvsAudioSL(int index, short suspend, boolean local) {
    }

    public void suspendAvsVideoSL(int index, short suspend, boolean local) {
    }

    public void SendAvsAudioFrameSL(long appId, byte[] data, long length) {
    }

    public void SendAvsVideoFrameSL(long appId, byte[] data, long length, boolean keyFrame) {
    }
}
