/*
 * Holds one current-conditions reading, filled by Gson, which sets the private fields by
 * reflection from each @SerializedName key. Values are kept exactly as received, with no parsing
 * or range checks. Any key missing from the JSON leaves its field null.
 */
package weather2;

import com.google.gson.annotations.SerializedName;

/**
 * Most readings are kept as strings; windd alone is an Integer. station, windn and prec
 * have no getter.
 */
public class CurrentConditions {
	/**
	 * Gson skips transient fields in both directions by default, so the Id key is never bound here
	 * and recordId stays 0.
	 */
	@SerializedName("Id")
	private transient long recordId;

	@SerializedName("time")
	private String time;

	@SerializedName("symb")
	private String symb;

	@SerializedName("temp")
	private String temp;

	@SerializedName("station")
	private String station;

	@SerializedName("windn")
	private String windn;

	@SerializedName("winds")
	private String winds;

	/**
	 * Declared Integer, so Gson expects a number or numeric string here; anything else fails the
	 * whole parse.
	 */
	@SerializedName("windd")
	private Integer windd;

	@SerializedName("vis")
	private String vis;

	@SerializedName("prec")
	private String prec;

	@SerializedName("rhum")
	private String rhum;

	@SerializedName("dewp")
	private String dewp;

	@SerializedName("uvi")
	private String uvi;

	@SerializedName("flike")
	private String flike;

	@SerializedName("pw")
	private String pw;

	@SerializedName("pres")
	private String pres;


	public String getDewp() {
		return dewp;
	}

	/**
	 * Returns null when windd was absent, so unboxing the result to int without a check throws
	 * NullPointerException.
	 */
	public Integer getWindd() {
		return windd;
	}

	public String getPres() {
		return pres;
	}

	public String getPw() {
		return pw;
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

	public String getVis() {
		return vis;
	}

	public String getWinds() {
		return winds;
	}



	public String getFlike() {
		return flike;
	}
}
