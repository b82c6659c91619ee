/*
 * Draws a 4x1 home-screen widget that shows a clock, rendered as text bitmaps, and the current
 * weather of one saved city per widget instance. Broadcasts reach onReceive, onUpdate or
 * onAppWidgetOptionsChanged, which call initHelpers to build the helpers lazily and then
 * drawWidgets or a posted task. drawWidgets builds one RemoteViews and, for each widget id, finds
 * that widget's CityEntry in the SettingsStore singleton's widgetEntries and the city data in its
 * cityWeathers. It fills in time, weather and click targets, pushes the views, and finally
 * recycles the bitmaps held in fields. View model callbacks (onResult, onWriteComplete) refill
 * widgetEntries and clear the cache.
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

import app.weather.ui.Widget4x1CurUpdateTask;

import app.widget.CityEntry;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Widget4x1Cur extends AppWidgetProvider implements ResultCallback {
    /**
     * Fallback page index, used when a widget has no entry yet or its stored index is past the end
     * of cityWeathers.
     */
    public static final int defaultIndex = 0;

    /**
     * The five bitmap fields are set while drawing and stay reachable after each draw, so
     * recycleBitmaps can free them once every widget id has been pushed.
     */
    public Bitmap compassBitmap;

    public Bitmap temperatureBitmap;

    public Bitmap dateBitmap;

    public Bitmap cityNameBitmap;

    public Bitmap scaledCompassBitmap;

    /**
     * preferences and formatter are both SettingsStore instances, built with different integer
     * arguments in initHelpers; the weather code reads settings from preferences and formats
     * values through formatter.
     */
    public SettingsStore preferences;
    public CalendarHelper dayNightHelper;
    public SettingsStore formatter;
    public ResourceHelper resourceHelper;
    public BitmapHelper bitmapHelper;
    public Context appContext;
    /**
     * Created in initHelpers with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that first calls initHelpers, which for broadcast callbacks is the main
     * thread.
     */
    public Handler mainHandler;

    public RefreshViewModel viewModel;

    /**
     * Fills each helper field only when it is still null, so repeated calls from every broadcast
     * are cheap and keep the first instances. Everything uses the application context so no
     * short-lived receiver context is kept. This must run before bindTimeViews or getCityEntry,
     * which dereference these fields without null checks.
     */
    public final void initHelpers(Context context) {
        Context appCtx = context.getApplicationContext();
        if (preferences == null)
            preferences = new SettingsStore(appCtx, 9);

        if (dayNightHelper == null)
            dayNightHelper = new CalendarHelper(appCtx, 1);

        if (formatter == null)
            formatter = new SettingsStore(appCtx, 11);

        if (resourceHelper == null)
            resourceHelper = new ResourceHelper(appCtx);

        if (bitmapHelper == null)
            bitmapHelper = new BitmapHelper(11);

        if (appContext == null)
            appContext = appCtx;

        if (mainHandler == null)
            mainHandler = new Handler();

        if (viewModel == null) {
            // AndroidViewModelFactory.create instantiates a new RefreshViewModel directly instead
            // of taking it from a ViewModelStore, so each provider instance gets its own view
            // model.
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) context.getApplicationContext()).create(RefreshViewModel.class);
        }
        // Registers this provider as the view model's callback target for onResult and
        // onWriteComplete, but only if no listener is set yet.
        if (viewModel.listener == null)
            viewModel.listener = this;
    }

    /**
     * Runnable wrapper that calls updateAllWidgets with the context captured at construction.
     */
    private class UpdateWidgetTask implements Runnable {
        private final Context context;

        UpdateWidgetTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            updateAllWidgets(context);
        }
    }

    /**
     * Renders the clock row as bitmaps in the chosen font and wires its click targets. The time
     * comes from a TimeFormatter built for the current instant in the given zone. It fills
     * temperatureBitmap with the formatted time, dateBitmap with the AM/PM marker and
     * cityNameBitmap with the date line. Because it writes these shared fields, each call replaces
     * the bitmaps from the previous widget.
     */
    public final void bindTimeViews(Context context, RemoteViews views, TimeZone timeZone) {
        // This local formatter shadows the formatter field for the rest of the method.
        TimeFormatter formatter = new TimeFormatter(appContext, new Date().getTime(), timeZone);

        // The AM/PM image is shown only in 12-hour mode with AM/PM enabled; in 24-hour mode it is
        // hidden even if the AM/PM setting is on.
        if (!preferences.is24HourFormat() && preferences.isShowAmPm()) {
            views.setViewVisibility(R.id.txtDate, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.txtDate, View.GONE);
        }

        String yourTime;
        // Despite the variable names, temperature holds the formatted time, date holds the AM/PM
        // marker, and cityName holds the date formatted with the user's date pattern.
        String temperature = formatter.formatTime();
        String date = formatter.getAmPm();
        String cityName = formatter.formatPattern(preferences.getDateFormat());

        int textColor = preferences.getWidgetTextColor();
        int shadowColor;
        // With shadows off, the shadow color becomes fully transparent, so buildTextImage can take
        // the same arguments either way.
        if (preferences.isTextShadowEnabled()) {
            shadowColor = preferences.getTextShadowColor();}
        else
        {shadowColor = Color.TRANSPARENT;}

        // Both sizes are pixel values divided by the scaled density. For example, a clock font
        // size of 60 at a scaled density of 3 gives 20, and the AM/PM marker below is drawn at
        // half that, 10.
        float densityDpi = context.getResources().getDimensionPixelSize(R.dimen.small_text_size) / TypefaceCache.getScaledDensity();
        float tinySize = (float) preferences.getClockFontSize() / TypefaceCache.getScaledDensity();
        // With week numbers on, the date line becomes the date, then " / ", then the week of the
        // year taken from the formatter's calendar in the widget's time zone.
        if (preferences.isShowWeekNumber())
            yourTime = TextJoiner.joinToBuilder(cityName, " / ").append(WeatherUtils.formatInt(formatter.calendar.get(Calendar.WEEK_OF_YEAR))).toString();
        else
            yourTime = cityName;

        // Font setting 0 and any value outside 1..6 keep this default font file; 6 passes
        // "DEFAULT" as the font name.
        String typeface = "sans_extended.ttf";
        switch (preferences.getClockFont()) {
            case 1:
                typeface = "roboto_thin.ttf";
                break;
            case 2:
                typeface = "digital_font.ttf";
                break;
            case 3:
                typeface = "hand.ttf";
                break;
            case 4:
                typeface = "dm_serif.ttf";
                break;
            case 5:
                typeface = "staatliches.ttf";
                break;
            case 6:
                typeface = "DEFAULT";
                break;
        }

        temperatureBitmap = bitmapHelper.buildTextImage(context, temperature, textColor, shadowColor, tinySize, typeface);
        dateBitmap = bitmapHelper.buildTextImage(context, date, textColor, shadowColor, tinySize / 2f, typeface);
        cityNameBitmap = bitmapHelper.buildTextImage(context, yourTime, textColor, shadowColor, densityDpi, typeface);


        views.setImageViewBitmap(R.id.txtTime, temperatureBitmap);
        views.setImageViewBitmap(R.id.txtDate, dateBitmap);
        views.setImageViewBitmap(R.id.txtYourCity, cityNameBitmap);

        // The two activity intents use distinct request codes (100 and 101). PendingIntents that
        // differ only in extras or component would otherwise be treated as the same one, and
        // FLAG_UPDATE_CURRENT would overwrite the first. Tapping the time opens the saved clock
        // app, and tapping the date line opens the saved calendar app.
        PendingIntent clockPendingIntent = PendingIntent.getActivity(context,
                100,
                (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(preferences.getClockAppPackage(), preferences.getClockAppClass())),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent calPendingIntent = PendingIntent.getActivity(context,
                101,
                (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(preferences.getCalendarAppPackage(), preferences.getCalendarAppClass())), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.txtTime, clockPendingIntent);
        views.setOnClickPendingIntent(R.id.txtYourCity, calPendingIntent);
    }

    /**
     * Frees the five shared bitmaps after a draw; the isRecycled checks keep a second call from
     * recycling an already freed bitmap. Any exception is logged and swallowed, so a failure here
     * never aborts the draw that called it.
     */
    public final void recycleBitmaps() {
        try {
            if (compassBitmap != null && !compassBitmap.isRecycled()) {
                compassBitmap.recycle();
            }
            if (scaledCompassBitmap != null && !scaledCompassBitmap.isRecycled()) {
                scaledCompassBitmap.recycle();
            }
            if (temperatureBitmap != null && !temperatureBitmap.isRecycled()) {
                temperatureBitmap.recycle();
            }
            if (cityNameBitmap != null && !cityNameBitmap.isRecycled()) {
                cityNameBitmap.recycle();
            }
            if (dateBitmap != null && !dateBitmap.isRecycled()) {
                dateBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            Log.e("devex_Widget_Clear", "", e);
        }

    }

    /**
     * Builds a single RemoteViews, applies the layout direction and background style, and resolves
     * the clock and calendar apps. It then loops over the ids, updating the same RemoteViews for
     * each widget before calling updateAppWidget. pageIdx and defaultTimeZone are declared outside
     * the loop, so a widget with no entry keeps the values left by the previous one.
     */
    public final void drawWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        initHelpers(context.getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_cur);
        // Mirrors the layout for right-to-left locales by passing the locale's layout direction to
        // the root view.
        remoteViews.setInt(R.id.widgetLayout, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        // Background style values 0 to 5 each set the root background and the two overlays; any
        // other value leaves the layout's defaults. Only style 4 uses a plain color, taken from
        // the user's background color setting, instead of a drawable.
        switch (preferences.getWidgetBackgroundStyle()) {
            case 0:
                remoteViews.setInt(R.id.widgetLayout, "setBackgroundResource", R.drawable.widget_24h);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay_2, View.GONE);
                remoteViews.setInt(R.id.cityLayout, "setBackgroundResource", 0);
                break;
            case 1:
                remoteViews.setInt(R.id.widgetLayout, "setBackgroundResource", R.drawable.widget_24h);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay_2, View.GONE);
                remoteViews.setInt(R.id.cityLayout, "setBackgroundResource", 0);
                break;
            case 2:
                remoteViews.setInt(R.id.widgetLayout, "setBackgroundResource", R.drawable.widget_24h_technotime);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay_2, View.GONE);
                remoteViews.setInt(R.id.cityLayout, "setBackgroundResource", R.drawable.city_only_draw_date);
                break;
            case 3:
                remoteViews.setInt(R.id.widgetLayout, "setBackgroundResource", R.drawable.widget_24h);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay_2, View.VISIBLE);
                remoteViews.setInt(R.id.cityLayout, "setBackgroundResource", R.drawable.widget_24h_google_light_city);
                break;
            case 4:
                remoteViews.setViewVisibility(R.id.widget_bg_overlay, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay_2, View.GONE);
                remoteViews.setInt(R.id.cityLayout, "setBackgroundResource", 0);
                remoteViews.setInt(R.id.widgetLayout, "setBackgroundColor", preferences.getWidgetBackgroundColor());
                break;
            case 5:
                remoteViews.setInt(R.id.widgetLayout, "setBackgroundResource", 0);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_bg_overlay_2, View.GONE);
                remoteViews.setInt(R.id.cityLayout, "setBackgroundResource", 0);
                break;
        }
        // Resolves the clock app once: if either stored name is empty, the first row of the lookup
        // result supplies the package (column 1) and the class (column 2). These are written back
        // to preferences so later draws skip the search. A null result leaves them empty.
        if (preferences.getClockAppPackage().equals("") || preferences.getClockAppClass().equals("")) {
            String clockApp[][] = WeatherUtils.findClockApp(context, preferences);
            if (clockApp != null) {
                preferences.setClockAppPackage(clockApp[0][1]);
                preferences.setClockAppClass(clockApp[0][2]);
            }
        }

        if (preferences.getCalendarAppPackage().equals("") || preferences.getCalendarAppClass().equals("")) {
            String calendarApp[][] = WeatherUtils.findCalendarApp(context, preferences);
            if (calendarApp != null) {
                preferences.setCalendarAppPackage(calendarApp[0][1]);
                preferences.setCalendarAppClass(calendarApp[0][2]);
            }
        }
        TimeZone defaultTimeZone = TimeZone.getDefault();
        int pageIdx = defaultIndex;
        // Weather views are only touched when at least one city is loaded; otherwise only the
        // click targets below are set for each widget.
        for (int appWidgetId : appWidgetIds) {
            //region Weather update
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    CityEntry ce = getCityEntry(appWidgetId);

                    if (ce != null) {
                        pageIdx = ce.getPageIndex();
                        // Clamps a stale index, for example stored index 5 with 3 cities becomes
                        // 0, so the get calls below cannot go out of range.
                        if (pageIdx >= SettingsStore.getInstance().cityWeathers.size())
                            pageIdx = defaultIndex;

                        remoteViews.setTextViewText(R.id.cityTitle, preferences.isShowFullCityName() ? SettingsStore.getInstance().cityWeathers.get(pageIdx).getLocationAddress() : SettingsStore.getInstance().cityWeathers.get(pageIdx).getLocationName());
                        // With the city time zone option on, both the clock and the day/night
                        // check use the city's zone instead of the device zone.
                        if (preferences.isUseCityTimeZone())
                            defaultTimeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(pageIdx).getTimezone());
                        bindTimeViews(context, remoteViews, defaultTimeZone);
                        String weatherIcon = SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getIcon();
                        boolean isDay = dayNightHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(pageIdx), defaultTimeZone);
                        // Swaps the day/night part of the icon name to match isDay; for example an
                        // icon name containing "night" gets "day" when isDay is true. A null icon
                        // is left null.
                        if (weatherIcon != null)
                            weatherIcon = isDay ? weatherIcon.replace("night", "day") : weatherIcon.replace("day", "night");
                        String currentCondition = SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getSummary();
                        // When the device language differs from the language the data was fetched
                        // in, the summary is replaced by a string resource looked up by the raw
                        // icon name, which does not include the day/night swap above.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(pageIdx).getServiceLang())) {
                            currentCondition = resourceHelper.getStringByName(SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getIcon());
                        }
                        // Each text is set twice: the plain view gets the text color, and its "_2"
                        // twin gets the shadow color further down.
                        remoteViews.setTextViewText(R.id.weatherTitle, currentCondition);
                        remoteViews.setTextViewText(R.id.weatherTitle2, currentCondition);

                        // Icon set 1 shows the alternate icon in weatherIcon2 and hides
                        // weatherIcon; every other value shows the standard set in weatherIcon.
                        if (preferences.getIconSet() == 1) {
                            remoteViews.setImageViewResource(R.id.weatherIcon2, formatter.getAlternateIconResource(weatherIcon));
                            remoteViews.setViewVisibility(R.id.weatherIcon, View.GONE);
                            remoteViews.setViewVisibility(R.id.weatherIcon2, View.VISIBLE);
                        } else {
                            remoteViews.setImageViewResource(R.id.weatherIcon, formatter.getIconResource(weatherIcon));
                            remoteViews.setViewVisibility(R.id.weatherIcon, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.weatherIcon2, View.GONE);
                        }

                        // Looks up the display label for the temperature unit by matching the unit
                        // setting against the values array and returning the entry at the same
                        // position; the label is appended to every temperature.
                        String tempUnit = resourceHelper.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(preferences.getTemperatureUnit()));
                        String temperature = formatter.formatTemperature(SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getTemperature(), preferences.getTemperatureUnit()) + tempUnit;
                        remoteViews.setTextViewText(R.id.cityTemperature, temperature);
                        remoteViews.setTextViewText(R.id.cityTemperature2, temperature);

                        if (preferences.isShowFeelsLike()) {
                            String weatherField = resourceHelper.getString2(R.string.feelslike) + ": " + formatter.formatTemperature(SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getApparentTemperature(), preferences.getTemperatureUnit()) + tempUnit;
                            remoteViews.setTextViewText(R.id.weatherDetails1, weatherField);
                            remoteViews.setTextViewText(R.id.weatherDetails1_2, weatherField);
                            // Visibility is toggled on the container view with this numeric id
                            // rather than on the text views themselves.
                            remoteViews.setViewVisibility(2131297098, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297098, View.GONE);
                        }

                        if (preferences.isShowHumidity()) {
                            String weatherField = resourceHelper.getString2(R.string.humidity) + ": " + formatter.formatPercent(SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getHumidity());
                            remoteViews.setTextViewText(R.id.weatherDetails2, weatherField);
                            remoteViews.setTextViewText(R.id.weatherDetails2_2, weatherField);
                            remoteViews.setViewVisibility(2131297117, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297117, View.GONE);
                        }

                        if (preferences.isShowPressure()) {
                            String pressureUnit = preferences.getPressureUnit();
                            String weatherField = resourceHelper.getString2(R.string.pressure) + ": " + formatter.formatPressure(pressureUnit, SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getPressure());
                            remoteViews.setTextViewText(R.id.weatherDetails3, weatherField);
                            remoteViews.setTextViewText(R.id.weatherDetails3_2, weatherField);
                            remoteViews.setViewVisibility(2131297126, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297126, View.GONE);
                        }

                        // Under this setting the widget shows cloud cover as a percentage.
                        if (preferences.isShowUvIndex()) {
                            String weatherField = resourceHelper.getString2(R.string.clouds) + ": " + formatter.formatPercent(SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getCloudCover());
                            remoteViews.setTextViewText(R.id.weatherDetails4, weatherField);
                            remoteViews.setTextViewText(R.id.weatherDetails4_2, weatherField);
                            remoteViews.setViewVisibility(2131297139, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297139, View.GONE);
                        }

                        // The wind row is shown whenever wind is enabled, but the arrow only
                        // appears for a positive wind speed.
                        if (preferences.isShowWind()) {
                            remoteViews.setViewVisibility(R.id.compassDir, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.compassImage, View.VISIBLE);
                            String speedUnit = preferences.getWindSpeedUnit();
                            String weatherField = resourceHelper.getString2(R.string.wind) + ": " + formatter.formatWindSpeed(speedUnit, SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getWindSpeed());
                            remoteViews.setTextViewText(R.id.weatherDetails5, weatherField);
                            remoteViews.setTextViewText(R.id.weatherDetails5_2, weatherField);
                            if (SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getWindSpeed() > 0) {
                                remoteViews.setViewVisibility(R.id.compassImage, View.VISIBLE);
                                // turn the arrow half a circle from the reported wind direction
                                int direction = SettingsStore.getInstance().cityWeathers.get(pageIdx).getCurrentWeather().getWindBearing();
                                // Adds or subtracts 180 degrees so the arrow points the opposite
                                // way from the bearing, keeping a 0..360 input inside 0..360. For
                                // example, 270 becomes 90, 90 becomes 270, and 180 becomes 360.
                                if (direction > 180)
                                    direction = direction - 180;
                                else
                                    direction = direction + 180;

                                Bitmap icon = null;
                                try {
                                    icon = bitmapHelper.loadDrawableBitmap(appContext, R.drawable.ic_arrow, -1);
                                    Matrix m = new Matrix();
                                    // Rotates about the image center, so the arrow turns in place
                                    // instead of swinging out of its frame.
                                    m.postRotate(direction, (float) icon.getWidth() / 2, (float) icon.getHeight() / 2);
                                    icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), m, true);
                                } catch (Exception e) {
                                    // no arrow is drawn when loading or rotating fails
                                    icon = null;
                                }
                                compassBitmap = icon;
                                // Any text color other than opaque white gets a tinted copy of the
                                // arrow, and its alpha channel sets the image alpha. For example,
                                // 0x80FFFFFF is not Color.WHITE, so the arrow is tinted with alpha
                                // 128. Opaque white uses the untinted arrow at full alpha.
                                if (preferences.getWidgetTextColor() != Color.WHITE) {
                                    scaledCompassBitmap = bitmapHelper.tintBitmap(compassBitmap, preferences.getWidgetTextColor());
                                    remoteViews.setImageViewBitmap(R.id.compassImage, scaledCompassBitmap);
                                    remoteViews.setInt(R.id.compassImage, "setAlpha", Color.alpha(preferences.getWidgetTextColor()));
                                    remoteViews.setImageViewBitmap(R.id.compassImage, scaledCompassBitmap);
                                } else {
                                    remoteViews.setImageViewBitmap(R.id.compassImage, compassBitmap);
                                    remoteViews.setInt(R.id.compassImage, "setAlpha", 255);
                                }
                            } else
                                remoteViews.setViewVisibility(R.id.compassImage, View.GONE);
                        } else {
                            remoteViews.setViewVisibility(R.id.compassDir, View.GONE);
                            remoteViews.setViewVisibility(R.id.compassImage, View.GONE);
                            // With wind hidden, the scroll layout is hidden too unless the
                            // last-update line is shown.
                            if (!preferences.isShowLastUpdate())
                                remoteViews.setViewVisibility(R.id.weeklyScrollLayout, View.GONE);
                        }

                        if (preferences.isShowHighLow()) {
                            // High and low come from the first daily entry, shown as low, then " /
                            // ", then high, followed by the unit. If the daily list is empty,
                            // nothing in this row is changed.
                            if (SettingsStore.getInstance().cityWeathers.get(pageIdx).getDailyWeather().getData().size() > 0) {
                                String temperatureMinMax = formatter.formatTemperature(((app.forecast.db.DayWeather) SettingsStore.getInstance().cityWeathers.get(pageIdx).getDailyWeather().getData().get(0)).getTemperatureLow(), preferences.getTemperatureUnit()) + " / " + formatter.formatTemperature(((app.forecast.db.DayWeather) SettingsStore.getInstance().cityWeathers.get(pageIdx).getDailyWeather().getData().get(0)).getTemperatureHigh(), preferences.getTemperatureUnit()) + tempUnit;
                                remoteViews.setTextViewText(R.id.weatherDetails6, temperatureMinMax);
                                remoteViews.setTextViewText(R.id.weatherDetails6_2, temperatureMinMax);
                                remoteViews.setViewVisibility(2131297120, View.VISIBLE);
                            }
                        } else
                            remoteViews.setViewVisibility(2131297120, View.GONE);
                        // Text and shadow colors are read again here for the weather views, in the
                        // same way as in bindTimeViews.
                        int textColor = preferences.getWidgetTextColor() ;
                        int shadowColor;
                        if (preferences.isTextShadowEnabled()) {
                            shadowColor = preferences.getTextShadowColor();
                        } else {
                            shadowColor = Color.TRANSPARENT;
                        }
                        remoteViews.setTextColor(R.id.cityTitle, textColor);
                        remoteViews.setTextColor(R.id.weatherDetails6, textColor);
                        remoteViews.setTextColor(R.id.weatherDetails2, textColor);
                        remoteViews.setTextColor(R.id.weatherDetails3, textColor);
                        remoteViews.setTextColor(R.id.cityTemperature, textColor);
                        remoteViews.setTextColor(R.id.weatherDetails1, textColor);
                        remoteViews.setTextColor(R.id.weatherTitle, textColor);
                        remoteViews.setTextColor(R.id.weatherDetails5, textColor);
                        remoteViews.setTextColor(R.id.weatherDetails4, textColor);


                        remoteViews.setTextColor(R.id.weatherDetails6_2, shadowColor);
                        remoteViews.setTextColor(R.id.weatherDetails2_2, shadowColor);
                        remoteViews.setTextColor(R.id.weatherDetails3_2, shadowColor);
                        remoteViews.setTextColor(R.id.cityTemperature2, shadowColor);
                        remoteViews.setTextColor(R.id.weatherDetails1_2, shadowColor);
                        remoteViews.setTextColor(R.id.weatherTitle2, shadowColor);
                        remoteViews.setTextColor(R.id.weatherDetails5_2, shadowColor);
                        remoteViews.setTextColor(R.id.weatherDetails4_2, shadowColor);

                    }
                } catch (Exception e) {
                    Log.e("devex_Widget_Update", "", e);
                }
            }
            //endregion

            //region Launchpad
            //Launch App
            try {
                // The app-launch intent carries the widget's page index, so the opened screen can
                // start on that city. Using appWidgetId as the request code keeps one
                // PendingIntent per widget, so their extras do not overwrite each other.
                final Intent launchActivityIntent = new Intent();
                launchActivityIntent.setPackage("com.drabeto.weatheradvanced");
                launchActivityIntent.setClass(context, Splash.class);
                launchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchActivityIntent.putExtra("PageIndex", pageIdx);
                PendingIntent launchActivityPendingIntent = PendingIntent.getActivity(context, appWidgetId, launchActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(2131297122, launchActivityPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.cityLayout, launchActivityPendingIntent);

                // Explicit broadcast back to this provider; onReceive handles ROTATE_CITY by
                // advancing the widget's page index.
                final Intent cityRotateIntent = new Intent();
                cityRotateIntent.setPackage("com.drabeto.weatheradvanced");
                cityRotateIntent.setClass(context, Widget4x1Cur.class);
                cityRotateIntent.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                cityRotateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                PendingIntent cityRotatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, cityRotateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // With exactly one city, the title opens the app, since there is nothing to rotate
                // to; otherwise tapping the title cycles cities.
                if (SettingsStore.getInstance().cityWeathers.size() == 1)
                    remoteViews.setOnClickPendingIntent(R.id.cityTitle, launchActivityPendingIntent);
                else
                    remoteViews.setOnClickPendingIntent(R.id.cityTitle, cityRotatePendingIntent);
            } catch (Exception e) {
                Log.e("devex_Widget_Update", "", e);
            }
            //endregion

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // Runs once, after updateAppWidget has been called for every id.
        recycleBitmaps();
    }

    /**
     * A resize or options change redraws only the affected widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        drawWidgets(context, appWidgetManager, new int[]{appWidgetId});
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Finds this widget's saved entry by binary search in widgetEntries. That search needs the
     * list to be sorted in the order that SortComparator(4) defines. When there is no match, it
     * returns a fresh entry with page index 0 and asks the view model to load the stored location
     * asynchronously; results arrive later through onResult. It returns null only if an exception
     * was thrown, which is logged.
     */
    public final CityEntry getCityEntry(int mAppWidgetId) {
        CityEntry ce = null;
        try {
            ce = new CityEntry(0);
            ce.setWidgetId(mAppWidgetId);
            int i = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, ce, new SortComparator(4));
            if (i >= 0 && i < SettingsStore.getInstance().widgetEntries.size())
                ce = SettingsStore.getInstance().widgetEntries.get(i);
            else {
                ce.setPageIndex(0);
                viewModel.loadLocationAsync(ce);
            }
        } catch (Exception e) {
            Log.e("devex_Widget_Update", "", e);
            return null;
        }
        return ce;
    }

    /**
     * super.onReceive runs first, so a standard update broadcast reaches onUpdate and draws there.
     * The same broadcast is also handled below by posting a task.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        initHelpers(context.getApplicationContext());
        // Update, time-change and user-present broadcasts post an update task with mode 0, and
        // WAKEUP posts one with mode 1. Both run later on the handler's thread, not inside this
        // call.
        if (intent.getAction() != null && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_USER_PRESENT))) {
            mainHandler.post(new Widget4x1CurUpdateTask(this, context, 0));
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            mainHandler.post(new Widget4x1CurUpdateTask(this, context, 1));
        }
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            CityEntry ce = getCityEntry(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            if (ce != null) {
                int pageIdx = ce.getPageIndex();
                // Advances to the next city and wraps to 0 after the last. For example, with 3
                // cities index 2 becomes 0 and index 0 becomes 1; with no cities the result is 0.
                pageIdx = pageIdx < SettingsStore.getInstance().cityWeathers.size() - 1 ? pageIdx + 1 : 0;
                ce.setPageIndex(pageIdx);
                // Only the entry is saved and the cache cleared here; the widget is not redrawn in
                // this method.
                viewModel.saveLocationAsync(ce);
                viewModel.clearCacheAsync();

            }
        }
    }

    /**
     * The platform calls this for update broadcasts; it redraws all the given ids directly.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        drawWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Replaces the contents of widgetEntries in place with the loaded entries; the list object
     * itself is kept. It then posts a TaskRunner to the main handler.
     */
    @Override
    public final void onResult(List<CityEntry> result) {
        SettingsStore.getInstance().widgetEntries.clear();
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(result);
        mainHandler.post(new TaskRunner(this, 17));
    }

    /**
     * Clears the view model cache after its write completes.
     */
    @Override
    public final void onWriteComplete() {
        viewModel.clearCacheAsync();
    }

    /**
     * Redraws every instance of this provider that is currently placed, returning early when none
     * exist. Errors are logged with the exception message and not rethrown.
     */
    public final void updateAllWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, Widget4x1Cur.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds.length == 0) return;

            drawWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }
}
