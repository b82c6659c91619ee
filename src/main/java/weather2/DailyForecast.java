/*
 * Holds one element of the daily list in ForecastResponse, bound by Gson from the @SerializedName
 * keys. Every value except windd stays a string, so callers must parse tmax, tmin and the rest
 * themselves. windn, rhummin, daylen and presmin are filled but have no getter, so this class
 * never returns them.
 */
package weather2;

import com.google.gson.annotations.SerializedName;

public class DailyForecast {

	@SerializedName("date")
	private String date;

	@SerializedName("symb")
	private String symb;

	@SerializedName("tmax")
	private String tmax;

	@SerializedName("tmin")
	private String tmin;

	@SerializedName("windn")
	private String windn;

	@SerializedName("winds")
	private String winds;

	/**
	 * The only numeric field here; a missing key leaves it null rather than 0.
	 */
	@SerializedName("windd")
	private Integer windd;

	@SerializedName("prec")
	private String prec;

	@SerializedName("precp")
	private String precp;

	/**
	 * Bound from JSON but not readable; only the maximum, rhummax, has a getter.
	 */
	@SerializedName("rhummin")
	private String rhummin;

	@SerializedName("rhummax")
	private String rhummax;

	@SerializedName("uvi")
	private String uvi;

	@SerializedName("sunrise")
	private String sunrise;

	@SerializedName("sunset")
	private String sunset;

	@SerializedName("daylen")
	private String daylen;

	@SerializedName("presmax")
	private String presmax;

	/**
	 * Likewise read from JSON with no getter; only presmax is returned.
	 */
	@SerializedName("presmin")
	private String presmin;

	public String getDate() {
		return date;
	}

	public String getPrec() {
		return prec;
	}

	public String getPrecp() {
		return precp;
	}

	public String getPresmax() {
		return presmax;
	}

	public String getRhummax() {
		return rhummax;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public String getSymb() {
		return symb;
	}

	public String getTmax() {
		return tmax;
	}

	public String getTmin() {
		return tmin;
	}

	public Integer getWindd() {
		return windd;
	}

	public String getUvi() {
		return uvi;
	}

	public String getWinds() {
		return winds;
	}

}
