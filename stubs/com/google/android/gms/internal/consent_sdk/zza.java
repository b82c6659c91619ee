package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import consent.ConsentError;
import consent.FormLoadFailureListener;
import consent.FormLoadSuccessListener;
import consent.LoadedConsentForm;

/**
 * Stand-in for the entry point of Google's User Messaging Platform (not served here), which the
 * code reaches under this internal name: zzb() gives the app's consent information, zzc() the
 * consent form loader.
 */
public final class zza {
    private final Context context;

    private zza(Context context) {
        this.context = context;
    }

    public static zza zza(Context context) {
        return new zza(context.getApplicationContext());
    }

    public zzj zzb() {
        return new zzj(context);
    }

    public FormLoader zzc() {
        return new FormLoader(zzb());
    }

    /** Loads the consent form at once: it is there once an info update made one available. */
    public static final class FormLoader {
        private final zzj consentInfo;

        FormLoader(zzj consentInfo) {
            this.consentInfo = consentInfo;
        }

        /**
         * Calls back at once on the caller's thread, where the platform loads the form over the
         * network and answers later.
         */
        public void zzb(FormLoadSuccessListener success, FormLoadFailureListener failure) {
            if (consentInfo.isConsentFormAvailable()) {
                success.onConsentFormLoadSuccess(new LoadedConsentForm(() -> consentInfo.setConsentStatus(3)));
            } else {
                failure.onConsentFormLoadFailure(new ConsentError("No available form"));
            }
        }
    }
}
