/*
 * Holds one lazily created SoundPool that loads a single raw click sound on construction and plays
 * it by the public key constant. The constructor's init loads from the static context, so
 * setContext must be called before the first getSoundManager. destroy releases the pool and clears
 * the instance, ids and context, so a later getSoundManager builds a fresh pool and needs the
 * context set again.
 */
package cn.valratia.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pink.live.R;

import java.util.HashMap;

public class SoundManager {
    public static final int SOUND_CLICK_STONE = 0x01;

    private static Context context;
    private static SoundManager soundManager;
    private SoundPool  soundPool;
    private HashMap<Integer,Integer> soundIds;

    private SoundManager() {
        this.soundIds = new HashMap();
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        init();
    }

    public static SoundManager getSoundManager(){
        if(soundManager==null){
            soundManager = new SoundManager();
        }
        return soundManager;
    }

    private  void init(){
        int id = soundPool.load(context, R.raw.sound_miner_click_stone,0);

        soundIds.put(SOUND_CLICK_STONE, id);
    }

    public static void setContext(Context context){
        SoundManager.context = context;
    }

    public void destroy(){
        soundPool.release();
        soundManager = null;
        soundIds.clear();
        context = null;
    }

    /**
     * The key is looked up in soundIds; a key that was never registered gives null, and unboxing
     * it throws a NullPointerException.
     */
    public void play(final int id){
        soundPool.play(soundIds.get(id), 1, 1, 0, 0,1);
    }

}
