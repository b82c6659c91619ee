/*
 * Fills the rows of a forecast list from day or hour records, reading the date format, units,
 * weather source and localized strings from the host activity's stores on every bind. getView
 * sends each position to one of two binders by kind. Each binder inflates a row or reuses the
 * recycled one, looks up its views, then sets text, icons and line visibility. The time zone,
 * condition and provider are fixed at construction and shared by all rows, while each row's values
 * are read from items by position. A binder returns its row even when binding throws, so a bad
 * item gives a partly filled row rather than an uncaught exception.
 */
package app.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;
import com.drabeto.weatheradvanced.R;
import java.util.List;
import java.util.TimeZone;
import weather.TimeFormatter;
import weather.WeatherUtils;

/**
 * Adapter for forecast list rows; kind 0 binds daily rows and any other kind binds hourly rows,
 * each with its own layout and view ids. The list is held raw and cast per row to DayWeather or
 * HourWeather, so the item type must match kind or binding fails inside the row's try blocks.
 */
public final class ForecastListAdapter extends ArrayAdapter {
    /**
     * Set in the constructor from the activity. Supplies the inflater, the preference and settings
     * stores, the calendar helper and the string lookups that both binders use.
     */
    public final BaseAdActivity host;
    /**
     * The same list is handed to the ArrayAdapter superclass, so the row count the list asks for
     * and the records read here by get(position) come from one list.
     */
    public final List items;
    /**
     * Inflated only when no recycled row is passed in. A reused row is assumed to come from the
     * same layout.
     */
    public final int layoutResId;
    /**
     * Every date and time in a row, including sunrise and sunset, is formatted in this zone rather
     * than the device zone.
     */
    public final TimeZone timeZone;
    /**
     * Compared case-insensitively with snow and sleet on every bind. It can be null, which simply
     * never matches.
     */
    public final String condition;
    /**
     * Compared case-insensitively with the app language code to pick between the record's own
     * summary and a localized text.
     */
    public final String provider;
    public final int kind;

    /**
     * Binds one daily row in two phases. A failure in the first phase (view lookup, date,
     * temperatures, summary, icon) is logged and the row is returned part-filled; the second phase
     * runs only once every view reference was assigned, since its locals are set only in the
     * first.
     */
    private View bindForecast(int position, View reused, ViewGroup parent) {
        // The raw list is read as DayWeather, so each get(position) is cast on use. A list of
        // other records throws ClassCastException at the first read, which the catch below logs.
        TimeZone tz = timeZone;
        List<DayWeather> items = this.items;
        BaseAdActivity host = this.host;
        // A recycled row is rebound in place, so every optional line below must have its
        // visibility set on both branches, or a row keeps the state left by the item it showed
        // before.
        View view = reused == null ? host.getLayoutInflater().inflate(layoutResId, null, true) : reused;
        // Declared before the try so the second phase can reach them. The compiler accepts their
        // use there only because the first catch always returns.
        ImageView ivSecondaryIcon;
        ImageView ivWindDir;
        TextView tvPrecip;
        TextView tvPressure;
        TextView tvWind;
        TextView tvHumidity;
        TextView tvUvIndex;
        TextView tvDewPoint;
        TextView tvVisibility;
        TextView tvClouds;
        TextView tvWindGust;
        TextView tvSunrise;
        TextView tvSunset;
        LinearLayout rowWindGust;
        LinearLayout rowVisibility;
        LinearLayout rowDewPoint;
        LinearLayout rowClouds;
        String suffix;
        try {
            // If an id is missing from the inflated layout, findViewById gives null and the first
            // call on that view throws inside this try. The row is then returned with earlier
            // lines already set.
            TextView tvDate = view.findViewById(R.id.day_name);
            TextView tvSummary = view.findViewById(R.id.day_description);
            ImageView ivIcon = view.findViewById(R.id.day_icon);
            ivSecondaryIcon = view.findViewById(R.id.day_secondary_icon);
            ivWindDir = view.findViewById(R.id.day_wind_direction);
            tvPrecip = view.findViewById(R.id.day_precipitation);
            TextView tvTemp = view.findViewById(R.id.day_temp);
            TextView tvTempFeels = view.findViewById(R.id.day_temp_feel);
            tvPressure = view.findViewById(R.id.day_pressure);
            tvWind = view.findViewById(R.id.day_wind);
            tvHumidity = view.findViewById(R.id.day_humidity);
            tvUvIndex = view.findViewById(R.id.day_uv_index);
            tvDewPoint = view.findViewById(R.id.day_dewpoint);
            tvVisibility = view.findViewById(R.id.day_visibility);
            tvClouds = view.findViewById(R.id.day_cloudiness);
            tvWindGust = view.findViewById(R.id.day_wind_gust);
            tvSunrise = view.findViewById(R.id.day_sunrise);
            tvSunset = view.findViewById(R.id.day_sunset);
            rowWindGust = view.findViewById(R.id.line_day_wind_gust);
            // This row holder comes from the ll_cloudiness id, yet it is the one shown or hidden
            // together with visibility.
            rowVisibility = view.findViewById(R.id.ll_cloudiness);
            rowDewPoint = view.findViewById(R.id.line_day_dewpoint);
            rowClouds = view.findViewById(R.id.line_day_cloudiness);
            Context ctx = host.getApplicationContext();
            // The record time is in seconds and goes through secondsToMillis before formatting.
            // The result is written with the user's date pattern in the list's time zone.
            tvDate.setText(new TimeFormatter(ctx,
                    host.calendarHelper.secondsToMillis(items.get(position).getTime()), tz)
                    .formatPattern(host.prefStore.getDateFormat()));

            // The unit suffix is built once and appended to every temperature in the row, the dew
            // point included.
            suffix = host.strings.getLocalizedString(2130903057, 2130903058,
                    String.valueOf(host.prefStore.getTemperatureUnit()));
            // Daily temperature reads as high, then low, then suffix, so each value is formatted
            // without its own suffix.
            String temp = host.settingsStore.formatTemperature(items.get(position).getTemperatureHigh(), host.prefStore.getTemperatureUnit())
                    + " / " + host.settingsStore.formatTemperature(items.get(position).getTemperatureLow(), host.prefStore.getTemperatureUnit())
                    + suffix;
            // The feels line is label, colon, then high / low plus suffix. It is set before the
            // summary, while tvTemp is set after, so if the summary lookup throws, tvTemp keeps
            // whatever text the row had before.
            String feelsLabel = host.strings.getString2(R.string.msg_data_temperature_feels);
            String feels = host.settingsStore.formatTemperature(items.get(position).getApparentTemperatureHigh(), host.prefStore.getTemperatureUnit())
                    + " / " + host.settingsStore.formatTemperature(items.get(position).getApparentTemperatureLow(), host.prefStore.getTemperatureUnit())
                    + suffix;
            tvTempFeels.setText(feelsLabel + ": " + feels);

            // Read even when it is not shown, since the choice between it and the localized text
            // is made in the setText call below.
            String summary = items.get(position).getSummary();
            // The provider summary is shown only when the provider string matches the app language
            // code; otherwise a localized text looked up by the icon name is used, so each icon
            // name needs a string of the same name.
            tvSummary.setText(WeatherUtils.getLanguageCode().equalsIgnoreCase(provider)
                    ? summary
                    : host.strings.getStringByName(items.get(position).getIcon()));
            tvTemp.setText(temp);
            ivIcon.setImageResource(host.settingsStore.getIconResource(items.get(position).getIcon()));
            // The secondary icon is reset on every bind so a recycled row does not keep the
            // snowflake from an earlier item.
            ivSecondaryIcon.setImageResource(R.drawable.app_no_moon);
        } catch (Exception e) {
            // Only the first phase's failure ends the bind early. Views set before the throw show
            // the new item, and the rest keep the recycled row's content.
            Log.e("devex_DayAdapter", e.getMessage(), e);
            return view;
        }
        try {
            // condition is one value for the whole list, so every row gets the snowflake or none;
            // a null condition leaves the reset icon.
            if (condition != null && (condition.equalsIgnoreCase("snow") || condition.equalsIgnoreCase("sleet"))) {
                ivSecondaryIcon.setImageResource(R.drawable.climacon_snowflake);
            }
            // The precipitation unit is read straight from the preferences with a default of mm.
            // The line reads as probability, then intensity in parentheses, in that unit.
            String precipUnit = host.prefStore.preferences.getString("precip_unit", "mm");
            String precipProb = host.settingsStore.formatPercent(items.get(position).getPrecipProbability());
            String precipLevel = host.settingsStore.formatPrecipitation(precipUnit, items.get(position).getPrecipIntensity());
            tvPrecip.setText(precipProb + " (" + precipLevel + ")");
            tvHumidity.setText(host.strings.getString2(R.string.msg_data_humidity) + ": "
                    + host.settingsStore.formatPercent(items.get(position).getHumidity()));

            // Read once and reused for the gust line further down, so wind and gust always share a
            // unit.
            String windUnit = host.prefStore.getWindSpeedUnit();
            tvWind.setText(host.strings.getString2(R.string.msg_data_wind) + ": "
                    + host.settingsStore.formatWindSpeed(windUnit, items.get(position).getWindSpeed()));
            // With zero or negative wind speed the direction icon is cleared, so a recycled row
            // does not keep the arrow it had before.
            if (items.get(position).getWindSpeed() > 0.0) {
                ivWindDir.setImageResource(R.drawable.climacon_compass);
                // The bearing is only read when speed is above zero, so a calm day never posts a
                // rotation.
                int bearing = items.get(position).getWindBearing();
                // turns the wind arrow to the bearing once the view is laid out
                ivWindDir.post(new WindArrowRotation(bearing, ivWindDir));
            } else
                ivWindDir.setImageDrawable(null);
            // For the foreca source, dew point, visibility, cloud and gust lines are all hidden;
            // for any other source all show except gust, which shows only when above zero.
            if (!host.prefStore.getWeatherSource().equals("foreca")) {
                String dewLabel = host.strings.getString2(R.string.msg_data_dewpoint);
                // Reuses the suffix built in the first phase, so dew point reads like the day
                // temperatures with the same unit mark.
                tvDewPoint.setText(dewLabel + ": " + host.settingsStore.formatTemperature(items.get(position).getDewPoint(), host.prefStore.getTemperatureUnit()) + suffix);
                // The visibility unit is read from the preferences with a default of km, like the
                // precipitation unit above.
                String visUnit = host.prefStore.preferences.getString("visi_unit", "km");
                tvVisibility.setText(host.strings.getString2(R.string.msg_data_visibility) + ": "
                        + host.settingsStore.formatVisibility(visUnit, items.get(position).getVisibility()));
                tvClouds.setText(host.strings.getString2(R.string.msg_data_cloudiness) + ": "
                        + host.settingsStore.formatPercent(items.get(position).getCloudCover()));
                String gustLabel = host.strings.getString2(R.string.msg_data_wind_gusts);
                // The gust text is built even for zero gusts, but it is written to the view only
                // when the row is shown. A hidden gust row may keep text from an earlier item.
                String gust = gustLabel + ": " + host.settingsStore.formatWindSpeed(windUnit, items.get(position).getWindGust());
                if (items.get(position).getWindGust() > 0.0) {
                    tvWindGust.setText(gust);
                    rowWindGust.setVisibility(View.VISIBLE);
                } else {
                    rowWindGust.setVisibility(View.GONE);
                }
                // Set back to VISIBLE each time because the source preference can change between
                // binds, and a recycled row may have been hidden under the other branch.
                rowClouds.setVisibility(View.VISIBLE);
                rowVisibility.setVisibility(View.VISIBLE);
                rowDewPoint.setVisibility(View.VISIBLE);
            } else {
                rowWindGust.setVisibility(View.GONE);
                rowVisibility.setVisibility(View.GONE);
                rowDewPoint.setVisibility(View.GONE);
                rowClouds.setVisibility(View.GONE);
            }
            // Pressure and UV lines are filled for every source, after the source-dependent block.
            String presUnit = host.prefStore.getPressureUnit();
            tvPressure.setText(host.strings.getString2(R.string.msg_data_pressure) + ": "
                    + host.settingsStore.formatPressure(presUnit, items.get(position).getPressure()));
            // The UV index goes through formatInt rather than the settings formatters, so it gets
            // no unit.
            tvUvIndex.setText(host.strings.getString2(R.string.msg_data_uv_index) + ": "
                    + WeatherUtils.formatInt(items.get(position).getUvIndex()));

            // The context is read again rather than reused because the first phase's ctx was
            // scoped to its own try block.
            Context ctx = host.getApplicationContext();
            TimeFormatter sunriseTf = new TimeFormatter(ctx,
                    host.calendarHelper.secondsToMillis(items.get(position).getSunriseTime()), tz);
            String sunriseText = host.strings.getString2(R.string.msg_sunrise) + ": " + sunriseTf.formatTime();
            tvSunrise.setText(sunriseText);

            // Sunset time is formatted in the same time zone as the date and sunrise, so all times
            // in a row match the city's zone.
            ctx = host.getApplicationContext();
            TimeFormatter sunsetTf = new TimeFormatter(ctx,
                    host.calendarHelper.secondsToMillis(items.get(position).getSunsetTime()), tz);
            String sunsetText = host.strings.getString2(R.string.msg_sunset) + ": " + sunsetTf.formatTime();
            tvSunset.setText(sunsetText);
        } catch (Exception e) {
            // A failure here is logged, and the row is still returned with every line set before
            // the throw.
            Log.e("devex_DayAdapter", e.getMessage(), e);
        }
        return view;
    }

    /**
     * kind picks both the layout handed to ArrayAdapter and the one inflated for rows, so the two
     * always match: 1 means hourly, anything else daily. The activity must be a BaseAdActivity or
     * the cast throws here.
     */
    public ForecastListAdapter(List days, TimeZone timezone, String condition,
                            String provider, Activity activity, int kind) {
        // The superclass gets the same layout as layoutResId: kind 1 gives the hourly row, and any
        // other value gives the daily row.
        super(activity, kind == 1 ? R.layout.hourly_list_row : R.layout.daily_list_row,
                days);
        this.kind = kind;
        layoutResId = kind == 1 ? R.layout.hourly_list_row : R.layout.daily_list_row;
        items = days;
        // Cast once here so the binders can reach the activity's own stores. Any other Activity
        // type fails construction with ClassCastException.
        host = (BaseAdActivity) activity;
        timeZone = timezone;
        this.condition = condition;
        this.provider = provider;
    }

    /**
     * Dispatches every position on the single kind fixed at construction, so one adapter never
     * mixes daily and hourly rows.
     */
    @Override
    public View getView(int position, View reused, ViewGroup parent) {
        // Only kind 0 goes to the daily binder; any other value, 1 included, goes to the hourly
        // binder, unlike the constructor, which maps only 1 to the hourly layout.
        switch (kind) {
            case 0:
                return bindForecast(position, reused, parent);
            default:
                return bindHour(position, reused, parent);
        }
    }

    /**
     * Binds one hourly row in two phases like the daily one, but failures are swallowed without
     * logging.
     */
    private View bindHour(int position, View reused, ViewGroup parent) {
        // Here the raw list is read as HourWeather. A list holding other records throws at the
        // first get, and the exception is dropped by the catch below.
        TimeZone tz = timeZone;
        List<HourWeather> items = this.items;
        BaseAdActivity host = this.host;
        View view = reused == null ? host.getLayoutInflater().inflate(layoutResId, null, true) : reused;
        // Same split as the daily binder: the views are declared outside so the second phase can
        // use them after the first has assigned them all.
        ImageView ivSecondaryIcon;
        TextView tvPrecip;
        TextView tvPressure;
        TextView tvWind;
        ImageView ivWindDir;
        TextView tvHumidity;
        TextView tvUvIndex;
        TextView tvDewPoint;
        TextView tvVisibility;
        TextView tvClouds;
        TextView tvWindGust;
        LinearLayout rowWindGust;
        LinearLayout rowClouds;
        LinearLayout rowVisibility;
        String suffix;
        try {
            // The hourly layout reuses the day_name id for its date line, next to its own hour
            // ids.
            TextView tvDate = view.findViewById(R.id.day_name);
            TextView tvTime = view.findViewById(R.id.hour_time);
            TextView tvSummary = view.findViewById(R.id.hour_description);
            ImageView ivIcon = view.findViewById(R.id.hour_icon);
            ivSecondaryIcon = view.findViewById(R.id.hour_secondary_icon);
            tvPrecip = view.findViewById(R.id.hour_precipitation);
            TextView tvTemp = view.findViewById(R.id.hour_temp);
            TextView tvTempFeels = view.findViewById(R.id.hour_temp_feel);
            tvPressure = view.findViewById(R.id.hour_pressure);
            tvWind = view.findViewById(R.id.hour_wind);
            ivWindDir = view.findViewById(R.id.hour_wind_direction);
            tvHumidity = view.findViewById(R.id.hour_humidity);
            tvUvIndex = view.findViewById(R.id.hour_uv_index);
            tvDewPoint = view.findViewById(R.id.hour_dewpoint);
            tvVisibility = view.findViewById(R.id.hour_visibility);
            tvClouds = view.findViewById(R.id.hour_cloudiness);
            tvWindGust = view.findViewById(R.id.hour_wind_gust);
            rowWindGust = view.findViewById(R.id.line_hour_wind_gust);
            rowClouds = view.findViewById(R.id.line_hour_cloudiness);
            rowVisibility = view.findViewById(R.id.fr_visibility);

            // One formatter built from the record time in seconds converted to millis. It serves
            // both the date and time lines, so the two always show the same instant.
            Context ctx = host.getApplicationContext();
            TimeFormatter hourTf = new TimeFormatter(ctx,
                    host.calendarHelper.secondsToMillis(items.get(position).getTime()), tz);

            // The same time formatter fills both the date line, using the user pattern, and the
            // plain time line.
            tvDate.setText(hourTf.formatPattern(host.prefStore.getDateFormat()));
            tvTime.setText(hourTf.formatTime());

            // Hourly rows carry a single temperature, so the text is one formatted value plus the
            // suffix rather than the daily high / low pair.
            suffix = host.strings.getLocalizedString(2130903057, 2130903058,
                    String.valueOf(host.prefStore.getTemperatureUnit()));
            String temp = host.settingsStore.formatTemperature(items.get(position).getTemperature(), host.prefStore.getTemperatureUnit())
                    + suffix;
            String feelsLabel = host.strings.getString2(R.string.msg_data_temperature_feels);
            String feels = host.settingsStore.formatTemperature(items.get(position).getApparentTemperature(), host.prefStore.getTemperatureUnit())
                    + suffix;
            tvTempFeels.setText(feelsLabel + ": " + feels);

            String summary = items.get(position).getSummary();
            tvSummary.setText(WeatherUtils.getLanguageCode().equalsIgnoreCase(provider)
                    ? summary
                    : host.strings.getStringByName(items.get(position).getIcon()));
            tvTemp.setText(temp);
            ivIcon.setImageResource(host.settingsStore.getIconResource(items.get(position).getIcon()));
            ivSecondaryIcon.setImageResource(R.drawable.app_no_moon);
        } catch (Exception e) {
            // Returns the part-filled row with no log entry, unlike the daily binder.
            return view;
        }
        try {
            if (condition != null && (condition.equalsIgnoreCase("snow") || condition.equalsIgnoreCase("sleet"))) {
                ivSecondaryIcon.setImageResource(R.drawable.climacon_snowflake);
            }
            String precipUnit = host.prefStore.preferences.getString("precip_unit", "mm");
            String precipProb = host.settingsStore.formatPercent(items.get(position).getPrecipProbability());
            String precipLevel = host.settingsStore.formatPrecipitation(precipUnit, items.get(position).getPrecipIntensity());
            tvPrecip.setText(precipProb + " (" + precipLevel + ")");
            tvHumidity.setText(host.strings.getString2(R.string.msg_data_humidity) + ": "
                    + host.settingsStore.formatPercent(items.get(position).getHumidity()));

            String windUnit = host.prefStore.getWindSpeedUnit();
            tvWind.setText(host.strings.getString2(R.string.msg_data_wind) + ": "
                    + host.settingsStore.formatWindSpeed(windUnit, items.get(position).getWindSpeed()));
            if (items.get(position).getWindSpeed() > 0.0) {
                ivWindDir.setImageResource(R.drawable.climacon_compass);
                int bearing = items.get(position).getWindBearing();
                // turns the wind arrow to the bearing once the view is laid out
                ivWindDir.post(new WindArrowRotation(bearing, ivWindDir));
            } else
                ivWindDir.setImageDrawable(null);
            // Dew point is set outside the source check, so the hourly row shows it for every
            // source. There is no dew point row holder to hide.
            String dewLabel = host.strings.getString2(R.string.msg_data_dewpoint);
            String dew = host.settingsStore.formatTemperature(items.get(position).getDewPoint(), host.prefStore.getTemperatureUnit()) + suffix;
            tvDewPoint.setText(dewLabel + ": " + dew);
            // For the foreca source only cloud and gust lines are hidden; dew point stays shown
            // for every source.
            if (!host.prefStore.getWeatherSource().equals("foreca")) {
                tvClouds.setText(host.strings.getString2(R.string.msg_data_cloudiness) + ": "
                        + host.settingsStore.formatPercent(items.get(position).getCloudCover()));
                String gustLabel = host.strings.getString2(R.string.msg_data_wind_gusts);
                // As in the daily row, the gust text is built for every item but written only when
                // the gust is above zero.
                String gust = gustLabel + ": " + host.settingsStore.formatWindSpeed(windUnit, items.get(position).getWindGust());
                if (items.get(position).getWindGust() > 0.0) {
                    tvWindGust.setText(gust);
                    rowWindGust.setVisibility(View.VISIBLE);
                } else {
                    rowWindGust.setVisibility(View.GONE);
                }
                rowClouds.setVisibility(View.VISIBLE);
            } else {
                // Only the cloud and gust lines are hidden here. Visibility is handled separately
                // below by its own value.
                rowClouds.setVisibility(View.GONE);
                rowWindGust.setVisibility(View.GONE);
            }
            String presUnit = host.prefStore.getPressureUnit();
            tvPressure.setText(host.strings.getString2(R.string.msg_data_pressure) + ": "
                    + host.settingsStore.formatPressure(presUnit, items.get(position).getPressure()));

            // Read once to pick the visibility, then read again for formatting. Values of zero or
            // below hide the line.
            double visibility = items.get(position).getVisibility();
            // Visibility is shown only when above zero, so zero or missing values hide the line
            // for any source.
            if (visibility > 0.0) {
                rowVisibility.setVisibility(View.VISIBLE);
                String visUnit = host.prefStore.preferences.getString("visi_unit", "km");
                tvVisibility.setText(host.strings.getString2(R.string.msg_data_visibility) + ": "
                        + host.settingsStore.formatVisibility(visUnit, items.get(position).getVisibility()));
            } else {
                rowVisibility.setVisibility(View.GONE);
            }
            // The UV line is filled last and for every source, so a failure anywhere earlier in
            // this phase leaves it with the recycled row's text.
            tvUvIndex.setText(host.strings.getString2(R.string.msg_data_uv_index) + ": "
                    + WeatherUtils.formatInt(items.get(position).getUvIndex()));
        } catch (Exception e) {
        }
        // The row is returned whether or not the second phase finished, since its catch is empty.
        return view;
    }
}
