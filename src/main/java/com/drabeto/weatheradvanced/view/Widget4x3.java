/*
 * Renders a 4x3 home-screen weather widget into RemoteViews and handles the broadcasts that drive
 * it. onReceive sets up the helper fields and a RefreshViewModel, lets AppWidgetProvider dispatch
 * its standard callbacks, then posts Widget4x3Task work or moves a widget to its next city; the
 * view model reports back through onResult and onWriteComplete. updateWidgets builds one
 * RemoteViews from the settings and the shared SettingsStore singleton (its cityWeathers and
 * widgetEntries lists). It fills the header, the current conditions and one of three five-slot
 * forecast rows, then pushes the result to each widget id with per-widget click intents. Bitmaps
 * drawn along the way are held in fields so recycleBitmaps can free them after the pushes, and
 * initDependencies must run before any method that reads the helper fields.
 */
package com.drabeto.weatheradvanced.view;

import app.runnables.TaskRunner;

import app.messaging.SettingsStore;

import R.ResourceHelper;

import comparators.SortComparator;

import app.text.TextJoiner;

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

import com.drabeto.weatheradvanced.R;

import weather.WeatherUtils;
import weather.ResultCallback;
import weather.RefreshViewModel;
import weather.CalendarHelper;
import weather.TimeFormatter;
import weather.TypefaceCache;

import app.widget.CityEntry;

import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;

import app.store.BitmapHelper;

import app.weather.ui.Widget4x3Task;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements ResultCallback so the view model created in onReceive can hand back widget-to-city
 * entries through onResult and signal finished writes through onWriteComplete.
 */
public class Widget4x3 extends AppWidgetProvider implements ResultCallback {
    /**
     * Settings built as SettingsStore(context, 9) in initDependencies; every display toggle,
     * colour, font, layout style and forecast mode below is read from it on each render.
     */
    public SettingsStore settings;
    /**
     * Helper for the next-alarm text, the isActiveNow day test, seconds-to-millis conversion and
     * the last-update date pattern; created lazily in initDependencies.
     */
    public CalendarHelper dayNightHelper;
    public SettingsStore weatherSettings;
    /**
     * Resolves localized strings by resource id, by resource name and from a paired entries/values
     * array lookup.
     */
    public ResourceHelper textResolver;
    /**
     * Produces tinted icons, the source bitmap for the wind arrow, tinted copies of bitmaps and
     * text rendered into bitmaps for the clock header.
     */
    public BitmapHelper bitmapRenderer;
    /**
     * Application context kept from the first initDependencies call; TimeFormatter and the
     * wind-arrow loader use it instead of the per-call context.
     */
    public Context appContext;
    /**
     * Created on the thread that first calls initDependencies; onReceive and onResult post their
     * follow-up work through it, so it must exist before either posts.
     */
    public Handler handler;
    /**
     * While true, an ENFORCE_WIDGET_UPDATE broadcast is dropped; an update broadcast whose
     * showProgress extra equals 1 clears it.
     */
    public boolean suppressProgress;

    /**
     * Colours the copies of each text whose ids end in 4x31. updateWidgets passes the text-shadow
     * colour here, or 0 when shadows are off, and 0 is the fully transparent ARGB value, so these
     * copies vanish without shadows. Any new 4x31 text id written by the binders must be added to
     * this list, otherwise it keeps the colour from the layout.
     */
    public static void applyPrimaryTextColor(RemoteViews views, int textColor) {
        views.setTextColor(R.id.textMinMax4x31, textColor);
        views.setTextColor(R.id.textNextAlarm4x31, textColor);
        views.setTextColor(R.id.textRainProbability4x31, textColor);
        views.setTextColor(R.id.textHumidity4x31, textColor);
        views.setTextColor(R.id.textPressure4x31, textColor);
        views.setTextColor(R.id.textTemperature4x31, textColor);
        views.setTextColor(R.id.textFeelTemp4x31, textColor);
        views.setTextColor(R.id.textVeryLongWeather4x31, textColor);
        views.setTextColor(R.id.textCurrentWindSpeed4x31, textColor);
        views.setTextColor(R.id.textCurrentTime4x31, textColor);
        views.setTextColor(R.id.textUVIndex4x31, textColor);
        views.setTextColor(R.id.textHourly12_1_4x31, textColor);
        views.setTextColor(R.id.textHourlyTemp1_4x31, textColor);
        views.setTextColor(R.id.textHourly12_2_4x31, textColor);
        views.setTextColor(R.id.textHourlyTemp2_4x31, textColor);
        views.setTextColor(R.id.textHourly12_3_4x31, textColor);
        views.setTextColor(R.id.textHourlyTemp3_4x31, textColor);
        views.setTextColor(R.id.textHourly12_4_4x31, textColor);
        views.setTextColor(R.id.textHourlyTemp4_4x31, textColor);
        views.setTextColor(R.id.textHourly12_5_4x31, textColor);
        views.setTextColor(R.id.textHourlyTemp5_4x31, textColor);
    }

    /**
     * Colours the ids ending in 4x3 with the widget text colour. Unlike the 4x31 list it also
     * covers textLocation4x3, which has no 4x31 copy. Runs once per widget id, after every text on
     * the RemoteViews has been set.
     */
    public static void applySecondaryTextColor(RemoteViews views, int textColor) {
        views.setTextColor(R.id.textLocation4x3, textColor);
        views.setTextColor(R.id.textMinMax4x3, textColor);
        views.setTextColor(R.id.textNextAlarm4x3, textColor);
        views.setTextColor(R.id.textRainProbability4x3, textColor);
        views.setTextColor(R.id.textHumidity4x3, textColor);
        views.setTextColor(R.id.textPressure4x3, textColor);
        views.setTextColor(R.id.textTemperature4x3, textColor);
        views.setTextColor(R.id.textFeelTemp4x3, textColor);
        views.setTextColor(R.id.textVeryLongWeather4x3, textColor);
        views.setTextColor(R.id.textCurrentWindSpeed4x3, textColor);
        views.setTextColor(R.id.textCurrentTime4x3, textColor);
        views.setTextColor(R.id.textUVIndex4x3, textColor);
        views.setTextColor(R.id.textHourly12_1_4x3, textColor);
        views.setTextColor(R.id.textHourlyTemp1_4x3, textColor);
        views.setTextColor(R.id.textHourly12_2_4x3, textColor);
        views.setTextColor(R.id.textHourlyTemp2_4x3, textColor);
        views.setTextColor(R.id.textHourly12_3_4x3, textColor);
        views.setTextColor(R.id.textHourlyTemp3_4x3, textColor);
        views.setTextColor(R.id.textHourly12_4_4x3, textColor);
        views.setTextColor(R.id.textHourlyTemp4_4x3, textColor);
        views.setTextColor(R.id.textHourly12_5_4x3, textColor);
        views.setTextColor(R.id.textHourlyTemp5_4x3, textColor);
    }

    /**
     * ResultCallback hook that only asks the view model to clear its cache. Within this class
     * viewModel is assigned only in onReceive, so this needs onReceive to have run on the same
     * instance.
     */
    @Override
    public final void onWriteComplete() {
        viewModel.clearCacheAsync();
    }

    /**
     * Redraws every placed instance of this provider: it asks AppWidgetManager for the ids bound
     * to the Widget4x3 component and passes them, with the same manager, to updateWidgets. With no
     * placed widgets it returns before any dependency setup or rendering. Any exception, including
     * one thrown during rendering, is logged under app_Update_widget and swallowed, so callers
     * never see a failure.
     */
    public final void updateAllWidgets(Context context, boolean enforceUpdate) {
        try {
            ComponentName widgetComponent = new ComponentName(context, Widget4x3.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetComponent);
            if (appWidgetIds.length == 0) return;
            updateWidgets(context, enforceUpdate, appWidgetIds, widgetManager);
        } catch (Exception e) {
            Log.e("app_Update_widget", e.getMessage(), e);
        }
    }

    /**
     * Bitmaps drawn during one updateWidgets pass: the rotated wind arrow, its tinted copy, and
     * the three header images from bindDateHeader. Each field is overwritten for every widget id,
     * so recycleBitmaps only reaches the bitmaps from the last id rendered.
     */
    public Bitmap currentIconBitmap, rotatedIconBitmap, temperatureBitmap, dateBitmap, secondaryDateBitmap;

    /**
     * Recycles each of the five bitmap fields that is set and not yet recycled, then requests a
     * garbage collection. updateWidgets calls it once, after its loop has handed every RemoteViews
     * to AppWidgetManager. The fields are not set back to null, so a second call finds them
     * recycled and skips them; any exception is logged under app_Widget_Clear.
     */
    public final void recycleBitmaps() {
        try {
            if (currentIconBitmap != null && !currentIconBitmap.isRecycled()) {
                currentIconBitmap.recycle();
            }
            if (rotatedIconBitmap != null && !rotatedIconBitmap.isRecycled()) {
                rotatedIconBitmap.recycle();
            }
            if (temperatureBitmap != null && !temperatureBitmap.isRecycled()) {
                temperatureBitmap.recycle();
            }
            if (dateBitmap != null && !dateBitmap.isRecycled()) {
                dateBitmap.recycle();
            }
            if (secondaryDateBitmap != null && !secondaryDateBitmap.isRecycled()) {
                secondaryDateBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            Log.e("app_Widget_Clear", "", e);
        }
    }

    /**
     * Receives widget-to-city entries from the view model and replaces the contents of
     * SettingsStore's widgetEntries with them. findCityForWidget binary-searches that list with
     * SortComparator(4), so the result must already be sorted in that order;
     * Collections.binarySearch gives no defined answer on an unsorted list. The list is cleared
     * and trimmed before addAll, then a TaskRunner with code 22 is posted on handler, which
     * initDependencies must already have created.
     */
    @Override
    public final void onResult(List result) {
        SettingsStore.getInstance().widgetEntries.clear();
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(result);
        handler.post(new TaskRunner(this, 22));
    }

    /**
     * Builds one RemoteViews for the w_layout_4_x_3 layout and pushes it to every id in
     * appWidgetIds. The layout style, progress state, alarm row and precipitation row are set
     * once, before the loop. Inside the loop each widget's city supplies the header, current
     * conditions and forecast, and the per-widget click intents are attached. Because one
     * RemoteViews object is reused, an action recorded for an earlier id stays in it for later ids
     * unless overwritten. enforceUpdate only chooses between showing the progress loader and the
     * refresh icon.
     */
    public final void updateWidgets(Context context, boolean enforceUpdate, int[] appWidgetIds, AppWidgetManager appWidgetManager) {
        // Must run first: nearly every branch below reads settings, dayNightHelper,
        // weatherSettings, textResolver or bitmapRenderer.
        initDependencies(context.getApplicationContext());
        String packageName = context.getPackageName();
        RemoteViews widgetViews = new RemoteViews(packageName, R.layout.w_layout_4_x_3);
        // Mirrors the root for right-to-left locales; RemoteViews calls setLayoutDirection on the
        // view with the direction of the current default locale.
        widgetViews.setInt(R.id.rlMain4x3, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        // Background style: 0, 1, 2, 3 and 5 pick a root drawable or none, 4 fills the root with
        // the user's colour, and any other value leaves the layout defaults. Styles 2 and 3 switch
        // to the Alt time and wind panels and the ic_time2 refresh icon. The wind and last-update
        // blocks inside the loop repeat the same 2-or-3 test, so a new style has to be handled in
        // both places.
        switch (settings.getWidgetBackgroundStyle()) {
            case 0:
                widgetViews.setInt(R.id.rlMain4x3, "setBackgroundResource", R.drawable.panel);
                widgetViews.setViewVisibility(R.id.panelTop, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelHorizontalHide, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom2, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelCurrentTimeAlt, View.GONE);
                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.GONE);
                // setBackgroundResource with resource id 0 removes any background these two
                // sections have from the layout.
                widgetViews.setInt(R.id.layoutCurrentWeatherBackground, "setBackgroundResource", 0);
                widgetViews.setInt(R.id.layoutForecastBackground, "setBackgroundResource", 0);
                break;
            case 1:
                widgetViews.setInt(R.id.rlMain4x3, "setBackgroundResource", R.drawable.panel);
                widgetViews.setViewVisibility(R.id.panelTop, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelHorizontalHide, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelRight2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelCurrentTimeAlt, View.GONE);
                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.GONE);
                widgetViews.setInt(R.id.layoutCurrentWeatherBackground, "setBackgroundResource", 0);
                widgetViews.setInt(R.id.layoutForecastBackground, "setBackgroundResource", 0);
                break;
            case 2:
                widgetViews.setInt(R.id.rlMain4x3, "setBackgroundResource", R.drawable.panel_vertical_horizontal);
                widgetViews.setViewVisibility(R.id.panelTop, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelHorizontalHide, View.GONE);
                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.GONE);
                widgetViews.setViewVisibility(R.id.panelRight2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelBottom2, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelCurrentTimeAlt, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.GONE);
                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.GONE);
                widgetViews.setInt(R.id.layoutCurrentWeatherBackground, "setBackgroundResource", R.drawable.item_background_minute);
                widgetViews.setInt(R.id.layoutForecastBackground, "setBackgroundResource", R.drawable.list_item_background_bottom);
                // The last-update block below only replaces imageRefresh for styles other than 2
                // and 3, so this ic_time2 choice stays in place for these two styles.
                widgetViews.setImageViewResource(R.id.imageRefresh, R.drawable.ic_time2);
                break;
            case 3:
                widgetViews.setInt(R.id.rlMain4x3, "setBackgroundResource", R.drawable.panel);
                widgetViews.setViewVisibility(R.id.panelTop, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelHorizontalHide, View.GONE);
                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.GONE);
                widgetViews.setViewVisibility(R.id.panelRight2, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom2, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelCurrentTimeAlt, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.GONE);
                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.GONE);
                widgetViews.setInt(R.id.layoutCurrentWeatherBackground, "setBackgroundResource", R.drawable.list_item_background);
                widgetViews.setInt(R.id.layoutForecastBackground, "setBackgroundResource", R.drawable.list_item_background_bottom);
                widgetViews.setImageViewResource(R.id.imageRefresh, R.drawable.ic_time2);
                break;
            case 4:
                // Style 4 paints the root with the stored colour instead of a drawable; like style
                // 5 it hides textCurrentTimeAlt4x3 itself rather than panelCurrentTimeAlt.
                widgetViews.setInt(R.id.rlMain4x3, "setBackgroundColor", settings.getWidgetBackgroundColor());
                widgetViews.setViewVisibility(R.id.panelTop, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelHorizontalHide, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelBottom2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.textCurrentTimeAlt4x3, View.GONE);
                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.GONE);
                widgetViews.setInt(R.id.layoutCurrentWeatherBackground, "setBackgroundResource", 0);
                widgetViews.setInt(R.id.layoutForecastBackground, "setBackgroundResource", 0);
                break;
            case 5:
                // Style 5 removes the root background and hides every panel drawable, leaving only
                // the content views.
                widgetViews.setInt(R.id.rlMain4x3, "setBackgroundResource", 0);
                widgetViews.setViewVisibility(R.id.panelTop, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelRight, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelBottom, View.INVISIBLE);
                widgetViews.setViewVisibility(R.id.panelHorizontalHide, View.GONE);
                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.GONE);
                widgetViews.setViewVisibility(R.id.panelRight2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelBottom2, View.GONE);
                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.textCurrentTimeAlt4x3, View.GONE);
                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.GONE);
                widgetViews.setInt(R.id.layoutCurrentWeatherBackground, "setBackgroundResource", 0);
                widgetViews.setInt(R.id.layoutForecastBackground, "setBackgroundResource", 0);
                break;
            default:
                break;
        }

        // During a forced refresh the loader takes the refresh icon's place; both switch to
        // INVISIBLE, not GONE, so the row keeps its size.
        if (enforceUpdate) {
            widgetViews.setViewVisibility(R.id.progressLoader, View.VISIBLE);
            widgetViews.setViewVisibility(R.id.imageRefresh, View.INVISIBLE);
        } else {
            widgetViews.setViewVisibility(R.id.progressLoader, View.INVISIBLE);
            widgetViews.setViewVisibility(R.id.imageRefresh, View.VISIBLE);
        }

        // Searches for a clock app only while either stored name is empty; row 0 of the returned
        // table supplies the package (column 1) and the class (column 2). A null result leaves the
        // names empty, and bindDateHeader still builds its clock intent from them.
        if (settings.getClockAppPackage().equals("") || settings.getClockAppClass().equals("")) {
            String[][] clockApps = WeatherUtils.findClockApp(context, settings);
            if (clockApps != null) {
                settings.setClockAppPackage(clockApps[0][1]);
                settings.setClockAppClass(clockApps[0][2]);
            }
        }

        // The same lookup for the calendar app, whose names become the tap target of the date
        // image in bindDateHeader.
        if (settings.getCalendarAppPackage().equals("") || settings.getCalendarAppClass().equals("")) {
            String[][] calendarApps = WeatherUtils.findCalendarApp(context, settings);
            if (calendarApps != null) {
                settings.setCalendarAppPackage(calendarApps[0][1]);
                settings.setCalendarAppClass(calendarApps[0][2]);
            }
        }

        final String nextAlarm = dayNightHelper.getNextAlarmText();
        // The row needs the option on and a non-null, non-empty text, so a null from
        // getNextAlarmText never reaches toUpperCase below.
        boolean showAlarmRow = settings.isShowAlarm() && (nextAlarm != null) && !nextAlarm.equals("");

        if (showAlarmRow) {
            widgetViews.setViewVisibility(R.id.imageAlarmIcon, View.VISIBLE);
            widgetViews.setViewVisibility(R.id.panelNextAlarm, View.VISIBLE);

            // A text colour of -1, the ARGB int of opaque white, keeps the stock drawable at full
            // alpha; any other colour gets a tinted bitmap and its alpha is copied onto the view,
            // e.g. 0x80FFFFFF gives alpha 128. Every icon below follows this same pattern.
            if (settings.getWidgetTextColor() != -1) {
                widgetViews.setImageViewBitmap(R.id.imageAlarmIcon, bitmapRenderer.loadTintedBitmap(context, R.drawable.ic_location_small, settings.getWidgetTextColor()));
                widgetViews.setInt(R.id.imageAlarmIcon, "setAlpha", Color.alpha(settings.getWidgetTextColor()));
            } else {
                widgetViews.setImageViewResource(R.id.imageAlarmIcon, R.drawable.ic_location_small);
                widgetViews.setInt(R.id.imageAlarmIcon, "setAlpha", 255);
            }

            widgetViews.setViewVisibility(R.id.textNextAlarm4x3, View.VISIBLE);
            // Uppercased with the default locale and written to both the 4x3 and the 4x31 copy so
            // the shadow layer matches.
            widgetViews.setTextViewText(R.id.textNextAlarm4x3, nextAlarm.toUpperCase());
            widgetViews.setTextViewText(R.id.textNextAlarm4x31, nextAlarm.toUpperCase());
        } else {
            widgetViews.setViewVisibility(R.id.imageAlarmIcon, View.GONE);
            widgetViews.setViewVisibility(R.id.panelNextAlarm, View.GONE);
        }

        // Read through the battery getters; the value is handled as a 0 to 100 percentage and
        // shown through formatPercent on a fraction, e.g. 45 is passed as 0.45.
        int precipitationChance = settings.getBatteryLevel();
        int precipitationIconType = settings.getBatteryStatus();
        boolean showPrecipitation = settings.isShowBattery();

        if (showPrecipitation) {
            widgetViews.setViewVisibility(R.id.rainIconTop4x3, View.VISIBLE);
            widgetViews.setViewVisibility(R.id.panelRainProbability, View.VISIBLE);
            widgetViews.setTextViewText(R.id.textRainProbability4x3, weatherSettings.formatPercent(precipitationChance / 100.0));
            widgetViews.setTextViewText(R.id.textRainProbability4x31, weatherSettings.formatPercent(precipitationChance / 100.0));

            int iconRes = 0;
            // Status 2 picks the ic_rain set and any other status the droplet set. The thresholds
            // are inclusive upper bounds in both sets: 45 falls in the 50 bucket (ic_rain50 or
            // ic_droplet3), 5 or less, negatives included, takes the first icon, and anything
            // above 90 the last.
            switch (precipitationIconType) {
                case 2:
                    if (precipitationChance <= 5) {
                        iconRes = R.drawable.ic_rain5;
                    } else if (precipitationChance <= 20) {
                        iconRes = R.drawable.ic_rain10;
                    } else if (precipitationChance <= 30) {
                        iconRes = R.drawable.ic_rain30;
                    } else if (precipitationChance <= 50) {
                        iconRes = R.drawable.ic_rain50;
                    } else if (precipitationChance <= 60) {
                        iconRes = R.drawable.ic_rain60;
                    } else if (precipitationChance <= 80) {
                        iconRes = R.drawable.ic_rain80;
                    } else if (precipitationChance <= 90) {
                        iconRes = R.drawable.ic_rain95;
                    } else {
                        iconRes = R.drawable.ic_rain100;
                    }
                    break;
                default:
                    if (precipitationChance <= 5) {
                        iconRes = R.drawable.ic_drip;
                    } else if (precipitationChance <= 20) {
                        iconRes = R.drawable.ic_droplet1;
                    } else if (precipitationChance <= 30) {
                        iconRes = R.drawable.ic_droplet2;
                    } else if (precipitationChance <= 50) {
                        iconRes = R.drawable.ic_droplet3;
                    } else if (precipitationChance <= 60) {
                        iconRes = R.drawable.ic_droplet4;
                    } else if (precipitationChance <= 80) {
                        iconRes = R.drawable.ic_droplet5;
                    } else if (precipitationChance <= 90) {
                        iconRes = R.drawable.ic_droplet6;
                    } else {
                        iconRes = R.drawable.ic_droplet7;
                    }
                    break;
            }

            if (settings.getWidgetTextColor() != -1) {
                widgetViews.setImageViewBitmap(R.id.rainIconTop4x3, bitmapRenderer.loadTintedBitmap(context, iconRes, settings.getWidgetTextColor()));
                widgetViews.setInt(R.id.rainIconTop4x3, "setAlpha", Color.alpha(settings.getWidgetTextColor()));
            } else {
                widgetViews.setImageViewResource(R.id.rainIconTop4x3, iconRes);
                widgetViews.setInt(R.id.rainIconTop4x3, "setAlpha", 255);
            }
        } else {
            // GONE rather than INVISIBLE so the neighbouring rows close the gap.
            widgetViews.setViewVisibility(R.id.rainIconTop4x3, View.GONE);
            widgetViews.setViewVisibility(R.id.panelRainProbability, View.GONE);
        }

        // Starts as the device zone and is replaced by a city zone only when isUseCityTimeZone is
        // on; every later time, day name and header uses this variable.
        TimeZone deviceTimeZone = TimeZone.getDefault();
        // The page index and time zone carry over from one widget id to the next.
        int targetCityIndex = 0;
        // Each id gets its own city lookup, texts, forecast and intents before updateAppWidget.
        // With no cities loaded, the city block is skipped and only the intents are rebuilt, using
        // whatever page index the previous id left.
        for (int widgetId : appWidgetIds) {
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    // Returns the stored entry, or a new entry with page 0 while a load starts in
                    // the view model; null only after an exception, in which case nothing
                    // city-specific is bound for this id.
                    CityEntry cityEntry = findCityForWidget(widgetId);
                    if (cityEntry != null) {
                        targetCityIndex = cityEntry.getPageIndex();
                        // Clamps an out-of-range page index to the first city, e.g. index 3 after
                        // the list shrank to two cities becomes 0.
                        if (targetCityIndex >= SettingsStore.getInstance().cityWeathers.size())
                            targetCityIndex = 0;
                        // The imageRainIcon marker shows only for the city flagged as default and
                        // only with the location-icon option on.
                        if (SettingsStore.getInstance().cityWeathers.get(targetCityIndex).isDefaultLocation() && settings.isShowLocationIcon()) {
                            widgetViews.setViewVisibility(R.id.imageRainIcon, View.VISIBLE);
                            if (settings.getWidgetTextColor() != -1) {
                                widgetViews.setImageViewBitmap(R.id.imageRainIcon, bitmapRenderer.loadTintedBitmap(context, R.drawable.ic_rain, settings.getWidgetTextColor()));
                                widgetViews.setInt(R.id.imageRainIcon, "setAlpha", Color.alpha(settings.getWidgetTextColor()));
                            } else {
                                widgetViews.setImageViewResource(R.id.imageRainIcon, R.drawable.ic_rain);
                                widgetViews.setInt(R.id.imageRainIcon, "setAlpha", 255);
                            }
                        } else {
                            widgetViews.setViewVisibility(R.id.imageRainIcon, View.GONE);
                        }
                        // Both branches write getLocationName, so the full-name setting does not
                        // change the text here.
                        if (!settings.isShowFullCityName()) {
                            widgetViews.setTextViewText(R.id.textLocation4x3, SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getLocationName());
                        } else {
                            widgetViews.setTextViewText(R.id.textLocation4x3, SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getLocationName());
                        }
                        // With the city-zone option, the clock, day names and hourly labels below
                        // all follow the city's zone rather than the device's.
                        if (settings.isUseCityTimeZone())
                            deviceTimeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getTimezone());
                        // Redraws the three header bitmaps in this zone, overwriting the fields
                        // set for the previous id.
                        bindDateHeader(context, widgetViews, deviceTimeZone);
                        String currentIconId = SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getIcon();
                        boolean isCurrentActive = dayNightHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(targetCityIndex), deviceTimeZone);
                        // Forces the icon id into its day or night form from isActiveNow: while
                        // active, an id containing night becomes the matching day id, otherwise
                        // day becomes night. An id with neither word is unchanged, and a null id
                        // stays null for the lookups below.
                        if (currentIconId != null) {
                            currentIconId = isCurrentActive ? currentIconId.replace("night", "day") : currentIconId.replace("day", "night");
                        }
                        String weatherDescription = SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getSummary();
                        // When the device language differs from the language the forecast was
                        // fetched in, the provider's summary is replaced by a string resource
                        // named after the icon id. That lookup uses the raw id from getIcon, not
                        // the day or night form computed above.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getServiceLang())) {
                            weatherDescription = textResolver.getStringByName(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getIcon());
                        }
                        widgetViews.setTextViewText(R.id.textVeryLongWeather4x3, weatherDescription);
                        widgetViews.setTextViewText(R.id.textVeryLongWeather4x31, weatherDescription);
                        int currentIconRes;
                        // Icon set 1 shows the alternate resource in the second image view; any
                        // other value shows the regular set in the first. Exactly one of the two
                        // is left visible.
                        if (settings.getIconSet() == 1) {
                            currentIconRes = weatherSettings.getAlternateIconResource(currentIconId);
                            widgetViews.setImageViewResource(R.id.imageCurrentWeather4x32, currentIconRes);
                            widgetViews.setViewVisibility(R.id.imageCurrentWeather4x31, View.GONE);
                            widgetViews.setViewVisibility(R.id.imageCurrentWeather4x32, View.VISIBLE);
                        } else {
                            currentIconRes = weatherSettings.getIconResource(currentIconId);
                            widgetViews.setImageViewResource(R.id.imageCurrentWeather4x31, currentIconRes);
                            widgetViews.setViewVisibility(R.id.imageCurrentWeather4x31, View.VISIBLE);
                            widgetViews.setViewVisibility(R.id.imageCurrentWeather4x32, View.GONE);
                        }
                        // Unit label resolved from the paired entries and values arrays for the
                        // current unit setting; it is appended to the current temperature,
                        // feels-like, high/low and every forecast temperature.
                        String tempUnit = textResolver.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(settings.getTemperatureUnit()));
                        StringBuilder tempBuilder = new StringBuilder();
                        // formatTemperature converts the stored value into the chosen unit before
                        // the label is appended; the same string goes to both text copies.
                        tempBuilder.append(weatherSettings.formatTemperature(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getTemperature(), settings.getTemperatureUnit())).append(tempUnit);
                        widgetViews.setTextViewText(R.id.textTemperature4x3, tempBuilder.toString());
                        widgetViews.setTextViewText(R.id.textTemperature4x31, tempBuilder.toString());
                        // Each optional detail row (feels-like, humidity, pressure, UV) writes
                        // both text copies and shows its panel, or hides the panel with GONE when
                        // the option is off.
                        if (settings.isShowFeelsLike()) {
                            StringBuilder feelTempBuilder = new StringBuilder();
                            feelTempBuilder.append(textResolver.getString2(R.string.feels_like)).append(": ");
                            feelTempBuilder.append(weatherSettings.formatTemperature(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getApparentTemperature(), settings.getTemperatureUnit())).append(tempUnit);
                            widgetViews.setTextViewText(R.id.textFeelTemp4x3, feelTempBuilder.toString());
                            widgetViews.setTextViewText(R.id.textFeelTemp4x31, feelTempBuilder.toString());
                            widgetViews.setViewVisibility(R.id.panelFeelTemp, View.VISIBLE);
                        } else {
                            widgetViews.setViewVisibility(R.id.panelFeelTemp, View.GONE);
                        }
                        if (settings.isShowHumidity()) {
                            // Humidity goes straight to formatPercent, unlike the precipitation
                            // value above, which is divided by 100 first.
                            String humidityText = textResolver.getString2(R.string.Humidity) + ": " + weatherSettings.formatPercent(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getHumidity());
                            widgetViews.setTextViewText(R.id.textHumidity4x3, humidityText);
                            widgetViews.setTextViewText(R.id.textHumidity4x31, humidityText);
                            widgetViews.setViewVisibility(R.id.panelHumidity, View.VISIBLE);
                        } else {
                            widgetViews.setViewVisibility(R.id.panelHumidity, View.GONE);
                        }
                        if (settings.isShowPressure()) {
                            String pressureUnit = settings.getPressureUnit();
                            // The pressure unit is read as a string and passed with the raw value,
                            // so conversion happens inside formatPressure.
                            String pressureText = textResolver.getString2(R.string.pressure) + ": " + weatherSettings.formatPressure(pressureUnit, SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getPressure());
                            widgetViews.setTextViewText(R.id.textPressure4x3, pressureText);
                            widgetViews.setTextViewText(R.id.textPressure4x31, pressureText);
                            widgetViews.setViewVisibility(R.id.panelPressure, View.VISIBLE);
                        } else {
                            widgetViews.setViewVisibility(R.id.panelPressure, View.GONE);
                        }
                        if (settings.isShowUvIndex()) {
                            // The UV index is printed as an integer through
                            // WeatherUtils.formatInt.
                            String uvText = textResolver.getString2(R.string.uvindex) + ": " + WeatherUtils.formatInt(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getUvIndex());
                            widgetViews.setTextViewText(R.id.textUVIndex4x3, uvText);
                            widgetViews.setTextViewText(R.id.textUVIndex4x31, uvText);
                            widgetViews.setViewVisibility(R.id.panelUVIndex, View.VISIBLE);
                        } else {
                            widgetViews.setViewVisibility(R.id.panelUVIndex, View.GONE);
                        }
                        if (settings.isShowWind()) {
                            // indicatorWindDirection is shown here and hidden again below when the
                            // speed is not positive.
                            widgetViews.setViewVisibility(R.id.panelWind, View.VISIBLE);
                            widgetViews.setViewVisibility(R.id.indicatorWindDirection, View.VISIBLE);
                            String windUnit = settings.getWindSpeedUnit();
                            // The same wind text goes to the standard and Alt views; the layout
                            // style decides below which panel is visible.
                            String windText = textResolver.getString2(R.string.wind) + ": " + weatherSettings.formatWindSpeed(windUnit, SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getWindSpeed());
                            widgetViews.setTextViewText(R.id.textCurrentWindSpeed4x3, windText);
                            widgetViews.setTextViewText(R.id.textCurrentWindSpeed4x31, windText);
                            widgetViews.setTextViewText(R.id.textCurrentWindSpeedAlt4x3, windText);
                            widgetViews.setTextViewText(R.id.textCurrentWindSpeedAlt4x31, windText);
                            // Only a positive speed draws an arrow; 0.0 or less hides the
                            // direction indicator while the speed text stays.
                            if (SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getWindSpeed() > 0.0) {
                                widgetViews.setViewVisibility(R.id.indicatorWindDirection, View.VISIBLE);
                                // The untinted arrow stays in currentIconBitmap and any tinted
                                // copy in rotatedIconBitmap, so recycleBitmaps can free both. A
                                // null from createRotatedIcon is passed on as it is.
                                currentIconBitmap = createRotatedIcon(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getWindBearing());
                                if (settings.getWidgetTextColor() != -1) {
                                    rotatedIconBitmap = bitmapRenderer.tintBitmap(currentIconBitmap, settings.getWidgetTextColor());
                                    widgetViews.setImageViewBitmap(R.id.indicatorWindDirection, rotatedIconBitmap);
                                    widgetViews.setInt(R.id.indicatorWindDirection, "setAlpha", Color.alpha(settings.getWidgetTextColor()));
                                    widgetViews.setImageViewBitmap(R.id.indicatorWindDirection, rotatedIconBitmap);
                                } else {
                                    widgetViews.setImageViewBitmap(R.id.indicatorWindDirection, currentIconBitmap);
                                    widgetViews.setInt(R.id.indicatorWindDirection, "setAlpha", 255);
                                }
                            } else {
                                widgetViews.setViewVisibility(R.id.indicatorWindDirection, View.GONE);
                            }
                            // Styles 2 and 3 use the Alt wind panel, matching the panels chosen by
                            // the style switch.
                            if (settings.getWidgetBackgroundStyle() != 2 && settings.getWidgetBackgroundStyle() != 3) {
                                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.GONE);
                                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.VISIBLE);
                            } else {
                                widgetViews.setViewVisibility(R.id.panelWindSpeedAlt, View.VISIBLE);
                                widgetViews.setViewVisibility(R.id.panelWindSpeed, View.GONE);
                            }
                        } else {
                            widgetViews.setViewVisibility(R.id.panelWind, View.GONE);
                            widgetViews.setViewVisibility(R.id.indicatorWindDirection, View.GONE);
                            // With both wind and last-update hidden, panelVerticalHide is removed
                            // as well.
                            if (!settings.isShowLastUpdate()) {
                                widgetViews.setViewVisibility(R.id.panelVerticalHide, View.GONE);
                            }
                        }
                        if (settings.isShowLastUpdate()) {
                            // The current-weather timestamp is in seconds and secondsToMillis
                            // converts it before formatting with the helper's date pattern; all
                            // four time texts get the same string.
                            TimeFormatter timeFormatter = new TimeFormatter(appContext, dayNightHelper.secondsToMillis(SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getCurrentWeather().getTime()));
                            widgetViews.setTextViewText(R.id.textCurrentTime4x3, timeFormatter.formatPattern(dayNightHelper.dateFormatPattern()));
                            widgetViews.setTextViewText(R.id.textCurrentTime4x31, timeFormatter.formatPattern(dayNightHelper.dateFormatPattern()));
                            widgetViews.setTextViewText(R.id.textCurrentTimeAlt4x3, timeFormatter.formatPattern(dayNightHelper.dateFormatPattern()));
                            widgetViews.setTextViewText(R.id.textCurrentTimeAlt4x31, timeFormatter.formatPattern(dayNightHelper.dateFormatPattern()));
                            // Styles 2 and 3 show the Alt time text and hide the standard panel;
                            // other styles do the reverse.
                            if (settings.getWidgetBackgroundStyle() != 2 && settings.getWidgetBackgroundStyle() != 3) {
                                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.VISIBLE);
                                widgetViews.setViewVisibility(R.id.textCurrentTimeAlt4x3, View.GONE);
                            } else {
                                widgetViews.setViewVisibility(R.id.textCurrentTimeAlt4x3, View.VISIBLE);
                                widgetViews.setViewVisibility(R.id.panelCurrentTime, View.GONE);
                            }
                            // panelBottom is toggled only for styles 0, 2 and 3; for styles 1, 4
                            // and 5 it keeps what the style switch set.
                            if (settings.getWidgetBackgroundStyle() == 0 || settings.getWidgetBackgroundStyle() == 2 || settings.getWidgetBackgroundStyle() == 3) {
                                widgetViews.setViewVisibility(R.id.panelBottom, View.VISIBLE);
                            }
                            widgetViews.setViewVisibility(R.id.layoutRefresh, View.VISIBLE);
                            // Styles other than 2 and 3 get the ic_time1 refresh icon, tinted like
                            // the other icons; styles 2 and 3 keep the ic_time2 set earlier.
                            if (settings.getWidgetBackgroundStyle() != 2 && settings.getWidgetBackgroundStyle() != 3) {
                                if (settings.getWidgetTextColor() != -1) {
                                    widgetViews.setImageViewBitmap(R.id.imageRefresh, bitmapRenderer.loadTintedBitmap(context, R.drawable.ic_time1, settings.getWidgetTextColor()));
                                    widgetViews.setInt(R.id.imageRefresh, "setAlpha", Color.alpha(settings.getWidgetTextColor()));
                                } else {
                                    widgetViews.setImageViewResource(R.id.imageRefresh, R.drawable.ic_time1);
                                    widgetViews.setInt(R.id.imageRefresh, "setAlpha", 255);
                                }
                            }
                        } else {
                            // Without the last-update option both time views and the refresh tap
                            // area layoutRefresh are removed.
                            widgetViews.setViewVisibility(R.id.panelCurrentTime, View.GONE);
                            widgetViews.setViewVisibility(R.id.textCurrentTimeAlt4x3, View.GONE);
                            if (settings.getWidgetBackgroundStyle() == 0 || settings.getWidgetBackgroundStyle() == 2 || settings.getWidgetBackgroundStyle() == 3) {
                                widgetViews.setViewVisibility(R.id.panelBottom, View.INVISIBLE);
                            }
                            widgetViews.setViewVisibility(R.id.layoutRefresh, View.GONE);
                        }
                        if (settings.isShowHighLow()) {
                            // Uses today's entry at index 0. With no daily data and the option on,
                            // panelMinMax keeps its layout visibility and its text is not set.
                            if (SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getDailyWeather().getData().size() > 0) {
                                StringBuilder highLowBuilder = new StringBuilder();
                                highLowBuilder.append(weatherSettings.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getDailyWeather().getData().get(0)).getTemperatureHigh(), settings.getTemperatureUnit())).append(" / ");
                                highLowBuilder.append(weatherSettings.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(targetCityIndex).getDailyWeather().getData().get(0)).getTemperatureLow(), settings.getTemperatureUnit())).append(tempUnit);
                                widgetViews.setTextViewText(R.id.textMinMax4x3, highLowBuilder.toString());
                                widgetViews.setTextViewText(R.id.textMinMax4x31, highLowBuilder.toString());
                                widgetViews.setViewVisibility(R.id.panelMinMax, View.VISIBLE);
                            }
                        } else {
                            widgetViews.setViewVisibility(R.id.panelMinMax, View.GONE);
                        }
                        // Forecast mode: 1 binds the hourly row, 2 the per-day
                        // getMoonPhaseIcon/getIllumination row, any other value the five-day
                        // forecast. All three write the same slot ids, so only one of them runs.
                        switch (settings.getWidgetForecastType()) {
                            case 1:
                                bindHourlyRow(targetCityIndex, context, widgetViews, tempUnit, deviceTimeZone);
                                break;
                            case 2:
                                bindPrecipitationRow(context, widgetViews, targetCityIndex, deviceTimeZone);
                                break;
                            default:
                                bindDailyForecastRow(targetCityIndex, context, widgetViews, tempUnit, deviceTimeZone);
                                break;
                        }
                        // Colours go on after every text is set: the 4x3 copies take the text
                        // colour and the 4x31 copies take the shadow colour, or 0 when shadows are
                        // off.
                        applySecondaryTextColor(widgetViews, settings.getWidgetTextColor());
                        applyPrimaryTextColor(widgetViews, settings.isTextShadowEnabled() ? settings.getTextShadowColor() : 0);
                    }
                } catch (Exception e) {
                    // A failure anywhere in the city block is logged, and the id still gets its
                    // intents and updateAppWidget with whatever was bound before the failure.
                    Log.e("app_Widget_Update", "", e);
                }

            }
            try {
                // Opens Splash with the chosen page index; the explicit package and class limit
                // delivery to this app's activity.
                Intent splashIntent = new Intent();
                splashIntent.setPackage("com.drabeto.weatheradvanced");
                splashIntent.setClass(context, Splash.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                splashIntent.putExtra("PageIndex", targetCityIndex);
                // Request code widgetId gives each widget its own PendingIntent, and
                // FLAG_UPDATE_CURRENT makes a later update for the same id replace the PageIndex
                // extra. FLAG_IMMUTABLE keeps the holder from filling in or changing the intent.
                PendingIntent splashPendingIntent = PendingIntent.getActivity(context, widgetId, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                widgetViews.setOnClickPendingIntent(R.id.panelCurrentWeather4x3, splashPendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.layoutCurrentWeather4x3, splashPendingIntent);
                Intent rotateIntent = new Intent();
                rotateIntent.setPackage("com.drabeto.weatheradvanced");
                rotateIntent.setClass(context, Widget4x3.class);
                // The rotate broadcast carries only the widget id; onReceive looks the city entry
                // up again and advances its page index.
                rotateIntent.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                rotateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent rotatePendingIntent = PendingIntent.getBroadcast(context, widgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // With exactly one city the location tap opens Splash; with zero or several cities
                // it sends the rotate broadcast.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    widgetViews.setOnClickPendingIntent(R.id.textLocation4x3, splashPendingIntent);
                } else {
                    widgetViews.setOnClickPendingIntent(R.id.textLocation4x3, rotatePendingIntent);
                }
                Intent refreshIntent = new Intent();
                refreshIntent.setPackage("com.drabeto.weatheradvanced");
                refreshIntent.setClass(context, Widget4x3.class);
                // The forced-refresh broadcast is handled in onReceive, which posts Widget4x3Task
                // mode 2 unless suppressProgress is set; both layoutRefresh and the time text
                // trigger it.
                refreshIntent.setAction("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE");
                refreshIntent.putExtra("PageIndex", targetCityIndex);
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, widgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                widgetViews.setOnClickPendingIntent(R.id.layoutRefresh, refreshPendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.textCurrentTime4x3, refreshPendingIntent);
            } catch (Exception e) {
                Log.e("app_Widget_Update", "", e);
            }
            // Pushes the shared RemoteViews as it stands after this id's bindings, including
            // actions left by earlier ids.
            appWidgetManager.updateAppWidget(widgetId, widgetViews);
        }
        // Runs once after all ids were pushed; it frees only the bitmaps still referenced by the
        // fields.
        recycleBitmaps();
    }

    /**
     * Finds the widget-to-city entry for widgetId by binary-searching SettingsStore.widgetEntries
     * with a probe entry that carries only that id, ordered by SortComparator(4). A hit returns
     * the stored entry itself, so a caller that changes its page index changes the list's entry. A
     * miss returns the probe with page index 0 after asking the view model to load the location
     * for it, so every lookup of an unknown id starts a new load. Any exception, for instance
     * viewModel still null, is logged and yields null.
     */
    public final CityEntry findCityForWidget(int widgetId) {
        try {
            CityEntry tempEntry = new CityEntry(0);
            tempEntry.setWidgetId(widgetId);
            int searchIndex = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, tempEntry, new SortComparator(4));
            // binarySearch returns a negative insertion point on a miss, e.g. -1 on an empty list,
            // so only a non-negative, in-range result counts as a hit.
            if (searchIndex >= 0 && searchIndex < SettingsStore.getInstance().widgetEntries.size()) {
                return SettingsStore.getInstance().widgetEntries.get(searchIndex);
            } else {
                tempEntry.setPageIndex(0);
                viewModel.loadLocationAsync(tempEntry);
                return tempEntry;
            }
        } catch (Exception e) {
            Log.e("app_Widget_Update", "", e);
            return null;
        }
    }

    /**
     * Returns the wind arrow turned to point 180 degrees away from windBearing, or null on any
     * exception.
     */
    public final Bitmap createRotatedIcon(int windBearing) {
        // Reverses the bearing: 90 gives 270, 270 gives 90, and 180 gives 360 because only values
        // above 180 subtract 180.
        int degrees = windBearing > 180 ? windBearing - 180 : windBearing + 180;
        try {
            // Styles 2 and 3 use ic_wind2, the others ic_wind1, matching the panels those styles
            // show; the source is loaded with -1 as the colour argument.
            int baseIconRes = (settings.getWidgetBackgroundStyle() != 2 && settings.getWidgetBackgroundStyle() != 3) ? R.drawable.ic_wind1 : R.drawable.ic_wind2;
            Bitmap sourceBitmap = bitmapRenderer.loadDrawableBitmap(appContext, baseIconRes, -1);
            Matrix rotationMatrix = new Matrix();
            // Rotating about the centre keeps the arrow centred; createBitmap with a matrix sizes
            // the result to the rotated bounds, so angles that are not multiples of 90 give a
            // larger bitmap, and the true flag filters the edges.
            rotationMatrix.postRotate(degrees, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotationMatrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates each helper only while its field is still null, so repeated calls on one instance
     * keep the first objects. appContext keeps the first context passed in, and both callers in
     * this class pass an application context. The no-argument Handler binds to the looper of the
     * thread making the first call.
     */
    public final void initDependencies(Context context) {
        if (settings == null) {
            settings = new SettingsStore(context, 9);
        }
        if (dayNightHelper == null) {
            dayNightHelper = new CalendarHelper(context, 1);
        }
        if (weatherSettings == null) {
            weatherSettings = new SettingsStore(context, 11);
        }
        if (textResolver == null) {
            textResolver = new ResourceHelper(context);
        }
        if (bitmapRenderer == null) {
            bitmapRenderer = new BitmapHelper(11);
        }
        if (appContext == null) {
            appContext = context;
        }
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * Draws the clock, AM/PM marker and date as bitmaps in the chosen font and colours for the
     * current time in timeZone, and sets tap intents that launch the stored clock and calendar
     * apps. The bitmaps go into temperatureBitmap, secondaryDateBitmap and dateBitmap, which
     * recycleBitmaps frees later. Needs initDependencies first for appContext, settings and
     * bitmapRenderer.
     */
    public final void bindDateHeader(Context context, RemoteViews remoteViews, java.util.TimeZone timeZone) {
        long currentTimeMillis = new Date().getTime();
        TimeFormatter timeFormatter = new TimeFormatter(appContext, currentTimeMillis, timeZone);
        // The AM/PM image shows only in 12-hour mode with the AM/PM option on.
        if (settings.is24HourFormat() || !settings.isShowAmPm()) {
            remoteViews.setViewVisibility(R.id.imageDateIcon, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.imageDateIcon, View.VISIBLE);
        }

        // Time without the AM/PM part, the AM/PM text alone, and the date in the user's pattern;
        // all three use the same instant and zone.
        String timeWithoutAmPm = timeFormatter.formatTimeWithoutAmPm();
        String amPmString = timeFormatter.getAmPm();
        String formattedTime = timeFormatter.formatPattern(settings.getDateFormat());

        int textColor = settings.getWidgetTextColor();
        // The shadow colour is 0 (transparent) when shadows are off, so buildTextImage still
        // receives a colour either way.
        int shadowColor = settings.isTextShadowEnabled() ? settings.getTextShadowColor() : 0;

        // Both sizes go from pixels to sp by dividing by the scaled density, e.g. a 48 px
        // dimension at scaled density 3 gives 16; the stored clock size is treated as pixels too.
        float textSizeSp = context.getResources().getDimensionPixelSize(R.dimen.dcDateFontSize) / TypefaceCache.getScaledDensity();
        float mainTextSizeSp = settings.getClockFontSize() / TypefaceCache.getScaledDensity();

        // Appends a slash and the week of year to the date, e.g. a date text becomes date text,
        // slash, 23 in week 23; Calendar's locale rules decide where a week begins.
        if (settings.isShowWeekNumber()) {
            formattedTime = TextJoiner.joinToBuilder(formattedTime, " / ").append(WeatherUtils.formatInt(timeFormatter.calendar.get(Calendar.WEEK_OF_YEAR))).toString();
        }

        String typefaceFile;
        // Font option to asset file name: option 6 passes the literal DEFAULT, and 0 or any
        // unlisted value falls back to sans_extended.ttf.
        switch (settings.getClockFont()) {
            case 1:
                typefaceFile = "roboto_thin.ttf";
                break;
            case 2:
                typefaceFile = "digital_font.ttf";
                break;
            case 3:
                typefaceFile = "hand.ttf";
                break;
            case 4:
                typefaceFile = "dm_serif.ttf";
                break;
            case 5:
                typefaceFile = "staatliches.ttf";
                break;
            case 6:
                typefaceFile = "DEFAULT";
                break;
            default:
                typefaceFile = "sans_extended.ttf";
                break;
        }

        temperatureBitmap = bitmapRenderer.buildTextImage(context, timeWithoutAmPm, textColor, shadowColor, mainTextSizeSp, typefaceFile);
        // AM/PM is drawn at half the clock size, e.g. 24 sp next to a 48 sp clock.
        secondaryDateBitmap = bitmapRenderer.buildTextImage(context, amPmString, textColor, shadowColor, mainTextSizeSp / 2.0f, typefaceFile);
        dateBitmap = bitmapRenderer.buildTextImage(context, formattedTime, textColor, shadowColor, textSizeSp, typefaceFile);

        // The clock image goes to textTime4x3, the AM/PM image to imageDateIcon and the date image
        // to textDate4x3, as set here.
        remoteViews.setImageViewBitmap(R.id.textTime4x3, temperatureBitmap);
        remoteViews.setImageViewBitmap(R.id.imageDateIcon, secondaryDateBitmap);
        remoteViews.setImageViewBitmap(R.id.textDate4x3, dateBitmap);

        // Fixed request codes 100 and 101 do not vary with the widget id; each intent targets a
        // launcher activity by an explicit component made from the stored package and class names.
        PendingIntent primaryIntent = PendingIntent.getActivity(context, 100,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(settings.getClockAppPackage(), settings.getClockAppClass())),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent secondaryIntent = PendingIntent.getActivity(context, 101,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(settings.getCalendarAppPackage(), settings.getCalendarAppClass())),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The clock image opens the clock app and the date image the calendar app.
        remoteViews.setOnClickPendingIntent(R.id.textTime4x3, primaryIntent);
        remoteViews.setOnClickPendingIntent(R.id.textDate4x3, secondaryIntent);
    }

    /**
     * Fills the five forecast slots from the first five daily entries: short uppercase weekday
     * names, formatDayTemperature text and day icons, each written to both the 4x3 and 4x31
     * copies. It returns at once with no daily data. Each stage has its own catch that ignores
     * failures, so with fewer than five entries the slots past the end keep layout defaults or
     * icon resource id 0.
     */
    public final void bindDailyForecastRow(int cityIndex, Context context, RemoteViews remoteViews, String tempUnit, java.util.TimeZone targetTimeZone) {
        if (SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData().size() <= 0) {
            return;
        }
        List<DayWeather> dailyDataList = SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData();
        int layoutIcon1 = 0, layoutIcon2 = 0, layoutIcon3 = 0, layoutIcon4 = 0, layoutIcon5 = 0;
        try {
            try {
                try {
                    // Each label reads the 24-hour and leading-zero preferences, but the values do not change the day name.
                    Context dayContext1 = context.getApplicationContext();
                    // Daily times are epoch seconds, so each is multiplied by 1000 below.
                    long dayTime1 = dailyDataList.get(0).getTime();
                    SharedPreferences dayPrefs1 = PreferenceManager.getDefaultSharedPreferences(dayContext1);
                    dayContext1.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext1, 9);
                    dayPrefs1.getBoolean("use_24_hrs_format", false);
                    dayPrefs1.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar1 = Calendar.getInstance(Locale.getDefault());
                    // The instant is set first and the zone after; Calendar keeps the instant and
                    // recomputes the weekday in targetTimeZone, so an entry stamped at midnight
                    // UTC can read as the previous day west of UTC.
                    dayCalendar1.setTimeInMillis(dayTime1 * 1000L);
                    dayCalendar1.setTimeZone(targetTimeZone);
                    // Short weekday name in the default locale, uppercased; slots 1 to 5 take
                    // entries 0 to 4.
                    remoteViews.setTextViewText(R.id.textHourly12_1_4x3, dayCalendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext2 = context.getApplicationContext();
                    long dayTime2 = dailyDataList.get(1).getTime();
                    SharedPreferences dayPrefs2 = PreferenceManager.getDefaultSharedPreferences(dayContext2);
                    dayContext2.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext2, 9);
                    dayPrefs2.getBoolean("use_24_hrs_format", false);
                    dayPrefs2.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar2 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar2.setTimeInMillis(dayTime2 * 1000L);
                    dayCalendar2.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_2_4x3, dayCalendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext3 = context.getApplicationContext();
                    long dayTime3 = dailyDataList.get(2).getTime();
                    SharedPreferences dayPrefs3 = PreferenceManager.getDefaultSharedPreferences(dayContext3);
                    dayContext3.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext3, 9);
                    dayPrefs3.getBoolean("use_24_hrs_format", false);
                    dayPrefs3.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar3 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar3.setTimeInMillis(dayTime3 * 1000L);
                    dayCalendar3.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_3_4x3, dayCalendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext4 = context.getApplicationContext();
                    long dayTime4 = dailyDataList.get(3).getTime();
                    SharedPreferences dayPrefs4 = PreferenceManager.getDefaultSharedPreferences(dayContext4);
                    dayContext4.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext4, 9);
                    dayPrefs4.getBoolean("use_24_hrs_format", false);
                    dayPrefs4.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar4 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar4.setTimeInMillis(dayTime4 * 1000L);
                    dayCalendar4.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_4_4x3, dayCalendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext5 = context.getApplicationContext();
                    long dayTime5 = dailyDataList.get(4).getTime();
                    SharedPreferences dayPrefs5 = PreferenceManager.getDefaultSharedPreferences(dayContext5);
                    dayContext5.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext5, 9);
                    dayPrefs5.getBoolean("use_24_hrs_format", false);
                    dayPrefs5.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar5 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar5.setTimeInMillis(dayTime5 * 1000L);
                    dayCalendar5.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_5_4x3, dayCalendar5.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext6 = context.getApplicationContext();
                    // The second set of five repeats entries 0 to 4 for the 4x31 copies. A missing
                    // entry in the first set throws before this point, so all five 4x31 labels are
                    // then skipped.
                    long dayTime6 = dailyDataList.get(0).getTime();
                    SharedPreferences dayPrefs6 = PreferenceManager.getDefaultSharedPreferences(dayContext6);
                    dayContext6.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext6, 9);
                    dayPrefs6.getBoolean("use_24_hrs_format", false);
                    dayPrefs6.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar6 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar6.setTimeInMillis(dayTime6 * 1000L);
                    dayCalendar6.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_1_4x31, dayCalendar6.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext7 = context.getApplicationContext();
                    long dayTime7 = dailyDataList.get(1).getTime();
                    SharedPreferences dayPrefs7 = PreferenceManager.getDefaultSharedPreferences(dayContext7);
                    dayContext7.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext7, 9);
                    dayPrefs7.getBoolean("use_24_hrs_format", false);
                    dayPrefs7.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar7 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar7.setTimeInMillis(dayTime7 * 1000L);
                    dayCalendar7.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_2_4x31, dayCalendar7.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext8 = context.getApplicationContext();
                    long dayTime8 = dailyDataList.get(2).getTime();
                    SharedPreferences dayPrefs8 = PreferenceManager.getDefaultSharedPreferences(dayContext8);
                    dayContext8.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext8, 9);
                    dayPrefs8.getBoolean("use_24_hrs_format", false);
                    dayPrefs8.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar8 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar8.setTimeInMillis(dayTime8 * 1000L);
                    dayCalendar8.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_3_4x31, dayCalendar8.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext9 = context.getApplicationContext();
                    long dayTime9 = dailyDataList.get(3).getTime();
                    SharedPreferences dayPrefs9 = PreferenceManager.getDefaultSharedPreferences(dayContext9);
                    dayContext9.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext9, 9);
                    dayPrefs9.getBoolean("use_24_hrs_format", false);
                    dayPrefs9.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar9 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar9.setTimeInMillis(dayTime9 * 1000L);
                    dayCalendar9.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_4_4x31, dayCalendar9.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());

                    Context dayContext10 = context.getApplicationContext();
                    long dayTime10 = dailyDataList.get(4).getTime();
                    SharedPreferences dayPrefs10 = PreferenceManager.getDefaultSharedPreferences(dayContext10);
                    dayContext10.getSharedPreferences("app_preference", 0);
                    new SettingsStore(dayContext10, 9);
                    dayPrefs10.getBoolean("use_24_hrs_format", false);
                    dayPrefs10.getBoolean("remove_leading_zero", true);
                    Calendar dayCalendar10 = Calendar.getInstance(Locale.getDefault());
                    dayCalendar10.setTimeInMillis(dayTime10 * 1000L);
                    dayCalendar10.setTimeZone(targetTimeZone);
                    remoteViews.setTextViewText(R.id.textHourly12_5_4x31, dayCalendar10.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
                } catch (Exception e) {
                }
                // Temperatures sit outside the label catch, so a failed label block does not stop
                // them. With three entries, slots 1 to 3 of the 4x3 copies get text, get(3)
                // throws, and no 4x31 temperature is set.
                remoteViews.setTextViewText(R.id.textHourlyTemp1_4x3, weatherSettings.formatDayTemperature(dailyDataList.get(0), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp2_4x3, weatherSettings.formatDayTemperature(dailyDataList.get(1), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp3_4x3, weatherSettings.formatDayTemperature(dailyDataList.get(2), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp4_4x3, weatherSettings.formatDayTemperature(dailyDataList.get(3), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp5_4x3, weatherSettings.formatDayTemperature(dailyDataList.get(4), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp1_4x31, weatherSettings.formatDayTemperature(dailyDataList.get(0), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp2_4x31, weatherSettings.formatDayTemperature(dailyDataList.get(1), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp3_4x31, weatherSettings.formatDayTemperature(dailyDataList.get(2), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp4_4x31, weatherSettings.formatDayTemperature(dailyDataList.get(3), settings.getTemperatureUnit(), tempUnit));
                remoteViews.setTextViewText(R.id.textHourlyTemp5_4x31, weatherSettings.formatDayTemperature(dailyDataList.get(4), settings.getTemperatureUnit(), tempUnit));
            } catch (Exception e) {
            }
            // Icon ids are resolved outside the temperature catch; a missing entry leaves the
            // remaining layoutIcon values at 0, and the next block still applies them, e.g. with
            // three entries slots 4 and 5 get resource id 0.
            if (settings.getIconSet() == 1) {
                layoutIcon1 = weatherSettings.getAlternateIconResource(dailyDataList.get(0).getIcon());
            } else {
                layoutIcon1 = weatherSettings.getIconResource(dailyDataList.get(0).getIcon());
            }
            if (settings.getIconSet() == 1) {
                layoutIcon2 = weatherSettings.getAlternateIconResource(dailyDataList.get(1).getIcon());
            } else {
                layoutIcon2 = weatherSettings.getIconResource(dailyDataList.get(1).getIcon());
            }
            if (settings.getIconSet() == 1) {
                layoutIcon3 = weatherSettings.getAlternateIconResource(dailyDataList.get(2).getIcon());
            } else {
                layoutIcon3 = weatherSettings.getIconResource(dailyDataList.get(2).getIcon());
            }
            if (settings.getIconSet() == 1) {
                layoutIcon4 = weatherSettings.getAlternateIconResource(dailyDataList.get(3).getIcon());
            } else {
                layoutIcon4 = weatherSettings.getIconResource(dailyDataList.get(3).getIcon());
            }
            if (settings.getIconSet() == 1) {
                layoutIcon5 = weatherSettings.getAlternateIconResource(dailyDataList.get(4).getIcon());
            } else {
                layoutIcon5 = weatherSettings.getIconResource(dailyDataList.get(4).getIcon());
            }
        } catch (Exception e) {
        }
        try {
            // Icon set 1 shows the image views; any other value shows the textCurrentIconForecast
            // views, which then receive the image resources.
            if (settings.getIconSet() == 1) {
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_11, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_11, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_21, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_21, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_31, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_31, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_41, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_41, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_51, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_51, View.GONE);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_11, layoutIcon1);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_21, layoutIcon2);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_31, layoutIcon3);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_41, layoutIcon4);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_51, layoutIcon5);
            } else {
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_11, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_11, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_21, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_21, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_31, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_31, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_41, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_41, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_51, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_51, View.GONE);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_11, layoutIcon1);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_21, layoutIcon2);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_31, layoutIcon3);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_41, layoutIcon4);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_51, layoutIcon5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the five forecast slots from the hourly list: slot 1 is always hour index 0 and slots
     * 2 to 5 use offsets chosen by the interval setting. Times come from TimeFormatter.formatTime
     * in targetTimeZone, temperatures from formatTemperature plus the unit label, icons from the
     * chosen icon set. It returns at once with an empty list, and like the daily row each stage
     * ignores its own exceptions.
     */
    public final void bindHourlyRow(int cityIndex, Context context, RemoteViews remoteViews, String tempUnit, java.util.TimeZone targetTimeZone) {
        if (SettingsStore.getInstance().cityWeathers.get(cityIndex).getHourlyWeather().getHours().size() <= 0) {
            return;
        }
        List<HourWeather> forecastHours = SettingsStore.getInstance().cityWeathers.get(cityIndex).getHourlyWeather().getHours();
        int intervalHours = settings.getHourlyInterval();
        // Offsets default to 1 to 4, consecutive hours; interval 3 gives 3, 6, 9, 12 and interval
        // 6 gives 6, 12, 18, 24, and any other interval keeps the defaults. The list needs more
        // entries than the largest offset: 25 for 6-hour spacing, so a 24-entry list fails at slot
        // 5.
        int hourIndex1 = 1, hourIndex2 = 2, hourIndex3 = 3, hourIndex4 = 4;
        switch (intervalHours) {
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
        }
        int iconRes1 = 0, iconRes2 = 0, iconRes3 = 0, iconRes4 = 0, iconRes5 = 0;
        try {
            try {
                try {
                    // Hourly times are epoch seconds and each label builds its own TimeFormatter;
                    // the 4x31 row repeats the same five indices.
                    remoteViews.setTextViewText(R.id.textHourly12_1_4x3, new TimeFormatter(context.getApplicationContext(), forecastHours.get(0).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_2_4x3, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex1).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_3_4x3, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex2).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_4_4x3, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex3).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_5_4x3, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex4).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_1_4x31, new TimeFormatter(context.getApplicationContext(), forecastHours.get(0).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_2_4x31, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex1).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_3_4x31, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex2).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_4_4x31, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex3).getTime() * 1000L, targetTimeZone).formatTime());
                    remoteViews.setTextViewText(R.id.textHourly12_5_4x31, new TimeFormatter(context.getApplicationContext(), forecastHours.get(hourIndex4).getTime() * 1000L, targetTimeZone).formatTime());
                } catch (Exception e) {
                }
                // Each temperature is converted to the chosen unit and the resolved unit label is
                // appended; a missing index stops the remaining slots of this block only.
                remoteViews.setTextViewText(R.id.textHourlyTemp1_4x3, weatherSettings.formatTemperature(forecastHours.get(0).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp2_4x3, weatherSettings.formatTemperature(forecastHours.get(hourIndex1).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp3_4x3, weatherSettings.formatTemperature(forecastHours.get(hourIndex2).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp4_4x3, weatherSettings.formatTemperature(forecastHours.get(hourIndex3).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp5_4x3, weatherSettings.formatTemperature(forecastHours.get(hourIndex4).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp1_4x31, weatherSettings.formatTemperature(forecastHours.get(0).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp2_4x31, weatherSettings.formatTemperature(forecastHours.get(hourIndex1).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp3_4x31, weatherSettings.formatTemperature(forecastHours.get(hourIndex2).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp4_4x31, weatherSettings.formatTemperature(forecastHours.get(hourIndex3).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
                remoteViews.setTextViewText(R.id.textHourlyTemp5_4x31, weatherSettings.formatTemperature(forecastHours.get(hourIndex4).getTemperature(), settings.getTemperatureUnit()) + tempUnit);
            } catch (Exception e) {
            }
            // Icon lookups follow the daily row; a missing index leaves the later iconRes values
            // at 0, which the next block still applies.
            if (settings.getIconSet() == 1) {
                iconRes1 = weatherSettings.getAlternateIconResource(forecastHours.get(0).getIcon());
            } else {
                iconRes1 = weatherSettings.getIconResource(forecastHours.get(0).getIcon());
            }
            if (settings.getIconSet() == 1) {
                iconRes2 = weatherSettings.getAlternateIconResource(forecastHours.get(hourIndex1).getIcon());
            } else {
                iconRes2 = weatherSettings.getIconResource(forecastHours.get(hourIndex1).getIcon());
            }
            if (settings.getIconSet() == 1) {
                iconRes3 = weatherSettings.getAlternateIconResource(forecastHours.get(hourIndex2).getIcon());
            } else {
                iconRes3 = weatherSettings.getIconResource(forecastHours.get(hourIndex2).getIcon());
            }
            if (settings.getIconSet() == 1) {
                iconRes4 = weatherSettings.getAlternateIconResource(forecastHours.get(hourIndex3).getIcon());
            } else {
                iconRes4 = weatherSettings.getIconResource(forecastHours.get(hourIndex3).getIcon());
            }
            if (settings.getIconSet() == 1) {
                iconRes5 = weatherSettings.getAlternateIconResource(forecastHours.get(hourIndex4).getIcon());
            } else {
                iconRes5 = weatherSettings.getIconResource(forecastHours.get(hourIndex4).getIcon());
            }
        } catch (Exception e) {
        }
        try {
            if (settings.getIconSet() == 1) {
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_11, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_11, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_21, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_21, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_31, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_31, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_41, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_41, View.GONE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_51, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_51, View.GONE);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_11, iconRes1);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_21, iconRes2);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_31, iconRes3);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_41, iconRes4);
                remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_51, iconRes5);
            } else {
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_11, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_11, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_21, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_21, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_31, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_31, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_41, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_41, View.GONE);
                remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_51, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_51, View.GONE);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_11, iconRes1);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_21, iconRes2);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_31, iconRes3);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_41, iconRes4);
                remoteViews.setImageViewResource(R.id.textCurrentIconForecast12_51, iconRes5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Labels the five slots with weekday names of the first five daily entries, then for each day
     * builds a SettingsStore from that day's calendar and shows its getMoonPhaseIcon image and its
     * getIllumination value followed by a percent sign. Returns at once with no daily data. Unlike
     * the other two rows, the whole body is one try, so the first failure stops every remaining
     * slot, and the image views are used whatever the icon set.
     */
    public final void bindPrecipitationRow(Context context, RemoteViews remoteViews, int cityIndex, TimeZone targetTimeZone) {
        if (SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData().size() <= 0) {
            return;
        }
        List<DayWeather> dailyForecastList = SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData();
        try {
            // Each day reads the 24-hour and leading-zero preferences, but the values do not change the result.
            Context dayContext1 = context.getApplicationContext();
            long dayTime1 = dailyForecastList.get(0).getTime();
            SharedPreferences dayPrefs1 = PreferenceManager.getDefaultSharedPreferences(dayContext1);
            dayContext1.getSharedPreferences("app_preference", 0);
            new SettingsStore(dayContext1, 9);
            dayPrefs1.getBoolean("use_24_hrs_format", false);
            dayPrefs1.getBoolean("remove_leading_zero", true);
            Calendar dayCalendar1 = Calendar.getInstance(Locale.getDefault());
            // Epoch seconds to millis, then the zone, as in the daily row; each calendar also
            // becomes the date handed to its slot's SettingsStore below.
            dayCalendar1.setTimeInMillis(dayTime1 * 1000L);
            dayCalendar1.setTimeZone(targetTimeZone);
            Locale locale1 = Locale.getDefault();

            Context dayContext2 = context.getApplicationContext();
            long dayTime2 = dailyForecastList.get(1).getTime();
            SharedPreferences dayPrefs2 = PreferenceManager.getDefaultSharedPreferences(dayContext2);
            dayContext2.getSharedPreferences("app_preference", 0);
            new SettingsStore(dayContext2, 9);
            dayPrefs2.getBoolean("use_24_hrs_format", false);
            dayPrefs2.getBoolean("remove_leading_zero", true);
            Calendar dayCalendar2 = Calendar.getInstance(Locale.getDefault());
            dayCalendar2.setTimeInMillis(dayTime2 * 1000L);
            dayCalendar2.setTimeZone(targetTimeZone);
            Locale locale2 = Locale.getDefault();

            Context dayContext3 = context.getApplicationContext();
            long dayTime3 = dailyForecastList.get(2).getTime();
            SharedPreferences dayPrefs3 = PreferenceManager.getDefaultSharedPreferences(dayContext3);
            dayContext3.getSharedPreferences("app_preference", 0);
            new SettingsStore(dayContext3, 9);
            dayPrefs3.getBoolean("use_24_hrs_format", false);
            dayPrefs3.getBoolean("remove_leading_zero", true);
            Calendar dayCalendar3 = Calendar.getInstance(Locale.getDefault());
            dayCalendar3.setTimeInMillis(dayTime3 * 1000L);
            dayCalendar3.setTimeZone(targetTimeZone);
            Locale locale3 = Locale.getDefault();

            Context dayContext4 = context.getApplicationContext();
            long dayTime4 = dailyForecastList.get(3).getTime();
            SharedPreferences dayPrefs4 = PreferenceManager.getDefaultSharedPreferences(dayContext4);
            dayContext4.getSharedPreferences("app_preference", 0);
            new SettingsStore(dayContext4, 9);
            dayPrefs4.getBoolean("use_24_hrs_format", false);
            dayPrefs4.getBoolean("remove_leading_zero", true);
            Calendar dayCalendar4 = Calendar.getInstance(Locale.getDefault());
            dayCalendar4.setTimeInMillis(dayTime4 * 1000L);
            dayCalendar4.setTimeZone(targetTimeZone);
            Locale locale4 = Locale.getDefault();

            Context dayContext5 = context.getApplicationContext();
            long dayTime5 = dailyForecastList.get(4).getTime();
            SharedPreferences dayPrefs5 = PreferenceManager.getDefaultSharedPreferences(dayContext5);
            dayContext5.getSharedPreferences("app_preference", 0);
            new SettingsStore(dayContext5, 9);
            dayPrefs5.getBoolean("use_24_hrs_format", false);
            dayPrefs5.getBoolean("remove_leading_zero", true);
            Calendar dayCalendar5 = Calendar.getInstance(Locale.getDefault());
            dayCalendar5.setTimeInMillis(dayTime5 * 1000L);
            dayCalendar5.setTimeZone(targetTimeZone);
            Locale locale5 = Locale.getDefault();

            // Names are written only after all five calendars exist, so with fewer than five daily
            // entries no label, text or icon of this row is set.
            remoteViews.setTextViewText(R.id.textHourly12_1_4x3, dayCalendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale1).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_2_4x3, dayCalendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale2).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_3_4x3, dayCalendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale3).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_4_4x3, dayCalendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale4).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_5_4x3, dayCalendar5.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale5).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_1_4x31, dayCalendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale1).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_2_4x31, dayCalendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale2).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_3_4x31, dayCalendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale3).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_4_4x31, dayCalendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale4).toUpperCase());
            remoteViews.setTextViewText(R.id.textHourly12_5_4x31, dayCalendar5.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale5).toUpperCase());

            // A SettingsStore built from the application context and this day's calendar supplies
            // the icon and the value for slot 1.
            SettingsStore dayStore1 = new SettingsStore(context.getApplicationContext(), dayCalendar1);
            int iconRes1 = dayStore1.getMoonPhaseIcon();
            // getIllumination is joined with a percent sign as it is, e.g. a value of 73 gives
            // 73%.
            String precipText1 = dayStore1.getIllumination() + "%";
            remoteViews.setTextViewText(R.id.textHourlyTemp1_4x3, precipText1);
            remoteViews.setTextViewText(R.id.textHourlyTemp1_4x31, precipText1);
            remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_11, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_11, View.GONE);
            remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_11, iconRes1);
            // The same 20 dp padding, converted to pixels by WeatherUtils.dpToPx, goes on every
            // side of each icon in this row only.
            remoteViews.setViewPadding(R.id.imageCurrentIconForecast12_11, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

            SettingsStore dayStore2 = new SettingsStore(context.getApplicationContext(), dayCalendar2);
            int iconRes2 = dayStore2.getMoonPhaseIcon();
            String precipText2 = dayStore2.getIllumination() + "%";
            remoteViews.setTextViewText(R.id.textHourlyTemp2_4x3, precipText2);
            remoteViews.setTextViewText(R.id.textHourlyTemp2_4x31, precipText2);
            remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_21, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_21, View.GONE);
            remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_21, iconRes2);
            remoteViews.setViewPadding(R.id.imageCurrentIconForecast12_21, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

            SettingsStore dayStore3 = new SettingsStore(context.getApplicationContext(), dayCalendar3);
            int iconRes3 = dayStore3.getMoonPhaseIcon();
            String precipText3 = dayStore3.getIllumination() + "%";
            remoteViews.setTextViewText(R.id.textHourlyTemp3_4x3, precipText3);
            remoteViews.setTextViewText(R.id.textHourlyTemp3_4x31, precipText3);
            remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_31, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_31, View.GONE);
            remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_31, iconRes3);
            remoteViews.setViewPadding(R.id.imageCurrentIconForecast12_31, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

            SettingsStore dayStore4 = new SettingsStore(context.getApplicationContext(), dayCalendar4);
            int iconRes4 = dayStore4.getMoonPhaseIcon();
            String precipText4 = dayStore4.getIllumination() + "%";
            remoteViews.setTextViewText(R.id.textHourlyTemp4_4x3, precipText4);
            remoteViews.setTextViewText(R.id.textHourlyTemp4_4x31, precipText4);
            remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_41, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_41, View.GONE);
            remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_41, iconRes4);
            remoteViews.setViewPadding(R.id.imageCurrentIconForecast12_41, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

            SettingsStore dayStore5 = new SettingsStore(context.getApplicationContext(), dayCalendar5);
            int iconRes5 = dayStore5.getMoonPhaseIcon();
            String precipText5 = dayStore5.getIllumination() + "%";
            remoteViews.setTextViewText(R.id.textHourlyTemp5_4x3, precipText5);
            remoteViews.setTextViewText(R.id.textHourlyTemp5_4x31, precipText5);
            remoteViews.setViewVisibility(R.id.imageCurrentIconForecast12_51, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.textCurrentIconForecast12_51, View.GONE);
            remoteViews.setImageViewResource(R.id.imageCurrentIconForecast12_51, iconRes5);
            remoteViews.setViewPadding(R.id.imageCurrentIconForecast12_51, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));
        } catch (Exception e) {
        }
    }

    /**
     * Redraws only the resized widget, with the progress loader hidden, and then lets the
     * superclass run. updateWidgets calls initDependencies itself, so the helpers exist here.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        int[] appWidgetIds = new int[]{appWidgetId};
        updateWidgets(context, false, appWidgetIds, appWidgetManager);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Created in onReceive from the application's AndroidViewModelFactory; onWriteComplete and
     * findCityForWidget call it, so they need onReceive to have run on this instance.
     */
    public RefreshViewModel viewModel;

    /**
     * Entry point for every broadcast to this provider. It sets up the helpers and the view model,
     * registers this provider as the listener when none is set, and lets AppWidgetProvider
     * dispatch its standard callbacks. Updates, time changes and unlocks then post Widget4x3Task
     * with mode 0, WAKEUP with mode 1, ROTATE_CITY moves the tapped widget to its next city, and
     * ENFORCE_WIDGET_UPDATE posts mode 2 unless suppressProgress is set.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // This local appContext hides the field of the same name for the rest of the method.
        Context appContext = context.getApplicationContext();
        initDependencies(appContext.getApplicationContext());
        if (viewModel == null) {
            // The cast needs the application context to be an Application, which it is in a normal
            // app process.
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) appContext.getApplicationContext()).create(RefreshViewModel.class);
        }
        // The listener is set only when empty, so if an earlier provider instance registered
        // first, onResult and onWriteComplete keep going to that instance.
        if (viewModel.listener == null) viewModel.listener = this;

        // super.onReceive turns the standard widget broadcasts into onUpdate,
        // onAppWidgetOptionsChanged and similar calls before the custom actions below.
        super.onReceive(context, intent);
        if (intent.getAction() != null && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_USER_PRESENT))) {
            // Only an explicit showProgress of 1 clears suppressProgress; the default 1 in
            // getIntExtra never applies because hasExtra is checked first, and any other value
            // leaves the flag as it was.
            if (intent.hasExtra("showProgress")) {
                if (intent.getIntExtra("showProgress", 1) == 1)
                    suppressProgress = false;
            }
            // Posted to handler rather than run inline, so the task runs on the handler's looper
            // after this method returns.
            handler.post(new Widget4x3Task(this, context, 0));
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            handler.post(new Widget4x3Task(this, context, 1));
        }
        // Moves the tapped widget to its next city. An unknown id starts from the probe entry at
        // page 0, so with two or more cities it moves to 1.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY")) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                CityEntry ce = findCityForWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
                if (ce != null) {
                    int index = ce.getPageIndex();
                    // Advances by one and wraps after the last city, e.g. with three cities 0 goes
                    // to 1, 1 to 2 and 2 to 0; an out-of-range index such as 5 also resets to 0.
                    if (index < SettingsStore.getInstance().cityWeathers.size() - 1) index++;
                    else index = 0;
                    ce.setPageIndex(index);
                    // The entry is saved and the cache cleared through the view model; no
                    // updateWidgets call is made in this branch.
                    viewModel.saveLocationAsync(ce);
                    viewModel.clearCacheAsync();
                }
            }
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE")) {
            // A set suppressProgress drops the broadcast without posting anything; otherwise
            // Widget4x3Task mode 2 is posted.
            if (suppressProgress) return;
            else {
                handler.post(new Widget4x3Task(this, context, 2));
            }
        }
    }
}
