/*
 * Has none of the SDK's ad content getters.
 */
package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the Google Mobile Ads native ad (the ads SDK is not served here): only the callback
 * type that a native ad is handed to. The stand-in loader loads none.
 */
public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
