/*
 * Records 16-bit stereo PCM at 44100 Hz from the microphone into a reused 8192-byte buffer. The
 * constructor builds the recorder through init. BeginSpeak starts it and spawns a thread that
 * reads while the volatile flag is set, copying and logging each chunk. StopSpeak clears the flag,
 * then stops and releases the recorder.
 */
package cn.valratia.zhibo.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.brirovio.sina.libcommon.utils.UtilLog;

import java.io.FileOutputStream;

public class AudioGet {
    private Context cContext;
    private AudioRecord audioRecord;
    private int bufferSizeInBytes;
    private byte[] buffer;

    /**
     * Volatile so the reader thread sees StopSpeak clearing it and leaves its loop.
     */
    private volatile boolean bRecord = false;
    FileOutputStream outStream = null;

    private Handler hanlder;

    public AudioGet(Context context) {
        this.cContext = context;
        init();
    }

    public void BeginSpeak() {
        // After StopSpeak calls release the recorder reports STATE_UNINITIALIZED, so a fresh one
        // is built here before a restart.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSizeInBytes);
        }
        try {
            audioRecord.startRecording();
            // Set only once recording has started; if startRecording throws, the thread below
            // finds it false and exits at once.
            bRecord = true;
        } catch (IllegalStateException e) {
            UtilLog.info("AudioGet", e.toString());
        } catch (Exception e) {
            UtilLog.info("AudioGet", e.toString());
        }

        new Thread(new Runnable() {
            public void run() {
                while (bRecord) {
                    int len = audioRecord.read(buffer, 0, bufferSizeInBytes);
                    if (len > 0) {
                        // The shared buffer is overwritten by the next read, so each chunk is
                        // copied out at its exact length; negative read results are error codes
                        // and are skipped.
                        byte[] output = new byte[len];

                        System.arraycopy(buffer, 0, output, 0, len);
                        UtilLog.info("Audio", "speak info Audio " + len);
                    }
                }
            }
        }).start();
    }

    public void StopSpeak() {
        if (bRecord) {
            bRecord = false;
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                UtilLog.info("AudioGet", e.toString());
            } catch (Exception e) {
                UtilLog.info("AudioGet", e.toString());
            }
            audioRecord.release();
        }
    }

    public void init() {
        hanlder = new Handler();
        // 8192 bytes hold 2048 stereo 16-bit frames, about 46 ms at 44100 Hz.
        bufferSizeInBytes = 8192;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes);
        buffer = new byte[bufferSizeInBytes];
    }

    public boolean isRunning() {
        return bRecord;
    }
}
