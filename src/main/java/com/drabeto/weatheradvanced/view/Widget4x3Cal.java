/*
 * Renders a home-screen widget that shows a clock, the current weather of one saved city and the
 * next two calendar events, all written into one RemoteViews per update pass. Broadcasts enter
 * through onReceive, which lazily builds the helpers and the RefreshViewModel. It then either
 * posts a Widget4x3CalTask to the handler, advances a widget's city page, or lets the framework
 * dispatch to onAppWidgetOptionsChanged. pushWidgetUpdate reads the SettingsStore singleton's
 * cityWeathers and widgetEntries lists and maps each widget id to a page index through
 * findWidgetEntry. It fills the layout's views, calling drawClock and rotateDial for the bitmaps,
 * and recycles the bitmaps kept in fields after every widget id has been pushed.
 */
package com.drabeto.weatheradvanced.view;

import app.runnables.TaskRunner;

import app.messaging.SettingsStore;

import R.ResourceHelper;

import comparators.SortComparator;

import app.store.BitmapHelper;

import com.drabeto.weatheradvanced.R;

import app.weather.ui.Widget4x3CalTask;

import weather.CalendarHelper;
import weather.RefreshViewModel;
import weather.ResultCallback;
import weather.TimeFormatter;
import weather.TypefaceCache;
import weather.WeatherUtils;

import calendar.CalendarEvent;
import app.widget.CityEntry;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;

/**
 * Serves both as the widget provider and as the ResultCallback stored in viewModel.listener; every
 * helper and bitmap lives in instance fields, so what initDependencies or onReceive sets up lasts
 * only as long as this provider instance.
 */
public class Widget4x3Cal extends AppWidgetProvider implements ResultCallback {

    /**
     * Main settings source: almost every visibility, color, unit and font decision in
     * pushWidgetUpdate and drawClock reads it, and the clock and calendar app components found at
     * run time are written back into it.
     */
    public SettingsStore settings;
    /**
     * Built with argument 1 and used for the alarm text, isActiveNow, the last-update time pattern
     * and event time formatting; eventSource is the same type built with argument 0 and only
     * supplies calendar events.
     */
    public CalendarHelper clock;
    /**
     * Typed SettingsStore and used for formatDecimal, formatTemperature, formatPercent,
     * formatWindSpeed and the weather icon lookups; inside drawClock a local TimeFormatter of the
     * same name hides this field.
     */
    public SettingsStore formatter;
    public ResourceHelper stringResolver;
    public CalendarHelper eventSource;
    public BitmapHelper bitmapFactory;
    /**
     * Holds the first context handed to initDependencies; drawClock's TimeFormatter and rotateDial
     * use it rather than the context passed to them.
     */
    public Context appContext;
    /**
     * Every Widget4x3CalTask and TaskRunner is posted here, so they run one at a time on the
     * looper of the thread that first called initDependencies.
     */
    public Handler handler;
    /**
     * Only onReceive creates this; findWidgetEntry and the ROTATE_CITY branch call into it.
     */
    public RefreshViewModel viewModel;
    /**
     * When true, ENFORCE_WIDGET_UPDATE broadcasts are dropped; the only write in this class sets
     * it to false when an update broadcast carries showProgress equal to 1.
     */
    public boolean isUpdating;
    /**
     * These bitmap fields hold only the bitmaps made most recently, so in a pass over several
     * widget ids each iteration overwrites the previous references and recycleBitmaps sees only
     * the last set.
     */
    public Bitmap rotatedDialBitmap, tintedDialBitmap;
    public Bitmap timeBitmap;
    public Bitmap dateBitmap;
    public Bitmap subtitleBitmap;


    /**
     * Creates each helper only while its field is still null, so repeated calls from onReceive and
     * pushWidgetUpdate cost a few null checks and never replace an existing helper.
     */
    public final void initDependencies(Context context) {
        if (settings == null) {
            settings = new SettingsStore(context, 9);
        }
        if (clock == null) {
            clock = new CalendarHelper(context, 1);
        }
        if (formatter == null) {
            formatter = new SettingsStore(context, 11);
        }
        if (stringResolver == null) {
            stringResolver = new ResourceHelper(context);
        }
        if (eventSource == null) {
            eventSource = new CalendarHelper(context, 0);
        }
        if (bitmapFactory == null) {
            bitmapFactory = new BitmapHelper(11);
        }
        // Once set, appContext is never replaced, even if a later call passes a different context.
        if (appContext == null) {
            appContext = context;
        }
        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none, so the first call must come from a thread with a looper, such as
        // the one running onReceive.
        if (handler == null) {
            handler = new Handler();
        }
    }


    /**
     * Draws the time, AM/PM marker and date as bitmaps for the given zone, stores them in the
     * bitmap fields and puts them into rmv, then attaches the clock and calendar launch intents.
     * pushWidgetUpdate calls it once per widget after it has settled the time zone.
     */
    public final void drawClock(Context context, RemoteViews rmv, TimeZone timeZone) {
        // All three strings below come from this one instant and zone, so time, marker and date
        // always agree; the marker bitmap is built even when its view is hidden.
        TimeFormatter formatter = new TimeFormatter(appContext,
                new Date().getTime(), timeZone);
        String series = formatter.formatTime();
        String subtitle = formatter.getAmPm();

        // The view that receives the marker bitmap is hidden whenever the clock is 24-hour or the
        // marker setting is off; either condition alone is enough.
        if (settings.is24HourFormat() ||
                !settings.isShowAmPm()) {
            rmv.setViewVisibility(2131296637, View.GONE);
        } else {
            rmv.setViewVisibility(2131296637, View.VISIBLE);
        }


        String seriesDate = formatter.formatPattern(settings.getDateFormat());


        int series_c = settings.getWidgetTextColor();


        // Zero is passed as the background argument of every text bitmap when shadows are off, so
        // buildTextImage gets a color only when the shadow setting is enabled.
        int background_c = 0;
        if (settings.isTextShadowEnabled()) {
            background_c = settings.getTextShadowColor();
        }

        // Converts a pixel dimension into a size scaled by TypefaceCache's density, for example 48
        // px at a scaled density of 3.0 gives 16 for the date text; bigFactor does the same for
        // the clock size setting.
        float postFix = context.getResources().getDimensionPixelSize(
                2131166029)
                / TypefaceCache.getScaledDensity();

        float bigFactor = settings.getClockFontSize() / TypefaceCache.getScaledDensity();


        // With the setting on, the date text becomes the formatted date, then " / ", then field 3
        // of formatter.calendar formatted by WeatherUtils.formatInt.
        if(settings.isShowWeekNumber()){
           seriesDate  += " / " + WeatherUtils.formatInt(formatter.calendar.get(3));
        }


        String fontType;

        // Font choices 1 to 6 pick a named face and anything else, including 0 and negative
        // values, falls to sans_extended.ttf; choice 6 passes the literal "DEFAULT" on to
        // buildTextImage.
        switch (settings.getClockFont()) {

            case 1:
                fontType= "roboto_thin.ttf";
                break;
            case 2:
                fontType = "digital_font.ttf";
                break;
            case 3:
                fontType = "hand.ttf";
                break;
            case 4:
                fontType ="dm_serif.ttf";
                break;
            case 5:
                fontType ="staatliches.ttf";
                break;
            case 6:
                fontType ="DEFAULT";
                break;
            default:
                fontType ="sans_extended.ttf";

        }

        // The marker text is drawn at half the clock size, so a bigFactor of 40 gives 20 for it,
        // while the date uses the dimension-based postFix; all three share one color, shadow and
        // font.
        timeBitmap = bitmapFactory.buildTextImage(context, series, series_c,
                background_c, bigFactor, fontType);
        subtitleBitmap = bitmapFactory.buildTextImage(context, subtitle,
                series_c, background_c, bigFactor / 2, fontType);

        dateBitmap = bitmapFactory.buildTextImage(context, seriesDate, series_c,
                background_c, postFix, fontType);
        // Update widget
        rmv.setImageViewBitmap(2131296640, timeBitmap);
        rmv.setImageViewBitmap(2131296637, subtitleBitmap);
        rmv.setImageViewBitmap(2131296641, dateBitmap);

        // Both launcher intents use the component names stored in settings; if the lookups in
        // pushWidgetUpdate found nothing, these hold whatever strings settings still returns.
        // Request codes 100 and 101 keep the two PendingIntents apart.
        PendingIntent clockIntent = PendingIntent.getActivity(
                context,
                100,
                new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(
                                new ComponentName(settings.getClockAppPackage(), settings
                                        .getClockAppClass())),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);


        PendingIntent calendarIntent = PendingIntent.getActivity(
                context,
                101,
                new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(
                                new ComponentName(settings.getCalendarAppPackage(), settings
                                        .getCalendarAppClass())),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        // Only the time and date images get click targets; the marker image has none.
        rmv.setOnClickPendingIntent(2131296640, clockIntent);
        rmv.setOnClickPendingIntent(2131296641, calendarIntent);


    }

    /**
     * Builds one RemoteViews from the settings and the shared city list and pushes it to every id
     * in array_of_ids. currently_loading swaps the loading indicator for the view 2131296654. Any
     * failure while filling one widget's weather and events is logged and that widget is still
     * pushed with its click intents.
     */
    public final void pushWidgetUpdate(Context context, boolean currently_loading,
                                  int[] array_of_ids, AppWidgetManager appWidgetManager) {

        // pushWidgetUpdate can be reached without onReceive, for example through updateAllWidgets,
        // so the helpers are made sure here against the application context.
        initDependencies(context.getApplicationContext());

        String package_name = context.getPackageName();
        // This single RemoteViews is reused for every widget id, and RemoteViews keeps a list of
        // actions, so a view set for one widget keeps that setting for later widgets unless a
        // later branch sets it again.
        RemoteViews widget_views = new RemoteViews(package_name,
                2131493045);

        Locale locale = Locale.getDefault();
        // Right-to-left locales get a right-to-left root layout, which flips the widget's row
        // order.
        int character_direction = TextUtils.getLayoutDirectionFromLocale(locale);
        widget_views.setInt(2131296272,"setLayoutDirection",character_direction);

        // Each style sets the root background and the visibility of the same group of views.
        // Styles 2 and 3 show 2131297134 and 2131297144 and hide 2131297136 and 2131297146, while
        // the other styles do the opposite. The wind and last-update blocks below repeat that
        // pairing per widget.
        int current_transparency_level = settings.getWidgetBackgroundStyle();
        switch (current_transparency_level) {
            case 0:
                widget_views.setInt(2131296272,
                        "setBackgroundResource",
                        2131231385);
                widget_views.setViewVisibility(2131296512, View.VISIBLE);
                widget_views.setViewVisibility(2131296513, View.INVISIBLE);
                widget_views.setViewVisibility(2131296514, View.VISIBLE);
                widget_views.setViewVisibility(2131296914, View.VISIBLE);
                widget_views.setViewVisibility(2131296915, View.VISIBLE);
                widget_views.setViewVisibility(2131296917, View.VISIBLE);
                widget_views.setViewVisibility(2131296916, View.GONE);
                widget_views.setViewVisibility(2131297136, View.VISIBLE);
                widget_views.setViewVisibility(2131297146, View.VISIBLE);
                widget_views.setViewVisibility(2131297134, View.GONE);
                widget_views.setViewVisibility(2131297144, View.GONE);
                widget_views.setInt(2131297123, "setBackgroundResource", 0);
                widget_views.setInt(2131297100, "setBackgroundResource", 0);
                break;

            case 1:

                widget_views.setInt(2131296272,
                        "setBackgroundResource",
                        2131231385);
                widget_views.setViewVisibility(2131296512, View.INVISIBLE);
                widget_views.setViewVisibility(2131296513, View.INVISIBLE);
                widget_views.setViewVisibility(2131296514, View.INVISIBLE);
                widget_views.setViewVisibility(2131296914, View.INVISIBLE);
                widget_views.setViewVisibility(2131296915, View.INVISIBLE);
                widget_views.setViewVisibility(2131296917, View.GONE);
                widget_views.setViewVisibility(2131296916, View.GONE);
                widget_views.setViewVisibility(2131297136, View.VISIBLE);
                widget_views.setViewVisibility(2131297146, View.VISIBLE);
                widget_views.setViewVisibility(2131297134, View.GONE);
                widget_views.setViewVisibility(2131297144, View.GONE);
                widget_views.setInt(2131297123, "setBackgroundResource", 0);
                widget_views.setInt(2131297100, "setBackgroundResource", 0);
                break;

            // Styles 2 and 3 also give the two inner containers backgrounds and set image
            // 2131230997 on 2131296654; the other styles clear those backgrounds with resource 0.
            case 2:
                widget_views.setInt(2131296272,
                        "setBackgroundResource",
                        2131231384);
                widget_views.setViewVisibility(2131296512, View.VISIBLE);
                widget_views.setViewVisibility(2131296513, View.VISIBLE);
                widget_views.setViewVisibility(2131296514, View.VISIBLE);
                widget_views.setViewVisibility(2131296914, View.GONE);
                widget_views.setViewVisibility(2131296915, View.GONE);
                widget_views.setViewVisibility(2131296916, View.GONE);
                widget_views.setViewVisibility(2131296917, View.VISIBLE);
                widget_views.setViewVisibility(2131297134, View.VISIBLE);
                widget_views.setViewVisibility(2131297144, View.VISIBLE);
                widget_views.setViewVisibility(2131297136, View.GONE);
                widget_views.setViewVisibility(2131297146, View.GONE);
                widget_views.setInt(2131297123, "setBackgroundResource", 2131231040);
                widget_views.setInt(2131297100, "setBackgroundResource", 2131231386);
                widget_views.setImageViewResource(2131296654, 2131230997);
                break;

            case 3:
                widget_views.setInt(2131296272,
                        "setBackgroundResource",
                        2131231385);
                widget_views.setViewVisibility(2131296512, View.VISIBLE);
                widget_views.setViewVisibility(2131296513, View.INVISIBLE);
                widget_views.setViewVisibility(2131296514, View.VISIBLE);
                widget_views.setViewVisibility(2131296914, View.GONE);
                widget_views.setViewVisibility(2131296915, View.GONE);
                widget_views.setViewVisibility(2131296916, View.VISIBLE);
                widget_views.setViewVisibility(2131296917, View.VISIBLE);
                widget_views.setViewVisibility(2131297134, View.VISIBLE);
                widget_views.setViewVisibility(2131297144, View.VISIBLE);
                widget_views.setViewVisibility(2131297136, View.GONE);
                widget_views.setViewVisibility(2131297146, View.GONE);
                widget_views.setInt(2131297123, "setBackgroundResource", 2131230882);
                widget_views.setInt(2131297100, "setBackgroundResource", 2131231386);
                widget_views.setImageViewResource(2131296654, 2131230997);
                break;

            // Style 4 is the only one that paints a user-chosen color instead of a drawable
            // resource.
            case 4:
                widget_views.setInt(2131296272,
                        "setBackgroundColor", settings.getWidgetBackgroundColor());

                widget_views.setViewVisibility(2131296512, View.INVISIBLE);
                widget_views.setViewVisibility(2131296513, View.INVISIBLE);
                widget_views.setViewVisibility(2131296514, View.INVISIBLE);
                widget_views.setViewVisibility(2131296914, View.INVISIBLE);
                widget_views.setViewVisibility(2131296915, View.INVISIBLE);
                widget_views.setViewVisibility(2131296916, View.GONE);
                widget_views.setViewVisibility(2131296917, View.GONE);
                widget_views.setViewVisibility(2131297136, View.VISIBLE);
                widget_views.setViewVisibility(2131297146, View.VISIBLE);
                widget_views.setViewVisibility(2131297133, View.GONE);
                widget_views.setViewVisibility(2131297144, View.GONE);
                widget_views.setInt(2131297123, "setBackgroundResource", 0);
                widget_views.setInt(2131297100, "setBackgroundResource", 0);
                break;
            // Background resource 0 removes the root background entirely.
            case 5:
                widget_views.setInt(2131296272,
                        "setBackgroundResource", 0);

                widget_views.setViewVisibility(2131296512, View.INVISIBLE);
                widget_views.setViewVisibility(2131296513, View.INVISIBLE);
                widget_views.setViewVisibility(2131296514, View.INVISIBLE);
                widget_views.setViewVisibility(2131296914, View.GONE);
                widget_views.setViewVisibility(2131296915, View.GONE);
                widget_views.setViewVisibility(2131296916, View.GONE);
                widget_views.setViewVisibility(2131296917, View.GONE);
                widget_views.setViewVisibility(2131297136, View.VISIBLE);
                widget_views.setViewVisibility(2131297146, View.VISIBLE);
                widget_views.setViewVisibility(2131297133, View.GONE);
                widget_views.setViewVisibility(2131297144, View.GONE);
                widget_views.setInt(2131297123, "setBackgroundResource", 0);
                widget_views.setInt(2131297100, "setBackgroundResource", 0);
                break;

            // Values outside 0 to 5 change nothing here, so the layout's own defaults stay in
            // effect.
            default:

                break;

        }

        // While loading, the view 2131296831 is shown and 2131296654 is hidden but kept in the
        // layout (INVISIBLE), so the row does not shift; the two are swapped back otherwise.
        if (currently_loading) {
            widget_views.setViewVisibility(2131296831, View.VISIBLE);
            widget_views.setViewVisibility(2131296654,
                    View.INVISIBLE);
        } else {
            widget_views.setViewVisibility(2131296831, View.INVISIBLE);
            widget_views.setViewVisibility(2131296654,
                    View.VISIBLE);
        }


        // If either half of the stored clock component is empty, the first row of findClockApp's
        // result is saved, reading column 1 as the package and column 2 as the class; a null
        // result leaves the settings as they were.
        if(settings.getClockAppPackage().equals("") || settings.getClockAppClass().equals("")) {
            String[][] apps = WeatherUtils.findClockApp(context,
                    settings);
            if(apps != null){
                settings.setClockAppPackage(apps[0][1]);
                settings.setClockAppClass(apps[0][2]);
            }
        }

        if(settings.getCalendarAppPackage().equals("") || settings.getCalendarAppClass().equals("")){
            String[][] apps = WeatherUtils.findCalendarApp(context,
                    settings);
            if(apps != null) {
                settings.setCalendarAppPackage(apps[0][1]);
                settings.setCalendarAppClass(apps[0][2]);
            }
        }


        // The alarm row needs both the setting and a non-empty text; a null or empty alarm hides
        // the icon and its row even when the setting is on.
        String nextAlert = clock
                .getNextAlarmText();
        if (settings.isShowAlarm() &&
                nextAlert != null &&
                !nextAlert.equals("")) {

            widget_views.setViewVisibility(2131296636,
                    View.VISIBLE);
            widget_views.setViewVisibility(2131297049, View.VISIBLE);

            // A text color of -1 is the int for opaque white. Any other color tints the icon
            // bitmap and uses the color's alpha byte as view alpha, so 0x80FFFFFF gives alpha 128.
            // With -1 the plain resource is shown at alpha 255.
            if(settings.getWidgetTextColor() != -1 ){

                widget_views.setImageViewBitmap(2131296636,
                        bitmapFactory.loadTintedBitmap(context,
                                2131230924,
                                settings.getWidgetTextColor()));
                widget_views.setInt(2131296636,
                        "setAlpha",
                        Color.alpha( settings.getWidgetTextColor() ));

            }else {
                widget_views.setImageViewResource(
                        2131296636, 2131230924);
                widget_views.setInt(2131296636,
                        "setAlpha",
                        255);
            }


            // The same upper-cased text goes into 2131297048 and 2131297050; tintDarkTextColors
            // colors the first with the text color and tintLightTextColors colors the second with
            // the shadow color, which layers a shadow behind the text.
            widget_views.setViewVisibility(2131297048, View.VISIBLE);
            widget_views.setTextViewText(
                    2131297048,
                    nextAlert.toUpperCase());
            widget_views.setTextViewText(
                    2131297050,
                    nextAlert.toUpperCase());

        } else {
            widget_views.setViewVisibility(2131296636,
                    View.GONE);
            widget_views.setViewVisibility(2131297049, View.GONE);

        }

        // min_c holds the battery level and max_c the battery status as stored in settings.
        int min_c = settings.getBatteryLevel();
        int max_c = settings.getBatteryStatus();

        if (settings.isShowBattery()) {
            widget_views.setViewVisibility(2131296639, View.VISIBLE);
            widget_views.setViewVisibility(2131297052, View.VISIBLE);

            // The level is passed to formatDecimal divided by 100, so a level of 45 gives 0.45,
            // and both battery text views get the same string.
            double d1 = min_c / 100d;

            widget_views.setTextViewText(2131297051, formatter
                    .formatDecimal(d1));
            widget_views.setTextViewText(2131297053,
                    formatter.formatDecimal(d1));

            int this_image_drawable;
            // Status 2 picks the first drawable series and any other status the second. Levels
            // fall into bands with upper bounds 5, 20, 30, 50, 60, 80 and 90, and anything above
            // 90 takes the last drawable; a level of 45 with status 2 lands in the "≤ 50" band,
            // giving 2131230935.
            if (2 == max_c) {
                if (min_c <= 5) {
                    this_image_drawable = 2131230939;
                } else if (min_c <= 20) {
                    this_image_drawable = 2131230933;
                } else if (min_c <= 30) {
                    this_image_drawable = 2131230934;
                } else if (min_c <= 50) {
                    this_image_drawable = 2131230935;
                } else if (min_c <= 60) {
                    this_image_drawable = 2131230936;
                } else if (min_c <= 80) {
                    this_image_drawable = 2131230937;
                } else if (min_c <= 90) {
                    this_image_drawable = 2131230938;
                } else {
                    this_image_drawable = 2131230940;
                }
            } else {
                if (min_c <= 5) {
                    this_image_drawable = 2131230941;
                } else if (min_c <= 20) {
                    this_image_drawable = 2131230927;
                } else if (min_c <= 30) {
                    this_image_drawable = 2131230928;
                } else if (min_c <= 50) {
                    this_image_drawable = 2131230929;
                } else if (min_c <= 60) {
                    this_image_drawable = 2131230930;
                } else if (min_c <= 80) {
                    this_image_drawable = 2131230931;
                } else if (min_c <= 90) {
                    this_image_drawable = 2131230932;
                } else {
                    this_image_drawable = 2131230942;
                }
            }

            // Stays 255 for the untinted resource; the setAlpha call after the branch applies
            // whichever value was chosen.
            int alpha = 255;
            if(settings.getWidgetTextColor() != -1) {

                widget_views.setImageViewBitmap(2131296639
                        , bitmapFactory.loadTintedBitmap(context, this_image_drawable, settings.getWidgetTextColor()));
                alpha =  Color.alpha(settings.getWidgetTextColor());
            } else {
                widget_views.setImageViewResource(2131296639,
                        this_image_drawable);

            }
            widget_views.setInt( 2131296639,
                    "setAlpha", alpha);


        } else {
            widget_views.setViewVisibility(2131296639, View.GONE);
            widget_views.setViewVisibility(2131297052, View.GONE);

        }

        // Starts as the device zone but is not reset inside the loop, so once a city zone replaces
        // it, later widget ids keep that zone too.
        TimeZone timeZone = TimeZone.getDefault();
        // the city index carries over to the next widget when no entry is found
        int which_city_index = 0;
        // Each widget id gets its own weather, events and click intents written into the shared
        // RemoteViews, then an immediate updateAppWidget call.
        for (int widget_id : array_of_ids) {

            // With no saved cities the whole weather, clock and event block is skipped; the widget
            // still gets its click intents and is pushed with whatever the shared RemoteViews
            // already holds.
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > 0) {
                try {

                    // A null entry means findWidgetEntry hit an exception; the widget then skips
                    // drawClock and all weather and event views.
                    CityEntry this_entry = findWidgetEntry(widget_id);

                    if (this_entry != null) {
                        which_city_index = this_entry.getPageIndex();
                        // an index past the city list falls back to the first city
                        if (which_city_index >= ((ArrayList) SettingsStore
                                .getInstance().cityWeathers).size()) {
                            which_city_index = 0;
                        }

                        // The location icon shows only when the selected city is the default
                        // location and the setting is on; its tint and alpha follow the same -1
                        // rule as the alarm icon.
                        if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index)).isDefaultLocation() &&
                                settings.isShowLocationIcon()) {

                            widget_views.setViewVisibility(2131296780,
                                    View.VISIBLE);

                            int alphaIcon = 255;
                            if(settings.getWidgetTextColor() != -1){
                                widget_views.setImageViewBitmap(2131296780,
                                        bitmapFactory.loadTintedBitmap(
                                                context,
                                                2131230988,  settings.getWidgetTextColor()));
                                alphaIcon = Color.alpha(settings.getWidgetTextColor());
                            }else {
                                widget_views.setImageViewResource(2131296780,
                                        2131230988);
                            }
                            widget_views.setInt( 2131296780,
                                    "setAlpha", alphaIcon);

                        }else {
                            widget_views.setViewVisibility(2131296780,
                                    View.GONE);
                        }

                        // The setting chooses between the city's address and its shorter name for
                        // the same text view.
                        if (settings.isShowFullCityName()) {

                            widget_views.setTextViewText(
                                    2131297054,
                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index))
                                            .getLocationAddress());
                        } else {
                            widget_views.setTextViewText(
                                    2131297054,
                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index))
                                            .getLocationName());
                        }


                        // When the setting is on, the city's zone feeds isActiveNow and drawClock
                        // below, so the clock shows the city's local time.
                        if(settings.isUseCityTimeZone())
                            timeZone = TimeZone.getTimeZone(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index))
                                .getTimezone());

                        String group = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(
                                which_city_index)).getCurrentWeather().getIcon();

                        // isActive is worked out before drawClock so both use the same zone; it
                        // then decides the icon name's day or night form below.
                        boolean isActive = clock.isActiveNow(
                                (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index), timeZone);

                        drawClock(context, widget_views, timeZone);

                        // The first matching word is swapped in every place it appears: with
                        // isActive true an icon name such as "partly-cloudy-night" becomes
                        // "partly-cloudy-day", and otherwise "day" becomes "night". A null icon
                        // skips the swap and is passed on unchanged.
                        if(group != null){
                            if (isActive) {
                                group = group.replace("night", "day");

                            } else {
                                group = group
                                        .replace("day", "night");

                            }
                        }

                        // The summary is shown only when the device language matches the city's
                        // service language, ignoring case. Otherwise a string resource named after
                        // the raw icon, not the swapped group, replaces it.
                        String condText = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(
                                which_city_index)).getCurrentWeather().getSummary();
                        if (!WeatherUtils
                                .getLanguageCode().equalsIgnoreCase(
                                        ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(
                                                which_city_index)).getServiceLang())) {
                            condText = stringResolver
                                    .getStringByName(((CityWeather) ((ArrayList) SettingsStore.getInstance()
                                            .cityWeathers).get(which_city_index))
                                            .getCurrentWeather().getIcon());
                        }

                            widget_views.setTextViewText(
                                    2131297055,
                                    condText);


                            widget_views.setTextViewText(
                                    2131297057,
                                    condText);


                            // Icon set 1 shows the alternate icon view and hides the standard one;
                            // every other value does the reverse, so only one icon view is ever
                            // visible after this block.
                            if (settings.getIconSet() == 1) {

                                widget_views.setImageViewResource(
                                        2131296658,
                                        formatter
                                                .getAlternateIconResource(group));
                                widget_views.setViewVisibility(
                                        2131296657,
                                        View.GONE);
                                widget_views.setViewVisibility(
                                        2131296658,
                                        View.VISIBLE);

                            } else {
                                widget_views.setImageViewResource(
                                        2131296657,
                                        formatter
                                                .getIconResource(group));
                                widget_views.setViewVisibility(
                                        2131296657,
                                        View.VISIBLE);
                                widget_views.setViewVisibility(
                                        2131296658,
                                        View.GONE);
                            }

                            // degSign is worked out once per widget and appended to the current
                            // temperature, feels-like and high/low strings.
                            String degSign = stringResolver
                                    .getLocalizedString(2130903057,
                                            2130903058,
                                            String.valueOf(settings.getTemperatureUnit()));
                            // The formatted temperature plus degSign goes into two views, colored
                            // later with the text and shadow colors.
                            String degString = formatter
                                    .formatTemperature(
                                            (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers)
                                                    .get(which_city_index))
                                                    .getCurrentWeather().getTemperature()),
                                            settings.getTemperatureUnit()) + degSign;

                            widget_views.setTextViewText(
                                    2131297128,
                                    degString);

                            widget_views.setTextViewText(
                                    2131297130,
                                    degString);



                        // Feels-like text is a resource label, ": ", then the apparent temperature
                        // in the chosen unit and degSign; the container 2131297098 is shown or
                        // hidden with it.
                        if(settings.isShowFeelsLike()) {
                            String feelsLikeString =
                                    stringResolver.getString2(2131886227) + ": " +
                                            formatter.formatTemperature(
                                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index)).getCurrentWeather().getApparentTemperature(),
                                                    settings.getTemperatureUnit()) + degSign;

                            widget_views.setTextViewText(
                                    2131297097,
                                    feelsLikeString);

                            widget_views.setTextViewText(
                                    2131297099,
                                    feelsLikeString);

                            widget_views.setViewVisibility(2131297098, View.VISIBLE);
                        }else {

                            widget_views.setViewVisibility(2131297098, View.GONE);
                        }


                        // Pressure goes through formatDecimal with no unit suffix appended here.
                        if(settings.isShowPressure()) {
                            String PressureText =
                                    stringResolver
                                            .getString2(2131886431) + ": " +
                                            formatter.formatDecimal(
                                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index)).getCurrentWeather().getPressure());

                            widget_views.setTextViewText(
                                    2131297116,
                                    PressureText);

                            widget_views.setTextViewText(
                                    2131297118,
                                    PressureText);
                            widget_views.setViewVisibility(2131297117, View.VISIBLE);
                        }else {

                            widget_views.setViewVisibility(2131297117, View.GONE);
                        }

                        // DewPoint holds the temperature unit setting, not a dew point value; it
                        // is passed as the unit argument below.
                        if(settings.isShowDewPoint()) {
                            int DewPoint =
                                    settings.getTemperatureUnit();


                            String dewPointText =
                                    (stringResolver
                                            .getString2(R.string.dew_point) +
                                    ": " + formatter.formatTemperature(
                                            (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(
                                                    which_city_index)).getCurrentWeather().getDewPoint()),
                                            DewPoint));


                            widget_views.setTextViewText(
                                    2131297125,
                                    dewPointText);

                            widget_views
                                    .setTextViewText(
                                            2131297127,
                                            dewPointText);

                            widget_views.setViewVisibility(2131297126, View.VISIBLE);
                        }else {

                            widget_views.setViewVisibility(2131297126, View.GONE);
                        }

                        // UVIText holds the humidity line: a label, ": " and the value from
                        // formatPercent.
                        if(settings.isShowHumidity()) {
                            String UVIText =
                                    (stringResolver
                                            .getString2(2131886272) + ": " +
                                            (formatter
                                                    .formatPercent(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers)
                                                            .get(which_city_index)).getCurrentWeather()
                                                            .getHumidity())));

                            widget_views.setTextViewText(
                                    2131297138, UVIText);

                            widget_views
                                    .setTextViewText(
                                            2131297140,
                                            UVIText);


                            widget_views.setViewVisibility(2131297139, View.VISIBLE);
                        }else {

                            widget_views.setViewVisibility(2131297139, View.GONE);
                        }

                        // The same wind text goes into four views, two per style group; the style
                        // check at the end decides which pair's container is visible.
                        if(settings.isShowWind()) {
                            widget_views.setViewVisibility(2131297147, View.VISIBLE);
                            widget_views.setViewVisibility(2131297076, View.VISIBLE);

                            String speed_unit = settings.getWindSpeedUnit();

                            String windText = (stringResolver
                                    .getString2(2131886581)) + ": "  +
                                    formatter.formatWindSpeed(speed_unit,
                                            ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index)).getCurrentWeather()
                                                    .getWindSpeed());



                            widget_views.setTextViewText(
                                    2131297142,
                                    windText);


                            widget_views.setTextViewText(
                                    2131297148,
                                    windText);

                            widget_views
                                    .setTextViewText(
                                            2131297143,
                                            windText);



                            widget_views
                                    .setTextViewText(
                                            2131297145,
                                            windText);


                            // The dial shows only for a positive speed, so calm or missing wind
                            // hides it regardless of bearing.
                            if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(which_city_index))
                                    .getCurrentWeather().getWindSpeed() > 0) {
                                widget_views.setViewVisibility(
                                        2131297076,
                                        View.VISIBLE);

                                // rotateDial returns null when loading or rotating fails; that
                                // null is then handed straight to setImageViewBitmap or
                                // tintBitmap.
                                rotatedDialBitmap = rotateDial(((CityWeather) ((ArrayList) SettingsStore
                                        .getInstance().cityWeathers).get(which_city_index)).getCurrentWeather()
                                        .getWindBearing());

                                if(settings.getWidgetTextColor() != -1) {
                                    tintedDialBitmap = bitmapFactory.tintBitmap(
                                            rotatedDialBitmap,
                                            settings.getWidgetTextColor());
                                    widget_views.setImageViewBitmap(
                                            2131297076,
                                            tintedDialBitmap);
                                    widget_views.setInt(
                                            2131297076,
                                            "setAlpha",
                                            Color.alpha(settings.getWidgetTextColor()));
                                    widget_views.setImageViewBitmap(
                                            2131297076,
                                            tintedDialBitmap);
                                }else{

                                    widget_views.setImageViewBitmap(
                                            2131297076,
                                            rotatedDialBitmap);
                                    widget_views.setInt(
                                            2131297076,
                                            "setAlpha",
                                            255);
                                }

                            } else {

                                widget_views.setViewVisibility(
                                        2131297076,
                                        View.GONE);

                            }

                            // Styles 2 and 3 show the container 2131297144 and hide 2131297146,
                            // matching the pairing set in the style switch.
                            if( settings.getWidgetBackgroundStyle() == 2 ||
                                    settings.getWidgetBackgroundStyle() == 3){

                                widget_views.setViewVisibility(2131297144, View.VISIBLE);
                                widget_views.setViewVisibility(2131297146, View.GONE);


                            }else {
                                widget_views.setViewVisibility(2131297144, View.GONE);
                                widget_views.setViewVisibility(2131297146, View.VISIBLE);


                            }

                        }else{
                            // With wind off, the view 2131296915 is hidden as well, but only when
                            // the last-update line is also off.
                            widget_views.setViewVisibility(2131297147, View.GONE);
                            widget_views.setViewVisibility(2131297076, View.GONE);

                            if(!settings.isShowLastUpdate())
                            widget_views.setViewVisibility(2131296915,
                                    View.GONE);
                        }

                        // The update time is written into four views, and the style check below
                        // picks whether 2131297133 or 2131297136 is visible.
                        if (settings.isShowLastUpdate()) {
                            // The update time goes through CalendarHelper.secondsToMillis before
                            // formatting and uses clock's time format, not the date format
                            // setting.
                            TimeFormatter formatUp = new TimeFormatter(appContext,
                                    CalendarHelper
                                            .secondsToMillis(((CityWeather) ((ArrayList) SettingsStore
                                                    .getInstance().cityWeathers)
                                                    .get(which_city_index))
                                                    .getCurrentWeather().getTime()));

                            widget_views.setTextViewText(2131297132,
                                    formatUp.formatPattern(
                                            clock.dateFormatPattern()));

                            widget_views.setTextViewText(
                                    2131297137,
                                    formatUp.formatPattern(
                                            clock.dateFormatPattern()));
                            widget_views
                                    .setTextViewText(
                                            2131297133,
                                            formatUp.formatPattern(
                                                    clock.dateFormatPattern()));

                            widget_views
                                    .setTextViewText(
                                            2131297135,
                                            formatUp.formatPattern(
                                                    clock.dateFormatPattern()));

                            if( settings.getWidgetBackgroundStyle() == 2 ||
                                    settings.getWidgetBackgroundStyle() == 3){

                                widget_views.setViewVisibility(2131297133, View.VISIBLE);
                                widget_views.setViewVisibility(2131297136, View.GONE);

                            }else {
                                widget_views.setViewVisibility(2131297136, View.VISIBLE);
                                widget_views.setViewVisibility(2131297133, View.GONE);


                            }
                            // The view 2131296514 is shown for styles 0, 2 and 3 when the
                            // last-update line is on, and made invisible for those styles when it
                            // is off; other styles keep the switch's setting.
                            if (settings.getWidgetBackgroundStyle() == 0 ||
                                    settings.getWidgetBackgroundStyle() == 2 ||
									settings.getWidgetBackgroundStyle() == 3) {

                                widget_views.setViewVisibility(
                                        2131296514,
                                        View.VISIBLE);
                            }
                            widget_views.setViewVisibility(
                                    2131296676,
                                    View.VISIBLE);

                            // Styles 2 and 3 already got image 2131230997 on 2131296654 in the
                            // style switch; all other styles get 2131230996 here, tinted by the
                            // text color unless it is -1.
                            if (settings.getWidgetBackgroundStyle() != 2 &&
                                    settings.getWidgetBackgroundStyle() != 3) {
                                if(settings.getWidgetTextColor() != -1){
                                    widget_views.setImageViewBitmap(
                                            2131296654,
                                            bitmapFactory.loadTintedBitmap(
                                                    context,
                                                    2131230996, settings.getWidgetTextColor()));

                                    widget_views.setInt(2131296654,
                                            "setAlpha",
                                            Color.alpha(settings.getWidgetTextColor()));

                                }else{

                                    widget_views.setImageViewResource(
                                            2131296654,
                                            2131230996);

                                    widget_views.setInt(2131296654,
                                            "setAlpha",
                                            255);
                                }
                            }
                        } else {

                            // Hides both last-update views and the refresh target 2131296676, so
                            // with this setting off the refresh click area disappears too.
                            widget_views.setViewVisibility(
                                    2131297136, View.GONE);
                            widget_views.setViewVisibility(
                                    2131297133, View.GONE);
                            if (settings.getWidgetBackgroundStyle() == 0 ||
                                    settings.getWidgetBackgroundStyle() == 2 ||
									settings.getWidgetBackgroundStyle() == 3) {
                                widget_views.setViewVisibility(
                                        2131296514,
                                        View.INVISIBLE);
                            }
                            widget_views.setViewVisibility(
                                    2131296676,
                                    View.GONE);

                        }

                        // The first daily entry supplies the low and high, joined as low, " / ",
                        // high, with degSign added only once at the end.
                        if(settings.isShowHighLow()) {
                            if (((CityWeather) ((ArrayList) SettingsStore
                                    .getInstance().cityWeathers)
                                    .get(which_city_index)).getDailyWeather()
                                    .getData().size() > 0) {

                                String dailyLowHigh =
                                        formatter.formatTemperature((((DayWeather) ((CityWeather) ((ArrayList) SettingsStore
                                                                .getInstance().cityWeathers)
                                                                .get(which_city_index))
                                                                .getDailyWeather()
                                                                .getData()
                                                                .get(0))
                                                                .getTemperatureLow()),
                                                settings
                                                        .getTemperatureUnit()) +
                                                " / "
                                                + formatter.formatTemperature(
                                                (((DayWeather) ((CityWeather) ((ArrayList) SettingsStore
                                                        .getInstance().cityWeathers)
                                                        .get(which_city_index)).getDailyWeather()
                                                        .getData().get(0))
                                                        .getTemperatureHigh()),
                                                settings.getTemperatureUnit()) + degSign;

                                widget_views.setTextViewText(
                                        2131297119,
                                        dailyLowHigh);
                                widget_views.setTextViewText(
                                        2131297121,
                                        dailyLowHigh);

                                // An empty daily list leaves 2131297120 untouched, so it keeps
                                // whatever visibility the layout or an earlier widget gave it.
                                widget_views.setViewVisibility(
                                        2131297120,
                                        View.VISIBLE);
                            }


                        } else {

                            widget_views.setViewVisibility(2131297120, View.GONE);
                        }

                        // upcoming calendar events of the next seven days
                        long now = new Date().getTime();

                        // The window runs from now to seven days ahead: 7 × 24 × 60 × 60 × 1000 =
                        // 604,800,000 ms, which still fits in int arithmetic before it is added to
                        // the long now.
                        ArrayList<CalendarEvent> evDataList = eventSource.getCalendarEvents(now,now + (7 * 24 * 60 * 60 * 1000));

                        if(evDataList.size()>0) {

                            // Only the first two events in list order are shown; a null location
                            // shows as an empty string.
                            String eventAllDay = evDataList.get(0).location;
                            if (eventAllDay==null) eventAllDay="";

                            widget_views.setTextViewText(2131297079, evDataList.get(0).title);
                            widget_views.setTextViewText(2131297084, evDataList.get(0).title);
                            widget_views.setTextViewText(2131297081, eventAllDay);
                            widget_views.setTextViewText(2131297083, eventAllDay);

                            // allDay 0 formats the event with timed output (false) and any other
                            // value with all-day output (true); the same string goes into two
                            // views.
                            if(evDataList.get(0).allDay == 0){

                                widget_views.setTextViewText(2131297085, clock.formatEventTime(evDataList.get(0).begin,evDataList.get(0).end, false));
                                widget_views.setTextViewText(2131297087, clock.formatEventTime(evDataList.get(0).begin,evDataList.get(0).end, false));
                            }else{

                                widget_views.setTextViewText(2131297085, clock.formatEventTime(evDataList.get(0).begin,evDataList.get(0).end, true));
                                widget_views.setTextViewText(2131297087, clock.formatEventTime(evDataList.get(0).begin,evDataList.get(0).end, true));

                            }

                            // The click opens the event itself through the calendar provider's
                            // event URI with the event id appended; FLAG_ACTIVITY_NEW_TASK is
                            // needed because the activity starts from outside an activity.
                            Intent intent =
                                    new Intent( Intent.ACTION_VIEW);
                            Uri.Builder builder =
                                    CalendarContract.Events.CONTENT_URI.buildUpon();
                            ContentUris.appendId(builder, evDataList.get(0).id);

                            intent.setData(builder.build());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Both event clicks use request code 0, but their data URIs differ, so
                            // they remain separate PendingIntents as long as the event ids differ.
                            widget_views.setOnClickPendingIntent(2131297077,
                                    PendingIntent.getActivity(context,
                                            0,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                                    | PendingIntent.FLAG_IMMUTABLE));


                            if(evDataList.size()>1){

                                String eventAllDay2 = evDataList.get(1).location;
                                if (eventAllDay2==null) eventAllDay2= "";


                                widget_views.setTextViewText(2131297088, evDataList.get(1).title);
                                widget_views.setTextViewText(2131297093, evDataList.get(1).title);
                                widget_views.setTextViewText(2131297090, eventAllDay2);
                                widget_views.setTextViewText(2131297092, eventAllDay2);


                                if(evDataList.get(1).allDay == 0) {
                                    widget_views.setTextViewText(2131297094, clock.formatEventTime(evDataList.get(1).begin,evDataList.get(1).end, false));
                                    widget_views.setTextViewText(2131297096, clock.formatEventTime(evDataList.get(1).begin,evDataList.get(1).end, false));
                                }else{
                                    widget_views.setTextViewText(2131297094, clock.formatEventTime(evDataList.get(1).begin,evDataList.get(1).end, true));
                                    widget_views.setTextViewText(2131297096, clock.formatEventTime(evDataList.get(1).begin,evDataList.get(1).end, true));
                                }

                                Intent intent2 =
                                        new Intent( Intent.ACTION_VIEW);
                                Uri.Builder builder2 =
                                        CalendarContract.Events.CONTENT_URI.buildUpon();
                                ContentUris.appendId(builder2, evDataList.get(1).id);

                                intent2.setData(builder2.build());
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                widget_views.setOnClickPendingIntent(2131297078,
                                        PendingIntent.getActivity(context,
                                                0,
                                                intent2,
                                                PendingIntent.FLAG_UPDATE_CURRENT
                                                        | PendingIntent.FLAG_IMMUTABLE));

                            }else{
                                // With only one event, the second row's text is blanked and its
                                // click removed; the click on 2131297123 is removed too.
                                widget_views.setTextViewText(2131297088, "");
                                widget_views.setTextViewText(2131297093,"");
                                widget_views.setTextViewText(2131297090, "");
                                widget_views.setTextViewText(2131297092,"");
                                widget_views.setTextViewText(2131297094, "");
                                widget_views.setTextViewText(2131297096, "");
                                widget_views.setOnClickPendingIntent(2131297078,
                                        null);
                                widget_views.setOnClickPendingIntent(2131297123,
                                        null);

                            }

                        }else{
                            // With no events, all event texts are blanked except the location
                            // slots, which show resource string 2131886400; the calendar app is
                            // then looked up again if it is still unset.
                            widget_views.setTextViewText(2131297079, "");
                            widget_views.setTextViewText(2131297084, "");
                            widget_views.setTextViewText(2131297081,stringResolver.getString2(2131886400));
                            widget_views.setTextViewText(2131297083,stringResolver.getString2(2131886400));
                            widget_views.setTextViewText(2131297085,"");
                            widget_views.setTextViewText(2131297087,"");
                            widget_views.setTextViewText(2131297088, "");
                            widget_views.setTextViewText(2131297093,"");
                            widget_views.setTextViewText(2131297090,"");
                            widget_views.setTextViewText(2131297092,"");
                            widget_views.setTextViewText(2131297094,"");
                            widget_views.setTextViewText(2131297096,"");

                            if(settings.getCalendarAppPackage().equals("") || settings.getCalendarAppClass().equals("")) {
                                String[][] apps = WeatherUtils.findCalendarApp(context,
                                        settings);
                                if( apps != null){
                                    settings.setCalendarAppPackage(apps[0][1]);
                                    settings.setCalendarAppClass(apps[0][2]);
                                }
                            }

                            Intent intent2 = new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_LAUNCHER)
                                    .setComponent(new ComponentName(settings.getCalendarAppPackage(), settings.getCalendarAppClass()));

                            // This intent matches the calendarIntent made in drawClock with the
                            // same request code 101, so both resolve to the same PendingIntent;
                            // both event rows open the calendar app.
                            PendingIntent pint =   PendingIntent.getActivity(context,
                                    101,
                                    intent2,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE);

                            widget_views.setOnClickPendingIntent(2131297077,
                                    pint);
                            widget_views.setOnClickPendingIntent(2131297078,
                                    pint);
                        }




                        // Text colors are applied last so they cover every text view filled above;
                        // without a shadow the light set gets color 0, which is fully transparent.
                        tintDarkTextColors(widget_views,
                                settings.getWidgetTextColor());
                        tintLightTextColors(
                                widget_views,
                                settings.isTextShadowEnabled() ? settings.getTextShadowColor() : 0);
                    }
                } catch (Exception e) {
                    // A failure inside this widget's block leaves later views in it unset, but the
                    // loop still goes on to the click intents and the push.
                    Log.e("devex_Widget_Update", "" , e);

                }
            }


            try {

                // This intent opens the Splash activity at the widget's city page; with no cities,
                // or when findWidgetEntry returned null, which_city_index may still hold the
                // previous widget's value.
                Intent i = new Intent();
                i.setPackage("com.drabeto.weatheradvanced");
                i.setClass(context, Splash.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("PageIndex", which_city_index);
                // Using the widget id as request code keeps one PendingIntent per widget, so
                // FLAG_UPDATE_CURRENT replaces only that widget's PageIndex extra.
                PendingIntent openLoc = PendingIntent.getActivity(context,
                        widget_id, i, PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

                widget_views.setOnClickPendingIntent(2131297141, openLoc);


                final Intent modifsLocation = new Intent();
                modifsLocation.setPackage("com.drabeto.weatheradvanced");
                modifsLocation.setClass(context, Widget4x3Cal.class);
                // The ROTATE_CITY broadcast carries the widget id and is handled in onReceive,
                // which moves that widget to the next city.
                modifsLocation.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                modifsLocation.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id);

                PendingIntent changeLoc = PendingIntent.getBroadcast(context,
                        widget_id, modifsLocation,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
                // With exactly one city, tapping the name opens the app instead of rotating; an
                // empty list or more than one city uses the rotate broadcast.
                if(((ArrayList) SettingsStore.getInstance().cityWeathers).size() == 1)
                    widget_views.setOnClickPendingIntent(2131297054, openLoc);
                else
                widget_views.setOnClickPendingIntent(2131297054, changeLoc);

                Intent refreshIntent = new Intent();
                refreshIntent.setPackage("com.drabeto.weatheradvanced");
                refreshIntent.setClass(context, Widget4x3Cal.class);
                // The refresh broadcast comes back to onReceive, where it is dropped while
                // isUpdating is true.
                refreshIntent.setAction("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE");
                refreshIntent.putExtra("PageIndex", which_city_index);
                PendingIntent refreshWidget = PendingIntent.getBroadcast(context,
                        widget_id,
                        refreshIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

                widget_views.setOnClickPendingIntent(2131296676,
                        refreshWidget);
                widget_views.setOnClickPendingIntent(2131297132,
                        refreshWidget);

            } catch (Exception e) {
                Log.e("devex_Widget_Update", "" , e);

            }
            // Each widget is pushed right after its pass, so a later failure cannot undo widgets
            // already updated.
            appWidgetManager.updateAppWidget(widget_id, widget_views);

        }
        // Runs only after every id has been pushed, so the bitmaps from the last widget are still
        // in the RemoteViews when updateAppWidget receives it.
        recycleBitmaps();
    }

    /**
     * Applies one color to the second view of each duplicated text pair, the copy that
     * pushWidgetUpdate fills with the same string as its partner; pushWidgetUpdate passes the
     * shadow color or 0.
     */
    public static void  tintLightTextColors(RemoteViews widget_views, int colorDefault) {

        widget_views.setTextColor(2131297121, colorDefault);
        widget_views.setTextColor(2131297050, colorDefault);
        widget_views.setTextColor(2131297053, colorDefault);
        widget_views.setTextColor(2131297118, colorDefault);
        widget_views.setTextColor(2131297127, colorDefault);
        widget_views.setTextColor(2131297130, colorDefault);
        widget_views.setTextColor(2131297099, colorDefault);
        widget_views.setTextColor(2131297057, colorDefault);
        widget_views.setTextColor(2131297148, colorDefault);
        widget_views.setTextColor(2131297137, colorDefault);
        widget_views.setTextColor(2131297140, colorDefault);
        widget_views.setTextColor(2131297084, colorDefault);
        widget_views.setTextColor(2131297087, colorDefault);
        widget_views.setTextColor(2131297083, colorDefault);
        widget_views.setTextColor(2131297093, colorDefault);
        widget_views.setTextColor(2131297096, colorDefault);
        widget_views.setTextColor(2131297092, colorDefault);

    }

    /**
     * Applies one color to the primary text views, including city name, temperature, battery,
     * alarm, wind, last update and both event rows; pushWidgetUpdate passes the widget text color.
     */
    public static void tintDarkTextColors(RemoteViews widget_views, int colorDefault) {

        widget_views.setTextColor(2131297054, colorDefault);
        widget_views.setTextColor(2131297119, colorDefault);
        widget_views.setTextColor(2131297048, colorDefault);
        widget_views.setTextColor(2131297051, colorDefault);
        widget_views.setTextColor(2131297116, colorDefault);
        widget_views.setTextColor(2131297125, colorDefault);
        widget_views.setTextColor(2131297128, colorDefault);
        widget_views.setTextColor(2131297097, colorDefault);
        widget_views.setTextColor(2131297055, colorDefault);
        widget_views.setTextColor(2131297142, colorDefault);
        widget_views.setTextColor(2131297132, colorDefault);
        widget_views.setTextColor(2131297138, colorDefault);
        widget_views.setTextColor(2131297079, colorDefault);
        widget_views.setTextColor(2131297085, colorDefault);
        widget_views.setTextColor(2131297081, colorDefault);
        widget_views.setTextColor(2131297088, colorDefault);
        widget_views.setTextColor(2131297094, colorDefault);
        widget_views.setTextColor(2131297090, colorDefault);

    }

    /**
     * Recycles each bitmap field that is set and not yet recycled; the isRecycled checks make a
     * second call harmless, and any exception is only logged.
     */
    public final void recycleBitmaps() {

        try {
            if (rotatedDialBitmap != null && !rotatedDialBitmap.isRecycled()) {
                rotatedDialBitmap.recycle();
            }

            if (tintedDialBitmap != null && !tintedDialBitmap.isRecycled()) {
                tintedDialBitmap.recycle();
            }

            if (timeBitmap != null && !timeBitmap.isRecycled()) {
                timeBitmap.recycle();
            }
            if (dateBitmap != null && !dateBitmap.isRecycled()) {
                dateBitmap.recycle();
            }

            if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
                subtitleBitmap.recycle();
            }

            // System.gc only hints to the runtime; the recycle calls above are what free the pixel
            // memory.
            System.gc();
        } catch (Exception e) {
            Log.e("devex_Widget_Clear", "" , e);
        }
    }

    /**
     * Returns the wind dial rotated to the opposite of directionDeg, or null if loading or
     * rotating throws.
     */
    public final Bitmap rotateDial(int directionDeg) {

        Bitmap result = null;
        int newDirection = directionDeg;
        // Adds or subtracts 180 degrees so the dial points the other way: 200 gives 20, 90 gives
        // 270, 180 gives 360 and -10 gives 170.
        if (directionDeg > 180) {
            newDirection -= 180;
        } else {
            newDirection += 180;
        }

        try {
            // Styles 2 and 3 use dial 2131231015 and the rest 2131231014, the same style split
            // used for the other views.
            int resource = 2131231014;
            if (settings.getWidgetBackgroundStyle() == 2 ||
                    settings.getWidgetBackgroundStyle() == 3) {
                resource = 2131231015;
            }

            Context context = appContext;

            Bitmap dial = bitmapFactory.loadDrawableBitmap(context, resource, -1);

            Matrix matrix = new Matrix();
            // Rotating about the bitmap's centre keeps the dial centred; for angles that are not
            // multiples of 90, createBitmap returns a larger bitmap holding the rotated bounds.
            matrix.postRotate(newDirection, ((float) dial.getWidth()) / 2f,
                    ((float) dial.getHeight()) / 2f);

            result = Bitmap.createBitmap(dial, 0, 0, dial.getWidth(),
                    dial.getHeight(), matrix, true);
        } catch (Exception e) {
            // a failed rotation leaves the result null
        }
        return result;
    }

    /**
     * Finds the stored entry for a widget id by binary search over SettingsStore's widgetEntries,
     * or returns a fresh entry on page 0 and asks the view model to load it; returns null only if
     * an exception is thrown.
     */
    public final CityEntry findWidgetEntry(int widget_id) {

        try {
            // The probe entry carries only the widget id, which SortComparator(4) must compare on
            // for the search to match.
            CityEntry aWidget = new CityEntry(0);
            aWidget.setWidgetId(widget_id);

            // Collections.binarySearch needs widgetEntries sorted by the same comparator; on an
            // unsorted list its result is undefined, and a miss gives a negative index.
            int idx = Collections.binarySearch(
                    (ArrayList) SettingsStore.getInstance().widgetEntries, aWidget,
                    new SortComparator(4));
            if (idx >= 0 && idx < ((ArrayList) SettingsStore.getInstance().widgetEntries).size()) {

                aWidget = (CityEntry) ((ArrayList) SettingsStore.getInstance().widgetEntries).get(idx);
            } else {
                // On a miss the fresh entry is returned on page 0, so the widget shows the first
                // city until the load refills widgetEntries.
                aWidget.setPageIndex(0);
                viewModel.loadLocationAsync(aWidget);
            }
            return aWidget;
        } catch (Exception e) {
            Log.e("devex_Widget_Update", "" , e);
            return null;
        }

    }

    /**
     * Renders every placed instance of this provider in one pass; with no instances nothing is
     * built, and exceptions are logged with their message.
     */
    public final void updateAllWidgets(Context context,
                                  boolean currently_loading) {
        try {
            ComponentName widget = new ComponentName(context,
                    Widget4x3Cal.class);

            AppWidgetManager widget_manager = AppWidgetManager
                    .getInstance(context);

            int[] array_of_ids = widget_manager.getAppWidgetIds(widget);

            if (array_of_ids.length == 0) {
                return;
            }

            pushWidgetUpdate(context, currently_loading, array_of_ids,
                    widget_manager);
        } catch (Exception e) {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }

    /**
     * Re-renders only the resized widget, never in loading state, before handing the options
     * change to the superclass.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {

        int[] array_of_ids = { appWidgetId };
        pushWidgetUpdate(context, false, array_of_ids, appWidgetManager);

        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
    }

    /**
     * Each branch below tests the action on its own, so an intent whose action matches none of
     * them still reaches super.onReceive.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        Context applicationContext = context.getApplicationContext();
        initDependencies(applicationContext.getApplicationContext());

        // create is called on the factory directly rather than through a ViewModelStore, so each
        // provider instance builds its own RefreshViewModel.
        if(viewModel == null){
            viewModel =
                    ViewModelProvider.AndroidViewModelFactory.getInstance(((Application)applicationContext
                            .getApplicationContext())).create(RefreshViewModel.class);
        }

        // The listener is set only when empty, so one already stored in the view model is kept.
        if(viewModel.listener == null) {
            viewModel.listener = this;
        }

        // super.onReceive runs once the view model is ready, so the framework's own dispatch (for
        // example onAppWidgetOptionsChanged) finds it and happens before the custom actions below.
        // initDependencies is therefore called from both paths.
        super.onReceive(context, intent);


        // System update, time change and user-present broadcasts all post a task in mode 0 rather
        // than rendering inline.
        if (intent.getAction() != null
                && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE")
                || intent.getAction().equals("android.intent.action.TIME_SET")
                || intent.getAction().equals("android.intent.action.USER_PRESENT"))
        ) {
            // A showProgress extra of 1, which is also the default if the stored value cannot be
            // read as an int, clears isUpdating; other values leave it unchanged.
            if( intent.hasExtra("showProgress")) {
                if ((intent.getIntExtra("showProgress", 1) == 1)) {
                    isUpdating = false;
                }
            }
            handler.post(new Widget4x3CalTask(this, context, 0));

        }

        if(intent.getAction() != null && (intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP"))) {
            handler.post(new Widget4x3CalTask(this, context, 1));
        }


        // Rotation needs the widget id extra; without it the intent is ignored here.
        if (intent.getAction() != null
                && (intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY"))
                && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {

            CityEntry aWidget = findWidgetEntry(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

            if(aWidget != null){
                int idx = aWidget.getPageIndex();
                // The page index wraps: with three cities, index 0 becomes 1 and index 2 becomes
                // 0, and an index already past the end also wraps to 0.
                if(idx < ((ArrayList) SettingsStore.getInstance().cityWeathers).size()-1)
                    idx = idx + 1;
                else
                    idx = 0;

                aWidget.setPageIndex(idx);

            // The new page is saved and the cache cleared through the view model; the widget is
            // not redrawn here.
            viewModel.saveLocationAsync(aWidget);


            viewModel.clearCacheAsync();

            }

        }




        if (intent.getAction() != null
                && (intent.getAction()
                .equals("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE"))) {

            // While isUpdating is true, a manual refresh is dropped rather than queued.
            if(isUpdating){
                return;
            }
            handler.post(new Widget4x3CalTask(this, context, 2));

        }


    }


    /**
     * Replaces widgetEntries in place with the list from the view model, so every holder of the
     * shared list sees the new contents, then posts TaskRunner mode 23. findWidgetEntry's binary
     * search needs the new list in comparator order.
     */
    @Override
    public final void onResult(List argument) {
        ((ArrayList) SettingsStore.getInstance().widgetEntries).clear();
        ((ArrayList) SettingsStore
                .getInstance().widgetEntries)
                .trimToSize();
        ((ArrayList) SettingsStore.getInstance().widgetEntries).addAll(argument);

        handler.post(new TaskRunner(this, 23));


    }

    /**
     * Clears the view model's cache once a write completes, which repeats the clear the
     * ROTATE_CITY branch also starts.
     */
    @Override
    public final void onWriteComplete() {
        viewModel.clearCacheAsync();
    }
}
