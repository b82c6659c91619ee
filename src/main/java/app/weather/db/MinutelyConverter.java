/*
 * Room's write conversion for the minutely list; the static Gson is shared with
 * WeatherDatabaseQuery, which reads the column back through it.
 */
package app.weather.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.util.List;

/**
 * Stores a list of MinuteWeather as JSON text in one column; the readers parse it back with
 * MinutelyTypeToken.
 */
public final class MinutelyConverter {
    public static final Gson converter = new Gson();

    // A null list is stored as NULL.
    @TypeConverter
    public static String toJson(List minutes) {
        return minutes == null ? null : converter.toJson(minutes);
    }
}
