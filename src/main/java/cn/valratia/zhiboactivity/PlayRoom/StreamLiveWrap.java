/*
 * Captures the camera into a GLSurfaceView preview with a KSYStreamer and pushes audio and video
 * to a URL. The constructor fixes resolution, frame rate, bitrates and mirroring, and leaves the
 * image filter on. Callers then attach the listeners, call startStream with a URL, and call pause
 * and resume with the screen's lifecycle. The url field is shared by startStream, updatePushUrl
 * and the error listener, which pushes to it again after a failure. All three delayed tasks are
 * posted to the given Handler with this object as the token, so release can cancel them together.
 */
package cn.valratia.zhiboactivity.PlayRoom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.kit.StreamerConstants;

public class StreamLiveWrap {

    private static final String TAG = "StreamLiveWrap";

    /**
     * The single streamer every method drives; it is created in the constructor and cannot be used
     * after release.
     */
    KSYStreamer streamer;
    /**
     * These flags record the state last requested through this class and are not read back from
     * the streamer; frontCamera and torchOn flip before the streamer is called.
     */
    private boolean frontCamera;
    private boolean torchOn;
    private boolean muted;
    private boolean frontCameraMirror;
    private boolean filterOn;
    /**
     * Runs the delayed restarts; release sets it to null, so no method that posts to it may be
     * called afterwards.
     */
    private Handler handler;
    /**
     * Last URL given to startStream or updatePushUrl; restartStream alone does not change it, and
     * the error listener pushes to this value again.
     */
    private String url;

    /**
     * The view must be a GLSurfaceView because it is cast for the preview; any other View throws
     * ClassCastException here.
     */
    public StreamLiveWrap(View view, Handler handler) {
        this.handler = handler;
        frontCamera = true;
        torchOn = false;
        frontCameraMirror = true;
        streamer = new KSYStreamer(view.getContext());
        streamer.setDisplayPreview((GLSurfaceView) view);
        // The preview is set at 1080 and the pushed target at 432, so frames are scaled down
        // before encoding; both run at 15 fps below.
        streamer.setPreviewResolution(1080, 0);
        streamer.setTargetResolution(432, 0);

        streamer.setPreviewFps(15);
        streamer.setTargetFps(15);

        streamer.setVideoKBitrate(1200,1500,1000);
        // Audio is sampled at 44100 Hz and encoded at 48 kbps.
        streamer.setAudioSampleRate(44100);
        streamer.setAudioKBitrate(48);
        streamer.setFrontCameraMirror(frontCameraMirror);
        // 设置视频编码方式
        streamer.setEncodeMethod(3);
        // 推流时的旋转角度
        streamer.setRotateDegrees(0);
        // 默认前置摄像头
        streamer.setCameraFacing(1);
        // filterOn starts false, so this first toggle turns the filter on and every new wrapper
        // starts with it enabled.
        toggleFilter();
    }

    public void stopStream(){
        streamer.stopStream();
    }

    /**
     * Stops at once but starts again only 500 ms later on the handler's thread, with this as token
     * so release can cancel it; newUrl is not stored in url, so an error retry goes to the old
     * address unless the caller sets url first, as updatePushUrl does.
     */
    public void restartStream(final String newUrl) {
        streamer.stopStream();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                streamer.setUrl(newUrl);
                streamer.startStream();
            }
        }, this, SystemClock.uptimeMillis() + 500);
    }

    public void setFrontCameraMirror(boolean frontCameraMirror) {
        this.frontCameraMirror = frontCameraMirror;
        streamer.setFrontCameraMirror(this.frontCameraMirror );
    }

    public boolean attachListeners(final Context context) {
        // Toasts use the application context, so the listener keeps no reference to the passed
        // context.
        final Context appContext = context.getApplicationContext();
        this.streamer.setOnInfoListener(new KSYStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                switch (what) {
                    case StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE:
                        Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                        break;
                    case StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS:
                        Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                        break;
                    case StreamerConstants.KSY_STREAMER_FRAME_SEND_SLOW:
                        // For a slow frame, msg1 is logged in milliseconds and a short toast is
                        // shown each time the event is reported.
                        Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                        Toast.makeText(appContext, "亲，主播穿越未知区域，网络异常繁忙！", Toast.LENGTH_SHORT).show();
                        break;
                    case StreamerConstants.KSY_STREAMER_EST_BW_RAISE:
                        // msg1 is divided by 1000 before logging, so 850000 is logged as 850.
                        Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                        break;
                    case StreamerConstants.KSY_STREAMER_EST_BW_DROP:
                        Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                        break;
                    default:
                        Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                        break;
                }
            }
        });

        this.streamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
                // This first switch only logs; the second switch below decides recovery, so a new
                // code needs handling in both.
                switch (what) {
                    case StreamerConstants.KSY_STREAMER_CAMERA_ERROR_UNKNOWN:
                        Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                        break;
                    case StreamerConstants.KSY_STREAMER_CAMERA_ERROR_START_FAILED:
                        Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                        break;
                    case StreamerConstants.KSY_STREAMER_CAMERA_ERROR_SERVER_DIED:
                        Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                        // 释放相机，稍后重新开始预览
                        streamer.stopCameraPreview();
                        // The preview starts again 3 s later; the token lets release cancel this
                        // if the screen goes away first.
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                streamer.startCameraPreview();
                            }
                        }, StreamLiveWrap.this, SystemClock.uptimeMillis() + 3000);
                        break;
                    case StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN:
                        Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                        break;
                    case StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED:
                        Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                        break;
                    case StreamerConstants.KSY_STREAMER_ERROR_AV_ASYNC:
                        Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                        break;
                    case StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN:
                        Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                        break;
                    case StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED:
                        Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                        break;
                    case StreamerConstants.KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN:
                        Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                        break;
                    case StreamerConstants.KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED:
                        Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                        break;
                    case StreamerConstants.KSY_STREAMER_ERROR_DNS_PARSE_FAILED:
                        Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                        break;
                    case StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED:
                        Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                        break;
                    case StreamerConstants.KSY_STREAMER_ERROR_PUBLISH_FAILED:
                        Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                        break;
                    case StreamerConstants.KSY_STREAMER_ERROR_CONNECT_BREAKED:
                        Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                        break;
                    default:
                        Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                }

                // Camera and audio-recorder errors leave the push alone. Every other code,
                // including unlisted ones from the default branch, stops the push and pushes to
                // url again after 1 s, with no retry counter.
                switch (what) {
                    case StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN:
                    case StreamerConstants.KSY_STREAMER_CAMERA_ERROR_UNKNOWN:
                    case StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED:
                    case StreamerConstants.KSY_STREAMER_CAMERA_ERROR_START_FAILED:
                    case StreamerConstants.KSY_STREAMER_CAMERA_ERROR_SERVER_DIED:
                        break;
                    default:
                        // 其余错误时停止推流，稍后用当前地址重新推流
                        streamer.stopStream();
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                streamer.setUrl(url);
                                streamer.startStream();
                            }
                        }, StreamLiveWrap.this, SystemClock.uptimeMillis() + 1000);
                        break;
                }

            }
        });

        // Always true, whatever happens while registering.
        return true;
    }
    /**
     * The URL is stored before pushing so the error listener's retry reaches the same address.
     */
    public void startStream(String url ) {
        this.url =  url;
        streamer.setUrl(url);
        streamer.startStream();
    }

    public boolean switchCamera() {
        // Flips the recorded facing before asking the streamer; the return value is always false
        // and carries no result.
        this.frontCamera = !this.frontCamera;

        streamer.switchCamera();
        return false;
    }

    public boolean isFrontCamera() {
        return this.frontCamera;
    }

    public boolean toggleTorch() {
        // torchOn flips first and the new value is passed on; it returns false regardless.
        torchOn = !torchOn;
        streamer.toggleTorch(torchOn);
        return false;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    public void toggleFilter() {
        // Flips first, then applies the filter id for the new state, so two calls end on the same
        // id as before.
        filterOn = !filterOn;

        // 设置图像滤镜
        if (filterOn) {
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 23);
        } else {
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
        }
    }


    /**
     * The listeners are cleared before the streamer is released, so no callback reaches a released
     * streamer; then the pending runnables posted with this token are removed and handler is
     * dropped, so this must be the last call.
     */
    public void release() {
        streamer.setOnInfoListener(null);
        streamer.setOnErrorListener(null);
        streamer.release();
        handler.removeCallbacksAndMessages(this);
        handler = null;
    }

    /**
     * The preview starts before onResume and real audio capture returns; pause takes the reverse
     * steps and switches to dummy audio capture.
     */
    public void resume() {
        streamer.startCameraPreview();
        streamer.onResume();
        streamer.setUseDummyAudioCapture(false);
    }

    public void pause() {
        streamer.onPause();
        streamer.stopCameraPreview();
        streamer.setUseDummyAudioCapture(true);
    }

    public boolean toggleMute() {
        // Returns true regardless; isMuted gives the state.
        muted = !muted;
        streamer.setMuteAudio(muted);
        return true;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isFrontCameraMirror() {
        return frontCameraMirror;
    }

    public String getUrl() {
        return url;
    }

    /** Hooks the streamer's info and error listeners to the publishing activity. */
    public void attach(Context activity) {
        attachListeners(activity);
    }

    /** The beauty button is the image filter. */
    public void toggleBeauty() {
        toggleFilter();
    }

    public boolean isBeautyOn() {
        return filterOn;
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        resume();
    }

    /** Stops pushing; the next startStream starts again from the current URL. */
    public void resetStream() {
        // url is left unchanged by this.
        stopStream();
    }

    /** A push URL from the room (364): pushing (re)starts there. */
    public void updatePushUrl(String pushUrl) {
        // url is set before the restart so that error-listener retries follow the new address.
        this.url = pushUrl;
        restartStream(pushUrl);
    }

    /**
     * Reads the same field as getUrl.
     */
    public String getPushUrl() {
        return url;
    }

    /** Moves the push to another address (SuperUtil type 5). */
    public void setPushUrl(String pushUrl) {
        updatePushUrl(pushUrl);
    }
}
