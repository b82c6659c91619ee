/*
 * Shows the hourly forecast for one stored city, chosen by the PageIndex extra from
 * SettingsStore's shared cityWeathers list. The city's hours feed a ForecastListAdapter in its
 * time zone, and failures while building it are only logged, leaving the list empty. The toolbar
 * shows the city's name with trailing 16 dp padding, and a theme extra, if present, switches the
 * background.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import weather.WeatherUtils;

import java.util.ArrayList;
import java.util.TimeZone;

import app.forecast.db.DayWeather;
import app.forecast.db.CityWeather;

import app.weather.ui.BaseAdActivity;
import app.weather.ui.ForecastListAdapter;

public class DetailedHourlyActivity extends BaseAdActivity {
    public ListView hourlyList;
    public TextView titleText;

    public ViewStub contentStub;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(strings.getString2(2131886271));
        strings.getString2(2131886196);
        if (contentStub == null)
            contentStub = this.findViewById(2131296704);
        contentStub.setLayoutResource(2131492911);
        View contentView = contentStub.inflate();

        if (hourlyList == null)
            hourlyList = (ListView) contentView.findViewById(2131296686);
        if (titleText == null)
            titleText = (TextView) contentView.findViewById(2131296892);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        titleText.setText(strings.getString2(2131886271));

        if (this.getIntent().hasExtra("PageIndex")) {
            int pageIndex = this.getIntent().getIntExtra("PageIndex", 0);
            // The index is not range-checked, so it must be a valid position in cityWeathers; this
            // lookup sits outside the try, and a missing int value yields 0.
            CityWeather ci = SettingsStore.getInstance().cityWeathers.get(pageIndex);
            if (ci != null) {
                TimeZone timeZone;
                try {
                    // The guard checks the daily data, not the hourly data, because the first
                    // day's precipitation type is passed on; a null hourly object is caught and
                    // logged.
                    if ((ci.getDailyWeather() != null) && (ci.getDailyWeather().getData().size() > 0)) {
                        // An unrecognised zone id makes getTimeZone return GMT instead of failing.
                        timeZone = TimeZone.getTimeZone(ci.getTimezone());
                        // This is the same adapter as the daily screen, but with the hours list
                        // and mode 1 instead of 0.
                        ForecastListAdapter adapter = new ForecastListAdapter(ci.getHourlyWeather().getHours(),
                                timeZone,
                                ((DayWeather) ci.getDailyWeather().getData().get(0)).getPrecipType(),
                                ci.getServiceLang(),
                                this,
                                1);
                        hourlyList.setAdapter(adapter);
                    }
                } catch (Exception ex2) {
                    Log.e("app_fillHourlyList", ex2.getMessage(), ex2);
                }
            }
            toolbarTitle.setText(SettingsStore.getInstance().cityWeathers.get(pageIndex).getLocationName());
            toolbarTitle.requestFocus();
            // Under a right-to-left layout the 16 dp padding goes on the left, otherwise on the
            // right.
            if (toolbarTitle.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                toolbarTitle.setPadding(WeatherUtils.dpToPx(16), 0, 0, 0);
            else
                toolbarTitle.setPadding(0, 0, WeatherUtils.dpToPx(16), 0);
        }

        // Without the extra, the background mode set by the base activity stays in effect.
        if (this.getIntent().hasExtra("theme")) {
            backgroundMode = this.getIntent().getIntExtra("theme", 0);
            adjustBackground();
        }
    }
}
