package com.jfilter.engine;

import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

/**
 * Stand-in for the face-detection engine (not served by any registry): only the callback through
 * which detected faces reach the app.
 */
public class FaceDetector {
    public interface Callback {
        void onFaceDetected(J_FaceDetectorInfo faceInfo);
    }
}
