/*
 * All roles share one set of fields, and each constructor fills only the ones its role reads.
 * Settings and formatting need context and preferences, the moon role needs context and a
 * calendar, and the location role needs the updater and a city. Calling a method that belongs to
 * another role hits a null field. The moon phase is computed once, in the constructor, and kept in
 * phase; the phase name, icon and detail text are all derived from that one number. Preferences
 * are written with apply(), so later reads see the new value at once while the disk write happens
 * afterwards.
 */
package app.messaging;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.preference.PreferenceManager;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.widget.CityEntry;

import com.drabeto.weatheradvanced.R;
import weather.BackgroundUpdater;
import weather.LocationResultHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One class with several roles chosen by its constructor, like TaskRunner and CalendarHelper:
 * kind 9 reads and writes the user's settings, kind 11 formats values in the chosen units and
 * finds condition icons, the (Context, Calendar) role gives that day's moon phase, and
 * getInstance() is the in-memory cache of the loaded locations and widget rows, and kind 10 takes
 * the device location for the current-location city during a background update.
 * Values arrive in metric units: degrees Celsius, m/s, hPa, km and mm.
 */
public final class SettingsStore implements LocationResultHandler {
    /**
     * Created lazily by getInstance() and kept for the life of the process.
     */
    private static SettingsStore instance;

    /**
     * 0 for the shared instance and 12 for the moon role. Other values are whatever the caller
     * passes in.
     */
    public final int kind;
    public Context context;
    public SharedPreferences preferences;
    public Calendar calendar;
    /**
     * Signed percent of the disc lit, from -100 to 100: positive while waxing, negative while
     * waning.
     */
    public double phase;
    /**
     * Every instance has these lists, but callers share them only through the instance returned by
     * getInstance().
     */
    public final ArrayList<CityWeather> cityWeathers = new ArrayList<>();
    public final ArrayList<CityEntry> widgetEntries = new ArrayList<>();
    public BackgroundUpdater updater;
    public CityWeather city;
    /**
     * Set once the first location fix has been used. If the constructor passes true, onLocation
     * does nothing at all.
     */
    public boolean located;

    public SettingsStore() {
        // context, preferences and every other reference field stay null in the shared instance.
        this.kind = 0;
    }

    public SettingsStore(Context context, int kind) {
        this.kind = kind;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The moon phase of the calendar's day. */
    public SettingsStore(Context context, Calendar calendar) {
        // The phase is fixed here, so changing the calendar afterwards does not change it.
        this.kind = 12;
        this.context = context;
        this.calendar = calendar;
        this.phase = solarTerm();
    }

    /** Kind 10: moves the city to the device location and refreshes it through the updater. */
    public SettingsStore(BackgroundUpdater updater, CityWeather city, int kind, boolean located) {
        // context and preferences stay null, so settings and formatting methods cannot be used
        // with this role.
        this.kind = kind;
        this.updater = updater;
        this.city = city;
        this.located = located;
    }

    @Override
    public void onLocation(Location location) {
        // Only the first fix is used; the request may deliver more.
        if (located) {
            return;
        }
        located = true;
        // The given city is changed in place, so any holder of that same object sees the new
        // coordinates.
        city.setLatitude(location.getLatitude());
        city.setLongitude(location.getLongitude());
        updater.viewModel.refreshWeather(city);
    }

    @Override
    public void showError(String message) {
        // The city counts as done, so the update still ends.
        updater.onError(message);
    }

    public static synchronized SettingsStore getInstance() {
        // Because the method is synchronized, simultaneous first calls still create only one
        // instance.
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    // Settings (kind 9)

    public void putString(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    /**
     * The value comes before the key here, the reverse of putString and putBoolean.
     */
    public void putInt(int value, String key) {
        this.preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        this.preferences.edit().putBoolean(key, value).apply();
    }

    private int getListInt(String key, String defaultValue) {
        // List preferences store their choice as text, so the value is parsed. A stored value that
        // is not a whole number throws NumberFormatException, and the default must be numeric
        // text.
        return Integer.parseInt(this.preferences.getString(key, defaultValue));
    }

    /** 0 is Celsius, 1 Fahrenheit. */
    public int getTemperatureUnit() {
        return getListInt("temp_unit", "0");
    }

    public String getWindSpeedUnit() {
        // The values match the cases in formatWindSpeed; the default "kph" falls through to its
        // km/h branch.
        return this.preferences.getString("wind_unit", "kph");
    }

    public String getPressureUnit() {
        // The default "hpa" falls through to the hectopascal branch of formatPressure.
        return this.preferences.getString("pressure_unit", "hpa");
    }


    public boolean is24HourFormat() {
        return this.preferences.getBoolean("use_24_hrs_format", false);
    }

    /** Dates and times without leading zeros. */
    public boolean isCompactDateFormat() {
        return this.preferences.getBoolean("remove_leading_zero", true);
    }

    public String getDateFormat() {
        return this.preferences.getString("date_format", "EEE, MMM d");
    }

    public int getSavedPage() {
        return this.preferences.getInt("current_fragment", 0);
    }

    public int getPersonalizedAds() {
        return this.preferences.getInt("personalized_ads", 0);
    }

    public boolean isAutoLocationEnabled() {
        return this.preferences.getBoolean("auto_location", false);
    }

    public String getWeatherSource() {
        return this.preferences.getString("weather_source", "");
    }

    public int getIconSet() {
        return this.preferences.getInt("icon_set", 0);
    }

    public void setIconSet(int iconSet) {
        putInt(iconSet, "icon_set");
    }

    public int getBatteryLevel() {
        return this.preferences.getInt("battery_level", 0);
    }

    public int getBatteryStatus() {
        return this.preferences.getInt("battery_status", 1);
    }

    public String getClockAppName() {
        return this.preferences.getString("clock_app_name", "");
    }

    public String getCalendarAppName() {
        return this.preferences.getString("cal_app_name", "");
    }

    public String getClockAppPackage() {
        return this.preferences.getString("clock_app_package", "");
    }

    public void setClockAppPackage(String packageName) {
        putString("clock_app_package", packageName);
    }

    public String getClockAppClass() {
        return this.preferences.getString("clock_app_class", "");
    }

    public void setClockAppClass(String className) {
        putString("clock_app_class", className);
    }

    public String getCalendarAppPackage() {
        return this.preferences.getString("calendar_app_package", "");
    }

    public void setCalendarAppPackage(String packageName) {
        putString("calendar_app_package", packageName);
    }

    public String getCalendarAppClass() {
        return this.preferences.getString("calendar_app_class", "");
    }

    public void setCalendarAppClass(String className) {
        putString("calendar_app_class", className);
    }

    // Widget settings (kind 9)

    public int getWidgetBackgroundStyle() {
        return this.preferences.getInt("widget_style", 0);
    }

    public int getWidgetBackgroundColor() {
        // The colors are ARGB int values.
        return this.preferences.getInt("widget_background_color", 0x80000000);
    }

    public int getWidgetTextColor() {
        return this.preferences.getInt("text_color", Color.WHITE);
    }

    public int getTextShadowColor() {
        return this.preferences.getInt("shadow_color", Color.TRANSPARENT);
    }

    public boolean isTextShadowEnabled() {
        // Color.TRANSPARENT is 0, so picking a fully transparent shadow color turns the shadow
        // off.
        return getTextShadowColor() != Color.TRANSPARENT;
    }

    public int getClockFont() {
        return getListInt("clock_date_font", "0");
    }

    public int getClockFontSize() {
        return getListInt("clock_font_size", "60");
    }

    /** 0 daily, 1 hourly, 2 compact. */
    public int getWidgetForecastType() {
        return getListInt("forecast_type", "0");
    }

    public int getHourlyInterval() {
        return getListInt("hour_interval", "1");
    }

    public boolean isShowFullCityName() {
        return this.preferences.getBoolean("show_address", false);
    }

    public boolean isShowAmPm() {
        return this.preferences.getBoolean("show_ampm", true);
    }

    public boolean isShowWeekNumber() {
        return this.preferences.getBoolean("show_week_number", false);
    }

    public boolean isShowWind() {
        return this.preferences.getBoolean("show_wind", true);
    }

    public boolean isShowHumidity() {
        return this.preferences.getBoolean("show_humi", true);
    }

    public boolean isShowUvIndex() {
        return this.preferences.getBoolean("show_uvi", true);
    }

    public boolean isShowPressure() {
        return this.preferences.getBoolean("show_pressure", true);
    }

    public boolean isShowLastUpdate() {
        return this.preferences.getBoolean("show_update_date", true);
    }

    public boolean isShowHighLow() {
        return this.preferences.getBoolean("show_hilow", true);
    }

    public boolean isShowFeelsLike() {
        return this.preferences.getBoolean("show_feels_like", true);
    }

    public boolean isUseCityTimeZone() {
        return this.preferences.getBoolean("show_localtime", false);
    }

    public boolean isShowAlarm() {
        return this.preferences.getBoolean("show_alarm", true);
    }

    public boolean isShowBattery() {
        return this.preferences.getBoolean("show_battery", true);
    }

    public boolean isShowDewPoint() {
        return this.preferences.getBoolean("show_dew_point", true);
    }

    public boolean isShowLocationIcon() {
        return this.preferences.getBoolean("show_location_icon", true);
    }

    /** Asks every widget of this app to redraw; true also ends a refresh in progress. */
    public void requestRefresh(boolean showProgress) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
        // getInstalledProviders lists widget providers of every app, so the loop keeps only those
        // whose package is this app's.
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(this.context.getPackageName())) {
                continue;
            }
            // One broadcast is sent per provider class, carrying all of that provider's widget
            // ids. A provider with no widgets placed still gets a broadcast, with an empty id
            // array.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(info.provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
            // Sent as an int, 1 or 0, so receivers must read it with getIntExtra.
            intent.putExtra("showProgress", showProgress ? 1 : 0);
            this.context.sendBroadcast(intent);
        }
    }

    // Formatting and icons (kind 11)

    /** Looks value up in the values array and returns the entry at the same index, or "". */
    private String getLabel(int entriesId, int valuesId, String value) {
        // The two arrays run in parallel, so entries must be at least as long as values.
        String[] entries = this.context.getResources().getStringArray(entriesId);
        String[] values = this.context.getResources().getStringArray(valuesId);
        for (int i = 0; i < values.length; i++) {
            // Matching ignores case, so "KPH" finds the same label as "kph". When nothing matches,
            // the formatted result ends with a trailing space and no label.
            if (values[i].equalsIgnoreCase(value)) {
                return entries[i];
            }
        }
        return "";
    }

    /** Whole degrees in the unit, from Celsius: 0 keeps Celsius, 1 gives Fahrenheit. */
    public static String formatTemperature(double celsius, int unit) {
        // Math.round rounds halves upward: 21.6 °C gives "22" in Celsius, and in Fahrenheit 21.6 ×
        // 1.8 + 32 = 70.88 gives "71".
        return String.valueOf(Math.round(unit == 1 ? celsius * 1.8d + 32.0d : celsius));
    }

    /** "high / low" of the day, each followed by the unit label. */
    public static String formatDayTemperature(DayWeather day, int unit, String label) {
        // Example: high 25.4, low 14.6, unit 0 and label "°" give "25° / 15°".
        return formatTemperature(day.getTemperatureHigh(), unit) + label + " / " + formatTemperature(day.getTemperatureLow(), unit) + label;
    }

    public String formatDecimal(double value) {
        // One decimal in the device locale: 3.14159 gives "3.1", or "3,1" where a comma is the
        // decimal mark.
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /** A fraction as a whole percent: 0.65 gives "65%". */
    public String formatPercent(double fraction) {
        // Example: 0.654 gives 65.4, which rounds to "65%".
        return Math.round(fraction * 100.0d) + "%";
    }

    public String formatWindSpeed(String unit, double metersPerSecond) {
        long speed;
        // The unit is lowercased with Locale.US, so its case does not matter. Any unit not listed
        // falls to the km/h branch.
        switch (unit.toLowerCase(Locale.US)) {
            case "mph":
                // Worked for 10 m/s: mph 22, mps 10, knots 19, km/h 36.
                speed = Math.round(metersPerSecond * 2.236936d);
                break;
            case "mps":
                speed = Math.round(metersPerSecond);
                break;
            case "knt":
                speed = Math.round(metersPerSecond * 1.943844d);
                break;
            case "bft":
                // The Beaufort number is the inverse of v = 0.836 × B^1.5, capped at 12. For 10
                // m/s, 10 / 0.836 = 11.96, and 11.96^(2/3) ≈ 5.23 rounds to 5.
                speed = Math.min(12, Math.round(Math.pow(metersPerSecond / 0.836d, 2.0d / 3.0d)));
                break;
            default:
                speed = Math.round(metersPerSecond * 3.6d);
                break;
        }
        return speed + " " + getLabel(R.array.wind_unit_entries, R.array.wind_unit_values, unit);
    }

    public String formatPressure(String unit, double hectopascals) {
        String value;
        switch (unit.toLowerCase(Locale.US)) {
            case "inhg":
                // Worked for 1013 hPa: inHg gives "29.91", mmHg gives "760", and the default gives
                // "1013".
                value = String.format(Locale.getDefault(), "%.2f", hectopascals * 0.0295300d);
                break;
            case "mmhg":
                value = String.valueOf(Math.round(hectopascals * 0.750062d));
                break;
            default:
                value = String.valueOf(Math.round(hectopascals));
                break;
        }
        return value + " " + getLabel(R.array.pressure_unit_entries, R.array.pressure_unit_values, unit);
    }

    public String formatVisibility(String unit, double kilometers) {
        // Only "mi" converts; any other unit keeps kilometres. Example: 10 km in miles is 6.21,
        // shown as "6.2".
        double value = unit.equalsIgnoreCase("mi") ? kilometers * 0.621371d : kilometers;
        return formatDecimal(value) + " " + getLabel(R.array.visibility_unit_entries, R.array.visibility_unit_values, unit);
    }

    public String formatPrecipitation(String unit, double millimeters) {
        // Inches get two decimals because the values are small: 2.5 mm gives 0.098, shown as
        // "0.10".
        String value = unit.equalsIgnoreCase("in")
                ? String.format(Locale.getDefault(), "%.2f", millimeters * 0.0393701d) : formatDecimal(millimeters);
        return value + " " + getLabel(R.array.precip_unit_entries, R.array.precip_unit_values, unit);
    }

    /** The drawable for a condition icon name such as "partly-cloudy-day", or 0 if there is none. */
    public int getIconResource(String iconName) {
        // Resource names cannot contain hyphens, so "partly-cloudy-day" is looked up as
        // partly_cloudy_day. getIdentifier returns 0 when no drawable of that name exists.
        return this.context.getResources().getIdentifier(iconName.replace("-", "_"), "drawable", this.context.getPackageName());
    }

    /** The filled variant of the condition icon, for the alternate icon set. */
    public int getAlternateIconResource(String iconName) {
        // The suffix is added before the hyphens are replaced, so "partly-cloudy-day" becomes
        // partly_cloudy_day_alt.
        return getIconResource(iconName + "_alt");
    }

    // Moon phase (Context, Calendar)

    /** Maps any angle into [0, 360), negatives included: -30 gives 330 and 725 gives 5. */
    public static double normalizeDegrees(double d) {
        return (d - (Math.floor(d / 360.0d) * 360.0d));
    }

    /**
     * Takes a Julian date and returns the Moon's angular distance from the Sun in degrees. The
     * Sun's position comes from solving Kepler's equation; the Moon's comes from its mean
     * longitude plus the named periodic corrections.
     */
    public static double solarLongitude(double d) {
        // Days are counted from Julian date 2444238.5, the reference epoch for the orbital
        // constants below.
        double d2 = d - 2444238.5d;
        // d3 is the mean anomaly that Kepler's equation below takes, converted from degrees to
        // radians by the factor pi/180.
        double d3 = normalizeDegrees(normalizeDegrees(0.9856473320990837d * d2) + 278.83354d - 282.596403d) * 0.017453292519943295d;
        // d4, the eccentric anomaly, starts from the mean anomaly, which is a close first guess
        // because the eccentricity 0.016718 is small.
        double d4 = d3;
        double d5;
        // Solve Kepler's equation by Newton iteration
        do {
            // d5 is the residual E − e·sin E − M, which is zero at the solution.
            d5 = d4 - (Math.sin(d4) * 0.016718d) - d3;
            // Newton step: the residual divided by the derivative 1 − e·cos E. The loop ends once
            // the residual is at most 1e-6 radians.
            d4 -= d5 / (1.0d - (Math.cos(d4) * 0.016718d));
        } while (Math.abs(d5) - 1.0E-6d > 0.0d);
        // True anomaly from the eccentric anomaly: tan(v/2) = sqrt((1+e)/(1-e)) * tan(E/2).
        double tan = Math.tan(d4 / 2.0d) * Math.sqrt(1.0340044870138985d);
        boolean negative = false;
        if (tan < 0.0d) {
            // Since arctan(−x) = −arctan(x), the sign is restored at the end.
            negative = true;
            tan = -tan;
        }
        boolean inverted = false;
        // Arctangent by hand: the sign is folded out and values above 1 are inverted, so the
        // series only ever sees 0..1.
        if (tan > 1.0d) {
            // For x > 0, arctan(x) = pi/2 − arctan(1/x); the inversion is undone when d8 is
            // computed.
            tan = 1.0d / tan;
            inverted = true;
        }
        int i = 0;
        // Each pass subtracts 30 degrees (pi/6) from the angle, until the argument is at most
        // tan(15 degrees).
        while (tan > 0.2617993877991494d) {
            // Uses tan(a − 30°) = (x·√3 − 1) / (x + √3). Starting at x = 1 (45°), the first pass
            // gives 0.268 (15°), which is still above the bound. The second pass gives −0.268
            // (−15°), and the loop stops with i = 2.
            tan = ((tan * 1.7320508075688772d) - 1.0d) * (1.0d / (tan + 1.7320508075688772d));
            i++;
        }
        double d6 = tan * tan;
        // Rational approximation of arctan near zero. At x = 0 its bracket equals 1.0, matching
        // arctan's slope of 1. In the trace above, −0.268 gives about −0.2618.
        double d7 = ((0.55913709d / (d6 + 1.4087812d)) + 0.60310579d - (d6 * 0.05160454d)) * tan;
        while (i > 0) {
            // Adds 30° back for each reduction pass: −0.2618 + 2 × 0.5236 = 0.7854, which is pi/4,
            // the arctangent of the original 1.
            d7 += 0.5235987755982988d;
            i--;
        }
        double d8 = inverted ? 1.5707963267948966d - d7 : d7;
        // The angle is doubled because the tangent was of half the angle, then turned into degrees
        // by 180/pi. It is shifted by the same 282.596403 that was subtracted when the mean
        // anomaly was formed.
        double sunLongitude = normalizeDegrees((negative ? -d8 : d8) * 57.29577951308232d * 2.0d + 282.596403d);
        // The mean longitude advances 13.176 degrees for each day of d2.
        double moonLongitude = normalizeDegrees(13.1763966d * d2 + 64.975464d);
        double moonAnomaly = normalizeDegrees(moonLongitude - d2 * 0.1114041d - 349.383063d);
        double evection = Math.sin(((moonLongitude - sunLongitude) * 2.0d - moonAnomaly) * 0.017453292519943295d) * 1.2739d;
        double annual = Math.sin(d3) * 0.1858d;
        // Both annual and the 0.37 term scale with the sine of the Sun's mean anomaly d3.
        double correctedAnomaly = moonAnomaly + evection - annual - Math.sin(d3) * 0.37d;
        // Main correction terms: 6.2886 times the sine of the corrected anomaly, plus 0.214 times
        // the sine of twice it.
        double trueLongitude = moonLongitude + evection + Math.sin(correctedAnomaly * 0.017453292519943295d) * 6.2886d - annual
                + Math.sin(correctedAnomaly * 2.0d * 0.017453292519943295d) * 0.214d;
        // Returns the Moon's longitude minus the Sun's in degrees, after a final correction term;
        // it is not normalized.
        return Math.sin((trueLongitude - sunLongitude) * 2.0d * 0.017453292519943295d) * 0.6583d + trueLongitude - sunLongitude;
    }

    /**
     * Julian date of the held calendar, including the fraction of the day from hours, minutes and
     * seconds.
     */
    public double julianDate() {
        Calendar calendar = this.calendar;
        // Calendar field numbers: 1 YEAR, 2 MONTH counted from 0, 5 DAY_OF_MONTH, 11 HOUR_OF_DAY,
        // 12 MINUTE, 13 SECOND. The fields are read in the calendar's own time zone, so the result
        // is a Julian date in that zone's local time.
        long j = calendar.get(1);
        int i = calendar.get(2);
        int i2 = calendar.get(5);
        int i3 = calendar.get(11);
        int i4 = calendar.get(12);
        int i5 = calendar.get(13);
        // Month number starting from 1.
        int i6 = i + 1;
        long year = j;
        // January and February are counted as months 13 and 14 of the year before.
        if (i6 <= 2) {
            year = j - 1L;
            i6 = i + 13;
        }
        int correction;
        // Gregorian calendar correction
        if (j >= 1582L && (j != 1582L || i >= 9 && (i != 9 || i2 >= 5))) {
            // The century comes from the shifted year. For 2000-01-01 the year becomes 1999, the
            // century is 19, and the correction is 19/4 + (2 − 19) = 4 − 17 = −13.
            int century = (int) (year / 100L);
            correction = century / 4 + (2 - century);
        } else {
            correction = 0;
        }
        // Example: 2000-01-01 00:00 gives 2451544.5.
        return ((i3 * 60L + i4) * 60L + i5) / 86400.0d
                + ((long) ((year + 4716L) * 365.25d) + (int) ((i6 + 1) * 30.6001d) + i2 + correction - 1524.5d);
    }

    public double solarTerm() {
        // The angle is not normalized, but the cosine below repeats every 360 degrees, so its
        // value is unaffected.
        double angle = solarLongitude(julianDate());
        // Fraction of the lunar disc lit, in percent: 0 at 0 degrees, 100 at 180.
        double cos = ((1.0d - Math.cos(0.017453292519943295d * angle)) / 2.0d) * 100.0d;
        // Negative in the second half of the cycle (more than 180 degrees), positive in the first.
        return 0.0d < normalizeDegrees(angle) - 180.0d ? -cos : cos;
    }

    /** Percent of the disc lit, 0 to 100. */
    public int getIllumination() {
        // Drops the sign and rounds: a phase of −49.6 gives 50.
        return (int) Math.round(Math.abs(this.phase));
    }

    /** 0 new, 1 waxing crescent, 2 first quarter, 3 waxing gibbous, 4 full, 5 waning gibbous, 6 last quarter, 7 waning crescent. */
    private int phaseIndex() {
        int lit = getIllumination();
        // The thresholds give new and full moon a band of 2 percent around 0 and 100.
        if (lit <= 2) {
            return 0;
        }
        if (lit >= 98) {
            return 4;
        }
        // From 48 to 52 percent lit counts as a quarter.
        int waxing = lit < 48 ? 1 : lit <= 52 ? 2 : 3;
        // Waning phases mirror the waxing ones as 8 − index. A phase of −50 gives 8 − 2 = 6 (last
        // quarter), and −30 gives 7.
        return this.phase > 0.0d ? waxing : 8 - waxing;
    }

    public String getMoonPhaseName() {
        // The name array needs eight entries, in the order given by phaseIndex.
        return this.context.getResources().getStringArray(R.array.moon_phase_names)[phaseIndex()];
    }

    public int getMoonPhaseIcon() {
        TypedArray icons = this.context.getResources().obtainTypedArray(R.array.moon_phase_icons);
        // Returns 0 when the array has no resource at that index. The TypedArray is recycled once
        // it has been read.
        int icon = icons.getResourceId(phaseIndex(), 0);
        icons.recycle();
        return icon;
    }

    /** Whether the moon is waxing or waning. */
    public String getDetailText() {
        return this.context.getString(this.phase > 0.0d ? R.string.moon_waxing : R.string.moon_waning);
    }
}
