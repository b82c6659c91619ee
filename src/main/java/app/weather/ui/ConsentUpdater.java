/*
 * Handles dismissal of the consent form by checking the IABTCF_ preference strings against fixed
 * purpose and vendor requirements. Status 3 leads to a two-stage check. If both stages fail, the
 * consent info is reset and personalized_ads goes back to 0. In every status-3 case the banner is
 * then loaded. Any other status is logged as not obtained. Either way, it ends by passing two new
 * ConsentCallbacks to the same chain ConsentCallbacks calls when a form is available.
 */
package app.weather.ui;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.internal.consent_sdk.zza;

import java.util.ArrayList;

import consent.FormDismissedListener;
import weather.WeatherUtils;

public final class ConsentUpdater implements FormDismissedListener {
    public final BaseAdActivity activity;

    public ConsentUpdater(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void applyConsent() {
        BaseAdActivity activity = this.activity;
        // Only status 3 runs the checks and loads the banner; every other status just logs.
        if (activity.consentInfo.getConsentStatus() == 3) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
            String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
            String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

            // Both vendor flags check the value 755 against their strings with
            // WeatherUtils.hasPurposeConsent. A missing key reads as the empty string.
            boolean vendorOk = WeatherUtils.hasPurposeConsent(755, vendorConsent);
            boolean vendorLIOk = WeatherUtils.hasPurposeConsent(755, vendorLI);

            ArrayList<Integer> purposes745 = new ArrayList<>();
            purposes745.add(1);
            ArrayList<Integer> purposes826 = new ArrayList<>();
            purposes826.add(2);
            purposes826.add(7);
            purposes826.add(9);
            purposes826.add(10);

            // ok826 is computed only when ok745 holds, so a failed first list makes both false and
            // skips the second check.
            boolean ok745 = WeatherUtils.hasConsentForAll(purposes745, purposeConsent, vendorOk);
            boolean ok826 = ok745 && WeatherUtils.hasConsentOrInterestForAll(purposes826, purposeConsent, purposeLI, vendorOk, vendorLIOk);

            // The first stage asks for purpose 1 by consent, plus purposes 2, 7, 9 and 10 by
            // consent or legitimate interest. If it fails, the preferences are read again and
            // checked with purposes 1, 3 and 4 in the first list and the same second list.
            if (!(ok745 && ok826)) {
                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String purposeConsent2 = prefs2.getString("IABTCF_PurposeConsents", "");
                String vendorConsent2 = prefs2.getString("IABTCF_VendorConsents", "");
                String vendorLI2 = prefs2.getString("IABTCF_VendorLegitimateInterests", "");
                String purposeLI2 = prefs2.getString("IABTCF_PurposeLegitimateInterests", "");

                boolean vendorOk2 = WeatherUtils.hasPurposeConsent(755, vendorConsent2);
                boolean vendorLIOk2 = WeatherUtils.hasPurposeConsent(755, vendorLI2);

                ArrayList<Integer> purposes745b = new ArrayList<>();
                purposes745b.add(1);
                purposes745b.add(3);
                purposes745b.add(4);
                ArrayList<Integer> purposes826b = new ArrayList<>();
                purposes826b.add(2);
                purposes826b.add(7);
                purposes826b.add(9);
                purposes826b.add(10);

                boolean ok745b = WeatherUtils.hasConsentForAll(purposes745b, purposeConsent2, vendorOk2);
                boolean ok826b = ok745b && WeatherUtils.hasConsentOrInterestForAll(purposes826b, purposeConsent2, purposeLI2, vendorOk2, vendorLIOk2);

                // Consent is reset only when the second stage also fails. personalized_ads then
                // returns to 0, the value at which ConsentCallbacks offers the app's own dialog.
                if (!(ok745b && ok826b)) {
                    activity.consentInfo.reset();
                    activity.prefStore.putInt(0, "personalized_ads");
                }
            }
            // Inside the status-3 branch, the banner loads whatever the checks decided.
            activity.loadBannerAd();
        } else {
            Log.e("wxapp_ads", "NOT OBTAINED");
        }

        // Runs for every status; in the status-3 case it comes after the banner request.
        ConsentCallbacks loadFailCallback = new ConsentCallbacks(activity);
        ConsentCallbacks showFailCallback = new ConsentCallbacks(activity);
        zza.zza(activity).zzc().zzb(loadFailCallback, showFailCallback);
    }
}
