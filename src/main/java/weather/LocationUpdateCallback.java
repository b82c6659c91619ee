/*
 * Takes a batch of location updates, sorts it with SortComparator(3), passes the first entry to
 * controller.logger.onLocation and then removes updates, so the batch must hold at least one
 * location.
 */
package weather;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

import com.google.android.gms.location.LocationCallback;

import comparators.SortComparator;

public final class LocationUpdateCallback extends LocationCallback {
    public final LocationController controller;

    public LocationUpdateCallback(LocationController locationController) {
        this.controller = locationController;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        Collections.sort(locationResult.getLocations(), new SortComparator(3));
        this.controller.logger.onLocation(locationResult.getLocations().get(0));
        this.controller.removeUpdates();
    }
}
