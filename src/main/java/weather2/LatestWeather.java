/*
 * Holds the latest block of ForecastResponse, with the same JSON keys as HourlyForecast except
 * that v is an Integer. Gson fills every field, but only rain and rainp have getters.
 */
package weather2;

import com.google.gson.annotations.SerializedName;

public class LatestWeather {

	@SerializedName("time")
	private String time;

	@SerializedName("symb")
	private String symb;

	@SerializedName("temp")
	private String temp;

	@SerializedName("rain")
	private String rain;

	@SerializedName("windn")
	private String windn;

	@SerializedName("winds")
	private Integer winds;

	@SerializedName("windd")
	private Integer windd;

	@SerializedName("rainp")
	private String rainp;

	@SerializedName("dewp")
	private String dewp;

	@SerializedName("pres")
	private String pres;

	@SerializedName("rhum")
	private String rhum;

	@SerializedName("utctime")
	private String utctime;

	@SerializedName("flike")
	private String flike;

	@SerializedName("uvi")
	private String uvi;

	/**
	 * Integer here, so a non-numeric v value fails parsing, unlike the String v of HourlyForecast.
	 */
	@SerializedName("v")
	private Integer v;

	public String getRain() {
		return rain;
	}

	public String getRainp() {
		return rainp;
	}
}
