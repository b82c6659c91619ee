/*
 * Room's write conversion for the hourly list; WeatherDatabaseQuery parses the column back with
 * this same static Gson, so both directions share one configuration.
 */
package app.weather.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.util.List;

/**
 * Stores a list of HourWeather as JSON text in one column; the readers parse it back with
 * HourlyTypeToken.
 */
public final class HourlyConverter {
    public static final Gson converter = new Gson();

    // A null list is stored as NULL.
    @TypeConverter
    public static String toJson(List hours) {
        return hours == null ? null : converter.toJson(hours);
    }
}
