/*
 * Drives the 2x1 home screen widget, which shows the current weather of one stored city for each
 * placed widget instance. onReceive builds helpers and a RefreshViewModel, posts update tasks for
 * update, unlock and WAKEUP broadcasts, and on ROTATE_CITY moves that widget's saved city index
 * forward. updateWidgets styles a single RemoteViews from settings, then for each widget id finds
 * its CityEntry in the singleton's widgetEntries by binary search and fills in city name, summary,
 * icon and temperatures from cityWeathers. It also wires the tap intents. When the view model
 * delivers stored entries, onResult replaces widgetEntries and posts a TaskRunner. onWriteComplete
 * clears the cache after a save.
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
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.lifecycle.ViewModelProvider;

import com.drabeto.weatheradvanced.R;

import weather.WeatherUtils;
import weather.ResultCallback;
import weather.RefreshViewModel;

import app.widget.CityEntry;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.weather.ui.Widget2x1UpdateTask;

import weather.CalendarHelper;

public class Widget2x1 extends AppWidgetProvider implements ResultCallback {

    /**
     * Zero serves as widget padding, as the default page index for a new entry and as the fallback
     * widget id when reading the rotate extra.
     */
    public static final int DEFAULT_VALUE = 0;

    public Handler handler;
    public CalendarHelper locationHelper;
    public BitmapHelper cityHelper;
    /**
     * Two SettingsStore instances built with different codes: formatter supplies icon resources
     * and temperature formatting, while dataStore supplies widget appearance settings.
     */
    public SettingsStore formatter;
    public SettingsStore dataStore;
    public ResourceHelper resourceHelper;
    public RefreshViewModel viewModel;
    /**
     * Keeps only the first context passed to initDependencies; later calls do not replace it.
     */
    public Context context;

    /**
     * Finds every placed instance of this provider and refreshes them together; with none placed
     * it returns before any dependency is created.
     */
    public final void updateAllWidgets(Context context) {
        try {
            ComponentName widgetComponentName = new ComponentName(context, Widget2x1.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int widgetsIdsAry[] = widgetManager.getAppWidgetIds(widgetComponentName);
            if (widgetsIdsAry.length == 0) {
                return;
            }
            updateWidgets(context, widgetManager, widgetsIdsAry);
        } catch (Exception e) {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }

    public final void updateWidgets(Context context, AppWidgetManager widgetManager, int widgetsIdsAry[]) {

        // Dependencies are created here as well because this method reads dataStore and formatter
        // right away and may be reached without onReceive having run first.
        initDependencies(context.getApplicationContext());

        int widgetTextColor = dataStore.getWidgetTextColor();
        // Stays 0 when text shadow is off; 0 is fully transparent in Android ARGB colors, so the
        // *_clock text views then draw invisibly.
        int widgetSecondColor = 0;
        if (dataStore.isTextShadowEnabled()) {
            widgetSecondColor = dataStore.getTextShadowColor();
        }
        // One RemoteViews is built and reused for every widget id, so text set in one loop pass
        // stays in place for the next instance unless that pass overwrites it.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2x1);
        // Mirrors the layout for right-to-left locales, based on the device's default locale.
        views.setInt(R.id.main_layout_fours, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));

        int style = dataStore.getWidgetBackgroundStyle();
        // Styles 0 to 5 choose the background and which side panel shows; style 4 paints a solid
        // colour from settings instead of a drawable, style 5 removes all backgrounds, and any
        // other value leaves the layout defaults.
        switch (style) {
            case 0:
                views.setInt(R.id.main_layout_fours, "setBackgroundResource", R.drawable.widget_bg_translucent);
                views.setViewVisibility(R.id.right_lay, View.VISIBLE);
                views.setViewVisibility(R.id.left_lay, View.GONE);
                views.setInt(R.id.widget_clock_base, "setBackgroundResource", 0);
                break;
            case 1:
                views.setInt(R.id.main_layout_fours, "setBackgroundResource", R.drawable.widget_bg_translucent);
                views.setViewVisibility(R.id.right_lay, View.INVISIBLE);
                views.setViewVisibility(R.id.left_lay, View.GONE);
                views.setInt(R.id.widget_clock_base, "setBackgroundResource", 0);
                break;
            case 2:
                views.setInt(R.id.main_layout_fours, "setBackgroundResource", R.drawable.widget_bg);
                views.setViewVisibility(R.id.right_lay, View.GONE);
                views.setViewVisibility(R.id.left_lay, View.GONE);
                views.setInt(R.id.widget_clock_base, "setBackgroundResource", R.drawable.widget_clock_bg);
                break;
            case 3:
                views.setInt(R.id.main_layout_fours, "setBackgroundResource", R.drawable.widget_bg_translucent);
                views.setViewVisibility(R.id.right_lay, View.GONE);
                views.setViewVisibility(R.id.left_lay, View.VISIBLE);
                views.setInt(R.id.widget_clock_base, "setBackgroundResource", R.drawable.widget_bg_translucent_clock);
                break;
            case 4:
                views.setViewVisibility(R.id.right_lay, View.INVISIBLE);
                views.setViewVisibility(R.id.left_lay, View.GONE);
                views.setInt(R.id.widget_clock_base, "setBackgroundResource", 0);
                views.setInt(R.id.main_layout_fours, "setBackgroundColor", dataStore.getWidgetBackgroundColor());
                break;
            case 5:
                views.setInt(R.id.main_layout_fours, "setBackgroundResource", 0);
                views.setViewVisibility(R.id.right_lay, View.GONE);
                views.setViewVisibility(R.id.left_lay, View.GONE);
                views.setInt(R.id.widget_clock_base, "setBackgroundResource", 0);
                break;

        }

        // The main colour goes to the primary text views, and the shadow colour goes to the
        // *_clock duplicates drawn with the same text.
        views.setTextColor(R.id.widget_city, widgetTextColor);
        views.setTextColor(R.id.widget_summary, widgetTextColor);

        views.setTextColor(R.id.widget_temperature, widgetTextColor);
        views.setTextColor(R.id.highlow_temp, widgetTextColor);

        views.setTextColor(R.id.widget_summary_clock, widgetSecondColor);
        views.setTextColor(R.id.widget_temperature_clock, widgetSecondColor);
        views.setTextColor(R.id.highlow_temp_clock, widgetSecondColor);

        // Starts as the device zone; when the city time zone setting is on, each pass replaces it
        // with that widget's city zone, because the setting is the same for every pass.
        TimeZone timeZone = TimeZone.getDefault();

        int widgetInstancesLength = widgetsIdsAry.length;
        // Declared outside the loop because it also feeds the click intent. When there are no
        // cities or no entry, that intent carries the previous widget's position, or 0 for the
        // first widget.
        int position = 0;

        for (int i = 0; i < widgetInstancesLength; i++) {

            int widgetId = widgetsIdsAry[i];

            // With no stored cities, content filling is skipped, but tap intents are still
            // attached and the widget is still updated.
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    CityEntry entry = loadWidgetState(widgetId);

                    if (entry != null) {
                        position = entry.getPageIndex();
                        // Clamps a stale index, for example after cities were removed: with 3
                        // cities, a saved index of 3 falls back to 0.
                        if (position >= SettingsStore.getInstance().cityWeathers.size()) {
                            position = 0;
                        }

                        if (!dataStore.isShowFullCityName()) {
                            views.setTextViewText(R.id.widget_city, SettingsStore.getInstance().cityWeathers.get(position).getLocationName());
                            views.setViewPadding(R.id.widget_city, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE);
                        } else {
                            views.setTextViewText(R.id.widget_city, SettingsStore.getInstance().cityWeathers.get(position).getLocationAddress());
                            // Pulls the long address 60 dp outward on both sides, converting dp to
                            // pixels with the system density; at density 2.0 that is -120 px each
                            // side.
                            views.setViewPadding(R.id.widget_city, (int) (Resources.getSystem().getDisplayMetrics().density * -60), 0, (int) (Resources.getSystem().getDisplayMetrics().density * -60), 0);
                        }

                        if (dataStore.isUseCityTimeZone()) {
                            timeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(position).getTimezone());
                        }

                        String locationIcon = SettingsStore.getInstance().cityWeathers.get(position).getCurrentWeather().getIcon();

                        // The result decides the icon variant: when it is true, "night" in the
                        // icon name is replaced with "day", and when false, "day" becomes "night".
                        boolean isDay = locationHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(position), timeZone);

                        if (locationIcon != null) {
                            if (isDay) {
                                locationIcon = locationIcon.replace("night", "day");
                            } else {
                                locationIcon = locationIcon.replace("day", "night");
                            }
                        }

                        String currSummary = SettingsStore.getInstance().cityWeathers.get(position).getCurrentWeather().getSummary();

                        // When the app language differs from the language the data was fetched in,
                        // the summary is replaced by a string resource named after the raw icon,
                        // not the day/night-adjusted one.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(position).getServiceLang())) {
                            currSummary = resourceHelper.getStringByName(SettingsStore.getInstance().cityWeathers.get(position).getCurrentWeather().getIcon());
                        }

                        views.setTextViewText(R.id.widget_summary, currSummary);
                        views.setTextViewText(R.id.widget_summary_clock, currSummary);

                        // Icon set 1 shows the alternate icon in the second image view; any other
                        // value uses the default icon in the first.
                        if (dataStore.getIconSet() != 1) {
                            views.setImageViewResource(R.id.weather_image, formatter.getIconResource(locationIcon));
                            views.setViewVisibility(R.id.weather_image, View.VISIBLE);
                            views.setViewVisibility(R.id.weather_image2, View.GONE);
                        } else {
                            views.setImageViewResource(R.id.weather_image2, formatter.getAlternateIconResource(locationIcon));
                            views.setViewVisibility(R.id.weather_image, View.GONE);
                            views.setViewVisibility(R.id.weather_image2, View.VISIBLE);
                        }

                        // The unit label is resolved the same way as the temperature summary in
                        // UnitPreferencesActivity, so the widget shows the same label as the
                        // settings screen.
                        String tempUnit = resourceHelper.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(dataStore.getTemperatureUnit()));

                        String currTemp = formatter.formatTemperature(SettingsStore.getInstance().cityWeathers.get(position).getCurrentWeather().getTemperature(), dataStore.getTemperatureUnit()) + tempUnit;

                        views.setTextViewText(R.id.widget_temperature, currTemp);
                        views.setTextViewText(R.id.widget_temperature_clock, currTemp);

                        if (!dataStore.isShowHighLow()) {
                            views.setViewVisibility(R.id.Highlow_temp_lay, View.GONE);
                        } else {
                            // Only the first day of the daily forecast is used, and an empty list
                            // leaves the high/low row exactly as an earlier pass left it.
                            if (SettingsStore.getInstance().cityWeathers.get(position).getDailyWeather().getData().size() > 0) {
                                StringBuilder tempSb = new StringBuilder();

                                // The cast is needed because getData yields untyped items; a first
                                // element that is not a DayWeather throws and is caught below.
                                tempSb.append(formatter.formatTemperature(((app.forecast.db.DayWeather) SettingsStore.getInstance().cityWeathers.get(position).getDailyWeather().getData().get(0)).getTemperatureHigh(), dataStore.getTemperatureUnit()));
                                tempSb.append(" / ");
                                tempSb.append(formatter.formatTemperature(((app.forecast.db.DayWeather) SettingsStore.getInstance().cityWeathers.get(position).getDailyWeather().getData().get(0)).getTemperatureLow(), dataStore.getTemperatureUnit()));
                                tempSb.append(tempUnit);

                                String tmpString = tempSb.toString();
                                views.setTextViewText(R.id.highlow_temp, tmpString);
                                views.setTextViewText(R.id.highlow_temp_clock, tmpString);
                                views.setViewVisibility(R.id.Highlow_temp_lay, View.VISIBLE);
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e("devex_Widget_Update", "", e);
                }
            }

            try {

                // A tap on the clock area opens Splash with PageIndex, which Splash forwards to
                // MainActivity.
                Intent _intent = new Intent();
                _intent.setPackage("com.drabeto.weatheradvanced");
                _intent.setClass(context, Splash.class);
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _intent.putExtra("PageIndex", position);
                // Using the widget id as request code gives each instance its own PendingIntent.
                // FLAG_UPDATE_CURRENT then refreshes the extras on that id, and Android 12 and
                // later require FLAG_IMMUTABLE or FLAG_MUTABLE to be set.
                PendingIntent pendIntent = PendingIntent.getActivity(context, widgetId, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_clock_base, pendIntent);


                // A tap on the city name sends a ROTATE_CITY broadcast back to this provider with
                // the widget id, which onReceive uses to advance the city.
                Intent intentCity = new Intent();
                intentCity.setPackage("com.drabeto.weatheradvanced");
                intentCity.setClass(context, Widget2x1.class);
                intentCity.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                intentCity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent pendingIntentCity = PendingIntent.getBroadcast(context, widgetId, intentCity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // With exactly one city, rotating would always wrap back to index 0, so a city tap
                // opens the app instead.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    views.setOnClickPendingIntent(R.id.widget_city, pendIntent);
                } else {
                    views.setOnClickPendingIntent(R.id.widget_city, pendingIntentCity);
                }
            } catch (Exception e) {
                Log.e("devex_Widget_Update", "", e);
            }

            // Runs even when filling failed and was logged, so the widget still receives the
            // styling and any tap intents already set.
            widgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Creates each helper only while its field is null, so repeated calls on the same instance are
     * cheap and keep the existing objects.
     */
    public final void initDependencies(Context context) {

        Context mContext = context;

        if (dataStore == null) {
            dataStore = new SettingsStore(mContext, 9);
        }
        if (cityHelper == null) {
            cityHelper = new BitmapHelper(11);
        }
        if (locationHelper == null) {
            locationHelper = new CalendarHelper(mContext, 1);
        }
        if (formatter == null) {
            formatter = new SettingsStore(mContext, 11);
        }
        if (resourceHelper == null) {
            resourceHelper = new ResourceHelper(mContext);
        }

        if (this.context == null) {
            this.context = context;
        }

        if (handler == null) {
            // A Handler built with no arguments binds to the calling thread's Looper, which for
            // onReceive is the main thread, so posted update tasks run there.
            handler = new Handler();
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // AppWidgetProvider's onReceive dispatches the standard widget callbacks before the custom
        // actions below are checked.
        super.onReceive(context, intent);

        Context appContext = context.getApplicationContext();

        initDependencies(appContext.getApplicationContext());

        if (viewModel == null) {
            // The factory's create builds a RefreshViewModel directly, outside any ViewModelStore;
            // the field is what keeps it, and the cast requires the application context to be an
            // Application.
            ViewModelProvider.AndroidViewModelFactory viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) appContext.getApplicationContext());
            viewModel = viewModelFactory.create(RefreshViewModel.class);
        }

        // Registers this provider as the callback so loaded entries arrive in onResult and
        // finished saves arrive in onWriteComplete.
        if (viewModel.listener == null) {
            viewModel.listener = this;
        }

        // These checks are separate ifs, not else-ifs, so each matching action posts its own task;
        // update and unlock use task code 0, and WAKEUP uses code 1.
        if (intent.getAction() != null && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(Intent.ACTION_USER_PRESENT))) {
            handler.post(new Widget2x1UpdateTask(this, context, 0));
        }

        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            handler.post(new Widget2x1UpdateTask(this, context, 1));

        }

        // Rotation needs the widget id extra, because without it there is no way to tell which
        // entry to advance.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {

            CityEntry entry = loadWidgetState(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_VALUE));

            if (entry != null) {

                int position = entry.getPageIndex();
                // Advances with wrap-around: with 3 cities, index 2 becomes 3, which resets to 0.
                position += 1;

                if (position >= SettingsStore.getInstance().cityWeathers.size()) {
                    position = 0;
                }
                entry.setPageIndex(position);

                // Both calls are asynchronous, and the widget is not redrawn here; onWriteComplete
                // clears the cache again once the save finishes.
                viewModel.saveLocationAsync(entry);

                viewModel.clearCacheAsync();

            }
        }

    }

    /**
     * The binary search only works if widgetEntries is sorted in the order SortComparator(4)
     * defines, and the search template has only its widget id set.
     */
    public final CityEntry loadWidgetState(final int id) {

        try {
            CityEntry findTpl = new CityEntry(0);
            findTpl.setWidgetId(id);
            final int idx = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, findTpl, new SortComparator(4));

            // Collections.binarySearch returns a negative value, minus the insertion point minus
            // one, when no entry matches, so only a non-negative index is a hit.
            if (idx >= 0 && idx < SettingsStore.getInstance().widgetEntries.size()) {
                return SettingsStore.getInstance().widgetEntries.get(idx);
            }

            // no stored entry for this widget yet: start at the first city and store it
            findTpl.setPageIndex(DEFAULT_VALUE);
            // The new entry is returned at once with index 0 while the async store call is still
            // running, so the current update already uses the first city.
            viewModel.loadLocationAsync(findTpl);
            return findTpl;

        } catch (Exception e) {
            Log.e("devex_Widget_Update", "", e);
            // Returning null makes updateWidgets skip content filling for that widget and
            // onReceive skip rotation.
            return null;
        }
    }

    @Override
    public final void onResult(List list) {

        // The list is replaced in place, so the singleton keeps the same list object. trimToSize
        // after clear shrinks its backing array before the new rows are added.
        SettingsStore.getInstance().widgetEntries.clear();
        SettingsStore.getInstance().widgetEntries.trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(list);

        // Task code 14 is posted on the same main-thread handler once the new entries are in
        // place.
        handler.post(new TaskRunner(this, 14));

    }

    @Override
    public final void onWriteComplete() {

        // Runs after each save reported by the view model, including the one triggered by a city
        // rotation.
        viewModel.clearCacheAsync();

    }

}
