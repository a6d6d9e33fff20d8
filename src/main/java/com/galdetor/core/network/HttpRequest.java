package com.galdetor.core.network;

import com.galdetor.core.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A JSON POST; a gzip body is marked with Content-Encoding.
 */
public class HttpRequest {
    private final String mUrl;
    private final byte[] mBody;
    private final boolean mCompressed;

    private HttpRequest(String url, byte[] body, boolean compressed) {
        mUrl = url;
        mBody = body;
        mCompressed = compressed;
    }

    public static HttpRequest create(String url, byte[] body, boolean compressed) {
        return new HttpRequest(url, body, compressed);
    }

    /**
     * Null when the server could not be reached.
     */
    public ApiResponse send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (mCompressed) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mBody);
            }
            int code = connection.getResponseCode();
            return new ApiResponse(code, read(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
        } catch (IOException e) {
            Logger2.error("HttpRequest", mUrl + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
