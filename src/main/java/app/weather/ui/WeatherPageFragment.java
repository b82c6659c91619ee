/*
 * Shows one city's weather page. onCreateView picks a CityWeather from the shared SettingsStore
 * list by page index and passes it to fillControls, which writes current conditions, today's high
 * and low, the moon and the detail labels into views found under rootView. fillControls then
 * builds the minute list and calls fillHourlyForecast, which uses hoursBetween to cut a day of
 * hourly entries and populateHourly to draw them in a graph view. It also installs the scroll
 * listener. A ClockReceiver registered through registerTimeReceiver keeps the local time text
 * current until onDestroy unregisters it. Forecast times are in seconds and are converted to
 * milliseconds only for the clock views.
 */
package app.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;
import app.messaging.SettingsStore;
import app.runnables.NativeAdListener;
import app.runnables.TaskRunner;
import comparators.SortComparator;
import weather.TimeFormatter;
import weather.WeatherUtils;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Needs a MainActivity host, and onCreate must run before onCreateView so that activity and
 * context are set when fillControls runs.
 */
public class WeatherPageFragment extends Fragment {

    /**
     * Host cast in onCreate; its prefStore, units, strings and themeManager supply every
     * preference, format and label used below.
     */
    public MainActivity activity;
    /**
     * Application context of the host, set in onCreate; used for resource lookups and to build
     * views.
     */
    public Context context;
    /**
     * -1 means not yet set; onCreateView reads the PageIndex argument only while it is still -1,
     * so an index assigned beforehand is kept.
     */
    public int pageIndex = -1;
    /**
     * The receiver currently registered with the host, kept so it can be unregistered before
     * re-registration and in onDestroy.
     */
    public ClockReceiver timeReceiver;
    /**
     * Inflated in onCreateView before fillControls runs; fillControls looks up all of its views
     * here.
     */
    public View rootView;

    public WeatherPageFragment() {
    }

    /**
     * Returns the entries of hours from startTime up to, but not including, the entry found at
     * endTime, widened toward at least 12 entries when possible. hours must be sorted in the order
     * of the SortComparator(2) used for both searches, as Collections.binarySearch requires. The
     * result is a subList view backed by hours, not a copy. On any exception it logs and returns
     * whatever list was last assigned, which is empty at first.
     */
    public static List hoursBetween(List hours, long startTime, long endTime) {
        List list = new ArrayList();
        try {
            // Probe entries carry only a time, so binarySearch can locate the bounds.
            HourWeather hourWeather = new HourWeather(0);
            hourWeather.setTime(startTime);
            HourWeather hourWeather2 = new HourWeather(0);
            hourWeather2.setTime(endTime);

            int binarySearch = Collections.binarySearch(hours, hourWeather, new SortComparator(2));
            int binarySearch2 = Collections.binarySearch(hours, hourWeather2, new SortComparator(2));
            // A start before the first entry gives a negative index, which is clamped to 0 when
            // the end was found; likewise a missing end is clamped to the last index, which
            // subList then leaves out.
            if (binarySearch < 0 && binarySearch2 > 0) binarySearch = 0;
            if (binarySearch2 < 0 && binarySearch > 0) binarySearch2 = hours.size() - 1;

            // The slice is taken only when both bounds are valid; otherwise list stays empty.
            if (binarySearch >= 0 && binarySearch2 >= 0) list = hours.subList(binarySearch, binarySearch2);

            // Too few hours: the end moves out by one hour (3600 s) per missing entry and the
            // search runs again. E.g. 8 entries found gives endTime + 4 * 3600 = endTime + 14400.
            if (list.size() < 12) {
                hourWeather2.setTime(endTime + ((12 - list.size()) * 3600L));
                // The start index is reused; only the end is searched again.
                binarySearch2 = Collections.binarySearch(hours, hourWeather2, new SortComparator(2));
                if (binarySearch2 < 0 && binarySearch > 0) binarySearch2 = hours.size() - 1;
                if (binarySearch >= 0 && binarySearch2 >= 0) list = hours.subList(binarySearch, binarySearch2);
            }

        } catch (Exception e) {
            Log.e("wxapp_WeatherFragment", e.getMessage(), e);
        }

        return list;
    }

    /**
     * Replaces the content of layout with one WeatherGraphView plotting arrayList. Width is one
     * five_day_width per entry and height is twice five_day_height; e.g. 20 entries at 60 px give
     * a view 1200 px wide. The fixed style values come first, and the setters afterwards override
     * the x offset, y offset, time zone, units and precip type. setValues is called last, after
     * the view has its size and settings.
     */
    public final void populateHourly(LinearLayout layout, ArrayList arrayList, TimeZone timeZone, String strPrecipUnit, String strTempUnit) {
        int nHours = arrayList.size();
        int nWidth = nHours * (context.getResources().getDimensionPixelSize(R.dimen.five_day_width));
        int nDpi = context.getResources().getDimensionPixelSize(R.dimen.five_day_height);
        int nHeight = nDpi * 2;
        layout.removeAllViews();
        // Built with the application context rather than the fragment's host.
        WeatherGraphView view = new WeatherGraphView(this.activity.getApplicationContext());

        view.pointRadiusDp = 6;
        view.lineWidth = 8;
        view.lineColor = WeatherGraphView.SEMI_WHITE;
        view.gridColor = WeatherGraphView.TRANSLUCENT_WHITE;
        view.pointColor = WeatherGraphView.DEFAULT_HOUR_COLOR;
        view.backgroundColor = WeatherGraphView.TRANSPARENT;
        view.xOffsetDp = 10;
        view.yOffsetDp = 10;
        view.hourColor = WeatherGraphView.HOUR_COLOR;
        view.precipColor = WeatherGraphView.BACKGROUND_GRAY;
        view.tempColor = WeatherGraphView.SUN_YELLOW;
        view.hourTypeface = Typeface.SERIF;
        view.tempTypeface = view.precipTypeface = Typeface.MONOSPACE;
        view.hourTextSize = 12;
        view.precipTextSize = 12;
        view.tempTextSize = 14;
        // Overwritten by the setTimeZone call below.
        view.timeZone = TimeZone.getDefault();
        view.precipType = "rain";
        view.tempUnit = "0";

        if (layout.getChildCount() == 0) layout.addView(view);

        view.setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
        // Converts the per-entry width from pixels to dp by dividing by the system display
        // density, so the x offset equals one column; e.g. 90 px at density 3.0 gives 30 dp.
        view.setXOffsetDp((int) ((Math.round(context.getResources().getDimensionPixelSize(R.dimen.five_day_width))) / Resources.getSystem().getDisplayMetrics().density));
        view.setTimeZone(timeZone);
        view.setTempUnit(strTempUnit);
        view.setPrecipType(strPrecipUnit);
        view.setYOffsetDp(35);
        view.setValues(arrayList);
    }

    /**
     * Writes every part of the page for cityWeather. Nothing is filled unless the fragment is
     * attached and the daily list is non-empty. The hourly list must also have an entry, because
     * its first element is read. Any exception is logged, and the views not yet reached keep their
     * previous content. Calling it again re-registers the clock receiver and adds another
     * ClockView to clock_frame.
     */
    public final void fillControls(CityWeather cityWeather) {
        try {
            if (getActivity() != null) {

                TextView timeStamp = rootView.findViewById(R.id.timestamp);
                TextView degree = rootView.findViewById(R.id.degree);
                TextView timeFormatted = rootView.findViewById(R.id.local_time);
                TextView timeCleared = rootView.findViewById(R.id.time_cleared);
                TextView timeAmPm = rootView.findViewById(R.id.time_ampm);
                TextView scale = rootView.findViewById(R.id.scale_type);
                TextView high = rootView.findViewById(R.id.high);
                TextView low = rootView.findViewById(R.id.low);
                TextView moonPhase = rootView.findViewById(R.id.moon_phase);
                TextView precipProbability = rootView.findViewById(R.id.precip_probability);
                TextView precipAmount = rootView.findViewById(R.id.precip_amount);
                TextView subtitle = rootView.findViewById(R.id.subtitle);
                TextView feelsLike = rootView.findViewById(R.id.feels_like);
                TextView humidityLabel = rootView.findViewById(R.id.humidity_label);
                TextView humidity = rootView.findViewById(R.id.humidity);
                TextView windLabel = rootView.findViewById(R.id.wind_speed_label);
                TextView windSpeed = rootView.findViewById(R.id.wind_speed);
                TextView pressureLabel = rootView.findViewById(R.id.pressure_label);
                TextView pressure = rootView.findViewById(R.id.pressure);
                TextView dewPointLabel = rootView.findViewById(R.id.dew_point_label);
                TextView dewPoint = rootView.findViewById(R.id.dew_point);
                TextView uvIndexLabel = rootView.findViewById(R.id.uv_index_label);
                TextView uvIndex = rootView.findViewById(R.id.uv_index);
                TextView visibilityLabel = rootView.findViewById(R.id.visibility_label);
                TextView visibility = rootView.findViewById(R.id.visibility);
                TextView cloudCover = rootView.findViewById(R.id.cloud_cover);
                TextView sunriseLabel = rootView.findViewById(R.id.sunrise_label);
                TextView moonTitle = rootView.findViewById(R.id.moon_phase_title);
                TextView gustLabel = rootView.findViewById(R.id.gust_speed_label);
                TextView sunset = rootView.findViewById(R.id.sunset);
                TextView caretUp = rootView.findViewById(R.id.caret_up);
                TextView caretDown = rootView.findViewById(R.id.caret_down);
                TextView hourlyTitle = rootView.findViewById(R.id.hourly_title);
                TextView forecastTitle = rootView.findViewById(R.id.forecast_title);
                TextView hourlyLabel = rootView.findViewById(R.id.hourly_label);
                TextView precipitationLabel = rootView.findViewById(R.id.precipitation_label);
                ImageView moonPhaseIcon = rootView.findViewById(R.id.moon_phase_icon);
                ImageView weatherIcon = rootView.findViewById(R.id.weather_icon);
                ImageView precipitationLeftIcon = rootView.findViewById(R.id.precipitation_left_icon);
                ImageView precipitationRightIcon = rootView.findViewById(R.id.precipitation_right_icon);
                ImageView windBearing = rootView.findViewById(R.id.wind_bearing);
                ImageView timeStampIcon = rootView.findViewById(R.id.timestamp_icon);
                ImageView hourlyIcon = rootView.findViewById(R.id.hourly_icon);
                HorizontalScrollView scrollView = rootView.findViewById(R.id.hourly_forecast_scroll);
                HorizontalScrollView scrollView2 = rootView.findViewById(R.id.daily_forecast_scroll);
                HorizontalScrollView scrollView3 = rootView.findViewById(R.id.daily_forecast_details_scroll);
                FrameLayout clockFrame = rootView.findViewById(R.id.clock_frame);
                View hr = rootView.findViewById(R.id.hr);
                NestedScrollView nestedScrollView = rootView.findViewById(R.id.forecast_scrollview);
                View backToTop = rootView.findViewById(R.id.back_to_top);
                FrameLayout hourlyFrame = rootView.findViewById(R.id.hourly_frame);
                RecyclerView recyclerView = rootView.findViewById(R.id.hourly_recycler);
                RecyclerView recyclerView2 = rootView.findViewById(R.id.day_recycler);
                LinearLayout hourlyLayout = rootView.findViewById(R.id.hourly_layout);
                LinearLayout layout = rootView.findViewById(R.id.hourly_graph_layout);
                LinearLayout forecastLayout = rootView.findViewById(R.id.forecast_layout);

                scrollView.setSmoothScrollingEnabled(true);
                scrollView2.setSmoothScrollingEnabled(true);
                nestedScrollView.setSmoothScrollingEnabled(true);
                caretUp.setText("\u2191");
                caretDown.setText("\u2193");

                String timeZoneId = cityWeather.getTimezone();
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
                // Index into the daily list of the day whose hours are graphed: 0 for today, 1 to
                // begin with the next day.
                int nFirstHour = 0;

                if (cityWeather.getDailyWeather().getData().size() > 0) {

                    Date date = new Date();
                    // Start with the next day when today's entry ends within an hour of the first hourly entry
                    long lngHour = ((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getTime() + 86400L - ((HourWeather) cityWeather.getHourlyWeather().getHours().get(0)).getTime();

                    // lngHour is the number of seconds from the first hourly entry to the end of
                    // day 0. E.g. day 0 at 0 and the first hour at 84000 give 86400 - 84000 = 2400
                    // < 3600, so day 1 is used; a first hour at 82800 gives exactly 3600 and keeps
                    // day 0.
                    if (lngHour < 3600L) nFirstHour = 1;

                    // Sunrise and sunset arrive in seconds; ClockView takes milliseconds and draws
                    // them in the city's zone.
                    long sunriseTime = this.activity.themeManager.secondsToMillis(((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getSunriseTime());
                    long sunsetTime = this.activity.themeManager.secondsToMillis(((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getSunsetTime());
                    ClockView clockView = new ClockView(this.context, sunriseTime, sunsetTime, timeZone, Locale.getDefault());

                    clockView.setTag("sunriseSetView");
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    params.gravity = Gravity.START;
                    clockView.setLayoutParams(params);
                    clockFrame.addView(clockView);

                    // The local time is the device's current time shown in the city's time zone;
                    // the receiver registered next keeps the time and AM/PM views updated.
                    TimeFormatter fmt = new TimeFormatter(this.context, date.getTime(), timeZone);
                    timeFormatted.setText(fmt.formatPattern(this.activity.prefStore.getDateFormat()));
                    timeCleared.setText(fmt.formatTimeWithoutAmPm());
                    timeAmPm.setText(fmt.getAmPm());
                    registerTimeReceiver(timeCleared, timeAmPm, timeZone);

                    long timeStampMillis = this.activity.themeManager.secondsToMillis(cityWeather.getCurrentWeather().getTime());
                    // The observation time is formatted without the city's zone, unlike the clock
                    // above.
                    timeStamp.setText(new TimeFormatter(this.context, timeStampMillis).formatPattern(this.activity.themeManager.dateFormatPattern()));
                    timeStampIcon.setImageResource(R.drawable.ic_alarm_white_18dp);
                    BaseAdActivity baseAdActivity = this.activity;
                    // Localized label for the selected temperature unit, mapped from the values
                    // array to the entries array; it is appended after the low, feels-like and dew
                    // point values.
                    String scaleType = baseAdActivity.strings.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(baseAdActivity.prefStore.getTemperatureUnit()));
                    String High = this.activity.units.formatTemperature(cityWeather.getCurrentWeather().getTemperature(), this.activity.prefStore.getTemperatureUnit());
                    degree.setText(High);
                    scale.setText(scaleType);
                    // The variable High is reused in turn for the current temperature, the daily
                    // high, feels-like and dew point text.
                    High = this.activity.units.formatTemperature(((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getTemperatureHigh(), this.activity.prefStore.getTemperatureUnit());
                    high.setText(High);
                    String Low = this.activity.units.formatTemperature(((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getTemperatureLow(), this.activity.prefStore.getTemperatureUnit());
                    low.setText(Low + scaleType);
                    // The moon phase is computed for the current moment in the city's zone.
                    Calendar calendar = Calendar.getInstance(timeZone, Locale.getDefault());
                    SettingsStore moonPhaseHelper = new SettingsStore(this.context, calendar);
                    moonPhaseIcon.setImageResource(moonPhaseHelper.getMoonPhaseIcon());
                    moonPhase.setText(moonPhaseHelper.getMoonPhaseName());
                    precipProbability.setText(this.activity.units.formatPercent(cityWeather.getCurrentWeather().getPrecipProbability()));
                    // Precip and visibility units are read straight from SharedPreferences with
                    // the defaults mm and km; wind and pressure units come from prefStore getters.
                    String secondaryPrecipUnit = this.activity.prefStore.preferences.getString("precip_unit", "mm");
                    precipAmount.setText(this.activity.units.formatPrecipitation(secondaryPrecipUnit, cityWeather.getCurrentWeather().getPrecipIntensity()));
                    String icon = cityWeather.getCurrentWeather().getIcon();
                    // isDay chooses the icon variant and is captured by the click listeners below.
                    boolean isDay = this.activity.themeManager.isActiveNow(cityWeather, timeZone);
                    // Listeners are attached only once, so on a later fill the first listener,
                    // with the isDay value from that time, stays in place.
                    if (!moonPhase.hasOnClickListeners())
                        moonPhase.setOnClickListener(new ForecastClickListener(this, isDay, 0));
                    if (!moonPhaseIcon.hasOnClickListeners())
                        moonPhaseIcon.setOnClickListener(new ForecastClickListener(this, isDay, 1));

                    // Swaps the day or night part of the icon name to match isDay; e.g. a name
                    // containing night becomes the day form when isDay is true. A null icon is
                    // passed on unchanged.
                    if (icon != null) {
                        if (isDay) icon = icon.replace("night", "day");
                        else icon = icon.replace("day", "night");
                    }

                    weatherIcon.setImageResource(this.activity.units.getIconResource(icon));
                    String summary = cityWeather.getCurrentWeather().getSummary();
                    String loc = cityWeather.getServiceLang();
                    // When the data's language differs from the app's language code, the service
                    // summary is replaced by a local string looked up by the icon name as
                    // received, before the day/night swap.
                    if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(loc)) {
                        summary = this.activity.strings.getStringByName(cityWeather.getCurrentWeather().getIcon());
                    }
                    subtitle.setText(summary);

                    String str = this.activity.strings.getString2(R.string.feels_like);
                    High = this.activity.units.formatTemperature(cityWeather.getCurrentWeather().getApparentTemperature(), this.activity.prefStore.getTemperatureUnit());
                    feelsLike.setText(str + ": " + High + scaleType);
                    precipitationLeftIcon.setImageResource(R.drawable.ic_local_drink_white);
                    precipitationRightIcon.setImageResource(R.drawable.ic_local_drink_white);
                    String secondaryPrecipType = ((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getPrecipType();

                    // Both icons default to the drop; snow or sleet for today, in any case,
                    // switches them to the snow icon. A null type keeps the default.
                    if (secondaryPrecipType != null)
                        if (secondaryPrecipType.equalsIgnoreCase("snow") || secondaryPrecipType.equalsIgnoreCase("sleet")) {
                            precipitationLeftIcon.setImageResource(R.drawable.ic_ac_unit_white);
                            precipitationRightIcon.setImageResource(R.drawable.ic_ac_unit_white);
                        }

                    humidityLabel.setText(this.activity.strings.getString2(R.string.humidity));
                    String bearingLabel1 = this.activity.strings.getString2(R.string.wind_speed);
                    windLabel.setText(bearingLabel1);

                    String windBearingLabel1 = this.activity.strings.getString2(R.string.pressure);
                    pressureLabel.setText(windBearingLabel1);
                    String windBearingLabel2 = this.activity.strings.getString2(R.string.dew_point);
                    dewPointLabel.setText(windBearingLabel2);
                    String windBearingLabel3 = this.activity.strings.getString2(R.string.ultraviolet_index_short);
                    uvIndexLabel.setText(windBearingLabel3);
                    String windBearingLabel4 = this.activity.strings.getString2(R.string.visibility);
                    visibilityLabel.setText(windBearingLabel4);
                    humidity.setText(this.activity.units.formatPercent(cityWeather.getCurrentWeather().getHumidity()));
                    String secondaryBearingUnit = this.activity.prefStore.getWindSpeedUnit();
                    windSpeed.setText(this.activity.units.formatWindSpeed(secondaryBearingUnit, cityWeather.getCurrentWeather().getWindSpeed()));
                    // The bearing arrow is set only for wind above zero; its rotation is posted to
                    // the view's queue rather than run immediately.
                    if (cityWeather.getCurrentWeather().getWindSpeed() > 0.0) {
                        windBearing.setImageResource(R.drawable.ic_navigation_white_24dp);
                        windBearing.post(new WindArrowRotation(cityWeather.getCurrentWeather().getWindBearing(), windBearing));
                    }
                    String secondaryPressureUnit = this.activity.prefStore.getPressureUnit();
                    pressure.setText(this.activity.units.formatPressure(secondaryPressureUnit, cityWeather.getCurrentWeather().getPressure()));
                    High = this.activity.units.formatTemperature(cityWeather.getCurrentWeather().getDewPoint(), this.activity.prefStore.getTemperatureUnit());
                    dewPoint.setText(High + scaleType);
                    uvIndex.setText(WeatherUtils.formatInt(cityWeather.getCurrentWeather().getUvIndex()));
                    String secondaryVisiUnit = this.activity.prefStore.preferences.getString("visi_unit", "km");
                    visibility.setText(this.activity.units.formatVisibility(secondaryVisiUnit, cityWeather.getCurrentWeather().getVisibility()));
                    moonTitle.setText(this.activity.strings.getString2(R.string.moon));
                    String str10 = this.activity.strings.getString2(R.string.cloud_cover);
                    cloudCover.setText(str10);
                    String str11 = this.activity.strings.getString2(R.string.details);
                    sunriseLabel.setText(str11);
                    String str12 = this.activity.strings.getString2(R.string.wind_gust);
                    gustLabel.setText(str12);
                    String str13 = this.activity.strings.getString2(R.string.details);
                    sunset.setText(str13);
                    String str14 = this.activity.strings.getString2(R.string.precip);
                    precipitationLabel.setText(str14);

                    if (!sunriseLabel.hasOnClickListeners())
                        sunriseLabel.setOnClickListener(new ForecastClickListener(this, isDay, 2));
                    if (!sunset.hasOnClickListeners())
                        sunset.setOnClickListener(new ForecastClickListener(this, isDay, 3));

                    // Layout direction of the default locale; RTL reverses the hourly order and
                    // sets the scroll offsets below.
                    int layoutDirectionCompat = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

                    // The minute section is shown only when minute data exists; otherwise it is
                    // hidden.
                    if (cityWeather.getMinutelyWeather() != null && cityWeather.getMinutelyWeather().getMinutes().size() > 0) {
                        hourlyLayout.setVisibility(View.VISIBLE);
                        List minuteForecasts = cityWeather.getMinutelyWeather().getMinutes();
                        MainActivity mainActivity = this.activity;
                        MinutelyForecastAdapter adapter = new MinutelyForecastAdapter(minuteForecasts, timeZone, secondaryPrecipUnit, secondaryPrecipType, mainActivity);
                        adapter.setHasStableIds(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setAdapter(adapter);
                        // The recycler is one five_day_width per minute entry wide, so the whole
                        // list sits inside the horizontal scroll; in RTL that width is also the
                        // offset posted to the details scroll.
                        int nWidth = cityWeather.getMinutelyWeather().getMinutes().size() * (this.context.getResources().getDimensionPixelSize(R.dimen.five_day_width));
                        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(nWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (layoutDirectionCompat == LayoutDirection.RTL) {
                            scrollView3.post(new ScrollPositionRunnable(scrollView3, nWidth, 1));
                        }
                    } else {
                        hourlyLayout.setVisibility(View.GONE);
                    }

                    // Graphs the hours of the day chosen by nFirstHour, using today's precip type
                    // and the localized unit label.
                    fillHourlyForecast(((DayWeather) cityWeather.getDailyWeather().getData().get(nFirstHour)).getTime(), cityWeather.getHourlyWeather().getHours(), layout, ((DayWeather) cityWeather.getDailyWeather().getData().get(0)).getPrecipType(), layoutDirectionCompat, timeZone, scaleType, scrollView);
                    String str18 = this.activity.strings.getString2(R.string.hourly);
                    forecastTitle.setText(str18);
                    String str19 = this.activity.strings.getString2(R.string.details);
                    hourlyLabel.setText(str19);

                    // Passes every section view and nFirstHour to the scroll listener, which
                    // handles later scrolling.
                    setupScrollListener(nestedScrollView, backToTop, cityWeather, timeZone, scaleType, recyclerView2, gustLabel, layoutDirectionCompat, scrollView2, layout, forecastLayout, scrollView, hourlyFrame, hourlyTitle, hourlyIcon, hr, isDay, nFirstHour);
                    if (!hourlyLabel.hasOnClickListeners())
                        hourlyLabel.setOnClickListener(new ForecastClickListener(this, isDay, 4));
                }
            }
        } catch (Exception e) {
            Log.e("wxapp_fillControls", e.getMessage(), e);
        }
    }

    /**
     * Graphs the hourly entries in the 24-hour window from dayTime (seconds) to dayTime + 86400.
     * The hoursBetween result is copied because it is a view of hourlyDataPoints, so reversing it
     * for RTL leaves the city's own list in order. With 3 or fewer entries nothing is drawn and a
     * toast reports that there is no hourly data. Exceptions are logged.
     */
    public final void fillHourlyForecast(long dayTime, List hourlyDataPoints, LinearLayout layout, String precipType, int nDirection, TimeZone timeZone, String strTempUnit, final HorizontalScrollView container) {

        long endTime = dayTime + 86400L;

        try {
            int nOffset;

            List listHours = hoursBetween(hourlyDataPoints, dayTime, endTime);

            ArrayList arrayList = new ArrayList(listHours);

            if (listHours.toArray().length > 3) {
                if (nDirection == LayoutDirection.RTL) Collections.reverse(arrayList);
                populateHourly(layout, arrayList, timeZone, precipType, strTempUnit);
                // In RTL the scroll moves to the far end, count * five_day_width px, e.g. 24 * 60
                // = 1440. Both scroll actions are posted to the container's queue so they run
                // after this call returns.
                if (nDirection == LayoutDirection.RTL) {
                    nOffset = listHours.size() * (this.context.getResources().getDimensionPixelSize(R.dimen.five_day_width));
                    container.post(new ScrollPositionRunnable(container, nOffset, 2));
                } else container.post(new TaskRunner(container, 13));
            } else
                Toast.makeText(this.activity, this.activity.strings.getString2(R.string.no_hourly_data), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.e("wxapp_WeatherFragment", e.getMessage(), e);
        }
    }

    /**
     * Shows the back-to-top view when the page is already scrolled more than 10 dp, then installs
     * a ForecastScrollListener that carries every section view and forecast value it uses.
     * tabIndex receives nFirstHour from fillControls. Exceptions are logged.
     */
    public final void setupScrollListener(final NestedScrollView scrollView, View alpha, final CityWeather cityWeather, final TimeZone timeZone, final String tempUnit, RecyclerView forecastRecycler, TextView gustLabel, int layoutDirection, HorizontalScrollView detailsScroll, LinearLayout gridLayout, LinearLayout footer, HorizontalScrollView hourlyScroll, FrameLayout hourlyFrame, TextView caretUp, ImageView hourlyIcon, View hr, boolean isDay, int tabIndex) {
        try {
            if (scrollView.getScrollY() > WeatherUtils.dpToPx(10))
                alpha.setVisibility(View.VISIBLE);
            else
                alpha.setVisibility(View.GONE);

            Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);

            // Replaces any listener set by an earlier fill.
            scrollView.setOnScrollChangeListener(new ForecastScrollListener(this, alpha, gustLabel, forecastRecycler, cityWeather, timeZone, tempUnit, layoutDirection, detailsScroll, gridLayout, footer, hourlyScroll, hourlyFrame, caretUp, hourlyIcon, hr, isDay, tabIndex));
        } catch (Exception e) {
            Log.e("wxapp_fillControls", e.getMessage(), e);
        }
    }

    /**
     * Requests a native ad whose result goes to a NativeAdListener holding this fragment and
     * layout; load failures go to AdErrorLogger.
     */
    public final void loadAd(LinearLayout layout) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this.activity, "0");
            builder.forNativeAd(new NativeAdListener(5, this, layout));

            com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new AdErrorLogger()).build();
            AdRequest.Builder requestBuilder;
            // A personalized-ads setting of 2 adds the npa=1 extra through the AdMob adapter,
            // which asks for non-personalized ads; any other value sends a plain request.
            if (this.activity.prefStore.getPersonalizedAds() == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                requestBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else requestBuilder = new AdRequest.Builder();


            AdRequest adRequest = requestBuilder.build();
            adLoader.loadAd(adRequest);
        } catch (Exception e) {
            // Errors while preparing the ad are ignored
        }
    }

    /**
     * Replaces the clock receiver. Any earlier one is unregistered first, so at most one from this
     * fragment is registered at a time. A new ClockReceiver for the given zone and views then
     * listens for the minute tick, clock changes and time zone changes. Unregistering a receiver
     * that isn't registered throws IllegalArgumentException, which is logged and skipped.
     */
    public final void registerTimeReceiver(TextView timeCleared, TextView timeAmPm, TimeZone timeZone) {
        try {
            if ((getActivity() != null) && (timeReceiver != null)) {
                try {
                    getActivity().unregisterReceiver(timeReceiver);
                } catch (IllegalArgumentException e) {
                    Log.e("wxapp_WeatherFragment", e.getMessage(), e);
                }
            }
            timeReceiver = new ClockReceiver(this, timeZone, timeCleared, timeAmPm);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // On API 34 and above, registration goes through
            // NotificationChannels.registerReceiver; older versions register directly on the
            // activity.
            if (getActivity() != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    weather.NotificationChannels.registerReceiver(getActivity(), timeReceiver, filter);
                else getActivity().registerReceiver(timeReceiver, filter);

        } catch (Exception e) {
            Log.e("wxapp_WeatherFragment", e.getMessage(), e);
        }
    }

    /**
     * Caches the host and its application context before onCreateView needs them; the cast throws
     * if the host is not a MainActivity. The page title is set only when the host's strings helper
     * exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            this.activity = (MainActivity) getActivity();
            this.context = this.activity.getApplicationContext();
            if (this.activity.strings != null) {
                this.activity.setTitle(this.activity.strings.getString2(R.string.page_title));
                // The result is not used
                this.activity.strings.getString2(R.string.pref_summary);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be set before fillControls, which reads all of its views from it.
        rootView = inflater.inflate(R.layout.fragment_cities, container, false);

        if (getArguments() != null) {
            if (this.pageIndex == -1)
                this.pageIndex = getArguments().getInt("PageIndex");
            // The page is filled only if the shared list has an entry at pageIndex; otherwise it
            // stays as inflated.
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > this.pageIndex)
                fillControls((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(this.pageIndex));
        }

        // The tag is PageIndex followed by the index, e.g. PageIndex2, or PageIndex-1 when no
        // arguments were given.
        rootView.setTag("PageIndex" + this.pageIndex);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if ((getActivity() != null) && (this.timeReceiver != null))
                getActivity().unregisterReceiver(this.timeReceiver);
            System.gc();

        } catch (Exception e) {
            Log.e("wxapp_fillControls", e.getMessage(), e);
        }
    }
}
