/*
 * Listens to Play services location tasks for LocationController. onComplete judges the last known
 * location, onFailure handles a failed location-settings check, and onSuccess starts location
 * updates. A recent fix goes straight to controller.logger.onLocation. A stale, missing or
 * unreadable one falls back to controller.checkLocationSettings.
 */
package weather;

import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

import U.FusedLocationClient;

public final class LocationTaskListener
implements OnCompleteListener,
OnFailureListener,
OnSuccessListener {
    public final LocationController controller;

    public LocationTaskListener(LocationController locationController) {
        this.controller = locationController;
    }

    @Override
    public void onComplete(Task completionResult) {
        LocationController locationHelper = this.controller;
        // A failed task or a null result skips to the settings check at the end.
        if (completionResult.isSuccessful() && completionResult.getResult() != null) {
            Location location = (Location) completionResult.getResult();
            // Example: a fix taken 10 minutes ago is 600000 ms old, below 900000, and is used; one
            // taken 20 minutes ago (1200000 ms) is not. An exception while checking is logged, and
            // control falls through to the settings check.
            try {
                // The last known location is used when it is under 15 minutes old
                if (location != null && System.currentTimeMillis() - location.getTime() < 900000L) {
                    locationHelper.logger.onLocation(location);
                    return;
                }
                locationHelper.checkLocationSettings();
                return;
            } catch (Exception exception) {
                Log.e("wxapp_update", "last location failed: " + exception.getMessage());
            }
        }
        locationHelper.checkLocationSettings();
    }

    @Override
    public void onFailure(Exception exception) {
        LocationController locationHelper = this.controller;
        // The cast expects an ApiException, whose status code selects the message.
        int n = ((ApiException) exception).getStatusCode();
        // Status 6 shows the "not satisfied" text and 8502 the "cannot be fixed here" text, each
        // followed by removeUpdates. Any other code returns with no message and leaves updates as
        // they are.
        if (n != 6) {
            if (n != 8502) {
                return;
            }
            locationHelper.logger.showError("Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
        } else {
            locationHelper.logger.showError("Location settings are not satisfied. Attempting to upgrade location settings ");
        }
        locationHelper.removeUpdates();
    }

    @Override
    public void onSuccess(Object object) {
        object = (LocationSettingsResponse) object;
        LocationController locationHelper = this.controller;
        FusedLocationClient fusedLocationClient = locationHelper.locationClient;
        LocationUpdateCallback locationUpdateCallback = locationHelper.callback;
        // Updates are delivered on the calling thread's looper; requireNonNull throws
        // NullPointerException if this runs on a thread without one.
        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        fusedLocationClient.requestLocationUpdates(locationHelper.locationRequest, locationUpdateCallback, looper);
    }
}
