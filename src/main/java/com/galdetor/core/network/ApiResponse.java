package com.galdetor.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A server's answer: status code, body and the headers the SDK reads.
 */
public class ApiResponse {
    private final int mCode;
    private final byte[] mBody;
    private final String mLastModified;
    private final String mFetchInterval;
    private final File mFile;

    ApiResponse(int code, byte[] body, String lastModified, String fetchInterval, File file) {
        mCode = code;
        mBody = body;
        mLastModified = lastModified;
        mFetchInterval = fetchInterval;
        mFile = file;
    }

    /**
     * "Not modified" (304) is a success too: what the client holds stands.
     */
    public boolean isSuccess() {
        return mCode >= 200 && mCode < 300 || mCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public boolean isModified() {
        return mCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public String getBody() {
        return new String(mBody, StandardCharsets.UTF_8);
    }

    public String getLastModified() {
        return mLastModified;
    }

    /**
     * Seconds between fetches as the server asks, or null.
     */
    public String getFetchInterval() {
        return mFetchInterval;
    }

    /**
     * A download's body goes into its file.
     */
    public void consume() throws IOException {
        if (mFile != null && isModified() && isSuccess()) {
            try (OutputStream out = new FileOutputStream(mFile)) {
                out.write(mBody);
            }
        }
    }

    public static String errorMessage(ApiResponse response, String message) {
        if (response == null) {
            return message + " No response.";
        }
        return message + " Status: " + response.mCode + ", " + response.getBody();
    }

    public static String getErrorMessage(ApiResponse response, String message) {
        return errorMessage(response, message);
    }
}
