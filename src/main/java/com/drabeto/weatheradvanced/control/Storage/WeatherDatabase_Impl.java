/*
 * Supplies the concrete Room database. It names the tables that the invalidation tracker watches
 * and that clearAllTables empties, and it hands Room a WeatherDatabaseOpenDelegate built around
 * this database. It reports that no type converters, auto-migration specs or auto-migrations are
 * needed. Each DAO getter creates its DAO on first use and returns the same object afterwards, so
 * every caller shares one DAO per type.
 */
package com.drabeto.weatheradvanced.control.Storage;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLiteConnection;

import app.weather.db.WeatherNetworkCallback;
import app.weather.db.LocationDao;
import app.weather.db.WeatherDatabaseOpenDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WeatherDatabase_Impl extends WeatherDatabase {

    public volatile WeatherNetworkCallback _weatherDao;
    public volatile LocationDao _locationDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no view-to-table links, so only the ten
        // named tables are tracked. When a table is added, keep this list in step with the one in
        // clearAllTables; both must match the table names exactly, including the lower-case flags.
        return new InvalidationTracker(
                this,
                new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0),
                "CurrentWeather",
                "DailyWeather",
                "DayWeather",
                "flags",
                "HourlyWeather",
                "HourWeather",
                "MinutelyWeather",
                "MinuteWeather",
                "WeatherLocation",
                "WidgetInstance"
        );
    }

    // Lets the open delegate, which is in another package, reach Room's protected tracker set-up.
    public void initInvalidationTracker(SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
    }

    @Override
    public RoomOpenDelegateMarker createOpenDelegate() {
        return new WeatherDatabaseOpenDelegate(this);
    }

    @Override
    public void clearAllTables() {
        // Uses the same ten table names as the invalidation tracker above. A table left out here
        // would keep its rows when everything else is cleared.
        performClear(true,
                "CurrentWeather",
                "DailyWeather",
                "DayWeather",
                "flags",
                "HourlyWeather",
                "HourWeather",
                "MinutelyWeather",
                "MinuteWeather",
                "WeatherLocation",
                "WidgetInstance");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<>();
        // Each DAO is registered with an empty converter list, so Room has no converter instances
        // to supply to either one.
        typeConvertersMap.put(WeatherNetworkCallback.class, Collections.emptyList());
        typeConvertersMap.put(LocationDao.class, Collections.emptyList());
        return typeConvertersMap;
    }

    @Override
    public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<androidx.room.migration.Migration> getAutoMigrations(Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public WeatherNetworkCallback getWeatherDao() {
        // The volatile field lets this unlocked read see a DAO that another thread has fully
        // built. Only when the field is null does the code lock and check again, so two callers
        // racing here still create one DAO between them.
        if (_weatherDao != null) {
            return _weatherDao;
        } else {
            synchronized(this) {
                if(_weatherDao == null) {
                    _weatherDao = new WeatherNetworkCallback(this);
                }
                return _weatherDao;
            }
        }
    }

    @Override
    public LocationDao getLocationDao() {
        // This getter uses the same double-checked scheme as getWeatherDao. Both lock on this
        // database, so the two getters can block each other only during first creation.
        if (_locationDao != null) {
            return _locationDao;
        } else {
            synchronized(this) {
                if(_locationDao == null) {
                    _locationDao = new LocationDao(this);
                }
                return _locationDao;
            }
        }
    }
}
