/*
 * Keeps one IMediaPlayer in a static field shared by all callers, alongside a service that is only
 * started and stopped through intentToStart and intentToStop. Setting the field does not need the
 * service to be running.
 */
package cn.valratia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {

    private static IMediaPlayer mediaPlayer;
    public static void intentToStart(Context context) {
        context.startService(newIntent(context));
    }

    public static void intentToStop(Context context) {
        context.stopService(newIntent(context));
    }

    public static Intent newIntent(Context context) {
        //得到此Service对应的Intent
        return new Intent(context, MediaPlayerService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * A different player replaces the current one, which is stopped if playing and then released.
     * Passing the same player keeps it, and passing null releases and clears the current one.
     */
    public static void setMediaPlayer(IMediaPlayer mp) {
        if (mediaPlayer != null) {
            if (mediaPlayer != mp) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        mediaPlayer = mp;

    }

    public static  IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
