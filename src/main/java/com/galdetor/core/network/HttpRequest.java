package com.galdetor.core.network;

import com.galdetor.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON POST (a gzip body is marked with Content-Encoding), or a GET, which may ask only for
 * what changed since a last-modified value or be a download into a file.
 */
public class HttpRequest {
    private final String mUrl;
    private final byte[] mBody;
    private final boolean mCompressed;
    private String mLastModified;
    private File mFile;
    private HttpURLConnection mConnection;

    private HttpRequest(String url, byte[] body, boolean compressed) {
        mUrl = url;
        mBody = body;
        mCompressed = compressed;
    }

    public static HttpRequest create(String url, byte[] body, boolean compressed) {
        return new HttpRequest(url, body, compressed);
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url, null, false);
    }

    /**
     * The body of a successful answer goes into file once the response is consumed.
     */
    public static HttpRequest forDownload(String url, File file) {
        HttpRequest request = create(url);
        request.mFile = file;
        return request;
    }

    public void setLastModified(String lastModified) {
        mLastModified = lastModified;
    }

    /**
     * Opens the connection and sets its method and headers; send does it when not done yet.
     */
    public void prepare() throws IOException {
        mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection.setConnectTimeout(10000);
        mConnection.setReadTimeout(10000);
        if (mBody != null) {
            mConnection.setRequestMethod("POST");
            mConnection.setDoOutput(true);
            mConnection.setRequestProperty("Content-Type", "application/json");
            if (mCompressed) {
                mConnection.setRequestProperty("Content-Encoding", "gzip");
            }
        }
        if (mLastModified != null) {
            mConnection.setRequestProperty("If-Modified-Since", mLastModified);
        }
    }

    /**
     * Null when the server could not be reached.
     */
    public ApiResponse send() {
        HttpURLConnection connection = null;
        try {
            if (mConnection == null) {
                prepare();
            }
            connection = mConnection;
            mConnection = null;
            if (mBody != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mBody);
                }
            }
            int code = connection.getResponseCode();
            return new ApiResponse(code, read(code < 400 ? connection.getInputStream() : connection.getErrorStream()),
                    connection.getHeaderField("Last-Modified"), connection.getHeaderField("Fetch-Interval"), mFile);
        } catch (IOException e) {
            Logger.error("HttpRequest", mUrl + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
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
        return bytes.toByteArray();
    }
}
