/*
 * Wraps RESClient to capture the screen and stream it. The constructor fills a RESConfig from the
 * stream type. prepare() gets the projection manager and prepares the client.
 * requestCapturePermission() then needs that manager, and initProjection() turns the permission
 * result into a MediaProjection that start() captures from. setUrl() must come after prepare(),
 * and stop(true) releases the codecs so the sequence must run again.
 */
package com.dravonia.livebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dravonia.livebase.client.RESClient;
import com.dravonia.livebase.model.RESConfig;
import com.dravonia.livebase.model.Size;

/**
 * 推流包装类
 * <p/>
 * 该类负责在后台录屏推流。
 * 编解码初始化等操作都封装在该类中。
 */
public class StreamReocordWrap {
    /**
     * Taken from VideoType for the stream type; start() uses it as the capture width and height.
     */
    private final Size videoSize;
    private RESClient client = new RESClient();
    /**
     * Written by the constructor and setLocalMode(); prepare() hands it to the client.
     */
    private RESConfig config = RESConfig.obtain();
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    boolean paused = false;
    /**
     * Set by start() and cleared by stop(); because stop() checks it first, a second stop() does
     * nothing.
     */
    private boolean streaming;


    /**
     * Example: streamType 2 gives a 1280x720 target at 3072000 bps. The frame rate is 60 and the
     * GOP is 1 for every type.
     */
    public StreamReocordWrap(Handler videoHandler, boolean hasAudio, int streamType) {
        config.setStreamType(streamType);
        config.setRenderingMode(3);
        videoSize = VideoType.getSize(streamType);
        config.setTargetVideoSize(videoSize);
        config.setBitRate(VideoType.getBitrate(streamType));
        config.setVideoFps(60);
        config.setVideoGop(1);
        config.setEncoderMode(2);
        config.setCaptureMode(1);
        config.setHasAudio(hasAudio);
    }

    /**
     * 请求录屏权限
     */
    public void requestCapturePermission(Activity activity, int requestCode) {
        Intent captureIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // projectionManager is assigned only in prepare(), so prepare() must run before this.
            captureIntent = projectionManager.createScreenCaptureIntent();
        }
        // The result comes back to the activity's onActivityResult with requestCode; its result
        // code and data go to initProjection().
        activity.startActivityForResult(captureIntent, requestCode);
    }

    /**
     * Streams to the LAN receiver ("ip:port") instead of an RTMP server; call before prepare().
     */
    public void setLocalMode(boolean localMode) {
        config.setLocalMode(localMode);
    }

    /**
     * 设置推流地址
     */
    public void setUrl(String rtmpUrl) {
        // Writes the client's core parameters directly. prepare() overwrites them with the
        // config's empty URL, so call this after prepare().
        client.setUrl(rtmpUrl);
    }

    /**
     * 停止推流
     */
    public void stop(boolean release) {
        if (this.streaming) {
            this.streaming = false;
            // Video is muted before streaming stops; start() unmutes it again.
            this.client.setVideoMuted(true);
            // false selects the same non-Asx path that start() uses.
            this.client.stopStreaming2(false);
            // Only with release are the codecs released and the projection dropped;
            // prepare() and initProjection() must then run again before start().
            if (release) {
                this.client.destroy2();
                this.projection = null;
            }
        }
    }

    /**
     * 停止状态
     */
    public boolean isStopped() {
        // Returns true when prepare() failed and dropped the client; otherwise it returns
        // the inverse of client.isStreaming().
        return client != null ? !client.isStreaming() : true;
    }

    /**
     * 初始化projection。
     * 权限获取完成后调用。
     *
     */
    public boolean initProjection(int resultCode, Intent data) {
        // The platform returns null here when the permission result is not RESULT_OK.
        projection = projectionManager.getMediaProjection(resultCode, data);
        boolean valid = true;
        if (projection == null) {
            Log.e("@@", "media projection is null");
            valid = false;
        }
        return valid;
    }

    /**
     * 检查projection，可选择将任务切到后台。
     *
     */
    public boolean moveToBackground(Activity activity,boolean moveTaskToBack) {
        boolean valid = true;
        if (projection == null) {
            Log.e("@@", "media projection is null");
            valid = false;
        } else if (moveTaskToBack) {
            // true moves the whole task to the back, not just this activity.
            activity.moveTaskToBack(true);
        }
        return valid;
    }

    /**
     * 准备直播
     */
    public boolean prepare(Context context) {
        // "media_projection" is the value of Context.MEDIA_PROJECTION_SERVICE.
        projectionManager = (MediaProjectionManager) context.getSystemService("media_projection");
        // The client copies this empty URL into its core parameters, which is why setUrl() must
        // follow prepare().
        config.setRtmpUrl("");
        if (!client.prepare(config)) {
            // After a failure the client is dropped. pause(), resume() and isStopped() check for
            // this null.
            client = null;
            Log.e("StreamLiveWrap", "start,failed!!");
            return false;
        }
        return true;
    }


    /**
     * 开始录屏推流
     */
    public void start() {
        // Assumes prepare() succeeded and initProjection() produced a projection.
        this.streaming = true;
        client.setVideoMuted(false);
        client.startScreenCapture(projection,videoSize.getWidth(),videoSize.getHeight());
        // !true is false, so the non-Asx streaming path is used.
        client.startStreaming2(!true);
    }
    public void pause() {
        if (client != null) {
            client.pause();
            // The flag changes only when a client exists.
            paused = true;
        }
    }

    public void resume()
    {
        if(client != null)
        {
            client.resume();
            paused = false;
        }
    }

    public boolean isPaused()
    {
        return paused;
    }


}
