package weather2;

/**
 * Here winds is an Integer, unlike the string winds of CurrentConditions and DailyForecast. windn,
 * utctime and flike have no getter.
 */
public class HourlyForecast {

	@g0.b("time")
	private String time;

	@g0.b("symb")
	private String symb;

	@g0.b("temp")
	private String temp;

	@g0.b("rain")
	private String rain;

	@g0.b("windn")
	private String windn;

	@g0.b("winds")
	private Integer winds;

	@g0.b("windd")
	private Integer windd;

	@g0.b("rainp")
	private String rainp;

	@g0.b("dewp")
	private String dewp;

	@g0.b("pres")
	private String pres;

	@g0.b("rhum")
	private String rhum;

	@g0.b("utctime")
	private String utctime;

	@g0.b("flike")
	private String flike;

	@g0.b("uvi")
	private String uvi;

	/**
	 * v is a String here but an Integer in LatestWeather.
	 */
	@g0.b("v")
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

	public Integer getWindd() {
		return windd;
	}

	public Integer getWinds() {
		return winds;
	}
}
