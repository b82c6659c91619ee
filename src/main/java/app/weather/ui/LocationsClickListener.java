/*
 * Handles the two buttons of the locations screen, working on the ManageLocationsActivity it
 * holds. Both paths write shared state there: the operation field, which LocationsTask later
 * branches on, the progress message and the text input. Only the search path hands work to another
 * thread.
 */
package app.weather.ui;

import android.view.View;
import android.widget.Toast;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

import app.runnables.ContextTask;

/** Clicks de {@link ManageLocationsActivity}: el modo 0 busca la ubicación escrita en un
 *  hilo aparte; cualquier otro pide la ubicación actual si la ubicación automática está
 *  activada. */
public final class LocationsClickListener implements View.OnClickListener {

    private static final int MODE_SEARCH = 0;

    public final int mode;
    public final ManageLocationsActivity activity;

    public LocationsClickListener(ManageLocationsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            default: {
                ManageLocationsActivity a = activity;
                // operation is set to 4 before the branch, so it is 4 even when auto location is
                // off and only the dialog is shown.
                a.operation = 4;
                if (a.prefStore.isAutoLocationEnabled()) {
                    a.showMessage(2131886469);
                    a.locationPermissionHelper.requestPermission();
                } else {
                    a.showMessageDialog(2131886131);
                }
                break;
            }
            case MODE_SEARCH: {
                ManageLocationsActivity a = activity;
                // Focus is cleared first. A blank or whitespace-only entry shows a toast and
                // starts nothing.
                a.locationInput.clearFocus();
                if (a.locationInput.getText().toString().trim().isEmpty())
                    Toast.makeText(a.getApplicationContext(), a.strings.getString2(2131886202), Toast.LENGTH_LONG).show();
                else {
                    a.showMessage(2131886469);
                    // The untrimmed text is passed on, so leading or trailing spaces reach the
                    // ContextTask as they were typed.
                    String loc = a.locationInput.getText().toString();
                    new Thread(new ContextTask(13, a, loc)).start();
                }
                break;
            }
        }
    }
}
