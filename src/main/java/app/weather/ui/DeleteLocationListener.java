/*
 * Deletes a saved location when the dialog button is pressed. It sets the activity's operation to
 * 2, runs a DeleteTask for the location id on a background pool, removes the matching entry from
 * the shared city list and tells the adapter the row is gone.
 */
package app.weather.ui;

import android.content.DialogInterface;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.messaging.SettingsStore;
import weather.DeleteTask;
import weather.WeatherViewModel;

public final class DeleteLocationListener implements DialogInterface.OnClickListener {
    public final long locationId;
    public final int position;
    public final LocationsAdapter adapter;

    public DeleteLocationListener(final LocationsAdapter adapter,
                                  final long locationId,
                                  final int position) {
        this.adapter = adapter;
        this.locationId = locationId;
        this.position = position;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ManageLocationsActivity manageLocationsActivity = adapter.activity;

        manageLocationsActivity.operation = 2;

        WeatherViewModel viewmodel = manageLocationsActivity.viewModel;
        // A new pool is made on each click; calling shutdown right after execute still lets the
        // queued DeleteTask run, then the threads end.
        ExecutorService service = Executors.newFixedThreadPool(WeatherViewModel.THREAD_POOL_SIZE);
        service.execute(new DeleteTask(viewmodel, locationId));
        service.shutdown();
        ((ArrayList) SettingsStore.getInstance().cityWeathers).remove(position);

        // The list entry is removed on the UI thread without waiting for the task, so position
        // must still index the same city as when the dialog was built.
        adapter.notifyItemRemoved(position);
        manageLocationsActivity.refreshAdapter();
    }

}
