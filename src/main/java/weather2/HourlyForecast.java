/*
 * Holds one element of the hourly list in ForecastResponse, filled by Gson from each
 * @SerializedName key. Values are stored as received, and absent keys leave fields null. windd and
 * winds are the only numeric fields.
 */
package weather2;

import com.google.gson.annotations.SerializedName;

/**
 * Here winds is an Integer, unlike the string winds of CurrentConditions and DailyForecast. windn
 * and utctime have no getter.
 */
public class HourlyForecast {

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

	/**
	 * Gson accepts a JSON number or numeric string here; any other text makes the parse throw.
	 */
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
	 * Kept as a String here, while LatestWeather declares the same v key as Integer.
	 */
	@SerializedName("v")
	private String v;

	public String getDewp() {
		return dewp;
	}

	public String getPres() {
		return pres;
	}

	public String getRain() {
		return rain;
	}

	public String getRainp() {
		return rainp;
	}

	public String getRhum() {
		return rhum;
	}

	public String getSymb() {
		return symb;
	}

	public String getTemp() {
		return temp;
	}

	public String getTime() {
		return time;
	}

	public String getUvi() {
		return uvi;
	}

	public String getV() {
		return v;
	}

	/**
	 * Null when windd is absent, so check before unboxing to int.
	 */
	public Integer getWindd() {
		return windd;
	}

	/**
	 * Likewise null when winds is absent; unboxing it unchecked throws NullPointerException.
	 */
	public Integer getWinds() {
		return winds;
	}

	public String getFlike() {
		return flike;
	}
}
