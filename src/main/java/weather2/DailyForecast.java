package weather2;

/**
 * Values stay as strings, such as tmax and tmin, so callers parse them; windd is an Integer.
 * windn, rhummin, daylen and presmin have no getter.
 */
public class DailyForecast {

	@g0.b("date")
	private String date;

	@g0.b("symb")
	private String symb;

	@g0.b("tmax")
	private String tmax;

	@g0.b("tmin")
	private String tmin;

	@g0.b("windn")
	private String windn;

	@g0.b("winds")
	private String winds;

	@g0.b("windd")
	private Integer windd;

	@g0.b("prec")
	private String prec;

	@g0.b("precp")
	private String precp;

	@g0.b("rhummin")
	private String rhummin;

	@g0.b("rhummax")
	private String rhummax;

	@g0.b("uvi")
	private String uvi;

	@g0.b("sunrise")
	private String sunrise;

	@g0.b("sunset")
	private String sunset;

	@g0.b("daylen")
	private String daylen;

	@g0.b("presmax")
	private String presmax;

	@g0.b("presmin")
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
