/*
 * Stand-in for the Java side of the maker's native Cocos gift-animation helper
 * (norvitec.coco2dx.Cocos2dxHelper); a stand-in, not the maker's code. The renderer is native code
 * outside this tree, so nothing is drawn here. What the room screens rely on works for real: the
 * two play queues (type 1 = No1 gifts, any other type = big gifts) with push, pop and top, the
 * playing state per queue, and the play-end callback. A play "ends" PLAY_MILLIS after it started,
 * on the main thread, with IPlayListner.onPlayEnd(type); the listener then pops the queue.
 */
package norvitec.coco2dx;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brirovio.sina.libcommon.crs.CrsBigGiftAndNo1;
import com.brirovio.sina.libcommon.info.ZhiboGift;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Cocos2dxHelper {

    private static final String TAG = "Cocos2dxHelper";

    /** How long a gift animation "plays" before onPlayEnd. */
    public static final long PLAY_MILLIS = 3000L;
    /** How long the 500-times combo animation "plays". */
    public static final long COMBO_MILLIS = 3000L;

    /** Characters of the 500-times combo animation. */
    public enum role {
        lufei(0);

        private final int nInt;

        role(int nInt) {
            this.nInt = nInt;
        }

        public int getnInt() {
            return nInt;
        }
    }

    /** Play callbacks, delivered on the main thread. */
    public interface IPlayListner {
        /** The animation of queue type (1 No1, 0 big) has finished. */
        void onPlayEnd(int type);

        void onPlayVibrator();
    }

    /** One queued big or No1 gift: the catalogue entry, the room notify and both head images. */
    public static class PlayNode {
        private final ZhiboGift zhiboGift;
        private final CrsBigGiftAndNo1 giftInfo;
        private volatile String rUserHeadPath;
        private volatile String sUserHeadPath;
        private final boolean prepared;

        /**
         * rUserHeadPath is the receiver's head image, sUserHeadPath the sender's; prepared true
         * marks the node ready whatever its inputs.
         */
        public PlayNode(ZhiboGift zhiboGift, CrsBigGiftAndNo1 giftInfo, String rUserHeadPath, String sUserHeadPath,
                        boolean prepared) {
            this.zhiboGift = zhiboGift;
            this.giftInfo = giftInfo;
            this.rUserHeadPath = rUserHeadPath;
            this.sUserHeadPath = sUserHeadPath;
            this.prepared = prepared;
        }

        public ZhiboGift getZhiboGift() {
            return zhiboGift;
        }

        public CrsBigGiftAndNo1 getGiftInfo() {
            return giftInfo;
        }

        public String getrUserHeadPath() {
            return rUserHeadPath;
        }

        public void setrUserHeadPath(String rUserHeadPath) {
            this.rUserHeadPath = rUserHeadPath;
        }

        public String getsUserHeadPath() {
            return sUserHeadPath;
        }

        public void setsUserHeadPath(String sUserHeadPath) {
            this.sUserHeadPath = sUserHeadPath;
        }

        /** Ready to play: both head images and the gift's big-gift data are in. */
        public boolean isPrepare() {
            if (prepared) {
                return true;
            }
            return zhiboGift != null && zhiboGift.getBigGift() != null
                    && rUserHeadPath != null && rUserHeadPath.length() > 0
                    && sUserHeadPath != null && sUserHeadPath.length() > 0;
        }
    }

    private static final Cocos2dxHelper INSTANCE = new Cocos2dxHelper();
    private static volatile IPlayListner playListner;

    private final LinkedList<PlayNode> no1Queue = new LinkedList<>();
    private final LinkedList<PlayNode> bigQueue = new LinkedList<>();
    private final boolean[] playing = new boolean[2];
    private final List<String> resourcePaths = new ArrayList<>();
    private Handler mainHandler;
    private boolean anchorSide;
    /** Bumped by releaseEx so an end scheduled before it is dropped. */
    private int generation;

    private Cocos2dxHelper() {
    }

    /** The main-thread handler, made on first use (the class may load before a main looper exists). */
    private synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Cocos2dxHelper getInstance() {
        return INSTANCE;
    }

    public static void setOnPlayListner(IPlayListner listner) {
        playListner = listner;
    }

    public static IPlayListner getIPlayListner() {
        return playListner;
    }

    /** Sets the engine up for the anchor's room (true) or a viewer's (false); queues start empty. */
    public synchronized void init_java(boolean anchor) {
        anchorSide = anchor;
        clearLocked();
        Log.i(TAG, "init_java anchor=" + anchor);
    }

    /** Stops every animation and empties both queues; no onPlayEnd follows. */
    public synchronized void releaseEx() {
        clearLocked();
        resourcePaths.clear();
    }

    public void removeListner() {
        playListner = null;
    }

    private void clearLocked() {
        no1Queue.clear();
        bigQueue.clear();
        playing[0] = false;
        playing[1] = false;
        generation++;
    }

    private LinkedList<PlayNode> queue(int type) {
        return type == 1 ? no1Queue : bigQueue;
    }

    private static int slot(int type) {
        return type == 1 ? 1 : 0;
    }

    /** Appends the node to the queue of its type; a node already queued is not added again. */
    public synchronized void pushGift(PlayNode node, int type) {
        if (node == null) {
            return;
        }
        LinkedList<PlayNode> q = queue(type);
        for (PlayNode n : q) {
            if (n == node) {
                return;
            }
        }
        q.addLast(node);
    }

    /** Removes the head of the queue of that type (the one that just played). */
    public synchronized void popGift(int type) {
        LinkedList<PlayNode> q = queue(type);
        if (!q.isEmpty()) {
            q.removeFirst();
        }
    }

    public synchronized PlayNode topNo1Gift() {
        return no1Queue.peekFirst();
    }

    public synchronized PlayNode topBigGift() {
        return bigQueue.peekFirst();
    }

    public synchronized boolean isPlaying(int type) {
        return playing[slot(type)];
    }

    /** Gifts waiting in both queues, the playing ones included. */
    public synchronized int getSizeCount() {
        return no1Queue.size() + bigQueue.size();
    }

    /** Adds a folder the engine searches for animation files. */
    public synchronized void navtiveAddResourcePath(String path) {
        if (path != null && !resourcePaths.contains(path)) {
            resourcePaths.add(path);
        }
    }

    /**
     * Plays animation anim with the receiver's head (rHead, placed by rheadCfg) and the sender's
     * (sHead, sheadCfg) for queue type. While that queue plays, a second call is ignored. The end
     * comes after PLAY_MILLIS as onPlayEnd(type).
     */
    public void playNo1Gift(String anim, String rHead, String rheadCfg, String sHead, String sheadCfg, final int type) {
        final int gen;
        synchronized (this) {
            if (playing[slot(type)]) {
                return;
            }
            playing[slot(type)] = true;
            gen = generation;
        }
        Log.i(TAG, "play " + anim + " type=" + type);
        if (type == 1) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    IPlayListner l = playListner;
                    if (l != null) {
                        l.onPlayVibrator();
                    }
                }
            });
        }
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (Cocos2dxHelper.this) {
                    if (gen != generation) {
                        return;
                    }
                    playing[slot(type)] = false;
                }
                IPlayListner l = playListner;
                if (l != null) {
                    l.onPlayEnd(type);
                }
            }
        }, PLAY_MILLIS);
    }

    /**
     * The lucky-gift combo animation (times >= 500) of character roleId; it is outside the two
     * gift queues and reports no onPlayEnd, only the vibration when it starts.
     */
    public void nativePlay500Times(int times, int combValue, int roleId, boolean self, String nickname,
                                   int giftIndex, int freakId, int remainBlood, int hit, int armsId,
                                   int gameover, int totalBlood, int beforeBlood) {
        Log.i(TAG, "play500Times times=" + times + " gift=" + giftIndex + " self=" + self);
        main().post(new Runnable() {
            @Override
            public void run() {
                IPlayListner l = playListner;
                if (l != null) {
                    l.onPlayVibrator();
                }
            }
        });
    }

    /** Loads the anchor's opening animation. */
    public void nativeInitStartAnimation() {
        Log.i(TAG, "initStartAnimation anchor=" + anchorSide);
    }

    /** Plays the anchor's opening animation (nothing to draw here). */
    public void nativePlayStartAnimation() {
        Log.i(TAG, "playStartAnimation");
    }
}
