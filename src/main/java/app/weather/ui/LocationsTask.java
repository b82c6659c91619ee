package app.weather.ui;

import android.widget.Toast;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

import app.messaging.SettingsStore;

import java.util.ArrayList;

/** Tareas de interfaz de {@link ManageLocationsActivity}; el {@code mode} elige cuál se
 *  ejecuta según la operación en curso ({@code operation}). */
public final class LocationsTask implements Runnable {

    public final int mode;
    public final ManageLocationsActivity activity;
    public int count;

    public LocationsTask(ManageLocationsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public LocationsTask(ManageLocationsActivity activity, int count, int mode) {
        this(activity, mode);
        this.count = count;
    }

    @Override
    public void run() {
        ManageLocationsActivity a = activity;
        switch (mode) {
            case 0: // error: aviso de tiempo no encontrado
                a.dismissProgress();
                Toast.makeText(a.getApplicationContext(), a.strings.getString2(2131886217), Toast.LENGTH_LONG).show();
                break;
            // In mode 1 the current operation decides the action. Operation 0 with no cities and
            // auto location on shows a message, operation 2 refreshes the adapter, and anything
            // else reloads.
            case 1:
                if (a.operation == 0 && ((ArrayList) SettingsStore.getInstance().cityWeathers).size() == 0 && a.prefStore.isAutoLocationEnabled())
                    a.showMessageDialog(2131886132);
                else if (a.operation == 2)
                    a.refreshAdapter();
                else
                    a.viewModel.reload();
                break;
            case 2:
                // Only operation 3 refreshes the adapter. Other operations do nothing.
                if (a.operation == 3)
                    a.refreshAdapter();
                break;
            case 3:
                a.fillLocationList();
                break;
            // Mode 4 follows a finished add or edit: the progress closes, and only an empty list
            // asks to add the place where the device is.
            case 4:
                a.dismissProgress();
                if (count == 0)
                    a.showMessageDialog(2131886132);
                break;
            // Unknown modes behave like mode 0: the activity is closed and the not-found toast is
            // shown.
            default:
                a.dismissProgress();
                Toast.makeText(a.getApplicationContext(), a.strings.getString2(2131886217), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
