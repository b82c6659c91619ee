/*
 * Builds and pushes the home-screen widget views that show a clock, alarm and battery status, the
 * current weather of one saved city, and up to two calendar events from the next seven days.
 * onReceive lazily creates the helpers and the view model, registers this provider as the view
 * model's listener, and lets the base class dispatch the standard callbacks. It then posts update
 * tasks to a Handler, or advances the widget's city for the custom rotate action. updateWidgets
 * reads the shared SettingsStore singleton (cityWeathers and widgetEntries), which onResult
 * refills. The bitmaps it creates are kept in fields and recycled once every widget id has been
 * updated.
 */
package com.drabeto.weatheradvanced.view;

import app.runnables.TaskRunner;

import app.messaging.SettingsStore;

import R.ResourceHelper;

import comparators.SortComparator;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.lifecycle.ViewModelProvider;

import com.drabeto.weatheradvanced.R;

import weather.WeatherUtils;
import weather.ResultCallback;
import weather.RefreshViewModel;
import weather.CalendarHelper;
import weather.TimeFormatter;
import weather.TypefaceCache;

import calendar.CalendarEvent;
import app.widget.CityEntry;
import app.forecast.db.DayWeather;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.store.BitmapHelper;

import app.weather.ui.Widget4x3LCCalUpdateTask;

/**
 * Serves both as the widget broadcast receiver and as the ResultCallback registered on the view
 * model in onReceive, so the view model's results and write notifications come back to this
 * instance.
 */
public class Widget4x3LCCal extends AppWidgetProvider implements ResultCallback {
    /**
     * Fallback city page index, used whenever a stored index is missing or out of range;
     * updateWidgets also compares the city count against it to require at least one loaded city.
     */
    public static final int defaultIndex = 0;


    /**
     * Created in onReceive rather than in initHelpers, so getCityForWidget, onWriteComplete and
     * the rotate action depend on onReceive having run on this instance first.
     */
    public RefreshViewModel viewModel;
    /**
     * Set once by initHelpers to the context it receives; rotateBitmap and the TimeFormatter
     * instances read it instead of the per-call context.
     */
    public Context appContext;
    /**
     * Holds the widget settings read on every update, and stores the clock and calendar app
     * components once they have been found.
     */
    public SettingsStore prefs;
    /**
     * Supplies the next-alarm text, the day/night check, timestamp conversion and event-time
     * formatting.
     */
    public CalendarHelper timeHelper;
    /**
     * A second SettingsStore instance, built with a different constructor argument, used here only
     * for percent, temperature, wind and icon formatting.
     */
    public SettingsStore formatter;
    public ResourceHelper stringHelper;
    /**
     * Source of the calendar events listed in the widget.
     */
    public CalendarHelper eventRepository;
    public BitmapHelper bitmapHelper;

    /**
     * Wind-arrow images held in fields so recycleBitmaps can free them after the views have been
     * pushed; scaledBitmap is only set when the arrow is tinted.
     */
    public Bitmap rotatedBitmap, scaledBitmap;
    /**
     * Clock text images replaced by each updateClock call and freed by recycleBitmaps.
     */
    public Bitmap timeBitmap, dateBitmap, subtitleBitmap;
    /**
     * Created with the no-argument constructor in initHelpers, so it posts to the looper of the
     * thread that first calls initHelpers.
     */
    public Handler handler;

    @Override
    public final void onResult(List<CityEntry> cities) {
        // Replaces the contents of the shared list in place. getCityForWidget binary-searches this
        // list, so the incoming entries must already be sorted in the same order that
        // SortComparator(4) uses.
        SettingsStore.getInstance().widgetEntries.clear();
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(cities);

        // Posts the follow-up work instead of running it inline, so it runs later on the handler's
        // thread once this callback has returned.
        handler.post(new TaskRunner(this, 25));
    }

    @Override
    public final void onWriteComplete() {
        // Runs after the view model reports that a write has finished; the rotate action relies on
        // this path as well as on its own direct clearCacheAsync call.
        viewModel.clearCacheAsync();
    }

    /**
     * Frees the wind and clock bitmaps. It is called only at the end of updateWidgets, after
     * updateAppWidget has handed the views over for every id.
     */
    public final void recycleBitmaps() {
        try {
            // The null checks cover fields that this pass never set, for example the arrow bitmaps
            // when wind is hidden or calm.
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled())
                rotatedBitmap.recycle();
            if (scaledBitmap != null && !scaledBitmap.isRecycled())
                scaledBitmap.recycle();

            if (timeBitmap != null && !timeBitmap.isRecycled())
                timeBitmap.recycle();
            if (dateBitmap != null && !dateBitmap.isRecycled())
                dateBitmap.recycle();
            if (subtitleBitmap != null && !subtitleBitmap.isRecycled())
                subtitleBitmap.recycle();

            // Only a hint to the runtime to reclaim the freed bitmap memory sooner.
            System.gc();

        } catch (Exception e) {
            // Any failure while freeing is logged and swallowed, so the update that called this
            // method still completes.
            Log.e("devex_Widget_Clear", "", e);
        }
    }


    /**
     * Builds a single RemoteViews object for the parts shared by all widgets (background, alarm,
     * battery), then fills in the city, clock and events for each id and pushes it. Because the
     * same object is reused, any view that one id's pass sets and a later pass does not overwrite
     * carries over to the next widget.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views;

        // Makes sure the helpers exist, because each broadcast may arrive on a fresh provider
        // instance whose fields are all null.
        initHelpers(context.getApplicationContext());

        views = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_lc_cal);

        // Mirrors the root layout for right-to-left locales based on the device default locale.
        views.setInt(R.id.widget_background, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));

        // Background style index 0–5: each case picks the background and which separators show.
        // Any other value leaves the layout's own defaults in place.
        switch (prefs.getWidgetBackgroundStyle()) {
            case 0:
                views.setInt(R.id.widget_background, "setBackgroundResource", R.drawable.widget_background_dark);
                views.setViewVisibility(R.id.sep_line, View.VISIBLE);
                views.setViewVisibility(R.id.separator2, View.GONE);
                views.setViewVisibility(R.id.separator3, View.VISIBLE);
                views.setInt(R.id.temperature_bg, "setBackgroundResource", 0);
                break;
            case 1:
                views.setInt(R.id.widget_background, "setBackgroundResource", R.drawable.widget_background_dark);
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.separator2, View.GONE);
                views.setViewVisibility(R.id.separator3, View.GONE);
                views.setInt(R.id.temperature_bg, "setBackgroundResource", 0);
                break;
            case 2:
                views.setInt(R.id.widget_background, "setBackgroundResource", R.drawable.widget_background_light);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.separator2, View.GONE);
                views.setViewVisibility(R.id.separator3, View.VISIBLE);
                views.setInt(R.id.temperature_bg, "setBackgroundResource", R.drawable.temperature_bg_light);
                break;
            case 3:
                views.setInt(R.id.widget_background, "setBackgroundResource", R.drawable.widget_background_dark);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.separator2, View.VISIBLE);
                views.setViewVisibility(R.id.separator3, View.VISIBLE);
                views.setInt(R.id.temperature_bg, "setBackgroundResource", R.drawable.bg_peek_dark);
                break;
            case 4:
                // Style 4 is the only one that uses the user's chosen color instead of a drawable.
                views.setInt(R.id.widget_background, "setBackgroundColor", prefs.getWidgetBackgroundColor());
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.separator2, View.GONE);
                views.setViewVisibility(R.id.separator3, View.GONE);
                views.setInt(R.id.temperature_bg, "setBackgroundResource", 0);
                break;
            case 5:
                // Resource id 0 removes the background, leaving the widget transparent.
                views.setInt(R.id.widget_background, "setBackgroundResource", 0);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.separator2, View.GONE);
                views.setViewVisibility(R.id.separator3, View.GONE);
                views.setInt(R.id.temperature_bg, "setBackgroundResource", 0);
                break;
        }


        // get clock apps
        if (prefs.getClockAppPackage().equals("") || prefs.getClockAppClass().equals("")) {
            // Searches only when the package or class name is still empty, and then takes columns
            // 1 and 2 of the first row as package and class. Once stored, later updates skip the
            // search; a null result leaves both names empty.
            String[][] apps = WeatherUtils.findClockApp(context, prefs);
            if (apps != null) {
                prefs.setClockAppPackage(apps[0][1]);
                prefs.setClockAppClass(apps[0][2]);
            }
        }
        // get calendar app
        if (prefs.getCalendarAppPackage().equals("") || prefs.getCalendarAppClass().equals("")) {
            // Calendar app lookup with the same rule; the stored names feed the click intents in
            // updateClock and in the no-events branch.
            String[][] apps = WeatherUtils.findCalendarApp(context, prefs);
            if (apps != null) {
                prefs.setCalendarAppPackage(apps[0][1]);
                prefs.setCalendarAppClass(apps[0][2]);
            }
        }

        // The alarm block shows only when the setting is on and the text is non-empty; both null
        // and an empty string hide the icon and the row.
        String alarm = timeHelper.getNextAlarmText();
        if (prefs.isShowAlarm() && (alarm != null) && (!alarm.equals(""))) {
            views.setViewVisibility(R.id.alarm_icon, View.VISIBLE);

            views.setViewVisibility(R.id.alarm_layout, View.VISIBLE);
            // The tint rule used for every icon here: any text color other than opaque white
            // (0xFFFFFFFF) gets a tinted bitmap whose view alpha is taken from that color, so
            // 0x80FF0000 gives a red icon at alpha 128. Opaque white keeps the plain drawable at
            // alpha 255.
            if (prefs.getWidgetTextColor() != 0xFFFFFFFF) {

                views.setImageViewBitmap(R.id.alarm_icon, bitmapHelper.loadTintedBitmap(context, R.drawable.ic_baseline_alarm_24, prefs.getWidgetTextColor()));
                views.setInt(R.id.alarm_icon, "setAlpha", Color.alpha(prefs.getWidgetTextColor()));
            } else {
                views.setImageViewResource(R.id.alarm_icon, R.drawable.ic_baseline_alarm_24);
                views.setInt(R.id.alarm_icon, "setAlpha", 255);
            }

            views.setViewVisibility(R.id.alarm_fg, View.VISIBLE);
            // Both views of the pair get the same upper-cased text; the color and outline for each
            // are applied at the end of the per-widget pass.
            views.setTextViewText(R.id.alarm_fg, alarm.toUpperCase());

            views.setTextViewText(R.id.alarm, alarm.toUpperCase());
        } else {
            views.setViewVisibility(R.id.alarm_icon, View.GONE);
            views.setViewVisibility(R.id.alarm_layout, View.GONE);
        }

        // The level is treated as a percentage from 0 to 100, and the status chooses which icon
        // family to use.
        int battery = prefs.getBatteryLevel();
        int format = prefs.getBatteryStatus();

        if (prefs.isShowBattery()) {
            views.setViewVisibility(R.id.battery_icon, View.VISIBLE);
            views.setViewVisibility(R.id.battery_layout, View.VISIBLE);
            // formatPercent takes a fraction, so a level of 45 is passed as 0.45.
            views.setTextViewText(R.id.battery_fg, formatter.formatPercent(battery / 100d));
            views.setTextViewText(R.id.battery_level, formatter.formatPercent(battery / 100d));

            int res;

            // Status 2 selects the first icon family and any other status the second. Each
            // threshold is an inclusive upper bound: 20 gives one bar, 21 gives two bars, and 91
            // or more gives the full icon.
            if (2 == format) {
                if (battery <= 5)
                    res = R.drawable.ic_baseline_battery_zero_24;
                else if (battery <= 20)
                    res = R.drawable.ic_baseline_battery_1_bar_24;
                else if (battery <= 30)
                    res = R.drawable.ic_baseline_battery_2_bar_24;
                else if (battery <= 50)
                    res = R.drawable.ic_baseline_battery_3_bar_24;
                else if (battery <= 60)
                    res = R.drawable.ic_baseline_battery_4_bar_24;
                else if (battery <= 80)
                    res = R.drawable.ic_baseline_battery_5_bar_24;
                else if (battery <= 90)
                    res = R.drawable.ic_baseline_battery_6_bar_24;
                else
                    res = R.drawable.ic_baseline_battery_full_24;


            } else {

                // Uses the same thresholds as the first family, except that 5 or below shows the
                // alert icon.
                if (battery <= 5) {
                    res = R.drawable.ic_baseline_battery_alert_24;
                } else if (battery <= 20) {
                    res = R.drawable.ic_battery_1_bar_24dp;
                } else if (battery <= 30) {
                    res = R.drawable.ic_battery_2_bar_24dp;
                } else if (battery <= 50) {
                    res = R.drawable.ic_battery_3_bar_24dp;
                } else if (battery <= 60) {
                    res = R.drawable.ic_battery_4_bar_24dp;
                } else if (battery <= 80) {
                    res = R.drawable.ic_battery_5_bar_24dp;
                } else if (battery <= 90) {
                    res = R.drawable.ic_battery_6_bar_24dp;
                } else {
                    res = R.drawable.ic_battery_std_24dp;
                }
            }

            // Applies the same opaque-white tint rule as the alarm icon.
            if (prefs.getWidgetTextColor() != 0xFFFFFFFF) {
                views.setImageViewBitmap(R.id.battery_icon, bitmapHelper.loadTintedBitmap(context, res, prefs.getWidgetTextColor()));
                views.setInt(R.id.battery_icon, "setAlpha", Color.alpha(prefs.getWidgetTextColor()));
            } else {
                views.setImageViewResource(R.id.battery_icon, res);
                views.setInt(R.id.battery_icon, "setAlpha", 255);
            }
        } else {
            views.setViewVisibility(R.id.battery_icon, View.GONE);
            views.setViewVisibility(R.id.battery_layout, View.GONE);
        }

        // Starts from the device zone and is switched to the city's zone only when that setting is
        // on. It is declared outside the loop, so a switched zone stays in effect for later ids.
        TimeZone tTimeZone;
        tTimeZone = TimeZone.getDefault();
        // Declared before the loop, so an id whose city lookup fails or returns null keeps the
        // previous id's index; the Splash intent below also uses it.
        int currentCityIndex = defaultIndex;

        // Runs once per widget id, writing into the shared views and pushing them at the end of
        // each pass.
        for (int appWidgetId : appWidgetIds) {
            // City data is filled in only when at least one city weather is loaded; otherwise only
            // the click intents below are set.
            if (SettingsStore.getInstance().cityWeathers.size() > defaultIndex) {
                try {
                    // load last location
                    CityEntry city = getCityForWidget(appWidgetId);

                    if (city != null) {
                        // The stored page index is reset to the default when it is past the end of
                        // the list, for example index 2 when only two cities are loaded.
                        currentCityIndex = city.getPageIndex();
                        if (currentCityIndex >= SettingsStore.getInstance().cityWeathers.size())
                            currentCityIndex = defaultIndex;
                        // The GPS icon shows only for the city marked as the default location, and
                        // only when the location-icon setting is on.
                        if (SettingsStore.getInstance().cityWeathers.get(currentCityIndex).isDefaultLocation() && prefs.isShowLocationIcon()) {
                            views.setViewVisibility(R.id.gps_icon, View.VISIBLE);
                            if (prefs.getWidgetTextColor() != 0xFFFFFFFF) {
                                views.setImageViewBitmap(R.id.gps_icon, bitmapHelper.loadTintedBitmap(context, R.drawable.ic_baseline_gps_fixed_24, prefs.getWidgetTextColor()));
                                views.setInt(R.id.gps_icon, "setAlpha", Color.alpha(prefs.getWidgetTextColor()));
                            } else {
                                views.setImageViewResource(R.id.gps_icon, R.drawable.ic_baseline_gps_fixed_24);
                                views.setInt(R.id.gps_icon, "setAlpha", 255);
                            }
                        } else {
                            views.setViewVisibility(R.id.gps_icon, View.GONE);
                        }

                        // Shows the short location name unless the full-name setting is on, in
                        // which case the full address is used.
                        views.setTextViewText(R.id.location_fg, !prefs.isShowFullCityName() ? SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getLocationName() : SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getLocationAddress());

                        // read settings
                        if (prefs.isUseCityTimeZone())
                            tTimeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getTimezone());

                        // update clock
                        updateClock(context, views, tTimeZone);

                        // update icon
                        String code = SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getIcon();
                        // The current-time check decides whether the icon should use its day or
                        // its night variant.
                        boolean isDay = timeHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(currentCityIndex), tTimeZone);

                        // Swaps every occurrence of the wrong half for the current time: with
                        // isDay true, "clear-night" becomes "clear-day". A code that contains
                        // neither word is left unchanged.
                        if (code != null)
                            code = code.replace(isDay ? "night" : "day", isDay ? "day" : "night");

                        // The provider's summary is used as is only when the service language
                        // matches the device language. Otherwise the text is looked up as a string
                        // resource named after the original, unswapped icon code.
                        String description = SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getSummary();
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getServiceLang())) {
                            description = stringHelper.getStringByName(SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getIcon());
                        }

                        views.setTextViewText(R.id.description_fg, description);
                        views.setTextViewText(R.id.description, description);

                        // Icon set 1 uses the alternate icon resources in english_icon; every
                        // other value uses local_icon. Only one of the two views is visible at a
                        // time.
                        if (prefs.getIconSet() != 1) {
                            views.setImageViewResource(R.id.local_icon, formatter.getIconResource(code));

                            views.setViewVisibility(R.id.local_icon, View.VISIBLE);
                            views.setViewVisibility(R.id.english_icon, View.GONE);
                        } else {
                            views.setImageViewResource(R.id.english_icon, formatter.getAlternateIconResource(code));

                            views.setViewVisibility(R.id.local_icon, View.GONE);
                            views.setViewVisibility(R.id.english_icon, View.VISIBLE);
                        }

                        // Finds the unit label by matching the unit setting against the values
                        // array and taking the entry at the same position.
                        String tempUnit = stringHelper.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(prefs.getTemperatureUnit()));

                        // The temperature text is the formatted number plus the unit label, and it
                        // is written to both views of the pair.
                        String temp = formatter.formatTemperature(SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getTemperature(), prefs.getTemperatureUnit()) + tempUnit;

                        views.setTextViewText(R.id.current_weather_fg, temp);
                        views.setTextViewText(R.id.temperature, temp);


                        // The feels-like row uses the apparent temperature with the same unit
                        // label, behind a localized prefix.
                        if (prefs.isShowFeelsLike()) {
                            String temperature2 = stringHelper.getString2(R.string.feels_like) + ": " + formatter.formatTemperature(SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getApparentTemperature(), prefs.getTemperatureUnit()) + tempUnit;
                            views.setTextViewText(R.id.feelslike, temperature2);
                            views.setTextViewText(R.id.feelslike_fg, temperature2);
                            views.setViewVisibility(R.id.feelslike_layout, View.VISIBLE);
                        } else {
                            views.setViewVisibility(R.id.feelslike_layout, View.GONE);
                        }


                        // wind settings
                        if (prefs.isShowWind()) {
                            views.setViewVisibility(R.id.wind_layout, View.VISIBLE);
                            views.setViewVisibility(R.id.wind_dir_bg, View.VISIBLE);
                            String windUnit = prefs.getWindSpeedUnit();
                            // The speed is formatted in the user's chosen wind unit and placed
                            // after the localized "wind" label.
                            String wind = stringHelper.getString2(R.string.wind) + ": " + formatter.formatWindSpeed(windUnit, SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getWindSpeed());

                            views.setTextViewText(R.id.wind, wind);
                            views.setTextViewText(R.id.wind_fg, wind);

                            // A calm reading (speed 0 or below) hides the arrow, and the bearing
                            // is not read at all.
                            if (SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getWindSpeed() > 0) {
                                views.setViewVisibility(R.id.wind_dir_bg, View.VISIBLE);
                                int windB = SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getWindBearing();

                                // Kept in a field so recycleBitmaps can free it; rotateBitmap
                                // returns null if loading or rotating fails, which then reaches
                                // tintBitmap or the view.
                                rotatedBitmap = rotateBitmap(windB);
                                if (prefs.getWidgetTextColor() != 0xFFFFFFFF) {
                                    // The tinted copy goes into scaledBitmap, which is freed
                                    // alongside the rotated original.
                                    scaledBitmap = bitmapHelper.tintBitmap(rotatedBitmap, prefs.getWidgetTextColor());
                                    views.setImageViewBitmap(R.id.wind_dir_bg, scaledBitmap);
                                    views.setInt(R.id.wind_dir_bg, "setAlpha", Color.alpha(prefs.getWidgetTextColor()));
                                    views.setImageViewBitmap(R.id.wind_dir_bg, scaledBitmap);
                                } else {
                                    views.setImageViewBitmap(R.id.wind_dir_bg, rotatedBitmap);
                                    views.setInt(R.id.wind_dir_bg, "setAlpha", 255);
                                }
                            } else {
                                views.setViewVisibility(R.id.wind_dir_bg, View.GONE);
                            }
                        } else {
                            views.setViewVisibility(R.id.wind_layout, View.GONE);
                            views.setViewVisibility(R.id.wind_dir_bg, View.GONE);

                            // With wind hidden, the separator is removed only when the last-update
                            // row is hidden too.
                            if (!prefs.isShowLastUpdate())
                                views.setViewVisibility(R.id.separator, View.GONE);
                        }

                        // sunset settings

                        if (!prefs.isShowLastUpdate()) {
                            views.setViewVisibility(R.id.sunset_layout, View.GONE);

                            // The spacer is kept invisible, not removed, only for background
                            // styles 0, 2 and 3.
                            if ((prefs.getWidgetBackgroundStyle() == 0) || (prefs.getWidgetBackgroundStyle() == 2) || (prefs.getWidgetBackgroundStyle() == 3))
                                views.setViewVisibility(R.id.sunset_spacer, View.INVISIBLE);
                        } else {
                            // update sunset
                            TimeFormatter sunset3 = new TimeFormatter(appContext, timeHelper.secondsToMillis(SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getCurrentWeather().getTime()));

                            views.setTextViewText(R.id.sunset, sunset3.formatPattern(timeHelper.dateFormatPattern()));
                            views.setTextViewText(R.id.sunset_fg, sunset3.formatPattern(timeHelper.dateFormatPattern()));
                        }


                        // temperature settings
                        if (prefs.isShowHighLow()) {
                            // High/low values come from the first daily entry. With no daily data
                            // the views are left as they were, so the row is not explicitly
                            // hidden.
                            if (SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getDailyWeather().getData().size() > 0) {
                                String tMin = formatter.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getDailyWeather().getData().get(0)).getTemperatureLow(), prefs.getTemperatureUnit()) + " / " +
                                        formatter.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(currentCityIndex).getDailyWeather().getData().get(0)).getTemperatureHigh(), prefs.getTemperatureUnit()) + tempUnit;
                                views.setTextViewText(R.id.temp_minmax_fg, tMin);
                                views.setTextViewText(R.id.temp_minmax, tMin);
                                views.setViewVisibility(R.id.temp_minmax_bg, View.VISIBLE);
                            }
                        } else {
                            views.setViewVisibility(R.id.temp_minmax_bg, View.GONE);
                        }

                        //  calendar settings
                        Date StartDate = new Date();
                        // The window runs from now to seven days ahead: 7 * 86400 * 1000 =
                        // 604,800,000 ms, which still fits in an int before it is added to the
                        // long timestamp.
                        Date EndDate = new Date(StartDate.getTime() + 7 * 86400 * 1000);

                        // Only the first two returned events are shown, in the order the
                        // repository returns them.
                        ArrayList<CalendarEvent> events = eventRepository.getCalendarEvents(StartDate.getTime(), EndDate.getTime());

                        if (events.size() > 0) {
                            String eventInfo_1 = "";
                            // A null location is shown as an empty string.
                            if (events.get(0).location == null)
                                eventInfo_1 = "";
                            else
                                eventInfo_1 = events.get(0).location;

                            views.setTextViewText(R.id.event_date_fg, events.get(0).title);
                            views.setTextViewText(R.id.event_date, events.get(0).title);

                            views.setTextViewText(R.id.event_cal_info_fg, eventInfo_1);
                            views.setTextViewText(R.id.event_cal_info, eventInfo_1);

                            // allDay 0 formats the event as a timed event; any non-zero value uses
                            // the all-day format.
                            if (events.get(0).allDay == 0) { // single day event
                                views.setTextViewText(R.id.event_fg, timeHelper.formatEventTime(events.get(0).begin, events.get(0).end, false));
                                views.setTextViewText(R.id.event, timeHelper.formatEventTime(events.get(0).begin, events.get(0).end, false));
                            } else {
                                views.setTextViewText(R.id.event_fg, timeHelper.formatEventTime(events.get(0).begin, events.get(0).end, true));
                                views.setTextViewText(R.id.event, timeHelper.formatEventTime(events.get(0).begin, events.get(0).end, true));
                            }

                            // Tapping opens the event itself, using its id appended to the Events
                            // URI (id 42 gives .../events/42).
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            Uri.Builder builder2 = CalendarContract.Events.CONTENT_URI.buildUpon();
                            ContentUris.appendId(builder2, events.get(0).id);
                            intent2.setData(builder2.build());
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Both event intents share request code 0 but carry different data
                            // URIs, so the system keeps them as separate PendingIntents.
                            views.setOnClickPendingIntent(R.id.event_cal_info_bg, PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                            if (events.size() > 1) {
                                String eventInfo_2 = "";
                                if (events.get(1).location == null)
                                    eventInfo_2 = "";
                                else
                                    eventInfo_2 = events.get(1).location;


                                views.setTextViewText(R.id.event_2_date_fg, events.get(1).title);
                                views.setTextViewText(R.id.event_2_date, events.get(1).title);

                                views.setTextViewText(R.id.event_2_cal_info_fg, eventInfo_2);
                                views.setTextViewText(R.id.event_2_cal_info, eventInfo_2);

                                if (events.get(1).allDay == 0) { // single day event
                                    views.setTextViewText(R.id.event_2_fg, timeHelper.formatEventTime(events.get(1).begin, events.get(1).end, false));
                                    views.setTextViewText(R.id.event_2, timeHelper.formatEventTime(events.get(1).begin, events.get(1).end, false));
                                } else {
                                    views.setTextViewText(R.id.event_2_fg, timeHelper.formatEventTime(events.get(1).begin, events.get(1).end, true));
                                    views.setTextViewText(R.id.event_2, timeHelper.formatEventTime(events.get(1).begin, events.get(1).end, true));
                                }

                                Intent intent22 = new Intent(Intent.ACTION_VIEW);
                                Uri.Builder builder22 = CalendarContract.Events.CONTENT_URI.buildUpon();
                                ContentUris.appendId(builder22, events.get(1).id);
                                intent22.setData(builder22.build());
                                intent22.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                views.setOnClickPendingIntent(R.id.event_2_cal_info_bg, PendingIntent.getActivity(context, 0, intent22, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                            } else {
                                // With only one event, the second slot's texts are cleared and its
                                // click is removed; the temperature area's click is also cleared
                                // here.
                                views.setTextViewText(R.id.event_2_date_fg, "");
                                views.setTextViewText(R.id.event_2, "");

                                views.setTextViewText(R.id.event_2_cal_info_fg, "");
                                views.setTextViewText(R.id.event_2_cal_info, "");

                                views.setTextViewText(R.id.event_2_date, "");
                                views.setTextViewText(R.id.event_2_fg, "");

                                views.setOnClickPendingIntent(R.id.event_2_cal_info_bg, null);
                                views.setOnClickPendingIntent(R.id.temperature_bg, null);
                            }

                        } else {
                            // With no events, every event text is cleared and the title_event
                            // placeholder is shown in the first info slot.
                            views.setTextViewText(R.id.event_date_fg, "");
                            views.setTextViewText(R.id.event_date, "");

                            views.setTextViewText(R.id.event_cal_info_fg, stringHelper.getString2(R.string.title_event));
                            views.setTextViewText(R.id.event_cal_info, stringHelper.getString2(R.string.title_event));

                            views.setTextViewText(R.id.event_fg, "");
                            views.setTextViewText(R.id.event, "");

                            views.setTextViewText(R.id.event_2_date_fg, "");
                            views.setTextViewText(R.id.event_2_date, "");

                            views.setTextViewText(R.id.event_2_cal_info_fg, "");
                            views.setTextViewText(R.id.event_2_cal_info, "");

                            views.setTextViewText(R.id.event_2_fg, "");
                            views.setTextViewText(R.id.event_2, "");

                            // Retries the calendar app lookup, since the search at the top may
                            // have found nothing.
                            if ((prefs.getCalendarAppPackage().equals("")) || prefs.getCalendarAppClass().equals("")) {
                                // get calendar app
                                String[][] apps = WeatherUtils.findCalendarApp(context, prefs);
                                if (apps != null) {
                                    prefs.setCalendarAppPackage(apps[0][1]);
                                    prefs.setCalendarAppClass(apps[0][2]);
                                }
                            }

                            Intent calIntent1 = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                            // Uses request code 101, the same as the calendar intent in
                            // updateClock. Both intents target the same component, so
                            // FLAG_UPDATE_CURRENT makes them the same PendingIntent.
                            ComponentName cn = new ComponentName(prefs.getCalendarAppPackage(), prefs.getCalendarAppClass());
                            PendingIntent calPendingIntent = PendingIntent.getActivity(context, 101, calIntent1.setComponent(cn), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            views.setOnClickPendingIntent(R.id.event_cal_info_bg, calPendingIntent);
                            views.setOnClickPendingIntent(R.id.event_2_cal_info_bg, calPendingIntent);
                        }

                        // Runs after every text has been set. applyDarkTextColors gives one set of
                        // views the text color, and applyLightTextColors gives the other set the
                        // shadow color, or transparent when shadows are off.
                        applyDarkTextColors(views, prefs.getWidgetTextColor());
                        applyLightTextColors(views, prefs.isTextShadowEnabled() ? prefs.getTextShadowColor() : Color.TRANSPARENT);
                    }
                } catch (Exception e) {
                    // An exception abandons the rest of this widget's city data, but the click
                    // intents are still set and the views are still pushed below.
                    Log.e("devex_Widget_Update", "", e);
                }
            }

            try {
                // onClicks
                Intent intent1 = new Intent();
                intent1.setPackage("com.drabeto.weatheradvanced");
                intent1.setClass(context, Splash.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the widget's city index so the app can open at that page.
                intent1.putExtra("PageIndex", currentCityIndex);

                int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // Uses the widget id as the request code, which keeps each widget's PendingIntent
                // distinct.
                PendingIntent pendingIntent1 = PendingIntent.getActivity(context, appWidgetId, intent1, flag);
                views.setOnClickPendingIntent(R.id.widget_content, pendingIntent1);

                Intent intent2 = new Intent();
                intent2.setPackage("com.drabeto.weatheradvanced");
                intent2.setClass(context, Widget4x3LCCal.class);
                // Sends the tap back to this provider, where onReceive advances the widget's city.
                intent2.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, intent2, flag);

                // a single city opens the app, several cities rotate on tap
                if (SettingsStore.getInstance().cityWeathers.size() == 1)
                    views.setOnClickPendingIntent(R.id.location_fg, pendingIntent1);
                else
                    views.setOnClickPendingIntent(R.id.location_fg, pendingIntent2);

            } catch (Exception e) {
                Log.e("devex_Widget_Update", "", e);
            }

            // Pushes the views for this id, including anything left over from the previous id's
            // pass.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }


        // Runs only after every id has been pushed, because the views still refer to the bitmaps
        // until then.
        recycleBitmaps();
    }

    /**
     * Looks up the widget's stored entry by binary search using a probe entry that carries only
     * the widget id, which requires widgetEntries to be sorted by SortComparator(4). If no entry
     * is found, the probe is given page 0, an asynchronous load is started, and the probe is
     * returned at once without waiting. Any exception, including a null viewModel, is logged and
     * returns null.
     */
    public final CityEntry getCityForWidget(int appWidgetId) {
        CityEntry ret = null;
        try {
            ret = new CityEntry(0);
            ret.setWidgetId(appWidgetId);
            int index = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, ret, new SortComparator(4));
            // A negative result from binarySearch means the id was not found, so the index is
            // bounds-checked before use.
            if ((index >= 0) && (index < SettingsStore.getInstance().widgetEntries.size()))
                ret = SettingsStore.getInstance().widgetEntries.get(index);
            else {
                ret.setPageIndex(defaultIndex);
                viewModel.loadLocationAsync(ret);
            }
        } catch (Exception e) {
            Log.e("devex_Widget_Update", "", e);
            ret = null;
        }
        return ret;
    }

    /**
     * Turns the wind bearing by 180 degrees (90 gives 270, 200 gives 20, 180 gives 360) and
     * rotates the wind drawable around its centre by that angle. Returns a new bitmap, or null on
     * any failure.
     */
    public final Bitmap rotateBitmap(int mAzimuth) {
        try {
            if (mAzimuth > 180)
                mAzimuth = mAzimuth - 180;
            else
                mAzimuth = mAzimuth + 180;

            // Loaded in white, so the untinted branch in updateWidgets matches the opaque-white
            // default text color.
            Bitmap bitmap = bitmapHelper.loadDrawableBitmap(appContext, R.drawable.ic_wind, Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.postRotate(mAzimuth, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

            // The filter flag smooths the rotated edges; the output can be larger than the source
            // to fit the rotated corners.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates each helper only when its field is null, so repeated calls on the same instance
     * reuse the existing objects. appContext keeps the first context it is given.
     */
    public final void initHelpers(Context context) {
        if (prefs == null)
            prefs = new SettingsStore(context, 9);
        if (timeHelper == null)
            timeHelper = new CalendarHelper(context, 1);
        if (formatter == null)
            formatter = new SettingsStore(context, 11);
        if (stringHelper == null)
            stringHelper = new ResourceHelper(context);
        if (eventRepository == null)
            eventRepository = new CalendarHelper(context, 0);
        if (bitmapHelper == null)
            bitmapHelper = new BitmapHelper(11);
        if (appContext == null)
            appContext = context;

        // Created only once per instance, on the thread that first calls initHelpers.
        if (handler == null)
            handler = new Handler();
    }

    /**
     * Renders the time, the AM/PM marker and the date line as bitmaps in the given zone, and wires
     * taps on the time to the clock app (request code 100) and taps on the date to the calendar
     * app (request code 101).
     */
    public final void updateClock(Context context, RemoteViews views, TimeZone tTimeZone) {
        TimeFormatter timeFormatter = new TimeFormatter(appContext, new Date().getTime(), tTimeZone);

        // The AM/PM image is hidden in 24-hour mode or when the marker is turned off, but it is
        // still built below.
        if (prefs.is24HourFormat() || (!prefs.isShowAmPm()))
            views.setViewVisibility(R.id.date_time_subtext, View.GONE);
        else
            views.setViewVisibility(R.id.date_time_subtext, View.VISIBLE);


        String mainString = timeFormatter.formatTime();
        String subString = timeFormatter.getAmPm();
        String weekdayString = timeFormatter.formatPattern(prefs.getDateFormat());
        int textColor = prefs.getWidgetTextColor();
        int outlineColor = prefs.isTextShadowEnabled() ? prefs.getTextShadowColor() : Color.TRANSPARENT;
        // Sizes are derived from the clock font setting and divided by the scaled density. A
        // setting of 30 at density 2 gives 10 for the date and 30 for the time, and the AM/PM text
        // is a third of the time size, so 10.
        float lowerTextSize = prefs.getClockFontSize() / 1.5f;
        float upperTextSize = prefs.getClockFontSize() * 2f;

        lowerTextSize = lowerTextSize / TypefaceCache.getScaledDensity();
        upperTextSize = upperTextSize / TypefaceCache.getScaledDensity();

        // Appends the week number after a slash, for example "Mon 5 / 23", using the calendar of
        // the zoned formatter.
        if (prefs.isShowWeekNumber())
            weekdayString = weekdayString + " / " + WeatherUtils.formatInt(timeFormatter.calendar.get(Calendar.WEEK_OF_YEAR));

        String typeFace;
        // Font indexes 0 and 1 share the same face, 6 passes "DEFAULT", and any index above 6
        // falls back to thin.otf.
        switch (prefs.getClockFont()) {
            case 0:
            case 1:
                typeFace = "roboto_thin.ttf";
                break;
            case 2:
                typeFace = "digital_font.ttf";
                break;
            case 3:
                typeFace = "hand.ttf";
                break;
            case 4:
                typeFace = "dm_serif.ttf";
                break;
            case 5:
                typeFace = "staatliches.ttf";
                break;
            case 6:
                typeFace = "DEFAULT";
                break;
            default:
                typeFace = "thin.otf";
                break;
        }

        // Each call overwrites the field references, so only the latest bitmaps are freed by
        // recycleBitmaps.
        timeBitmap = bitmapHelper.buildTextImage(context, mainString, textColor, outlineColor, upperTextSize, typeFace);
        subtitleBitmap = bitmapHelper.buildTextImage(context, subString, textColor, outlineColor, upperTextSize / 3f, typeFace);
        dateBitmap = bitmapHelper.buildTextImage(context, weekdayString, textColor, outlineColor, lowerTextSize, typeFace);


        views.setImageViewBitmap(R.id.date_time, timeBitmap);
        views.setImageViewBitmap(R.id.date_time_subtext, subtitleBitmap);
        views.setImageViewBitmap(R.id.date_weekday, dateBitmap);


        Intent calIntent1 = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Built from the stored clock app names found in updateWidgets, which may still be empty
        // strings if no app was found.
        ComponentName cn = new ComponentName(prefs.getClockAppPackage(), prefs.getClockAppClass());
        calIntent1.setComponent(cn);
        PendingIntent aintent = PendingIntent.getActivity(context, 100, calIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent calIntent2 = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Targets the same calendar component and request code as the no-events intent, so both
        // share one PendingIntent.
        calIntent2.setComponent(new ComponentName(prefs.getCalendarAppPackage(), prefs.getCalendarAppClass()));
        PendingIntent pintent = PendingIntent.getActivity(context, 101, calIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.date_time, aintent);
        views.setOnClickPendingIntent(R.id.date_weekday, pintent);
    }

    /**
     * Sets the shadow color on 14 text views. For most pairs these are the plain ids, while for
     * feels-like, wind and sunset it is the _fg id. It is applied after applyDarkTextColors so
     * each pair ends with one text color and one shadow color.
     */
    public static void applyLightTextColors(RemoteViews r, int outline) {
        r.setTextColor(R.id.temp_minmax, outline);
        r.setTextColor(R.id.alarm, outline);
        r.setTextColor(R.id.battery_level, outline);
        r.setTextColor(R.id.temperature, outline);
        r.setTextColor(R.id.feelslike_fg, outline);

        r.setTextColor(R.id.description, outline);
        r.setTextColor(R.id.wind_fg, outline);
        r.setTextColor(R.id.sunset_fg, outline);
        r.setTextColor(R.id.event_date, outline);
        r.setTextColor(R.id.event, outline);
        r.setTextColor(R.id.event_cal_info, outline);

        r.setTextColor(R.id.event_2_date, outline);
        r.setTextColor(R.id.event_2, outline);
        r.setTextColor(R.id.event_2_cal_info, outline);
    }

    /**
     * Sets the widget text color on 15 views: location_fg, which has no partner, plus the
     * counterpart of each view colored by applyLightTextColors.
     */
    public static void applyDarkTextColors(RemoteViews r, int color) {
        r.setTextColor(R.id.location_fg, color);
        r.setTextColor(R.id.temp_minmax_fg, color);
        r.setTextColor(R.id.alarm_fg, color);
        r.setTextColor(R.id.battery_fg, color);
        r.setTextColor(R.id.current_weather_fg, color);
        r.setTextColor(R.id.feelslike, color);

        r.setTextColor(R.id.description_fg, color);
        r.setTextColor(R.id.wind, color);
        r.setTextColor(R.id.sunset, color);
        r.setTextColor(R.id.event_date_fg, color);
        r.setTextColor(R.id.event_fg, color);
        r.setTextColor(R.id.event_cal_info_fg, color);

        r.setTextColor(R.id.event_2_date_fg, color);
        r.setTextColor(R.id.event_2_fg, color);
        r.setTextColor(R.id.event_2_cal_info_fg, color);
    }

    /**
     * Rebuilds only the resized widget before handing the change to the base class.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        initHelpers(applicationContext.getApplicationContext());


        // The cast requires the application context; the view model is created once per provider
        // instance.
        if (viewModel == null)
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) applicationContext.getApplicationContext()).create(RefreshViewModel.class);
        // Registers this provider only when no listener is set, so an existing listener is not
        // replaced.
        if (viewModel.listener == null)
            viewModel.listener = this;

        // The base class runs once the view model is ready, so the standard update and options
        // callbacks are sent before the custom actions below.
        super.onReceive(context, intent);

        // Update, time-change and user-present broadcasts each post an update task with mode 0.
        // Posting means the task runs after onReceive returns.
        if (intent.getAction() != null && (
                (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
                        || (intent.getAction().equals(Intent.ACTION_TIME_CHANGED))
                        || (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
        )) {

            Widget4x3LCCalUpdateTask task = new Widget4x3LCCalUpdateTask(this, context, 0);
            handler.post(task);
        }

        // The wake-up action posts the same task with mode 1.
        if ((intent.getAction() != null) && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            Widget4x3LCCalUpdateTask task = new Widget4x3LCCalUpdateTask(this, context, 1);
            handler.post(task);
        }

        // Moves the widget to the next city, wrapping around: with 3 cities, index 0 becomes 1 and
        // index 2 becomes 0. The new index is saved and the cache cleared, but the widget is not
        // redrawn here.
        if ((intent.getAction() != null) && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY")) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int indexToLoad = 0;
                // An id extra is required above, so the default value here is only a formal
                // fallback.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, defaultIndex);
                CityEntry city = getCityForWidget(appWidgetId);
                if (city != null) {
                    indexToLoad = city.getPageIndex();
                    // With no cities loaded, 0 < -1 is false, so the index stays at the default.
                    if (indexToLoad < SettingsStore.getInstance().cityWeathers.size() - 1)
                        indexToLoad++;
                    else indexToLoad = defaultIndex;

                    city.setPageIndex(indexToLoad);
                    viewModel.saveLocationAsync(city);
                    viewModel.clearCacheAsync();
                }

            }
        }
    }

    /**
     * Updates every placed instance of this provider in one pass; when none are placed, nothing is
     * built.
     */
    public final void updateAllWidgets(Context mainContext) {
        try {
            ComponentName thisWidget = new ComponentName(mainContext, Widget4x3LCCal.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mainContext);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds.length == 0) return;

            updateWidgets(mainContext, appWidgetManager, appWidgetIds);
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so callers never see an exception from here.
            Log.e("devex_Update_widget", ex.getMessage(), ex);
        }
    }
}
