package com.jfilter.jdk.datastruct;

import android.graphics.Point;

/**
 * Stand-in for the face-detection engine's result: how many faces were found and, per face, the
 * eye positions in pixels of a preview of previewWidth x previewHeight, eyeLeft the one on the
 * screen's left.
 */
public class J_FaceDetectorInfo {
    public int numDetectedFaces;
    public int previewWidth;
    public int previewHeight;
    public Point[] eyeLeft = new Point[0];
    public Point[] eyeRight = new Point[0];

    public void copyFrom(J_FaceDetectorInfo other) {
        numDetectedFaces = other.numDetectedFaces;
        previewWidth = other.previewWidth;
        previewHeight = other.previewHeight;
        eyeLeft = copy(other.eyeLeft);
        eyeRight = copy(other.eyeRight);
    }

    private static Point[] copy(Point[] points) {
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = points[i] == null ? null : new Point(points[i]);
        }
        return result;
    }
}
