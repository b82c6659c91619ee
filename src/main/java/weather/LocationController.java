/*
 * Drives a location lookup through Google Play services. It checks that both location permissions
 * are granted and that the GPS or network provider is on, then asks the fused client for the last
 * location. Missing permission leads to an explanatory dialog whose dismissal continues in
 * PermissionDialogDismissListener; disabled providers lead to a settings prompt handled by
 * SettingsDialogClickListener. Results from getLastLocation and checkLocationSettings come back
 * through LocationTaskListener, using the clients and requests the constructor builds.
 */
package weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import R.ResourceHelper;
import U.FusedLocationClient;
import Y.SettingsApi;
import app.executor.ExecutorAdapter;
import app.weather.ui.BaseAdActivity;

public final class LocationController {
    public final Context context;
    public FusedLocationClient locationClient;
    public SettingsApi settingsClient;
    public LocationRequest locationRequest;
    public LocationSettingsRequest settingsRequest;
    public LocationUpdateCallback callback;
    public final ResourceHelper resources;
    public LocationResultHandler logger;

    public LocationController(Context context) {
        this.context = context;
        this.resources = new ResourceHelper(context);
        // Clients, callback and requests are built only when this check returns 0; otherwise they
        // stay null.
        if (FusedLocationClient.isGooglePlayServicesAvailable(context) == 0) {
            try {
                this.locationClient = new FusedLocationClient(context);
                this.settingsClient = new SettingsApi(context);
                this.callback = new LocationUpdateCallback(this);
                // Priority 100 is high accuracy. The 1000 ms interval given to the builder is
                // overridden by setIntervalMillis(20000). Updates come at most every 5 s, stop
                // after 3, and have no time limit.
                LocationRequest.Builder builder = new LocationRequest.Builder(100, 1000L);
                builder.setWaitForAccurateLocation(false);
                builder.setDurationMillis(Long.MAX_VALUE);
                builder.setIntervalMillis(20000L);
                builder.setMaxUpdates(3);
                builder.setMinUpdateIntervalMillis(5000L);
                this.locationRequest = builder.build();
                ArrayList arrayList = new ArrayList<>();
                arrayList.add(this.locationRequest);
                // The settings request wraps only this one request, so checkLocationSettings asks
                // whether the device can satisfy it.
                this.settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(arrayList).build();
            } catch (Exception e) {
                // no handler can be attached while the constructor runs
                if (logger != null) {
                    logger.showError("Location Failed: " + e.getMessage());
                }
            }
        } else {
            if (logger != null) {
                logger.showError("Google Play Services is not installed");
            }
        }
    }

    /**
     * Both coarse and fine must be granted (0 is PERMISSION_GRANTED); coarse alone counts as no
     * permission.
     */
    public static boolean hasLocationPermission(Context context) {
        return (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) && (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0);
    }

    /**
     * Asks for the location permission when it is missing (the answer comes back with request code
     * 13), otherwise requests the location.
     */
    public final void requestPermission() {
        if (hasLocationPermission(this.context)) {
            requestLocation();
        } else {
            showLocationDialog();
        }
    }

    /**
     * With a null client, as when Play services were unavailable, nothing happens; other failures
     * are logged.
     */
    public final void removeUpdates() {
        try {
            FusedLocationClient client = this.locationClient;
            if(client != null) {
                client.removeLocationUpdates(this.callback);
            }
        } catch (Exception e2) {
            Log.e("app_RemoveUpdates", "", e2);
        }
    }

    public final void requestLocation() {
        Context context = this.context;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean networkEnabled = false;
                boolean gpsEnabled = false;
                // Each provider check falls back to false on its own, so an exception on one still
                // lets the other enable the lookup.
                try {
                    gpsEnabled = locationManager.isProviderEnabled("gps");
                } catch (Exception e) {
                }
                try {
                    networkEnabled = locationManager.isProviderEnabled("network");
                } catch (Exception e) {
                }
                // Either provider being on is enough, and without permission the explanation
                // dialog is shown instead. With no LocationManager or both providers off, control
                // falls through to the settings prompt.
                if (gpsEnabled || networkEnabled) {
                    if (hasLocationPermission(context)) {
                        // The result arrives asynchronously in LocationTaskListener.
                        this.locationClient.getLastLocation().addOnCompleteListener(new LocationTaskListener(this));
                        return;
                    }
                    showLocationDialog();
                    return;
                }
            }
            showSettingsDialog();
        } catch (Exception e3) {
            logger.showError("Location Failed: " + e3.getMessage());
        }
    }

    /**
     * Does nothing unless the context is a BaseAdActivity.
     */
    public final void showLocationDialog() {
        Context context = this.context;
        if ((context instanceof BaseAdActivity)) {
            ResourceHelper resources = this.resources;
            String string = resources.getString2(2131886228);
            String TxtTitle = resources.getString2(2131886229);
            Dialog dialog;
            try {
                dialog = new Dialog(context);
                dialog.setContentView(2131493003);
                // Touching outside does not close it, but the back key still can, and every
                // dismissal runs PermissionDialogDismissListener.
                dialog.setCanceledOnTouchOutside(false);

                TextView txtTitle;
                TextView txtMessage;
                Button btnPositive;
                View btnNegative;
                ImageView icon;

                txtTitle = dialog.findViewById(2131297001);
                txtMessage = dialog.findViewById(2131296381);
                btnPositive = dialog.findViewById(2131296392);
                btnNegative = dialog.findViewById(2131296393);
                icon = dialog.findViewById(2131296632);
                txtTitle.setText(TxtTitle);
                txtMessage.setText(ResourceHelper.formatBulletList(string));
                btnPositive.setText(resources.getString2(2131886417));
                // Only the text and the positive button are used; the layout's negative button and
                // icon are hidden.
                btnNegative.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);

                btnPositive.setOnClickListener(new DialogDismissClickListener(dialog, 0));
            } catch (Exception ex) {
                dialog = null;
            }

            if (dialog != null) {
                dialog.setOnDismissListener(new PermissionDialogDismissListener(this));
                dialog.show();
            }
        }
    }

    /**
     * Non-cancelable prompt whose buttons are told apart by SettingsDialogClickListener's second
     * argument: 0 for positive, 1 for negative.
     */
    public final void showSettingsDialog() {
        ResourceHelper resources = this.resources;
        Context context = this.context;
        try {
            if(context instanceof BaseAdActivity) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(resources.getString2(2131886282) + "\n").setCancelable(false).setPositiveButton(resources.getString2(2131886584), new SettingsDialogClickListener(this, 0));
                builder.setNegativeButton(resources.getString2(2131886150), new SettingsDialogClickListener(this, 1));
                AlertDialog create = builder.create();
                // Showing a dialog on a finishing activity fails, so it is skipped then; other
                // errors are swallowed.
                if(!((BaseAdActivity) context).isFinishing()) {
                    create.show();
                }
            }
        }
        catch(Exception exc5) {
        }

    }

    /**
     * Runs only with permission granted. Success and failure each go to a new LocationTaskListener
     * on SettingsApi.executor.
     */
    public final void checkLocationSettings() {
        try {
            if (hasLocationPermission(this.context)) {
                Task selectedLocationResult = this.settingsClient.checkLocationSettings(this.settingsRequest);
                LocationTaskListener selectedLocationListener = new LocationTaskListener(this);
                Task task = (Task) selectedLocationResult;
                task.getClass();
                ExecutorAdapter executor = SettingsApi.executor;
                task.addOnSuccessListener(executor, selectedLocationListener);
                task.addOnFailureListener(executor, new LocationTaskListener(this));
            }
        } catch(Exception e) {
            logger.showError("Location Failed: " + e.getMessage());
        }
    }
}
