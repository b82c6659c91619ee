/*
 * Has no preset sizes such as BANNER, unlike the SDK.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (the ads SDK is not served here): a width and a
 * height in dp.
 */
public final class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
