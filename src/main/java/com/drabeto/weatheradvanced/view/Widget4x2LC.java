/*
 * Renders a home-screen widget showing a clock, a date and the current weather for one saved city
 * per widget instance, built with RemoteViews. onReceive sets up helpers and a RefreshViewModel
 * whose listener is this provider. Update, time-change, unlock and wakeup broadcasts post an
 * update task on a Handler, and a rotate broadcast moves that widget to its next city page.
 * updateWidgets reads each widget's CityEntry from the shared widgetEntries list and its city from
 * cityWeathers, both held by the SettingsStore singleton. It then fills the views, attaches click
 * intents and pushes them. onResult replaces widgetEntries with a freshly loaded list. Bitmaps
 * drawn during an update are kept in fields and recycled once every widget has been pushed.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import app.runnables.TaskRunner;

import R.ResourceHelper;

import comparators.SortComparator;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.lifecycle.ViewModelProvider;

import com.drabeto.weatheradvanced.R;

import app.store.BitmapHelper;

import weather.WeatherUtils;
import weather.ResultCallback;
import weather.RefreshViewModel;
import weather.CalendarHelper;
import weather.TimeFormatter;
import weather.TypefaceCache;

import app.widget.CityEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.DayWeather;
import app.forecast.db.CityWeather;

import app.weather.ui.Widget4x2LCUpdateTask;

/**
 * Acts both as the broadcast receiver for the widget and as the ResultCallback that
 * RefreshViewModel reports to after loading or saving widget entries.
 */
public class Widget4x2LC extends AppWidgetProvider implements ResultCallback {

    /**
     * Page index used when a widget has no stored entry yet, or when its stored index points past
     * the end of cityWeathers.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Supplies the display settings read throughout an update, such as the background style, text
     * color, shadow, clock font and which rows to show. Also holds the remembered clock and
     * calendar app components.
     */
    public SettingsStore dataStore;
    /**
     * Resolves localized strings by resource id or by name. The weather description falls back to
     * it when the service language differs from the app language.
     */
    public ResourceHelper locationProvider;
    public BitmapHelper bitmapHelper;
    public CalendarHelper timeHelper;
    /**
     * Formats percentages, temperatures and wind speeds, and maps weather icon ids to drawable
     * resources.
     */
    public SettingsStore weatherStore;
    public Context appContext;
    /**
     * Created lazily in onReceive. findCityByWidgetId and the rotate branch use it for
     * asynchronous loads, saves and cache clears.
     */
    public RefreshViewModel viewModel;
    /**
     * These bitmap fields hold the images made during the last updateWidgets call, so that
     * recycleBitmaps can free them after the views are pushed.
     */
    public Bitmap dateBitmap;
    public Bitmap dayBitmap;
    public Bitmap timeBitmap;
    public Bitmap iconBitmap;
    public Bitmap rotatedBitmap;
    /**
     * Created without a Looper argument in initDependencies, so it posts to the looper of the
     * thread that first initialises this instance.
     */
    public Handler handler;

    /**
     * Paints the tape_ text views and max_min_temp in one color. updateWidgets passes the shadow
     * color here, which is 0 (fully transparent) when text shadows are off.
     */
    public static void setTextColors(RemoteViews remoteView, int color) {
        remoteView.setTextColor(R.id.max_min_temp,color);
        remoteView.setTextColor(R.id.tape_city_text,color);
        remoteView.setTextColor(R.id.tape_hum_text,color);
        remoteView.setTextColor(R.id.tape_temp_text,color);
        remoteView.setTextColor(R.id.tape_feels_text,color);
        remoteView.setTextColor(R.id.tape_des,color);
        remoteView.setTextColor(R.id.windt_text,color);
        remoteView.setTextColor(R.id.tape_rsm_text,color);
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions
    ) {
        // Redraws just the resized widget before delegating, so the new size gets freshly built
        // views.
        int[] appWidgetIds = new int[]{appWidgetId};
        updateWidgets(context, appWidgetManager, appWidgetIds);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // All helpers are built from the application context, so they don't hold on to the
        // short-lived receiver context.
        Context appContext = context.getApplicationContext();
        initDependencies(appContext.getApplicationContext());

        // Created once per receiver instance. Registering this as listener lets onResult and
        // onWriteComplete reach this provider.
        if (viewModel == null) {
            // The factory's create call builds a new instance rather than fetching one from a
            // ViewModelStore. Each receiver instance therefore has its own view model.
            viewModel = ViewModelProvider.AndroidViewModelFactory
                    .getInstance((Application)appContext.getApplicationContext())
                    .create(RefreshViewModel.class);
        }
        if (viewModel.listener == null) {
            viewModel.listener = this;
        }

        // The base class turns standard widget broadcasts into callbacks such as
        // onAppWidgetOptionsChanged. The work for update broadcasts is done by the posted tasks
        // below, not by onUpdate.
        super.onReceive(context, intent);

        if (
                intent.getAction() != null &&
                        (
                                intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                                        || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                                        || intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                        )
        ) {
            // Mode 0 covers system updates, clock changes and device unlock. The task receives
            // this provider so it can call back into it.
            handler.post(new Widget4x2LCUpdateTask(this,context, 0));
        }

        if (
                intent.getAction() != null &&
                        intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")
        ) {
            // The app's own wakeup broadcast posts the same task with mode 1.
            handler.post(new Widget4x2LCUpdateTask(this,context, 1));
        }

        // Sent by the country_text click intent built in updateWidgets. It carries the widget id
        // under the same extra key.
        if (
                intent.getAction() != null &&
                        intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY")
                        && intent.hasExtra("appWidgetId")
        ) {
            int id = intent.getIntExtra("appWidgetId", 0);
            CityEntry entry = findCityByWidgetId(id);

            if (entry != null) {
                int index = entry.getPageIndex();
                // Advances the page and wraps at the number of cities. With 3 cities, index 2
                // becomes 3 and then resets to 0. With no cities the index always stays 0.
                index++;
                if (index >= SettingsStore.getInstance().cityWeathers.size()) {
                    index = 0;
                }
                entry.setPageIndex(index);
                // The entry is saved asynchronously and the cache is cleared. When the write
                // finishes, onWriteComplete clears the cache again.
                viewModel.saveLocationAsync(entry);
                viewModel.clearCacheAsync();
            }
        }
    }

    @Override
    public final void onResult(List result) {
        ((ArrayList<CityEntry>) SettingsStore.getInstance().widgetEntries).clear();
        ((ArrayList<CityEntry>) SettingsStore.getInstance().widgetEntries).trimToSize();
        ((ArrayList<CityEntry>) SettingsStore.getInstance().widgetEntries).addAll(result);

        // Follow-up work goes through the handler, so it runs after this callback has returned, on
        // the handler's thread.
        handler.post(new TaskRunner(this,21));
    }

    @Override
    public final void onWriteComplete() {
        // Called after an entry write completes. Clears cached data so the next update reads the
        // saved page index.
        viewModel.clearCacheAsync();
    }

    /**
     * A single RemoteViews is built and reused for every id in appWidgetIds. The settings-wide
     * parts (background, alarm, the percentage row) are filled once. The city-specific parts are
     * overwritten per widget. When a widget's entry is null or its block throws, the views keep
     * the previous widget's city values.
     */
    public final void updateWidgets(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds
    ) {
        // Called again here because updateAllWidgets and onAppWidgetOptionsChanged can reach this
        // method without going through onReceive first.
        initDependencies(context.getApplicationContext());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_lc);
        // Mirrors the layout for right-to-left locales, following the device's default locale.
        remoteViews.setInt(R.id.main, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        // Styles 0 to 5 each choose a frame drawable or color, which ring overlay is shown and the
        // moon background. Any other value leaves the layout's defaults.
        switch (dataStore.getWidgetBackgroundStyle()) {
            case 0:
                remoteViews.setInt(R.id.main, "setBackgroundResource", R.drawable.widget_white_circle_frame);
                remoteViews.setViewVisibility(R.id.ring_frame, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ring_frame_accent, View.GONE);
                remoteViews.setInt(R.id.moon, "setBackgroundResource", 0);
                break;
            case 1:
                remoteViews.setInt(R.id.main, "setBackgroundResource", R.drawable.widget_white_circle_frame);
                remoteViews.setViewVisibility(R.id.ring_frame, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ring_frame_accent, View.GONE);
                remoteViews.setInt(R.id.moon, "setBackgroundResource", 0);
                break;
            case 2:
                remoteViews.setInt(R.id.main, "setBackgroundResource", R.drawable.widget_black_circle_frame);
                remoteViews.setViewVisibility(R.id.ring_frame, View.GONE);
                remoteViews.setViewVisibility(R.id.ring_frame_accent, View.GONE);
                remoteViews.setInt(R.id.moon, "setBackgroundResource", R.drawable.moon_grey_bg);
                break;
            case 3:
                remoteViews.setInt(R.id.main, "setBackgroundResource", R.drawable.widget_white_circle_frame);
                remoteViews.setViewVisibility(R.id.ring_frame, View.GONE);
                remoteViews.setViewVisibility(R.id.ring_frame_accent, View.VISIBLE);
                remoteViews.setInt(R.id.moon, "setBackgroundResource", R.drawable.moon_blue_bg);
                break;
            case 4:
                // Style 4 is the only one that paints a user-chosen color instead of a drawable.
                remoteViews.setInt(R.id.main, "setBackgroundColor", dataStore.getWidgetBackgroundColor());
                remoteViews.setViewVisibility(R.id.ring_frame, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ring_frame_accent, View.GONE);
                remoteViews.setInt(R.id.moon, "setBackgroundResource", 0);
                break;
            case 5:
                remoteViews.setInt(R.id.main, "setBackgroundResource", 0);
                remoteViews.setViewVisibility(R.id.ring_frame, View.GONE);
                remoteViews.setViewVisibility(R.id.ring_frame_accent, View.GONE);
                remoteViews.setInt(R.id.moon, "setBackgroundResource", 0);
                break;
        }

        // Looks up a clock app only while either stored part is empty. The first row's columns 1
        // and 2 become package and class. A null result leaves both empty, so the lookup runs
        // again on the next update.
        if (dataStore.getClockAppPackage().equals("") || dataStore.getClockAppClass().equals("")) {
            String clock[][] = WeatherUtils.findClockApp(context, dataStore);
            if (clock != null) {
                dataStore.setClockAppPackage(clock[0][1]);
                dataStore.setClockAppClass(clock[0][2]);
            }
        }
        if (dataStore.getCalendarAppPackage().equals("") || dataStore.getCalendarAppClass().equals("")) {
            String calendar[][] = WeatherUtils.findCalendarApp(context, dataStore);
            if (calendar != null) {
                dataStore.setCalendarAppPackage(calendar[0][1]);
                dataStore.setCalendarAppClass(calendar[0][2]);
            }
        }

        // The alarm row appears only when the setting is on and the helper returns non-empty text.
        // Otherwise the icon and its container are hidden.
        String time = timeHelper.getNextAlarmText();
        if (dataStore.isShowAlarm() && time != null && !time.equals("")) {
            remoteViews.setViewVisibility(R.id.alarm_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.area_city_text,View.VISIBLE);
            // A text color of -1, the int value of opaque white, uses the drawable as it is at
            // full alpha. Any other color tints the icon and copies the color's alpha. For
            // example, 0x80FFFFFF gives alpha 128.
            if (dataStore.getWidgetTextColor() != -1) {
                remoteViews.setImageViewBitmap(R.id.alarm_icon, bitmapHelper.loadTintedBitmap(context, R.drawable.display_08, dataStore.getWidgetTextColor()));
                remoteViews.setInt(R.id.alarm_icon, "setAlpha", Color.alpha(dataStore.getWidgetTextColor()));
            } else {
                remoteViews.setImageViewResource(R.id.alarm_icon, R.drawable.display_08);
                remoteViews.setInt(R.id.alarm_icon, "setAlpha", 255);
            }
            remoteViews.setViewVisibility(R.id.alarm_time_text,View.VISIBLE);
            remoteViews.setTextViewText(R.id.alarm_time_text, time.toUpperCase());
            // The same upper-cased alarm text is also written into tape_city_text.
            remoteViews.setTextViewText(R.id.tape_city_text,time.toUpperCase());

        } else {
            remoteViews.setViewVisibility(R.id.alarm_icon, View.GONE);
            remoteViews.setViewVisibility(R.id.area_city_text,View.GONE);
        }
        // The value shown in this row comes from getBatteryLevel, and the status from
        // getBatteryStatus picks the icon family.
        int hum = dataStore.getBatteryLevel();
        int humStyle = dataStore.getBatteryStatus();
        if (dataStore.isShowHumidity()) {
            remoteViews.setViewVisibility(R.id.humidity_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.hum_location_text,View.VISIBLE);
            // The integer is treated as a percentage: 45 becomes 0.45 before formatting.
            remoteViews.setTextViewText(R.id.humidity_text, weatherStore.formatPercent((double)hum / (double)100));
            remoteViews.setTextViewText(R.id.tape_hum_text, weatherStore.formatPercent((double)hum / (double)100));

            int iconId;
            // Status 2 selects the m_ drawables and any other status selects the h_ drawables.
            // Both families use the same bands: up to 5, 6 to 20, 21 to 30, 31 to 50, 51 to 60, 61
            // to 80, 81 to 90, and above 90. For example, a value of 45 with status 2 lands in the
            // up-to-50 band and picks m_04.
            if (2 == humStyle) {
                if (hum <= 5) {
                    iconId = R.drawable.m_08;
                } else if (hum <= 20) {
                    iconId = R.drawable.m_02;
                } else if (hum <= 30) {
                    iconId = R.drawable.m_03;
                } else if (hum <= 50) {
                    iconId = R.drawable.m_04;
                } else if (hum <= 60) {
                    iconId = R.drawable.m_05;
                } else if (hum <= 80) {
                    iconId = R.drawable.m_06;
                } else if (hum <= 90) {
                    iconId = R.drawable.m_07;
                } else {
                    iconId = R.drawable.m_09;
                }
            } else {
                if (hum <= 5) {
                    iconId = R.drawable.h_08;
                } else if (hum <= 20) {
                    iconId = R.drawable.h_02;
                } else if (hum <= 30) {
                    iconId = R.drawable.h_03;
                } else if (hum <= 50) {
                    iconId = R.drawable.h_04;
                } else if (hum <= 60) {
                    iconId = R.drawable.h_05;
                } else if (hum <= 80) {
                    iconId = R.drawable.h_06;
                } else if (hum <= 90) {
                    iconId = R.drawable.h_07;
                } else {
                    iconId = R.drawable.h_09;
                }
            }

            if (dataStore.getWidgetTextColor() != -1) {
                remoteViews.setImageViewBitmap(R.id.humidity_icon, bitmapHelper.loadTintedBitmap(context, iconId, dataStore.getWidgetTextColor()));
                remoteViews.setInt(R.id.humidity_icon, "setAlpha", Color.alpha(dataStore.getWidgetTextColor()));
            } else {
                remoteViews.setImageViewResource(R.id.humidity_icon, iconId);
                remoteViews.setInt(R.id.humidity_icon, "setAlpha", 255);
            }
        } else {
            remoteViews.setViewVisibility(R.id.humidity_icon, View.GONE);
            remoteViews.setViewVisibility(R.id.hum_location_text,View.GONE);
        }

        // Starts as the device zone. When the city time zone setting is on, it is replaced per
        // widget and carries into the next iteration. Per the standard library,
        // TimeZone.getTimeZone returns GMT for an unknown id.
        TimeZone tz = TimeZone.getDefault();
        // Carries over to the next widget when its entry can't be read
        int locationIndex = DEFAULT_INDEX;
        for (int appWidgetId : appWidgetIds) {
            // The whole city block is skipped when no cities are stored. The click intents below
            // are still attached.
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    CityEntry entry = findCityByWidgetId(appWidgetId);
                    if(entry != null) {
                        locationIndex = entry.getPageIndex();
                        // Guards against a stored page index left over after cities were removed,
                        // falling back to the first city.
                        if (locationIndex >= SettingsStore.getInstance().cityWeathers.size()) {
                            locationIndex = DEFAULT_INDEX;
                        }
                        if (SettingsStore.getInstance().cityWeathers.get(locationIndex).isDefaultLocation() && dataStore.isShowLocationIcon()) {
                            remoteViews.setViewVisibility(R.id.mylocation, View.VISIBLE);
                            if (dataStore.getWidgetTextColor() != -1) {
                                remoteViews.setImageViewBitmap(R.id.mylocation, bitmapHelper.loadTintedBitmap(context, R.drawable.imag_06, dataStore.getWidgetTextColor()));
                                remoteViews.setInt(R.id.mylocation, "setAlpha", Color.alpha(dataStore.getWidgetTextColor()));
                            } else {
                                remoteViews.setImageViewResource(R.id.mylocation, R.drawable.imag_06);
                                remoteViews.setInt(R.id.mylocation, "setAlpha", 255);
                            }
                        } else {
                            remoteViews.setViewVisibility(R.id.mylocation, View.GONE);
                        }

                        if (dataStore.isShowFullCityName()) {
                            remoteViews.setTextViewText(R.id.country_text, SettingsStore.getInstance().cityWeathers.get(locationIndex).getLocationAddress());
                        } else {
                            remoteViews.setTextViewText(R.id.country_text, SettingsStore.getInstance().cityWeathers.get(locationIndex).getLocationName());
                        }

                        if (dataStore.isUseCityTimeZone()) {
                            tz = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(locationIndex).getTimezone());
                        }
                        // The clock and date images are redrawn per widget, because each widget
                        // may use its own city's time zone.
                        updateDateViews(context,remoteViews, tz);
                        String icon = SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getIcon();

                        // Day or night is decided for the city in the chosen time zone. The icon
                        // id is then rewritten to match, so an id containing "night" gets "day" in
                        // its place during daytime, and the reverse at night.
                        boolean isDay = timeHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(locationIndex),tz);

                        if (icon != null) {
                            if (isDay) {
                                icon = icon.replace("night", "day");
                            } else {
                                icon = icon.replace("day", "night");
                            }
                        }

                        String des = SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getSummary();
                        // The service's summary is used only when its language matches the app's
                        // language, compared without regard to case. Otherwise a localized string
                        // is looked up by the unmodified icon id.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(locationIndex).getServiceLang())) {
                            des = locationProvider.getStringByName(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getIcon());
                        }

                        remoteViews.setTextViewText(R.id.tv_weather_des, des);
                        remoteViews.setTextViewText(R.id.tape_des, des);

                        // Icon set 1 draws into weather_img_h from the alternate icon table. Every
                        // other value uses weather_img. Only the chosen view is visible.
                        if (dataStore.getIconSet() == 1) {
                            remoteViews.setImageViewResource(R.id.weather_img_h, weatherStore.getAlternateIconResource(icon));
                            remoteViews.setViewVisibility(R.id.weather_img, View.GONE);
                            remoteViews.setViewVisibility(R.id.weather_img_h, View.VISIBLE);
                        } else {
                            remoteViews.setImageViewResource(R.id.weather_img, weatherStore.getIconResource(icon));
                            remoteViews.setViewVisibility(R.id.weather_img, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.weather_img_h, View.GONE);
                        }

                        // The unit label is looked up from the temperature unit arrays using the
                        // current unit setting. It is appended to every temperature shown below.
                        String unit = locationProvider.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(dataStore.getTemperatureUnit()));

                        remoteViews.setTextViewText(R.id.temp_text,(weatherStore.formatTemperature(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getTemperature(),dataStore.getTemperatureUnit()) + unit));

                        remoteViews.setTextViewText(R.id.tape_temp_text,(weatherStore.formatTemperature(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getTemperature(),dataStore.getTemperatureUnit()) + unit));

                        if (dataStore.isShowFeelsLike()) {
                            String feelsLike = locationProvider.getString2(R.string.feels_like);
                            remoteViews.setTextViewText(R.id.feels_text, (feelsLike + ": " + weatherStore.formatTemperature(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getApparentTemperature(), dataStore.getTemperatureUnit()) + unit));
                            remoteViews.setTextViewText(R.id.tape_feels_text, (feelsLike + ": " + weatherStore.formatTemperature(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getApparentTemperature(), dataStore.getTemperatureUnit()) + unit));
                            remoteViews.setViewVisibility(R.id.feels_location_text, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.feels_location_text, View.GONE);
                        }
                        if (dataStore.isShowWind()) {
                            remoteViews.setViewVisibility(R.id.wind_location_text, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.directionIcon,View.VISIBLE);
                            String speed = dataStore.getWindSpeedUnit();
                            String windText = locationProvider.getString2(R.string.wind) + ": " + weatherStore.formatWindSpeed(speed, SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getWindSpeed());
                            remoteViews.setTextViewText(R.id.windsd_text, windText);
                            remoteViews.setTextViewText(R.id.windt_text, windText);
                            // A zero wind speed hides the arrow, since a bearing has no meaning
                            // without wind.
                            if(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getWindSpeed() > 0.0d) {
                                remoteViews.setViewVisibility(R.id.directionIcon,View.VISIBLE);
                                // The arrow bitmap and its tinted copy are stored in fields, so
                                // recycleBitmaps can free them after all widgets are pushed.
                                iconBitmap = rotateIcon(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getWindBearing());
                                if (dataStore.getWidgetTextColor() != -1) {
                                    rotatedBitmap = bitmapHelper.tintBitmap(iconBitmap, dataStore.getWidgetTextColor());
                                    remoteViews.setImageViewBitmap(R.id.directionIcon, rotatedBitmap);
                                    remoteViews.setInt(R.id.directionIcon, "setAlpha", Color.alpha(dataStore.getWidgetTextColor()));
                                    remoteViews.setImageViewBitmap(R.id.directionIcon, rotatedBitmap);
                                } else {
                                    remoteViews.setImageViewBitmap(R.id.directionIcon, iconBitmap);
                                    remoteViews.setInt(R.id.directionIcon, "setAlpha", 255);
                                }
                            }else{
                                remoteViews.setViewVisibility(R.id.directionIcon,View.GONE);
                            }
                        } else {
                            remoteViews.setViewVisibility(R.id.directionIcon, View.GONE);
                            remoteViews.setViewVisibility(R.id.wind_location_text, View.GONE);
                            // With both the wind row and the last-update row off, the whole info
                            // frame is hidden.
                            if(!dataStore.isShowLastUpdate()) {
                                remoteViews.setViewVisibility(R.id.info_frame, View.GONE);
                            }
                        }

                        if (dataStore.isShowLastUpdate()) {
                            // The observation time is stored in seconds and converted to
                            // milliseconds before formatting with the helper's date pattern.
                            TimeFormatter tf = new TimeFormatter(appContext, timeHelper.secondsToMillis(SettingsStore.getInstance().cityWeathers.get(locationIndex).getCurrentWeather().getTime()));
                            remoteViews.setTextViewText(R.id.slr_text, tf.formatPattern(timeHelper.dateFormatPattern()));
                            remoteViews.setTextViewText(R.id.tape_rsm_text, tf.formatPattern(timeHelper.dateFormatPattern()));
                        } else {
                            remoteViews.setViewVisibility(R.id.sun_location_text, View.GONE);
                            // In background styles 0, 2 and 3, hiding the last-update row also
                            // makes hours12 invisible.
                            if (dataStore.getWidgetBackgroundStyle() == 0
                                    || dataStore.getWidgetBackgroundStyle() == 2 || dataStore.getWidgetBackgroundStyle() == 3 ) {
                                remoteViews.setViewVisibility(R.id.hours12, View.INVISIBLE);
                            }
                        }

                        if (dataStore.isShowHighLow()) {
                            // Only the first day of the daily forecast supplies the high and low.
                            // When there is no daily data nothing is written, and the row keeps
                            // its earlier visibility and text.
                            if (SettingsStore.getInstance().cityWeathers.get(locationIndex).getDailyWeather().getData().size() > 0) {
                                remoteViews.setTextViewText(R.id.maxtemp_rsm_mintemp_text,
                                        (weatherStore.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(locationIndex).getDailyWeather().getData().get(0)).getTemperatureHigh(),dataStore.getTemperatureUnit()) + " / " +
                                                weatherStore.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(locationIndex).getDailyWeather().getData().get(0)).getTemperatureLow(),dataStore.getTemperatureUnit()) + unit));
                                remoteViews.setTextViewText(R.id.max_min_temp,
                                        (weatherStore.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(locationIndex).getDailyWeather().getData().get(0)).getTemperatureHigh(),dataStore.getTemperatureUnit()) + " / " +
                                                weatherStore.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(locationIndex).getDailyWeather().getData().get(0)).getTemperatureLow(),dataStore.getTemperatureUnit()) + unit));
                                remoteViews.setViewVisibility(R.id.max_min_location_text, View.VISIBLE);
                            }
                        } else {
                            remoteViews.setViewVisibility(R.id.max_min_location_text, View.GONE);
                        }

                        // The main text views take the widget text color. The tape_ duplicates
                        // below take the shadow color instead, through setTextColors.
                        int color = dataStore.getWidgetTextColor();
                        remoteViews.setTextColor(R.id.country_text,color);
                        remoteViews.setTextColor(R.id.maxtemp_rsm_mintemp_text,color);
                        remoteViews.setTextColor(R.id.alarm_time_text,color);
                        remoteViews.setTextColor(R.id.humidity_text,color);
                        remoteViews.setTextColor(R.id.temp_text,color);
                        remoteViews.setTextColor(R.id.feels_text,color);
                        remoteViews.setTextColor(R.id.tv_weather_des,color);
                        remoteViews.setTextColor(R.id.windsd_text,color);
                        remoteViews.setTextColor(R.id.slr_text,color);

                        int shadowColor = 0;
                        if (dataStore.isTextShadowEnabled()) {
                            shadowColor = dataStore.getTextShadowColor();
                        }
                        setTextColors(remoteViews,shadowColor);
                    }
                } catch (Exception e) {
                    Log.e("devex_Widget_Update", "", e);
                }
            }

            try {
                Intent intent = new Intent();
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.setClass(context, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The app opens on this widget's city page. When the entry was missing, this is
                // the index carried over from the previous widget.
                intent.putExtra("PageIndex", locationIndex);
                // Using the widget id as the request code keeps one PendingIntent per widget.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the current page
                // index.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.widget_click, pendingIntent);

                Intent rotateIntent = new Intent();
                rotateIntent.setPackage("com.drabeto.weatheradvanced");
                rotateIntent.setClass(context, Widget4x2LC.class);
                rotateIntent.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                rotateIntent.putExtra("appWidgetId", appWidgetId);
                PendingIntent rotatePI = PendingIntent.getBroadcast(context, appWidgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // With exactly one city, tapping the city name opens the app like the rest of the
                // widget. With any other count it sends the rotate broadcast handled in onReceive.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    remoteViews.setOnClickPendingIntent(R.id.country_text, pendingIntent);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.country_text, rotatePI);
                }
            } catch (Exception e) {
                Log.e("devex_Widget_Update", "", e);
            }
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // Runs only after every updateAppWidget call, so the bitmaps are not freed while the views
        // still reference them for the push.
        recycleBitmaps();
    }

    /**
     * Looks up the entry for a widget id, or starts loading one. The result is null only when an
     * exception is caught and logged, and callers then skip the city block.
     */
    public final CityEntry findCityByWidgetId(int appWidgetId) {
        try {
            // A probe entry with only the widget id set is used as the search key for the
            // comparator.
            CityEntry entry = new CityEntry(0);
            entry.setWidgetId(appWidgetId);
            SortComparator comparator = new SortComparator(4);

            // Collections.binarySearch requires widgetEntries to be sorted in the order
            // SortComparator(4) defines. On an unsorted list the result is undefined.
            int index = Collections.binarySearch((ArrayList<CityEntry>) SettingsStore.getInstance().widgetEntries, entry, comparator);
            if (index < 0 || index >= ((ArrayList<CityEntry>) SettingsStore.getInstance().widgetEntries).size()) {
                // When no entry is found, a new entry starting at the default page is returned
                // right away, and an asynchronous load is started for it. This relies on viewModel
                // having been created by onReceive.
                entry.setPageIndex(DEFAULT_INDEX);
                viewModel.loadLocationAsync(entry);
                return entry;
            } else {
                return ((ArrayList<CityEntry>) SettingsStore.getInstance().widgetEntries).get(index);
            }
        } catch (Exception e) {
            Log.e("devex_Widget_Update", "", e);
            return null;
        }
    }

    /**
     * Returns the direction drawable turned to point opposite the given bearing, or null if
     * loading or rotating fails.
     */
    public final Bitmap rotateIcon(int angle) {
        // Turned half a circle from the given angle
        int rotateAngle = angle;
        // Adds or subtracts 180 so the result stays in 180 to 360 for inputs 0 to 180, and in 1 to
        // 180 for inputs above 180. For example, 90 becomes 270, 270 becomes 90, and 0 becomes
        // 180.
        if (rotateAngle > 180) {
            rotateAngle = rotateAngle - 180;
        } else {
            rotateAngle = rotateAngle + 180;
        }
        try {
            Bitmap icon = bitmapHelper.loadDrawableBitmap(appContext, R.drawable.direction, Color.WHITE);
            Matrix matrix = new Matrix();
            // Rotating about the bitmap centre keeps the arrow centred. createBitmap with
            // filtering smooths the rotated edges.
            matrix.postRotate(rotateAngle, icon.getWidth() / 2.0f, icon.getHeight() / 2.0f);
            return Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates each helper only when its field is still null, so repeated calls within one instance
     * reuse the same objects. appContext is fixed by the first call.
     */
    public final void initDependencies(Context context) {
        if (dataStore == null) {
            dataStore = new SettingsStore(context, 9);
        }

        if (timeHelper == null) {
            timeHelper = new CalendarHelper(context, 1);
        }
        if (weatherStore == null) {
            weatherStore = new SettingsStore(context, 11);
        }
        if(locationProvider == null) {
            locationProvider = new ResourceHelper(context);
        }
        if(bitmapHelper == null) {
            bitmapHelper = new BitmapHelper(11);
        }
        if(appContext == null) {
            appContext = context;
        }
        if(handler == null) {
            handler = new Handler();
        }
    }

    public final void updateDateViews(
            Context context,
            RemoteViews remoteViews,
            TimeZone tz
    ) {
        // The formatter is built for the current instant in the given zone, so the clock shows the
        // city's time when the city time zone setting is on.
        TimeFormatter tf = new TimeFormatter(appContext, new Date().getTime(), tz);

        // In 24-hour mode the AM/PM image is always hidden. Otherwise the show-AM/PM setting
        // decides.
        if (dataStore.is24HourFormat()) {
            remoteViews.setViewVisibility(R.id.date_icon, View.GONE);
        } else {
            if (dataStore.isShowAmPm()) {
                remoteViews.setViewVisibility(R.id.date_icon,View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.date_icon,View.GONE);
            }
        }

        String timeStr = tf.formatTime();
        String ap = tf.getAmPm();

        String dateStr = tf.formatPattern(dataStore.getDateFormat());

        int tc = dataStore.getWidgetTextColor();
        int sc1 = 0;
        if (dataStore.isTextShadowEnabled()) {
            sc1 = dataStore.getTextShadowColor();
        }
        // The sizes are derived from the clock font size setting and the scaled density. With a
        // setting of 60 and a density of 3, timeTextSizeSp is 60/1.5/3 ≈ 13.3, dateTextSizeSp is
        // 60×2/3 = 40, and apTextSizeSp is 40/3 ≈ 13.3.
        float timeTextSizeSp = dataStore.getClockFontSize() / 1.5f / TypefaceCache.getScaledDensity();
        float dateTextSizeSp = dataStore.getClockFontSize() * 2.0f / TypefaceCache.getScaledDensity();
        float apTextSizeSp = dateTextSizeSp / 3.0f;

        if (dataStore.isShowWeekNumber()) {
            // Appends the week number of the formatter's calendar, for example " / 23".
            dateStr += " / " + WeatherUtils.formatInt(tf.calendar.get(Calendar.WEEK_OF_YEAR));
        }

        String tfName;
        // Fonts 0 and 1 share the same file, 6 passes "DEFAULT", and any value outside 0 to 6
        // falls back to thin.otf.
        switch (dataStore.getClockFont()) {
            case 0:
            case 1:
                tfName = "roboto_thin.ttf";
                break;
            case 2:
                tfName = "digital_font.ttf";
                break;
            case 3:
                tfName = "hand.ttf";
                break;
            case 4:
                tfName = "dm_serif.ttf";
                break;
            case 5:
                tfName = "staatliches.ttf";
                break;
            case 6:
                tfName = "DEFAULT";
                break;
            default:
                tfName = "thin.otf";
                break;
        }
        // The time string is drawn at dateTextSizeSp into dateBitmap, which is shown in clock_img.
        // The date string is drawn at timeTextSizeSp into timeBitmap, which is shown in time_text.
        dateBitmap = bitmapHelper.buildTextImage(context, timeStr, tc, sc1, dateTextSizeSp, tfName);
        dayBitmap = bitmapHelper.buildTextImage(context, ap, tc, sc1, apTextSizeSp, tfName);
        timeBitmap = bitmapHelper.buildTextImage(context, dateStr, tc, sc1, timeTextSizeSp, tfName);

        remoteViews.setImageViewBitmap(R.id.clock_img, dateBitmap);
        remoteViews.setImageViewBitmap(R.id.date_icon, dayBitmap);
        remoteViews.setImageViewBitmap(R.id.time_text, timeBitmap);

        // Opens the remembered clock app. If no app was found, the component is built from the
        // empty strings left in the settings.
        Intent cint = new Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER")
                .setComponent(new ComponentName(
                        dataStore.getClockAppPackage(),
                        dataStore.getClockAppClass()
                ));
        // Fixed request codes 100 and 101 are shared by every widget. FLAG_UPDATE_CURRENT makes
        // the latest component win for all of them.
        PendingIntent cpi = PendingIntent.getActivity(context, 100, cint, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent icint = new Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER")
                .setComponent(new ComponentName(
                        dataStore.getCalendarAppPackage(),
                        dataStore.getCalendarAppClass()
                ));
        PendingIntent cin = PendingIntent.getActivity(context, 101, icint, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.clock_img, cpi);
        // The date image opens the calendar app rather than the clock app.
        remoteViews.setOnClickPendingIntent(R.id.time_text, cin);
    }

    /**
     * Each bitmap is recycled only if it is set and not yet recycled, so a second call does
     * nothing to already-freed bitmaps. Only the bitmaps from the last widget processed are still
     * referenced here.
     */
    public final void recycleBitmaps() {
        try {
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }
            if (dateBitmap != null && !dateBitmap.isRecycled()) {
                dateBitmap.recycle();
            }
            if (timeBitmap != null && !timeBitmap.isRecycled()) {
                timeBitmap.recycle();
            }
            if (dayBitmap != null && !dayBitmap.isRecycled()) {
                dayBitmap.recycle();
            }
            // Asks the runtime to collect the freed bitmaps. Failures are only logged.
            System.gc();
        }catch (Exception e) {
            Log.e("devex_Widget_Clear", "", e);
        }
    }

    public final void updateAllWidgets(Context context) {
        try {
            ComponentName thisWidget = new ComponentName(context, Widget4x2LC.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            // Looks up every placed instance of this provider. With none there is nothing to draw,
            // so updateWidgets is skipped.
            int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds.length == 0) {
                return;
            }
            updateWidgets(context, widgetManager, appWidgetIds);
        } catch (Exception e) {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }
}
