/*
 * Top-level object Gson builds from the forecast JSON, nesting Location, CurrentConditions (key
 * "cc"), LatestWeather and the daily and hourly lists. licensee is bound but has no getter.
 */
package weather2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForecastResponse {

	@SerializedName("location")
	private Location location;

	@SerializedName("cc")
	private CurrentConditions currentConditions;

	@SerializedName("latest")
	private LatestWeather latest;

	/**
	 * Stays null, not empty, when the JSON has no daily key.
	 */
	@SerializedName("daily")
	private List<DailyForecast> daily = null;

	@SerializedName("hourly")
	private List<HourlyForecast> hourly = null;

	@SerializedName("licensee")
	private String licensee;

	public CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	/**
	 * Returns a raw List, so callers must cast each element to DailyForecast.
	 */
	public List getDaily() {
		return daily;
	}

	public List getHourly() {
		return hourly;
	}

	public LatestWeather getLatest() {
		return latest;
	}

	public Location getLocation() {
		return location;
	}


}
