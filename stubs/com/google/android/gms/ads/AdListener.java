/*
 * The SDK's listener also has onAdClicked, onAdClosed and others.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ads SDK is not served here): callbacks of an ad
 * load, empty unless overridden. The stand-in ads load nothing, so they never call it.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
