/*
 * Handles a button of a location dialog according to the stored action: 0 opens the system
 * location source settings, and any other value cancels the dialog and tells the activity.
 */
package weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.weather.ui.BaseAdActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LocationController controller;

    public SettingsDialogClickListener(LocationController locationController, int n) {
        this.action = n;
        this.controller = locationController;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.action) {
            case 0: {
                Context context = this.controller.context;
                // A context that is not a BaseAdActivity does nothing here; otherwise the settings
                // screen's result comes back with request code 88.
                if (context instanceof BaseAdActivity) {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    ((BaseAdActivity) context).startActivityForResult(intent, 88);
                }
                return;
            }

            default: {
                LocationController own = this.controller;
                // This branch casts without a check, so here the context must be a BaseAdActivity.
                dialogInterface.cancel();
                ((BaseAdActivity) own.context).onLocationDialogCancelled();
                return;
            }
        }
    }
}
