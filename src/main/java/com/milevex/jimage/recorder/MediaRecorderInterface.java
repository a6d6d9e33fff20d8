/*
 * Declares the MediaRecorder-style calls shared by a wrapper over the platform MediaRecorder and a
 * recorder that encodes GL frames, so callers can drive either one the same way. Calls follow
 * MediaRecorder order: configure, prepare, start, optionally pause and resume, stop, then release
 * or reset.
 */
package com.milevex.jimage.recorder;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.FileDescriptor;
import java.io.IOException;

public interface MediaRecorderInterface {
    public void setAudioSource(int audio_source);
    public void setVideoSource(int video_source);
    public void setProfile(CamcorderProfile profile);
    public void prepare() throws IllegalStateException, IOException;
    public void start();
    public void pause();
    public void resume();
    public void stop();
    public void release();
    public void reset();
    public void setOutputFile(FileDescriptor fd);
    public void setOutputFile(String path);
    public void setVideoSize(int width, int height);
    public void setOrientationHint(int degrees);
    public void setMaxDuration(int max_duration_ms);
    public void setMaxFileSize(long max_filesize_bytes);
    public void setOnErrorListener(MediaRecorder.OnErrorListener l);
    public void setOnInfoListener(MediaRecorder.OnInfoListener l);
    public void setLocation(float latitude, float longitude);
}
