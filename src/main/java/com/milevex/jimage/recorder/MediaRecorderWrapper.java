/*
 * Adds nothing to the platform MediaRecorder; its inherited methods implement the interface.
 */
package com.milevex.jimage.recorder;

import android.media.MediaRecorder;

public class MediaRecorderWrapper extends MediaRecorder implements MediaRecorderInterface {
}
