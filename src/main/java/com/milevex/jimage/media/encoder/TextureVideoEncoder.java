/*
 * Passes texture frames to the inherited video encoder and, when a maximum duration in
 * milliseconds is set, tells its listener once that the recorded time has reached it. Ready and
 * started states come from the inherited pause and stop request flags.
 */
package com.milevex.jimage.media.encoder;

import android.opengl.EGLContext;

public class TextureVideoEncoder extends MediaVideoEncoder {
    private static final String TAG = "TextureVideoEncoder";

    private TextureVideoEncoderListener mEncoderListener;
    private long mMaxDuration;

    public TextureVideoEncoder(final MediaMuxerWrapper muxer, TextureVideoEncoderListener listener, final int width, final int height) {
        super(muxer, listener, width, height);
        mIsRealtime = false;
        mEncoderListener = listener;
        mMaxDuration = 0;
    }

    public void setMaxDuration(long duration){
        mMaxDuration = duration;
    }

    public boolean isReadyToFrame() {
        return !mRequestPause;
    }

    public boolean isStarted() {
        return !mRequestStop;
    }

    public void setEglContext(EGLContext shared_context) {
        setEglContext(shared_context, -1);
    }

    public boolean textureAvailable(int texId, long presentationTimeNs) {
        boolean result = super.frameAvailableSoon(texId, presentationTimeNs);
        // The limit is only checked after the frame was accepted, and 0 turns it off. For example,
        // 5,000,000 µs recorded gives 5000 ms, which meets a 5000 ms limit.
        if(result && mMaxDuration > 0){
            long timeMs = getRecordingTimeUs() / 1000L;
            if(timeMs > 0 && timeMs >= mMaxDuration){
                if(mEncoderListener != null) {
                    mEncoderListener.onReachedMaxDuration();
                    // Clearing the limit makes the callback fire once. With no listener the limit
                    // stays and is checked again on each frame.
                    mMaxDuration = 0;
                }
            }
        }
        return result;
    }

    public interface TextureVideoEncoderListener extends MediaEncoder.MediaEncoderListener{
        public void onReachedMaxDuration();
    }

}
