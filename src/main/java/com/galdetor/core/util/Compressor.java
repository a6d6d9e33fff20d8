/*
 * Gzips a byte array in memory and returns the compressed bytes, or logs the I/O failure and
 * returns null.
 */
package com.galdetor.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class Compressor {
    /**
     * gzip; null when compressing fails.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }
        // This read comes only after try-with-resources has closed the stream and written the gzip
        // trailer.
        return bytes.toByteArray();
    }
}
