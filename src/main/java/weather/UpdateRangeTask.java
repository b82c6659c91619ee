/*
 * Swaps the ids of two stored CityWeather records, found by startTime and endTime, and tells the
 * listener when done. Both records are read with read-only, non-transactional Room queries before
 * either is changed. Each is then saved under the other's id through saveAll, and onUpdated fires
 * only after both saves. Any exception goes to onError as its message.
 */
package weather;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.forecast.db.CityWeather;
import app.weather.db.WeatherLocationQuery;
import app.weather.db.WeatherNetworkCallback;
import app.weather2.GeocodeCallback;

public final class UpdateRangeTask implements Runnable {

    public final WeatherViewModel repository;
    public final long startTime;
    public final long endTime;

    public UpdateRangeTask(WeatherViewModel repository, long startTime, long endTime) {
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        long startTime = this.startTime;
        long endTime = this.endTime;
        WeatherViewModel repository = this.repository;
        GeocodeCallback dataSource = repository.dataSource;
        try {
            WeatherNetworkCallback dao = (WeatherNetworkCallback) dataSource.holder;
            WeatherLocationQuery firstQuery = new WeatherLocationQuery(startTime, 0);
            CityWeather first = (CityWeather) DBUtil.performBlocking((RoomDatabase) dao.source, true, false, firstQuery);
            WeatherNetworkCallback secondDao = (WeatherNetworkCallback) dataSource.holder;
            WeatherLocationQuery secondQuery = new WeatherLocationQuery(endTime, 0);
            CityWeather second = (CityWeather) DBUtil.performBlocking((RoomDatabase) secondDao.source, true, false, secondQuery);
            // swap the two entries
            first.setId(endTime);
            second.setId(startTime);
            dataSource.saveAll(first);
            dataSource.saveAll(second);
            repository.listener.onUpdated();
        } catch (Exception e) {
            repository.listener.onError(e.getMessage());
        }
    }
}
