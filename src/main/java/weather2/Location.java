/*
 * Holds the location block of ForecastResponse, filled by Gson; lat and lon stay strings for
 * callers to parse. It implements Serializable. Id and tzdiff are bound but have no getter.
 */
package weather2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location implements Serializable {

	@SerializedName("Id")
	private Integer locationId;

	@SerializedName("name")
	private String name;

	@SerializedName("country")
	private String country;

	@SerializedName("lat")
	private String lat;

	@SerializedName("lon")
	private String lon;

	@SerializedName("tz")
	private String tz;

	@SerializedName("tzdiff")
	private String tzdiff;

	public String getCountry() {
		return country;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	public String getTz() {
		return tz;
	}
}
