/*
 * Draws a 4x1 home-screen weather widget from city weather cached in the SettingsStore singleton,
 * and handles the broadcasts aimed at it. onReceive builds its helpers and a RefreshViewModel
 * lazily and registers itself as the model's listener. Refresh actions post a Widget4x1UpdateTask
 * to the handler, and the rotate action moves a widget's stored city page forward. updateWidgets
 * styles one RemoteViews and fills in the clock, the city, the current conditions and one of three
 * five-slot strips (daily, hourly or moon). It then attaches the click intents and pushes the
 * views to each widget id. Per-widget page state comes from widgetEntries through findWidgetState,
 * and onResult refills that list.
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
import weather.TimeFormatter;
import weather.CalendarHelper;

import app.widget.CityEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.DayWeather;
import app.forecast.db.HourWeather;

import app.weather.ui.Widget4x1UpdateTask;

/**
 * AppWidgetProvider that also receives ResultCallback calls from the view model. Its helper fields
 * start null and are filled by initDependencies, then reused for as long as this instance lives.
 */
public class Widget4x1 extends AppWidgetProvider implements ResultCallback {

    /**
     * Settings reader for colors, background style, icon set, temperature unit, date format,
     * hourly interval and forecast type. It is an instance, unlike the SettingsStore.getInstance()
     * singleton that holds the city data.
     */
    public SettingsStore cityManager;
    public BitmapHelper loader;
    public CalendarHelper timeHelper;
    /**
     * A second SettingsStore instance, used here only to turn icon names into drawable resource
     * ids, in standard or alternate form.
     */
    public SettingsStore iconHelper;
    /**
     * Looks up strings by resource name, for summaries in the UI language, and builds the degree
     * suffix.
     */
    public ResourceHelper resourceHelper;
    /**
     * The first context given to initDependencies. It is never replaced later, and TimeFormatter
     * uses it for the clock text.
     */
    public Context appContext;

    /**
     * Page a widget returns to when rotation goes past the last city.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Every refresh and follow-up task runs through this handler, so it runs after the current
     * callback returns, not inline.
     */
    public Handler handler;
    /**
     * Set in onReceive. findWidgetState (on a miss) and onWriteComplete dereference it, so it must
     * exist before either runs.
     */
    public RefreshViewModel viewModel;

    @Override
    public final void onReceive(Context context, Intent intent) {

        // The base class turns standard widget actions into callbacks such as onUpdate. This class
        // overrides none of them, so all widget work is done by the branches below.
        super.onReceive(context, intent);
        Context applicationContext = context.getApplicationContext();
        // Runs before any branch because the branches post to handler, and initDependencies is
        // what creates it.
        initDependencies(applicationContext.getApplicationContext());

        if (viewModel == null) {
            // AndroidViewModelFactory.create makes a new instance on every call and does not store
            // it, so the model lives only as long as this field keeps it. The cast needs the
            // application context to be the Application object.
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) applicationContext.getApplicationContext()).create(RefreshViewModel.class);
        }

        // Routes the model's onResult and onWriteComplete callbacks to this provider, unless the
        // model already has a listener, which is then kept.
        if (viewModel.listener == null)
            viewModel.listener = this;

        if (intent.getAction() != null) {
            // Widget update, clock change and device unlock share one refresh path, marked with
            // mode 0. The task is posted, so it runs on the handler's looper after onReceive
            // returns.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                    intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                    intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                handler.post(new Widget4x1UpdateTask(this, context, 0));
        }

        // The app's own wake-up action posts the same task with mode 1. The value is only passed
        // through here.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
            handler.post(new Widget4x1UpdateTask(this, context, 1));
        }

        // Without the widget id extra the rotate broadcast is ignored. The intent that carries it
        // is built in updateWidgets for taps on the city name.
        if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // The default 0 is never used, because hasExtra above has already confirmed the id is
            // present.
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            // Returns the stored entry, or a new entry at page 0 when none matches, or null if the
            // lookup threw.
            CityEntry state = findWidgetState(id);

            if (state != null) {
                int currentIndex = state.getPageIndex();
                // Moves to the next city and wraps at the end. With 3 cities the page goes 0→1,
                // 1→2, 2→0. With no cities, size minus 1 is -1, the test fails, and the page is
                // set to 0.
                if (currentIndex < SettingsStore.getInstance().cityWeathers.size() - 1) {
                    state.setPageIndex(currentIndex + 1);
                } else {
                    state.setPageIndex(DEFAULT_INDEX);
                }
                // The new page is saved and the model's cache cleared, both asynchronously. This
                // branch redraws nothing itself, so the new city appears only when a later update
                // reads the entry again.
                viewModel.saveLocationAsync(state);
                viewModel.clearCacheAsync();
            }
        }
    }

    /**
     * Redraws every placed widget of this provider. Any exception, including one from inside
     * updateWidgets' shared setup, is logged and swallowed so the broadcast path is not
     * interrupted.
     */
    public final void updateAllWidgets(Context context) {

        try {
            ComponentName thisWidget = new ComponentName(context, Widget4x1.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // With no placed widgets nothing is rendered, so no RemoteViews or settings reads
            // happen.
            if (appWidgetIds.length == 0) {
                return;
            }

            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            Log.e("devex_Update_widget", e.getMessage(), e);
        }
    }

    /**
     * Builds one RemoteViews and reuses it for every id. Anything set for one widget stays in the
     * object for the next unless overwritten, so a widget whose state can't be resolved is pushed
     * with the previous widget's content.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // Fields that are already set are kept, so this only fills gaps when updateWidgets is
        // reached without a prior onReceive.
        initDependencies(context.getApplicationContext());

        int color = cityManager.getWidgetTextColor();

        // The int 0 is a fully transparent ARGB color, so with text shadows off the second text
        // layer below is drawn invisibly.
        int colorSecondary = 0;
        if (cityManager.isTextShadowEnabled()) {
            colorSecondary = cityManager.getTextShadowColor();
        }

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), 2131493036);
        // Mirrors the layout for right-to-left locales. The default locale is read again on every
        // update.
        updateViews.setInt(R.id.weather_mainView, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));

        // Styles 0–3 each pick a background drawable and which of mark / mark_sunny is shown.
        // Style 4 paints the user's color, style 5 clears both backgrounds, and any other value
        // leaves the layout's defaults.
        switch (cityManager.getWidgetBackgroundStyle()) {
            case 0:
                updateViews.setInt(R.id.weather_mainView, "setBackgroundResource", 2131231385);
                updateViews.setViewVisibility(R.id.mark, View.VISIBLE);
                updateViews.setViewVisibility(R.id.mark_sunny, View.GONE);
                updateViews.setInt(R.id.weather_background, "setBackgroundResource", 0);
                break;
            case 1:
                updateViews.setInt(R.id.weather_mainView, "setBackgroundResource", 2131231385);
                updateViews.setViewVisibility(R.id.mark, View.INVISIBLE);
                updateViews.setViewVisibility(R.id.mark_sunny, View.GONE);
                updateViews.setInt(R.id.weather_background, "setBackgroundResource", 0);
                break;
            case 2:
                updateViews.setInt(R.id.weather_mainView, "setBackgroundResource", 2131231384);
                updateViews.setViewVisibility(R.id.mark, View.GONE);
                updateViews.setViewVisibility(R.id.mark_sunny, View.GONE);
                updateViews.setInt(R.id.weather_background, "setBackgroundResource", 2131231040);
                break;
            case 3:
                updateViews.setInt(R.id.weather_mainView, "setBackgroundResource", 2131231385);
                updateViews.setViewVisibility(R.id.mark, View.GONE);
                updateViews.setViewVisibility(R.id.mark_sunny, View.VISIBLE);
                updateViews.setInt(R.id.weather_background, "setBackgroundResource", 2131230882);
                break;
            case 4:
                // No background resource is set on weather_mainView in this case, because
                // setBackgroundColor below replaces that view's background with a solid color.
                updateViews.setViewVisibility(R.id.mark, View.INVISIBLE);
                updateViews.setViewVisibility(R.id.mark_sunny, View.GONE);
                updateViews.setInt(R.id.weather_background, "setBackgroundResource", 0);
                updateViews.setInt(R.id.weather_mainView, "setBackgroundColor", cityManager.getWidgetBackgroundColor());
                break;
            case 5:
                updateViews.setInt(R.id.weather_mainView, "setBackgroundResource", 0);
                updateViews.setViewVisibility(R.id.mark, View.GONE);
                updateViews.setViewVisibility(R.id.mark_sunny, View.GONE);
                updateViews.setInt(R.id.weather_background, "setBackgroundResource", 0);

                break;
            default:
                break;
        }

        // primary text color
        updateViews.setTextColor(R.id.weather_city_name, color);
        // Every view in this group receives the same user text color, whichever forecast strip
        // fills it later.
        updateViews.setTextColor(R.id.weather_summaryText, color);
        updateViews.setTextColor(R.id.weather_clockText, color);
        updateViews.setTextColor(R.id.weather_temperature, color);
        updateViews.setTextColor(R.id.current_day, color);
        updateViews.setTextColor(R.id.current_low, color);
        updateViews.setTextColor(R.id.tomorrow_day, color);
        updateViews.setTextColor(R.id.tomorrow_low, color);
        updateViews.setTextColor(R.id.day2_day, color);
        updateViews.setTextColor(R.id.day2_low, color);
        updateViews.setTextColor(R.id.day3_day, color);
        updateViews.setTextColor(R.id.day3_low, color);
        updateViews.setTextColor(R.id.day4_day, color);
        updateViews.setTextColor(R.id.day4_low, color);

        // secondary text color
        updateViews.setTextColor(R.id.current_summaryText, colorSecondary);
        // Each view in this group shows the same text as a primary view (current_summaryText
        // mirrors weather_summaryText, mark_low mirrors current_low), so setting one text means
        // setting both.
        updateViews.setTextColor(R.id.current_clockText, colorSecondary);
        updateViews.setTextColor(R.id.current_temperature, colorSecondary);
        updateViews.setTextColor(R.id.mark_day, colorSecondary);
        updateViews.setTextColor(R.id.mark_low, colorSecondary);
        updateViews.setTextColor(R.id.mark_day2, colorSecondary);
        updateViews.setTextColor(R.id.mark_low2, colorSecondary);
        updateViews.setTextColor(R.id.mark_day3, colorSecondary);
        updateViews.setTextColor(R.id.mark_low3, colorSecondary);
        updateViews.setTextColor(R.id.mark_day4, colorSecondary);
        updateViews.setTextColor(R.id.mark_low4, colorSecondary);
        updateViews.setTextColor(R.id.mark_day5, colorSecondary);
        updateViews.setTextColor(R.id.mark_low5, colorSecondary);

        // The device zone, unless the city-time-zone setting replaces it for a resolved widget
        // below.
        TimeZone timeZone = TimeZone.getDefault();

        // kept across widgets: the page index of the last widget that was resolved
        int startIndex = 0;

        for (int appWidgetId : appWidgetIds) {

            Intent mainIntent;
            PendingIntent pendingIntent = null;
            // With no cities, no data is written, and only the click intents are attached before
            // the push.
            if (SettingsStore.getInstance().cityWeathers.size() > 0) {
                try {
                    CityEntry state = findWidgetState(appWidgetId);
                    if (state != null) {
                        // Clamps a stale page to the first city. With 2 cities and a stored page
                        // of 3, the widget shows city 0. A page inside the range is used as is.
                        startIndex = state.getPageIndex() >= SettingsStore.getInstance().cityWeathers.size() ? 0 : state.getPageIndex();

                        if (cityManager.isUseCityTimeZone()) {
                            // TimeZone.getTimeZone returns GMT for an id it doesn't recognise, so
                            // a bad city zone shows GMT times rather than failing.
                            timeZone = TimeZone.getTimeZone(SettingsStore.getInstance().cityWeathers.get(startIndex).getTimezone());
                        }

                        TimeFormatter timeFormatter = new TimeFormatter(appContext, new Date().getTime(), timeZone);
                        String now_clockText = timeFormatter.formatTime();
                        // When the am/pm setting is off, the marker-free format replaces the one
                        // computed first.
                        if (!cityManager.isShowAmPm()) {
                            now_clockText = timeFormatter.formatTimeWithoutAmPm();
                        }

                        // The clock label is the date in the user's pattern, a space, then the
                        // time, and it goes to both the main view and its shadow twin.
                        String text = String.format("%s %s", timeFormatter.formatPattern(cityManager.getDateFormat()), now_clockText);
                        updateViews.setTextViewText(R.id.weather_clockText, text);
                        updateViews.setTextViewText(R.id.current_clockText, text);
                        // With the full-name setting off the short location name is shown. With it
                        // on, the address is shown.
                        if (!cityManager.isShowFullCityName()) {
                            updateViews.setTextViewText(R.id.weather_city_name, SettingsStore.getInstance().cityWeathers.get(startIndex).getLocationName());
                        } else {
                            updateViews.setTextViewText(R.id.weather_city_name, SettingsStore.getInstance().cityWeathers.get(startIndex).getLocationAddress());
                        }


                        String summary = SettingsStore.getInstance().cityWeathers.get(startIndex).getCurrentWeather().getSummary();
                        // If the data was fetched in another language than the app's (compared
                        // case-insensitively, e.g. "EN" matches "en"), the provider's summary is
                        // replaced. The replacement is the string resource named after the current
                        // icon, so the label matches the UI language.
                        if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(SettingsStore.getInstance().cityWeathers.get(startIndex).getServiceLang())) {
                            summary = resourceHelper.getStringByName(SettingsStore.getInstance().cityWeathers.get(startIndex).getCurrentWeather().getIcon());
                        }
                        updateViews.setTextViewText(R.id.weather_summaryText, summary);
                        updateViews.setTextViewText(R.id.current_summaryText, summary);

                        String icon = SettingsStore.getInstance().cityWeathers.get(startIndex).getCurrentWeather().getIcon();
                        // Day or night is judged for the chosen city in the zone picked above, so
                        // it follows the city's clock when city zones are on.
                        boolean isDay = timeHelper.isActiveNow(SettingsStore.getInstance().cityWeathers.get(startIndex), timeZone);
                        // Makes the icon name agree with the current time. When isDay is true
                        // "clear-night" becomes "clear-day", and when false the reverse. A null
                        // icon skips this and is passed on as null.
                        if (icon != null) {
                            if (isDay) {
                                icon = icon.replace("night", "day");
                            } else {
                                icon = icon.replace("day", "night");
                            }
                        }

                        // Icon set 1 uses the filled view with alternate drawables, and any other
                        // value uses the standard view. Exactly one of the two views is visible
                        // afterwards.
                        if (cityManager.getIconSet() != 1) {
                            updateViews.setViewVisibility(R.id.weather_icon, View.VISIBLE);
                            updateViews.setViewVisibility(R.id.weather_icon_fill, View.GONE);
                            updateViews.setImageViewResource(R.id.weather_icon, iconHelper.getIconResource(icon));
                        } else {
                            updateViews.setViewVisibility(R.id.weather_icon, View.GONE);
                            updateViews.setViewVisibility(R.id.weather_icon_fill, View.VISIBLE);
                            updateViews.setImageViewResource(R.id.weather_icon_fill, iconHelper.getAlternateIconResource(icon));
                        }

                        // The unit-dependent degree suffix. It is appended here and passed into
                        // the daily and hourly strips, so all temperatures share it.
                        String degree = resourceHelper.getLocalizedString(2130903057, 2130903058, String.valueOf(cityManager.getTemperatureUnit()));

                        String temperature = SettingsStore.formatTemperature(SettingsStore.getInstance().cityWeathers.get(startIndex).getCurrentWeather().getTemperature(), cityManager.getTemperatureUnit()) + degree;
                        updateViews.setTextViewText(R.id.weather_temperature, temperature);
                        updateViews.setTextViewText(R.id.current_temperature, temperature);

                        // Forecast type 2 draws the moon strip, 1 the hourly strip, and anything
                        // else the daily strip. All three write the same five slots and their
                        // shadow twins.
                        switch (cityManager.getWidgetForecastType()) {
                            case 2:
                                updateCompactLayout(context, updateViews, startIndex, timeZone);
                                break;
                            case 1:
                                updateHourlyLayout(startIndex, context, updateViews, degree, timeZone);
                                break;
                            default:
                                updateDailyLayout(startIndex, context, updateViews, degree, timeZone);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // A failure at any step leaves this widget's remaining data views as they
                    // were. The click intents and push below still run.
                    Log.e("devex_Widget_Update", "", e);
                }
            }
            try {
                mainIntent = new Intent();
                mainIntent.setPackage("com.drabeto.weatheradvanced");
                mainIntent.setClass(context, Splash.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The page shown for this widget, or the previous widget's page (0 for the first)
                // when its state was not resolved.
                mainIntent.putExtra("PageIndex", startIndex);
                // Using the widget id as request code gives each widget its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so PageIndex follows
                // the current page. FLAG_IMMUTABLE stops the sender from filling in the intent.
                pendingIntent = PendingIntent.getActivity(context, appWidgetId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Tapping the background opens the app on this widget's page.
                updateViews.setOnClickPendingIntent(R.id.weather_background, pendingIntent);

                Intent rotateIntent = new Intent();
                rotateIntent.setPackage("com.drabeto.weatheradvanced");
                rotateIntent.setClass(context, Widget4x1.class);
                rotateIntent.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
                rotateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The same per-widget request code scheme applies, and the broadcast comes back to
                // onReceive's rotate branch carrying this widget's id.
                PendingIntent rotatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // With exactly one city there is nothing to cycle, so the name opens the app like
                // the background does. With zero or several cities it sends the rotate broadcast.
                if (SettingsStore.getInstance().cityWeathers.size() == 1) {
                    updateViews.setOnClickPendingIntent(R.id.weather_city_name, pendingIntent);
                } else {
                    updateViews.setOnClickPendingIntent(R.id.weather_city_name, rotatePendingIntent);
                }
            } catch (Exception ex) {
                Log.e("devex_Widget_Update", "", ex);
            }

            // Pushed for every id, even after a data failure, so the click targets are refreshed
            // in any case.
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }

    }

    /**
     * Fills the five slots with weekday and moon data for the dates of the first five daily
     * entries; the weather values of those days are not read. All five calendars are built before
     * any view is set, so with fewer than five daily entries the lookup throws, the empty catch
     * swallows it, and this strip keeps its earlier content.
     */
    public final void updateCompactLayout(Context context, RemoteViews updateViews,
                                          int startIndex, TimeZone timeZone) {
        // An empty daily list leaves the strip untouched.
        if (SettingsStore.getInstance().cityWeathers.get(startIndex).getDailyWeather().getData().size() > 0) {
            List<DayWeather> dailyForecastList = SettingsStore.getInstance().cityWeathers.get(startIndex).getDailyWeather().getData();

            try {
                Calendar calendar0 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(0).getTime(), timeZone);
                Locale locale0 = Locale.getDefault();
                Calendar calendar1 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(1).getTime(), timeZone);
                Locale locale1 = Locale.getDefault();
                Calendar calendar2 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(2).getTime(), timeZone);
                Locale locale2 = Locale.getDefault();
                Calendar calendar3 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(3).getTime(), timeZone);
                Locale locale3 = Locale.getDefault();
                Calendar calendar4 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(4).getTime(), timeZone);
                Locale locale4 = Locale.getDefault();

                // Short weekday name in the default locale, upper-cased in that locale, e.g. "MON"
                // in English.
                String textDay0 = calendar0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale0).toUpperCase();
                String textDay1 = calendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale1).toUpperCase();
                String textDay2 = calendar2.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale2).toUpperCase();
                String textDay3 = calendar3.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale3).toUpperCase();
                String textDay4 = calendar4.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale4).toUpperCase();

                updateViews.setTextViewText(R.id.current_day, textDay0);
                updateViews.setTextViewText(R.id.tomorrow_day, textDay1);
                updateViews.setTextViewText(R.id.day2_day, textDay2);
                updateViews.setTextViewText(R.id.day3_day, textDay3);
                updateViews.setTextViewText(R.id.day4_day, textDay4);
                // The shadow twins receive the same weekday labels, in the same order as the
                // primary slots.
                updateViews.setTextViewText(R.id.mark_day, textDay0);
                updateViews.setTextViewText(R.id.mark_day2, textDay1);
                updateViews.setTextViewText(R.id.mark_day3, textDay2);
                updateViews.setTextViewText(R.id.mark_day4, textDay3);
                updateViews.setTextViewText(R.id.mark_day5, textDay4);


                // A SettingsStore built from a date supplies that date's moon-phase icon and
                // illumination. The illumination fills the slot's lower text with a percent sign,
                // e.g. 45 becomes "45%".
                SettingsStore dataNow0 = new SettingsStore(context.getApplicationContext(), calendar0);
                int text0 = dataNow0.getMoonPhaseIcon();
                String probability0 = dataNow0.getIllumination() + "%";
                updateViews.setTextViewText(R.id.current_low, probability0);
                updateViews.setTextViewText(R.id.mark_low, probability0);
                // The moon strip always uses the filled icon view, whatever the icon set, with
                // 12dp of padding on each side converted to device pixels.
                updateViews.setViewVisibility(R.id.current_icon_fill, View.VISIBLE);
                updateViews.setViewVisibility(R.id.current_icon, View.GONE);
                updateViews.setImageViewResource(R.id.current_icon_fill, text0);
                updateViews.setViewPadding(R.id.current_icon_fill,
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12));


                SettingsStore dataNow1 = new SettingsStore(context.getApplicationContext(), calendar1);
                int text1 = dataNow1.getMoonPhaseIcon();
                String probability1 = dataNow1.getIllumination() + "%";
                updateViews.setTextViewText(R.id.tomorrow_low, probability1);
                updateViews.setTextViewText(R.id.mark_low2, probability1);
                updateViews.setViewVisibility(R.id.tomorrow_icon_fill, View.VISIBLE);
                updateViews.setViewVisibility(R.id.tomorrow_icon, View.GONE);
                updateViews.setImageViewResource(R.id.tomorrow_icon_fill, text1);
                updateViews.setViewPadding(R.id.tomorrow_icon_fill,
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12));


                SettingsStore dataNow2 = new SettingsStore(context.getApplicationContext(), calendar2);
                int text2 = dataNow2.getMoonPhaseIcon();
                String probability2 = dataNow2.getIllumination() + "%";
                updateViews.setTextViewText(R.id.day2_low, probability2);
                updateViews.setTextViewText(R.id.mark_low3, probability2);
                updateViews.setViewVisibility(R.id.day2_icon_fill, View.VISIBLE);
                updateViews.setViewVisibility(R.id.day2_icon, View.GONE);
                updateViews.setImageViewResource(R.id.day2_icon_fill, text2);
                updateViews.setViewPadding(R.id.day2_icon_fill,
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12));


                SettingsStore dataNow3 = new SettingsStore(context.getApplicationContext(), calendar3);
                int text3 = dataNow3.getMoonPhaseIcon();
                String probability3 = dataNow3.getIllumination() + "%";
                updateViews.setTextViewText(R.id.day3_low, probability3);
                updateViews.setTextViewText(R.id.mark_low4, probability3);
                updateViews.setViewVisibility(R.id.day3_icon_fill, View.VISIBLE);
                updateViews.setViewVisibility(R.id.day3_icon, View.GONE);
                updateViews.setImageViewResource(R.id.day3_icon_fill, text3);
                updateViews.setViewPadding(R.id.day3_icon_fill,
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12));

                SettingsStore dataNow4 = new SettingsStore(context.getApplicationContext(), calendar4);
                int text4 = dataNow4.getMoonPhaseIcon();
                String probability4 = dataNow4.getIllumination() + "%";
                updateViews.setTextViewText(R.id.day4_low, probability4);
                updateViews.setTextViewText(R.id.mark_low5, probability4);
                updateViews.setViewVisibility(R.id.day4_icon_fill, View.VISIBLE);
                updateViews.setViewVisibility(R.id.day4_icon, View.GONE);
                updateViews.setImageViewResource(R.id.day4_icon_fill, text4);
                updateViews.setViewPadding(R.id.day4_icon_fill,
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12),
                        WeatherUtils.dpToPx(12));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the five slots from the first five daily entries with weekday, day temperature and
     * icon. Nested try blocks split the work into stages, so a failure in day names still lets
     * temperatures run, and a failure there still lets icons resolve. With only 3 entries, three
     * names and temperatures are set, lowIcon3 and lowIcon4 stay 0, and all five icon views are
     * still set.
     */
    public final void updateDailyLayout(int startIndex, Context context, RemoteViews updateViews, String degree, TimeZone timeZone) {

        if (SettingsStore.getInstance().cityWeathers.get(startIndex).getDailyWeather().getData().size() > 0) {
            List<DayWeather> dailyForecastList = SettingsStore.getInstance().cityWeathers.get(startIndex).getDailyWeather().getData();

            // Starting at 0 gives slots whose icon lookup failed a value to pass to the image
            // views below.
            int lowIcon0 = 0, lowIcon1 = 0, lowIcon2 = 0, lowIcon3 = 0, lowIcon4 = 0;
            String textDay0, textDegr0;
            String textDay1, textDegr1;
            String textDay2, textDegr2;
            String textDay3, textDegr3;
            String textDay4, textDegr4;

            try {
                try {
                    try {
                        try {
                            // Each day's weekday comes from timeHelper's calendar for that entry's
                            // time in the chosen zone, so the city zone can move a day's label.
                            textDay0 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(0).getTime(), timeZone)
                                    .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
                            updateViews.setTextViewText(R.id.current_day, textDay0);
                            textDay1 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(1).getTime(), timeZone)
                                    .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
                            updateViews.setTextViewText(R.id.tomorrow_day, textDay1);
                            textDay2 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(2).getTime(), timeZone)
                                    .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
                            updateViews.setTextViewText(R.id.day2_day, textDay2);
                            textDay3 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(3).getTime(), timeZone)
                                    .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
                            updateViews.setTextViewText(R.id.day3_day, textDay3);
                            textDay4 = timeHelper.getCalendar(context.getApplicationContext(), dailyForecastList.get(4).getTime(), timeZone)
                                    .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
                            updateViews.setTextViewText(R.id.day4_day, textDay4);
                            updateViews.setTextViewText(R.id.mark_day, textDay0);
                            updateViews.setTextViewText(R.id.mark_day2, textDay1);
                            updateViews.setTextViewText(R.id.mark_day3, textDay2);
                            updateViews.setTextViewText(R.id.mark_day4, textDay3);
                            updateViews.setTextViewText(R.id.mark_day5, textDay4);
                        } catch (Exception e) {
                        }

                        // formatDayTemperature gets the whole day entry and the suffix, and its
                        // result is what the lower text of each slot shows.
                        textDegr0 = SettingsStore.formatDayTemperature(dailyForecastList.get(0), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.current_low, textDegr0);
                        textDegr1 = SettingsStore.formatDayTemperature(dailyForecastList.get(1), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.tomorrow_low, textDegr1);
                        textDegr2 = SettingsStore.formatDayTemperature(dailyForecastList.get(2), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.day2_low, textDegr2);
                        textDegr3 = SettingsStore.formatDayTemperature(dailyForecastList.get(3), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.day3_low, textDegr3);
                        textDegr4 = SettingsStore.formatDayTemperature(dailyForecastList.get(4), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.day4_low, textDegr4);

                        // The same strings are built again for the shadow twins. Both groups read
                        // the same entries and unit.
                        textDegr0 = SettingsStore.formatDayTemperature(dailyForecastList.get(0), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.mark_low, textDegr0);
                        textDegr1 = SettingsStore.formatDayTemperature(dailyForecastList.get(1), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.mark_low2, textDegr1);
                        textDegr2 = SettingsStore.formatDayTemperature(dailyForecastList.get(2), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.mark_low3, textDegr2);
                        textDegr3 = SettingsStore.formatDayTemperature(dailyForecastList.get(3), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.mark_low4, textDegr3);
                        textDegr4 = SettingsStore.formatDayTemperature(dailyForecastList.get(4), cityManager.getTemperatureUnit(), degree);
                        updateViews.setTextViewText(R.id.mark_low5, textDegr4);
                    } catch (Exception e) {
                    }

                    // Each slot checks the icon set again. The choice here has to match the
                    // visibility branch below, or an icon would be placed into the hidden view.
                    if (cityManager.getIconSet() == 1) {
                        lowIcon0 = iconHelper.getAlternateIconResource(dailyForecastList.get(0).getIcon());
                    } else {
                        lowIcon0 = iconHelper.getIconResource(dailyForecastList.get(0).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon1 = iconHelper.getAlternateIconResource(dailyForecastList.get(1).getIcon());
                    } else {
                        lowIcon1 = iconHelper.getIconResource(dailyForecastList.get(1).getIcon());
                    }


                    if (cityManager.getIconSet() == 1) {
                        lowIcon2 = iconHelper.getAlternateIconResource(dailyForecastList.get(2).getIcon());
                    } else {
                        lowIcon2 = iconHelper.getIconResource(dailyForecastList.get(2).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon3 = iconHelper.getAlternateIconResource(dailyForecastList.get(3).getIcon());
                    } else {
                        lowIcon3 = iconHelper.getIconResource(dailyForecastList.get(3).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon4 = iconHelper.getAlternateIconResource(dailyForecastList.get(4).getIcon());
                    } else {
                        lowIcon4 = iconHelper.getIconResource(dailyForecastList.get(4).getIcon());
                    }
                } catch (Exception e) {
                }


                // Shows only the view family that matches the icon set and hides the other, for
                // all five slots, so changing the set doesn't leave both families drawn.
                if (cityManager.getIconSet() == 1) {
                    updateViews.setViewVisibility(R.id.current_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.current_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.day2_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day2_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.day3_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day3_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.day4_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day4_icon, View.GONE);
                    updateViews.setImageViewResource(R.id.current_icon_fill, lowIcon0);
                    updateViews.setImageViewResource(R.id.tomorrow_icon_fill, lowIcon1);
                    updateViews.setImageViewResource(R.id.day2_icon_fill, lowIcon2);
                    updateViews.setImageViewResource(R.id.day3_icon_fill, lowIcon3);
                    updateViews.setImageViewResource(R.id.day4_icon_fill, lowIcon4);
                } else {
                    updateViews.setViewVisibility(R.id.current_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.current_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.day2_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day2_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.day3_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day3_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.day4_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day4_icon_fill, View.GONE);
                    updateViews.setImageViewResource(R.id.current_icon, lowIcon0);
                    updateViews.setImageViewResource(R.id.tomorrow_icon, lowIcon1);
                    updateViews.setImageViewResource(R.id.day2_icon, lowIcon2);
                    updateViews.setImageViewResource(R.id.day3_icon, lowIcon3);
                    updateViews.setImageViewResource(R.id.day4_icon, lowIcon4);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the same five slots from hourly entries. Slot 0 is the first entry and slots 1–4 are
     * entries chosen by the interval setting. It uses the same staged try blocks as the daily
     * strip, so a short list affects only the slots it can't reach.
     */
    public final void updateHourlyLayout(int startIndex, Context context, RemoteViews updateViews,
                                         String degree, TimeZone timeZone) {

        if (SettingsStore.getInstance().cityWeathers.get(startIndex).getHourlyWeather().getHours().size() > 0) {

            List<HourWeather> hourlyForecastList = SettingsStore.getInstance().cityWeathers.get(startIndex).getHourlyWeather().getHours();

            String textDay0;
            String textDay1;
            String textDay2;
            String textDay3;
            String textDay4;

            int lowIcon0 = 0, lowIcon1 = 0, lowIcon2 = 0, lowIcon3 = 0, lowIcon4 = 0;
            // These starting values are overwritten by every branch of the switch below.
            int hourDisplay1 = 6, hourDisplay2 = 12, hourDisplay3 = 18, hourDisplay4 = 24;
            int intervalInt = cityManager.getHourlyInterval();
            // Interval 3 picks entries 3, 6, 9, 12, interval 6 picks 6, 12, 18, 24, and any other
            // value picks 1, 2, 3, 4. The list needs more entries than the largest index, e.g. 25
            // for interval 6, or each stage stops at the first slot it can't reach.
            switch (intervalInt) {
                case 3:
                    hourDisplay1 = 3;
                    hourDisplay2 = 6;
                    hourDisplay3 = 9;
                    hourDisplay4 = 12;
                    break;
                case 6:
                    hourDisplay1 = 6;
                    hourDisplay2 = 12;
                    hourDisplay3 = 18;
                    hourDisplay4 = 24;
                    break;
                default:
                    hourDisplay1 = 1;
                    hourDisplay2 = 2;
                    hourDisplay3 = 3;
                    hourDisplay4 = 4;
                    break;
            }

            try {
                try {
                    try {
                        try {
                            // Entry times are in seconds, and the long literal makes the product a
                            // long in milliseconds even if getTime returns an int.
                            textDay0 = new TimeFormatter(context.getApplicationContext(), hourlyForecastList.get(0).getTime() * 1000L, timeZone).formatTime();
                            updateViews.setTextViewText(R.id.current_day, textDay0);
                            textDay1 = new TimeFormatter(context.getApplicationContext(), hourlyForecastList.get(hourDisplay1).getTime() * 1000L, timeZone).formatTime();
                            updateViews.setTextViewText(R.id.tomorrow_day, textDay1);
                            textDay2 = new TimeFormatter(context.getApplicationContext(), hourlyForecastList.get(hourDisplay2).getTime() * 1000L, timeZone).formatTime();
                            updateViews.setTextViewText(R.id.day2_day, textDay2);
                            textDay3 = new TimeFormatter(context.getApplicationContext(), hourlyForecastList.get(hourDisplay3).getTime() * 1000L, timeZone).formatTime();
                            updateViews.setTextViewText(R.id.day3_day, textDay3);
                            textDay4 = new TimeFormatter(context.getApplicationContext(), hourlyForecastList.get(hourDisplay4).getTime() * 1000L, timeZone).formatTime();
                            updateViews.setTextViewText(R.id.day4_day, textDay4);

                            updateViews.setTextViewText(R.id.mark_day, textDay0);
                            updateViews.setTextViewText(R.id.mark_day2, textDay1);
                            updateViews.setTextViewText(R.id.mark_day3, textDay2);
                            updateViews.setTextViewText(R.id.mark_day4, textDay3);
                            updateViews.setTextViewText(R.id.mark_day5, textDay4);
                        } catch (Exception e) {
                        }

                        // Hourly temperatures use the same formatter and suffix as the current
                        // temperature.
                        textDay0 = SettingsStore.formatTemperature(hourlyForecastList.get(0).getTemperature(), cityManager.getTemperatureUnit()) + degree;
                        updateViews.setTextViewText(R.id.current_low, textDay0);
                        updateViews.setTextViewText(R.id.tomorrow_low, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay1).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.day2_low, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay2).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.day3_low, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay3).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.day4_low, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay4).getTemperature(), cityManager.getTemperatureUnit()) + degree);

                        updateViews.setTextViewText(R.id.mark_low, SettingsStore.formatTemperature(hourlyForecastList.get(0).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.mark_low2, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay1).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.mark_low3, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay2).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.mark_low4, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay3).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                        updateViews.setTextViewText(R.id.mark_low5, SettingsStore.formatTemperature(hourlyForecastList.get(hourDisplay4).getTemperature(), cityManager.getTemperatureUnit()) + degree);
                    } catch (Exception e) {
                    }

                    // Same per-slot icon choice as the daily strip, read from the chosen hourly
                    // entries.
                    if (cityManager.getIconSet() == 1) {
                        lowIcon0 = iconHelper.getAlternateIconResource(hourlyForecastList.get(0).getIcon());
                    } else {
                        lowIcon0 = iconHelper.getIconResource(hourlyForecastList.get(0).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon1 = iconHelper.getAlternateIconResource(hourlyForecastList.get(hourDisplay1).getIcon());
                    } else {
                        lowIcon1 = iconHelper.getIconResource(hourlyForecastList.get(hourDisplay1).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon2 = iconHelper.getAlternateIconResource(hourlyForecastList.get(hourDisplay2).getIcon());
                    } else {
                        lowIcon2 = iconHelper.getIconResource(hourlyForecastList.get(hourDisplay2).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon3 = iconHelper.getAlternateIconResource(hourlyForecastList.get(hourDisplay3).getIcon());
                    } else {
                        lowIcon3 = iconHelper.getIconResource(hourlyForecastList.get(hourDisplay3).getIcon());
                    }

                    if (cityManager.getIconSet() == 1) {
                        lowIcon4 = iconHelper.getAlternateIconResource(hourlyForecastList.get(hourDisplay4).getIcon());
                    } else {
                        lowIcon4 = iconHelper.getIconResource(hourlyForecastList.get(hourDisplay4).getIcon());
                    }
                } catch (Exception e) {
                }

                // Same visibility rule as the daily strip: one icon family visible, the other
                // hidden, in every slot.
                if (cityManager.getIconSet() == 1) {
                    updateViews.setViewVisibility(R.id.current_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.current_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.day2_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day2_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.day3_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day3_icon, View.GONE);
                    updateViews.setViewVisibility(R.id.day4_icon_fill, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day4_icon, View.GONE);
                    updateViews.setImageViewResource(R.id.current_icon_fill, lowIcon0);
                    updateViews.setImageViewResource(R.id.tomorrow_icon_fill, lowIcon1);
                    updateViews.setImageViewResource(R.id.day2_icon_fill, lowIcon2);
                    updateViews.setImageViewResource(R.id.day3_icon_fill, lowIcon3);
                    updateViews.setImageViewResource(R.id.day4_icon_fill, lowIcon4);
                } else {
                    updateViews.setViewVisibility(R.id.current_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.current_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.tomorrow_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.day2_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day2_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.day3_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day3_icon_fill, View.GONE);
                    updateViews.setViewVisibility(R.id.day4_icon, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.day4_icon_fill, View.GONE);
                    updateViews.setImageViewResource(R.id.current_icon, lowIcon0);
                    updateViews.setImageViewResource(R.id.tomorrow_icon, lowIcon1);
                    updateViews.setImageViewResource(R.id.day2_icon, lowIcon2);
                    updateViews.setImageViewResource(R.id.day3_icon, lowIcon3);
                    updateViews.setImageViewResource(R.id.day4_icon, lowIcon4);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the cached widget entries with the list the model delivers. The cast requires
     * widgetEntries to be an ArrayList, and trimToSize frees the old capacity. Entries are added
     * in the given order, and findWidgetState's binary search relies on that order matching
     * SortComparator(4).
     */
    @Override
    public final void onResult(List cities) {

        SettingsStore.getInstance().widgetEntries.clear();
        ((ArrayList<?>) SettingsStore.getInstance().widgetEntries).trimToSize();
        SettingsStore.getInstance().widgetEntries.addAll(cities);

        // Posted only after the list is refilled, so the task runs against the new entries.
        handler.post(new TaskRunner(this, 15));
    }

    /**
     * Finds a widget's stored entry with a binary search, using a probe entry that carries only
     * the widget id. On a miss it asks the model to load a location for the probe and returns the
     * probe at page 0. The probe is not inserted into widgetEntries, so changes made to it reach
     * storage only through the model.
     */
    public final CityEntry findWidgetState(int appWidgetId) {

        try {
            CityEntry tempData = new CityEntry(0);
            tempData.setWidgetId(appWidgetId);

            // binarySearch gives a defined answer only when widgetEntries is sorted by this same
            // comparator. A miss returns a negative insertion point, which fails the test below.
            int index = Collections.binarySearch(SettingsStore.getInstance().widgetEntries, tempData, new SortComparator(4));
            if (index >= 0 && index < SettingsStore.getInstance().widgetEntries.size()) {
                return SettingsStore.getInstance().widgetEntries.get(index);
            }

            // no entry for this widget yet: start at the first city
            tempData.setPageIndex(0);
            // The load is asynchronous, and the probe is returned before it completes.
            viewModel.loadLocationAsync(tempData);

            return tempData;
        } catch (Exception ex) {
            Log.e("devex_Widget_Update", "", ex);
            // Null tells callers to skip this widget, and both onReceive and updateWidgets check
            // for it.
            return null;
        }
    }

    /**
     * Creates each helper only when its field is null, so repeated calls keep the first instances,
     * including the first context. The integer arguments select behaviour inside those helpers and
     * are passed on unchanged.
     */
    public final void initDependencies(Context context) {

        if(cityManager == null) {
            cityManager = new SettingsStore(context, 9);
        }

        if(loader == null) {
            loader = new BitmapHelper(11);
        }

        if(timeHelper == null) {
            timeHelper = new CalendarHelper(context, 1);
        }

        if(iconHelper == null) {
            iconHelper = new SettingsStore(context, 11);
        }

        if (resourceHelper == null) {
            resourceHelper = new ResourceHelper(context);
        }

        if (appContext == null) {
            // The context kept here is reused by every later TimeFormatter call that reads
            // appContext.
            appContext = context;
        }

        if (handler == null) {
            // Handler() binds to the calling thread's Looper and throws if that thread has none.
            // The first caller must be such a thread, as onReceive on the main thread is.
            handler = new Handler();
        }
    }

    /**
     * Invoked through ResultCallback. It clears the model's cache, as the rotate branch does after
     * saving. viewModel must already be set.
     */
    @Override
    public final void onWriteComplete() {
        viewModel.clearCacheAsync();
    }
}
