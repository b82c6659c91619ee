/*
 * Turns a ForecastResponse into a CityWeather that holds current conditions, a list of days and a
 * list of hours. The Context constructor builds two lookup tables: one from three-digit symbol
 * codes to icon names, and one from condition codes to condition names. getIconName and
 * getConditionText pass a symbol through normalizeIconCode and then check those tables.
 * parseWeather calls both for every entry it builds. It reads each value in its own try block, so
 * a value that fails to parse leaves only that field unset. Humidity, wind speed and the
 * temperatures are kept in locals that carry over from one section and entry to the next.
 */
package app.weather;

import android.content.Context;
import android.util.Log;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;
import app.forecast.db.HourlyWeather;

import weather2.DailyForecast;
import weather2.ForecastResponse;
import weather2.HourlyForecast;

import R.ResourceHelper;

import app.text.TextJoiner;

import weather.CalendarHelper;
import weather.WeatherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public final class FrcaWeatherParser {
    /**
     * The Context constructor sets this to a CalendarHelper and the no-argument constructor sets
     * it to an empty list. The parsing code calls the static CalendarHelper.parseTime and never
     * reads this field.
     */
    public final Object timeHelper;
    /**
     * Keys are "frca_" plus a three-digit symbol, as normalizeIconCode produces them. Values are
     * icon base names.
     */
    public Object iconMap;
    /**
     * Looks up display text by resource name and is cast to ResourceHelper on each use.
     */
    public Object textLookup;
    /**
     * Holds either an empty string (no-argument constructor) or a HashMap (Context constructor).
     * The icon and text methods cast it to HashMap, so they need an instance built with a Context.
     */
    public Serializable conditionMap;

    /**
     * Leaves both lookup tables unusable, so getIconName and getConditionText need the Context
     * constructor instead.
     */
    public FrcaWeatherParser() {
        this.textLookup = null;
        this.timeHelper = new ArrayList();
        this.iconMap = null;
        this.conditionMap = "";
    }

    /**
     * Fills the symbol-to-icon table and the condition-code table once per instance. Later lookups
     * only read them.
     */
    public FrcaWeatherParser(Context context) {
        this.textLookup = new ResourceHelper(context);
        this.timeHelper = new CalendarHelper(context, 1);
        HashMap icons = new HashMap();
        this.iconMap = icons;
        // Several symbols share one icon. For example, frca_431, frca_221, frca_321 and frca_421
        // all map to "rain_snow".
        icons.put("frca_431", "rain_snow");
        ((HashMap) this.iconMap).put("frca_211", "drizzle");
        ((HashMap) this.iconMap).put("frca_311", "drizzle");
        ((HashMap) this.iconMap).put("frca_411", "drizzle");
        ((HashMap) this.iconMap).put("frca_221", "rain_snow");
        ((HashMap) this.iconMap).put("frca_321", "rain_snow");
        ((HashMap) this.iconMap).put("frca_421", "rain_snow");
        ((HashMap) this.iconMap).put("frca_430", "rain");
        ((HashMap) this.iconMap).put("frca_210", "rain");
        ((HashMap) this.iconMap).put("frca_310", "rain");
        ((HashMap) this.iconMap).put("frca_410", "rain");
        ((HashMap) this.iconMap).put("frca_220", "shower");
        ((HashMap) this.iconMap).put("frca_320", "shower");
        ((HashMap) this.iconMap).put("frca_420", "shower");
        ((HashMap) this.iconMap).put("frca_212", "snow");
        ((HashMap) this.iconMap).put("frca_312", "snow");
        ((HashMap) this.iconMap).put("frca_412", "snow");
        ((HashMap) this.iconMap).put("frca_222", "snow");
        ((HashMap) this.iconMap).put("frca_322", "snow");
        ((HashMap) this.iconMap).put("frca_422", "snow");
        ((HashMap) this.iconMap).put("frca_432", "snow");
        ((HashMap) this.iconMap).put("frca_600", "fog");
        ((HashMap) this.iconMap).put("frca_400", "cloudy");
        ((HashMap) this.iconMap).put("frca_300", "cloudy");
        ((HashMap) this.iconMap).put("frca_200", "partly_cloudy");
        ((HashMap) this.iconMap).put("frca_000", "clear");
        ((HashMap) this.iconMap).put("frca_100", "clear");
        ((HashMap) this.iconMap).put("frca_500", "clear");
        ((HashMap) this.iconMap).put("frca_240", "thunderstorm");
        ((HashMap) this.iconMap).put("frca_340", "thunderstorm");
        ((HashMap) this.iconMap).put("frca_440", "thunderstorm");
        // Some codes appear both with and without a leading zero ("5" and "05"), so either form
        // matches the same name.
        this.conditionMap = new HashMap();
        ((HashMap) this.conditionMap).put("5", "haze");
        ((HashMap) this.conditionMap).put("05", "haze");
        ((HashMap) this.conditionMap).put("6", "dust");
        ((HashMap) this.conditionMap).put("06", "dust");
        ((HashMap) this.conditionMap).put("8", "dust");
        ((HashMap) this.conditionMap).put("08", "dust");
        ((HashMap) this.conditionMap).put("9", "sand_storm");
        ((HashMap) this.conditionMap).put("09", "sand_storm");
        ((HashMap) this.conditionMap).put("10", "mist");
        ((HashMap) this.conditionMap).put("30", "dust");
        ((HashMap) this.conditionMap).put("31", "dust");
        ((HashMap) this.conditionMap).put("32", "dust");
        ((HashMap) this.conditionMap).put("33", "dust");
        ((HashMap) this.conditionMap).put("34", "dust");
        ((HashMap) this.conditionMap).put("35", "dust");
        ((HashMap) this.conditionMap).put("104", "haze");
        ((HashMap) this.conditionMap).put("105", "haze");
        ((HashMap) this.conditionMap).put("110", "mist");
        ((HashMap) this.conditionMap).put("111", "haze");
        ((HashMap) this.conditionMap).put("174", "flurries");
        ((HashMap) this.conditionMap).put("175", "flurries");
        ((HashMap) this.conditionMap).put("176", "flurries");
        ((HashMap) this.conditionMap).put("177", "flurries");
        ((HashMap) this.conditionMap).put("178", "flurries");
        ((HashMap) this.conditionMap).put("189", "hail");
        ((HashMap) this.conditionMap).put("199", "storm");
        ((HashMap) this.conditionMap).put("206", "dust");
        ((HashMap) this.conditionMap).put("208", "sand");
    }

    /**
     * Returns the icon name for a symbol such as "d430" at a given temperature. A non-empty
     * condition code found in conditionMap replaces the symbol-based name. A symbol missing from
     * iconMap gives null unless the condition code overrides it.
     */
    public String getIconName(String icon, double temp, String cond) {
        // Read before normalization because normalizeIconCode replaces the leading "d" or "n".
        boolean isDay = icon.startsWith("d");
        icon = FrcaWeatherParser.normalizeIconCode(icon, temp);
        String name = (String) ((HashMap) this.iconMap).get(icon);
        // Only these four sky-state icons get a day/night suffix. For example, "n200" becomes
        // "partly_cloudy" plus "_night".
        if (icon.equals("frca_000") || icon.equals("frca_100") || icon.equals("frca_200") || icon.equals("frca_500")) {
            name = TextJoiner.concat(name, isDay ? "_day" : "_night");
        }

        // A known condition code overrides the icon derived from the symbol
        if (cond != null && !cond.equals("")) {
            // For example, cond "10" returns "mist" no matter what the symbol is.
            if (((HashMap) this.conditionMap).containsKey(cond)) {
                return (String) ((HashMap) this.conditionMap).get(cond);
            }
        }

        return name;
    }

    /**
     * Works the same way as getIconName, but returns the text found under the normalized code
     * name, or under the condition name when the condition code is known.
     */
    public String getConditionText(String icon, double temp, String cond) {
        icon = FrcaWeatherParser.normalizeIconCode(icon, temp);
        // The normalized code itself is the resource name, for example "frca_432" for a sub-zero
        // "d430".
        String text = ((ResourceHelper) this.textLookup).getStringByName(icon);
        if (cond != null && !cond.equals("")) {
            if (((HashMap) this.conditionMap).containsKey(cond)) {
                cond = (String) ((HashMap) this.conditionMap).get(cond);
                // The condition name, such as "haze" for code "104", becomes the resource name.
                text = ((ResourceHelper) this.textLookup).getStringByName(cond);
            }
        }

        return text;
    }

    // Below freezing, rain symbols are mapped to their snow counterparts
    public static String normalizeIconCode(String code, double temp) {
        // The comparison is strict, so at exactly 0.0 the rain codes stay as they are.
        if (temp < 0.0) {
            if (code.equals("d430")) {
                code = "d432";
            }

            if (code.equals("n430")) {
                code = "n432";
            }

            // All three rain codes fall back to the single snow code 312. For example, "d410" at
            // -3.0 becomes "d312" and then "frca_312", which maps to "snow".
            if (code.equals("d210") || code.equals("d310") || code.equals("d410")) {
                code = "d312";
            }

            if (code.equals("n210") || code.equals("n310") || code.equals("n410")) {
                code = "n312";
            }

            if (code.equals("d220") || code.equals("d320")) {
                code = "d322";
            }

            if (code.equals("n220") || code.equals("n320")) {
                code = "n322";
            }

            if (code.equals("d420")) {
                code = "d422";
            }

            if (code.equals("n420")) {
                code = "n422";
            }
        }

        // The second replace leaves the inserted prefix untouched because "frca_" contains neither
        // "d" nor "n". For example, "n312" becomes "frca_312".
        return code.replace("d", "frca_").replace("n", "frca_");
    }

    /**
     * Returns null when data is null. Otherwise it returns a CityWeather whose current, daily and
     * hourly parts are filled as far as parsing succeeds.
     */
    public CityWeather parseWeather(ForecastResponse data) {
        // Stays null when reading the location time zone throws, and that null is then passed to
        // every parseTime call.
        TimeZone timeZone = null;
        CityWeather frcaCityWeather = null;
        if (data != null) {
            DailyWeather frcaDailyWeather = null;
            HourlyWeather frcaHourlyWeather = null;
            List days = null;
            List hours = null;
            // Humidity and wind speed carry over to later entries whose values fail to parse
            double humidity = 0.0;
            double windSpeed = 0.0;
            try {
                // These objects are created inside the outer try, so an early failure can leave
                // any of them null. The later null checks guard against that.
                frcaCityWeather = new CityWeather(0);
                CurrentWeather frcaCurrWeather = new CurrentWeather(0);
                frcaDailyWeather = new DailyWeather(0);
                frcaHourlyWeather = new HourlyWeather(0);
                days = new ArrayList();
                hours = new ArrayList();
                try {
                    timeZone = TimeZone.getTimeZone(data.getLocation().getTz());
                } catch (Exception e) {
                }

                try {
                    String time = data.getCurrentConditions().getTime();
                    // The parse result is divided by 1000 before storing. For example,
                    // 1700000000000 becomes 1700000000.
                    frcaCurrWeather.setTime(CalendarHelper.parseTime(time, "yyyy-MM-dd'T'HH:mm:ss", timeZone) / 1000);
                } catch (Exception e) {
                }

                try {
                    frcaCityWeather.setLatitude(Double.parseDouble(data.getLocation().getLat()));
                    frcaCityWeather.setLongitude(Double.parseDouble(data.getLocation().getLon()));
                } catch (Exception e) {
                }

                try {
                    frcaCityWeather.setLocationName(data.getLocation().getName());
                    // Builds the address as "name, country".
                    frcaCityWeather.setLocationAddress(data.getLocation().getName() + ", " + data.getLocation().getCountry());
                    frcaCityWeather.setTimezone(data.getLocation().getTz());
                } catch (Exception e) {
                }

                // Stays 0.0 if the current temperature fails to parse, and that 0.0 then drives
                // the icon, the summary and the dew point.
                double temperature = 0.0;
                try {
                    temperature = Double.parseDouble(data.getCurrentConditions().getTemp());
                    frcaCurrWeather.setTemperature(temperature);
                } catch (Exception e) {
                }

                try {
                    // Reported as a percentage and stored as a fraction. For example, "65" becomes
                    // 0.65.
                    humidity = Double.parseDouble(data.getCurrentConditions().getRhum()) / 100.0;
                    frcaCurrWeather.setHumidity(humidity);
                } catch (Exception e) {
                }

                try {
                    windSpeed = Double.parseDouble(data.getCurrentConditions().getWinds());
                    frcaCurrWeather.setWindSpeed(windSpeed);
                } catch (Exception e) {
                }

                // This has no inner try, so a failure here jumps to the outer catch, skips the
                // remaining current fields, and never attaches the current weather to the city.
                frcaCurrWeather.setWindBearing(data.getCurrentConditions().getWindd());
                try {
                    // Uses whatever temperature, wind speed and humidity parsed successfully
                    // above, or 0.0 for each one that did not.
                    frcaCurrWeather.setDewPoint(WeatherUtils.computeDewPoint(temperature, windSpeed, humidity));
                } catch (NumberFormatException e) {
                }

                try {
                    frcaCurrWeather.setApparentTemperature(Double.parseDouble(data.getCurrentConditions().getFlike()));
                } catch (Exception e) {
                }

                String conditionCode = data.getCurrentConditions().getPw();
                // Only the current conditions pass a condition code. Daily and hourly entries pass
                // "", so they always use the symbol-based icon.
                frcaCurrWeather.setIcon(this.getIconName(data.getCurrentConditions().getSymb(), temperature, conditionCode));
                try {
                    frcaCurrWeather.setPrecipIntensity(Double.parseDouble(data.getLatest().getRain()));
                } catch (Exception e) {
                }

                try {
                    frcaCurrWeather.setPrecipProbability(Double.parseDouble(data.getLatest().getRainp()) / 100.0);
                } catch (Exception e) {
                }

                try {
                    frcaCurrWeather.setPressure(Double.parseDouble(data.getCurrentConditions().getPres()));
                } catch (Exception e) {
                }

                frcaCurrWeather.setSummary(this.getConditionText(data.getCurrentConditions().getSymb(), temperature, conditionCode));
                try {
                    frcaCurrWeather.setUvIndex(Integer.parseInt(data.getCurrentConditions().getUvi()));
                } catch (NumberFormatException e) {
                }

                try {
                    frcaCurrWeather.setVisibility(Double.parseDouble(data.getCurrentConditions().getVis()) / 1000.0);
                } catch (Exception e) {
                }

                frcaCityWeather.setCurrentWeather(frcaCurrWeather);
            } catch (Exception e) {
                // Logs the error and continues, so the daily and hourly sections are still parsed
                // into the same city object.
                Log.e("devex_frcaCurrWeather", e.getMessage(), e);
            }

            // Declared outside the loop, so a day whose tmax or tmin fails to parse reuses the
            // previous day's value.
            double maxTemperature = 0.0;
            double minTemperature = 0.0;
            // Each day has its own try block, so one bad day is logged and left out without
            // stopping the others.
            for (DailyForecast day : (List<DailyForecast>) data.getDaily()) {
                try {
                    DayWeather frcaDayWeather = new DayWeather(0);
                    String date = day.getDate();
                    // The date alone is parsed, giving that day's midnight in the location time
                    // zone.
                    frcaDayWeather.setTime(CalendarHelper.parseTime(date, "yyyy-MM-dd", timeZone) / 1000);
                    try {
                        humidity = Double.parseDouble(day.getRhummax()) / 100.0;
                        frcaDayWeather.setHumidity(humidity);
                    } catch (Exception e) {
                    }

                    try {
                        maxTemperature = Double.parseDouble(day.getTmax());
                        frcaDayWeather.setTemperatureHigh(maxTemperature);
                    } catch (Exception e) {
                    }

                    try {
                        minTemperature = Double.parseDouble(day.getTmin());
                        frcaDayWeather.setTemperatureLow(minTemperature);
                    } catch (Exception e) {
                    }

                    frcaDayWeather.setWindBearing(day.getWindd());
                    try {
                        windSpeed = Double.parseDouble(day.getWinds());
                        frcaDayWeather.setWindSpeed(windSpeed);
                    } catch (Exception e) {
                    }

                    // Uses the day's high temperature together with the humidity and wind speed
                    // carried from earlier parsing.
                    frcaDayWeather.setDewPoint(WeatherUtils.computeDewPoint(maxTemperature, windSpeed, humidity));
                    frcaDayWeather.setIcon(this.getIconName(day.getSymb(), maxTemperature, ""));
                    try {
                        frcaDayWeather.setPrecipIntensity(Double.parseDouble(day.getPrec()));
                    } catch (Exception e) {
                    }

                    try {
                        frcaDayWeather.setPrecipProbability(Double.parseDouble(day.getPrecp()) / 100.0);
                    } catch (Exception e) {
                    }

                    // Exactly 0.0 counts as snow, as does a high temperature that never parsed on
                    // the first day.
                    if (maxTemperature > 0.0) {
                        frcaDayWeather.setPrecipType("rain");
                    } else {
                        frcaDayWeather.setPrecipType("snow");
                    }

                    try {
                        frcaDayWeather.setPressure(Double.parseDouble(day.getPresmax()));
                    } catch (Exception e) {
                    }

                    frcaDayWeather.setSummary(this.getConditionText(day.getSymb(), maxTemperature, ""));
                    // Joins the date and the clock time into one string that matches the
                    // "yyyy-MM-dd'T'HH:mm" pattern below.
                    String sunrise = day.getDate() + "T" + day.getSunrise();
                    String sunset = day.getDate() + "T" + day.getSunset();
                    frcaDayWeather.setSunriseTime(CalendarHelper.parseTime(sunrise, "yyyy-MM-dd'T'HH:mm", timeZone) / 1000);
                    frcaDayWeather.setSunsetTime(CalendarHelper.parseTime(sunset, "yyyy-MM-dd'T'HH:mm", timeZone) / 1000);
                    try {
                        frcaDayWeather.setUvIndex(Integer.parseInt(day.getUvi()));
                    } catch (NumberFormatException e) {
                    }

                    // days is null only if the setup in the current-conditions block threw first,
                    // and then parsed days are discarded.
                    if (days != null) {
                        days.add(frcaDayWeather);
                    }
                } catch (Exception e) {
                    // Drops only this day's entry.
                    Log.e("devex_frcaDayWeather", e.getMessage(), e);
                }
            }

            // Attaches the list even when it is empty.
            if (frcaDailyWeather != null) {
                frcaDailyWeather.setData(days);
            }

            if (frcaCityWeather != null) {
                frcaCityWeather.setDailyWeather(frcaDailyWeather);
            }

            // Like the daily values, this carries over to the next hour when an hour's temperature
            // fails to parse.
            double hourTemperature = 0.0;
            for (HourlyForecast hour : (List<HourlyForecast>) data.getHourly()) {
                try {
                    HourWeather frcaHourWeather = new HourWeather(0);
                    String time = hour.getTime();
                    // Hour times are parsed at minute precision, without seconds.
                    long timestamp = CalendarHelper.parseTime(time, "yyyy-MM-dd'T'HH:mm", timeZone);
                    frcaHourWeather.setTime(timestamp / 1000);
                    try {
                        frcaHourWeather.setApparentTemperature(Double.parseDouble(hour.getFlike()));
                    } catch (Exception e) {
                    }

                    try {
                        humidity = Double.parseDouble(hour.getRhum()) / 100.0;
                        frcaHourWeather.setHumidity(humidity);
                    } catch (Exception e) {
                    }

                    try {
                        // Integer parsing means a value like "12.5" throws NumberFormatException
                        // and keeps the previous hour's temperature.
                        hourTemperature = Integer.parseInt(hour.getTemp());
                        frcaHourWeather.setTemperature(hourTemperature);
                    } catch (NumberFormatException e) {
                    }

                    // intValue drops any fraction, so 12.7 becomes 12.0. A null value throws and
                    // the whole hour is skipped.
                    double hourWindSpeed = hour.getWinds().intValue();
                    frcaHourWeather.setWindSpeed(hourWindSpeed);
                    frcaHourWeather.setWindBearing(hour.getWindd());
                    frcaHourWeather.setDewPoint(WeatherUtils.computeDewPoint(hourTemperature, hourWindSpeed, humidity));
                    frcaHourWeather.setIcon(this.getIconName(hour.getSymb(), hourTemperature, ""));
                    try {
                        frcaHourWeather.setPrecipIntensity(Double.parseDouble(hour.getRain()));
                    } catch (Exception e) {
                    }

                    try {
                        frcaHourWeather.setPrecipProbability(Double.parseDouble(hour.getRainp()) / 100.0);
                    } catch (Exception e) {
                    }

                    try {
                        frcaHourWeather.setPressure(Double.parseDouble(hour.getPres()));
                    } catch (Exception e) {
                    }

                    // The summary and the icon both use the same hourTemperature, so they agree on
                    // rain versus snow.
                    frcaHourWeather.setSummary(this.getConditionText(hour.getSymb(), hourTemperature, ""));
                    try {
                        frcaHourWeather.setUvIndex(Integer.parseInt(hour.getUvi()));
                    } catch (NumberFormatException e) {
                    }

                    try {
                        // Divided by 1000, so "24000" is stored as 24.0.
                        frcaHourWeather.setVisibility(Double.parseDouble(hour.getV()) / 1000.0);
                    } catch (Exception e) {
                    }

                    if (hours != null) {
                        hours.add(frcaHourWeather);
                    }
                } catch (Exception e) {
                    // Drops only this hour's entry and keeps the rest.
                    Log.e("devex_frcaHourWeather", e.getMessage(), e);
                }
            }

            if (frcaHourlyWeather != null) {
                frcaHourlyWeather.setHours(hours);
            }

            if (frcaCityWeather != null) {
                frcaCityWeather.setHourlyWeather(frcaHourlyWeather);
            }

            // The city is returned even if the current-conditions section failed partway.
            return frcaCityWeather;
        }

        // frcaCityWeather is still null here, so callers get null for a null response.
        Log.i("devex_frcaLoca", "NULL");
        return frcaCityWeather;
    }
}
