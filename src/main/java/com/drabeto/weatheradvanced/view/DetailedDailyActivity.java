/*
 * Shows the daily forecast for one stored city. The PageIndex extra selects an entry in
 * SettingsStore's shared cityWeathers list. When that city has daily data, the data feeds a
 * ForecastListAdapter in the city's time zone; any failure while building the adapter is only
 * logged, leaving the list empty. The toolbar then shows the city's name with 16 dp of padding on
 * the trailing side, and a theme extra, if present, switches the background.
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

public class DetailedDailyActivity extends BaseAdActivity {
    public ListView dailyList;
    public TextView titleText;

    public ViewStub contentStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(strings.getString2(2131886186));
        strings.getString2(2131886196);
        if (contentStub == null)
            contentStub = this.findViewById(2131296704);
        contentStub.setLayoutResource(2131492910);
        View contentView = contentStub.inflate();

        if (dailyList == null)
            dailyList = (ListView) contentView.findViewById(2131296685);
        if (titleText == null)
            titleText = (TextView) contentView.findViewById(2131296892);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        titleText.setText(strings.getString2(2131886186));
        if (getIntent().hasExtra("PageIndex")) {
            int pos = getIntent().getIntExtra("PageIndex", 0);
            // The index is used as given, so it has to be a valid position in cityWeathers; this
            // lookup sits outside the try. An extra with no int value yields 0, the first city.
            CityWeather c = SettingsStore.getInstance().cityWeathers.get(pos);
            if (c != null) {
                TimeZone timeZone;
                try {
                    if (c.getDailyWeather() != null &&
                            c.getDailyWeather().getData().size() > 0) {
                        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an
                        // unknown zone shows GMT times instead of failing.
                        timeZone = TimeZone.getTimeZone(c.getTimezone());
                        // The first day's precipitation type picks the rows' snow icon; mode 0
                        // makes the adapter show days.
                        ForecastListAdapter adapter = new ForecastListAdapter(c.getDailyWeather().getData(),
                                timeZone,
                                ((DayWeather) c.getDailyWeather().getData().get(0)).getPrecipType(),
                                c.getServiceLang(),
                                this,
                                0);
                        dailyList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    // Any exception while building the adapter is logged under this tag, and the
                    // list is left without an adapter.
                    Log.e("app_fillDailyList", e.getMessage(), e);
                }
            }
            toolbarTitle.setText(SettingsStore.getInstance().cityWeathers.get(pos).getLocationName());
            toolbarTitle.requestFocus();
            // In right-to-left layouts the 16 dp padding goes on the left, otherwise on the right,
            // so it always sits on the trailing side of the title.
            if (toolbarTitle.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                toolbarTitle.setPadding(WeatherUtils.dpToPx(16), 0, 0, 0);
            else
                toolbarTitle.setPadding(0, 0, WeatherUtils.dpToPx(16), 0);
        }
        // There is no default here: without the extra, the background mode set by the base
        // activity is left as it is.
        if (getIntent().hasExtra("theme")) {
            backgroundMode = getIntent().getIntExtra("theme", 0);
            adjustBackground();
        }
    }
}
