package com.galdetor.core.network;

/**
 * A server's answer: status code and body.
 */
public class ApiResponse {
    private final int mCode;
    private final String mBody;

    public ApiResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public boolean isSuccess() {
        return mCode >= 200 && mCode < 300;
    }

    public static String errorMessage(ApiResponse response, String message) {
        if (response == null) {
            return message + " No response.";
        }
        return message + " Status: " + response.mCode + ", " + response.mBody;
    }
}
