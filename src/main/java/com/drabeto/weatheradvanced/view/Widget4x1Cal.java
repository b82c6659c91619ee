/*
 * Draws an app widget that shows the current weather of one saved city and up to two calendar
 * events from the coming week, and handles the broadcasts that drive it. onReceive lazily builds
 * the helpers and the view model, posts update tasks for system update, time-change, unlock and
 * wake-up broadcasts, and moves a widget to its next city on the rotate action. updateWidgets
 * reads display settings, then for each widget id finds its city entry through getCity, fills the
 * weather, date and event views, and wires tap targets before pushing the views. City entries sit
 * in the shared SettingsStore singleton's widgetEntries list, which onResult replaces and getCity
 * binary-searches.
 */
package com.drabeto.weatheradvanced.view;

import app.runnables.TaskRunner;

import app.store.BitmapHelper;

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
import android.net.Uri;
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
import weather.TimeFormatter;

import calendar.CalendarEvent;
import app.widget.CityEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.CityWeather;

import app.weather.ui.Widget4x1CalUpdateTask;

public class Widget4x1Cal extends AppWidgetProvider implements ResultCallback {
    public static final int defaultIndex = 0;
    /**
     * Display preferences read on every update; set lazily by initDependencies, so it stays null
     * until that method has run.
     */
    public SettingsStore weatherData;
    public BitmapHelper dataCache;
    public weather.CalendarHelper eventFormatter;
    /**
     * A second SettingsStore, built with a different argument, used only to map icon names to
     * drawable resources.
     */
    public SettingsStore weatherStore;
    public ResourceHelper stringResolver;
    public Handler handler;
    /**
     * Created in onReceive, not in initDependencies, so getCity cannot reach it on a path that
     * skips onReceive; any exception that causes there makes getCity return null.
     */
    public RefreshViewModel viewModel;
    public weather.CalendarHelper timeFormatter;
    /**
     * Holds the first context passed to initDependencies; both callers pass the application
     * context, and TimeFormatter uses it.
     */
    public Context context;

    /**
     * Called when a write completes; clears the view model's cache asynchronously.
     */
    @Override
    public final void onWriteComplete() {
        viewModel.clearCacheAsync();
    }

    /**
     * Finds every widget id bound to this provider and redraws them all; returns early when none
     * are placed, and logs any failure instead of throwing.
     */
    public final void updateAllWidgets(Context context) {
        try {
            ComponentName componentName = new ComponentName(context, Widget4x1Cal.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            if (appWidgetIds.length == 0) return;
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }

    /**
     * The whole RemoteViews is built once and shared by every id in the array, so a view set while
     * handling one widget keeps that value for the next widget unless it is set again. Colours and
     * background depend only on settings, so they are applied before the loop.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] array) {
        initDependencies(context.getApplicationContext());
        int i = weatherData.getWidgetTextColor();
        // With shadows off the secondary colour is 0, a fully transparent colour int, so the
        // transparent-layout text views become invisible.
        int i2 = weatherData.isTextShadowEnabled() ? weatherData.getTextShadowColor() : 0;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_v22);
        remoteViews.setInt(R.id.app_widget4x1_big_layout, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        // Each style sets the main background, the visibility of two overlay views and the
        // calendar card background; a style outside 0 to 5 matches no case and leaves the layout's
        // defaults. Style 4 alone sets a plain colour from settings, and style 5 clears every
        // background.
        switch (weatherData.getWidgetBackgroundStyle()) {
            case 0:
                remoteViews.setInt(R.id.app_widget4x1_big_layout, "setBackgroundResource", R.drawable.widget_card_bg);
                remoteViews.setViewVisibility(R.id.app_widget2x2_inccuracy_image, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.app_widget4x1_transparent_big_layout, View.GONE);
                remoteViews.setInt(R.id.app_night_day_cal_card_layout, "setBackgroundResource", 0);
                break;
            case 1:
                remoteViews.setInt(R.id.app_widget4x1_big_layout, "setBackgroundResource", R.drawable.widget_card_bg);
                remoteViews.setViewVisibility(R.id.app_widget2x2_inccuracy_image, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.app_widget4x1_transparent_big_layout, View.GONE);
                remoteViews.setInt(R.id.app_night_day_cal_card_layout, "setBackgroundResource", 0);
                break;
            case 2:
                remoteViews.setInt(R.id.app_widget4x1_big_layout, "setBackgroundResource", R.drawable.widget_card_bg_without_cal);
                remoteViews.setViewVisibility(R.id.app_widget2x2_inccuracy_image, View.GONE);
                remoteViews.setViewVisibility(R.id.app_widget4x1_transparent_big_layout, View.GONE);
                remoteViews.setInt(R.id.app_night_day_cal_card_layout, "setBackgroundResource", R.drawable.calendar_card_bg);
                break;
            case 3:
                remoteViews.setInt(R.id.app_widget4x1_big_layout, "setBackgroundResource", R.drawable.widget_card_bg);
                remoteViews.setViewVisibility(R.id.app_widget2x2_inccuracy_image, View.GONE);
                remoteViews.setViewVisibility(R.id.app_widget4x1_transparent_big_layout, View.VISIBLE);
                remoteViews.setInt(R.id.app_night_day_cal_card_layout, "setBackgroundResource", R.drawable.transparent_calendar_card_bg);
                break;
            case 4:
                remoteViews.setViewVisibility(R.id.app_widget2x2_inccuracy_image, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.app_widget4x1_transparent_big_layout, View.GONE);
                remoteViews.setInt(R.id.app_night_day_cal_card_layout, "setBackgroundResource", 0);
                remoteViews.setInt(R.id.app_widget4x1_big_layout, "setBackgroundColor", weatherData.getWidgetBackgroundColor());
                break;
            case 5:
                remoteViews.setInt(R.id.app_widget4x1_big_layout, "setBackgroundResource", 0);
                remoteViews.setViewVisibility(R.id.app_widget2x2_inccuracy_image, View.GONE);
                remoteViews.setViewVisibility(R.id.app_widget4x1_transparent_big_layout, View.GONE);
                remoteViews.setInt(R.id.app_night_day_cal_card_layout, "setBackgroundResource", 0);
                break;
        }

        // The primary colour goes to the normal text views, including the numeric ids that the
        // event code below fills on the normal layout.
        remoteViews.setTextColor(R.id.app_widget4x1_big_city_name, i);
        remoteViews.setTextColor(R.id.app_widget4x1_big_weather, i);
        remoteViews.setTextColor(R.id.app_widget4x1_big_current_date, i);
        remoteViews.setTextColor(R.id.app_widget4x1_big_current_temp, i);
        remoteViews.setTextColor(2131297079, i);
        remoteViews.setTextColor(2131297085, i);
        remoteViews.setTextColor(2131297081, i);
        remoteViews.setTextColor(2131297088, i);
        remoteViews.setTextColor(2131297094, i);
        remoteViews.setTextColor(2131297090, i);

        // The secondary colour goes to the copies of the same texts on the transparent layout,
        // which each text update below writes in pairs.
        remoteViews.setTextColor(R.id.app_widget4x1_transparent_big_weather, i2);
        remoteViews.setTextColor(R.id.app_widget4x1_transparent_big_current_date, i2);
        remoteViews.setTextColor(R.id.app_widget4x1_transparent_big_current_temp, i2);
        remoteViews.setTextColor(2131297084, i2);
        remoteViews.setTextColor(2131297087, i2);
        remoteViews.setTextColor(2131297083, i2);
        remoteViews.setTextColor(2131297093, i2);
        remoteViews.setTextColor(2131297096, i2);
        remoteViews.setTextColor(2131297092, i2);
        // Declared outside the loop: when the city-timezone option is off, the device zone is
        // used; when it is on, a widget whose city lookup is skipped inherits the zone of the
        // previous widget.
        TimeZone timeZone = TimeZone.getDefault();
        // Also outside the loop, so a widget that skips the city block still passes the previous
        // widget's page index (or 0) to the tap intent below.
        int n = 0;
        for (int appWidgetId : array) {
            // Breaking out of this labelled block skips only the weather and event fields; the tap
            // intents and the final updateAppWidget still run for the widget.
            updateCity:
            {
                // With no saved cities nothing is filled in, and the widget gets only its tap
                // targets.
                if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                    try {
                        CityEntry city = getCity(appWidgetId);
                        if (city == null) break updateCity;
                        n = city.getPageIndex();
                        // A stored page index past the end of the city list falls back to the
                        // first city; for example index 3 with two cities becomes 0.
                        if (n >= SettingsStore.getInstance().cityWeathers.size()) n = 0;
                        if (weatherData.isUseCityTimeZone()) {
                            timeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(n).getTimezone());
                        }
                        // Formats the current time in the chosen zone; the date pattern from
                        // settings is prefixed to the time with a single space.
                        TimeFormatter clock = new TimeFormatter(this.context, new Date().getTime(), timeZone);
                        String s = clock.formatTime();
                        if (!weatherData.isShowAmPm()) {
                            s = clock.formatTimeWithoutAmPm();
                        }
                        String string = clock.formatPattern(weatherData.getDateFormat()) + " " + s;
                        remoteViews.setTextViewText(R.id.app_widget4x1_big_current_date, string);
                        remoteViews.setTextViewText(R.id.app_widget4x1_transparent_big_current_date, string);
                        if (!weatherData.isShowFullCityName()) {
                            remoteViews.setTextViewText(R.id.app_widget4x1_big_city_name, SettingsStore.getInstance().cityWeathers.get(n).getLocationName());
                        } else {
                            remoteViews.setTextViewText(R.id.app_widget4x1_big_city_name, SettingsStore.getInstance().cityWeathers.get(n).getLocationAddress());
                        }
                        String language = SettingsStore.getInstance().cityWeathers.get(n).getCurrentWeather().getSummary();
                        // When the device language differs from the language the city's data was
                        // fetched in, the fetched summary is replaced by a string resource looked
                        // up by the icon name.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(n).getServiceLang())) {
                            language = stringResolver.getStringByName(SettingsStore.getInstance().cityWeathers.get(n).getCurrentWeather().getIcon());
                        }
                        remoteViews.setTextViewText(R.id.app_widget4x1_big_weather, language);
                        remoteViews.setTextViewText(R.id.app_widget4x1_transparent_big_weather, language);
                        String icon = SettingsStore.getInstance().cityWeathers.get(n).getCurrentWeather().getIcon();
                        CityWeather cityWeather = SettingsStore.getInstance().cityWeathers.get(n);
                        // Picks day or night art from the chosen zone rather than the icon as
                        // stored: an icon name containing "night" becomes the "day" variant when
                        // the check is true, and the reverse when it is false. A null icon is left
                        // as is.
                        boolean isDaytime = weather.CalendarHelper.isActiveNow(cityWeather, timeZone);
                        if (icon != null) {
                            if (isDaytime) {
                                icon = icon.replace("night", "day");
                            } else {
                                icon = icon.replace("day", "night");
                            }
                        }
                        // Icon set 1 uses the alternate drawable mapping in the big image view;
                        // every other value uses the default mapping in the small one. Exactly one
                        // of the two views is visible afterwards.
                        if (weatherData.getIconSet() == 1) {
                            remoteViews.setImageViewResource(R.id.condition_icon_big, weatherStore.getAlternateIconResource(icon));
                            remoteViews.setViewVisibility(R.id.condition_icon_small, View.GONE);
                            remoteViews.setViewVisibility(R.id.condition_icon_big, View.VISIBLE);
                        } else {
                            remoteViews.setImageViewResource(R.id.condition_icon_small, weatherStore.getIconResource(icon));
                            remoteViews.setViewVisibility(R.id.condition_icon_small, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.condition_icon_big, View.GONE);
                        }
                        // The unit suffix comes from resolving the stored unit value against the
                        // two temperature-unit arrays; it is appended directly after the formatted
                        // number with no space.
                        String localizedString = stringResolver.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(weatherData.getTemperatureUnit()));
                        StringBuilder sb = new StringBuilder();
                        double temperature = SettingsStore.getInstance().cityWeathers.get(n).getCurrentWeather().getTemperature();
                        int unitType = weatherData.getTemperatureUnit();
                        String temperatureText = sb.append(SettingsStore.formatTemperature(temperature, unitType)).append(localizedString).toString();
                        remoteViews.setTextViewText(R.id.app_widget4x1_big_current_temp, temperatureText);
                        remoteViews.setTextViewText(R.id.app_widget4x1_transparent_big_current_temp, temperatureText);
                        // Events of the coming seven days
                        ArrayList<CalendarEvent> calendarEvents = timeFormatter.getCalendarEvents(new Date().getTime(), new Date().getTime() + 7 * 86400000L);
                        // Only the first two events of the returned list are shown; any later ones
                        // are ignored.
                        if (calendarEvents.size() > 0) {
                            String description = calendarEvents.get(0).location;
                            // A null event location is shown as an empty string.
                            if (description == null) description = "";
                            remoteViews.setTextViewText(2131297079, calendarEvents.get(0).title);
                            remoteViews.setTextViewText(2131297084, calendarEvents.get(0).title);

                            remoteViews.setTextViewText(2131297081, description);
                            remoteViews.setTextViewText(2131297083, description);

                            // A non-zero all-day flag makes the formatter use its all-day form;
                            // the same text goes to the normal and transparent views.
                            if (calendarEvents.get(0).allDay != 0) {
                                remoteViews.setTextViewText(2131297085, eventFormatter.formatEventTime(calendarEvents.get(0).begin, calendarEvents.get(0).end, true));
                                remoteViews.setTextViewText(2131297087, eventFormatter.formatEventTime(calendarEvents.get(0).begin, calendarEvents.get(0).end, true));
                            } else {
                                remoteViews.setTextViewText(2131297085, eventFormatter.formatEventTime(calendarEvents.get(0).begin, calendarEvents.get(0).end, false));
                                remoteViews.setTextViewText(2131297087, eventFormatter.formatEventTime(calendarEvents.get(0).begin, calendarEvents.get(0).end, false));
                            }
                            // Tapping the first-event area opens that event through its
                            // calendar-provider URI, for example the events content URI followed
                            // by "/42" for id 42. Request code 0 is shared with the second event's
                            // intent, but their data URIs differ, so the two PendingIntents stay
                            // distinct.
                            Intent intent0 = new Intent("android.intent.action.VIEW");
                            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
                            android.net.Uri.Builder buildUpon = eventsUri.buildUpon();
                            ContentUris.appendId(buildUpon, calendarEvents.get(0).id);
                            intent0.setData(buildUpon.build());
                            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            remoteViews.setOnClickPendingIntent(2131297077, PendingIntent.getActivity(context, 0, intent0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));


                            // With one event only, the second-event texts are blanked and both the
                            // calendar-view and card click handlers are cleared.
                            if (calendarEvents.size() > 1) {
                                String description2 = calendarEvents.get(1).location;
                                if (description2 == null) description2 = "";
                                remoteViews.setTextViewText(2131297088, calendarEvents.get(1).title);
                                remoteViews.setTextViewText(2131297093, calendarEvents.get(1).title);
                                remoteViews.setTextViewText(2131297090, description2);
                                remoteViews.setTextViewText(2131297092, description2);
                                if (calendarEvents.get(1).allDay == 0) {
                                    remoteViews.setTextViewText(2131297094, eventFormatter.formatEventTime(calendarEvents.get(1).begin, calendarEvents.get(1).end, false));
                                    // The second event's time text is also kept in the local
                                    // variable so it can be written to the transparent view below.
                                    description = eventFormatter.formatEventTime(calendarEvents.get(1).begin, calendarEvents.get(1).end, false);
                                } else {
                                    remoteViews.setTextViewText(2131297094, eventFormatter.formatEventTime(calendarEvents.get(1).begin, calendarEvents.get(1).end, true));
                                    description = eventFormatter.formatEventTime(calendarEvents.get(1).begin, calendarEvents.get(1).end, true);
                                }
                                remoteViews.setTextViewText(2131297096, description);
                                Intent intent1 = new Intent("android.intent.action.VIEW");
                                android.net.Uri.Builder buildUpon2 = eventsUri.buildUpon();
                                ContentUris.appendId(buildUpon2, calendarEvents.get(1).id);
                                intent1.setData(buildUpon2.build());
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                remoteViews.setOnClickPendingIntent(R.id.app_calendar_view_layout, PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                            } else {
                                remoteViews.setTextViewText(2131297088, "");
                                remoteViews.setTextViewText(2131297093, "");
                                remoteViews.setTextViewText(2131297090, "");
                                remoteViews.setTextViewText(2131297092, "");
                                remoteViews.setTextViewText(2131297094, "");
                                remoteViews.setTextViewText(2131297096, "");
                                remoteViews.setOnClickPendingIntent(R.id.app_calendar_view_layout, null);
                                // This null is replaced after the block, because the card's tap
                                // intent is set again for every widget.
                                remoteViews.setOnClickPendingIntent(R.id.app_night_day_cal_card_layout, null);
                            }
                        } else {
                            remoteViews.setTextViewText(2131297079, "");
                            remoteViews.setTextViewText(2131297084, "");
                            remoteViews.setTextViewText(2131297081, stringResolver.getString2(R.string.no_event_scheduled_text));
                            remoteViews.setTextViewText(2131297083, stringResolver.getString2(R.string.no_event_scheduled_text));
                            remoteViews.setTextViewText(2131297085, "");
                            remoteViews.setTextViewText(2131297087, "");
                            remoteViews.setTextViewText(2131297088, "");
                            remoteViews.setTextViewText(2131297093, "");
                            remoteViews.setTextViewText(2131297090, "");
                            remoteViews.setTextViewText(2131297092, "");
                            remoteViews.setTextViewText(2131297094, "");
                            remoteViews.setTextViewText(2131297096, "");
                            // Without a stored calendar app, pick the first one found
                            if (weatherData.getCalendarAppPackage().equals("") || weatherData.getCalendarAppClass().equals("")) {
                                String[][] calendarApps = WeatherUtils.findCalendarApp(context, weatherData);
                                if (calendarApps != null) {
                                    weatherData.setCalendarAppPackage(calendarApps[0][1]);
                                    weatherData.setCalendarAppClass(calendarApps[0][2]);
                                }
                            }
                            // Tapping the event area with no events launches the calendar app as a
                            // launcher entry, under request code 101 so it does not collide with
                            // the event-view intents.
                            Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
                            ComponentName component = new ComponentName(weatherData.getCalendarAppPackage(), weatherData.getCalendarAppClass());
                            Intent calendar_app = launcherIntent.setComponent(component);
                            PendingIntent activity = PendingIntent.getActivity(context, 101, calendar_app, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteViews.setOnClickPendingIntent(2131297077, activity);
                            remoteViews.setOnClickPendingIntent(R.id.app_calendar_view_layout, activity);
                        }
                    } catch (Exception e2) {
                        Log.e("devex_Widget_Update", "", e2);
                    }
                }
            }


            try {
                // Tapping the card opens the splash screen at this widget's page index. The widget
                // id is the request code, because extras alone would not keep the PendingIntents
                // of different widgets apart.
                Intent mainActivity = new Intent();
                mainActivity.setPackage("com.drabeto.weatheradvanced");
                mainActivity.setClass(context, Splash.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainActivity.putExtra("PageIndex", n);
                PendingIntent activity2 = PendingIntent.getActivity(context, appWidgetId, mainActivity, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.app_night_day_cal_card_layout, activity2);
                // The rotate intent is a broadcast back to this provider carrying the widget id;
                // onReceive uses it to move that widget to its next city.
                Intent changeCity = new Intent();
                changeCity.setPackage("com.drabeto.weatheradvanced");
                changeCity.setClass(context, Widget4x1Cal.class);
                changeCity.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                changeCity.putExtra("appWidgetId", appWidgetId);
                PendingIntent broadcast = PendingIntent.getBroadcast(context, appWidgetId, changeCity, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // With exactly one city, tapping the city name opens the app like the card does;
                // otherwise it rotates cities.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    remoteViews.setOnClickPendingIntent(R.id.app_widget4x1_big_city_name, activity2);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.app_widget4x1_big_city_name, broadcast);
                }
            } catch (Exception e3) {
                Log.e("devex_Widget_Update", "", e3);
            }

            // Pushes the shared views for this widget even when filling them failed and was only
            // logged above.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Replaces the shared widget entries with the new list, then posts a task to the handler.
     * getCity binary-searches this list, so it must arrive sorted in the same order as the
     * comparator used there.
     */
    @Override
    public final void onResult(List entries) {
        SettingsStore.getInstance().widgetEntries.clear();
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(entries);
        handler.post(new TaskRunner(this, 16));
    }

    /**
     * Returns the stored entry whose widget id matches; the binary search relies on widgetEntries
     * being sorted by the comparator built with 4. On a miss it returns a new entry at page 0 and
     * asks the view model to load it asynchronously, so the first draw of an unknown widget uses
     * the first city. Any exception is logged and gives null, which callers treat as skip.
     */
    public final CityEntry getCity(int n) {
        try {
            CityEntry searchKey = new CityEntry(0);
            searchKey.setWidgetId(n);
            int binarySearch = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, searchKey, new SortComparator(4));
            if (binarySearch >= 0 && binarySearch < SettingsStore.getInstance().widgetEntries.size()) {
                return SettingsStore.getInstance().widgetEntries.get(binarySearch);
            }
            searchKey.setPageIndex(0);
            viewModel.loadLocationAsync(searchKey);
            return searchKey;
        } catch (Exception e) {
            Log.e("devex_Widget_Update", "", e);
            return null;
        }
    }

    /**
     * Creates each helper only when its field is still null, so repeated calls are cheap and keep
     * the first instances. The handler is built on the calling thread's looper; when called from
     * onReceive, that is the main thread.
     */
    public final void initDependencies(Context context) {
        if (weatherData == null) {
            weatherData = new SettingsStore(context, 9);
        }
        if (dataCache == null) {
            dataCache = new BitmapHelper(11);
        }
        if (eventFormatter == null) {
            eventFormatter = new weather.CalendarHelper(context, 1);
        }
        if (weatherStore == null) {
            weatherStore = new SettingsStore(context, 11);
        }
        if (stringResolver == null) {
            stringResolver = new ResourceHelper(context);
        }
        if (timeFormatter == null) {
            timeFormatter = new weather.CalendarHelper(context, 0);
        }
        if (this.context == null) {
            this.context = context;
        }
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * super.onReceive runs the standard widget callbacks first; the custom handling below then
     * runs for every action.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Context applicationContext = context.getApplicationContext();
        initDependencies(applicationContext.getApplicationContext());
        if (viewModel == null) {
            // The view model comes from the application-level factory, so the context must be the
            // Application; this provider registers as its listener only when no listener is set
            // yet.
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) applicationContext.getApplicationContext()).create(RefreshViewModel.class);
        }
        RefreshViewModel refreshViewModel = viewModel;
        if (refreshViewModel.listener == null) {
            refreshViewModel.listener = this;
        }
        // System update, time-change and unlock broadcasts each post an update task with mode 0;
        // the wake-up action posts one with mode 1.
        if (intent.getAction() != null && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT"))) {
            handler.post(new Widget4x1CalUpdateTask(this, context, 0));
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            handler.post(new Widget4x1CalUpdateTask(this, context, 1));
        }
        // Rotation needs the widget id extra; without it the broadcast is ignored.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra("appWidgetId")) {
            CityEntry city = getCity(intent.getIntExtra("appWidgetId", 0));
            if (city != null) {
                // Move to the next city, wrapping around after the last one
                int index = city.getPageIndex();
                // With three cities, index 1 becomes 2 and index 2 becomes 0; with one city the
                // index always stays 0.
                if (index < SettingsStore.getInstance().cityWeathers.size() - 1) {
                    index++;
                } else {
                    index = 0;
                }
                city.setPageIndex(index);
                // Saves the new page index asynchronously and clears the cache; this method does
                // not redraw the widget itself.
                viewModel.saveLocationAsync(city);
                viewModel.clearCacheAsync();
            }
        }
    }
}
