/*
 * Renders home-screen app widgets. Each widget shows the current weather of one saved city, a row
 * of five forecast slots and up to two calendar events from the next seven days. onReceive creates
 * the helpers and a RefreshViewModel. It then either posts an updater runnable or, for the
 * rotate-city broadcast, moves that widget's page index on and saves it. updateWidgets builds one
 * RemoteViews, applies theme and colors, then fills weather, forecast and event slots from
 * SettingsStore.getInstance().cityWeathers for each widget id and pushes the result. Each text and
 * image slot has a plain view and an Inverse twin that get the same content with separate colors
 * and visibility.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import app.runnables.TaskRunner;

import app.store.BitmapHelper;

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
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import weather.TimeFormatter;
import weather.CalendarHelper;

import calendar.CalendarEvent;
import app.widget.CityEntry;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;

import app.weather.ui.Widget4x2FctCalUpdater;

/**
 * Serves as the broadcast-driven widget provider and also as a ResultCallback. onReceive registers
 * it as the view model's listener, and onResult and onWriteComplete are its callback methods.
 * widgetEntries, which onResult replaces, must stay sorted because findCityForWidget
 * binary-searches it.
 */
public class Widget4x2FctCal extends AppWidgetProvider implements ResultCallback {
    /**
     * Page used when a widget has no stored entry, when a stored page points past the end of
     * cityWeathers, and as the page a rotation wraps back to after the last city.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * Settings reader created in initHelpers. It supplies text colors, background style, icon set,
     * units, date format and the stored calendar app component. It is also written when a calendar
     * app is detected while the event list is empty.
     */
    public SettingsStore cityStore;
    public BitmapHelper unitHelper;
    /**
     * CalendarHelper used to choose day or night for the current icon and to format event time
     * ranges. eventHelper is a separate instance that loads the events.
     */
    public CalendarHelper formatHelper;
    /**
     * Second SettingsStore, built with a different constructor argument. Here it serves only icon
     * resource lookup and temperature formatting.
     */
    public SettingsStore weatherIcons;
    /**
     * Supplies strings looked up by resource name, by the pair of unit arrays, and by string id.
     */
    public ResourceHelper stringResources;
    /**
     * Created on the thread that first calls initHelpers. Updater and TaskRunner work is posted to
     * it rather than run inside the calling method.
     */
    public Handler handler;
    /**
     * Created in onReceive, not in initHelpers. onWriteComplete, the rotate path and the not-found
     * branch of findCityForWidget all need onReceive to have run on this instance first.
     */
    public RefreshViewModel viewModel;
    /**
     * Application context kept from the first initHelpers call. The header clock's TimeFormatter
     * is built with it, while the forecast formatters use the context passed in.
     */
    public Context appContext;
    /**
     * Loads the calendar events shown in the two event rows.
     */
    public CalendarHelper eventHelper;

    /**
     * Runs when a write reports completion. It only asks the view model to clear its cache
     * asynchronously, so it depends on viewModel having been set in onReceive.
     */
    @Override
    public final void onWriteComplete() {
        this.viewModel.clearCacheAsync();
    }

    /**
     * Refreshes every placed instance of this provider. It asks AppWidgetManager for all ids
     * registered to this class and hands them to updateWidgets. An exception thrown while
     * rendering is logged under a fixed tag and not rethrown to the caller.
     */
    public final void updateAllWidgets(Context context) {
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetName = new ComponentName(context, Widget4x2FctCal.class);
            int[] widgetIds = widgetManager.getAppWidgetIds(widgetName);
            // With no widgets placed there is nothing to render, so initHelpers and the whole
            // layout build are skipped.
            if (widgetIds.length == 0)
                return;

            updateWidgets(context, widgetManager, widgetIds);
        } catch (Exception ex) {
            // The throwable is passed along with its message so that the stack trace reaches the
            // log.
            Log.e("vendor_Update_widget", ex.getMessage(), ex);
        }
    }

    /**
     * Builds a single RemoteViews and pushes it to each id in appWidgetIds. Theme and colors are
     * set once before the loop. Inside the loop, per-widget content is written over the same
     * object, so a slot not written for a later widget keeps the value left by an earlier one.
     * With an empty cityWeathers list, content is skipped and only the click handlers are set.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Helpers are created lazily from the application context. Everything below reads
        // cityStore or weatherIcons, so this call must come first.
        this.initHelpers(context.getApplicationContext());
        int textColor = this.cityStore.getWidgetTextColor();
        // Color for the Inverse twin views. When the shadow option is off it stays 0, which as an
        // ARGB color int is fully transparent, so those twins draw no visible text.
        int accentTextColor = 0;
        if (this.cityStore.isTextShadowEnabled()) {
            accentTextColor = this.cityStore.getTextShadowColor();
        }

        String packageName = context.getPackageName();
        // One RemoteViews is built here and reused for every widget id in the loop below.
        RemoteViews views = new RemoteViews(packageName, R.layout.widget_4x2_fct_cal_layout);

        // Mirrors the root layout for right-to-left locales. getLayoutDirectionFromLocale returns
        // the RTL direction for such locales and LTR otherwise.
        views.setInt(R.id.RelativeLayout3, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));

        // Stored background style values 0 to 5 each pick a root background, whether ImageView6
        // and the two empty-event Inverse labels are shown, and the btnInverse background. Any
        // other value sets none of these, so the layout's own defaults remain.
        int widgetTheme = this.cityStore.getWidgetBackgroundStyle();
        if (widgetTheme == 0) {
            // Style 0: semi-transparent background with ImageView6 visible. Only the empty-event
            // description twin is shown, and btnInverse has no background.
            views.setInt(R.id.RelativeLayout3, "setBackgroundResource", R.drawable.widget_background_semi_transparent);
            views.setViewVisibility(R.id.ImageView6, View.VISIBLE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyInverse, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyDescInverse, View.VISIBLE);
            views.setInt(R.id.btnInverse, "setBackgroundResource", 0);
        } else if (widgetTheme == 1) {
            // Style 1: same background as style 0, but ImageView6 is INVISIBLE and keeps its
            // space. Both empty-event twins are hidden.
            views.setInt(R.id.RelativeLayout3, "setBackgroundResource", R.drawable.widget_background_semi_transparent);
            views.setViewVisibility(R.id.ImageView6, View.INVISIBLE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyInverse, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyDescInverse, View.GONE);
            views.setInt(R.id.btnInverse, "setBackgroundResource", 0);
        } else if (widgetTheme == 2) {
            // Style 2 is the only one using the widget_background drawable, and it pairs that with
            // the light settings-button background.
            views.setInt(R.id.RelativeLayout3, "setBackgroundResource", R.drawable.widget_background);
            views.setViewVisibility(R.id.ImageView6, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyInverse, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyDescInverse, View.VISIBLE);
            views.setInt(R.id.btnInverse, "setBackgroundResource", R.drawable.inverse_button_settings_light);
        } else if (widgetTheme == 3) {
            // Style 3 shows both empty-event Inverse labels and uses the dark settings-button
            // background over the semi-transparent root.
            views.setInt(R.id.RelativeLayout3, "setBackgroundResource", R.drawable.widget_background_semi_transparent);
            views.setViewVisibility(R.id.ImageView6, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyInverse, View.VISIBLE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyDescInverse, View.VISIBLE);
            views.setInt(R.id.btnInverse, "setBackgroundResource", R.drawable.inverse_button_settings_dark);
        } else if (widgetTheme == 4) {
            // Style 4 is the only one with a solid color. setBackgroundColor with the stored color
            // replaces the root background, so no background resource is set first.
            views.setViewVisibility(R.id.ImageView6, View.INVISIBLE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyInverse, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyDescInverse, View.GONE);
            views.setInt(R.id.btnInverse, "setBackgroundResource", 0);
            views.setInt(R.id.RelativeLayout3, "setBackgroundColor", this.cityStore.getWidgetBackgroundColor());
        } else if (widgetTheme == 5) {
            // Style 5 clears the root background with resource 0, leaving the widget with no drawn
            // background. It also hides ImageView6 and both empty-event twins.
            views.setInt(R.id.RelativeLayout3, "setBackgroundResource", 0);
            views.setViewVisibility(R.id.ImageView6, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyInverse, View.GONE);
            views.setViewVisibility(R.id.txtWidgetEventEmptyDescInverse, View.GONE);
            views.setInt(R.id.btnInverse, "setBackgroundResource", 0);
        }

        // Every plain text view gets the single configured text color: header, description, date,
        // current temperature, the five forecast header and desc pairs, and both event rows.
        views.setTextColor(R.id.txtWidgetHeader, textColor);
        views.setTextColor(R.id.txtWidgetDesc, textColor);
        views.setTextColor(R.id.txtWidgetDate, textColor);
        views.setTextColor(R.id.txtTemp, textColor);
        views.setTextColor(R.id.txtWidgetHeader1, textColor);
        views.setTextColor(R.id.txtWidgetHeader1Desc, textColor);
        views.setTextColor(R.id.txtWidgetHeader2, textColor);
        views.setTextColor(R.id.txtWidgetHeader2Desc, textColor);
        views.setTextColor(R.id.txtWidgetHeader3, textColor);
        views.setTextColor(R.id.txtWidgetHeader3Desc, textColor);
        views.setTextColor(R.id.txtWidgetHeader4, textColor);
        views.setTextColor(R.id.txtWidgetHeader4Desc, textColor);
        views.setTextColor(R.id.txtWidgetHeader5, textColor);
        views.setTextColor(R.id.txtWidgetHeader5Desc, textColor);

        views.setTextColor(R.id.txtWidgetEventTitle1, textColor);
        views.setTextColor(R.id.txtWidgetEventTime1, textColor);
        views.setTextColor(R.id.txtWidgetEventDate1, textColor);

        views.setTextColor(R.id.txtWidgetEventTitle2, textColor);
        views.setTextColor(R.id.txtWidgetEventTime2, textColor);
        views.setTextColor(R.id.txtWidgetEventDate2, textColor);

        // Inverse twins carry the same text as the plain views but use the shadow color, or
        // transparent 0 when shadows are off.
        views.setTextColor(R.id.txtWidgetDescInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetDateInverse, accentTextColor);
        views.setTextColor(R.id.txtTempInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader1Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader1DescInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader2Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader2DescInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader3Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader3DescInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader4Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader4DescInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader5Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetHeader5DescInverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetEventTitle1Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetEventTime1Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetEventDate1Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetEventTitle2Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetEventTime2Inverse, accentTextColor);
        views.setTextColor(R.id.txtWidgetEventDate2Inverse, accentTextColor);

        // Starts as the device zone. When the city-time-zone option is on, it is replaced by the
        // shown city's zone for each resolved widget. It drives the header clock, the day or night
        // icon choice and the forecast labels.
        TimeZone timezone = TimeZone.getDefault();
        // The page index carries over from one widget to the next
        int pageIndex = DEFAULT_PAGE;
        // Content and click setup each catch their own exceptions, so a failure in either one
        // still lets this widget's views be pushed at the bottom of the loop.
        for (int widgetId : appWidgetIds) {
            // With no cities loaded there is no weather to show. The widget still gets its theme,
            // colors and click handlers below.
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    // Gets the stored entry for this widget, a new entry on page 0 when none
                    // exists yet, or null on error. On null, every content slot for this widget is
                    // skipped.
                    CityEntry widgetCity = this.findCityForWidget(widgetId);

                    if (widgetCity != null) {
                        // A stored page can outlive a removed city. For example, page 3 with three
                        // cities (valid pages 0 to 2) falls back to page 0 instead of reading past
                        // the list.
                        pageIndex = widgetCity.getPageIndex();
                        if (pageIndex >= SettingsStore.getInstance().cityWeathers.size())
                            pageIndex = DEFAULT_PAGE;

                        // The city's zone id goes to TimeZone.getTimeZone, which returns GMT for
                        // an id it does not recognize rather than throwing.
                        if (this.cityStore.isUseCityTimeZone()) {
                            timezone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(pageIndex).getTimezone());
                        }

                        // The header shows the current instant in the chosen zone. When the AM/PM
                        // option is off, formatTimeWithoutAmPm replaces the default time string.
                        long time = (new Date()).getTime();
                        TimeFormatter formatter = new TimeFormatter(this.appContext, time, timezone);
                        String timeStr = formatter.formatTime();
                        if (!this.cityStore.isShowAmPm()) {
                            timeStr = formatter.formatTimeWithoutAmPm();
                        }
                        // The header line is the date in the user's stored pattern, a space, then
                        // the time. The same text goes to both date views.
                        String headerTitle = formatter.formatPattern(this.cityStore.getDateFormat()) + " " + timeStr;
                        views.setTextViewText(R.id.txtWidgetDate, headerTitle);
                        views.setTextViewText(R.id.txtWidgetDateInverse, headerTitle);

                        // The full-name option chooses between the city's address and its short
                        // location name for the header.
                        if (this.cityStore.isShowFullCityName()) {
                            views.setTextViewText(R.id.txtWidgetHeader, SettingsStore.getInstance().cityWeathers.get(pageIndex).getLocationAddress());
                        } else {
                            views.setTextViewText(R.id.txtWidgetHeader, SettingsStore.getInstance().cityWeathers.get(pageIndex).getLocationName());
                        }

                        String city = SettingsStore.getInstance().cityWeathers.get(pageIndex).getCurrentWeather().getSummary();

                        // The stored summary is in the language the weather service answered in.
                        // When that differs, ignoring case, from the current language code, the
                        // summary is replaced by a string resource looked up by the icon name.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(pageIndex).getServiceLang())) {
                            city = this.stringResources.getStringByName(SettingsStore.getInstance().cityWeathers.get(pageIndex).getCurrentWeather().getIcon());
                        }
                        views.setTextViewText(R.id.txtWidgetDesc, city);
                        views.setTextViewText(R.id.txtWidgetDescInverse, city);

                        String weatherId = SettingsStore.getInstance().cityWeathers.get(pageIndex).getCurrentWeather().getIcon();
                        // isActiveNow decides, for this city in the chosen zone, whether the day
                        // variant of the icon applies.
                        boolean isDay = formatHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(pageIndex), timezone);
                        // Forces the icon id to the matching variant by substring replacement. For
                        // example, when isActiveNow is true, an id ending in "-night" becomes
                        // "-day". Ids containing neither word are unchanged, and a null id is
                        // passed on as null.
                        if (weatherId != null) {
                            if (isDay) {
                                weatherId = weatherId.replace("night", "day");
                            } else {
                                weatherId = weatherId.replace("day", "night");
                            }
                        }

                        // Icon set 1 selects the alternate drawables and any other value uses the
                        // standard ones. The same switch is repeated for every forecast icon
                        // below.
                        if (this.cityStore.getIconSet() == 1) {
                            views.setImageViewResource(R.id.imgWidgetWeather, this.weatherIcons.getAlternateIconResource(weatherId));
                        } else {
                            views.setImageViewResource(R.id.imgWidgetWeather, this.weatherIcons.getIconResource(weatherId));
                        }
                        // The unit label comes from the two unit arrays, keyed by the stored unit
                        // value as a string. It is appended to the current temperature and passed
                        // on as temperatureUnit to the daily and hourly forecast slots.
                        String temperatureUnit = this.stringResources.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(this.cityStore.getTemperatureUnit()));
                        String temp = this.weatherIcons.formatTemperature(SettingsStore.getInstance().cityWeathers.get(pageIndex).getCurrentWeather().getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit;
                        views.setTextViewText(R.id.txtTemp, temp);
                        views.setTextViewText(R.id.txtTempInverse, temp);

                        // Forecast row mode: 1 gives hourly slots, 2 gives columns from
                        // getMoonPhaseIcon and getIllumination, and any other value falls back to
                        // the daily forecast. All three write the same five header, desc and image
                        // slots.
                        int forecastDisplay = this.cityStore.getWidgetForecastType();
                        if (forecastDisplay == 1) {
                            this.updateHourlyForecast(pageIndex, context, views, temperatureUnit, timezone);
                        } else if (forecastDisplay == 2) {
                            this.updateDayColumns(context, views, pageIndex, timezone);
                        } else {
                            this.updateDailyForecast(pageIndex, context, views, temperatureUnit, timezone);
                        }

                        // Events of the coming week
                        List<CalendarEvent> eventLst = this.eventHelper.getCalendarEvents((new Date()).getTime(), (new Date()).getTime() + 604800000L);

                        // 604800000 ms is 7 × 24 × 3600 × 1000, so the query runs from now to one
                        // week ahead. An empty result puts the title_event string in the first
                        // date slot, blanks every other event text and makes both event rows open
                        // the calendar app.
                        if (eventLst.size() == 0) {
                            views.setTextViewText(R.id.txtWidgetEventTitle1, "");
                            views.setTextViewText(R.id.txtWidgetEventTitle1Inverse, "");
                            views.setTextViewText(R.id.txtWidgetEventDate1, this.stringResources.getString2(R.string.title_event));
                            views.setTextViewText(R.id.txtWidgetEventDate1Inverse, this.stringResources.getString2(R.string.title_event));
                            views.setTextViewText(R.id.txtWidgetEventTime1, "");
                            views.setTextViewText(R.id.txtWidgetEventTime1Inverse, "");
                            views.setTextViewText(R.id.txtWidgetEventTitle2, "");
                            views.setTextViewText(R.id.txtWidgetEventTitle2Inverse, "");
                            views.setTextViewText(R.id.txtWidgetEventDate2, "");
                            views.setTextViewText(R.id.txtWidgetEventDate2Inverse, "");
                            views.setTextViewText(R.id.txtWidgetEventTime2, "");
                            views.setTextViewText(R.id.txtWidgetEventTime2Inverse, "");

                            // The calendar app is looked up only when the stored package or class
                            // is an empty string. The first row of the result supplies the package
                            // (column 1) and class (column 2), which are saved so later updates
                            // skip the search. A null result leaves the stored values as they
                            // were.
                            if (this.cityStore.getCalendarAppPackage().equals("") || this.cityStore.getCalendarAppClass().equals("")) {
                                String calPckgs[][] = WeatherUtils.findCalendarApp(context, this.cityStore);
                                if (calPckgs != null) {
                                    this.cityStore.setCalendarAppPackage(calPckgs[0][1]);
                                    this.cityStore.setCalendarAppClass(calPckgs[0][2]);
                                }
                            }

                            // Starts the stored calendar component as a launcher start. Request
                            // code 101 keeps this PendingIntent apart from the event-view intents,
                            // which use code 0.
                            Intent iCal = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                            PendingIntent pendingCal = PendingIntent.getActivity(context, 101, iCal.setComponent(new ComponentName(this.cityStore.getCalendarAppPackage(), this.cityStore.getCalendarAppClass())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            views.setOnClickPendingIntent(R.id.layoutEvent1, pendingCal);
                            views.setOnClickPendingIntent(R.id.layoutEvent2, pendingCal);
                        } else {
                            // This variable holds the first event's location, or an empty string
                            // when there is none, and it is shown in the date view. The event
                            // title goes in the title view.
                            String title = (eventLst.get(0).location == null) ? "" : eventLst.get(0).location;

                            views.setTextViewText(R.id.txtWidgetEventTitle1, eventLst.get(0).title);
                            views.setTextViewText(R.id.txtWidgetEventTitle1Inverse, eventLst.get(0).title);
                            views.setTextViewText(R.id.txtWidgetEventDate1, title);
                            views.setTextViewText(R.id.txtWidgetEventDate1Inverse, title);
                            // allDay is an int flag: nonzero passes true to formatEventTime and
                            // zero passes false. The second event below tests the flag the other
                            // way round but maps it the same way.
                            if (eventLst.get(0).allDay != 0) {
                                views.setTextViewText(R.id.txtWidgetEventTime1, this.formatHelper.formatEventTime(eventLst.get(0).begin, eventLst.get(0).end, true));
                                views.setTextViewText(R.id.txtWidgetEventTime1Inverse, this.formatHelper.formatEventTime(eventLst.get(0).begin, eventLst.get(0).end, true));
                            } else {
                                views.setTextViewText(R.id.txtWidgetEventTime1, this.formatHelper.formatEventTime(eventLst.get(0).begin, eventLst.get(0).end, false));
                                views.setTextViewText(R.id.txtWidgetEventTime1Inverse, this.formatHelper.formatEventTime(eventLst.get(0).begin, eventLst.get(0).end, false));
                            }

                            // Appends the event id to CalendarContract.Events.CONTENT_URI so that
                            // ACTION_VIEW opens that one event. FLAG_ACTIVITY_NEW_TASK is needed
                            // because the activity is started from outside an activity.
                            Intent iCal = new Intent(Intent.ACTION_VIEW);
                            Uri uri = CalendarContract.Events.CONTENT_URI;
                            Uri.Builder builder = uri.buildUpon();
                            ContentUris.appendId(builder, eventLst.get(0).id);
                            iCal.setData(builder.build());
                            iCal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Both event intents use request code 0. They still give separate
                            // PendingIntents when the event ids differ, because intent matching
                            // compares the data URI.
                            PendingIntent pendingCal = PendingIntent.getActivity(context, 0, iCal, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            views.setOnClickPendingIntent(R.id.layoutEvent1, pendingCal);

                            // A second event fills row 2 the same way. With only one event, row 2
                            // is blanked and its click action removed.
                            if (eventLst.size() > 1) {
                                title = (eventLst.get(1).location == null) ? "" : eventLst.get(1).location;

                                views.setTextViewText(R.id.txtWidgetEventTitle2, eventLst.get(1).title);
                                views.setTextViewText(R.id.txtWidgetEventTitle2Inverse, eventLst.get(1).title);
                                views.setTextViewText(R.id.txtWidgetEventDate2, title);
                                views.setTextViewText(R.id.txtWidgetEventDate2Inverse, title);
                                if (eventLst.get(1).allDay == 0) {
                                    views.setTextViewText(R.id.txtWidgetEventTime2, this.formatHelper.formatEventTime(eventLst.get(1).begin, eventLst.get(1).end, false));
                                    views.setTextViewText(R.id.txtWidgetEventTime2Inverse, this.formatHelper.formatEventTime(eventLst.get(1).begin, eventLst.get(1).end, false));
                                } else {
                                    views.setTextViewText(R.id.txtWidgetEventTime2, this.formatHelper.formatEventTime(eventLst.get(1).begin, eventLst.get(1).end, true));
                                    views.setTextViewText(R.id.txtWidgetEventTime2Inverse, this.formatHelper.formatEventTime(eventLst.get(1).begin, eventLst.get(1).end, true));
                                }

                                Intent iCal2 = new Intent(Intent.ACTION_VIEW);
                                builder = uri.buildUpon();
                                ContentUris.appendId(builder, eventLst.get(1).id);
                                iCal2.setData(builder.build());
                                iCal2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent eventOpen1 = PendingIntent.getActivity(context, 0, iCal2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                views.setOnClickPendingIntent(R.id.layoutEvent2, eventOpen1);
                            } else {
                                views.setTextViewText(R.id.txtWidgetEventTitle2, "");
                                views.setTextViewText(R.id.txtWidgetEventTitle2Inverse, "");
                                views.setTextViewText(R.id.txtWidgetEventDate2, "");
                                views.setTextViewText(R.id.txtWidgetEventDate2Inverse, "");
                                views.setTextViewText(R.id.txtWidgetEventTime2, "");
                                views.setTextViewText(R.id.txtWidgetEventTime2Inverse, "");
                                // A null PendingIntent removes the click action from this row.
                                views.setOnClickPendingIntent(R.id.layoutEvent2, null);

                                PendingIntent pendingCal2 = null;
                                // This clears the btnInverse action, but the click-setup block
                                // that follows sets btnInverse again for the same widget, and that
                                // later call is the one that takes effect.
                                views.setOnClickPendingIntent(R.id.btnInverse, pendingCal2);

                            }

                        }
                    }
                } catch (Exception ex) {
                    // A failure while filling content is logged. Slots not reached keep whatever
                    // the shared RemoteViews already held.
                    Log.e("vendor_Widget_Update", "", ex);
                }
            }

            // Click handlers are set up for each widget even when cityWeathers is empty or the
            // content section failed.
            try {
                // Set onClick for whole widget screen to open app screen
                Intent openApp = new Intent();
                openApp.setPackage("com.drabeto.weatheradvanced");
                openApp.setClass(context, Splash.class);
                openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // pageIndex is the page just rendered. When no city entry was resolved, it is the
                // value left from an earlier widget, or DEFAULT_PAGE. It reaches the Splash
                // activity as the PageIndex extra.
                openApp.putExtra("PageIndex", pageIndex);

                // Using the widget id as request code gives each widget its own PendingIntent.
                // With one shared code, FLAG_UPDATE_CURRENT would overwrite every widget's
                // PageIndex extra with the last widget's value.
                PendingIntent pendingOpenApp = PendingIntent.getActivity(context, widgetId, openApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.btnInverse, pendingOpenApp);

                // Set rotate onClick for just city name
                Intent city = new Intent();
                city.setPackage("com.drabeto.weatheradvanced");
                city.setClass(context, Widget4x2FctCal.class);
                // The rotate broadcast targets this provider class explicitly and carries the
                // widget id, which onReceive uses to advance only that widget's page. The widget
                // id is again the request code, keeping each widget's extra separate.
                city.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                city.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent pendingCity = PendingIntent.getBroadcast(context, widgetId,
                        city, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // With a single city there is nothing to rotate to, so tapping the header opens
                // the app just as btnInverse does.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    views.setOnClickPendingIntent(R.id.txtWidgetHeader, pendingOpenApp);
                } else {
                    views.setOnClickPendingIntent(R.id.txtWidgetHeader, pendingCity);
                }
            } catch (Exception ex) {
                Log.e("vendor_Widget_Update", "", ex);
            }

            // Pushes the accumulated views to this widget id. The RemoteViews object is reused, so
            // the next widget starts from this state.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Replaces widgetEntries wholesale with the given list and posts a TaskRunner to the handler
     * rather than redrawing inline. findCityForWidget binary-searches this list, so the incoming
     * list must already be ordered by the comparator used there.
     */
    @Override
    public final void onResult(List result) {
        SettingsStore.getInstance().widgetEntries.clear();
        // trimToSize after clear drops the backing array's spare capacity before the list is
        // refilled.
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(result);
        this.handler.post(new TaskRunner(this, 20));
    }

    /**
     * Looks up the CityEntry saved for a widget id. A probe entry carrying only the widget id is
     * searched in widgetEntries. A hit returns the stored entry. A miss asks the view model to
     * load the location and returns the probe itself, set to DEFAULT_PAGE. Any exception returns
     * null.
     */
    public final CityEntry findCityForWidget(int widgetId) {
        try {
            CityEntry widgetCitySearch = new CityEntry(0);
            widgetCitySearch.setWidgetId(widgetId);
            // Collections.binarySearch requires widgetEntries to be sorted by this same
            // comparator; on an unsorted list the result is undefined. A miss returns -(insertion
            // point) - 1, for example -1 when the probe would sort first, and the check below
            // treats that as not found.
            int foundAtIndex = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, widgetCitySearch, new SortComparator(4));
            if (foundAtIndex >= 0 && foundAtIndex < SettingsStore.getInstance().widgetEntries.size()) {
                return SettingsStore.getInstance().widgetEntries.get(foundAtIndex);
            } else {
                // The probe is returned on a miss so rendering can go on with page 0.
                // loadLocationAsync runs on the viewModel field. If onReceive has not created it,
                // the call throws, the catch runs and the method returns null.
                widgetCitySearch.setPageIndex(DEFAULT_PAGE);
                this.viewModel.loadLocationAsync(widgetCitySearch);
                return widgetCitySearch;
            }
        } catch (Exception ex) {
            // A null return makes updateWidgets skip this widget's content and makes the rotate
            // path ignore the tap.
            Log.e("vendor_Widget_Update", "", ex);
            return null;
        }
    }

    /**
     * Creates each helper only while its field is still null, so repeated calls on one instance
     * keep the first objects. Each context-bound helper, and appContext, comes from the context of
     * the first call.
     */
    public final void initHelpers(Context context) {
        if (this.cityStore == null) {
            this.cityStore = new SettingsStore(context, 9);
        }
        if (this.unitHelper == null) {
            this.unitHelper = new BitmapHelper(11);
        }

        if (this.formatHelper == null) {
            this.formatHelper = new CalendarHelper(context, 1);
        }

        if (this.weatherIcons == null) {
            this.weatherIcons = new SettingsStore(context, 11);
        }

        if (this.stringResources == null) {
            this.stringResources = new ResourceHelper(context);
        }

        if (this.eventHelper == null) {
            this.eventHelper = new CalendarHelper(context, 0);
        }

        // Kept only from the first call, so a later, different context does not replace it.
        if (this.appContext == null) {
            this.appContext = context;
        }

        // new Handler() binds to the Looper of the calling thread and throws if that thread has
        // none. onReceive runs on the main thread, so a handler created from there posts to the
        // main thread.
        if (this.handler == null) {
            this.handler = new Handler();
        }
    }

    /**
     * Fills the five forecast slots with days 0 to 4 of the city's daily data: short weekday name,
     * temperature text and icon. An empty list skips the whole method. Each group has its own try,
     * so with fewer than five days the slots up to the last available index are written and the
     * rest of that group, including its Inverse twins, is skipped.
     */
    public final void updateDailyForecast(int pageIndex, Context context, RemoteViews views, String temperatureUnit, TimeZone timezone) {
        // Only an empty list is checked here; fewer than five days is handled by the catches
        // inside.
        if (SettingsStore.getInstance().cityWeathers.get(pageIndex).getDailyWeather().getData().size() > 0) {
            List<DayWeather> forecast = SettingsStore.getInstance().cityWeathers.get(pageIndex).getDailyWeather().getData();

            try {
                // Icon resources start at 0. An index past the end of the forecast leaves that
                // slot and every later one at 0 when they are set on the image views below.
                int image0 = 0;
                int image1 = 0;
                int image2 = 0;
                int image3 = 0;
                int image4 = 0;

                try {
                    // Display day for each day
                    try {
                        Context dayContext0 = context.getApplicationContext();
                        // Forecast times are in seconds, hence the ×1000 below. For example, 86400
                        // becomes 86400000 ms.
                        long dayTime0 = forecast.get(0).getTime();
                        SharedPreferences dayPrefs0 = PreferenceManager.getDefaultSharedPreferences(dayContext0);
                        dayContext0.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext0, 9);
                        dayPrefs0.getBoolean("use_24_hrs_format", false);
                        dayPrefs0.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar0 = Calendar.getInstance(Locale.getDefault());
                        // The instant is set before the zone. Calendar keeps the instant and
                        // recomputes its fields for the new zone, so the weekday is the one in the
                        // widget's zone.
                        dayCalendar0.setTimeInMillis(dayTime0 * 1000L);
                        dayCalendar0.setTimeZone(timezone);
                        // Short weekday name in the default locale, upper-cased with
                        // toUpperCase(), which also uses the default locale.
                        views.setTextViewText(R.id.txtWidgetHeader1, dayCalendar0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext1 = context.getApplicationContext();
                        long dayTime1 = forecast.get(1).getTime();
                        SharedPreferences dayPrefs1 = PreferenceManager.getDefaultSharedPreferences(dayContext1);
                        dayContext1.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext1, 9);
                        dayPrefs1.getBoolean("use_24_hrs_format", false);
                        dayPrefs1.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar1 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar1.setTimeInMillis(dayTime1 * 1000L);
                        dayCalendar1.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader2, dayCalendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext2 = context.getApplicationContext();
                        long dayTime2 = forecast.get(2).getTime();
                        SharedPreferences dayPrefs2 = PreferenceManager.getDefaultSharedPreferences(dayContext2);
                        dayContext2.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext2, 9);
                        dayPrefs2.getBoolean("use_24_hrs_format", false);
                        dayPrefs2.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar2 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar2.setTimeInMillis(dayTime2 * 1000L);
                        dayCalendar2.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader3, dayCalendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext3 = context.getApplicationContext();
                        long dayTime3 = forecast.get(3).getTime();
                        SharedPreferences dayPrefs3 = PreferenceManager.getDefaultSharedPreferences(dayContext3);
                        dayContext3.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext3, 9);
                        dayPrefs3.getBoolean("use_24_hrs_format", false);
                        dayPrefs3.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar3 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar3.setTimeInMillis(dayTime3 * 1000L);
                        dayCalendar3.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader4, dayCalendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext4 = context.getApplicationContext();
                        long dayTime4 = forecast.get(4).getTime();
                        SharedPreferences dayPrefs4 = PreferenceManager.getDefaultSharedPreferences(dayContext4);
                        dayContext4.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext4, 9);
                        dayPrefs4.getBoolean("use_24_hrs_format", false);
                        dayPrefs4.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar4 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar4.setTimeInMillis(dayTime4 * 1000L);
                        dayCalendar4.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader5, dayCalendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        // The Inverse header twins repeat the same five days, 0 to 4, so plain and
                        // Inverse views show matching labels.
                        Context dayContext5 = context.getApplicationContext();
                        long dayTime5 = forecast.get(0).getTime();
                        SharedPreferences dayPrefs5 = PreferenceManager.getDefaultSharedPreferences(dayContext5);
                        dayContext5.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext5, 9);
                        dayPrefs5.getBoolean("use_24_hrs_format", false);
                        dayPrefs5.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar5 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar5.setTimeInMillis(dayTime5 * 1000L);
                        dayCalendar5.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader1Inverse, dayCalendar5.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext6 = context.getApplicationContext();
                        long dayTime6 = forecast.get(1).getTime();
                        SharedPreferences dayPrefs6 = PreferenceManager.getDefaultSharedPreferences(dayContext6);
                        dayContext6.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext6, 9);
                        dayPrefs6.getBoolean("use_24_hrs_format", false);
                        dayPrefs6.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar6 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar6.setTimeInMillis(dayTime6 * 1000L);
                        dayCalendar6.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader2Inverse, dayCalendar6.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext7 = context.getApplicationContext();
                        long dayTime7 = forecast.get(2).getTime();
                        SharedPreferences dayPrefs7 = PreferenceManager.getDefaultSharedPreferences(dayContext7);
                        dayContext7.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext7, 9);
                        dayPrefs7.getBoolean("use_24_hrs_format", false);
                        dayPrefs7.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar7 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar7.setTimeInMillis(dayTime7 * 1000L);
                        dayCalendar7.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader3Inverse, dayCalendar7.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext8 = context.getApplicationContext();
                        long dayTime8 = forecast.get(3).getTime();
                        SharedPreferences dayPrefs8 = PreferenceManager.getDefaultSharedPreferences(dayContext8);
                        dayContext8.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext8, 9);
                        dayPrefs8.getBoolean("use_24_hrs_format", false);
                        dayPrefs8.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar8 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar8.setTimeInMillis(dayTime8 * 1000L);
                        dayCalendar8.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader4Inverse, dayCalendar8.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                        Context dayContext9 = context.getApplicationContext();
                        long dayTime9 = forecast.get(4).getTime();
                        SharedPreferences dayPrefs9 = PreferenceManager.getDefaultSharedPreferences(dayContext9);
                        dayContext9.getSharedPreferences("app_preference", 0);
                        new SettingsStore(dayContext9, 9);
                        dayPrefs9.getBoolean("use_24_hrs_format", false);
                        dayPrefs9.getBoolean("remove_leading_zero", true);
                        Calendar dayCalendar9 = Calendar.getInstance(Locale.getDefault());
                        dayCalendar9.setTimeInMillis(dayTime9 * 1000L);
                        dayCalendar9.setTimeZone(timezone);
                        views.setTextViewText(R.id.txtWidgetHeader5Inverse, dayCalendar9.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                    } catch (Exception e) {}

                    // Display temp for each day
                    try {
                        // formatDayTemperature gets the whole day entry plus the unit setting and
                        // its label. Each result goes to both the plain and the Inverse desc view
                        // of a slot.
                        views.setTextViewText(R.id.txtWidgetHeader1Desc, this.weatherIcons.formatDayTemperature(forecast.get(0), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader2Desc, this.weatherIcons.formatDayTemperature(forecast.get(1), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader3Desc, this.weatherIcons.formatDayTemperature(forecast.get(2), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader4Desc, this.weatherIcons.formatDayTemperature(forecast.get(3), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader5Desc, this.weatherIcons.formatDayTemperature(forecast.get(4), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader1DescInverse, this.weatherIcons.formatDayTemperature(forecast.get(0), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader2DescInverse, this.weatherIcons.formatDayTemperature(forecast.get(1), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader3DescInverse, this.weatherIcons.formatDayTemperature(forecast.get(2), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader4DescInverse, this.weatherIcons.formatDayTemperature(forecast.get(3), this.cityStore.getTemperatureUnit(), temperatureUnit));
                        views.setTextViewText(R.id.txtWidgetHeader5DescInverse, this.weatherIcons.formatDayTemperature(forecast.get(4), this.cityStore.getTemperatureUnit(), temperatureUnit));
                    } catch (Exception e) {}

                    // Display weather icon for each day
                    if (this.cityStore.getIconSet() == 1) {
                        // Each of the five lookups repeats the icon-set switch. A lookup that
                        // throws ends this block and leaves its slot and every later slot at 0.
                        image0 = this.weatherIcons.getAlternateIconResource(forecast.get(0).getIcon());
                    } else {
                        image0 = this.weatherIcons.getIconResource(forecast.get(0).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image1 = this.weatherIcons.getAlternateIconResource(forecast.get(1).getIcon());
                    } else {
                        image1 = this.weatherIcons.getIconResource(forecast.get(1).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image2 = this.weatherIcons.getAlternateIconResource(forecast.get(2).getIcon());
                    } else {
                        image2 = this.weatherIcons.getIconResource(forecast.get(2).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image3 = this.weatherIcons.getAlternateIconResource(forecast.get(3).getIcon());
                    } else {
                        image3 = this.weatherIcons.getIconResource(forecast.get(3).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image4 = this.weatherIcons.getAlternateIconResource(forecast.get(4).getIcon());
                    } else {
                        image4 = this.weatherIcons.getIconResource(forecast.get(4).getIcon());
                    }
                } catch (Exception e) {}

                // Icon set 1 shows the plain image views with the alternate icons. Otherwise the
                // Inverse image views are shown with the standard icons. The other view of each
                // pair is set GONE, so one image per slot takes layout space.
                if (this.cityStore.getIconSet() == 1) {
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct2, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct2Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct3, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct3Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct4, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct4Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct5, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct5Inverse, View.GONE);

                    views.setImageViewResource(R.id.imgWidgetWeatherFct1, image0);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct2, image1);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct3, image2);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct4, image3);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct5, image4);
                } else {
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct2Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct2, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct3Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct3, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct4Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct4, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct5Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct5, View.GONE);

                    views.setImageViewResource(R.id.imgWidgetWeatherFct1Inverse, image0);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct2Inverse, image1);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct3Inverse, image2);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct4Inverse, image3);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct5Inverse, image4);
                }
            } catch (Exception e) {}
        }

    }

    /**
     * Fills the five slots from hourly data. Slot 1 is the first entry, and slots 2 to 5 come from
     * indices set by the stored hourly interval. Each slot gets a time label, a temperature with
     * the unit label, and an icon. An empty hour list skips the method.
     */
    public final void updateHourlyForecast(int pageIndex, Context context, RemoteViews views, String temperatureUnit, TimeZone timezone) {
        if (SettingsStore.getInstance().cityWeathers.get(pageIndex).getHourlyWeather().getHours().size() > 0) {
            List<HourWeather> data = SettingsStore.getInstance().cityWeathers.get(pageIndex).getHourlyWeather().getHours();
            int fct_hr_1, fct_hr_2, fct_hr_3, fct_hr_4;

            // Interval 3 picks indices 0, 3, 6, 9, 12. Interval 6 picks 0, 6, 12, 18, 24. Any
            // other value picks the first five entries, 0 to 4. The list needs more entries than
            // the largest index, for example at least 25 for interval 6. Otherwise the catches
            // stop each group at the first missing entry, as in the daily case.
            int forecastDisplay = this.cityStore.getHourlyInterval();
            if (forecastDisplay == 3) {
                fct_hr_1 = 3;
                fct_hr_2 = 6;
                fct_hr_3 = 9;
                fct_hr_4 = 12;
            } else if (forecastDisplay == 6) {
                fct_hr_1 = 6;
                fct_hr_2 = 12;
                fct_hr_3 = 18;
                fct_hr_4 = 24;
            } else {
                fct_hr_1 = 1;
                fct_hr_2 = 2;
                fct_hr_3 = 3;
                fct_hr_4 = 4;
            }


            try {
                int image0 = 0;
                int image1 = 0;
                int image2 = 0;
                int image3 = 0;
                int image4 = 0;

                try {
                    try {
                        // Hour timestamps are seconds, scaled to milliseconds for TimeFormatter.
                        // Every slot uses formatTime; the AM/PM option that switches the header
                        // clock is not consulted here.
                        String shortHour = new TimeFormatter(context.getApplicationContext(), data.get(0).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader1, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_1).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader2, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_2).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader3, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_3).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader4, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_4).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader5, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(0).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader1Inverse, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_1).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader2Inverse, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_2).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader3Inverse, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_3).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader4Inverse, shortHour);

                        shortHour = new TimeFormatter(context.getApplicationContext(), data.get(fct_hr_4).getTime() * 1000L, timezone).formatTime();
                        views.setTextViewText(R.id.txtWidgetHeader5Inverse, shortHour);

                    } catch (Exception e) {}

                    try {
                        // formatTemperature gets each hour's raw temperature and the unit setting.
                        // The label is appended just as for the current-temperature view.
                        views.setTextViewText(R.id.txtWidgetHeader1Desc, this.weatherIcons.formatTemperature(data.get(0).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader2Desc, this.weatherIcons.formatTemperature(data.get(fct_hr_1).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader3Desc, this.weatherIcons.formatTemperature(data.get(fct_hr_2).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader4Desc, this.weatherIcons.formatTemperature(data.get(fct_hr_3).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader5Desc, this.weatherIcons.formatTemperature(data.get(fct_hr_4).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader1DescInverse, this.weatherIcons.formatTemperature(data.get(0).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader2DescInverse, this.weatherIcons.formatTemperature(data.get(fct_hr_1).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader3DescInverse, this.weatherIcons.formatTemperature(data.get(fct_hr_2).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader4DescInverse, this.weatherIcons.formatTemperature(data.get(fct_hr_3).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                        views.setTextViewText(R.id.txtWidgetHeader5DescInverse, this.weatherIcons.formatTemperature(data.get(fct_hr_4).getTemperature(), this.cityStore.getTemperatureUnit()) + temperatureUnit);
                    } catch (Exception e) {}

                    // Same icon-set switch as the current icon, applied to the five chosen hour
                    // indices.
                    if (this.cityStore.getIconSet() == 1) {
                        image0 = this.weatherIcons.getAlternateIconResource(data.get(0).getIcon());
                    } else {
                        image0 = this.weatherIcons.getIconResource(data.get(0).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image1 = this.weatherIcons.getAlternateIconResource(data.get(fct_hr_1).getIcon());
                    } else {
                        image1 = this.weatherIcons.getIconResource(data.get(fct_hr_1).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image2 = this.weatherIcons.getAlternateIconResource(data.get(fct_hr_2).getIcon());
                    } else {
                        image2 = this.weatherIcons.getIconResource(data.get(fct_hr_2).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image3 = this.weatherIcons.getAlternateIconResource(data.get(fct_hr_3).getIcon());
                    } else {
                        image3 = this.weatherIcons.getIconResource(data.get(fct_hr_3).getIcon());
                    }

                    if (this.cityStore.getIconSet() == 1) {
                        image4 = this.weatherIcons.getAlternateIconResource(data.get(fct_hr_4).getIcon());
                    } else {
                        image4 = this.weatherIcons.getIconResource(data.get(fct_hr_4).getIcon());
                    }
                } catch (Exception e) {}

                // Visibility and image assignment follow the same pattern as updateDailyForecast,
                // so the shown twin depends only on the icon set.
                if (this.cityStore.getIconSet() == 1) {
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct2, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct2Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct3, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct3Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct4, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct4Inverse, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct5, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct5Inverse, View.GONE);

                    views.setImageViewResource(R.id.imgWidgetWeatherFct1, image0);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct2, image1);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct3, image2);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct4, image3);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct5, image4);
                } else {
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct1, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct2Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct2, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct3Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct3, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct4Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct4, View.GONE);

                    views.setViewVisibility(R.id.imgWidgetWeatherFct5Inverse, View.VISIBLE);
                    views.setViewVisibility(R.id.imgWidgetWeatherFct5, View.GONE);

                    views.setImageViewResource(R.id.imgWidgetWeatherFct1Inverse, image0);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct2Inverse, image1);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct3Inverse, image2);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct4Inverse, image3);
                    views.setImageViewResource(R.id.imgWidgetWeatherFct5Inverse, image4);
                }


            } catch (Exception e) {}
        }
    }

    /**
     * Fills the five slots with one column per day, days 0 to 4. Each column gets the weekday
     * label, plus an icon from getMoonPhaseIcon and a getIllumination value with a percent sign,
     * both from a SettingsStore built for that day's Calendar. Only the plain image views are
     * shown here, whatever the icon set. Everything sits in one try, and all five Calendars are
     * built before any label is written. With fewer than five days, this method writes nothing.
     */
    public final void updateDayColumns(Context context, RemoteViews views, int pageIndex, TimeZone timezone) {
        if (SettingsStore.getInstance().cityWeathers.get(pageIndex).getDailyWeather().getData().size() > 0) {
            List<DayWeather> forecast = SettingsStore.getInstance().cityWeathers.get(pageIndex).getDailyWeather().getData();

            try {
                // Calendar for each day
                Context dayContext0 = context.getApplicationContext();
                // Day timestamps are seconds; the ×1000 below turns them into milliseconds for
                // Calendar.
                long dayTime0 = forecast.get(0).getTime();
                SharedPreferences dayPrefs0 = PreferenceManager.getDefaultSharedPreferences(dayContext0);
                dayContext0.getSharedPreferences("app_preference", 0);
                new SettingsStore(dayContext0, 9);
                dayPrefs0.getBoolean("use_24_hrs_format", false);
                dayPrefs0.getBoolean("remove_leading_zero", true);
                Calendar dayCalendar0 = Calendar.getInstance(Locale.getDefault());
                // As in the daily path, the instant is set first and then the zone, so the weekday
                // below is the one in the chosen zone.
                dayCalendar0.setTimeInMillis(dayTime0 * 1000L);
                dayCalendar0.setTimeZone(timezone);
                // Each day keeps the default locale captured here for its weekday name below.
                Locale locale0 = Locale.getDefault();

                Context dayContext1 = context.getApplicationContext();
                long dayTime1 = forecast.get(1).getTime();
                SharedPreferences dayPrefs1 = PreferenceManager.getDefaultSharedPreferences(dayContext1);
                dayContext1.getSharedPreferences("app_preference", 0);
                new SettingsStore(dayContext1, 9);
                dayPrefs1.getBoolean("use_24_hrs_format", false);
                dayPrefs1.getBoolean("remove_leading_zero", true);
                Calendar dayCalendar1 = Calendar.getInstance(Locale.getDefault());
                dayCalendar1.setTimeInMillis(dayTime1 * 1000L);
                dayCalendar1.setTimeZone(timezone);
                Locale locale1 = Locale.getDefault();

                Context dayContext2 = context.getApplicationContext();
                long dayTime2 = forecast.get(2).getTime();
                SharedPreferences dayPrefs2 = PreferenceManager.getDefaultSharedPreferences(dayContext2);
                dayContext2.getSharedPreferences("app_preference", 0);
                new SettingsStore(dayContext2, 9);
                dayPrefs2.getBoolean("use_24_hrs_format", false);
                dayPrefs2.getBoolean("remove_leading_zero", true);
                Calendar dayCalendar2 = Calendar.getInstance(Locale.getDefault());
                dayCalendar2.setTimeInMillis(dayTime2 * 1000L);
                dayCalendar2.setTimeZone(timezone);
                Locale locale2 = Locale.getDefault();

                Context dayContext3 = context.getApplicationContext();
                long dayTime3 = forecast.get(3).getTime();
                SharedPreferences dayPrefs3 = PreferenceManager.getDefaultSharedPreferences(dayContext3);
                dayContext3.getSharedPreferences("app_preference", 0);
                new SettingsStore(dayContext3, 9);
                dayPrefs3.getBoolean("use_24_hrs_format", false);
                dayPrefs3.getBoolean("remove_leading_zero", true);
                Calendar dayCalendar3 = Calendar.getInstance(Locale.getDefault());
                dayCalendar3.setTimeInMillis(dayTime3 * 1000L);
                dayCalendar3.setTimeZone(timezone);
                Locale locale3 = Locale.getDefault();

                Context dayContext4 = context.getApplicationContext();
                long dayTime4 = forecast.get(4).getTime();
                SharedPreferences dayPrefs4 = PreferenceManager.getDefaultSharedPreferences(dayContext4);
                dayContext4.getSharedPreferences("app_preference", 0);
                new SettingsStore(dayContext4, 9);
                dayPrefs4.getBoolean("use_24_hrs_format", false);
                dayPrefs4.getBoolean("remove_leading_zero", true);
                Calendar dayCalendar4 = Calendar.getInstance(Locale.getDefault());
                dayCalendar4.setTimeInMillis(dayTime4 * 1000L);
                dayCalendar4.setTimeZone(timezone);
                Locale locale4 = Locale.getDefault();

                // Display day for each day
                views.setTextViewText(R.id.txtWidgetHeader1, dayCalendar0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale0).toUpperCase());
                // Weekday labels use the captured locales and go to both plain and Inverse
                // headers.
                views.setTextViewText(R.id.txtWidgetHeader2, dayCalendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale1).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader3, dayCalendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale2).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader4, dayCalendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale3).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader5, dayCalendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale4).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader1Inverse, dayCalendar0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale0).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader2Inverse, dayCalendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale1).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader3Inverse, dayCalendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale2).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader4Inverse, dayCalendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale3).toUpperCase());
                views.setTextViewText(R.id.txtWidgetHeader5Inverse, dayCalendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale4).toUpperCase());

                // Display image and percentage for each day
                SettingsStore dayHelper0 = new SettingsStore(context.getApplicationContext(), dayCalendar0);
                // The per-day SettingsStore is built from that day's Calendar, so its icon and
                // value follow that day's instant in the chosen zone.
                int dayImage0 = dayHelper0.getMoonPhaseIcon();
                // The text is the string form of getIllumination followed by "%", written to both
                // the plain and the Inverse desc view.
                String chanceOfRain0 = dayHelper0.getIllumination() + "%";
                views.setTextViewText(R.id.txtWidgetHeader1Desc, chanceOfRain0);
                views.setTextViewText(R.id.txtWidgetHeader1DescInverse, chanceOfRain0);
                views.setViewVisibility(R.id.imgWidgetWeatherFct1, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetWeatherFct1Inverse, View.GONE);
                views.setImageViewResource(R.id.imgWidgetWeatherFct1, dayImage0);
                // Padding of 12 dp on every side shrinks the icon inside its view, and dpToPx
                // converts for the screen density. The daily and hourly paths set no padding on
                // these views.
                views.setViewPadding(R.id.imgWidgetWeatherFct1, WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12));

                SettingsStore dayHelper1 = new SettingsStore(context.getApplicationContext(), dayCalendar1);
                int dayImage1 = dayHelper1.getMoonPhaseIcon();
                String chanceOfRain1 = dayHelper1.getIllumination() + "%";
                views.setTextViewText(R.id.txtWidgetHeader2Desc, chanceOfRain1);
                views.setTextViewText(R.id.txtWidgetHeader2DescInverse, chanceOfRain1);
                views.setViewVisibility(R.id.imgWidgetWeatherFct2, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetWeatherFct2Inverse, View.GONE);
                views.setImageViewResource(R.id.imgWidgetWeatherFct2, dayImage1);
                views.setViewPadding(R.id.imgWidgetWeatherFct2, WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12));

                SettingsStore dayHelper2 = new SettingsStore(context.getApplicationContext(), dayCalendar2);
                int dayImage2 = dayHelper2.getMoonPhaseIcon();
                String chanceOfRain2 = dayHelper2.getIllumination() + "%";
                views.setTextViewText(R.id.txtWidgetHeader3Desc, chanceOfRain2);
                views.setTextViewText(R.id.txtWidgetHeader3DescInverse, chanceOfRain2);
                views.setViewVisibility(R.id.imgWidgetWeatherFct3, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetWeatherFct3Inverse, View.GONE);
                views.setImageViewResource(R.id.imgWidgetWeatherFct3, dayImage2);
                views.setViewPadding(R.id.imgWidgetWeatherFct3, WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12));

                SettingsStore dayHelper3 = new SettingsStore(context.getApplicationContext(), dayCalendar3);
                int dayImage3 = dayHelper3.getMoonPhaseIcon();
                String chanceOfRain3 = dayHelper3.getIllumination() + "%";
                views.setTextViewText(R.id.txtWidgetHeader4Desc, chanceOfRain3);
                views.setTextViewText(R.id.txtWidgetHeader4DescInverse, chanceOfRain3);
                views.setViewVisibility(R.id.imgWidgetWeatherFct4, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetWeatherFct4Inverse, View.GONE);
                views.setImageViewResource(R.id.imgWidgetWeatherFct4, dayImage3);
                views.setViewPadding(R.id.imgWidgetWeatherFct4, WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12));


                SettingsStore dayHelper4 = new SettingsStore(context.getApplicationContext(), dayCalendar4);
                int dayImage4 = dayHelper4.getMoonPhaseIcon();
                String chanceOfRain4 = dayHelper4.getIllumination() + "%";
                views.setTextViewText(R.id.txtWidgetHeader5Desc, chanceOfRain4);
                views.setTextViewText(R.id.txtWidgetHeader5DescInverse, chanceOfRain4);
                views.setViewVisibility(R.id.imgWidgetWeatherFct5, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetWeatherFct5Inverse, View.GONE);
                views.setImageViewResource(R.id.imgWidgetWeatherFct5, dayImage4);
                views.setViewPadding(R.id.imgWidgetWeatherFct5, WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12), WeatherUtils.dpToPx(12));
            } catch (Exception e) {}
        }
    }

    /**
     * Entry point for every broadcast this provider receives. It lets AppWidgetProvider dispatch
     * the standard callbacks, makes sure the helpers and the view model exist, then reacts to
     * three groups of actions: refresh triggers, the app's WAKEUP action, and ROTATE_CITY from a
     * header tap.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive dispatches the standard widget actions to onUpdate,
        // onDeleted and the other callbacks before the custom handling below.
        super.onReceive(context, intent);

        Context appContext = context.getApplicationContext();
        // initHelpers must come before the handler posts below, since handler is created there.
        this.initHelpers(appContext.getApplicationContext());

        // Initialize ViewModel
        if (this.viewModel == null) {
            // Use ViewModel Factory
            ViewModelProvider.AndroidViewModelFactory viewModelFactory =
                    ViewModelProvider.AndroidViewModelFactory.getInstance(
                            (Application) appContext.getApplicationContext());
            // Init ViewModel
            this.viewModel = viewModelFactory.create(RefreshViewModel.class);
        }

        // Set result listener
        if (this.viewModel.listener == null) {
            // The factory's create call makes a new RefreshViewModel directly, not held by any
            // ViewModelStore, so it lives as long as this field. This provider becomes its
            // listener only when none is set, so an existing listener is not replaced.
            this.viewModel.listener = this;
        }

        // Widget update requests, a clock change and the user unlocking the device all queue the
        // same updater with argument 0. The work runs later on the handler's thread, not inside
        // this call.
        if (intent.getAction() != null && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                || intent.getAction().equals(Intent.ACTION_USER_PRESENT))) {

            // The updater gets this provider and the original context rather than the application
            // context.
            this.handler.post(new Widget4x2FctCalUpdater(this, context, 0));
        }

        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            // The app's own WAKEUP action queues the updater with argument 1 instead.
            this.handler.post(new Widget4x2FctCalUpdater(this, context, 1));
        }

        // Rotation advances only the tapped widget's page. A broadcast without the widget-id extra
        // is ignored.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY")) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                // On a miss this returns a probe entry on page 0, so the rotation below moves it
                // to page 1 when there is more than one city.
                CityEntry widgetCity = this.findCityForWidget(appWidgetId);
                if (widgetCity != null) {
                    int target = widgetCity.getPageIndex();
                    // Wraps past the last city. With three cities, page 0 goes to 1, 1 goes to 2
                    // and 2 goes back to 0. A stale page past the end, such as 5, also becomes 0.
                    target = (target < SettingsStore.getInstance().cityWeathers.size() - 1) ? (target + 1) : DEFAULT_PAGE;
                    widgetCity.setPageIndex(target);
                    // The new page is saved and the cache cleared asynchronously. This method does
                    // not redraw the widget itself.
                    this.viewModel.saveLocationAsync(widgetCity);
                    this.viewModel.clearCacheAsync();

                }
            }
        }
    }

}
