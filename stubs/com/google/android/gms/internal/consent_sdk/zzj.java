package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import consent.ConsentRequest;
import consent.InfoUpdateFailureListener;
import consent.InfoUpdateSuccessListener;

/**
 * Stand-in for the consent information of Google's User Messaging Platform (not served here),
 * which the code reaches under this internal name. Status 0 is unknown, 1 not required, 2 required
 * and 3 obtained; it is kept in the app's private preferences. An info update asks no server: it
 * finds consent required unless it was obtained, and from then on a form is available.
 */
public final class zzj {
    private final SharedPreferences prefs;

    zzj(Context context) {
        prefs = context.getSharedPreferences("consent_sdk_stand_in", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt("consent_status", 0);
    }

    public boolean isConsentFormAvailable() {
        return getConsentStatus() != 0;
    }

    /**
     * The activity and request are ignored, so a debug geography cannot yield not required, and
     * failure is never called, unlike the platform.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequest request,
                                         InfoUpdateSuccessListener success, InfoUpdateFailureListener failure) {
        if (getConsentStatus() != 3) {
            setConsentStatus(2);
        }
        success.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        prefs.edit().clear().apply();
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("consent_status", status).apply();
    }
}
