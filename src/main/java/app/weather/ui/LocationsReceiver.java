/*
 * Refreshes the manage-locations list whenever a broadcast it is registered for arrives; onReceive
 * runs on the main thread by default, so the activity's refreshAdapter is called directly.
 */
package app.weather.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

public final class LocationsReceiver extends BroadcastReceiver {
    public final ManageLocationsActivity activity;

    public LocationsReceiver(final ManageLocationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        activity.refreshAdapter();
    }

}
