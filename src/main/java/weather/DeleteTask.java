/*
 * Runs one blocking, writable, transactional Room operation against the database reached through
 * the view model's data source, built from the stored key. On success it reports that key through
 * onComplete; on failure it passes the exception's message to onError. The call blocks, so run it
 * on a worker thread.
 */
package weather;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.weather.db.WeatherLocationQuery;
import app.weather.db.WeatherNetworkCallback;

public final class DeleteTask implements Runnable {

    public final WeatherViewModel repository;
    public final long time;

    public DeleteTask(WeatherViewModel repository, long time) {
        this.repository = repository;
        this.time = time;
    }

    @Override
    public final void run() {
        long time = this.time;
        WeatherViewModel repository = this.repository;
        try {
            WeatherNetworkCallback dao = (WeatherNetworkCallback) repository.dataSource.holder;
            WeatherLocationQuery query = new WeatherLocationQuery(time, 1);
            DBUtil.performBlocking((RoomDatabase) dao.source, false, true, query);
            repository.listener.onComplete(time);
        } catch (Exception e) {
            repository.listener.onError(e.getMessage());
        }
    }
}
