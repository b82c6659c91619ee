/*
 * Renders a 4x2 home-screen widget that combines a clock, the current weather for one saved city
 * and up to two calendar events from the coming week. Broadcasts reach onReceive, which sets up
 * helpers lazily through initFields and posts Widget4x2CalUpdater runnables on a Handler; onUpdate
 * and option changes call updateWidgets directly. updateWidgets builds one RemoteViews and handles
 * each widget id in turn. For each id it finds the widget's CityEntry in the shared SettingsStore
 * widgetEntries list to pick a city page, then fills text, icons and bitmaps, attaches click
 * intents and pushes the views to AppWidgetManager. The view model returns saved widget entries
 * through onResult, which refills the shared list, and the bitmaps drawn during a pass are kept in
 * fields and recycled after every id has been pushed.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import app.runnables.TaskRunner;

import app.store.BitmapHelper;

import app.forecast.db.CurrentWeather;
import app.forecast.db.DayWeather;
import app.forecast.db.CityWeather;

import R.ResourceHelper;

import comparators.SortComparator;

import app.text.TextJoiner;

import app.weather.ui.Widget4x2CalUpdater;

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
import android.widget.RemoteViews;

import androidx.lifecycle.ViewModelProvider;

import weather.CalendarHelper;
import weather.RefreshViewModel;
import weather.ResultCallback;
import weather.TimeFormatter;
import weather.TypefaceCache;
import weather.WeatherUtils;

import calendar.CalendarEvent;
import app.widget.CityEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the provider and as the view model's ResultCallback, so data written or loaded by
 * RefreshViewModel comes back here through onResult and onWriteComplete.
 */
public class Widget4x2Cal extends AppWidgetProvider implements ResultCallback {
   public static final int DEFAULT_PAGE_INDEX;
   public SettingsStore settings;
   public Handler handler;
   public RefreshViewModel viewModel;
   /**
    * Created with argument 0 in initFields and used only to query calendar events for the coming
    * week.
    */
   public CalendarHelper calendarProvider;
   public Context appContext;
   /**
    * Created with argument 1 in initFields and used only to format event begin and end times.
    */
   public CalendarHelper dayNightChecker;
   /**
    * A second SettingsStore, created with argument 11, used here for icon lookups and for percent,
    * pressure and wind speed formatting rather than for reading settings.
    */
   public SettingsStore valueFormatter;
   public ResourceHelper stringFormatter;
   public BitmapHelper bitmapRenderer;
   /**
    * Bitmaps from the latest render pass are held in these fields so that recycleBitmaps can
    * release them once all widget ids have been updated.
    */
   public Bitmap windArrowBitmap;
   /**
    * Tinted copy of windArrowBitmap, set only when the widget text color is not -1.
    */
   public Bitmap scaledArrowBitmap;
   /**
    * Holds the rendered clock time image from drawClockBitmaps.
    */
   public Bitmap mainTempBitmap;
   /**
    * Holds the rendered date text, with the week number appended when enabled, from
    * drawClockBitmaps.
    */
   public Bitmap cityNameBitmap;
   /**
    * Holds the rendered AM/PM marker image from drawClockBitmaps.
    */
   public Bitmap dateBitmap;

   static {
      DEFAULT_PAGE_INDEX = 0;
   }

   /**
    * Each text value is written into two views. tintSecondaryTexts colors the first view of each
    * pair with the widget text color, and this method colors the second view. updateWidgets passes
    * the shadow color here, or 0 when shadows are off, and 0 is fully transparent in Android's
    * ARGB ints.
    */
   public static void tintPrimaryTexts(RemoteViews views, int color) {
      views.setTextColor(2131297121, color);
      views.setTextColor(2131297118, color);
      views.setTextColor(2131297127, color);
      views.setTextColor(2131297130, color);
      views.setTextColor(2131297099, color);
      views.setTextColor(2131297057, color);
      views.setTextColor(2131297148, color);
      views.setTextColor(2131297084, color);
      views.setTextColor(2131297087, color);
      views.setTextColor(2131297083, color);
      views.setTextColor(2131297093, color);
      views.setTextColor(2131297096, color);
      views.setTextColor(2131297092, color);
   }

   /**
    * Applies the widget text color to the city name view and to the first view of each duplicated
    * text pair filled in updateWidgets.
    */
   public static void tintSecondaryTexts(RemoteViews views, int color) {
      views.setTextColor(2131297054, color);
      views.setTextColor(2131297119, color);
      views.setTextColor(2131297116, color);
      views.setTextColor(2131297125, color);
      views.setTextColor(2131297128, color);
      views.setTextColor(2131297097, color);
      views.setTextColor(2131297055, color);
      views.setTextColor(2131297142, color);
      views.setTextColor(2131297079, color);
      views.setTextColor(2131297085, color);
      views.setTextColor(2131297081, color);
      views.setTextColor(2131297088, color);
      views.setTextColor(2131297094, color);
      views.setTextColor(2131297090, color);
   }

   /**
    * Called back by the view model after a write; the rotate-city branch in onReceive also calls
    * clearCacheAsync right after saveLocationAsync.
    */
   @Override
   public final void onWriteComplete() {
      this.viewModel.clearCacheAsync();
   }

   /**
    * Redraws every instance of this provider. With no placed widgets it returns before
    * updateWidgets, so initFields and all rendering are skipped. Any exception is logged and
    * swallowed, so a failing pass leaves the previous widget contents on screen.
    */
   public final void updateAllWidgets(Context context) {
      try {
         ComponentName componentName = new ComponentName(context, Widget4x2Cal.class);
         AppWidgetManager manager = AppWidgetManager.getInstance(context);
         int[] appWidgetIds = manager.getAppWidgetIds(componentName);
         if (appWidgetIds.length == 0) {
            return;
         }

         this.updateWidgets(context, manager, appWidgetIds);
      } catch (Exception exception) {
         Log.e("wx_Update_widget", exception.getMessage(), exception);
      }
   }

   /**
    * Repeated calls do no extra work, because a field that is null or already recycled is skipped.
    * The whole body is in a try block, so a failure while recycling is only logged.
    */
   public final void recycleBitmaps() {
      try {
         if (this.windArrowBitmap != null && !this.windArrowBitmap.isRecycled()) {
            this.windArrowBitmap.recycle();
         }

         if (this.scaledArrowBitmap != null && !this.scaledArrowBitmap.isRecycled()) {
            this.scaledArrowBitmap.recycle();
         }

         if (this.mainTempBitmap != null && !this.mainTempBitmap.isRecycled()) {
            this.mainTempBitmap.recycle();
         }

         if (this.cityNameBitmap != null && !this.cityNameBitmap.isRecycled()) {
            this.cityNameBitmap.recycle();
         }

         if (this.dateBitmap != null && !this.dateBitmap.isRecycled()) {
            this.dateBitmap.recycle();
         }

         // Only a request to the runtime; collection is not guaranteed to happen.
         System.gc();
      } catch (Exception exception) {
         Log.e("wx_Widget_Clear", "", exception);
      }
   }

   /**
    * Refills the shared widgetEntries list in place (clear, trim, addAll), so every holder of that
    * same list object sees the new entries. findOrCreateWidgetState binary-searches this list, so
    * the entries must already be ordered as SortComparator(4) expects; they are added here in the
    * order received and are not sorted.
    */
   @Override
   public final void onResult(List list) {
      ((ArrayList)SettingsStore.getInstance().widgetEntries).clear();
      ((ArrayList)SettingsStore.getInstance().widgetEntries).trimToSize();
      ((ArrayList)SettingsStore.getInstance().widgetEntries).addAll(list);
      // The follow-up work is posted to the handler rather than run inline, so it runs after this
      // callback returns, on the handler's thread.
      this.handler.post(new TaskRunner(this, 18));
   }

   /**
    * Calls initFields first because every helper used below may still be null when the method is
    * reached through onUpdate or onAppWidgetOptionsChanged. Each id runs its own try blocks, so
    * one failing widget does not stop the others from being pushed.
    */
   public final void updateWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds) {
      this.initFields(context.getApplicationContext());
      // One RemoteViews object is shared by all ids in this call. Values set for one widget stay
      // in place for the next unless they are overwritten, for example when an exception stops a
      // widget's fill partway.
      RemoteViews views = new RemoteViews(context.getPackageName(), 2131493040);
      // Mirrors the root layout for right-to-left default locales.
      views.setInt(2131296272, "setLayoutDirection", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
      // Background styles 0 to 5 each set a background and the visibility of three decor views.
      // Any other value falls through the switch and leaves the layout defaults. Style 4 uses the
      // user's chosen color instead of a drawable.
      int backgroundMode = this.settings.getWidgetBackgroundStyle();
      switch (backgroundMode) {
         case 0:
            views.setInt(2131296272, "setBackgroundResource", 2131231385);
            views.setViewVisibility(2131296914, 0);
            views.setViewVisibility(2131296916, 8);
            views.setViewVisibility(2131296917, 0);
            views.setInt(2131297123, "setBackgroundResource", 0);
            break;
         case 1:
            views.setInt(2131296272, "setBackgroundResource", 2131231385);
            views.setViewVisibility(2131296914, 4);
            views.setViewVisibility(2131296916, 8);
            views.setViewVisibility(2131296917, 8);
            views.setInt(2131297123, "setBackgroundResource", 0);
            break;
         case 2:
            views.setInt(2131296272, "setBackgroundResource", 2131231384);
            views.setViewVisibility(2131296914, 8);
            views.setViewVisibility(2131296916, 8);
            views.setViewVisibility(2131296917, 0);
            views.setInt(2131297123, "setBackgroundResource", 2131231040);
            break;
         case 3:
            views.setInt(2131296272, "setBackgroundResource", 2131231385);
            views.setViewVisibility(2131296914, 8);
            views.setViewVisibility(2131296916, 0);
            views.setViewVisibility(2131296917, 0);
            views.setInt(2131297123, "setBackgroundResource", 2131230882);
            break;
         case 4:
            views.setViewVisibility(2131296914, 4);
            views.setViewVisibility(2131296916, 8);
            views.setViewVisibility(2131296917, 8);
            views.setInt(2131297123, "setBackgroundResource", 0);
            views.setInt(2131296272, "setBackgroundColor", this.settings.getWidgetBackgroundColor());
            break;
         case 5:
            views.setInt(2131296272, "setBackgroundResource", 0);
            views.setViewVisibility(2131296914, 8);
            views.setViewVisibility(2131296916, 8);
            views.setViewVisibility(2131296917, 8);
            views.setInt(2131297123, "setBackgroundResource", 0);
      }

      // Auto-detects a clock app when either the stored package or the stored class is empty. It
      // takes columns 1 and 2 of the first row found and persists them, so later passes skip the
      // search. The same array variable is then reused for the calendar app lookup.
      String[][] clockAppsList;
      if (this.settings.getClockAppPackage().equals("") || this.settings.getClockAppClass().equals("")) {
         clockAppsList = WeatherUtils.findClockApp(context, this.settings);
         if (clockAppsList != null) {
            this.settings.setClockAppPackage(clockAppsList[0][1]);
            this.settings.setClockAppClass(clockAppsList[0][2]);
         }
      }

      if (this.settings.getCalendarAppPackage().equals("") || this.settings.getCalendarAppClass().equals("")) {
         clockAppsList = WeatherUtils.findCalendarApp(context, this.settings);
         if (clockAppsList != null) {
            this.settings.setCalendarAppPackage(clockAppsList[0][1]);
            this.settings.setCalendarAppClass(clockAppsList[0][2]);
         }
      }

      // Starts as the device time zone and is replaced by the city's zone only when the
      // city-time-zone setting is on.
      TimeZone cityTimezone = TimeZone.getDefault();
      // Declared outside the loop, so when a widget has no city data or its lookup fails, the
      // PageIndex extra below carries the previous widget's index, or 0 for the first widget.
      int currentCityIndex = 0;

      for (int widgetId : appWidgetIds) {
         // Weather and calendar content is filled only when at least one city is loaded. Otherwise
         // only the click intents further down are attached.
         if (((ArrayList)SettingsStore.getInstance().cityWeathers).size() > 0) {
            try {
               // A null result means the lookup threw, and the widget is then left without weather
               // content.
               CityEntry cityEntry = this.findOrCreateWidgetState(widgetId);
               if (cityEntry != null) {
                  currentCityIndex = cityEntry.getPageIndex();
                  // A stored page past the end of the city list falls back to the first city. For
                  // example, with 3 cities and a stored index of 3, city 0 is shown.
                  if (currentCityIndex >= ((ArrayList)SettingsStore.getInstance().cityWeathers).size()) {
                     currentCityIndex = 0;
                  }

                  views.setTextViewText(2131297054, this.settings.isShowFullCityName() ? ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getLocationAddress() : ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getLocationName());
                  if (this.settings.isUseCityTimeZone()) {
                     cityTimezone = TimeZone.getTimeZone(((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getTimezone());
                  }

                  // The clock is drawn in the zone of the selected city when that setting is on,
                  // so clock and weather agree.
                  this.drawClockBitmaps(context, views, cityTimezone);
                  String iconName = ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getIcon();
                  // Icon names are switched to the day or night variant by the city's current day
                  // state. For example, an icon containing "night" has "night" replaced by "day"
                  // while isActiveNow is true. A null icon is left as null.
                  boolean isDaytime = CalendarHelper.isActiveNow((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex), cityTimezone);
                  if (iconName != null) {
                     if (isDaytime) {
                        iconName = iconName.replace("night", "day");
                     } else {
                        iconName = iconName.replace("day", "night");
                     }
                  }

                  String weatherDescription = ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getSummary();
                  // Summaries fetched in another language are replaced by the local string for the icon
                  if (!WeatherUtils.getLanguageCode().equalsIgnoreCase(((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getServiceLang())) {
                     // The lookup uses the raw icon name, not the day/night-adjusted one, as its
                     // string resource name.
                     weatherDescription = this.stringFormatter.getStringByName(((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getIcon());
                  }

                  // Two copies of the description are written, one for each tint layer applied at
                  // the end.
                  views.setTextViewText(2131297055, weatherDescription);
                  views.setTextViewText(2131297057, weatherDescription);
                  // Icon set 1 uses the alternate icon resources and shows only the second image
                  // view; every other value shows the default set in the first.
                  if (this.settings.getIconSet() == 1) {
                     views.setImageViewResource(2131296658, this.valueFormatter.getAlternateIconResource(iconName));
                     views.setViewVisibility(2131296657, 8);
                     views.setViewVisibility(2131296658, 0);
                  } else {
                     views.setImageViewResource(2131296657, this.valueFormatter.getIconResource(iconName));
                     views.setViewVisibility(2131296657, 0);
                     views.setViewVisibility(2131296658, 8);
                  }

                  // The unit suffix is looked up through stringFormatter, keyed by the current
                  // temperature unit setting, and is appended to every temperature on the widget.
                  String temperatureUnit = this.stringFormatter.getLocalizedString(2130903057, 2130903058, String.valueOf(this.settings.getTemperatureUnit()));
                  StringBuilder temperatureText = new StringBuilder();
                  CurrentWeather currentWeather = ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather();
                  TimeZone timezone = cityTimezone;
                  double temperature = currentWeather.getTemperature();
                  int decimals = this.settings.getTemperatureUnit();
                  // The unit setting is passed to formatTemperature along with the raw value, so
                  // the number matches the unit suffix.
                  String temperatureValue = SettingsStore.formatTemperature(temperature, decimals);
                  temperatureText = temperatureText.append(temperatureValue).append(temperatureUnit);
                  temperatureValue = temperatureText.toString();
                  views.setTextViewText(2131297128, temperatureValue);
                  views.setTextViewText(2131297130, temperatureValue);
                  // The feels-like row reads "label: value" with the unit suffix appended. When
                  // the setting is off, only its container is hidden, and the text views keep
                  // whatever they last held.
                  if (this.settings.isShowFeelsLike()) {
                     temperatureText = new StringBuilder();
                     String apparentTempLabel = this.stringFormatter.getString2(2131886227);
                     temperatureText = temperatureText.append(apparentTempLabel).append(": ");
                     currentWeather = ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather();
                     double apparentTemp = currentWeather.getApparentTemperature();
                     decimals = this.settings.getTemperatureUnit();
                     String apparentTempValue = SettingsStore.formatTemperature(apparentTemp, decimals);
                     temperatureText = temperatureText.append(apparentTempValue).append(temperatureUnit);
                     String apparentTempText = temperatureText.toString();
                     views.setTextViewText(2131297097, apparentTempText);
                     views.setTextViewText(2131297099, apparentTempText);
                     views.setViewVisibility(2131297098, 0);
                  } else {
                     views.setViewVisibility(2131297098, 8);
                  }

                  String humidityText;
                  // Humidity is shown as "label: value", with the value formatted as a percent by
                  // valueFormatter.
                  if (this.settings.isShowHumidity()) {
                     temperatureText = new StringBuilder();
                     String humidityLabel = this.stringFormatter.getString2(2131886272);
                     temperatureText = temperatureText.append(humidityLabel).append(": ");
                     humidityText = this.valueFormatter.formatPercent(((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getHumidity());
                     String humidityDisplayText = temperatureText.append(humidityText).toString();
                     views.setTextViewText(2131297116, humidityDisplayText);
                     views.setTextViewText(2131297118, humidityDisplayText);
                     views.setViewVisibility(2131297117, 0);
                  } else {
                     views.setViewVisibility(2131297117, 8);
                  }

                  if (this.settings.isShowPressure()) {
                     // humidityText is reused here to hold the pressure unit setting, which
                     // formatPressure uses to convert and label the raw pressure.
                     humidityText = this.settings.getPressureUnit();
                     temperatureText = new StringBuilder();
                     String pressureLabel = this.stringFormatter.getString2(2131886431);
                     temperatureText.append(pressureLabel).append(": ");
                     String pressureValue = this.valueFormatter.formatPressure(humidityText, ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getPressure());
                     String pressureDisplayText = temperatureText.append(pressureValue).toString();
                     views.setTextViewText(2131297125, pressureDisplayText);
                     views.setTextViewText(2131297127, pressureDisplayText);
                     views.setViewVisibility(2131297126, 0);
                  } else {
                     views.setViewVisibility(2131297126, 8);
                  }

                  // The UV index is shown as a whole number after its label.
                  if (this.settings.isShowUvIndex()) {
                     temperatureText = new StringBuilder();
                     String uvIndexLabel = this.stringFormatter.getString2(2131886548);
                     temperatureText = temperatureText.append(uvIndexLabel).append(": ");
                     String uvIndexValue = WeatherUtils.formatInt(((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getUvIndex());
                     String uvIndexText = temperatureText.append(uvIndexValue).toString();
                     views.setTextViewText(2131297138, uvIndexText);
                     views.setTextViewText(2131297140, uvIndexText);
                     views.setViewVisibility(2131297139, 0);
                  } else {
                     views.setViewVisibility(2131297139, 8);
                  }

                  if (this.settings.isShowWind()) {
                     views.setViewVisibility(2131297147, 0);
                     views.setViewVisibility(2131297076, 0);
                     // humidityText now holds the wind speed unit, and the label and formatted
                     // speed become "label: speed".
                     humidityText = this.settings.getWindSpeedUnit();
                     temperatureText = new StringBuilder();
                     String visibilityLabel = this.stringFormatter.getString2(2131886581);
                     temperatureText = temperatureText.append(visibilityLabel).append(": ");
                     String visibilityValue = this.valueFormatter.formatWindSpeed(humidityText, ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getWindSpeed());
                     String visibilityText = temperatureText.append(visibilityValue).toString();
                     views.setTextViewText(2131297142, visibilityText);
                     views.setTextViewText(2131297148, visibilityText);
                     double originalVisibility = ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getWindSpeed();
                     // The wind arrow is drawn only when the wind speed is positive.
                     // Otherwise the arrow view is hidden.
                     if (originalVisibility > 0.0) {
                        views.setViewVisibility(2131297076, 0);
                        int windDirection = ((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getCurrentWeather().getWindBearing();
                        // The arrow is rebuilt on every pass from the current wind bearing; see
                        // createRotatedArrow for how the angle is derived.
                        this.windArrowBitmap = this.createRotatedArrow(windDirection);
                        int arrowColor = this.settings.getWidgetTextColor();
                        // -1 is opaque white as an ARGB int. For any other text color, the arrow
                        // is tinted and the view's alpha is taken from that color, so a
                        // half-transparent text color gives a half-transparent arrow.
                        if (arrowColor != -1) {
                           Bitmap sourceArrow = this.windArrowBitmap;
                           int tintColor = this.settings.getWidgetTextColor();
                           Bitmap tintedArrow = BitmapHelper.tintBitmap(sourceArrow, tintColor);
                           this.scaledArrowBitmap = tintedArrow;
                           views.setImageViewBitmap(2131297076, this.scaledArrowBitmap);
                           views.setInt(2131297076, "setAlpha", Color.alpha(this.settings.getWidgetTextColor()));
                           views.setImageViewBitmap(2131297076, this.scaledArrowBitmap);
                        } else {
                           views.setImageViewBitmap(2131297076, this.windArrowBitmap);
                           // The untinted arrow is shown fully opaque.
                           views.setInt(2131297076, "setAlpha", 255);
                        }
                     } else {
                        views.setViewVisibility(2131297076, 8);
                     }
                  } else {
                     views.setViewVisibility(2131297147, 8);
                     views.setViewVisibility(2131297076, 8);
                     // With wind hidden, one more view is hidden only when the last-update setting
                     // is also off.
                     boolean shouldShowWindIcon = this.settings.isShowLastUpdate();
                     if (!shouldShowWindIcon) {
                        views.setViewVisibility(2131296915, 8);
                     }
                  }

                  if (this.settings.isShowHighLow()) {
                     // High and low come from the first daily entry and read "high / low" followed
                     // by the unit suffix. When the daily list is empty, the row is neither filled
                     // nor hidden, so it keeps its earlier state.
                     if (((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getDailyWeather().getData().size() > 0) {
                        StringBuilder forecastText = new StringBuilder();
                        DayWeather dayWeather = (DayWeather)((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getDailyWeather().getData().get(0);
                        double temperatureHigh = dayWeather.getTemperatureHigh();
                        decimals = this.settings.getTemperatureUnit();
                        String formattedHigh = SettingsStore.formatTemperature(temperatureHigh, decimals);
                        forecastText = forecastText.append(formattedHigh).append(" / ");
                        dayWeather = (DayWeather)((CityWeather)((ArrayList)SettingsStore.getInstance().cityWeathers).get(currentCityIndex)).getDailyWeather().getData().get(0);
                        double temperatureLow = dayWeather.getTemperatureLow();
                        decimals = this.settings.getTemperatureUnit();
                        String formattedLow = SettingsStore.formatTemperature(temperatureLow, decimals);
                        forecastText = forecastText.append(formattedLow).append(temperatureUnit);
                        String forecastValue = forecastText.toString();
                        views.setTextViewText(2131297119, forecastValue);
                        views.setTextViewText(2131297121, forecastValue);
                        views.setViewVisibility(2131297120, 0);
                     }
                  } else {
                     views.setViewVisibility(2131297120, 8);
                  }

                  // Events of the coming seven days
                  ArrayList<CalendarEvent> events = this.calendarProvider.getCalendarEvents((new Date()).getTime(), (new Date()).getTime() + 604800000L);
                  if (events.size() > 0) {
                     String description = events.get(0).location;
                     // A missing location is shown as empty text so that the previous widget's
                     // location is not left behind.
                     if (description == null) {
                        description = "";
                     }

                     views.setTextViewText(2131297079, events.get(0).title);
                     views.setTextViewText(2131297084, events.get(0).title);
                     views.setTextViewText(2131297081, description);
                     views.setTextViewText(2131297083, description);
                     // allDay 0 selects the timed format; any other value is formatted as an
                     // all-day event.
                     if (events.get(0).allDay == 0) {
                        views.setTextViewText(2131297085, this.dayNightChecker.formatEventTime(events.get(0).begin, events.get(0).end, false));
                        views.setTextViewText(2131297087, this.dayNightChecker.formatEventTime(events.get(0).begin, events.get(0).end, false));
                     } else {
                        views.setTextViewText(2131297085, this.dayNightChecker.formatEventTime(events.get(0).begin, events.get(0).end, true));
                        views.setTextViewText(2131297087, this.dayNightChecker.formatEventTime(events.get(0).begin, events.get(0).end, true));
                     }

                     Intent calendarIntent = new Intent("android.intent.action.VIEW");
                     Uri eventsUri = CalendarContract.Events.CONTENT_URI;
                     Uri.Builder calendarUriBuilder = eventsUri.buildUpon();
                     // Appending the event id gives the Events content URI of that single event,
                     // which the VIEW intent opens.
                     ContentUris.appendId(calendarUriBuilder, events.get(0).id);
                     calendarIntent.setData(calendarUriBuilder.build());
                     // FLAG_ACTIVITY_NEW_TASK is required when an activity is
                     // started from a widget context that has no task.
                     calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     // Both events use request
                     // code 0 with different data URIs, so each event keeps its own PendingIntent.
                     PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                     // Tapping the first event row opens that event.
                     views.setOnClickPendingIntent(2131297077, pendingIntent);
                     if (events.size() > 1) {
                        String description2 = events.get(1).location;
                        if (description2 == null) {
                           description2 = "";
                        }

                        views.setTextViewText(2131297088, events.get(1).title);
                        views.setTextViewText(2131297093, events.get(1).title);
                        views.setTextViewText(2131297090, description2);
                        views.setTextViewText(2131297092, description2);
                        String eventTime;
                        if (events.get(1).allDay == 0) {
                           views.setTextViewText(2131297094, this.dayNightChecker.formatEventTime(events.get(1).begin, events.get(1).end, false));
                           eventTime = this.dayNightChecker.formatEventTime(events.get(1).begin, events.get(1).end, false);
                        } else {
                           views.setTextViewText(2131297094, this.dayNightChecker.formatEventTime(events.get(1).begin, events.get(1).end, true));
                           eventTime = this.dayNightChecker.formatEventTime(events.get(1).begin, events.get(1).end, true);
                        }

                        views.setTextViewText(2131297096, eventTime);
                        Intent secondEventIntent = new Intent("android.intent.action.VIEW");
                        Uri.Builder intentBuilder = eventsUri.buildUpon();
                        ContentUris.appendId(intentBuilder, events.get(1).id);
                        secondEventIntent.setData(intentBuilder.build());
                        secondEventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent futurePendingIntent = PendingIntent.getActivity(context, 0, secondEventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(2131297078, futurePendingIntent);
                     } else {
                        views.setTextViewText(2131297088, "");
                        views.setTextViewText(2131297093, "");
                        views.setTextViewText(2131297090, "");
                        views.setTextViewText(2131297092, "");
                        views.setTextViewText(2131297094, "");
                        views.setTextViewText(2131297096, "");
                        views.setOnClickPendingIntent(2131297078, null);
                        views.setOnClickPendingIntent(2131297123, null);
                     }
                  } else {
                     views.setTextViewText(2131297079, "");
                     views.setTextViewText(2131297084, "");
                     String noEventsText = this.stringFormatter.getString2(2131886400);
                     views.setTextViewText(2131297081, noEventsText);
                     views.setTextViewText(2131297083, noEventsText);
                     views.setTextViewText(2131297085, "");
                     views.setTextViewText(2131297087, "");
                     views.setTextViewText(2131297088, "");
                     views.setTextViewText(2131297093, "");
                     views.setTextViewText(2131297090, "");
                     views.setTextViewText(2131297092, "");
                     views.setTextViewText(2131297094, "");
                     views.setTextViewText(2131297096, "");
                     // Detection is repeated here in case the earlier attempt in this pass found
                     // nothing.
                     if (this.settings.getCalendarAppPackage().equals("") || this.settings.getCalendarAppClass().equals("")) {
                        String[][] calendarAppsList = WeatherUtils.findCalendarApp(context, this.settings);
                        if (calendarAppsList != null) {
                           this.settings.setCalendarAppPackage(calendarAppsList[0][1]);
                           this.settings.setCalendarAppClass(calendarAppsList[0][2]);
                        }
                     }

                     // Request code 101 and an identical intent are also used in drawClockBitmaps,
                     // so FLAG_UPDATE_CURRENT makes both places share one PendingIntent.
                     PendingIntent launchCalendarPendingIntent = PendingIntent.getActivity(context, 101, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.settings.getCalendarAppPackage(), this.settings.getCalendarAppClass())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                     views.setOnClickPendingIntent(2131297077, launchCalendarPendingIntent);
                     views.setOnClickPendingIntent(2131297078, launchCalendarPendingIntent);
                  }

                  // The text color goes to the visible copies. The shadow color goes to the
                  // duplicate copies, or 0 (transparent) when shadows are off, which hides them.
                  int secondaryTextColor = this.settings.getWidgetTextColor();
                  tintSecondaryTexts(views, secondaryTextColor);
                  int primaryTextColor = this.settings.isTextShadowEnabled() ? this.settings.getTextShadowColor() : 0;
                  tintPrimaryTexts(views, primaryTextColor);
                  cityTimezone = timezone;
               }
            } catch (Exception exception) {
               Log.e("wx_Widget_Update", "", exception);
            }
         }

         // These intents are attached for every widget, including when no city data is loaded, so
         // tapping still opens the app.
         try {
            Intent mainIntent = new Intent();
            mainIntent.setPackage("com.drabeto.weatheradvanced");
            mainIntent.setClass(context, Splash.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("PageIndex", currentCityIndex);
            // The widget id is used as the request code because extras are not compared when
            // PendingIntents are matched. Otherwise all widgets would share one intent and one
            // PageIndex.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, widgetId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(2131297122, mainPendingIntent);
            views.setOnClickPendingIntent(2131297123, mainPendingIntent);
            // This broadcast comes back to this provider's onReceive, which advances that widget's
            // stored city.
            Intent rotateIntent = new Intent();
            rotateIntent.setPackage("com.drabeto.weatheradvanced");
            rotateIntent.setClass(context, Widget4x2Cal.class);
            rotateIntent.setAction("com.drabeto.weatheradvanced.ROTATE_CITY");
            rotateIntent.putExtra("appWidgetId", widgetId);
            PendingIntent rotatePendingIntent = PendingIntent.getBroadcast(context, widgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // With a single city the name opens the app instead of switching cities
            if (((ArrayList)SettingsStore.getInstance().cityWeathers).size() == 1) {
               views.setOnClickPendingIntent(2131297054, mainPendingIntent);
            } else {
               views.setOnClickPendingIntent(2131297054, rotatePendingIntent);
            }
         } catch (Exception exception) {
            Log.e("wx_Widget_Update", "", exception);
         }

         // Each id is pushed with the shared views as they stand after its own fill.
         manager.updateAppWidget(widgetId, views);
      }

      // Recycling waits until every id has been pushed, because the same bitmap fields are
      // overwritten for each widget during the loop.
      this.recycleBitmaps();
   }

   /**
    * Searches the shared list with a probe entry that carries only the widget id. A hit returns
    * the stored object itself, so callers that change its page index change the shared list entry.
    * A miss creates an entry at page 0 and hands it to loadLocationAsync, but does not add it to
    * the list, so later calls keep creating fresh entries until onResult refills the list. Any
    * exception returns null.
    */
   public final CityEntry findOrCreateWidgetState(int widgetId) {
      try {
         CityEntry cityEntry = new CityEntry(0);
         cityEntry.setWidgetId(widgetId);
         int index = Collections.binarySearch((ArrayList)SettingsStore.getInstance().widgetEntries, cityEntry, new SortComparator(4));
         if (index >= 0 && index < ((ArrayList)SettingsStore.getInstance().widgetEntries).size()) {
            return (CityEntry)((ArrayList)SettingsStore.getInstance().widgetEntries).get(index);
         }

         // No stored state for this widget yet: start at the first city
         cityEntry.setPageIndex(0);
         this.viewModel.loadLocationAsync(cityEntry);
         return cityEntry;
      } catch (Exception exception) {
         Log.e("wx_Widget_Update", "", exception);
         return null;
      }
   }

   public final Bitmap createRotatedArrow(int bearing) {
      // Turns the bearing by 180 degrees so the arrow points the other way. For example, 90
      // becomes 270, 200 becomes 20, and 180 becomes 360, which is the same as 0.
      int arrowAngle = bearing > 180 ? bearing - 180 : bearing + 180;

      try {
         Context context = this.appContext;
         Bitmap sourceBitmap = BitmapHelper.loadDrawableBitmap(context, 2131231014, -1);
         Matrix matrix = new Matrix();
         float pivotX = (float)sourceBitmap.getWidth() / 2.0F;
         float pivotY = (float)sourceBitmap.getHeight() / 2.0F;
         // Rotating about the center keeps the arrow centered; createBitmap then returns a new
         // bitmap sized to the rotated bounds.
         matrix.postRotate(arrowAngle, pivotX, pivotY);
         int sourceX = 0;
         int sourceY = 0;
         int width = sourceBitmap.getWidth();
         int height = sourceBitmap.getHeight();
         boolean filter = true;
         return Bitmap.createBitmap(sourceBitmap, sourceX, sourceY, width, height, matrix, filter);
      } catch (Exception exception) {
         // On any failure, such as the drawable not loading, null is returned and the caller
         // passes it on unchanged.
         return null;
      }
   }

   /**
    * Each helper is created only on the first call for a given provider instance, and all of them
    * use the application context. This lets every entry point call the method without rebuilding
    * anything.
    */
   public final void initFields(Context context) {
      Context applicationContext = context.getApplicationContext();
      if (this.settings == null) {
         this.settings = new SettingsStore(applicationContext, 9);
      }

      if (this.dayNightChecker == null) {
         this.dayNightChecker = new CalendarHelper(applicationContext, 1);
      }

      if (this.valueFormatter == null) {
         this.valueFormatter = new SettingsStore(applicationContext, 11);
      }

      if (this.stringFormatter == null) {
         this.stringFormatter = new ResourceHelper(applicationContext);
      }

      if (this.bitmapRenderer == null) {
         this.bitmapRenderer = new BitmapHelper(11);
      }

      if (this.calendarProvider == null) {
         this.calendarProvider = new CalendarHelper(applicationContext, 0);
      }

      if (this.appContext == null) {
         this.appContext = applicationContext;
      }

      if (this.handler == null) {
         // Created on the calling thread, which is the main thread for broadcast callbacks, so
         // posted runnables run there.
         this.handler = new Handler();
      }

      if (this.viewModel == null) {
         this.viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application)context.getApplicationContext()).create(RefreshViewModel.class);
      }

      RefreshViewModel model = this.viewModel;
      // An existing listener is never replaced; this provider registers only when none is set.
      if (model.listener == null) {
         model.listener = this;
      }
   }

   /**
    * Renders the time, AM/PM marker and date as bitmaps in the chosen font, and wires the clock
    * and date taps. The AM/PM view is hidden in 24-hour mode or when AM/PM display is off,
    * although its bitmap is still built.
    */
   public final void drawClockBitmaps(Context context, RemoteViews views, TimeZone zone) {
      TimeFormatter timeFormatter = new TimeFormatter(this.appContext, (new Date()).getTime(), zone);
      if (this.settings.is24HourFormat() || !this.settings.isShowAmPm()) {
         views.setViewVisibility(2131296637, 8);
      } else {
         views.setViewVisibility(2131296637, 0);
      }

      String timeText = timeFormatter.formatTime();
      String amPmText = timeFormatter.getAmPm();
      String dateText = timeFormatter.formatPattern(this.settings.getDateFormat());
      int textColor = this.settings.getWidgetTextColor();
      int outlineColor = 0;
      if (this.settings.isTextShadowEnabled()) {
         outlineColor = this.settings.getTextShadowColor();
      }

      // Pixel sizes are divided by the scaled density to get the font size passed to
      // buildTextImage. For example, 48 px at a scaled density of 3 gives 16.
      float cityFontSize = (float)context.getResources().getDimensionPixelSize(2131166029) / TypefaceCache.getScaledDensity();
      float clockFontSize = (float)this.settings.getClockFontSize() / TypefaceCache.getScaledDensity();
      String fullDateText;
      // With week numbers on, the date becomes the formatted date, then " / ", then the week
      // number.
      if (this.settings.isShowWeekNumber()) {
         // Calendar.WEEK_OF_YEAR
         fullDateText = TextJoiner.joinToBuilder(dateText, " / ").append(WeatherUtils.formatInt(timeFormatter.calendar.get(3))).toString();
      } else {
         fullDateText = dateText;
      }

      String fontName;
      // Font codes 1 to 6 pick a specific font; 0 and any unknown value use the extended sans
      // font.
      switch (this.settings.getClockFont()) {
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
            fontName = "sans_extended.ttf";
      }

      this.mainTempBitmap = BitmapHelper.buildTextImage(context, timeText, textColor, outlineColor, clockFontSize, fontName);
      // The AM/PM marker is drawn at half the clock font size.
      this.dateBitmap = BitmapHelper.buildTextImage(context, amPmText, textColor, outlineColor, clockFontSize / 2.0F, fontName);
      this.cityNameBitmap = BitmapHelper.buildTextImage(context, fullDateText, textColor, outlineColor, cityFontSize, fontName);
      views.setImageViewBitmap(2131296640, this.mainTempBitmap);
      views.setImageViewBitmap(2131296637, this.dateBitmap);
      views.setImageViewBitmap(2131296641, this.cityNameBitmap);
      // Fixed request codes 100 and 101 are enough because these intents do not vary between
      // widgets.
      PendingIntent clockPendingIntent = PendingIntent.getActivity(context, 100, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.settings.getClockAppPackage(), this.settings.getClockAppClass())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 101, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName(this.settings.getCalendarAppPackage(), this.settings.getCalendarAppClass())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      views.setOnClickPendingIntent(2131296640, clockPendingIntent);
      views.setOnClickPendingIntent(2131296641, launchPendingIntent);
   }

   /**
    * Redraws only the resized widget before handing the new options to the base class.
    */
   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
      this.updateWidgets(context, manager, new int[]{appWidgetId});
      super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);
   }

   /**
    * super.onReceive already dispatches the standard widget broadcasts to callbacks such as
    * onUpdate, so an update broadcast renders once directly and once more through the posted
    * updater.
    */
   @Override
   public final void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      this.initFields(context.getApplicationContext());
      if (intent.getAction() != null && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT"))) {
         this.handler.post(new Widget4x2CalUpdater(this, context, 0));
      }

      if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.WAKEUP")) {
         this.handler.post(new Widget4x2CalUpdater(this, context, 1));
      }

      // Rotation only changes the stored page and saves it; the widget shows the new city on its
      // next render.
      if (intent.getAction() != null && intent.getAction().equals("com.drabeto.weatheradvanced.ROTATE_CITY") && intent.hasExtra("appWidgetId")) {
         CityEntry cityEntry = this.findOrCreateWidgetState(intent.getIntExtra("appWidgetId", 0));
         if (cityEntry != null) {
            // Advance to the next city, wrapping around after the last one
            int cityIndex = cityEntry.getPageIndex();
            // The page wraps around after the last city. For example, with 3 cities, 0 goes to 1,
            // 1 to 2 and 2 to 0. With an empty list, the bound is -1, so the result is 0.
            cityEntry.setPageIndex(cityIndex < ((ArrayList)SettingsStore.getInstance().cityWeathers).size() - 1 ? cityIndex + 1 : 0);
            this.viewModel.saveLocationAsync(cityEntry);
            this.viewModel.clearCacheAsync();
         }
      }
   }

   /**
    * Renders all requested ids right away, after the base class has done its own handling.
    */
   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
      super.onUpdate(context, manager, appWidgetIds);
      this.updateWidgets(context, manager, appWidgetIds);
   }
}
