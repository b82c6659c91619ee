package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads response info (the ads SDK is not served here); the code only
 * prints it.
 */
public final class ResponseInfo {
}
