/*
 * Maps a stream type index to a capture size and bitrate. Indices 0 to 2 are landscape and 3 to 5
 * are their portrait counterparts at the same bitrates. Any index outside the arrays falls back to
 * entry 0.
 */
package com.dravonia.livebase;

import com.dravonia.livebase.model.Size;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播视频格式
 */
public class VideoType {
    /**
     * 尺寸数组
     */
    static Size[] sizes = new Size[]{new Size(720, 404), new Size(960, 540), new Size(1280, 720), new Size(404, 720), new Size(540, 960), new Size(720, 1280)};

    /**
     * 比特率
     */
    static int[] bitrates = new int[]{1536000, 2048000, 3072000, 1536000, 2048000, 3072000};

    /**
     * 获取分辨率字符串
     */
    public static String getSizeJson(int streamType) {
        // Example: type 1 gives {"width":960,"height":540}. The size is getSize's, so an
        // out-of-range type falls back to 720x404 as the capture size does.
        JSONObject size = new JSONObject();
        String s = "";
        try {
            size.put("width", getSize(streamType).getWidth());
            size.put("height", getSize(streamType).getHeight());
            s = size.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays "" if building the JSON threw.
        return s;

    }

    /**
     * 获取分辨率
     */
    public static Size getSize(int streamType) {
        try {
            // An index such as -1 or 6 throws ArrayIndexOutOfBoundsException, which is caught to
            // return 720x404.
            return sizes[streamType];
        } catch (Exception e) {
            return sizes[0];
        }
    }

    /**
     * 获取比特率
     */
    public static int getBitrate(int streamType) {
        try {
            // Parallel to sizes: type 4 gives 540x960 at 2048000 bps; out-of-range types give
            // 1536000.
            return bitrates[streamType];
        } catch (Exception e) {
            return bitrates[0];
        }
    }

}
