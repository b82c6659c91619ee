package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter (the ads SDK is not served here): the code only names
 * its class as the key of an ad request's extras.
 */
public final class AdMobAdapter {
}
