package weather2;

/**
 * Most readings are kept as strings; windd alone is an Integer. station, windn, prec and flike
 * have no getter.
 */
public class CurrentConditions {
	/**
	 * transient excludes recordId from Java serialization.
	 */
	@g0.b("Id")
	private transient long recordId;

	@g0.b("time")
	private String time;

	@g0.b("symb")
	private String symb;

	@g0.b("temp")
	private String temp;

	@g0.b("station")
	private String station;

	@g0.b("windn")
	private String windn;

	@g0.b("winds")
	private String winds;

	@g0.b("windd")
	private Integer windd;

	@g0.b("vis")
	private String vis;

	@g0.b("prec")
	private String prec;

	@g0.b("rhum")
	private String rhum;

	@g0.b("dewp")
	private String dewp;

	@g0.b("uvi")
	private String uvi;

	@g0.b("flike")
	private String flike;

	@g0.b("pw")
	private String pw;

	@g0.b("pres")
	private String pres;


	public String getDewp() {
		return dewp;
	}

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


}
