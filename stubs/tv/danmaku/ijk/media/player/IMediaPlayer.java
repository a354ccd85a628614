/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer).
 * ijkplayer (native decoder) is not served by any registry; this plain stand-in declares only
 * the members the app calls.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    boolean isPlaying();

    void stop();

    void release();
}
