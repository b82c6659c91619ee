package app.weather.db;

import androidx.sqlite.SQLiteConnection;

import app.forecast.db.CityWeather;
import kotlin.jvm.functions.Function1;

/**
 * Writes one CityWeather through a SQLiteConnection. Kind 0 updates through the update adapter
 * held in target; every other kind inserts through the insert adapter held in extra.
 */
public final class WeatherDatabaseWrite implements Function1 {

    public final CityWeather entity;
    public final WeatherNetworkCallback database;
    public final int kind;

    /**
     * The CityWeather and the kind are fixed when the object is built, so each instance always
     * writes the same entity in the same way.
     */
    public WeatherDatabaseWrite(WeatherNetworkCallback weatherDatabaseOpenHelper, CityWeather cityWeather, int i) {
        this.kind = i;
        this.database = weatherDatabaseOpenHelper;
        this.entity = cityWeather;
    }

    @Override
    public final Object invoke(Object object) {
        CityWeather cityWeather = this.entity;
        WeatherNetworkCallback weatherDatabaseOpenHelper = this.database;
        switch (this.kind) {
            case 0:
                ((WeatherEntityUpdateAdapter) weatherDatabaseOpenHelper.target)
                        .handle((SQLiteConnection) object, cityWeather);
                return null;
            default:
                ((WeatherEntityInsertAdapter) weatherDatabaseOpenHelper.extra)
                        .insert((SQLiteConnection) object, cityWeather);
                return null;
        }
    }
}
