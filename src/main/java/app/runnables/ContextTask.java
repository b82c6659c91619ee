/*
 * Runs one of three actions chosen by kind, casting owner and argument to the types that kind
 * needs; a mismatched pair throws ClassCastException. Every kind other than 10 and 11 takes the
 * name lookup path.
 */
package app.runnables;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import app.weather.ui.BaseAdActivity;
import com.drabeto.weatheradvanced.view.ManageLocationsActivity;
import weather.WeatherReceiver;

/**
 * One task for several callers, chosen by kind: 10 tells why a forced update could not run
 * (WeatherReceiver, with its context), 11 adds the place of a device location found for an
 * activity, and 13 looks up a name typed on the Manage locations screen: the city being edited
 * moves to the first place found, or with none being edited that place is added.
 */
public final class ContextTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ContextTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                // A Toast needs a thread with a Looper, so this kind must run on one, such as the
                // main thread.
                Toast.makeText((Context) argument, ((WeatherReceiver) owner).locations.getConnectionMessage(), Toast.LENGTH_LONG).show();
                return;
            case 11: {
                BaseAdActivity activity = (BaseAdActivity) owner;
                // One place is enough: the remaining location updates are stopped.
                activity.locationPermissionHelper.removeUpdates();
                // The fix is handed on only after updates are removed, so later fixes are not
                // delivered for this request.
                activity.viewModel.onLocation((Location) argument);
                return;
            }
            default:
                ManageLocationsActivity screen = (ManageLocationsActivity) owner;
                screen.viewModel.geocodeAndFetch(screen.editedLocation, (String) argument);
        }
    }
}
