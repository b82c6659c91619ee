/*
 * Holds the RoomDatabase passed in and one insert and one update adapter, each created once per
 * DAO with the argument 1 and exposed only as Object.
 */
package app.weather.db;

import androidx.room.RoomDatabase;

/**
 * The widget-row data-access object (table WidgetInstance): the database it runs on and the
 * adapters that ConnectionAction writes rows with.
 */
public final class LocationDao {
    public final RoomDatabase database;
    public final Object insertAdapter = new WeatherEntityInsertAdapter(1);
    public final Object updateAdapter = new WeatherEntityUpdateAdapter(1);

    public LocationDao(RoomDatabase database) {
        this.database = database;
    }
}
