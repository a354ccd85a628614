package com.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * Silences and restores the app's media sound, e.g. while a phone call rings
 * (cn.valratia.zhiboservice.BroadcastReceiverMgr). closeAudio mutes the music stream and takes the
 * audio focus; openAudio undoes it. Calls are counted once: a second close does nothing until
 * the next open.
 */
public class AudioControl {

    private static AudioControl instance;

    private final AudioManager audioManager;
    private boolean closed;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private AudioControl(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new AudioControl(context);
        }
        return instance;
    }

    public synchronized void closeAudio() {
        if (closed || audioManager == null) {
            return;
        }
        closed = true;
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        setMuted(true);
    }

    public synchronized void openAudio() {
        if (!closed || audioManager == null) {
            return;
        }
        closed = false;
        setMuted(false);
        audioManager.abandonAudioFocus(focusListener);
    }

    @SuppressWarnings("deprecation")
    private void setMuted(boolean mute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }
}
