/*
 * Carries everything a tap on the daily strip needs to redraw the graph. Every field is final and
 * set once in the constructor, so one binder stands for one day of one page, and another day needs
 * a new binder.
 */
package app.weather.ui;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.forecast.db.CityWeather;

import java.util.TimeZone;

/**
 * What a tap on a day of the daily strip needs to redraw the 24 h graph for that day: the page,
 * its city, the graph's container and scroller, the layout direction, time zone and unit suffix.
 */
public final class ForecastBinder {
    public final WeatherPageFragment fragment;
    public final CityWeather cityWeather;
    public final LinearLayout hourContainer;
    public final int dayIndex;
    public final TimeZone timeZone;
    public final String unit;
    public final HorizontalScrollView scroll;

    /**
     * Stores the references as given, with no checks, so a null argument passes straight through
     * to whoever reads the field.
     */
    public ForecastBinder(WeatherPageFragment fragment, CityWeather cityWeather, LinearLayout hourContainer, int dayIndex, TimeZone timeZone, String unit, HorizontalScrollView scroll) {
        this.fragment = fragment;
        this.cityWeather = cityWeather;
        this.hourContainer = hourContainer;
        this.dayIndex = dayIndex;
        this.timeZone = timeZone;
        this.unit = unit;
        this.scroll = scroll;
    }
}
