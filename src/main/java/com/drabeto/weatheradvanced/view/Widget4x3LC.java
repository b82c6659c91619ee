/*
 * Draws a home-screen app widget that combines a large image-rendered clock, alarm and battery
 * status, the current weather of one saved city and a five-slot forecast strip in a single
 * RemoteViews layout. onReceive lazily builds the helpers and a view model, then either posts an
 * update task to the handler or, for the city-rotation action, moves the widget to its next stored
 * page. updateWidgets does the drawing: it sets the background, alarm and battery once, then for
 * each widget id it resolves the city through findCityForWidget, fills the clock, the current
 * conditions and one of three strip variants, attaches click intents and pushes the views. City
 * weather and the widget-to-page entries are shared lists reached through
 * SettingsStore.getInstance(). The bitmap fields hold images drawn during a pass until
 * recycleBitmaps frees them at its end.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.DayWeather;
import app.forecast.db.CityWeather;
import app.forecast.db.HourWeather;

import app.store.BitmapHelper;

import app.weather.ui.Widget4x3LCUpdateTask;

/**
 * Implements ResultCallback so the view model can deliver loaded widget entries to onResult and
 * report finished writes to onWriteComplete on the same instance that registered as its listener.
 */
public class Widget4x3LC extends AppWidgetProvider implements ResultCallback {
    /**
     * Fallback page index for widgets that have no stored entry or whose page is out of range. It
     * is also the row read from the app lookups and the first element of the daily data.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Keeps the first context passed to initDependencies, which callers give as the application
     * context; TimeFormatter and rotateIcon use it.
     */
    public Context appContext;
    /**
     * Settings source for every display option read here, such as background style, text colour,
     * units and which rows are visible. It also stores the clock and calendar app found on first
     * use.
     */
    public SettingsStore weatherStore;
    /**
     * Supplies the next alarm text and the date pattern used for the last-update line.
     */
    public CalendarHelper timeHelper;
    /**
     * A second SettingsStore, built with a different argument, used here only for percent and wind
     * formatting and for mapping icon names to drawable resources.
     */
    public SettingsStore numberFormatter;
    /**
     * Resolves localized strings, including the temperature unit suffix and the icon-name
     * descriptions used when the weather service language differs.
     */
    public ResourceHelper iconHelper;
    public BitmapHelper bitmapRenderer;
    /**
     * Created in onReceive, not in initDependencies, so findCityForWidget and onWriteComplete need
     * onReceive to have run first on this instance. Without it, the lookup of an unknown widget
     * throws, the exception is caught and the lookup yields null.
     */
    public RefreshViewModel viewModel;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that first
     * calls initDependencies. Update tasks and the onResult follow-up run there after onReceive
     * returns.
     */
    public Handler handler;
    /**
     * Wind arrow rotated to the current bearing, kept in a field so recycleBitmaps can free it
     * once the pass is done.
     */
    public Bitmap rotatedIconBitmap;
    /**
     * Tinted copy of the rotated arrow, made only when a text colour other than -1 is set.
     */
    public Bitmap tintedIconBitmap;
    // Widget Large Clock
    public Bitmap timeBitmap;
    /**
     * Date line image, with the week number appended when that option is on.
     */
    public Bitmap dateBitmap;
    /**
     * AM/PM marker image, drawn at a third of the time text size.
     */
    public Bitmap amPmBitmap;

    /**
     * Colours the copy views; updateWidgets passes the shadow colour here, or 0 when shadows are
     * off. Each of these 18 views gets the same text as a partner view coloured by
     * applySecondaryTextColor, for example txtHighLow_4R and txtHighLow_another_4R. A pair
     * therefore shows one string in two colours, and with 0, which is fully transparent ARGB, the
     * copy disappears.
     */
    public static void applyPrimaryTextColor(RemoteViews remoteViews, int color) {
        remoteViews.setTextColor(R.id.txtHighLow_4R, color);
        remoteViews.setTextColor(R.id.txtClockAlarm_4R, color);
        remoteViews.setTextColor(R.id.txtClockBattery_4R, color);
        remoteViews.setTextColor(R.id.txtTemperatureAnother_4R, color);
        remoteViews.setTextColor(R.id.txtFeelsLikeAnother_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_4R, color);
        remoteViews.setTextColor(R.id.txtExtraAnother_4R, color);
        remoteViews.setTextColor(R.id.txtDate_another_4R, color);
        remoteViews.setTextColor(R.id.txtBackTextTmx_0_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_lbl_W_4R_0, color);
        remoteViews.setTextColor(R.id.txtBackTextTmx_1_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_lbl_W_4R_1, color);
        remoteViews.setTextColor(R.id.txtBackTextTmx_2_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_lbl_W_4R_2, color);
        remoteViews.setTextColor(R.id.txtBackTextTmx_3_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_lbl_W_4R_3, color);
        remoteViews.setTextColor(R.id.txtBackTextTmx_4_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_lbl_W_4R_4, color);
    }

    /**
     * Gives the main text views the widget text colour; -1, which is opaque white, is passed
     * through unchanged. Besides the partners of applyPrimaryTextColor's views, it also colours
     * the city name, which has no copy.
     */
    public static void applySecondaryTextColor(RemoteViews remoteViews, int color) {
        remoteViews.setTextColor(R.id.txtCity_4R, color);
        remoteViews.setTextColor(R.id.txtHighLow_another_4R, color);
        remoteViews.setTextColor(R.id.txtClockAlarm_W_4R, color);
        remoteViews.setTextColor(R.id.txtClockBattery_W_4R, color);
        remoteViews.setTextColor(R.id.txtTemperature_Icon_4R, color);
        remoteViews.setTextColor(R.id.txtFeelsLike_4R, color);
        remoteViews.setTextColor(R.id.txtDescription_4R, color);
        remoteViews.setTextColor(R.id.txtExtra_4R, color);
        remoteViews.setTextColor(2131297132, color);
        remoteViews.setTextColor(R.id.txtBackTextDay_0_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_W_lbl_4R_0, color);
        remoteViews.setTextColor(R.id.txtBackTextDay_1_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_W_lbl_4R_1, color);
        remoteViews.setTextColor(R.id.txtBackTextDay_2_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_W_lbl_4R_2, color);
        remoteViews.setTextColor(R.id.txtBackTextDay_3_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_W_lbl_4R_3, color);
        remoteViews.setTextColor(R.id.txtBackTextDay_4_4R, color);
        remoteViews.setTextColor(R.id.txtBackText_W_lbl_4R_4, color);
    }

    /**
     * Redraws only the widget whose size options changed, then lets the base class finish. It is
     * called from inside super.onReceive, after onReceive has built the helpers and the view model
     * it relies on.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        updateWidgets(context, appWidgetManager, new int[]{i});
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
    }

    /**
     * Entry point for every broadcast to this provider. Helpers and the view model are prepared
     * first because both the base-class callbacks and the posted tasks use them. The action
     * handling below runs after the base class has dispatched its own callbacks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        initDependencies(applicationContext.getApplicationContext());
        if (viewModel == null) {
            // AndroidViewModelFactory.create builds a new RefreshViewModel on each call, so this
            // instance belongs to the provider object and is made only once per object.
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) (applicationContext.getApplicationContext()))
                    .create(RefreshViewModel.class);
        }
        // Registers this provider for the view model's callbacks only when no listener is set yet,
        // so an existing listener is kept.
        if (viewModel.listener == null) {
            viewModel.listener = this;
        }

        // The base class runs once the view model is ready, so the standard widget callbacks,
        // such as onAppWidgetOptionsChanged, find it and still get dispatched for this intent.
        super.onReceive(context, intent);
        // A widget update, a system time change and the device being unlocked all queue the same
        // update task with mode 0. Posting defers the redraw to the handler's looper instead of
        // running it inside this call.
        if (intent.getAction() != null && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_USER_PRESENT))) {
            handler.post(new Widget4x3LCUpdateTask(this, context, 0));
        }
        // The app's own wake-up action queues the update task with mode 1.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            handler.post(new Widget4x3LCUpdateTask(this, context, 1));
        }
        // Tapping the city name sends this action with the widget id. It moves that widget to the
        // next city page and wraps to the first page after the last.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            CityEntry location = findCityForWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            if (location != null) {
                // With three cities, page 0 becomes 1, page 1 becomes 2 and page 2 falls through
                // to 0. A page already past the end, such as 5, also becomes 0.
                int currentCityIndex = location.getPageIndex();
                int nextCityIndex = 0;
                if (currentCityIndex < ((ArrayList) SettingsStore.getInstance().cityWeathers).size() - 1) {
                    nextCityIndex = currentCityIndex + 1;
                }
                // When the widget already had an entry, location is the element of the shared
                // widgetEntries list, so later lookups in this process see the new page at once.
                // The view model then persists it and clears its cache, and onWriteComplete clears
                // the cache again once the write finishes.
                location.setPageIndex(nextCityIndex);
                viewModel.saveLocationAsync(location);
                viewModel.clearCacheAsync();
            }
        }
    }

    /**
     * Redraws every placed instance of this provider. When there are no ids there is nothing to
     * do, and any exception during the lookup or the drawing is logged rather than thrown back to
     * the caller.
     */
    public final void updateAllWidgets(Context context) {
        try {
            ComponentName componentName = new ComponentName(context, Widget4x3LC.class);
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            int[] widgetIds = instance.getAppWidgetIds(componentName);
            if (widgetIds.length == 0) return;
            updateWidgets(context, instance, widgetIds);
        } catch (Exception exception) {
            Log.e("devex_Update_widget", exception.getMessage(), exception);
        }
    }

    /**
     * Returns the stored entry for a widget id using a binary search. widgetEntries must already
     * be sorted in the order SortComparator(4) defines, or the search may miss an existing entry.
     * The probe CityEntry carries only the widget id being searched for.
     */
    public final CityEntry findCityForWidget(int i) {
        try {
            CityEntry location = new CityEntry(0);
            location.setWidgetId(i);
            // Collections.binarySearch returns the index of the match, or a negative value
            // encoding the insertion point. For example, it returns -1 when every entry sorts
            // after the probe, so any negative value means this widget has no entry.
            int binarySearch = Collections
                    .binarySearch(((ArrayList) SettingsStore.getInstance().widgetEntries), location,
                            new SortComparator(4));
            // An unknown widget gets the probe itself, set to page 0 and returned immediately,
            // while the view model is asked to load its entry. That call needs viewModel; if it is
            // null, the exception is caught below and the method returns null.
            if (binarySearch < 0 || binarySearch >= ((ArrayList) SettingsStore.getInstance().widgetEntries).size()) {
                location.setPageIndex(DEFAULT_INDEX);
                viewModel.loadLocationAsync(location);
                return location;
            } else {
                return (CityEntry) ((ArrayList) SettingsStore.getInstance().widgetEntries).get(binarySearch);
            }
        } catch (Exception exception) {
            // Any failure yields null. updateWidgets then skips the weather part for that widget
            // but still attaches its click intents.
            Log.e("devex_Widget_Update", "", exception);
            return null;
        }
    }

    /**
     * Creates each helper only while its field is still null, so the method can run at the start
     * of every broadcast and every update without rebuilding anything. appContext and handler keep
     * the values from the first call.
     */
    public final void initDependencies(Context context) {
        if (weatherStore == null) {
            weatherStore = new SettingsStore(context, 9);
        }
        if (timeHelper == null) {
            timeHelper = new CalendarHelper(context, 1);
        }
        if (numberFormatter == null) {
            numberFormatter = new SettingsStore(context, 11);
        }
        if (iconHelper == null) {
            iconHelper = new ResourceHelper(context);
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
     * Builds one RemoteViews and reuses it for every id in the array, so any view that a later
     * widget's pass does not touch keeps what an earlier pass set. Shared parts are set first,
     * then a per-widget pass runs, and recycleBitmaps runs after all updateAppWidget calls.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        initDependencies(context.getApplicationContext());
        String packageName = context.getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_4x3_lc);

        // TextUtils picks RTL for locales such as Arabic or Hebrew and LTR otherwise. The value is
        // applied to the root container through the setter named setLayoutDirection.
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        remoteViews.setInt(R.id.widget_main_container_4R, "setLayoutDirection", direction);
        // Holds the rows returned by the clock or calendar app lookup. Column 1 of the first row
        // is read as the package and column 2 as the class.
        String[][] dataApp;
        // Background and clock frames depend on the clock style
        switch (weatherStore.getWidgetBackgroundStyle()) {
            // Style 0 keeps the boxed background, shows both foreground frames and clears the
            // front background. Styles 2 and 3 use their own front resources, and only style 3
            // shows the hide-clock button.
            case 0:
                remoteViews.setInt(R.id.widget_main_container_4R, "setBackgroundResource", R.drawable.widget_box_bg);
                remoteViews.setViewVisibility(R.id.frameFgClock_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.btnHideClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.frameFgBg_4R, View.VISIBLE);
                remoteViews.setInt(R.id.bg_main_bgWidgetFront_4R, "setBackgroundResource", 0);
                break;
            case 1:
                remoteViews.setInt(R.id.widget_main_container_4R, "setBackgroundResource", R.drawable.widget_box_bg);
                remoteViews.setViewVisibility(R.id.frameFgClock_4R, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.btnHideClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.frameFgBg_4R, View.GONE);
                remoteViews.setInt(R.id.bg_main_bgWidgetFront_4R, "setBackgroundResource", 0);
                break;
            case 2:
                remoteViews.setInt(R.id.widget_main_container_4R, "setBackgroundResource", R.drawable.widget_clock_2_bg);
                remoteViews.setViewVisibility(R.id.frameFgClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.btnHideClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.frameFgBg_4R, View.VISIBLE);
                remoteViews.setInt(R.id.bg_main_bgWidgetFront_4R, "setBackgroundResource", 2131231040);
                break;
            case 3:
                remoteViews.setInt(R.id.widget_main_container_4R, "setBackgroundResource", R.drawable.widget_box_bg);
                remoteViews.setViewVisibility(R.id.frameFgClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.btnHideClock_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.frameFgBg_4R, View.VISIBLE);
                remoteViews.setInt(R.id.bg_main_bgWidgetFront_4R, "setBackgroundResource", 2131230882);
                break;
            // Style 4 is the only style that takes a user colour, set on the root with
            // setBackgroundColor. Style 5 clears the background resource and hides all three
            // frames, and any other value leaves the layout's defaults.
            case 4:
                remoteViews.setInt(R.id.widget_main_container_4R, "setBackgroundColor", weatherStore.getWidgetBackgroundColor());
                remoteViews.setViewVisibility(R.id.frameFgClock_4R, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.btnHideClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.frameFgBg_4R, View.GONE);
                remoteViews.setInt(R.id.bg_main_bgWidgetFront_4R, "setBackgroundResource", 0);
                break;
            case 5:
                remoteViews.setInt(R.id.widget_main_container_4R, "setBackgroundResource", 0);
                remoteViews.setViewVisibility(R.id.frameFgClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.btnHideClock_4R, View.GONE);
                remoteViews.setViewVisibility(R.id.frameFgBg_4R, View.GONE);
                remoteViews.setInt(R.id.bg_main_bgWidgetFront_4R, "setBackgroundResource", 0);
                break;
            default:
                break;
        }

        // Load clockApps
        if (weatherStore.getClockAppPackage().equals("") || weatherStore.getClockAppClass().equals("")) {
            // Runs only while the stored package or class is empty. If the lookup returns null,
            // both stay empty, the search repeats on every update, and updateTimeViews builds its
            // clock intent from the empty names.
            dataApp = WeatherUtils.findClockApp(context, weatherStore);
            if (dataApp != null) {
                weatherStore.setClockAppPackage(dataApp[DEFAULT_INDEX][1]);
                weatherStore.setClockAppClass(dataApp[DEFAULT_INDEX][2]);
            }
        }

        // Load calendarApps
        if (weatherStore.getCalendarAppPackage().equals("") || weatherStore.getCalendarAppClass().equals("")) {
            // Same rule for the calendar app; the click intent of the date image reads these
            // stored names.
            dataApp = WeatherUtils.findCalendarApp(context, weatherStore);
            if (dataApp != null) {
                weatherStore.setCalendarAppPackage(dataApp[DEFAULT_INDEX][1]);
                weatherStore.setCalendarAppClass(dataApp[DEFAULT_INDEX][2]);
            }
        }

        // View Alarm
        String alarm = timeHelper.getNextAlarmText();
        // The alarm row shows only when the option is enabled and the next alarm text is
        // non-empty. Otherwise, the icon and the second view toggled with it are hidden, and the
        // texts are left as they were.
        if (weatherStore.isShowAlarm() && alarm != null && !alarm.equals("")) {
            remoteViews.setViewVisibility(R.id.txtIconClockAlarm_4R, View.VISIBLE);
            remoteViews.setViewVisibility(2131297049, View.VISIBLE);
            // A text colour of -1 keeps the drawable's own colours at full opacity. Any other
            // colour tints the drawable and copies its alpha to the view, so 0x80FFFFFF gives an
            // alpha of 128.
            if (weatherStore.getWidgetTextColor() != -1) {
                remoteViews.setImageViewBitmap(R.id.txtIconClockAlarm_4R, BitmapHelper.loadTintedBitmap(context, R.drawable.bg_clock_alarms, weatherStore.getWidgetTextColor()));
                remoteViews.setInt(R.id.txtIconClockAlarm_4R, "setAlpha", Color.alpha(weatherStore.getWidgetTextColor()));
            }else{
                remoteViews.setImageViewResource(R.id.txtIconClockAlarm_4R, R.drawable.bg_clock_alarms);
                remoteViews.setInt(R.id.txtIconClockAlarm_4R, "setAlpha", 255);
            }

            remoteViews.setViewVisibility(R.id.txtClockAlarm_W_4R, View.VISIBLE);
            // The same upper-cased text, using the default locale, goes to both the main view and
            // its copy.
            remoteViews.setTextViewText(R.id.txtClockAlarm_W_4R, alarm.toUpperCase());
            remoteViews.setTextViewText(R.id.txtClockAlarm_4R, alarm.toUpperCase());
        } else {
            remoteViews.setViewVisibility(R.id.txtIconClockAlarm_4R, View.GONE);
            remoteViews.setViewVisibility(2131297049, View.GONE);
        }

        // View Battery
        int batteryLevel = weatherStore.getBatteryLevel();
        // The level is treated as a whole percent, so 45 becomes 0.45 before formatPercent. The
        // status value selects one of the two icon series.
        int batteryIcon = weatherStore.getBatteryStatus();
        if (weatherStore.isShowBattery()) {
            remoteViews.setViewVisibility(R.id.txtIconClockBattery_4R, View.VISIBLE);
            remoteViews.setViewVisibility(2131297052, View.VISIBLE);

            // display %
            remoteViews.setTextViewText(R.id.txtClockBattery_W_4R, numberFormatter.formatPercent(batteryLevel / 100.0));
            remoteViews.setTextViewText(R.id.txtClockBattery_4R, numberFormatter.formatPercent(batteryLevel / 100.0));

            // Display picture
            int batteryIconName;
            // Status 2 uses the bg_clock_battery series and any other status uses the _pi series.
            // The thresholds are inclusive upper bounds: up to 5 gives step 0, up to 20 step 1, up
            // to 30 step 2, up to 50 step 3, up to 60 step 4, up to 80 step 5, up to 90 step 6 and
            // anything above that step 7. So 55 maps to step 4 and a negative level maps to step
            // 0.
            if (2 == batteryIcon) {
                if (batteryLevel <= 5) {
                    batteryIconName = R.drawable.bg_clock_battery_0;
                } else if (batteryLevel <= 20) {
                    batteryIconName = R.drawable.bg_clock_battery_1;
                } else if (batteryLevel <= 30) {
                    batteryIconName = R.drawable.bg_clock_battery_2;
                } else if (batteryLevel <= 50) {
                    batteryIconName = R.drawable.bg_clock_battery_3;
                } else if (batteryLevel <= 60) {
                    batteryIconName = R.drawable.bg_clock_battery_4;
                } else if (batteryLevel <= 80) {
                    batteryIconName = R.drawable.bg_clock_battery_5;
                } else if (batteryLevel <= 90) {
                    batteryIconName = R.drawable.bg_clock_battery_6;
                } else {
                    batteryIconName = R.drawable.bg_clock_battery_7;
                }

            } else {
                if (batteryLevel <= 5) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_0;
                } else if (batteryLevel <= 20) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_1;
                } else if (batteryLevel <= 30) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_2;
                } else if (batteryLevel <= 50) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_3;
                } else if (batteryLevel <= 60) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_4;
                } else if (batteryLevel <= 80) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_5;
                } else if (batteryLevel <= 90) {
                    batteryIconName = R.drawable.bg_clock_battery_pi_6;
                } else {
                    batteryIconName = R.drawable.bg_clock_battery_pi_7;
                }
            }

            // Same tint rule as the alarm icon: -1 means untinted at alpha 255, and any other
            // colour tints the icon and copies its alpha.
            if (weatherStore.getWidgetTextColor() != -1) {
                remoteViews.setImageViewBitmap(R.id.txtIconClockBattery_4R, BitmapHelper.loadTintedBitmap(context, batteryIconName, weatherStore.getWidgetTextColor()));
                remoteViews.setInt(R.id.txtIconClockBattery_4R, "setAlpha", Color.alpha(weatherStore.getWidgetTextColor()));
            }else{
                remoteViews.setImageViewResource(R.id.txtIconClockBattery_4R, batteryIconName);
                remoteViews.setInt(R.id.txtIconClockBattery_4R, "setAlpha", 255);
            }
        } else {
            remoteViews.setViewVisibility(R.id.txtIconClockBattery_4R, View.GONE);
            remoteViews.setViewVisibility(2131297052, View.GONE);
        }

        // Starts as the device zone and is replaced by the city's zone when that setting is on. It
        // feeds the clock, the day/night choice and the forecast labels.
        TimeZone tz = TimeZone.getDefault();
        // Declared outside the loop because the launch intent below also uses it. A widget without
        // city data keeps the value left by the previous id, or 0 for the first id.
        int currentIndex = 0;
        for (int widgetId : appWidgetIds) {
            // When there is no city weather at all, the whole content block is skipped and only
            // the click intents are set.
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > 0) {
                try {
                    CityEntry location = findCityForWidget(widgetId);
                    if (location != null) {

                        // A stored page past the end of the list is reset to the first city, so
                        // with two cities a stored page 3 becomes 0. The stored entry itself is
                        // not changed.
                        currentIndex = location.getPageIndex();
                        if (currentIndex >= ((ArrayList) SettingsStore.getInstance().cityWeathers).size()) {
                            currentIndex = DEFAULT_INDEX;
                        }

                        // Current location marker
                        if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).isDefaultLocation() && weatherStore.isShowLocationIcon()) {
                            // The location marker shows only for the city flagged as the default
                            // location, and only when the setting allows it.
                            remoteViews.setViewVisibility(R.id.txtPlaceHolder_4R, View.VISIBLE);

                            if (weatherStore.getWidgetTextColor() != -1) {
                                remoteViews.setImageViewBitmap(R.id.txtPlaceHolder_4R, BitmapHelper.loadTintedBitmap(context, R.drawable.bg_current_location, weatherStore.getWidgetTextColor()));
                                remoteViews.setInt(R.id.txtPlaceHolder_4R, "setAlpha", Color.alpha(weatherStore.getWidgetTextColor()));
                            }else{
                                remoteViews.setImageViewResource(R.id.txtPlaceHolder_4R, R.drawable.bg_current_location);
                                remoteViews.setInt(R.id.txtPlaceHolder_4R, "setAlpha", 255);
                            }
                        } else {
                            remoteViews.setViewVisibility(R.id.txtPlaceHolder_4R, View.GONE);
                        }

                        // Load location name
                        if (!weatherStore.isShowFullCityName()) {
                            // Shows either the city's short name or its full address, depending on
                            // the setting.
                            remoteViews.setTextViewText(R.id.txtCity_4R, ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getLocationName());
                        } else {
                            remoteViews.setTextViewText(R.id.txtCity_4R,
                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getLocationAddress());
                        }

                        // Load timezone
                        if (weatherStore.isUseCityTimeZone()) {
                            // TimeZone.getTimeZone falls back to GMT for an ID it does not
                            // recognise, so an unknown zone string shows GMT times instead of
                            // failing.
                            tz = TimeZone.getTimeZone(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getTimezone());
                        }

                        // Load time
                        updateTimeViews(context, remoteViews, tz);

                        String sTempIcon;
                        sTempIcon = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getIcon();
                        boolean activeNow = CalendarHelper
                                .isActiveNow(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)), tz);
                        // updateTimeViews has just drawn the clock in tz, and isActiveNow uses the
                        // same zone to pick the icon variant. When it returns true, every "night"
                        // in the name becomes "day"; otherwise every "day" becomes "night", so
                        // partly-cloudy-night turns into partly-cloudy-day. A null icon name stays
                        // null.
                        if (sTempIcon != null) {
                            if (activeNow) {
                                sTempIcon = sTempIcon.replace("night", "day");
                            } else {
                                sTempIcon = sTempIcon.replace("day", "night");
                            }
                        }

                        // Load weather description
                        String description = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getSummary();
                        // When the service returned text in a language other than the device's
                        // (compared case-insensitively), the summary is replaced by a localized
                        // string. That string is looked up by the raw icon name, not by the
                        // day/night-adjusted one.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getServiceLang())) {
                            description = iconHelper.getStringByName(
                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getIcon());
                        }

                        // The description goes to the main view and to its copy, which
                        // applyPrimaryTextColor colours.
                        remoteViews.setTextViewText(R.id.txtDescription_4R, description);
                        remoteViews.setTextViewText(R.id.txtBackText_4R, description);

                        // Load weather icon from the selected icon set
                        if (weatherStore.getIconSet() != 1) {
                            // Icon set 1 draws the alternate resource into a second image view and
                            // hides the first. Every other set value uses the default mapping and
                            // hides the alternate view.
                            int resName = numberFormatter.getIconResource(sTempIcon);
                            remoteViews.setImageViewResource(R.id.txtIconNow_4R, resName);
                            remoteViews.setViewVisibility(R.id.txtIconNow_4R, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.txtIconNow_another_4R, View.GONE);
                        } else {
                            int resName = numberFormatter.getAlternateIconResource(sTempIcon);
                            remoteViews.setImageViewResource(R.id.txtIconNow_another_4R, resName);
                            remoteViews.setViewVisibility(R.id.txtIconNow_4R, View.GONE);
                            remoteViews.setViewVisibility(R.id.txtIconNow_another_4R, View.VISIBLE);
                        }

                        // Unit suffix chosen by iconHelper from two resources and the unit
                        // setting. It is appended to every temperature here and passed on as
                        // digits to the forecast strips.
                        String tempUnit = iconHelper.getLocalizedString(2130903057, 2130903058,
                                String.valueOf(weatherStore.getTemperatureUnit()));

                        // Load current temperature
                        String temperature = SettingsStore.formatTemperature(
                                ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getTemperature(),
                                weatherStore.getTemperatureUnit()) + tempUnit;
                        // formatTemperature formats the raw value for the unit setting before the
                        // suffix is added; the same string goes to the main view and its copy.
                        remoteViews.setTextViewText(R.id.txtTemperature_Icon_4R, temperature);
                        remoteViews.setTextViewText(R.id.txtTemperatureAnother_4R, temperature);

                        // load feel like
                        if (weatherStore.isShowFeelsLike()) {
                            // The feels-like line is the localized label, then ": ", then the
                            // apparent temperature and the suffix. The second view toggled here is
                            // hidden when the option is off.
                            String feelslike = iconHelper.getString2(R.string.feels_like) + ": "
                                    + SettingsStore.formatTemperature(
                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getApparentTemperature(),
                                    weatherStore.getTemperatureUnit()) + tempUnit;
                            remoteViews.setTextViewText(R.id.txtFeelsLike_4R, feelslike);
                            remoteViews.setTextViewText(R.id.txtFeelsLikeAnother_4R, feelslike);
                            remoteViews.setViewVisibility(2131297098, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(2131297098, View.GONE);
                        }

                        // Load wind
                        if (weatherStore.isShowWind()) {
                            // The wind text is the localized label, then ": ", then the speed
                            // formatted for the chosen unit.
                            remoteViews.setViewVisibility(2131297147, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.imgWind_4R, View.VISIBLE);
                            String awind = weatherStore.getWindSpeedUnit();
                            String wind = iconHelper.getString2(R.string.wind) + ": "
                                    + numberFormatter.formatWindSpeed(awind,
                                    ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getWindSpeed());
                            remoteViews.setTextViewText(R.id.txtExtra_4R, wind);
                            remoteViews.setTextViewText(R.id.txtExtraAnother_4R, wind);
                            // rotate wind icon to the wind direction
                            if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getWindSpeed() > 0.0) {
                                // The arrow appears only for a speed above zero; at zero it is
                                // hidden. rotateIcon turns the arrow by the bearing plus or minus
                                // 180 degrees.
                                remoteViews.setViewVisibility(R.id.imgWind_4R, View.VISIBLE);
                                rotatedIconBitmap = this.rotateIcon(
                                        ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getWindBearing());

                                // Same tint rule as the other icons, applied to the rotated
                                // bitmap. Both bitmaps stay in fields so recycleBitmaps can free
                                // them.
                                if (weatherStore.getWidgetTextColor() != -1) {
                                    tintedIconBitmap = BitmapHelper.tintBitmap(rotatedIconBitmap, weatherStore.getWidgetTextColor());
                                    remoteViews.setImageViewBitmap(R.id.imgWind_4R, tintedIconBitmap);
                                    remoteViews.setInt(R.id.imgWind_4R, "setAlpha", Color.alpha(weatherStore.getWidgetTextColor()));
                                    remoteViews.setImageViewBitmap(R.id.imgWind_4R, tintedIconBitmap);
                                }else{
                                    remoteViews.setImageViewBitmap(R.id.imgWind_4R, rotatedIconBitmap);
                                    remoteViews.setInt(R.id.imgWind_4R, "setAlpha", 255);
                                }

                            } else {
                                remoteViews.setViewVisibility(R.id.imgWind_4R, View.GONE);
                            }
                        } else {
                            // When wind is hidden, its row and its arrow go. One more view is
                            // hidden only when the last-update line is also off.
                            remoteViews.setViewVisibility(2131297147, View.GONE);
                            remoteViews.setViewVisibility(R.id.imgWind_4R, View.GONE);
                            if (!weatherStore.isShowLastUpdate()) {
                                remoteViews.setViewVisibility(2131296915, View.GONE);
                            }
                        }

                        // Last update time
                        if (weatherStore.isShowLastUpdate()) {
                            // The observation time is in seconds and is converted to milliseconds
                            // before it is formatted with timeHelper's date pattern. The result
                            // goes to both last-update views.
                            TimeFormatter timeFormatter = new TimeFormatter(appContext, CalendarHelper
                                    .secondsToMillis(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getCurrentWeather().getTime()));
                            remoteViews.setTextViewText(2131297132, timeFormatter.formatPattern(timeHelper.dateFormatPattern()));
                            remoteViews.setTextViewText(R.id.txtDate_another_4R, timeFormatter.formatPattern(timeHelper.dateFormatPattern()));
                        } else {
                            // When the last-update line is off, one view is removed. For
                            // background styles 0, 2 and 3 only, another view becomes INVISIBLE,
                            // which hides it but, unlike GONE, keeps its space in the layout.
                            remoteViews.setViewVisibility(2131297136, View.GONE);
                            if (weatherStore.getWidgetBackgroundStyle() == 0 || weatherStore.getWidgetBackgroundStyle() == 2 || weatherStore.getWidgetBackgroundStyle() == 3) {
                                remoteViews.setViewVisibility(2131296514, View.INVISIBLE);
                            }
                        }

                        // High / low temperature of today
                        if (weatherStore.isShowHighLow()) {
                            // Today's high and low come from the first daily entry, joined as the
                            // high, " / ", the low, and one unit suffix at the end. If the daily
                            // data is empty while the option is on, the views keep their previous
                            // text and visibility.
                            if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getDailyWeather().getData()
                                    .size() > 0) {
                                String temperatureHighLow = SettingsStore.formatTemperature(
                                        ((DayWeather) ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex))
                                                .getDailyWeather().getData().get(DEFAULT_INDEX)).getTemperatureHigh(),
                                        weatherStore.getTemperatureUnit())
                                        + " / "
                                        + SettingsStore.formatTemperature(
                                        ((DayWeather) ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex))
                                                .getDailyWeather().getData().get(DEFAULT_INDEX)).getTemperatureLow(),
                                        weatherStore.getTemperatureUnit())
                                        + tempUnit;
                                remoteViews.setTextViewText(R.id.txtHighLow_another_4R, temperatureHighLow);
                                remoteViews.setTextViewText(R.id.txtHighLow_4R, temperatureHighLow);
                                remoteViews.setViewVisibility(2131297120, View.VISIBLE);
                            }
                        } else {
                            remoteViews.setViewVisibility(2131297120, View.GONE);
                        }

                        // Layout
                        final int layoutId = weatherStore.getWidgetForecastType();
                        // Strip type 1 draws hourly entries, since updateWeeklyForecastViews reads
                        // hourly data. Type 2 draws an icon and a percentage per day through
                        // updatePrecipitationViews, and any other value draws the daily forecast.
                        switch (layoutId) {
                            case 1:
                                updateWeeklyForecastViews(currentIndex, context, remoteViews, tempUnit, tz);
                                break;
                            case 2:
                                updatePrecipitationViews(context, remoteViews, currentIndex, tz);
                                break;
                            default:
                                updateDailyForecastViews(currentIndex, context, remoteViews, tempUnit, tz);
                                break;
                        }
                        // Colours are applied after all the texts on every pass. The copies get
                        // the shadow colour, or transparent 0 when shadows are off.
                        applySecondaryTextColor(remoteViews, weatherStore.getWidgetTextColor());
                        applyPrimaryTextColor(remoteViews, weatherStore.isTextShadowEnabled() ? weatherStore.getTextShadowColor() : 0);
                    }
                } catch (Exception e) {
                    // A failure inside one widget's content is logged and the loop continues. That
                    // widget still gets its click intents and keeps whatever was set before the
                    // failure.
                    Log.e("devex_Widget_Update", "", e);
                }
            }

            // Click on the widget opens the app, click on the city cycles cities
            try {
                Intent launchAppIntent = new Intent();
                launchAppIntent.setPackage("com.drabeto.weatheradvanced");
                // Tapping the refresh views opens Splash in a new task, with the page being shown
                // passed in the PageIndex extra.
                launchAppIntent.setClass(context, Splash.class);
                launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchAppIntent.putExtra("PageIndex", currentIndex);
                // Using the widget id as the request code gives each widget its own PendingIntent.
                // With FLAG_UPDATE_CURRENT, two widgets sharing a code would overwrite each
                // other's extras.
                PendingIntent pendingIntentLaunch = PendingIntent.getActivity(context, widgetId, launchAppIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                remoteViews.setOnClickPendingIntent(R.id.txtRefresh_4R, pendingIntentLaunch);
                remoteViews.setOnClickPendingIntent(R.id.btnRefresh_4R, pendingIntentLaunch);
                Intent intentWidgetUpdate = new Intent();
                intentWidgetUpdate.setPackage("com.drabeto.weatheradvanced");
                intentWidgetUpdate.setClass(context, Widget4x3LC.class);
                intentWidgetUpdate.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                intentWidgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent actionIntent = PendingIntent.getBroadcast(context, widgetId, intentWidgetUpdate,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // With a single city, the name opens the app like the refresh views do, because
                // rotating from page 0 would return 0. With several cities, the name sends
                // ROTATE_CITY back to this provider.
                if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() == 1) {
                    remoteViews.setOnClickPendingIntent(R.id.txtCity_4R, pendingIntentLaunch);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.txtCity_4R, actionIntent);
                }
            } catch (Exception ex) {
                Log.e("devex_Widget_Update", "", ex);
            }
            // Each widget is pushed with the views as they stand after its own pass.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        // Runs once, after every widget has been pushed, and frees the bitmaps last stored in the
        // fields.
        recycleBitmaps();
    }

    // Calendar for a forecast time given in seconds, in the given time zone
    private Calendar makeCalendar(Context context, long seconds, TimeZone timeZone) {
        Context applicationContext = context.getApplicationContext();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        applicationContext.getSharedPreferences("app_preference", 0);
        new SettingsStore(applicationContext, 9);
        defaultSharedPreferences.getBoolean("use_24_hrs_format", false);
        defaultSharedPreferences.getBoolean("remove_leading_zero", true);
        // The calendar uses the default locale, and the forecast time is multiplied by 1000, so
        // 86400 seconds becomes 86400000 ms. The zone is set after the instant, which keeps the
        // instant and recomputes fields such as DAY_OF_WEEK for that zone.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    /**
     * Fills the five strip slots with the weekday of each of the first five daily entries. For
     * each day it also shows an icon and a percentage from a SettingsStore built on that day's
     * calendar. Nothing happens when the daily data is empty.
     */
    public final void updatePrecipitationViews(Context context, RemoteViews remoteViews, int currentIndex, TimeZone timeZone) {
        if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getDailyWeather().getData()
                .size() > 0) {
            List<DayWeather> days = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(currentIndex)).getDailyWeather().getData();
            try {
                // setText
                Calendar c0 = makeCalendar(context, days.get(0).getTime(), timeZone);
                // All five calendars are built before any view is written. With fewer than five
                // days, a get call fails here, the catch below swallows the exception, and the
                // strip keeps its previous content.
                Locale l0 = Locale.getDefault();

                Calendar c1 = makeCalendar(context, days.get(1).getTime(), timeZone);
                Locale l1 = Locale.getDefault();

                Calendar c2 = makeCalendar(context, days.get(2).getTime(), timeZone);
                Locale l2 = Locale.getDefault();

                Calendar c3 = makeCalendar(context, days.get(3).getTime(), timeZone);
                Locale l3 = Locale.getDefault();

                Calendar c4 = makeCalendar(context, days.get(4).getTime(), timeZone);
                Locale l4 = Locale.getDefault();

                // Each weekday label goes to a Day view and to its Tmx copy, as a short name
                // upper-cased in the default locale.
                remoteViews.setTextViewText(R.id.txtBackTextDay_0_4R,
                        c0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l0).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextDay_1_4R,
                        c1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l1).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextDay_2_4R,
                        c2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l2).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextDay_3_4R,
                        c3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l3).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextDay_4_4R,
                        c4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l4).toUpperCase());

                remoteViews.setTextViewText(R.id.txtBackTextTmx_0_4R,
                        c0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l0).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextTmx_1_4R,
                        c1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l1).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextTmx_2_4R,
                        c2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l2).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextTmx_3_4R,
                        c3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l3).toUpperCase());
                remoteViews.setTextViewText(R.id.txtBackTextTmx_4_4R,
                        c4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, l4).toUpperCase());

                // Set Icon and percentage
                SettingsStore store0 = new SettingsStore(context.getApplicationContext(), c0);

                // Each slot shows the icon view with 20 dp of padding on every side, hides the
                // weather image view, and writes the percentage to both label views. A failure in
                // a later slot leaves the earlier slots already written.
                int icon0 = store0.getMoonPhaseIcon();
                String temp0 = store0.getIllumination() + "%";
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_0, temp0);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_0, temp0);
                remoteViews.setViewVisibility(R.id.imgIconBackDay_0_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgWeatherBackDay_0_4R, View.GONE);
                remoteViews.setImageViewResource(R.id.imgIconBackDay_0_4R, icon0);
                remoteViews.setViewPadding(R.id.imgIconBackDay_0_4R, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20),
                        WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore store1 = new SettingsStore(context.getApplicationContext(), c1);

                int icon1 = store1.getMoonPhaseIcon();
                String temp1 = store1.getIllumination() + "%";
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_1, temp1);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_1, temp1);
                remoteViews.setViewVisibility(R.id.imgIconBackDay_1_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgWeatherBackDay_1_4R, View.GONE);
                remoteViews.setImageViewResource(R.id.imgIconBackDay_1_4R, icon1);
                remoteViews.setViewPadding(R.id.imgIconBackDay_1_4R, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20),
                        WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore store2 = new SettingsStore(context.getApplicationContext(), c2);

                int icon2 = store2.getMoonPhaseIcon();
                String temp2 = store2.getIllumination() + "%";
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_2, temp2);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_2, temp2);
                remoteViews.setViewVisibility(R.id.imgIconBackDay_2_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgWeatherBackDay_2_4R, View.GONE);
                remoteViews.setImageViewResource(R.id.imgIconBackDay_2_4R, icon2);
                remoteViews.setViewPadding(R.id.imgIconBackDay_2_4R, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20),
                        WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore store3 = new SettingsStore(context.getApplicationContext(), c3);

                int icon3 = store3.getMoonPhaseIcon();
                String temp3 = store3.getIllumination() + "%";
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_3, temp3);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_3, temp3);
                remoteViews.setViewVisibility(R.id.imgIconBackDay_3_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgWeatherBackDay_3_4R, View.GONE);
                remoteViews.setImageViewResource(R.id.imgIconBackDay_3_4R, icon3);
                remoteViews.setViewPadding(R.id.imgIconBackDay_3_4R, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20),
                        WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

                SettingsStore store4 = new SettingsStore(context.getApplicationContext(), c4);

                int icon4 = store4.getMoonPhaseIcon();
                String temp4 = store4.getIllumination() + "%";
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_4, temp4);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_4, temp4);
                remoteViews.setViewVisibility(R.id.imgIconBackDay_4_4R, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgWeatherBackDay_4_4R, View.GONE);
                remoteViews.setImageViewResource(R.id.imgIconBackDay_4_4R, icon4);
                remoteViews.setViewPadding(R.id.imgIconBackDay_4_4R, WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20),
                        WeatherUtils.dpToPx(20), WeatherUtils.dpToPx(20));

            } catch (Exception hole) {
                // class IndexOutOfBoundsException: ignore
            }
        }
    }

    /**
     * Shows five hourly forecast entries, one per hour, every 3 hours or every 6 hours
     * depending on the configured step.
     *
     * @param mCurrentIndex index of the city
     * @param context       {@code Context} of the widget
     * @param remoteViews   {@code RemoteViews} to be set up
     * @param digits        temperature unit symbol
     * @param tz            time zone used for the hour labels
     */
    public final void updateWeeklyForecastViews(int mCurrentIndex, final Context context, final RemoteViews remoteViews,
                                                String digits, TimeZone tz) {
        // Nothing is drawn when the hourly list is empty. A list shorter than the largest index
        // fails part-way, and each of the three try blocks below stops at its own first missing
        // entry.
        if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(mCurrentIndex)).getHourlyWeather().getHours()
                .size() > 0) {
            List<HourWeather> fWeathers = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(mCurrentIndex)).getHourlyWeather()
                    .getHours();
            int HOURLY_FORECAST_STEP;
            int index1;
            int index2;
            int index3;
            int index4;

            HOURLY_FORECAST_STEP = weatherStore.getHourlyInterval();

            // Step 3 reads entries 0, 3, 6, 9 and 12. Step 6 reads 0, 6, 12, 18 and 24, so it
            // needs at least 25 entries. Any other value reads entries 0 to 4.
            switch (HOURLY_FORECAST_STEP) {
                case 3:
                    index1 = 3;
                    index2 = 6;
                    index3 = 9;
                    index4 = 12;
                    break;
                case 6:
                    index1 = 6;
                    index2 = 12;
                    index3 = 18;
                    index4 = 24;
                    break;
                default:
                    index1 = 1;
                    index2 = 2;
                    index3 = 3;
                    index4 = 4;
                    break;
            }

            try {
                // set date
                try {
                    // The labels sit in their own try, so a missing entry here still lets the
                    // temperature block run. Each label is the entry's time in seconds, multiplied
                    // by 1000 and formatted in tz.
                    remoteViews.setTextViewText(R.id.txtBackTextDay_0_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(0).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_1_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index1).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_2_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index2).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_3_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index3).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_4_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index4).getTime() * 1000L, tz).formatTime());

                    remoteViews.setTextViewText(R.id.txtBackTextTmx_0_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(0).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_1_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index1).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_2_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index2).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_3_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index3).getTime() * 1000L, tz).formatTime());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_4_4R, new TimeFormatter(context.getApplicationContext(),
                            fWeathers.get(index4).getTime() * 1000L, tz).formatTime());
                } catch (Exception ex) {
                    // class IndexOutOfBoundsException: ignore
                }
                // set text
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_0,
                        SettingsStore.formatTemperature(fWeathers.get(0).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                // Temperatures of the chosen entries, formatted for the unit and followed by
                // digits, the suffix passed in from updateWidgets.
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_1,
                        SettingsStore.formatTemperature(fWeathers.get(index1).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_2,
                        SettingsStore.formatTemperature(fWeathers.get(index2).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_3,
                        SettingsStore.formatTemperature(fWeathers.get(index3).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_4,
                        SettingsStore.formatTemperature(fWeathers.get(index4).getTemperature(), weatherStore.getTemperatureUnit()) + digits);

                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_0,
                        SettingsStore.formatTemperature(fWeathers.get(0).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_1,
                        SettingsStore.formatTemperature(fWeathers.get(index1).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_2,
                        SettingsStore.formatTemperature(fWeathers.get(index2).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_3,
                        SettingsStore.formatTemperature(fWeathers.get(index3).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_4,
                        SettingsStore.formatTemperature(fWeathers.get(index4).getTemperature(), weatherStore.getTemperatureUnit()) + digits);
            } catch (Exception ex) {
                // class IndexOutOfBoundsException: ignore
            }

            // Initialised to 0 so that a failed lookup leaves 0. For example, with step 6 and 20
            // entries, index4 is 24 and fails. Labels 0 to 3 are written but no Tmx label is.
            // Temperatures 0 to 3 reach the W_lbl views but none reach the lbl_W copies. resName4
            // stays 0, and slot 4's image view then receives 0.
            String icon0, icon1, icon2, icon3, icon4;
            int resName0 = 0;
            int resName1 = 0;
            int resName2 = 0;
            int resName3 = 0;
            int resName4 = 0;

            try {
                // Hourly icons are mapped as given, without the day/night swap applied to the
                // current icon.
                if (weatherStore.getIconSet() == 1) {
                    icon0 = fWeathers.get(0).getIcon();
                    resName0 = numberFormatter.getAlternateIconResource(icon0);
                } else {
                    icon0 = fWeathers.get(0).getIcon();
                    resName0 = numberFormatter.getIconResource(icon0);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon1 = fWeathers.get(index1).getIcon();
                    resName1 = numberFormatter.getAlternateIconResource(icon1);
                } else {
                    icon1 = fWeathers.get(index1).getIcon();
                    resName1 = numberFormatter.getIconResource(icon1);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon2 = fWeathers.get(index2).getIcon();
                    resName2 = numberFormatter.getAlternateIconResource(icon2);
                } else {
                    icon2 = fWeathers.get(index2).getIcon();
                    resName2 = numberFormatter.getIconResource(icon2);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon3 = fWeathers.get(index3).getIcon();
                    resName3 = numberFormatter.getAlternateIconResource(icon3);
                } else {
                    icon3 = fWeathers.get(index3).getIcon();
                    resName3 = numberFormatter.getIconResource(icon3);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon4 = fWeathers.get(index4).getIcon();
                    resName4 = numberFormatter.getAlternateIconResource(icon4);
                } else {
                    icon4 = fWeathers.get(index4).getIcon();
                    resName4 = numberFormatter.getIconResource(icon4);
                }
            } catch (Exception ex) {
                // class IndexOutOfBoundsException: ignore
            }

            try {
                // Icon set 1 shows the imgIconBackDay views and every other set shows the
                // imgWeatherBackDay views. The other view in each slot is hidden, so only one
                // image per slot is visible.
                if (weatherStore.getIconSet() == 1) {
                    // setImage
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_0_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_0_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_1_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_1_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_2_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_2_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_3_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_3_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_4_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_4_4R, View.GONE);

                    remoteViews.setImageViewResource(R.id.imgIconBackDay_0_4R, resName0);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_1_4R, resName1);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_2_4R, resName2);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_3_4R, resName3);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_4_4R, resName4);
                } else {
                    // setImage
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_0_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_0_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_1_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_1_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_2_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_2_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_3_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_3_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_4_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_4_4R, View.GONE);

                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_0_4R, resName0);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_1_4R, resName1);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_2_4R, resName2);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_3_4R, resName3);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_4_4R, resName4);
                }
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Same strip built from the first five daily entries: a weekday label, a day temperature text
     * and an icon per day. Unlike updatePrecipitationViews, each label is built and written in
     * turn. With three days, Day labels and W_lbl temperatures are written for slots 0 to 2, no
     * Tmx or lbl_W view is written, and icon slots 3 and 4 receive resource 0.
     */
    public final void updateDailyForecastViews(int mCurrentIndex, final Context context, final RemoteViews remoteViews,
                                               String digits, TimeZone tz) {
        if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(mCurrentIndex)).getDailyWeather().getData()
                .size() > 0) {
            List<DayWeather> days = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(mCurrentIndex)).getDailyWeather().getData();
            try {
                // set TEXT date
                try {

                    // makeCalendar moves each day's time into tz before DAY_OF_WEEK is read, so
                    // near midnight the weekday shown follows that zone rather than the device's.
                    remoteViews.setTextViewText(R.id.txtBackTextDay_0_4R,
                            makeCalendar(context, days.get(0).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_1_4R,
                            makeCalendar(context, days.get(1).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_2_4R,
                            makeCalendar(context, days.get(2).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_3_4R,
                            makeCalendar(context, days.get(3).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextDay_4_4R,
                            makeCalendar(context, days.get(4).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());

                    remoteViews.setTextViewText(R.id.txtBackTextTmx_0_4R,
                            makeCalendar(context, days.get(0).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_1_4R,
                            makeCalendar(context, days.get(1).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_2_4R,
                            makeCalendar(context, days.get(2).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_3_4R,
                            makeCalendar(context, days.get(3).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());
                    remoteViews.setTextViewText(R.id.txtBackTextTmx_4_4R,
                            makeCalendar(context, days.get(4).getTime(), tz)
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                            .toUpperCase());

                } catch (Exception ex) {
                    // class IndexOutOfBoundsException: ignore
                }

                // settext
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_0,
                        SettingsStore.formatDayTemperature(days.get(0), weatherStore.getTemperatureUnit(), digits));
                // formatDayTemperature receives the whole day entry, the unit and the suffix, so
                // the shape of the text is decided there.
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_1,
                        SettingsStore.formatDayTemperature(days.get(1), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_2,
                        SettingsStore.formatDayTemperature(days.get(2), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_3,
                        SettingsStore.formatDayTemperature(days.get(3), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_W_lbl_4R_4,
                        SettingsStore.formatDayTemperature(days.get(4), weatherStore.getTemperatureUnit(), digits));

                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_0,
                        SettingsStore.formatDayTemperature(days.get(0), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_1,
                        SettingsStore.formatDayTemperature(days.get(1), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_2,
                        SettingsStore.formatDayTemperature(days.get(2), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_3,
                        SettingsStore.formatDayTemperature(days.get(3), weatherStore.getTemperatureUnit(), digits));
                remoteViews.setTextViewText(R.id.txtBackText_lbl_W_4R_4,
                        SettingsStore.formatDayTemperature(days.get(4), weatherStore.getTemperatureUnit(), digits));

            } catch (Exception ex) {
                // class IndexOutOfBoundsException: ignore
            }

            String icon0, icon1, icon2, icon3, icon4;
            int resName0 = 0;
            int resName1 = 0;
            int resName2 = 0;
            int resName3 = 0;
            int resName4 = 0;

            try {
                // Icon set 1 selects the alternate mapping for each day. A failure leaves this
                // resource id and all later ones at 0.
                if (weatherStore.getIconSet() == 1) {
                    icon0 = days.get(0).getIcon();
                    resName0 = numberFormatter.getAlternateIconResource(icon0);
                } else {
                    icon0 = days.get(0).getIcon();
                    resName0 = numberFormatter.getIconResource(icon0);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon1 = days.get(1).getIcon();
                    resName1 = numberFormatter.getAlternateIconResource(icon1);
                } else {
                    icon1 = days.get(1).getIcon();
                    resName1 = numberFormatter.getIconResource(icon1);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon2 = days.get(2).getIcon();
                    resName2 = numberFormatter.getAlternateIconResource(icon2);
                } else {
                    icon2 = days.get(2).getIcon();
                    resName2 = numberFormatter.getIconResource(icon2);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon3 = days.get(3).getIcon();
                    resName3 = numberFormatter.getAlternateIconResource(icon3);
                } else {
                    icon3 = days.get(3).getIcon();
                    resName3 = numberFormatter.getIconResource(icon3);
                }
                if (weatherStore.getIconSet() == 1) {
                    icon4 = days.get(4).getIcon();
                    resName4 = numberFormatter.getAlternateIconResource(icon4);
                } else {
                    icon4 = days.get(4).getIcon();
                    resName4 = numberFormatter.getIconResource(icon4);
                }
            } catch (Exception ex) {
                // class IndexOutOfBoundsException: ignore
            }

            try {
                // Same visibility split as in the hourly strip: set 1 uses the imgIconBackDay
                // views and every other set uses the imgWeatherBackDay views.
                if (weatherStore.getIconSet() == 1) {
                    // setImage
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_0_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_0_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_1_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_1_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_2_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_2_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_3_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_3_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgIconBackDay_4_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_4_4R, View.GONE);

                    remoteViews.setImageViewResource(R.id.imgIconBackDay_0_4R, resName0);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_1_4R, resName1);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_2_4R, resName2);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_3_4R, resName3);
                    remoteViews.setImageViewResource(R.id.imgIconBackDay_4_4R, resName4);
                } else {
                    // setImage
                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_0_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_0_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_1_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_1_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_2_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_2_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_3_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_3_4R, View.GONE);

                    remoteViews.setViewVisibility(R.id.imgWeatherBackDay_4_4R, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.imgIconBackDay_4_4R, View.GONE);

                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_0_4R, resName0);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_1_4R, resName1);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_2_4R, resName2);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_3_4R, resName3);
                    remoteViews.setImageViewResource(R.id.imgWeatherBackDay_4_4R, resName4);
                }
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Redraws the clock, the AM/PM marker and the date for the current moment in tz as bitmaps. It
     * wires the time image to the stored clock app and the date image to the stored calendar app.
     */
    public final void updateTimeViews(Context context, RemoteViews remoteViews, TimeZone tz) {
        // The moment is taken once per update, so the clock image changes only when another update
        // runs.
        TimeFormatter timeFormatter = new TimeFormatter(appContext, new Date().getTime(), tz);

        // 24-hour mode always hides the AM/PM image; in 12-hour mode the show setting decides.
        if (weatherStore.is24HourFormat()) {
            remoteViews.setViewVisibility(R.id.txtAMPM_4R, View.GONE);
        } else {
            if (weatherStore.isShowAmPm()) {
                remoteViews.setViewVisibility(R.id.txtAMPM_4R, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.txtAMPM_4R, View.GONE);
            }
        }

        String time = timeFormatter.formatTime();

        String ampm = timeFormatter.getAmPm();
        String date = timeFormatter.formatPattern(weatherStore.getDateFormat());
        int color = weatherStore.getWidgetTextColor();
        int shadeColor = weatherStore.isTextShadowEnabled() ? weatherStore.getTextShadowColor() : 0;
        // Sizes scale the clock font setting by the scaled density. With a setting of 30 and a
        // density of 3, the time size is 30*2/3 = 20, the date size is 30/1.5/3 ≈ 6.67, and the
        // AM/PM size is a third of the time size, also about 6.67.
        float textSize = weatherStore.getClockFontSize() / 1.5F / TypefaceCache.getScaledDensity();
        float textSizeMain = weatherStore.getClockFontSize() * 2.0F / TypefaceCache.getScaledDensity();
        // Append the week number to the date
        if (weatherStore.isShowWeekNumber()) {
            // The date becomes the date text, then " / ", then the week number, so text D in week
            // 14 becomes "D / 14". WEEK_OF_YEAR follows the calendar's locale rules for the first
            // day of the week.
            StringBuilder sb = TextJoiner.joinToBuilder(date, " / ").append(WeatherUtils.formatInt(timeFormatter.calendar.get(Calendar.WEEK_OF_YEAR)));
            date = sb.toString();
        }
        String fontName;
        // Font settings 0 and 1 share a file, setting 6 passes the name DEFAULT, and any value
        // outside 0 to 6 falls back to thin.otf.
        switch (weatherStore.getClockFont()) {
            case 0:
            case 1:
                fontName = "roboto_thin.ttf";
                break;
            case 2:
                fontName = "digital_font.ttf";
                break;
            case 3:
                fontName = "hand.ttf";
                break;
            case 4:
                fontName = "dm_serif.ttf";
                break;
            case 5:
                fontName = "staatliches.ttf";
                break;
            case 6:
                fontName = "DEFAULT";
                break;
            default:
                fontName = "thin.otf";
                break;
        }
        // The three images are kept in fields so recycleBitmaps can free them. All three share the
        // colour, the shadow colour and the font.
        timeBitmap = BitmapHelper.buildTextImage(context, time, color, shadeColor, textSizeMain, fontName);
        amPmBitmap = BitmapHelper.buildTextImage(context, ampm, color, shadeColor, textSizeMain / 3.0F, fontName);
        dateBitmap = BitmapHelper.buildTextImage(context, date, color, shadeColor, textSize, fontName);

        remoteViews.setImageViewBitmap(R.id.txtTime_4R, timeBitmap);
        remoteViews.setImageViewBitmap(R.id.txtAMPM_4R, amPmBitmap);
        remoteViews.setImageViewBitmap(R.id.txtDate_4R, dateBitmap);

        // Clicking the time opens the clock app, clicking the date opens the calendar app
        Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(weatherStore.getClockAppPackage(), weatherStore.getClockAppClass()));
        // The fixed request codes 100 and 101 mean every widget shares these two PendingIntents.
        // Their different components keep them apart from each other and from the per-widget
        // launch intents. Empty stored names produce a ComponentName with an empty package and
        // class.
        PendingIntent pi = PendingIntent.getActivity(context, 100, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent callCalendarIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(weatherStore.getCalendarAppPackage(), weatherStore.getCalendarAppClass()));
        PendingIntent tntCal = PendingIntent.getActivity(context, 101, callCalendarIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.txtTime_4R, pi);
        remoteViews.setOnClickPendingIntent(R.id.txtDate_4R, tntCal);
    }

    /**
     * Turns the white wind_32 arrow by the bearing plus 180 degrees, keeping bearings from 0 to
     * 360 within that range: 90 gives 270, 270 gives 90, 180 gives 360 and 0 gives 180. Any
     * failure returns null.
     */
    public final Bitmap rotateIcon(int rotationAngle) {
        int angle;
        angle = rotationAngle > 180 ? rotationAngle - 180 : rotationAngle + 180;

        try {
            Bitmap windBitmap = BitmapHelper.loadDrawableBitmap(appContext, R.drawable.wind_32, Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, windBitmap.getWidth() / 2.0f, windBitmap.getHeight() / 2.0f);
            // The rotation is about the centre, with filtering on. createBitmap sizes the result
            // to the rotated bounds, so for angles that are not multiples of 90 the result is
            // larger than the source.
            return Bitmap.createBitmap(windBitmap, 0, 0, windBitmap.getWidth(), windBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Frees each of the five bitmap fields unless it is already recycled, then asks for a garbage
     * collection. In updateWidgets it runs only after every updateAppWidget call has handed its
     * views to AppWidgetManager. Errors are only logged.
     */
    public final void recycleBitmaps() {
        try {
            if (rotatedIconBitmap != null && !rotatedIconBitmap.isRecycled()) {
                rotatedIconBitmap.recycle();
            }
            if (tintedIconBitmap != null && !tintedIconBitmap.isRecycled()) {
                tintedIconBitmap.recycle();
            }
            if (timeBitmap != null && !timeBitmap.isRecycled()) {
                timeBitmap.recycle();
            }
            if (dateBitmap != null && !dateBitmap.isRecycled()) {
                dateBitmap.recycle();
            }
            if (amPmBitmap != null && !amPmBitmap.isRecycled()) {
                amPmBitmap.recycle();
            }
            System.gc();
        } catch (Exception ex) {
            Log.e("devex_Widget_Clear", "", ex);
        }
    }

    /**
     * Replaces the contents of the shared widgetEntries list in place, so every holder of that
     * list sees the new entries, then queues a follow-up task on the handler. The entries are
     * added in the order delivered, and findCityForWidget's binary search depends on that order
     * matching SortComparator(4).
     */
    @Override
    public final void onResult(List locations) {
        ((ArrayList) SettingsStore.getInstance().widgetEntries).clear();
        ((ArrayList) SettingsStore.getInstance().widgetEntries).trimToSize();
        ((ArrayList) SettingsStore.getInstance().widgetEntries).addAll(locations);
        handler.post(new TaskRunner(this, 24));
    }

    /**
     * Called when the view model finishes a write; it clears the view model's cache again.
     */
    @Override
    public final void onWriteComplete() {
        viewModel.clearCacheAsync();
    }

}
