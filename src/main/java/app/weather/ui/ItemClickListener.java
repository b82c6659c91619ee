/*
 * Handles row clicks for two adapters and picks the path by kind. Kinds 0 and 1 come from
 * AppListAdapter rows and do the same thing: save the tapped app as the clock or calendar choice,
 * then call selectItem to move the check mark. Any other kind comes from ForecastAdapter: it shows
 * the hourly forecast for the tapped day and marks that day as the only selected one. The owner is
 * cast by kind, so the kind must match the object passed in.
 */
package app.weather.ui;

import android.view.View;
import android.widget.HorizontalScrollView;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import model.AppEntry;

import java.util.List;

public final class ItemClickListener implements View.OnClickListener
{
    public final int kind;
    public final Object owner;
    public final int position;

    public ItemClickListener(Object owner, int position, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.kind)
        {
            case 0:
                AppListAdapter appListadapterKind0 = (AppListAdapter) owner;
                boolean showClockApp = appListadapterKind0.showClockApp;
                List items = appListadapterKind0.items;
                SettingsStore settings = appListadapterKind0.settings;
                int position = this.position;
                // showClockApp chooses which set of keys gets the package, label and activity
                // class; the settings are written before selectItem redraws the list.
                if (showClockApp)
                {
                    settings.setClockAppPackage(((AppEntry) items.get(position)).packageName);
                    settings.putString("clock_app_name", ((AppEntry) items.get(position)).label);
                    settings.setClockAppClass(((AppEntry) items.get(position)).activityName);
                }
                else
                {
                    settings.setCalendarAppPackage(((AppEntry) items.get(position)).packageName);
                    settings.putString("cal_app_name", ((AppEntry) items.get(position)).label);
                    settings.setCalendarAppClass(((AppEntry) items.get(position)).activityName);
                }
                appListadapterKind0.selectItem(position);
                return;
            case 1:
                AppListAdapter appListadapterKind1 = (AppListAdapter) this.owner;
                boolean showClockApp2 = appListadapterKind1.showClockApp;
                List items2 = appListadapterKind1.items;
                SettingsStore settings2 = appListadapterKind1.settings;
                int position3 = this.position;
                if (showClockApp2)
                {
                    settings2.setClockAppPackage(((AppEntry) items2.get(position3)).packageName);
                    settings2.putString("clock_app_name", ((AppEntry) items2.get(position3)).label);
                    settings2.setClockAppClass(((AppEntry) items2.get(position3)).activityName);
                }
                else
                {
                    settings2.setCalendarAppPackage(((AppEntry) items2.get(position3)).packageName);
                    settings2.putString("cal_app_name", ((AppEntry) items2.get(position3)).label);
                    settings2.setCalendarAppClass(((AppEntry) items2.get(position3)).activityName);
                }
                appListadapterKind1.selectItem(position3);
                return;
            default:
                ForecastAdapter forecastAdapter = (ForecastAdapter) this.owner;
                ForecastBinder formatter = forecastAdapter.formatter;
                WeatherPageFragment fragment = formatter.fragment;
                CityWeather cityWeather = formatter.cityWeather;
                List dayList = cityWeather.getDailyWeather().getData();
                int forecastDayPosition = this.position;
                // The day's time and precipitation type come from the daily list at the same
                // position as the tapped row, so the adapter's rows must line up with the daily
                // data.
                long time = ((DayWeather) dayList.get(forecastDayPosition)).getTime();
                List hourDayList = cityWeather.getHourlyWeather().getHours();
                String precipType = ((DayWeather) cityWeather.getDailyWeather().getData().get(forecastDayPosition)).getPrecipType();
                String unit = formatter.unit;
                HorizontalScrollView scroll = formatter.scroll;
                int dayIndex = formatter.dayIndex;
                // fillHourlyForecast gets the full hourly list plus the day's time and draws into
                // the binder's hour container and scroll view.
                fragment.fillHourlyForecast(time, hourDayList, formatter.hourContainer, precipType, dayIndex, formatter.timeZone, unit, scroll);
                List<DayWeather> dayList2 = forecastAdapter.days;
                // Clears synced on every day and sets it only on the tapped one;
                // notifyDataSetChanged then redraws the rows to show it.
                for (DayWeather day : dayList2)
                {
                    day.synced = false;
                }
                dayList2.get(forecastDayPosition).synced = true;
                forecastAdapter.notifyDataSetChanged();
        }
    }
}
