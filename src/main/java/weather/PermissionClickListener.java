/*
 * Handles the two buttons of the location-permission notice screen, chosen by action. Action 0
 * asks the system for the activity's permissions with its request code; any other value closes the
 * screen. Both paths first save location_notice_dontshowagain when the checkbox is ticked, so the
 * choice persists whichever button is used.
 */
package weather;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.drabeto.weatheradvanced.control.PermissionHelper$PermissionRequestActivity;

public final class PermissionClickListener implements View.OnClickListener {
    public final int action;
    public final PermissionHelper$PermissionRequestActivity activity;

    public PermissionClickListener(PermissionHelper$PermissionRequestActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                {
                    // request the permissions
                    PermissionHelper$PermissionRequestActivity activity = this.activity;
                    if (activity.dontShowAgainCheckBox.isChecked()) {
                        activity.settings.putBoolean("location_notice_dontshowagain", true);
                    }
                    // The answer returns to the activity's onRequestPermissionsResult with
                    // activity.requestCode.
                    ActivityCompat.requestPermissions(activity, activity.permissions, activity.requestCode);
                    return;
                }
            default:
                {
                    // close without requesting
                    PermissionHelper$PermissionRequestActivity activity = this.activity;
                    if (activity.dontShowAgainCheckBox.isChecked()) {
                        activity.settings.putBoolean("location_notice_dontshowagain", true);
                    }
                    activity.finish();
                    return;
                }
        }
    }
}
