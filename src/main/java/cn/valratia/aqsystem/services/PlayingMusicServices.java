/*
 * A started service that plays one raw audio resource at a time through a single MediaPlayer,
 * driven by intents that carry a "type" command code and a "res" resource id. playMusic builds and
 * sends the play intent; onStartCommand then either replaces the current player with a new one and
 * starts it, pauses it, or stops it. The stopped flag records whether the player has been stopped,
 * and onDestroy releases whatever player is left.
 */
package cn.valratia.aqsystem.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.pink.live.R;

/**
 * 播放音乐的服务
 */

public class PlayingMusicServices extends Service {
    /**
     * Command codes read from the "type" extra; any other value, including the -1 default when the
     * extra is absent, falls through the switch and does nothing.
     */
    public static final int PLAY_MUSIC = 1;
    public static final int PAUSE_MUSIC = 2;
    public static final int STOP_MUSIC = 3;

    private MediaPlayer player;
    /**
     * True while nothing plays; it becomes false only after start, and true again on stop,
     * completion or destroy.
     */
    private boolean stopped = true;

    /**
     * The first call creates the service; later calls go to the running instance's onStartCommand.
     */
    public static void playMusic(Context c, int res) {
        Intent intent = new Intent(c, PlayingMusicServices.class);
        intent.putExtra("type", PlayingMusicServices.PLAY_MUSIC);
        intent.putExtra("res", res);
        c.startService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
            stopped = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle bundle = intent.getExtras();
        // Pause and stop intents carry no "res", so they get R.raw.aq_timeout, which only the play
        // branch uses.
        int res = bundle.getInt("res", R.raw.aq_timeout);

        switch (intent.getIntExtra("type", -1)) {
            case PLAY_MUSIC:
                if (!stopped && player != null) {    //停止正在播放的音乐
                    player.stop();
                    stopped = true;
                }
                // The old player is released before a new one is created, so only one holds native
                // audio resources at a time.
                if(player != null)
                    player.release();

                // MediaPlayer.create returns an already prepared player, which is why start can
                // follow without a prepare call.
                player = MediaPlayer.create(this, res);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(player != null) {
                            player.stop();
                            stopped = true;
                        }
                    }
                });

                player.start();
                player.setLooping(false);
                stopped = false;
                break;
            case PAUSE_MUSIC:
                // Pausing leaves stopped false, so the next play command still stops this player
                // before releasing it.
                if(player != null && player.isPlaying()) {
                    player.pause();
                }
                break;
            case STOP_MUSIC:
               if(player != null) {
                   player.stop();
                   stopped = true;
               }
                break;
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new intent arrives.
        return START_NOT_STICKY;
    }
}
