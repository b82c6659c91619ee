/*
 * Stores one CityWeather for the view model and reports the outcome to its listener. Mode 0 hands
 * the entity to the data source's saveAll. Any other mode adds it through a writable,
 * transactional Room call, subject to a count limit. Success reports the entity id through
 * onComplete, and failure reports the exception message through onError.
 */
package weather;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.forecast.db.CityWeather;
import app.weather.db.WeatherDatabaseWrite;
import app.weather.db.WeatherNetworkCallback;
import app.weather2.GeocodeCallback;

public final class SaveTask implements Runnable {

    public final WeatherViewModel repository;
    public final CityWeather entity;
    public final int mode;

    public SaveTask(WeatherViewModel repository, CityWeather entity, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.entity = entity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CityWeather entity = this.entity;
                WeatherViewModel repository = this.repository;
                try {
                    repository.dataSource.saveAll(entity);
                    repository.listener.onComplete(entity.getId());
                } catch (Exception e) {
                    repository.listener.onError(e.getMessage());
                }
                break;
            }
            default: {
                WeatherViewModel repository = this.repository;
                GeocodeCallback dataSource;
                int count;
                try {
                    dataSource = repository.dataSource;
                    // queryCount returns a boxed Integer, which is unboxed here into count.
                    count = dataSource.queryCount();
                } catch (Exception e) {
                    repository.listener.onError(e.getMessage());
                    // Returning here keeps the second block from running without a count, so a
                    // failed count produces exactly one onError.
                    return;
                }
                CityWeather entity = this.entity;
                try {
                    // A write is allowed while 10 or fewer are stored, so a count of 10 still
                    // writes an eleventh. Above 10 the write is skipped, but onComplete still
                    // receives the id.
                    if (count <= 10) {
                        // the first stored location becomes the primary one
                        if (dataSource.queryCount().intValue() == 0) {
                            entity.setDefaultLocation(true);
                        }
                        WeatherNetworkCallback dao = (WeatherNetworkCallback) dataSource.holder;
                        WeatherDatabaseWrite write = new WeatherDatabaseWrite(dao, entity, 1);
                        DBUtil.performBlocking((RoomDatabase) dao.source, false, true, write);
                    }
                    repository.listener.onComplete(entity.getId());
                } catch (Exception e) {
                    repository.listener.onError(e.getMessage());
                }
                break;
            }
        }
    }
}
