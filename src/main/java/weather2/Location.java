package weather2;

import java.io.Serializable;

/**
 * Coordinates and time zone stay strings; locationId and tzdiff have no getter.
 */
public class Location implements Serializable {

	@g0.b("Id")
	private Integer locationId;

	@g0.b("name")
	private String name;

	@g0.b("country")
	private String country;

	@g0.b("lat")
	private String lat;

	@g0.b("lon")
	private String lon;

	@g0.b("tz")
	private String tz;

	@g0.b("tzdiff")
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
