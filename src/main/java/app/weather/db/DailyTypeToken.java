package app.weather.db;

import app.forecast.db.DayWeather;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The element type of a stored DayWeather list, for Gson. */
public final class DailyTypeToken extends TypeToken<List<DayWeather>> {
}
