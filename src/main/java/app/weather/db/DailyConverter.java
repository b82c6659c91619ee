/*
 * Gives Room a list-to-JSON write conversion; WeatherDatabaseQuery uses this same static Gson to
 * parse the daily column back.
 */
package app.weather.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.util.List;

/**
 * Stores a list of DayWeather as JSON text in one column; the readers parse it back with
 * DailyTypeToken.
 */
public final class DailyConverter {
    public static final Gson converter = new Gson();

    // A null list is stored as NULL.
    @TypeConverter
    public static String toJson(List days) {
        return days == null ? null : converter.toJson(days);
    }
}
