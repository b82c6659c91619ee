/*
 * Drives the ad-consent flow for a BaseAdActivity through the consent callbacks. After the consent
 * info updates, it either moves on to loading a form or loads the banner directly. When a form
 * loads and the status is 2, the stored personalized_ads value decides between the app's own
 * accept/decline dialog and the library form. Failures at either stage are only logged under
 * wxapp_ads, so on those paths no banner is loaded. One class fills all four listener roles, so a
 * new instance serves wherever a callback is needed.
 */
package app.weather.ui;

import android.app.Dialog;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.android.gms.internal.consent_sdk.zza;

import consent.ConsentError;
import consent.FormLoadFailureListener;
import consent.FormLoadSuccessListener;
import consent.InfoUpdateFailureListener;
import consent.InfoUpdateSuccessListener;
import consent.LoadedConsentForm;

public final class ConsentCallbacks implements InfoUpdateSuccessListener, InfoUpdateFailureListener, FormLoadSuccessListener, FormLoadFailureListener {
    public final BaseAdActivity activity;

    public ConsentCallbacks(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        BaseAdActivity activity = this.activity;
        // With no form available there is nothing to ask, so the banner loads at once.
        if (activity.consentInfo.isConsentFormAvailable()) {
            // Two fresh instances, both bound to the same activity, are passed on as the two
            // callbacks.
            ConsentCallbacks loadFailCallback = new ConsentCallbacks(activity);
            ConsentCallbacks showFailCallback = new ConsentCallbacks(activity);
            zza.zza(activity).zzc().zzb(loadFailCallback, showFailCallback);
            return;
        }
        activity.loadBannerAd();
    }

    @Override
    public final void onConsentInfoUpdateFailure(ConsentError formError) {
        this.activity.getClass();
        Log.e("wxapp_ads", formError.message);
    }

    @Override
    public final void onConsentFormLoadFailure(ConsentError failure) {
        this.activity.getClass();
        Log.e("wxapp_ads", failure.message);
    }

    @Override
    public final void onConsentFormLoadSuccess(LoadedConsentForm form) {
        BaseAdActivity activity = this.activity;
        // Any status other than 2 skips all prompting and loads the banner.
        if (activity.consentInfo.getConsentStatus() == 2) {
            // The app's own dialog appears only while personalized_ads is 0 (accept in that dialog
            // stores 1, decline stores 2) and only on MainActivity.
            if (activity.prefStore.getPersonalizedAds() == 0 && (activity instanceof MainActivity)) {
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_accept);
                // A touch outside cannot dismiss the dialog, so the user must press a button.
                dialog.setCanceledOnTouchOutside(false);
                TextView policyLink = dialog.findViewById(R.id.tv_dia_acc_policy);
                Button accept = dialog.findViewById(R.id.btn_dia_acc_accept);
                // Decline uses DialogClickListener type 1, accept uses type 0, and the policy text
                // opens a screen link with code 1.
                dialog.findViewById(R.id.btn_dia_acc_decline).setOnClickListener(new DialogClickListener(activity, dialog, 1));
                accept.setOnClickListener(new DialogClickListener(activity, dialog, 0));
                policyLink.setOnClickListener(new ScreenLinkClickListener(activity, 1));
                // The dialog is skipped while the activity is finishing, since its window may
                // already be going away.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }

            // This check runs after the dialog block. When 1 is stored, the library form is shown
            // and ConsentUpdater handles its dismissal. The dialog buttons only act later, so a
            // stored 0 leads to the dialog alone.
            if (activity.prefStore.getPersonalizedAds() == 1) {
                form.show(activity, new ConsentUpdater(activity));
            }
            return;
        }
        activity.loadBannerAd();
    }
}
