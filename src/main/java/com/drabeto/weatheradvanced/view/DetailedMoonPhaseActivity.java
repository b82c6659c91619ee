/*
 * Shows a moon-phase list for one stored city, chosen by the PageIndex extra from SettingsStore's
 * shared cityWeathers list. When the city has daily data, a CalendarMoonAdapter built from it in
 * the city's time zone fills the list; failures are only logged, leaving the list empty. The
 * toolbar shows the city's name with trailing 16 dp padding, and a theme extra, if present,
 * switches the background.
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

import app.forecast.db.CityWeather;

import app.weather.ui.BaseAdActivity;
import app.weather.ui.CalendarMoonAdapter;

public class DetailedMoonPhaseActivity extends BaseAdActivity {
    public ListView moonPhaseList;
    public TextView titleText;

    public ViewStub contentStub;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(strings.getString2(2131886329));
        strings.getString2(2131886196);
        if (contentStub == null)
            contentStub = this.findViewById(2131296704);
        contentStub.setLayoutResource(2131492912);
        View contentView = contentStub.inflate();

        if (moonPhaseList == null)
            moonPhaseList = (ListView) contentView.findViewById(2131296687);
        if (titleText == null)
            titleText = (TextView) contentView.findViewById(2131296892);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        titleText.setText(strings.getString2(2131886329));

        if (this.getIntent().hasExtra("PageIndex")) {
            int pageIndex = this.getIntent().getIntExtra("PageIndex", 0);
            // The index must be a valid position in cityWeathers, because this lookup is outside
            // the try; a missing int value yields 0.
            CityWeather ci = SettingsStore.getInstance().cityWeathers.get(pageIndex);
            if (ci != null) {
                TimeZone timeZone;
                try {
                    if ((ci.getDailyWeather() != null) && (ci.getDailyWeather().getData().size() > 0)) {
                        timeZone = TimeZone.getTimeZone(ci.getTimezone());
                        // Only the daily entries, the time zone and this activity are passed;
                        // unlike the forecast screens, no precipitation type, language or mode is
                        // given.
                        CalendarMoonAdapter adapter = new CalendarMoonAdapter(ci.getDailyWeather().getData(),
                                timeZone,
                                this);
                        moonPhaseList.setAdapter(adapter);
                    }
                } catch (Exception ex2) {
                    Log.e("app_listMoonPhase", ex2.getMessage(), ex2);
                }
            }
            toolbarTitle.setText(SettingsStore.getInstance().cityWeathers.get(pageIndex).getLocationName());
            toolbarTitle.requestFocus();
            // The 16 dp padding goes on the left for right-to-left layouts and on the right
            // otherwise.
            if (toolbarTitle.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                toolbarTitle.setPadding(WeatherUtils.dpToPx(16), 0, 0, 0);
            else
                toolbarTitle.setPadding(0, 0, WeatherUtils.dpToPx(16), 0);
        }

        // Without the extra, the base activity's background mode is left unchanged.
        if (this.getIntent().hasExtra("theme")) {
            backgroundMode = this.getIntent().getIntExtra("theme", 0);
            adjustBackground();
        }
    }
}
