/*
 * Reacts to a button in a location dialog according to the activity's current operation. Mode 0
 * acts on the choice. Operation 1 turns auto location off and geocodes the typed text for the
 * edited location. Operation 0 turns it off and loads the current location. Operation 4 turns it
 * on, shows a message and requests the location permission. Any other mode closes the dialog,
 * after operation 1 hides progress or operation 0 loads the current location.
 */
package app.weather.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

public final class LocationsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ManageLocationsActivity activity;

    public LocationsDialogListener(final ManageLocationsActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0:
                switch (activity.operation) {
                    case 1:
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so later reads see the new value immediately.
                        final SharedPreferences.Editor editor = activity.prefStore.preferences.edit();
                        editor.putBoolean("auto_location", false);
                        editor.apply();

                        activity.viewModel.geocodeAndFetch(activity.editedLocation, activity.locationInput.getText().toString());

                        break;
                    case 0:
                        final SharedPreferences.Editor prefEditor = activity.prefStore.preferences.edit();
                        prefEditor.putBoolean("auto_location", false);
                        prefEditor.apply();

                        activity.viewModel.loadCurrentLocation();

                        break;
                    case 4:
                        final SharedPreferences.Editor preferencesEditor = activity.prefStore.preferences.edit();
                        preferencesEditor.putBoolean("auto_location", true);
                        preferencesEditor.apply();

                        activity.showMessage(2131886469);
                        activity.locationPermissionHelper.requestPermission();

                        break;
                    // Any other operation, such as the 2 set when deleting, does nothing in this
                    // mode.
                    default:
                        break;
                }

                break;
            default:
                switch (activity.operation) {
                    case 1:
                        activity.dismissProgress();

                        break;
                    case 0:
                        activity.viewModel.loadCurrentLocation();

                        break;
                    default:
                        break;
                }

                dialog.cancel();

                break;
        }
    }

}
