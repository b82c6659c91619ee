/*
 * Lacks the error code and domain that the SDK's error carries.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads load error (the ads SDK is not served here): a message and
 * the response info, which may be null.
 */
public final class LoadAdError {
    private final String message;
    private final ResponseInfo responseInfo;

    public LoadAdError(String message, ResponseInfo responseInfo) {
        this.message = message;
        this.responseInfo = responseInfo;
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
