package app.weather.db;

import app.forecast.db.MinuteWeather;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The element type of a stored MinuteWeather list, for Gson. */
public final class MinutelyTypeToken extends TypeToken<List<MinuteWeather>> {
}
