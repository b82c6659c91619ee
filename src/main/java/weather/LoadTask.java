/*
 * Loads data for the view model's listener, with the mode fixed at construction. Mode 0 runs a
 * read-only, non-transactional Room query through performBlocking and hands the result to
 * onListLoaded. Any other mode reports the value of queryCount through onCountLoaded. In both
 * branches an exception goes to onError as its message, and no success callback fires.
 */
package weather;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.weather.db.WeatherDatabaseQuery;
import app.weather.db.WeatherNetworkCallback;
import app.weather2.GeocodeCallback;

import java.util.List;

public final class LoadTask implements Runnable {

    public final WeatherViewModel repository;
    public final int mode;

    public LoadTask(WeatherViewModel repository, int mode) {
        this.mode = mode;
        this.repository = repository;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                WeatherViewModel repository = this.repository;
                try {
                    WeatherLoadListener listener = repository.listener;
                    GeocodeCallback dataSource = repository.dataSource;
                    WeatherDatabaseQuery query = new WeatherDatabaseQuery(0);
                    // performBlocking returns the query's result untyped, and it is cast and
                    // passed on as a raw List.
                    listener.onListLoaded((List) DBUtil.performBlocking(
                            (RoomDatabase) ((WeatherNetworkCallback) dataSource.holder).source, true, false, query));
                } catch (Exception e) {
                    repository.listener.onError(e.getMessage());
                }
                break;
            }
            default: {
                WeatherViewModel repository = this.repository;
                try {
                    repository.listener.onCountLoaded(repository.dataSource.queryCount());
                } catch (Exception e) {
                    repository.listener.onError(e.getMessage());
                }
                break;
            }
        }
    }
}
