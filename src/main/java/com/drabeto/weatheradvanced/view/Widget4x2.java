/*
 * Renders a home-screen widget that shows a clock, a date line, an optional alarm line, an
 * optional level icon and percentage, and the current weather of one saved city per widget
 * instance. onReceive first sets up the helpers and the two view models, registering this object
 * as their listener. It then turns each broadcast action into a handler-posted task, a city
 * rotation or a cache clear. Loaded cities and widget records come back through onListLoaded and
 * onResult, which refill the shared lists held by SettingsStore.getInstance() and post a refresh
 * task. updateWidgetViews builds one RemoteViews, fills it for each widget id in turn and pushes
 * it, then recycles the bitmap fields it created.
 */
package com.drabeto.weatheradvanced.view;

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

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.store.BitmapHelper;
import app.weather.ui.Widget4x2EnforceTask;
import app.weather.ui.Widget4x2RefreshTask;

import app.widget.CityEntry;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import weather.CalendarHelper;
import weather.RefreshViewModel;
import weather.ResultCallback;
import weather.TimeFormatter;
import weather.TypefaceCache;
import weather.WeatherLoadListener;
import weather.WeatherUtils;
import weather.WeatherViewModel;

/**
 * Receives the widget broadcasts and also acts as listener for both view models. The helper fields
 * are built lazily by initDependencies, so they are built at most once for each instance of this
 * class.
 */
public class Widget4x2 extends AppWidgetProvider implements ResultCallback, WeatherLoadListener {

    /**
     * Every value that updateWidgetViews writes twice (alarm, level, summary, temperature,
     * feels-like, humidity, pressure, UV, wind, last update, high/low) has its second view in this
     * set of eleven. updateWidgetViews passes the shadow color here, or 0 (fully transparent) when
     * shadows are off.
     */
    public static void setPrimaryTextColor(RemoteViews remoteViews, int color) {
        remoteViews.setTextColor(2131297121, color);
        remoteViews.setTextColor(2131297050, color);
        remoteViews.setTextColor(2131297053, color);
        remoteViews.setTextColor(2131297118, color);
        remoteViews.setTextColor(2131297127, color);
        remoteViews.setTextColor(2131297130, color);
        remoteViews.setTextColor(2131297099, color);
        remoteViews.setTextColor(2131297057, color);
        remoteViews.setTextColor(2131297148, color);
        remoteViews.setTextColor(2131297137, color);
        remoteViews.setTextColor(2131297140, color);
    }

    /**
     * Holds the first view of each doubled value plus the location view, which has no partner.
     * updateWidgetViews gives all twelve the widget text color after the weather texts are
     * written.
     */
    public static void setSecondaryTextColor(RemoteViews remoteViews, int color) {
        remoteViews.setTextColor(2131297054, color);
        remoteViews.setTextColor(2131297119, color);
        remoteViews.setTextColor(2131297048, color);
        remoteViews.setTextColor(2131297051, color);
        remoteViews.setTextColor(2131297116, color);
        remoteViews.setTextColor(2131297125, color);
        remoteViews.setTextColor(2131297128, color);
        remoteViews.setTextColor(2131297097, color);
        remoteViews.setTextColor(2131297055, color);
        remoteViews.setTextColor(2131297142, color);
        remoteViews.setTextColor(2131297132, color);
        remoteViews.setTextColor(2131297138, color);
    }

    /**
     * The helpers below are filled only by initDependencies, and each stays null until it runs.
     */
    public CalendarHelper timeHelper;
    public SettingsStore weatherFormatter;
    public SettingsStore conditionFormatter;
    public ResourceHelper textFormatter;
    public BitmapHelper bitmapHelper;

    public Context appContext;
    public Handler handler;
    public RefreshViewModel viewModel;
    /**
     * These bitmaps are written during a render and are recycled together by clearBitmaps once
     * every widget id has been pushed.
     */
    public Bitmap timeBitmap;
    public Bitmap arrowBitmap;
    public Bitmap scaledArrowBitmap;
    public Bitmap infoBitmap;
    public Bitmap dateBitmap;

    /**
     * Used in this file only as a gate: ENFORCE_WIDGET_UPDATE is ignored while it is true, and
     * onReceive only ever sets it to false.
     */
    public boolean showProgress;
    public WeatherViewModel forecastLoader;

    /**
     * Recycles the five render bitmaps. Each one must be non-null and not already recycled. The
     * fields keep their references afterwards, so the isRecycled checks are what make a second
     * call skip them. Any exception is logged and swallowed, so a failed recycle never stops the
     * render that calls this.
     */
    public final void clearBitmaps() {
        try {
            if (this.arrowBitmap != null && !this.arrowBitmap.isRecycled()) {
                this.arrowBitmap.recycle();
            }
            if (this.scaledArrowBitmap != null && !this.scaledArrowBitmap.isRecycled()) {
                this.scaledArrowBitmap.recycle();
            }
            if (this.timeBitmap != null && !this.timeBitmap.isRecycled()) {
                this.timeBitmap.recycle();
            }
            if (this.infoBitmap != null && !this.infoBitmap.isRecycled()) {
                this.infoBitmap.recycle();
            }
            if (this.dateBitmap != null && !this.dateBitmap.isRecycled()) {
                this.dateBitmap.recycle();
            }
            System.gc();
        } catch (Exception ex) {
            Log.e("wadv_Widget_Clear", "", ex);
        }
    }

    /**
     * Looks up the record of a widget id in the shared widgetEntries list by binary search with
     * SortComparator(4). The lookup is only reliable if that list is already sorted by the same
     * comparator.
     */
    public final CityEntry findWidgetRecord(int appWidgetId) {
        try {
            CityEntry position = new CityEntry(0);
            position.setWidgetId(appWidgetId);
            // binarySearch returns a negative value when the id is absent, so only a non-negative
            // index counts as a hit. The upper-bound check is an extra guard.
            int index = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, position, new SortComparator(4));
            if (index >= 0 && index < SettingsStore.getInstance().widgetEntries.size()) {
                return SettingsStore.getInstance().widgetEntries.get(index);
            }
            // No record for this widget yet: store a new one pointing at the first city
            position.setPageIndex(0);
            // The probe is returned right away with page 0, before the asynchronous call finishes,
            // so the caller renders the first city at once. If viewModel is still null, the
            // exception thrown here is caught and the method returns null.
            this.viewModel.loadLocationAsync(position);
            return position;
        } catch (Exception ex) {
            Log.e("wadv_Widget_Update", "", ex);
            return null;
        }
    }

    /**
     * Builds a wind arrow bitmap rotated by the given bearing. Any failure while loading or
     * transforming it returns null.
     */
    public final Bitmap createCompassBitmap(int degrees) {
        // Turn the bearing around by 180 degrees
        degrees = (degrees > 180) ? degrees - 180 : degrees + 180;

        try {
            // Background styles 2 and 3 take the dark arrow drawable, and every other style takes
            // the light one.
            int resourceId = !(this.weatherFormatter.getWidgetBackgroundStyle() == 2 || this.weatherFormatter.getWidgetBackgroundStyle() == 3) ? R.drawable.img_arrow : R.drawable.img_arrow_dark;
            Bitmap rawBitmap = this.bitmapHelper.loadDrawableBitmap(this.appContext, resourceId, Color.WHITE);
            Matrix matrix = new Matrix();
            // Rotating about the centre keeps the arrow in place. createBitmap with this matrix
            // and filtering then returns a new smoothed bitmap that holds the turned image.
            matrix.postRotate(degrees, rawBitmap.getWidth() / 2.0f, rawBitmap.getHeight() / 2.0f);
            return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Creates each helper only while its field is still null, so repeated calls from onReceive and
     * updateWidgetViews are cheap. Already-built helpers are kept.
     */
    public final void initDependencies(Context context) {
        if (this.weatherFormatter == null) {
            this.weatherFormatter = new SettingsStore(context, 9);
        }
        if (this.timeHelper == null) {
            this.timeHelper = new CalendarHelper(context, 1);
        }
        if (this.conditionFormatter == null) {
            this.conditionFormatter = new SettingsStore(context, 11);
        }
        if (this.textFormatter == null) {
            this.textFormatter = new ResourceHelper(context);
        }
        if (this.bitmapHelper == null) {
            this.bitmapHelper = new BitmapHelper(11);
        }
        if (this.appContext == null) {
            // Keeps the first context it receives. Both callers in this file pass the application
            // context.
            this.appContext = context;
        }
        if (this.handler == null) {
            // A no-argument Handler binds to the Looper of the thread making this first call.
            // Broadcast receivers run onReceive on the main thread, so posted tasks run there.
            this.handler = new Handler();
        }
    }

    /**
     * Draws the time, the AM/PM marker and the date line as bitmaps in the given zone, and makes
     * tapping the time or date open the chosen clock or calendar app. It assigns the timeBitmap,
     * dateBitmap and infoBitmap fields, which clearBitmaps later recycles.
     */
    public final void updateClockViews(Context context, RemoteViews remoteViews, TimeZone timeZone) {
        // The formatter is built for the current instant, so each call shows the time at the
        // moment of rendering in the zone passed in.
        TimeFormatter timeFormatter = new TimeFormatter(this.appContext, new Date().getTime(), timeZone);
        // The AM/PM image shares view 2131296637, so it is hidden in 24-hour mode or when AM/PM
        // is turned off.
        if (this.weatherFormatter.is24HourFormat() || !this.weatherFormatter.isShowAmPm()) {
            remoteViews.setViewVisibility(2131296637, View.GONE);
        } else {
            remoteViews.setViewVisibility(2131296637, View.VISIBLE);
        }
        final String timeText = timeFormatter.formatTimeWithoutAmPm();
        final String amPm = timeFormatter.getAmPm();
        String dateText = timeFormatter.formatPattern(this.weatherFormatter.getDateFormat());
        final int iconTint = this.weatherFormatter.getWidgetTextColor();
        // A shadow color of 0 means no shadow colour is passed to the text images when shadows are
        // disabled.
        int shadowColor = 0;
        if (this.weatherFormatter.isTextShadowEnabled()) {
            shadowColor = this.weatherFormatter.getTextShadowColor();
        }
        // Both sizes are divided by getScaledDensity before they reach buildTextImage. For
        // example, a 42-pixel dimension with a value of 3 gives 14.
        final float infoTextSize = context.getResources().getDimensionPixelSize(R.dimen.calendar_text_size) / TypefaceCache.getScaledDensity();
        final float timeTextSize = this.weatherFormatter.getClockFontSize() / TypefaceCache.getScaledDensity();
        String infoText = dateText;
        // When isShowFeelsLike is on, the week of the year is appended after the formatted date
        // with " / " between them.
        if (this.weatherFormatter.isShowFeelsLike()) {
            infoText = TextJoiner.joinToBuilder(dateText, " / ").append(WeatherUtils.formatInt(timeFormatter.calendar.get(Calendar.WEEK_OF_YEAR))).toString();
        }
        final int fontIndex = this.weatherFormatter.getClockFont();
        String fontFileName;
        // Index 0 and any value outside 1 to 6 fall back to the default font file. Index 6 passes
        // the literal "DEFAULT" on to buildTextImage.
        switch (fontIndex) {
            default:
                fontFileName = "sans_extended.ttf";
                break;

            case 1:
                fontFileName = "roboto_thin.ttf";
                break;

            case 2:
                fontFileName = "digital_font.ttf";
                break;

            case 3:
                fontFileName = "hand.ttf";
                break;

            case 4:
                fontFileName = "dm_serif.ttf";
                break;

            case 5:
                fontFileName = "staatliches.ttf";
                break;

            case 6:
                fontFileName = "DEFAULT";
                break;
        }
        this.timeBitmap = this.bitmapHelper.buildTextImage(context, timeText, iconTint, shadowColor, timeTextSize, fontFileName);
        // The AM/PM image is drawn at half the clock size, so a 60-unit clock gives a 30-unit
        // marker.
        this.dateBitmap = this.bitmapHelper.buildTextImage(context, amPm, iconTint, shadowColor, timeTextSize / 2.0f, fontFileName);
        this.infoBitmap = this.bitmapHelper.buildTextImage(context, infoText, iconTint, shadowColor, infoTextSize, fontFileName);
        remoteViews.setImageViewBitmap(2131296640, this.timeBitmap);
        remoteViews.setImageViewBitmap(2131296637, this.dateBitmap);
        remoteViews.setImageViewBitmap(2131296641, this.infoBitmap);
        int requestCode = 100;
        // Request codes 100 and 101 keep the clock and calendar PendingIntents apart.
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        final PendingIntent activity = PendingIntent.getActivity(context, requestCode, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.weatherFormatter.getClockAppPackage(), this.weatherFormatter.getClockAppClass())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        requestCode++;

        final PendingIntent activity2 = PendingIntent.getActivity(context, requestCode, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.weatherFormatter.getCalendarAppPackage(), this.weatherFormatter.getCalendarAppClass())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(2131296640, activity);
        remoteViews.setOnClickPendingIntent(2131296641, activity2);
    }

    /**
     * Renders every id in appWidgetIds with a single RemoteViews. Settings that do not depend on
     * the city are applied once before the loop, and city content, click intents and the push are
     * done for each id. Values written for one id stay in the RemoteViews for the next id unless
     * overwritten. For example, if findWidgetRecord returns null for the second id, that widget is
     * pushed with the first id's texts.
     */
    public final void updateWidgetViews(Context context, boolean showProgress, final int[] appWidgetIds, final AppWidgetManager appWidgetManager) {
        this.initDependencies(context.getApplicationContext());

        String packageName = context.getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_4x2);

        // The layout direction follows the default locale, so right-to-left languages get a
        // mirrored widget.
        remoteViews.setInt(2131296272, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        final int layoutMode = this.weatherFormatter.getWidgetBackgroundStyle();
        // Layouts 2 and 3 keep their own row backgrounds; 0, 1, 4 and 5 clear them, unknown layouts touch nothing more
        resetRowBackgrounds:
        {
            commonVisibility:
            {
                // Styles 0 and 1 break out of the switch into the shared visibility block and then
                // the row-background reset. Styles 4 and 5 set their own visibilities and jump to
                // the reset only. Styles 2 and 3, and unknown values, jump past both.
                switch (layoutMode) {
                    case 0: {
                        remoteViews.setInt(2131296272, "setBackgroundResource", R.drawable.rounded_rect_img);
                        remoteViews.setViewVisibility(2131296512, View.VISIBLE);
                        remoteViews.setViewVisibility(2131296513, View.INVISIBLE);
                        remoteViews.setViewVisibility(2131296514, View.VISIBLE);
                        remoteViews.setViewVisibility(2131296914, View.VISIBLE);
                        remoteViews.setViewVisibility(2131296915, View.VISIBLE);
                        break;
                    }

                    case 1: {
                        remoteViews.setInt(2131296272, "setBackgroundResource", R.drawable.rounded_rect_img);
                        remoteViews.setViewVisibility(2131296512, View.INVISIBLE);
                        remoteViews.setViewVisibility(2131296513, View.INVISIBLE);
                        remoteViews.setViewVisibility(2131296514, View.INVISIBLE);
                        remoteViews.setViewVisibility(2131296914, View.INVISIBLE);
                        remoteViews.setViewVisibility(2131296915, View.INVISIBLE);
                        break;
                    }

                    case 2:
                    case 3: {
                        if (layoutMode == 2) {
                            remoteViews.setInt(2131296272, "setBackgroundResource", R.drawable.rounded_rect_img_dark);
                            remoteViews.setViewVisibility(2131296512, View.VISIBLE);
                            remoteViews.setViewVisibility(2131296513, View.VISIBLE);
                            remoteViews.setViewVisibility(2131296514, View.VISIBLE);
                        } else {
                            remoteViews.setInt(2131296272, "setBackgroundResource", R.drawable.rounded_rect_img);
                            remoteViews.setViewVisibility(2131296512, View.VISIBLE);
                            remoteViews.setViewVisibility(2131296513, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296514, View.VISIBLE);
                        }
                        remoteViews.setViewVisibility(2131296914, View.GONE);
                        remoteViews.setViewVisibility(2131296915, View.GONE);
                        // Only style 3 keeps this view visible; style 2 removes it.
                        remoteViews.setViewVisibility(2131296916, layoutMode == 2 ? View.GONE : View.VISIBLE);
                        remoteViews.setViewVisibility(2131297134, View.VISIBLE);
                        remoteViews.setViewVisibility(2131297144, View.VISIBLE);
                        remoteViews.setViewVisibility(2131297136, View.GONE);
                        remoteViews.setViewVisibility(2131297146, View.GONE);
                        // Style 2 gives the row the plain rounded background and style 3 the dark
                        // one.
                        int rowBackground = R.drawable.rounded_rect;
                        if (layoutMode != 2) {
                            rowBackground = R.drawable.rounded_rect_dark;
                        }
                        remoteViews.setInt(2131297123, "setBackgroundResource", rowBackground);
                        remoteViews.setInt(2131297100, "setBackgroundResource", 2131231386);
                        remoteViews.setImageViewResource(2131296654, 2131230997);
                        break resetRowBackgrounds;
                    }

                    case 4:
                    case 5: {
                        if (layoutMode == 4) {
                            // Style 4 paints the root with the user's chosen color. Style 5 passes
                            // resource 0, which removes the background entirely.
                            remoteViews.setInt(2131296272, "setBackgroundColor", this.weatherFormatter.getWidgetBackgroundColor());
                            remoteViews.setViewVisibility(2131296512, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296513, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296514, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296914, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296915, View.INVISIBLE);
                        } else {
                            remoteViews.setInt(2131296272, "setBackgroundResource", 0);
                            remoteViews.setViewVisibility(2131296512, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296513, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296514, View.INVISIBLE);
                            remoteViews.setViewVisibility(2131296914, View.GONE);
                            remoteViews.setViewVisibility(2131296915, View.GONE);
                        }
                        remoteViews.setViewVisibility(2131296916, View.GONE);
                        remoteViews.setViewVisibility(2131297136, View.VISIBLE);
                        remoteViews.setViewVisibility(2131297146, View.VISIBLE);
                        remoteViews.setViewVisibility(2131297133, View.GONE);
                        remoteViews.setViewVisibility(2131297144, View.GONE);
                        break commonVisibility;
                    }

                    default: {
                        break resetRowBackgrounds;
                    }
                }
                // This block runs only for styles 0 and 1. It differs from the style 4/5 branch by
                // hiding 2131297134 rather than 2131297133.
                remoteViews.setViewVisibility(2131296916, View.GONE);
                remoteViews.setViewVisibility(2131297136, View.VISIBLE);
                remoteViews.setViewVisibility(2131297146, View.VISIBLE);
                remoteViews.setViewVisibility(2131297134, View.GONE);
                remoteViews.setViewVisibility(2131297144, View.GONE);
            }
            // Styles 0, 1, 4 and 5 all end here, with both row backgrounds removed.
            remoteViews.setInt(2131297123, "setBackgroundResource", 0);
            remoteViews.setInt(2131297100, "setBackgroundResource", 0);
        }
        // The progress view and the refresh icon swap places. INVISIBLE rather than GONE keeps the
        // space they take, so the layout does not shift between the two states.
        if (showProgress) {
            remoteViews.setViewVisibility(2131296831, View.VISIBLE);
            remoteViews.setViewVisibility(2131296654, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(2131296831, View.INVISIBLE);
            remoteViews.setViewVisibility(2131296654, View.VISIBLE);
        }
        // If either part of the clock app name is empty, it is looked up and the package and class
        // are taken from columns 1 and 2 of the first result row. If the lookup returns null, the
        // values stay empty and the lookup is tried again on the next render.
        if (this.weatherFormatter.getClockAppPackage().equals("") || this.weatherFormatter.getClockAppClass().equals("")) {
            final String[][] clockApps = WeatherUtils.findClockApp(context, this.weatherFormatter);
            if (clockApps != null) {
                this.weatherFormatter.setClockAppPackage(clockApps[0][1]);
                this.weatherFormatter.setClockAppClass(clockApps[0][2]);
            }
        }
        if (this.weatherFormatter.getCalendarAppPackage().equals("") || this.weatherFormatter.getCalendarAppClass().equals("")) {
            final String[][] calendarApps = WeatherUtils.findCalendarApp(context, this.weatherFormatter);
            if (calendarApps != null) {
                this.weatherFormatter.setCalendarAppPackage(calendarApps[0][1]);
                this.weatherFormatter.setCalendarAppClass(calendarApps[0][2]);
            }
        }
        // The alarm row shows only when the setting is on and the alarm text is non-null and
        // non-empty. The text is upper-cased and written to both views of its pair.
        final String nextAlarmText = this.timeHelper.getNextAlarmText();
        if (this.weatherFormatter.isShowAlarm() && nextAlarmText != null && !nextAlarmText.equals("")) {
            remoteViews.setViewVisibility(2131296636, View.VISIBLE);
            remoteViews.setViewVisibility(2131297049, View.VISIBLE);
            // White keeps the stock icon at full alpha. Any other color tints the icon and takes
            // its alpha byte, so 0x80FF0000 gives setAlpha(128).
            if (this.weatherFormatter.getWidgetTextColor() != Color.WHITE) {
                remoteViews.setImageViewBitmap(2131296636, this.bitmapHelper.loadTintedBitmap(context, 2131230924, this.weatherFormatter.getWidgetTextColor()));
                remoteViews.setInt(2131296636, "setAlpha", Color.alpha(this.weatherFormatter.getWidgetTextColor()));
            } else {
                remoteViews.setImageViewResource(2131296636, 2131230924);
                remoteViews.setInt(2131296636, "setAlpha", 255);
            }
            remoteViews.setViewVisibility(2131297048, View.VISIBLE);
            remoteViews.setTextViewText(2131297048, nextAlarmText.toUpperCase());
            remoteViews.setTextViewText(2131297050, nextAlarmText.toUpperCase());
        } else {
            remoteViews.setViewVisibility(2131296636, View.GONE);
            remoteViews.setViewVisibility(2131297049, View.GONE);
        }
        // Despite the variable name, this is the value from getBatteryLevel, shown only when
        // isShowBattery is set.
        final int humidityPercent = this.weatherFormatter.getBatteryLevel();
        final int iconSet = this.weatherFormatter.getIconSet();
        if (this.weatherFormatter.isShowBattery()) {
            remoteViews.setViewVisibility(2131296639, View.VISIBLE);
            remoteViews.setViewVisibility(2131297052, View.VISIBLE);
            // Dividing by 100.0 keeps the fraction. Integer division would give 0 for every level
            // below 100, while 45 becomes 0.45 here.
            remoteViews.setTextViewText(2131297051, this.conditionFormatter.formatPercent(humidityPercent / 100.0));
            remoteViews.setTextViewText(2131297053, this.conditionFormatter.formatPercent(humidityPercent / 100.0));
            // Level icon for the percentage; icon set 2 has its own drawables
            int iconDrawable;
            // The buckets are inclusive upper bounds: 5 picks the lowest icon, 6 and 20 pick the
            // second, 25 the third, and anything above 90 the top one. Icon set 2 draws from its
            // own family of drawables, and every other set uses the second list.
            if (2 == iconSet) {
                if (humidityPercent <= 5) {
                    iconDrawable = 2131230939;
                } else if (humidityPercent <= 20) {
                    iconDrawable = 2131230933;
                } else if (humidityPercent <= 30) {
                    iconDrawable = 2131230934;
                } else if (humidityPercent <= 50) {
                    iconDrawable = 2131230935;
                } else if (humidityPercent <= 60) {
                    iconDrawable = 2131230936;
                } else if (humidityPercent <= 80) {
                    iconDrawable = 2131230937;
                } else if (humidityPercent <= 90) {
                    iconDrawable = 2131230938;
                } else {
                    iconDrawable = 2131230940;
                }
            } else if (humidityPercent <= 5) {
                iconDrawable = 2131230941;
            } else if (humidityPercent <= 20) {
                iconDrawable = 2131230927;
            } else if (humidityPercent <= 30) {
                iconDrawable = 2131230928;
            } else if (humidityPercent <= 50) {
                iconDrawable = 2131230929;
            } else if (humidityPercent <= 60) {
                iconDrawable = 2131230930;
            } else if (humidityPercent <= 80) {
                iconDrawable = 2131230931;
            } else if (humidityPercent <= 90) {
                iconDrawable = 2131230932;
            } else {
                iconDrawable = 2131230942;
            }
            // -1 is the int value of opaque white (0xFFFFFFFF), so this is the same white check
            // used for the alarm icon.
            if (this.weatherFormatter.getWidgetTextColor() != -1) {
                remoteViews.setImageViewBitmap(2131296639, this.bitmapHelper.loadTintedBitmap(context, iconDrawable, this.weatherFormatter.getWidgetTextColor()));
                remoteViews.setInt(2131296639, "setAlpha", Color.alpha(this.weatherFormatter.getWidgetTextColor()));
            } else {
                remoteViews.setImageViewResource(2131296639, iconDrawable);
                remoteViews.setInt(2131296639, "setAlpha", 255);
            }
        } else {
            remoteViews.setViewVisibility(2131296639, View.GONE);
            remoteViews.setViewVisibility(2131297052, View.GONE);
        }
        // cityIndex and timeZone are declared outside the loop and carry over between ids. A
        // widget whose record lookup fails reuses the previous id's index for its Splash intent.
        int cityIndex = 0;
        TimeZone timeZone = TimeZone.getDefault();

        for (int appWidgetId : appWidgetIds) {
            // With no cities loaded, the content block is skipped and the widget still gets its
            // click intents and a push.
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    final CityEntry widgetRecord = this.findWidgetRecord(appWidgetId);
                    if (widgetRecord != null) {
                        // A stored page past the end of the list falls back to the first city.
                        // With 3 cities, page 5 renders city 0.
                        cityIndex = widgetRecord.getPageIndex();
                        if (cityIndex >= SettingsStore.getInstance().cityWeathers.size()) {
                            cityIndex = 0;
                        }
                        // The location marker appears only for the city flagged as the default
                        // location, and only when the setting allows it. It uses the same
                        // white-versus-tinted rule as the other icons.
                        if (SettingsStore.getInstance().cityWeathers.get(cityIndex).isDefaultLocation() && this.weatherFormatter.isShowLocationIcon()) {
                            remoteViews.setViewVisibility(2131296780, View.VISIBLE);
                            if (this.weatherFormatter.getWidgetTextColor() != Color.WHITE) {
                                remoteViews.setImageViewBitmap(2131296780, this.bitmapHelper.loadTintedBitmap(context, 2131230988, this.weatherFormatter.getWidgetTextColor()));
                                remoteViews.setInt(2131296780, "setAlpha", Color.alpha(this.weatherFormatter.getWidgetTextColor()));
                            } else {
                                remoteViews.setImageViewResource(2131296780, 2131230988);
                                remoteViews.setInt(2131296780, "setAlpha", 255);
                            }
                        } else {
                            remoteViews.setViewVisibility(2131296780, View.GONE);
                        }
                        String location = !this.weatherFormatter.isShowFullCityName() ? SettingsStore.getInstance().cityWeathers.get(cityIndex).getLocationName() : SettingsStore.getInstance().cityWeathers.get(cityIndex).getLocationAddress();
                        remoteViews.setTextViewText(2131297054, location);
                        if (this.weatherFormatter.isUseCityTimeZone()) {
                            // The city's own zone ID is used here. TimeZone.getTimeZone returns
                            // GMT for an ID it does not recognise.
                            timeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(cityIndex).getTimezone());
                        }
                        // The clock is drawn after the zone is chosen, so it matches the city's
                        // local time. Each id overwrites the three clock bitmap fields.
                        this.updateClockViews(context, remoteViews, timeZone);
                        String icon = SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getIcon();
                        // Swaps the day/night word inside the icon name to match whether the city
                        // is active now. For example, "clear-night" becomes "clear-day". A null
                        // icon is left as it is.
                        boolean b = CalendarHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(cityIndex), timeZone);
                        if (icon != null) {
                            if (b) {
                                icon = icon.replace("night", "day");
                            } else {
                                icon = icon.replace("day", "night");
                            }
                        }

                        String summary = SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getSummary();
                        // When the device language differs, ignoring case, from the language the
                        // city's data came in, the summary is replaced by a string looked up by
                        // the raw icon name. That name is read again, before the day/night swap.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(cityIndex).getServiceLang())) {
                            summary = this.textFormatter.getStringByName(SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getIcon());
                        }
                        remoteViews.setTextViewText(2131297055, summary);
                        remoteViews.setTextViewText(2131297057, summary);
                        // Icon set 1 uses the alternate image view and every other set uses the
                        // main one. Exactly one of the two stays visible.
                        if (this.weatherFormatter.getIconSet() == 1) {
                            remoteViews.setImageViewResource(2131296658, this.conditionFormatter.getAlternateIconResource(icon));
                            remoteViews.setViewVisibility(2131296657, View.GONE);
                            remoteViews.setViewVisibility(2131296658, View.VISIBLE);
                        } else {
                            remoteViews.setImageViewResource(2131296657, this.conditionFormatter.getIconResource(icon));
                            remoteViews.setViewVisibility(2131296657, View.VISIBLE);
                            remoteViews.setViewVisibility(2131296658, View.GONE);
                        }
                        // The unit suffix is picked from two string arrays by the temperature unit
                        // value. It is appended to the temperature, feels-like and high/low texts.
                        final String localizedString = this.textFormatter.getLocalizedString(2130903057, 2130903058, String.valueOf(this.weatherFormatter.getTemperatureUnit()));
                        final String temperature = SettingsStore.formatTemperature(SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getTemperature(), this.weatherFormatter.getTemperatureUnit()) + localizedString;
                        remoteViews.setTextViewText(2131297128, temperature);
                        remoteViews.setTextViewText(2131297130, temperature);
                        // The feels-like line is "label: value" plus the suffix, written to both
                        // views of the pair. Its container is shown or hidden as a whole.
                        if (this.weatherFormatter.isShowFeelsLike()) {
                            final String label = this.textFormatter.getString2(2131886227);
                            final double apparentTemperature = SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getApparentTemperature();
                            final int decimalPlaces = this.weatherFormatter.getTemperatureUnit();
                            final String apparentText = label + ": " + SettingsStore.formatTemperature(apparentTemperature, decimalPlaces) + localizedString;
                            remoteViews.setTextViewText(2131297097, apparentText);
                            remoteViews.setTextViewText(2131297099, apparentText);
                            remoteViews.setViewVisibility(2131297098, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297098, View.GONE);
                        }
                        if (this.weatherFormatter.isShowHumidity()) {
                            // The humidity value goes to formatPercent as-is, without the division
                            // by 100.0 applied to the level value.
                            final String humidityText = this.textFormatter.getString2(2131886272) + ": " + this.conditionFormatter.formatPercent(SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getHumidity());
                            remoteViews.setTextViewText(2131297116, humidityText);
                            remoteViews.setTextViewText(2131297118, humidityText);
                            remoteViews.setViewVisibility(2131297117, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297117, View.GONE);
                        }
                        if (this.weatherFormatter.isShowPressure()) {
                            final String pressureUnit = this.weatherFormatter.getPressureUnit();
                            final String pressureText = this.textFormatter.getString2(2131886431) + ": " + this.conditionFormatter.formatPressure(pressureUnit, SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getPressure());
                            remoteViews.setTextViewText(2131297125, pressureText);
                            remoteViews.setTextViewText(2131297127, pressureText);
                            remoteViews.setViewVisibility(2131297126, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297126, View.GONE);
                        }
                        if (this.weatherFormatter.isShowUvIndex()) {
                            final String uvText = this.textFormatter.getString2(2131886548) + ": " + WeatherUtils.formatInt(SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getUvIndex());
                            remoteViews.setTextViewText(2131297138, uvText);
                            remoteViews.setTextViewText(2131297140, uvText);
                            remoteViews.setViewVisibility(2131297139, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297139, View.GONE);
                        }
                        // The wind text goes to four views. The arrow appears only for a speed
                        // above zero, so a calm reading of 0.0 hides it.
                        if (this.weatherFormatter.isShowWind()) {
                            remoteViews.setViewVisibility(2131297147, View.VISIBLE);
                            remoteViews.setViewVisibility(2131297076, View.VISIBLE);
                            final String windUnit = this.weatherFormatter.getWindSpeedUnit();
                            final String windText = this.textFormatter.getString2(2131886581) + ": " + this.conditionFormatter.formatWindSpeed(windUnit, SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getWindSpeed());
                            remoteViews.setTextViewText(2131297142, windText);
                            remoteViews.setTextViewText(2131297148, windText);
                            remoteViews.setTextViewText(2131297143, windText);
                            remoteViews.setTextViewText(2131297145, windText);
                            if (SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getWindSpeed() > 0.0) {
                                remoteViews.setViewVisibility(2131297076, View.VISIBLE);
                                this.arrowBitmap = this.createCompassBitmap(SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getWindBearing());
                                if (this.weatherFormatter.getWidgetTextColor() != -1) {
                                    // The tinted copy goes in its own field, so clearBitmaps can
                                    // recycle both the raw and the tinted arrow.
                                    this.scaledArrowBitmap = this.bitmapHelper.tintBitmap(this.arrowBitmap, this.weatherFormatter.getWidgetTextColor());
                                    remoteViews.setImageViewBitmap(2131297076, this.scaledArrowBitmap);
                                    remoteViews.setInt(2131297076, "setAlpha", Color.alpha(this.weatherFormatter.getWidgetTextColor()));
                                    remoteViews.setImageViewBitmap(2131297076, this.scaledArrowBitmap);
                                } else {
                                    remoteViews.setImageViewBitmap(2131297076, this.arrowBitmap);
                                    remoteViews.setInt(2131297076, "setAlpha", 255);
                                }
                            } else {
                                remoteViews.setViewVisibility(2131297076, View.GONE);
                            }
                            // Styles 2 and 3 show one wind container and hide the other, and every
                            // other style does the reverse.
                            if (this.weatherFormatter.getWidgetBackgroundStyle() == 2 || this.weatherFormatter.getWidgetBackgroundStyle() == 3) {
                                remoteViews.setViewVisibility(2131297144, View.VISIBLE);
                                remoteViews.setViewVisibility(2131297146, View.GONE);
                            } else {
                                remoteViews.setViewVisibility(2131297144, View.GONE);
                                remoteViews.setViewVisibility(2131297146, View.VISIBLE);
                            }
                        } else {
                            remoteViews.setViewVisibility(2131297147, View.GONE);
                            remoteViews.setViewVisibility(2131297076, View.GONE);
                            // With wind off and last-update off, nothing is left for the row
                            // 2131296915, so it is removed.
                            if (!this.weatherFormatter.isShowLastUpdate()) {
                                remoteViews.setViewVisibility(2131296915, View.GONE);
                            }
                        }
                        // The weather's stored time passes through CalendarHelper.secondsToMillis
                        // before formatting, and the same formatted text is written to four views.
                        if (this.weatherFormatter.isShowLastUpdate()) {
                            final Context appContext = this.appContext;
                            long millis = SettingsStore.getInstance().cityWeathers.get(cityIndex).getCurrentWeather().getTime();

                            long secondsToMillis = CalendarHelper.secondsToMillis(millis);
                            final TimeFormatter timeFormatter = new TimeFormatter(appContext, secondsToMillis);
                            remoteViews.setTextViewText(2131297132, timeFormatter.formatPattern(this.timeHelper.dateFormatPattern()));
                            remoteViews.setTextViewText(2131297137, timeFormatter.formatPattern(this.timeHelper.dateFormatPattern()));
                            remoteViews.setTextViewText(2131297133, timeFormatter.formatPattern(this.timeHelper.dateFormatPattern()));
                            remoteViews.setTextViewText(2131297135, timeFormatter.formatPattern(this.timeHelper.dateFormatPattern()));
                            // The same style split as for wind: styles 2 and 3 use 2131297133, and
                            // the others use 2131297136.
                            if (this.weatherFormatter.getWidgetBackgroundStyle() == 2 || this.weatherFormatter.getWidgetBackgroundStyle() == 3) {
                                remoteViews.setViewVisibility(2131297133, View.VISIBLE);
                                remoteViews.setViewVisibility(2131297136, View.GONE);
                            } else {
                                remoteViews.setViewVisibility(2131297136, View.VISIBLE);
                                remoteViews.setViewVisibility(2131297133, View.GONE);
                            }
                            // Styles 0, 2 and 3 show 2131296514 here; styles 1, 4 and 5 keep the
                            // state set earlier by the layout switch.
                            if (this.weatherFormatter.getWidgetBackgroundStyle() == 0 || this.weatherFormatter.getWidgetBackgroundStyle() == 2 || this.weatherFormatter.getWidgetBackgroundStyle() == 3) {
                                remoteViews.setViewVisibility(2131296514, View.VISIBLE);
                            }
                            remoteViews.setViewVisibility(2131296676, View.VISIBLE);
                            // Outside styles 2 and 3, the refresh icon is re-tinted to the text
                            // color. Those two styles already set their own image in the layout
                            // switch.
                            if (this.weatherFormatter.getWidgetBackgroundStyle() != 2 && this.weatherFormatter.getWidgetBackgroundStyle() != 3) {
                                if (this.weatherFormatter.getWidgetTextColor() != -1) {
                                    remoteViews.setImageViewBitmap(2131296654, this.bitmapHelper.loadTintedBitmap(context, 2131230996, this.weatherFormatter.getWidgetTextColor()));
                                    remoteViews.setInt(2131296654, "setAlpha", Color.alpha(this.weatherFormatter.getWidgetTextColor()));
                                } else {
                                    remoteViews.setImageViewResource(2131296654, 2131230996);
                                    remoteViews.setInt(2131296654, "setAlpha", 255);
                                }
                            }
                        } else {
                            remoteViews.setViewVisibility(2131297136, View.GONE);
                            remoteViews.setViewVisibility(2131297133, View.GONE);
                            if (this.weatherFormatter.getWidgetBackgroundStyle() == 0 || this.weatherFormatter.getWidgetBackgroundStyle() == 2 || this.weatherFormatter.getWidgetBackgroundStyle() == 3) {
                                remoteViews.setViewVisibility(2131296514, View.INVISIBLE);
                            }
                            remoteViews.setViewVisibility(2131296676, View.GONE);
                        }
                        // The high and low come from the first daily entry and read as "high /
                        // low" plus the unit suffix. If the daily list is empty, neither the text
                        // nor the visibility is touched, so the previous state stays.
                        if (this.weatherFormatter.isShowHighLow()) {
                            if (SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData().size() > 0) {
                                final String tempRange = (SettingsStore.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData().get(0)).getTemperatureHigh(), this.weatherFormatter.getTemperatureUnit()) + " / ") + SettingsStore.formatTemperature(((DayWeather) SettingsStore.getInstance().cityWeathers.get(cityIndex).getDailyWeather().getData().get(0)).getTemperatureLow(), this.weatherFormatter.getTemperatureUnit()) + localizedString;
                                remoteViews.setTextViewText(2131297119, tempRange);
                                remoteViews.setTextViewText(2131297121, tempRange);
                                remoteViews.setViewVisibility(2131297120, View.VISIBLE);
                            }
                        } else {
                            remoteViews.setViewVisibility(2131297120, View.GONE);
                        }
                        // The colors are applied after all texts for this id are set.
                        setSecondaryTextColor(remoteViews, this.weatherFormatter.getWidgetTextColor());
                        setPrimaryTextColor(remoteViews, this.weatherFormatter.isTextShadowEnabled() ? this.weatherFormatter.getTextShadowColor() : 0);
                    }
                } catch (Exception ex2) {
                    // Any failure while filling city content is logged. The widget still gets its
                    // intents and a push with whatever had been set so far.
                    Log.e("wadv_Widget_Update", "", ex2);
                }
            }
            try {
                final Intent intent = new Intent();
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.setClass(context, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PageIndex", cityIndex);
                // Using the widget id as request code gives each widget its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes the PageIndex extra of an existing one.
                final PendingIntent activity = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(2131297141, activity);
                final Intent intent2 = new Intent();
                intent2.setPackage("com.drabeto.weatheradvanced");
                intent2.setClass(context, Widget4x2.class);
                intent2.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                intent2.putExtra("appWidgetId", appWidgetId);
                // This shares its request code with the enforce broadcast below, but the different
                // action keeps them as separate PendingIntents.
                final PendingIntent broadcast = PendingIntent.getBroadcast(context, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                // With exactly one city, tapping the location opens the app; with more, it sends
                // ROTATE_CITY for this widget.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    remoteViews.setOnClickPendingIntent(2131297054, activity);
                } else {
                    remoteViews.setOnClickPendingIntent(2131297054, broadcast);
                }
                final Intent intent3 = new Intent();
                intent3.setPackage("com.drabeto.weatheradvanced");
                intent3.setClass(context, Widget4x2.class);
                intent3.setAction("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE");
                intent3.putExtra("PageIndex", cityIndex);
                final PendingIntent broadcast2 = PendingIntent.getBroadcast(context, appWidgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                // Both the refresh icon and the last-update text send ENFORCE_WIDGET_UPDATE.
                remoteViews.setOnClickPendingIntent(2131296676, broadcast2);
                remoteViews.setOnClickPendingIntent(2131297132, broadcast2);
            } catch (Exception ex) {
                Log.e("wadv_Widget_Update", "", ex);
            }
            // Each id is pushed separately, with the RemoteViews in whatever state this iteration
            // left it.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // Recycling waits until every id has been handed to AppWidgetManager.
        this.clearBitmaps();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        this.updateWidgetViews(context, false, new int[]{appWidgetId}, appWidgetManager);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onComplete(long time) {
    }

    @Override
    public final void onWriteComplete() {
        // After a write finishes, the cache clear is requested again.
        this.viewModel.clearCacheAsync();
    }

    @Override
    public final void onCountLoaded(int count) {
    }

    @Override
    public final void onError(String message) {
    }

    @Override
    public final void onListLoaded(List cities) {
        SettingsStore.getInstance().cityWeathers.clear();
        SettingsStore.getInstance().cityWeathers.trimToSize();
        SettingsStore.getInstance().cityWeathers.addAll(cities);
        this.handler.post(new Widget4x2RefreshTask(this, 0));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        this.initDependencies(applicationContext.getApplicationContext());
        if (this.viewModel == null) {
            this.viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) applicationContext.getApplicationContext()).create(RefreshViewModel.class);
        }
        // A listener is assigned only while none is set, so one already attached is kept.
        if (this.viewModel.listener == null) {
            this.viewModel.listener = this;
        }
        if (this.forecastLoader == null) {
            this.forecastLoader = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) applicationContext.getApplicationContext()).create(WeatherViewModel.class);
        }
        if (this.forecastLoader.listener == null) {
            this.forecastLoader.listener = this;
        }

        // The base class turns the standard widget broadcasts into its own callbacks before the
        // custom actions below are checked.
        super.onReceive(context, intent);
        if (SettingsStore.getInstance().cityWeathers.size() == 0) {
            // An empty city list starts a load of saved locations, whose result comes back through
            // onListLoaded.
            this.forecastLoader.loadSavedLocation();
        }

        if (intent.getAction() != null && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT"))) {
            // If the extra is present and equal to 1, the progress gate is cleared so later
            // ENFORCE_WIDGET_UPDATE taps are accepted.
            if (intent.hasExtra("showProgress") && intent.getIntExtra("showProgress", 1) == 1) {
                this.showProgress = false;
            }
            this.handler.post(new Widget4x2EnforceTask(this, context, 0));
            // With no widget records loaded yet, a cache clear is requested as well.
            if (SettingsStore.getInstance().widgetEntries.size() == 0) {
                this.viewModel.clearCacheAsync();
            }
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            this.handler.post(new Widget4x2EnforceTask(this, context, 1));
            if (SettingsStore.getInstance().widgetEntries.size() == 0) {
                this.viewModel.clearCacheAsync();
            }
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra("appWidgetId")) {
            CityEntry findWidgetRecord = this.findWidgetRecord(intent.getIntExtra("appWidgetId", 0));
            if (findWidgetRecord != null) {
                // Advances to the next city and wraps around: with 3 cities, page 0 goes to 1, 1
                // goes to 2, and 2 goes back to 0. With no cities, the comparison is against -1
                // and the page resets to 0.
                final int n = findWidgetRecord.getPageIndex();
                if (n < SettingsStore.getInstance().cityWeathers.size() - 1) {
                    findWidgetRecord.setPageIndex(n + 1);
                } else {
                    findWidgetRecord.setPageIndex(0);
                }
                // The record is saved before the cache clear; the widget itself is not redrawn
                // here.
                this.viewModel.saveLocationAsync(findWidgetRecord);
                this.viewModel.clearCacheAsync();
            }
        }
        // Ignored while showProgress is true.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE") && !this.showProgress) {
            this.handler.post(new Widget4x2EnforceTask(this, context, 2));
        }
    }

    @Override
    public final void onResult(List<CityEntry> forecasts) {
        SettingsStore.getInstance().widgetEntries.clear();
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(forecasts);
        this.handler.post(new Widget4x2RefreshTask(this, 1));
    }

    @Override
    public final void onUpdated() {
    }

    /**
     * Renders every widget instance of this provider. When none exist, nothing is done, and any
     * exception is logged instead of thrown.
     */
    public final void updateWidgets(Context context, boolean showProgress) {
        try {
            final ComponentName componentName = new ComponentName(context, Widget4x2.class);
            final AppWidgetManager instance = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = instance.getAppWidgetIds(componentName);
            if (!(appWidgetIds.length == 0)) {
                this.updateWidgetViews(context, showProgress, appWidgetIds, instance);
            }
        } catch (Exception ex) {
            Log.e("wadv_Update_widget", ex.getMessage(), ex);
        }
    }
}
