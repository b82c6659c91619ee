/*
 * Draws and refreshes a 4x2 home-screen weather widget: a clock and date header rendered as
 * bitmaps, the current conditions of one selected city, and a row of five forecast columns that
 * show days, hours or moon phases. updateWidgets builds a single RemoteViews from shared state in
 * the SettingsStore singleton (cityWeathers holds the forecast data, widgetEntries maps each
 * widget to a page index) and hands it to AppWidgetManager for each widget id. initDependencies
 * must run before any drawing, because every helper field starts out null; onReceive and
 * updateWidgets both call it first. Tapping the city name sends a broadcast back to this provider
 * that advances the widget's page index and saves it through the view model. The view model
 * reports back through onResult and onWriteComplete. Bitmaps made during a pass are kept in fields
 * and freed by recycleBitmaps only after every widget has been sent.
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.lifecycle.ViewModelProvider;

import app.store.BitmapHelper;

import com.drabeto.weatheradvanced.R;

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

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;

import app.weather.ui.Widget4x2FctUpdater;

/**
 * Implements ResultCallback so that RefreshViewModel can report loaded widget entries to onResult
 * and finished saves to onWriteComplete, once initDependencies has made this instance its
 * listener.
 */
public class Widget4x2Fct extends AppWidgetProvider implements ResultCallback
{
	/**
	 * Passed to the CityEntry constructor when findWidgetSettings builds its search key.
	 */
	public static final int defaultIndex = 0;
	/**
	 * Action of the broadcast bound to the city-name view when more than one city exists;
	 * onReceive turns it into a page-index change for the widget id in the extras.
	 */
	private static final String ACTION_ROTATE = "com.drabeto.weatheradvanced.ROTATE_CITY";

    /**
     * Widget settings source for this provider: background style, colours, units, which rows are
     * shown, the clock font and the stored clock and calendar app components. Created lazily in
     * initDependencies.
     */
    public SettingsStore weatherStore;
    public Handler uiHandler;
    /**
     * Obtained from the application-scoped AndroidViewModelFactory, so it does not depend on an
     * activity; it loads and saves CityEntry records and clears its cache asynchronously.
     */
    public RefreshViewModel viewModel;
    public CalendarHelper timeHelper;
    public Context appContext;
    /**
     * Decides per city and time zone whether it is daytime now; updateWidgets uses the answer to
     * swap the "day" and "night" parts of the current icon name.
     */
    public CalendarHelper dayNightChecker;
    /**
     * A second SettingsStore, used here only for formatting temperatures, percentages, pressure
     * and wind speed and for mapping icon names to drawable resources.
     */
    public SettingsStore formatter;
    public ResourceHelper textResolver;
    public BitmapHelper bitmapRenderer;

    /**
     * The rotated wind arrow, and below it its tinted copy, for the widget drawn most recently.
     * Each is replaced per widget and freed together with the three header images in
     * recycleBitmaps.
     */
    public Bitmap forecastIcon;
    public Bitmap overlayIcon;
    public Bitmap headerImage;
    public Bitmap dateImage;
    public Bitmap subDateImage;

    // Applied with the shadow color (0 when shadows are off)
    public static void applyPrimaryTextColors(RemoteViews views, int colorValue)
    {
        // Every view set here receives the same text as a partner view set in
        // applySecondaryTextColors; updateWidgets writes each value into both views of a pair. A
        // colour value of 0 is fully transparent in ARGB, so these views show no visible text when
        // shadows are off.
        views.setTextColor(2131297121, colorValue);
        views.setTextColor(2131297118, colorValue);
        views.setTextColor(2131297127, colorValue);
        views.setTextColor(2131297130, colorValue);
        views.setTextColor(2131297140, colorValue);
        views.setTextColor(2131297099, colorValue);
        views.setTextColor(2131297057, colorValue);
        views.setTextColor(2131297148, colorValue);
        views.setTextColor(2131297063, colorValue);
        views.setTextColor(2131297103, colorValue);
        views.setTextColor(2131297066, colorValue);
        views.setTextColor(2131297106, colorValue);
        views.setTextColor(2131297069, colorValue);
        views.setTextColor(2131297109, colorValue);
        views.setTextColor(2131297072, colorValue);
        views.setTextColor(2131297112, colorValue);
        views.setTextColor(2131297075, colorValue);
        views.setTextColor(2131297115, colorValue);
    }

    /**
     * Sets the configured widget text colour on the partner views of applyPrimaryTextColors and on
     * the city-name view, which has no partner. It runs after all texts are set, so the colour
     * reaches every view in the layout, including columns that were left blank.
     */
    public static void applySecondaryTextColors(RemoteViews views, int colorValue)
    {
        views.setTextColor(2131297054, colorValue);
        views.setTextColor(2131297119, colorValue);
        views.setTextColor(2131297116, colorValue);
        views.setTextColor(2131297125, colorValue);
        views.setTextColor(2131297128, colorValue);
        views.setTextColor(2131297138, colorValue);
        views.setTextColor(2131297097, colorValue);
        views.setTextColor(2131297055, colorValue);
        views.setTextColor(2131297142, colorValue);
        views.setTextColor(2131297061, colorValue);
        views.setTextColor(2131297101, colorValue);
        views.setTextColor(2131297064, colorValue);
        views.setTextColor(2131297104, colorValue);
        views.setTextColor(2131297067, colorValue);
        views.setTextColor(2131297107, colorValue);
        views.setTextColor(2131297070, colorValue);
        views.setTextColor(2131297110, colorValue);
        views.setTextColor(2131297073, colorValue);
        views.setTextColor(2131297113, colorValue);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // super.onReceive runs first because AppWidgetProvider dispatches the standard widget
        // broadcasts from there; for ACTION_APPWIDGET_UPDATE it calls onUpdate, which redraws at
        // once, before the updater below is posted.
        super.onReceive(context, intent);
        initDependencies(context.getApplicationContext());

        // An update request, a change of the system clock or the user unlocking the device all
        // post the same Widget4x2FctUpdater with argument 0 to the main-thread handler, so the
        // work runs after this broadcast returns.
        if (intent.getAction() != null && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT")))
        {
            this.uiHandler.post(new Widget4x2FctUpdater(this, context, 0));
        }

        // The app's own WAKEUP broadcast posts the updater with argument 1 instead of 0.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            this.uiHandler.post(new Widget4x2FctUpdater(this, context, 1));
        }

        // Handles a tap on the city name. The widget id comes from the extras; without that extra
        // the broadcast is ignored. findWidgetSettings returns null only when its lookup throws,
        // and then nothing changes.
        if (intent.getAction() != null && intent.getAction().equals(ACTION_ROTATE) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
        {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            CityEntry widgetInfo = findWidgetSettings(widgetId);

            if (widgetInfo != null)
            {
                int currentIndex = widgetInfo.getPageIndex();
                // Moves to the next city and wraps to the first after the last. With 3 cities:
                // index 0 becomes 1, 1 becomes 2, and 2 becomes 0. The stored index is only
                // increased while it is below size minus 1, so an index already past the end also
                // wraps to 0.
                if (currentIndex < ((ArrayList) SettingsStore.getInstance().cityWeathers).size() - 1)
                    currentIndex++;
                else
                    currentIndex = 0;
                widgetInfo.setPageIndex(currentIndex);
                // Saves the new index and clears the view model cache. The widget is not redrawn
                // here; the new city appears on the next update pass, which reads the saved page
                // index through findWidgetSettings.
                this.viewModel.saveLocationAsync(widgetInfo);
                this.viewModel.clearCacheAsync();
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options)
    {
        // A resize or other options change redraws only the widget that changed, and this happens
        // before the framework's own handling.
        updateWidgets(context, manager, new int[]{widgetId});
        super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public final void updateAllWidgets(Context context)
    {
        try
        {
            // Collects every placed instance of this provider and redraws them all with one
            // updateWidgets call.
            ComponentName component4x2 = new ComponentName(context, Widget4x2Fct.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] widgetIds = manager.getAppWidgetIds(component4x2);
            // With no widget placed there is nothing to draw, so this returns before any settings
            // are read. Any exception in the lookup or the redraw is logged and swallowed, so
            // callers never see a failure.
            if (widgetIds.length == 0)
                return;
            updateWidgets(context, manager, widgetIds);
        }
        catch (Exception e)
        {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }

    /**
     * Builds one RemoteViews and reuses it for every id in widgetIds. Each widget gets its city's
     * texts and images written over the previous widget's values, and then updateAppWidget sends
     * it. Bitmaps are recycled once, after the loop.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgetIds)
    {
        // Despite its name, this holds an index into cityWeathers, not a widget id. It is declared
        // outside the loop, so the PageIndex extra for a widget whose settings were not resolved
        // carries the last index set during this call.
        int appWidgetId = 0;
        initDependencies(context.getApplicationContext());
        // The layout is inflated from this package's resources. Setting the layout direction from
        // the default locale makes the root follow right-to-left ordering in locales that need it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131493041);
        remoteViews.setInt(2131296272, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));

        // Six background styles, numbered 0 to 5, set the root background and the visibility of
        // several decorative views; any other value leaves the layout's defaults. Style 4 is the
        // only one that uses the user's custom background colour. Styles 2 and 3 do not touch the
        // visibility of view 2131296917.
        switch (this.weatherStore.getWidgetBackgroundStyle())
        {
            case 0:
                remoteViews.setInt(2131296272, "setBackgroundResource", 2131231385);
                remoteViews.setViewVisibility(2131296914, View.VISIBLE);
                remoteViews.setViewVisibility(2131296916, View.GONE);
                remoteViews.setViewVisibility(2131296917, View.VISIBLE);
                remoteViews.setInt(2131297123, "setBackgroundResource", 0);
                break;
            case 1:
                remoteViews.setInt(2131296272, "setBackgroundResource", 2131231385);
                remoteViews.setViewVisibility(2131296914, View.INVISIBLE);
                remoteViews.setViewVisibility(2131296916, View.GONE);
                remoteViews.setViewVisibility(2131296917, View.GONE);
                remoteViews.setInt(2131297123, "setBackgroundResource", 0);
                break;
            case 2:
                remoteViews.setInt(2131296272, "setBackgroundResource", 2131231384);
                remoteViews.setViewVisibility(2131296914, View.GONE);
                remoteViews.setViewVisibility(2131296916, View.GONE);
                remoteViews.setInt(2131297123, "setBackgroundResource", 2131231040);
                break;
            case 3:
                remoteViews.setInt(2131296272, "setBackgroundResource", 2131231385);
                remoteViews.setViewVisibility(2131296914, View.GONE);
                remoteViews.setViewVisibility(2131296916, View.VISIBLE);
                remoteViews.setInt(2131297123, "setBackgroundResource", 2131230882);
                break;
            case 4:
                remoteViews.setViewVisibility(2131296914, View.INVISIBLE);
                remoteViews.setViewVisibility(2131296916, View.GONE);
                remoteViews.setViewVisibility(2131296917, View.GONE);
                remoteViews.setInt(2131297123, "setBackgroundResource", 0);
                remoteViews.setInt(2131296272, "setBackgroundColor", this.weatherStore.getWidgetBackgroundColor());
                break;
            case 5:
                remoteViews.setInt(2131296272, "setBackgroundResource", 0);
                remoteViews.setViewVisibility(2131296914, View.GONE);
                remoteViews.setViewVisibility(2131296916, View.GONE);
                remoteViews.setViewVisibility(2131296917, View.GONE);
                remoteViews.setInt(2131297123, "setBackgroundResource", 0);
                break;
        }

        // When no clock app has been stored, the first match from WeatherUtils.findClockApp is
        // saved: column 1 of that row is the package and column 2 is the class. Once saved, the
        // lookup is skipped on later passes. The calendar app below follows the same rule, and
        // updateHeader builds its launch intents from these values.
        if (this.weatherStore.getClockAppPackage().equals("") || this.weatherStore.getClockAppClass().equals(""))
        {
            String[][] clockApps = WeatherUtils.findClockApp(context, this.weatherStore);
            if (clockApps != null)
            {
                this.weatherStore.setClockAppPackage(clockApps[0][1]);
                this.weatherStore.setClockAppClass(clockApps[0][2]);
            }
        }

        if (this.weatherStore.getCalendarAppPackage().equals("") || this.weatherStore.getCalendarAppClass().equals(""))
        {
            String[][] calendarApps = WeatherUtils.findCalendarApp(context, this.weatherStore);
            if (calendarApps != null)
            {
                this.weatherStore.setCalendarAppPackage(calendarApps[0][1]);
                this.weatherStore.setCalendarAppClass(calendarApps[0][2]);
            }
        }

        // Starts as the device time zone and is replaced by the city's own zone when
        // isUseCityTimeZone is on. The header clock and all forecast labels are computed in this
        // zone.
        TimeZone timeZone = TimeZone.getDefault();

        // Widgets are drawn only while at least one city has weather data. The click intents after
        // this block are still attached when the list is empty, so taps keep working.
        for (int widgetId : widgetIds) {
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > 0) {
                try
                {
                    CityEntry widgetInfo = findWidgetSettings(widgetId);
                    if (widgetInfo != null)
                    {
                        // A widget that has no saved entry receives a new one with page index 0
                        // from findWidgetSettings. A null result happens only after a lookup
                        // failure, and then nothing but the click intents is drawn for that
                        // widget.
                        appWidgetId = widgetInfo.getPageIndex();

                        // A saved page index can outlive the city it pointed to; for example, with
                        // 2 cities, a stored index of 3 falls back to 0.
                        if (appWidgetId >= SettingsStore.getInstance().cityWeathers.size())
                            appWidgetId = 0;
                        if (this.weatherStore.isShowFullCityName())
                            remoteViews.setTextViewText(2131297054, ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getLocationAddress());
                        else
                            remoteViews.setTextViewText(2131297054, ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getLocationName());
                        if (this.weatherStore.isUseCityTimeZone())
                            timeZone = TimeZone.getTimeZone(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getTimezone());
                        updateHeader(context, remoteViews, timeZone);
                        String str = ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getIcon();
                        // For example, an icon name "x-night" becomes "x-day" when isActiveNow
                        // reports daytime in timeZone, and the reverse happens at night. Only the
                        // icon picked below changes; the description lookup reads the raw icon
                        // name again.
                        boolean isDay = this.dayNightChecker.isActiveNow((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId), timeZone);
                        if (str != null)
                        {
                            if (isDay)
                                str = str.replace("night", "day");
                            else
                                str = str.replace("day", "night");
                        }

                        String description = ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getSummary();
                        // The service summary is kept only when its language matches the device
                        // language. Otherwise the description becomes the app string resource
                        // named after the current icon, so the text follows the device locale.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getServiceLang()))
                            description = this.textResolver.getStringByName(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getIcon());
                        remoteViews.setTextViewText(2131297055, description);
                        remoteViews.setTextViewText(2131297057, description);

                        // Icon set 1 uses the alternate drawable in its own ImageView and hides
                        // the standard one, and every other value does the reverse. Only one of
                        // the two image views is visible at a time.
                        if (this.weatherStore.getIconSet() == 1)
                        {
                            remoteViews.setImageViewResource(2131296658, this.formatter.getAlternateIconResource(str));
                            remoteViews.setViewVisibility(2131296657, View.GONE);
                            remoteViews.setViewVisibility(2131296658, View.VISIBLE);
                        }
                        else
                        {
                            remoteViews.setImageViewResource(2131296657, this.formatter.getIconResource(str));
                            remoteViews.setViewVisibility(2131296657, View.VISIBLE);
                            remoteViews.setViewVisibility(2131296658, View.GONE);
                        }
                        // The unit suffix is chosen from localized resources using the configured
                        // temperature unit; every temperature string in this pass, including
                        // high/low and the forecast columns, ends with it.
                        String TEMP_UNITS = this.textResolver.getLocalizedString(2130903057, 2130903058, String.valueOf(this.weatherStore.getTemperatureUnit()));
                        String temperature = this.formatter.formatTemperature(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS;
                        // Like every value written twice in this method, one view of the pair gets
                        // the text colour and the other the shadow colour when the colours are
                        // applied at the end.
                        remoteViews.setTextViewText(2131297128, temperature);
                        remoteViews.setTextViewText(2131297130, temperature);
                        // Each optional row (feels-like, cloud cover, pressure, humidity, wind)
                        // follows one pattern: when its flag is on, the label is written into both
                        // views of the pair and its container is made visible; otherwise only the
                        // container is hidden, and its texts keep whatever the layout holds.
                        if (this.weatherStore.isShowFeelsLike())
                        {
                            String label = this.textResolver.getString2(2131886227) + ": " + this.formatter.formatTemperature(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getApparentTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS;
                            remoteViews.setTextViewText(2131297097, label);
                            remoteViews.setTextViewText(2131297099, label);
                            remoteViews.setViewVisibility(2131297098, View.VISIBLE);
                        }
                        else
                            remoteViews.setViewVisibility(2131297098, View.GONE);
                        // The cloud cover row is switched by isShowUvIndex.
                        if (this.weatherStore.isShowUvIndex())
                        {
                            String label = this.textResolver.getString2(R.string.cloud_cover) + ": " + this.formatter.formatPercent(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getCloudCover());
                            remoteViews.setTextViewText(2131297116, label);
                            remoteViews.setTextViewText(2131297118, label);
                            remoteViews.setViewVisibility(2131297117, View.VISIBLE);
                        }
                        else
                            remoteViews.setViewVisibility(2131297117, View.GONE);
                        if (this.weatherStore.isShowPressure())
                        {
                            String PRESS_UNITS = this.weatherStore.getPressureUnit();
                            String label = this.textResolver.getString2(2131886431) + ": " + this.formatter.formatPressure(PRESS_UNITS, ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getPressure());
                            remoteViews.setTextViewText(2131297125, label);
                            remoteViews.setTextViewText(2131297127, label);
                            remoteViews.setViewVisibility(2131297126, View.VISIBLE);
                        }
                        else
                            remoteViews.setViewVisibility(2131297126, View.GONE);
                        if (this.weatherStore.isShowHumidity())
                        {
                            String label = this.textResolver.getString2(2131886272) + ": " + this.formatter.formatPercent(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getHumidity());
                            remoteViews.setTextViewText(2131297138, label);
                            remoteViews.setTextViewText(2131297140, label);
                            remoteViews.setViewVisibility(2131297139, View.VISIBLE);
                        }
                        else
                            remoteViews.setViewVisibility(2131297139, View.GONE);
                        // Turning wind on shows the wind row and, at first, the arrow. The arrow
                        // is hidden again below when the speed is 0 or less, since a calm wind has
                        // no direction to show.
                        if (this.weatherStore.isShowWind())
                        {
                            remoteViews.setViewVisibility(2131297147, View.VISIBLE);
                            remoteViews.setViewVisibility(2131297076, View.VISIBLE);
                            String WIND_UNITS = this.weatherStore.getWindSpeedUnit();
                            String label = this.textResolver.getString2(2131886581) + ": " + this.formatter.formatWindSpeed(WIND_UNITS, ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getWindSpeed());
                            remoteViews.setTextViewText(2131297142, label);
                            remoteViews.setTextViewText(2131297148, label);
                            // The arrow bitmap is rebuilt from the bearing on every pass and
                            // stored in forecastIcon so that recycleBitmaps can free it after the
                            // updates are sent.
                            if (((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getWindSpeed() > 0.0D)
                            {
                                remoteViews.setViewVisibility(2131297076, View.VISIBLE);
                                this.forecastIcon = getRotatedIcon(((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getCurrentWeather().getWindBearing());
                                // A text colour of -1 (opaque white) uses the arrow as drawn with
                                // full opacity. Any other colour tints the arrow and copies the
                                // colour's alpha to the view; for example, 0x80FFFFFF gives an
                                // alpha of 128.
                                if (this.weatherStore.getWidgetTextColor() != -1)
                                {
                                    this.overlayIcon = this.bitmapRenderer.tintBitmap(this.forecastIcon, this.weatherStore.getWidgetTextColor());
                                    remoteViews.setImageViewBitmap(2131297076, this.overlayIcon);
                                    remoteViews.setInt(2131297076, "setAlpha", Color.alpha(this.weatherStore.getWidgetTextColor()));
                                    remoteViews.setImageViewBitmap(2131297076, this.overlayIcon);
                                }
                                else
                                {
                                    remoteViews.setImageViewBitmap(2131297076, this.forecastIcon);
                                    remoteViews.setInt(2131297076, "setAlpha", 255);
                                }
                            }
                            else
                                remoteViews.setViewVisibility(2131297076, View.GONE);
                        }
                        else
                        {
                            remoteViews.setViewVisibility(2131297147, View.GONE);
                            remoteViews.setViewVisibility(2131297076, View.GONE);
                            if (!this.weatherStore.isShowLastUpdate())
                                remoteViews.setViewVisibility(2131296915, View.GONE);
                        }
                        // High and low come from the first daily entry. When the daily list is
                        // empty, the row is not filled and its visibility is not changed.
                        if (this.weatherStore.isShowHighLow())
                        {
                            if (((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getDailyWeather().getData().size() > 0)
                            {
                                String highLow = this.formatter.formatTemperature(((DayWeather) ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getDailyWeather().getData().get(0)).getTemperatureHigh(), this.weatherStore.getTemperatureUnit()) + " / " + this.formatter.formatTemperature(((DayWeather) ((CityWeather) SettingsStore.getInstance().cityWeathers.get(appWidgetId)).getDailyWeather().getData().get(0)).getTemperatureLow(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS;
                                remoteViews.setTextViewText(2131297119, highLow);
                                remoteViews.setTextViewText(2131297121, highLow);
                                remoteViews.setViewVisibility(2131297120, View.VISIBLE);
                            }
                        }
                        else
                        {
                            remoteViews.setViewVisibility(2131297120, View.GONE);
                        }

                        // 1 selects hourly columns and 2 selects moon-phase columns; every other
                        // value, including 0, shows daily forecasts. Each variant fills the same
                        // five pairs of label and temperature views and the same image views.
                        switch (this.weatherStore.getWidgetForecastType())
                        {
                            case 1:
                                updateHourlyForecast(appWidgetId, context, remoteViews, TEMP_UNITS, timeZone);
                                break;
                            case 2:
                                updateCompactForecast(context, remoteViews, appWidgetId, timeZone);
                                break;
                            default:
                                updateDailyForecast(appWidgetId, context, remoteViews, TEMP_UNITS, timeZone);
                                break;

                        }

                        // Colours are applied last, after every text has been set. The shadow
                        // colour is used only while text shadows are enabled.
                        applySecondaryTextColors(remoteViews, this.weatherStore.getWidgetTextColor());
                        applyPrimaryTextColors(remoteViews, this.weatherStore.isTextShadowEnabled() ? this.weatherStore.getTextShadowColor() : 0);
                    }
                } catch (Exception e)
                {
                    Log.e("devex_Widget_Update", "", e);
                }
            }

            try
            {
                Intent intent = new Intent();
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.setClass(context, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The launch intent opens the app's Splash activity with the city index shown in
                // this widget, passed as the PageIndex extra.
                intent.putExtra("PageIndex", appWidgetId);
                // The widget id is the request code, so each widget keeps its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a changed
                // PageIndex takes effect. The rotate broadcast below uses the same request code,
                // which does not clash, because activity and broadcast PendingIntents are separate
                // kinds.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(2131297122, pendingIntent);
                remoteViews.setOnClickPendingIntent(2131297123, pendingIntent);
                Intent rotateIntent = new Intent();
                rotateIntent.setPackage("com.drabeto.weatheradvanced");
                rotateIntent.setClass(context, Widget4x2Fct.class);
                rotateIntent.setAction(ACTION_ROTATE);
                rotateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent pendingIntentRotate = PendingIntent.getBroadcast(context, widgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // With exactly one city, a tap on the name opens the app like the rest of the
                // widget, since there is nothing to rotate to. With zero or several cities, the
                // tap sends ACTION_ROTATE.
                if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() == 1)
                    remoteViews.setOnClickPendingIntent(2131297054, pendingIntent);
                else
                    remoteViews.setOnClickPendingIntent(2131297054, pendingIntentRotate);
            }
            catch (Exception e)
            {
                Log.e("devex_Widget_Update", "", e);
            }
            // Sent once per widget, after both blocks have run, even if either one failed and was
            // logged; a widget whose drawing failed still receives whatever the shared RemoteViews
            // holds at that point.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        // Runs only after every updateAppWidget call, because the RemoteViews refers to these
        // bitmaps until it is sent.
        recycleBitmaps();
    }

    /**
     * Frees the five bitmap fields filled during the last pass, skipping any that are null or
     * already recycled, and logs any failure instead of throwing it.
     */
    public final void recycleBitmaps()
    {
        try
        {
            if (this.forecastIcon != null && !this.forecastIcon.isRecycled())
            {
                this.forecastIcon.recycle();
            }
            if (this.overlayIcon != null && !this.overlayIcon.isRecycled())
            {
                this.overlayIcon.recycle();
            }
            if (this.headerImage != null && !this.headerImage.isRecycled())
            {
                this.headerImage.recycle();
            }
            if (this.dateImage != null && !this.dateImage.isRecycled())
            {
                this.dateImage.recycle();
            }
            if (this.subDateImage != null && !this.subDateImage.isRecycled())
            {
                this.subDateImage.recycle();
            }
            // Asks the runtime for a garbage collection after the bitmaps have been released.
            System.gc();
        } catch (Exception e)
        {
            Log.e("devex_Widget_Clear", "", e);
        }
    }

    /**
     * Called by the view model after a save finishes, for example the page-index save in
     * onReceive; it clears the view model cache.
     */
    @Override
    public final void onWriteComplete()
    {
        this.viewModel.clearCacheAsync();
    }

    /**
     * Replaces the contents of the shared widgetEntries list in place, so other code holding the
     * same list sees the new entries. The entries are kept in the order given, and the binary
     * search in findWidgetSettings relies on that order. A TaskRunner is then posted on the
     * main-thread handler.
     */
    @Override
    public final void onResult(List<CityEntry> cities)
    {
        ((ArrayList) SettingsStore.getInstance().widgetEntries).clear();
        ((ArrayList) SettingsStore.getInstance().widgetEntries).trimToSize();
        ((ArrayList) SettingsStore.getInstance().widgetEntries).addAll(cities);
        this.uiHandler.post(new TaskRunner(this, 19));
    }

    /**
     * Finds the saved entry for a widget. Collections.binarySearch gives a correct answer only if
     * widgetEntries is sorted by the ordering of SortComparator(4); with any other order, a saved
     * entry can be missed and replaced by a fresh one.
     */
    public final CityEntry findWidgetSettings(int widgetId)
    {
        try {
            // The search key carries only the widget id; the rest comes from the CityEntry
            // constructor.
            CityEntry searchKey = new CityEntry(defaultIndex);
            searchKey.setWidgetId(widgetId);
            int foundIndex = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, searchKey, new SortComparator(4));
            if (foundIndex >= 0 && foundIndex < SettingsStore.getInstance().widgetEntries.size()) {
                return (CityEntry) SettingsStore.getInstance().widgetEntries.get(foundIndex);
            } else {
                searchKey.setPageIndex(0);
                this.viewModel.loadLocationAsync(searchKey);
                return searchKey;
            }
        } catch (Exception e) {
            Log.e("devex_Widget_Update", "", e);
            return null;
        }
    }

    /**
     * Builds a wind arrow turned by the bearing in degrees, reversed as the existing comment
     * states: a bearing of 90 gives 270, 270 gives 90, and 180 gives 360, which matches the
     * unrotated drawable.
     */
    public final Bitmap getRotatedIcon(int rotation)
    {
        // The arrow is turned to the opposite direction
        int rotationAngle = (rotation > 180) ? rotation - 180 : rotation + 180;

        try {
            // The base arrow drawable is loaded through the bitmap helper with the application
            // context, which is set in initDependencies.
            Bitmap baseBitmap = this.bitmapRenderer.loadDrawableBitmap(this.appContext, 2131231014, -1);
            Matrix matrix = new Matrix();
            // Rotating about the bitmap's centre and passing filter=true to createBitmap gives a
            // smoothed result. Its size can differ from the base when the angle is not a multiple
            // of 90.
            matrix.postRotate(rotationAngle, baseBitmap.getWidth() / 2.0f, baseBitmap.getHeight() / 2.0f);
            return Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
        }
        catch (Exception e) {
            // Any failure while loading or rotating gives null instead of an exception.
            return null;
        }
    }

    /**
     * Creates each helper only while its field is still null, so repeated calls, one per broadcast
     * and one per updateWidgets, are cheap and keep the first instances. Everything is built from
     * the application context, never from the caller's.
     */
    public final void initDependencies(Context context)
    {
        Context appContext = context.getApplicationContext();
        if (this.weatherStore == null)
            this.weatherStore = new SettingsStore(appContext, 9);
        if (this.dayNightChecker == null)
            this.dayNightChecker = new CalendarHelper(appContext, 1);
        if (this.formatter == null)
            this.formatter = new SettingsStore(appContext, 11);
        if (this.textResolver == null)
            this.textResolver = new ResourceHelper(appContext);
        if (this.bitmapRenderer == null)
            this.bitmapRenderer = new BitmapHelper(11);
        if (this.timeHelper == null)
            this.timeHelper = new CalendarHelper(appContext, 0);
        if (this.appContext == null)
            this.appContext = appContext;
        // A Handler created this way is bound to the calling thread's Looper; onReceive runs on
        // the main thread, so the updaters and the TaskRunner run there too.
        if (this.uiHandler == null)
            this.uiHandler = new Handler();
        // The cast to Application requires the application context, which is what
        // getApplicationContext returns.
        if (this.viewModel == null)
            this.viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) context.getApplicationContext()).create(RefreshViewModel.class);
        // The view model reports back here (onResult, onWriteComplete) only once a listener has been
        // set. An existing listener is left in place.
        if (this.viewModel.listener == null)
            this.viewModel.listener = this;
    }

    /**
     * Draws the header: time, AM/PM marker and date, each rendered into a bitmap with the
     * configured font, colours and size. It then makes the time open the stored clock app and the
     * date open the stored calendar app. The current time is read in the given zone.
     */
    public final void updateHeader(Context context, RemoteViews remoteViews, TimeZone tz)
    {
        TimeFormatter formatter = new TimeFormatter(this.appContext, new Date().getTime(), tz);
        // The AM/PM image is shown only for 12-hour time with the marker enabled. It is still
        // rendered and assigned below in every case.
        if (this.weatherStore.is24HourFormat() || !this.weatherStore.isShowAmPm())
        {
            remoteViews.setViewVisibility(2131296637, View.GONE);
        }
        else
        {
            remoteViews.setViewVisibility(2131296637, View.VISIBLE);
        }

        String timeText = formatter.formatTime();
        String amPmText = formatter.getAmPm();
        String dateText = formatter.formatPattern(this.weatherStore.getDateFormat());
        int textColor = this.weatherStore.getWidgetTextColor();
        int shadowColor = this.weatherStore.isTextShadowEnabled() ? this.weatherStore.getTextShadowColor() : 0;
        // Both sizes are pixel values divided by the scaled density, which turns them into
        // scale-independent units; the AM/PM text is drawn at half the clock size, so a clock size
        // of 60 gives 30.
        float dateSize = context.getResources().getDimensionPixelSize(2131166029) / TypefaceCache.getScaledDensity();
        float timeSize = this.weatherStore.getClockFontSize() / TypefaceCache.getScaledDensity();

        // The ISO-style week number is not used: the week comes from the formatter's Calendar, so
        // its first day and numbering follow that calendar's locale settings. It is appended after
        // " / ".
        if (this.weatherStore.isShowWeekNumber())
        {
            int weekOfYear = formatter.calendar.get(Calendar.WEEK_OF_YEAR);
            dateText += " / " + WeatherUtils.formatInt(weekOfYear);
        }
        String fontFile;
        // Values 1 to 6 select a bundled font file or the "DEFAULT" name; every other value,
        // including 0, selects sans_extended.ttf. The same font is used for all three header
        // images.
        switch (this.weatherStore.getClockFont())
        {
            case 1:
                fontFile = "roboto_thin.ttf";
                break;
            case 2:
                fontFile = "digital_font.ttf";
                break;
            case 3:
                fontFile = "hand.ttf";
                break;
            case 4:
                fontFile = "dm_serif.ttf";
                break;
            case 5:
                fontFile = "staatliches.ttf";
                break;
            case 6:
                fontFile = "DEFAULT";
                break;
            default:
                fontFile = "sans_extended.ttf";
                break;
        }

        // These bitmaps are stored in fields and not freed here; recycleBitmaps frees them after
        // the widgets have been sent.
        this.headerImage = this.bitmapRenderer.buildTextImage(context, timeText, textColor, shadowColor, timeSize, fontFile);
        this.subDateImage = this.bitmapRenderer.buildTextImage(context, amPmText, textColor, shadowColor, timeSize / 2.0f, fontFile);
        this.dateImage = this.bitmapRenderer.buildTextImage(context, dateText, textColor, shadowColor, dateSize, fontFile);
        remoteViews.setImageViewBitmap(2131296640, this.headerImage);
        remoteViews.setImageViewBitmap(2131296637, this.subDateImage);
        remoteViews.setImageViewBitmap(2131296641, this.dateImage);

        Intent clockIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.weatherStore.getClockAppPackage(), this.weatherStore.getClockAppClass()));
        // Fixed request codes 100 and 101 keep the clock and calendar intents apart. Because every
        // widget uses the same two codes, FLAG_UPDATE_CURRENT makes all widgets share the most
        // recent targets.
        PendingIntent clockPendingIntent = PendingIntent.getActivity(context, 100, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent calendarIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.weatherStore.getCalendarAppPackage(), this.weatherStore.getCalendarAppClass()));
        PendingIntent calendarPendingIntent = PendingIntent.getActivity(context, 101, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(2131296640, clockPendingIntent);
        remoteViews.setOnClickPendingIntent(2131296641, calendarPendingIntent);
    }

    /**
     * Fills the five forecast columns with the first five daily entries. Each column gets its
     * weekday name twice, a day temperature text twice and one icon. The method does nothing when
     * the daily list is empty.
     */
    public final void updateDailyForecast(int cityIndex, Context context, RemoteViews remoteViews, String TEMP_UNITS, TimeZone timeZone)
    {
        // The nested try blocks let each stage continue after the one before it fails. With only 3
        // entries, columns 0 to 2 get names and temperatures; the second row of names is not
        // written; icons 0 to 2 are resolved, and icons 3 and 4 stay 0 before the image views are
        // set.
        if (((CityWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex)).getDailyWeather().getData().size() > 0)
        {
            List<DayWeather> dailyWeathers = ((CityWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex)).getDailyWeather().getData();
            int weatherIcon0 = 0;
            int weatherIcon1 = 0;
            int weatherIcon2 = 0;
            int weatherIcon3 = 0;
            int weatherIcon4 = 0;

            // Exceptions at every level are dropped without logging, so missing forecast data
            // shows up only as blank or stale columns.
            try
            {
                try
                {
                    try
                    {
                        try
                        {
                            remoteViews.setTextViewText(2131297061, getForecastCalendar(context, dailyWeathers.get(0).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297064, getForecastCalendar(context, dailyWeathers.get(1).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297067, getForecastCalendar(context, dailyWeathers.get(2).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297070, getForecastCalendar(context, dailyWeathers.get(3).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297073, getForecastCalendar(context, dailyWeathers.get(4).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297063, getForecastCalendar(context, dailyWeathers.get(0).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297066, getForecastCalendar(context, dailyWeathers.get(1).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297069, getForecastCalendar(context, dailyWeathers.get(2).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297072, getForecastCalendar(context, dailyWeathers.get(3).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                            remoteViews.setTextViewText(2131297075, getForecastCalendar(context, dailyWeathers.get(4).getTime(), timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                        } catch (Exception e)
                        {
                        }
                        // formatDayTemperature receives the whole DayWeather and the unit suffix,
                        // so the text's exact form is decided by the formatter. The same text goes
                        // to both views of each pair.
                        remoteViews.setTextViewText(2131297101, this.formatter.formatDayTemperature(dailyWeathers.get(0), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297104, this.formatter.formatDayTemperature(dailyWeathers.get(1), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297107, this.formatter.formatDayTemperature(dailyWeathers.get(2), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297110, this.formatter.formatDayTemperature(dailyWeathers.get(3), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297113, this.formatter.formatDayTemperature(dailyWeathers.get(4), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297103, this.formatter.formatDayTemperature(dailyWeathers.get(0), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297106, this.formatter.formatDayTemperature(dailyWeathers.get(1), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297109, this.formatter.formatDayTemperature(dailyWeathers.get(2), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297112, this.formatter.formatDayTemperature(dailyWeathers.get(3), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                        remoteViews.setTextViewText(2131297115, this.formatter.formatDayTemperature(dailyWeathers.get(4), this.weatherStore.getTemperatureUnit(), TEMP_UNITS));
                    } catch (Exception e)
                    {
                    }
                    // The icon set is checked again for each column, and the matching image views
                    // are picked below. An icon whose lookup failed is passed on as 0.
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon0 = this.formatter.getAlternateIconResource(dailyWeathers.get(0).getIcon());
                    }
                    else
                    {
                        weatherIcon0 = this.formatter.getIconResource(dailyWeathers.get(0).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon1 = this.formatter.getAlternateIconResource(dailyWeathers.get(1).getIcon());
                    }
                    else
                    {
                        weatherIcon1 = this.formatter.getIconResource(dailyWeathers.get(1).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon2 = this.formatter.getAlternateIconResource(dailyWeathers.get(2).getIcon());
                    }
                    else
                    {
                        weatherIcon2 = this.formatter.getIconResource(dailyWeathers.get(2).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon3 = this.formatter.getAlternateIconResource(dailyWeathers.get(3).getIcon());
                    }
                    else
                    {
                        weatherIcon3 = this.formatter.getIconResource(dailyWeathers.get(3).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon4 = this.formatter.getAlternateIconResource(dailyWeathers.get(4).getIcon());
                    }
                    else
                    {
                        weatherIcon4 = this.formatter.getIconResource(dailyWeathers.get(4).getIcon());
                    }
                } catch (Exception e)
                {
                }
                // Shows one ImageView of each column's pair and hides the other, then sets the
                // resolved icon. This runs even after an earlier failure, so the visibility always
                // follows the icon set.
                if (this.weatherStore.getIconSet() == 1)
                {
                    remoteViews.setViewVisibility(2131296643, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296642, View.GONE);
                    remoteViews.setViewVisibility(2131296645, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296644, View.GONE);
                    remoteViews.setViewVisibility(2131296647, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296646, View.GONE);
                    remoteViews.setViewVisibility(2131296649, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296648, View.GONE);
                    remoteViews.setViewVisibility(2131296651, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296650, View.GONE);
                    remoteViews.setImageViewResource(2131296643, weatherIcon0);
                    remoteViews.setImageViewResource(2131296645, weatherIcon1);
                    remoteViews.setImageViewResource(2131296647, weatherIcon2);
                    remoteViews.setImageViewResource(2131296649, weatherIcon3);
                    remoteViews.setImageViewResource(2131296651, weatherIcon4);
                }
                else
                {
                    remoteViews.setViewVisibility(2131296642, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296643, View.GONE);
                    remoteViews.setViewVisibility(2131296644, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296645, View.GONE);
                    remoteViews.setViewVisibility(2131296646, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296647, View.GONE);
                    remoteViews.setViewVisibility(2131296648, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296649, View.GONE);
                    remoteViews.setViewVisibility(2131296650, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296651, View.GONE);
                    remoteViews.setImageViewResource(2131296642, weatherIcon0);
                    remoteViews.setImageViewResource(2131296644, weatherIcon1);
                    remoteViews.setImageViewResource(2131296646, weatherIcon2);
                    remoteViews.setImageViewResource(2131296648, weatherIcon3);
                    remoteViews.setImageViewResource(2131296650, weatherIcon4);
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Fills the five columns from hourly data: column 0 is always the first hour and the other
     * four are spaced by the configured interval. Times are shown with TimeFormatter in the given
     * zone, and temperatures carry the unit suffix.
     */
    public final void updateHourlyForecast(int cityIndex, Context context, RemoteViews remoteViews, String TEMP_UNITS, TimeZone timeZone)
    {
        if (((CityWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex)).getHourlyWeather().getHours().size() > 0)
        {
            List<HourWeather> hourlyForecast = ((CityWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex)).getHourlyWeather().getHours();
            int hourIndex1;
            int hourIndex2;
            int hourIndex3;
            int hourIndex4;

            // Positions of the next four columns, spaced by the chosen hour step
            switch (this.weatherStore.getHourlyInterval())
            {
                // An interval of 3 uses entries 0, 3, 6, 9 and 12, and 6 uses 0, 6, 12, 18 and 24,
                // so at least 25 hourly entries are needed; any other value uses the first five
                // entries. With too few entries, the later columns fail inside the try blocks
                // below.
                case 3:
                    hourIndex1 = 3;
                    hourIndex2 = 6;
                    hourIndex3 = 9;
                    hourIndex4 = 12;
                    break;
                case 6:
                    hourIndex1 = 6;
                    hourIndex2 = 12;
                    hourIndex3 = 18;
                    hourIndex4 = 24;
                    break;
                default:
                    hourIndex1 = 1;
                    hourIndex2 = 2;
                    hourIndex3 = 3;
                    hourIndex4 = 4;
                    break;
            }

            // Icons that cannot be resolved stay 0, in the same way as in updateDailyForecast.
            int weatherIcon0 = 0;
            int weatherIcon1 = 0;
            int weatherIcon2 = 0;
            int weatherIcon3 = 0;
            int weatherIcon4 = 0;

            try
            {
                try
                {
                    try
                    {
                        try
                        {
                            // Hour times are in seconds and are multiplied by 1000 to get the
                            // milliseconds that TimeFormatter takes. The multiplication uses a
                            // long factor, so it does not overflow int.
                            remoteViews.setTextViewText(2131297061, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(0).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297064, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex1).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297067, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex2).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297070, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex3).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297073, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex4).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297063, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(0).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297066, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex1).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297069, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex2).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297072, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex3).getTime() * 1000L, timeZone).formatTime());
                            remoteViews.setTextViewText(2131297075, new TimeFormatter(context.getApplicationContext(), hourlyForecast.get(hourIndex4).getTime() * 1000L, timeZone).formatTime());
                        } catch (Exception e)
                        {
                        }
                        remoteViews.setTextViewText(2131297101, this.formatter.formatTemperature(hourlyForecast.get(0).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297104, this.formatter.formatTemperature(hourlyForecast.get(hourIndex1).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297107, this.formatter.formatTemperature(hourlyForecast.get(hourIndex2).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297110, this.formatter.formatTemperature(hourlyForecast.get(hourIndex3).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297113, this.formatter.formatTemperature(hourlyForecast.get(hourIndex4).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297103, this.formatter.formatTemperature(hourlyForecast.get(0).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297106, this.formatter.formatTemperature(hourlyForecast.get(hourIndex1).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297109, this.formatter.formatTemperature(hourlyForecast.get(hourIndex2).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297112, this.formatter.formatTemperature(hourlyForecast.get(hourIndex3).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                        remoteViews.setTextViewText(2131297115, this.formatter.formatTemperature(hourlyForecast.get(hourIndex4).getTemperature(), this.weatherStore.getTemperatureUnit()) + TEMP_UNITS);
                    } catch (Exception e)
                    {
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon0 = this.formatter.getAlternateIconResource(hourlyForecast.get(0).getIcon());
                    }
                    else
                    {
                        weatherIcon0 = this.formatter.getIconResource(hourlyForecast.get(0).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon1 = this.formatter.getAlternateIconResource(hourlyForecast.get(hourIndex1).getIcon());
                    }
                    else
                    {
                        weatherIcon1 = this.formatter.getIconResource(hourlyForecast.get(hourIndex1).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon2 = this.formatter.getAlternateIconResource(hourlyForecast.get(hourIndex2).getIcon());
                    }
                    else
                    {
                        weatherIcon2 = this.formatter.getIconResource(hourlyForecast.get(hourIndex2).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon3 = this.formatter.getAlternateIconResource(hourlyForecast.get(hourIndex3).getIcon());
                    }
                    else
                    {
                        weatherIcon3 = this.formatter.getIconResource(hourlyForecast.get(hourIndex3).getIcon());
                    }
                    if (this.weatherStore.getIconSet() == 1)
                    {
                        weatherIcon4 = this.formatter.getAlternateIconResource(hourlyForecast.get(hourIndex4).getIcon());
                    }
                    else
                    {
                        weatherIcon4 = this.formatter.getIconResource(hourlyForecast.get(hourIndex4).getIcon());
                    }
                } catch (Exception e)
                {
                }
                if (this.weatherStore.getIconSet() == 1)
                {
                    remoteViews.setViewVisibility(2131296643, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296642, View.GONE);
                    remoteViews.setViewVisibility(2131296645, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296644, View.GONE);
                    remoteViews.setViewVisibility(2131296647, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296646, View.GONE);
                    remoteViews.setViewVisibility(2131296649, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296648, View.GONE);
                    remoteViews.setViewVisibility(2131296651, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296650, View.GONE);
                    remoteViews.setImageViewResource(2131296643, weatherIcon0);
                    remoteViews.setImageViewResource(2131296645, weatherIcon1);
                    remoteViews.setImageViewResource(2131296647, weatherIcon2);
                    remoteViews.setImageViewResource(2131296649, weatherIcon3);
                    remoteViews.setImageViewResource(2131296651, weatherIcon4);
                }
                else
                {
                    remoteViews.setViewVisibility(2131296642, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296643, View.GONE);
                    remoteViews.setViewVisibility(2131296644, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296645, View.GONE);
                    remoteViews.setViewVisibility(2131296646, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296647, View.GONE);
                    remoteViews.setViewVisibility(2131296648, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296649, View.GONE);
                    remoteViews.setViewVisibility(2131296650, View.VISIBLE);
                    remoteViews.setViewVisibility(2131296651, View.GONE);
                    remoteViews.setImageViewResource(2131296642, weatherIcon0);
                    remoteViews.setImageViewResource(2131296644, weatherIcon1);
                    remoteViews.setImageViewResource(2131296646, weatherIcon2);
                    remoteViews.setImageViewResource(2131296648, weatherIcon3);
                    remoteViews.setImageViewResource(2131296650, weatherIcon4);
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Shows a moon-phase icon and a percentage for each of the first five days instead of weather.
     * This mode always uses the alternate image views, whatever the icon set, and gives each one a
     * padding of 20 dp on every side. It does nothing when the daily list is empty.
     */
    public final void updateCompactForecast(Context context, RemoteViews remoteViews, int cityIndex, TimeZone timeZone)
    {
        if (((CityWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex)).getDailyWeather().getData().size() > 0)
        {
            List<DayWeather> dailyWeathers = ((CityWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex)).getDailyWeather().getData();

            try
            {
                // All five calendars are built before any view is changed, so a list with fewer
                // than five days throws here and leaves every column as it was. Any failure is
                // dropped without logging.
                Calendar day0 = getForecastCalendar(context, dailyWeathers.get(0).getTime(), timeZone);
                Calendar day1 = getForecastCalendar(context, dailyWeathers.get(1).getTime(), timeZone);
                Calendar day2 = getForecastCalendar(context, dailyWeathers.get(2).getTime(), timeZone);
                Calendar day3 = getForecastCalendar(context, dailyWeathers.get(3).getTime(), timeZone);
                Calendar day4 = getForecastCalendar(context, dailyWeathers.get(4).getTime(), timeZone);

                remoteViews.setTextViewText(2131297061, day0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297064, day1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297067, day2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297070, day3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297073, day4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297063, day0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297066, day1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297069, day2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297072, day3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                remoteViews.setTextViewText(2131297075, day4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                // A SettingsStore built from a day's Calendar supplies that day's icon from
                // getMoonPhaseIcon and its number from getIllumination, which is shown with a "%"
                // suffix. The same steps repeat for days 1 to 4.
                SettingsStore phase0 = new SettingsStore(context.getApplicationContext(), day0);
                int day0Icon = phase0.getMoonPhaseIcon();
                String day0Text = phase0.getIllumination() + "%";

                remoteViews.setTextViewText(2131297101, day0Text);
                remoteViews.setTextViewText(2131297103, day0Text);
                remoteViews.setViewVisibility(2131296643, View.VISIBLE);
                remoteViews.setViewVisibility(2131296642, View.GONE);
                remoteViews.setImageViewResource(2131296643, day0Icon);
                // This padding is set only in this mode; the daily and hourly modes do not reset
                // it.
                remoteViews.setViewPadding(2131296643, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore phase1 = new SettingsStore(context.getApplicationContext(), day1);
                int day1Icon = phase1.getMoonPhaseIcon();
                String day1Text = phase1.getIllumination() + "%";

                remoteViews.setTextViewText(2131297104, day1Text);
                remoteViews.setTextViewText(2131297106, day1Text);
                remoteViews.setViewVisibility(2131296645, View.VISIBLE);
                remoteViews.setViewVisibility(2131296644, View.GONE);
                remoteViews.setImageViewResource(2131296645, day1Icon);
                remoteViews.setViewPadding(2131296645, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore phase2 = new SettingsStore(context.getApplicationContext(), day2);
                int day2Icon = phase2.getMoonPhaseIcon();
                String day2Text = phase2.getIllumination() + "%";

                remoteViews.setTextViewText(2131297107, day2Text);
                remoteViews.setTextViewText(2131297109, day2Text);
                remoteViews.setViewVisibility(2131296647, View.VISIBLE);
                remoteViews.setViewVisibility(2131296646, View.GONE);
                remoteViews.setImageViewResource(2131296647, day2Icon);
                remoteViews.setViewPadding(2131296647, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore phase3 = new SettingsStore(context.getApplicationContext(), day3);
                int day3Icon = phase3.getMoonPhaseIcon();
                String day3Text = phase3.getIllumination() + "%";

                remoteViews.setTextViewText(2131297110, day3Text);
                remoteViews.setTextViewText(2131297112, day3Text);
                remoteViews.setViewVisibility(2131296649, View.VISIBLE);
                remoteViews.setViewVisibility(2131296648, View.GONE);
                remoteViews.setImageViewResource(2131296649, day3Icon);
                remoteViews.setViewPadding(2131296649, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore phase4 = new SettingsStore(context.getApplicationContext(), day4);
                int day4Icon = phase4.getMoonPhaseIcon();
                String day4Text = phase4.getIllumination() + "%";

                remoteViews.setTextViewText(2131297113, day4Text);
                remoteViews.setTextViewText(2131297115, day4Text);
                remoteViews.setViewVisibility(2131296651, View.VISIBLE);
                remoteViews.setViewVisibility(2131296650, View.GONE);
                remoteViews.setImageViewResource(2131296651, day4Icon);
                remoteViews.setViewPadding(2131296651, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));
            } catch (Exception e)
            {
            }
        }
    }

    // Calendar for a forecast time given in seconds, in the given time zone
    private Calendar getForecastCalendar(Context context, long time, TimeZone timeZone)
    {
        Context applicationContext = context.getApplicationContext();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        applicationContext.getSharedPreferences("app_preference", 0);
        new SettingsStore(applicationContext, 9);
        defaultSharedPreferences.getBoolean("use_24_hrs_format", false);
        defaultSharedPreferences.getBoolean("remove_leading_zero", true);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The time is in seconds, so a value of 86400 becomes 86,400,000 ms, one day after the
        // epoch.
        calendar.setTimeInMillis(time * 1000L);
        // Setting the zone after the time keeps the same instant and recomputes the fields, so
        // DAY_OF_WEEK is the weekday in that zone rather than in the device's default zone.
        calendar.setTimeZone(timeZone);
        return calendar;
    }
}
