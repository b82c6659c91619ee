/*
 * Drives the ad-consent flow from the main screen through the settings and back, against the
 * servers that AppStart.startStandIns starts. The first launch shows the consent dialog, and
 * accepting stores choice 1 and brings up a banner. The settings screen's consent entry, once
 * confirmed, starts the main screen again. That screen asks again, and declining stores 2. The
 * choose helper clicks one dialog button and checks that the banner was added and given a request
 * before it returns the stored value.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Ad consent: the main screen's accept/decline dialog, asked again from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
    /**
     * Each test starts from a reset app with the local servers running, so stored cities and
     * preferences from earlier tests do not leak in.
     */
    @Before
    public void standIns() throws Exception {
        AppStart.resetApp();
        AppStart.startStandIns();
    }

    @After
    public void reset() {
        AppStart.resetApp();
    }

    /** Clicks the consent dialog's button and returns the ads choice stored, once the banner shows. */
    private static int choose(MainActivity main, int button) {
        // Assumes the consent dialog is the last dialog shown. Another dialog opened after it
        // would be clicked instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Idling the main looper lets the click's posted work run, so the banner is added before
        // the container is read.
        AppStart.idle();
        LinearLayout banner = main.findViewById(R.id.banner_container_fl);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner is asked to load its request.
        assertTrue(((AdView) banner.getChildAt(0)).request != null);
        // Stored values seen here: 0 before any choice, 1 after accept, 2 after decline.
        return main.prefStore.getPersonalizedAds();
    }

    @Test
    public void theMainScreenAsksForConsentAndTheSettingsAskAgain() throws Exception {
        AppStart.storeCity("Berlin", 52.5170, 13.3889);
        // What the real consent form writes on consent to every purpose and to vendor 755 (the stand-in writes none).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", "1".repeat(800)).commit();
        MainActivity main = (MainActivity) AppStart.start(AppStart.launcherIntent());
        // Nothing is stored before the dialog is answered, so the value is still 0.
        assertEquals(0, main.prefStore.getPersonalizedAds());
        assertEquals(1, choose(main, R.id.btn_dia_acc_accept));

        // PreferencesScreensTest.open and click are shared helpers that build the settings screen
        // and click one of its preferences.
        MainPreferencesActivity settings = PreferencesScreensTest.open(MainPreferencesActivity.class, null);
        PreferencesScreensTest.click(settings, settings.consentScreen);
        // Confirming the alert is what starts the main screen again, which the next line picks up
        // as the next started activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // The relaunched main screen shows the consent dialog a second time. A main screen that
        // kept the earlier choice would leave no new dialog for choose to click.
        main = (MainActivity) AppStart.start(shadowOf(settings).getNextStartedActivity());
        assertEquals(2, choose(main, R.id.btn_dia_acc_decline));
    }
}
