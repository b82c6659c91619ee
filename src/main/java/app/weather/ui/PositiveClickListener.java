/*
 * Dialog click handler for MainPreferencesActivity whose work runs in onClick in a fixed order:
 * reset, store the flag, close the dialog, open the main screen.
 */
package app.weather.ui;

import android.content.DialogInterface;

import com.drabeto.weatheradvanced.view.MainPreferencesActivity;
import com.google.android.gms.internal.consent_sdk.zza;

/**
 * The consent dialog's positive button: forgets the ad consent given and restarts the main screen,
 * which then asks for it again.
 */
public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final MainPreferencesActivity activity;
    public final int mode;

    public PositiveClickListener(MainPreferencesActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reset and the 0 stored under "personalized_ads" both happen before openMainActivity,
        // so the main screen starts from the cleared values.
        zza.zza(activity).zzb().reset();
        activity.units.putInt(0, "personalized_ads");
        dialog.dismiss();
        activity.openMainActivity();
    }
}
