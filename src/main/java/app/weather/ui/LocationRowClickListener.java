/*
 * Routes a click on a saved-location row: mode 0 opens the city at the bound position for editing,
 * and any other mode opens the main page at that position.
 */
package app.weather.ui;

import android.view.View;

import java.util.ArrayList;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;

public final class LocationRowClickListener implements View.OnClickListener {
    public final int mode;
    public final int position;
    public final LocationsAdapter adapter;

    public LocationRowClickListener(final LocationsAdapter adapter, final int position, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0:
                // The city is read from the shared list at click time, so position must still be
                // in range, or get throws IndexOutOfBoundsException.
                CityWeather cityWeather = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position);

                adapter.activity.startEditing(cityWeather, position);
                break;
            default:
                adapter.activity.openMainPage(position);
                break;
        }
    }

}
