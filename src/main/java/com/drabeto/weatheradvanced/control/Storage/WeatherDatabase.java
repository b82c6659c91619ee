/*
 * Declares the Room database over ten entity classes at schema version 1, with no schema export,
 * and hands out one shared instance of it. Callers reach the data through the two abstract DAO
 * getters, which the concrete subclass implements. getDatabase builds the database on its first
 * call and returns the cached object on every later call.
 */
package com.drabeto.weatheradvanced.control.Storage;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.weather.db.WeatherNetworkCallback;
import app.weather.db.LocationDao;

@Database(
        version = 1,
        entities = {
                app.forecast.db.CurrentWeather.class,
                app.forecast.db.DailyWeather.class,
                app.forecast.db.DayWeather.class,
                app.forecast.db.Flags.class,
                app.forecast.db.HourlyWeather.class,
                app.forecast.db.HourWeather.class,
                app.forecast.db.MinutelyWeather.class,
                app.forecast.db.MinuteWeather.class,
                app.forecast.db.CityWeather.class,
                app.widget.CityEntry.class
        },
        exportSchema = false
)
public abstract class WeatherDatabase extends RoomDatabase {

    public static final Object lock = new Object();
    // the following is caching the database instance
    // so we don't need to open it again
    public static WeatherDatabase instance;
    public abstract WeatherNetworkCallback getWeatherDao();
    public abstract LocationDao getLocationDao();

    public static WeatherDatabase getDatabase(final Context context) {
        // used so the database is only opened once
        synchronized (lock) {
            // The check and the build both happen while holding lock, so two threads calling at
            // once cannot both build a database. The application context is used so the cached
            // instance does not keep a reference to whichever activity called first.
            if (instance == null) {
                instance = Room.databaseBuilder(
                                context.getApplicationContext(),
                                WeatherDatabase.class,
                                "WeatherAdvancedDatabase")
                        .build();
            }
            return instance;
        }
    }
}
