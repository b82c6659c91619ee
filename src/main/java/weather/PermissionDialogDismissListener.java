/*
 * When the attached dialog is dismissed, this asks the user for location permissions through the
 * controller's context, which must be a BaseAdActivity because the cast is unchecked.
 */
package weather;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.weather.ui.BaseAdActivity;

public final class PermissionDialogDismissListener implements DialogInterface.OnDismissListener {
    public final LocationController controller;

    public PermissionDialogDismissListener(LocationController locationController) {
        this.controller = locationController;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int sdk = Build.VERSION.SDK_INT;
        Context context = this.controller.context;

        // Only SDK 29 also asks for background location; every other level requests only fine and
        // coarse location. All three branches use request code 13, so the activity's permission
        // result arrives with that code.
        if (sdk >= 30) {
            ActivityCompat.requestPermissions((BaseAdActivity) context, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 13);
        } else if (sdk == 29) {
            ActivityCompat.requestPermissions((BaseAdActivity) context, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 13);
        } else {
            ActivityCompat.requestPermissions((BaseAdActivity) context, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 13);
        }
    }
}
