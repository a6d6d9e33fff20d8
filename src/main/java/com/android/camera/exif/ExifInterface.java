/*
 * Copies a fixed set of EXIF tags from one JPEG to another. readExif collects the tags that a
 * source file has into mTags, and writeExif compresses a bitmap to a new JPEG and then writes
 * those tags into it. readExif must run first; otherwise the new file gets no tags.
 */
package com.android.camera.exif;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the EXIF tags of one JPEG over to a bitmap saved as another (androidx ExifInterface
 * reads and writes them).
 */
public class ExifInterface {
    /**
     * The orientation is not among them: a bitmap's pixels are saved as they are shown.
     */
    private static final String[] TAGS = {
            androidx.exifinterface.media.ExifInterface.TAG_DATETIME,
            androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL,
            androidx.exifinterface.media.ExifInterface.TAG_DATETIME_DIGITIZED,
            androidx.exifinterface.media.ExifInterface.TAG_MAKE,
            androidx.exifinterface.media.ExifInterface.TAG_MODEL,
            androidx.exifinterface.media.ExifInterface.TAG_SOFTWARE,
            androidx.exifinterface.media.ExifInterface.TAG_ARTIST,
            androidx.exifinterface.media.ExifInterface.TAG_COPYRIGHT,
            androidx.exifinterface.media.ExifInterface.TAG_IMAGE_DESCRIPTION,
            androidx.exifinterface.media.ExifInterface.TAG_EXPOSURE_TIME,
            androidx.exifinterface.media.ExifInterface.TAG_F_NUMBER,
            androidx.exifinterface.media.ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            androidx.exifinterface.media.ExifInterface.TAG_FOCAL_LENGTH,
            androidx.exifinterface.media.ExifInterface.TAG_FLASH,
            androidx.exifinterface.media.ExifInterface.TAG_WHITE_BALANCE,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_LATITUDE,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_LATITUDE_REF,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_LONGITUDE,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_LONGITUDE_REF,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_ALTITUDE,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_ALTITUDE_REF,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_TIMESTAMP,
            androidx.exifinterface.media.ExifInterface.TAG_GPS_DATESTAMP,
    };

    /**
     * Tag name to value, from the last readExif only.
     */
    private final Map<String, String> mTags = new HashMap<>();

    public void readExif(String path) throws IOException {
        androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(path);
        // Cleared so that tags from an earlier file do not carry over when this one lacks them.
        mTags.clear();
        for (String tag : TAGS) {
            String value = exif.getAttribute(tag);
            // Absent tags are skipped, so writeExif sets only what the source had.
            if (value != null) {
                mTags.put(tag, value);
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG at path with the tags read last.
     */
    public void writeExif(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG quality 95 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Bitmap.compress writes no EXIF, so the new file is reopened to add the tags.
        androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(path);
        for (Map.Entry<String, String> tag : mTags.entrySet()) {
            exif.setAttribute(tag.getKey(), tag.getValue());
        }
        // Nothing reaches the file until saveAttributes rewrites it.
        exif.saveAttributes();
    }
}
