package weather2;

/**
 * Same keys as HourlyForecast, but v is an Integer; only rain and rainp are readable.
 */
public class LatestWeather {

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

	@g0.b("v")
	private Integer v;

	public String getRain() {
		return rain;
	}

	public String getRainp() {
		return rainp;
	}
}
