/*
 * Ignores what the request asks for; with both providers off it fails with
 * SETTINGS_CHANGE_UNAVAILABLE, never with the resolvable RESOLUTION_REQUIRED that lets Play
 * services ask the user to turn location on.
 */
package Y;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.executor.ExecutorAdapter;

/**
 * Stand-in for Google Play services' location settings client, which needs Play services on the
 * device: the settings are met when a gps or network provider of the device's LocationManager is
 * on. executor runs task listeners on the main thread.
 */
public final class SettingsApi {
    public static final ExecutorAdapter executor = new ExecutorAdapter();
    private final LocationManager locationManager;

    public SettingsApi(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        }
        LocationSettingsStates states = new LocationSettingsStates(gps, network, false, gps, network, false);
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
    }
}
