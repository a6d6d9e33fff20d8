/*
 * Immutable pair of a numeric code and a message describing why an ad failed; the three shared
 * instances cover the network, no-fill and internal cases that NativeAd reports to its listener.
 */
package com.selnovex.sphere.ads;

public class AdError {
    /**
     * Compare getErrorCode against these constants; the public constructor accepts any code, so
     * custom instances may reuse them.
     */
    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int INTERNAL_ERROR_CODE = 2001;

    public static final AdError NETWORK_ERROR =
            new AdError(NETWORK_ERROR_CODE, "Network Error");
    public static final AdError NO_FILL =
            new AdError(NO_FILL_ERROR_CODE, "No Fill");
    public static final AdError INTERNAL_ERROR =
            new AdError(INTERNAL_ERROR_CODE, "Internal Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
