/*
 * Plays the looping miner game background track for as long as the service exists: onCreate
 * creates and starts the player, and onDestroy releases it.
 */
package cn.valratia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.pink.live.R;

/**
 * 矿工游戏播放背景音乐
 */

public class ServiceMusicGameMiner extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder exposes no methods; binding only creates the service, which starts the music.
        return new MyBinder();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // create returns a prepared player. Playback starts here, and it loops until
        // onDestroy releases it.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_miner_bg);
        mediaPlayer.setLooping(true); // 设置循环
        mediaPlayer.start();
    }

    public class MyBinder extends Binder{
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        mediaPlayer = null;

    }

}
