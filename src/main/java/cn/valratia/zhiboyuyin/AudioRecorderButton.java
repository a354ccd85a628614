package cn.valratia.zhiboyuyin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Hold-to-talk button of the chat panel (declared in zhibo_chat_send_view). Pressing starts a
 * recording, releasing ends it and reports the recognised text to the listener; sliding the
 * finger above the button cancels. The recognition engine is outside code (see XunfeiUtil): here
 * a finished recording always reports an empty text.
 */
public class AudioRecorderButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(String recordText);
    }

    /** How far above the button (px) a release counts as cancel. */
    private static final int CANCEL_DISTANCE = 50;

    private AudioFinishRecorderListener listener;
    private Activity activity;
    private boolean recording;
    private boolean canceled;

    public AudioRecorderButton(Context context) {
        super(context);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAc(Activity activity) {
        this.activity = activity;
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    /** Whether the last recording was cancelled by sliding away. */
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recording = true;
                canceled = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    canceled = event.getY() < -CANCEL_DISTANCE;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (recording) {
                    recording = false;
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        canceled = true;
                    }
                    if (listener != null) {
                        listener.onFinish(canceled ? null : recognise());
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Stand-in for the speech engine's result: nothing is recognised. */
    private String recognise() {
        return "";
    }
}
