package app.weather.db;

import app.forecast.db.HourWeather;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The element type of a stored HourWeather list, for Gson. */
public final class HourlyTypeToken extends TypeToken<List<HourWeather>> {
}
