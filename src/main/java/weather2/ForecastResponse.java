package weather2;

import java.util.List;

public class ForecastResponse {

	@g0.b("location")
	private Location location;

	@g0.b("cc")
	private CurrentConditions currentConditions;

	@g0.b("latest")
	private LatestWeather latest;

	/**
	 * daily and hourly stay null when not set, so getDaily and getHourly may return null, not an
	 * empty list.
	 */
	@g0.b("daily")
	private List<DailyForecast> daily = null;

	@g0.b("hourly")
	private List<HourlyForecast> hourly = null;

	@g0.b("licensee")
	private String licensee;

	public CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	/**
	 * Raw List; its elements are DailyForecast.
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
