/*
 * Stand-in for the KSY streamer's GL render context, handed to filters
 * (reached only through KSYStreamer.getGLRender()). The KSY SDK is not served by any registry;
 * this plain stand-in renders nothing.
 */
package com.ksyun.media.streamer.kit;

public class GLRender {

    GLRender() {
    }
}
