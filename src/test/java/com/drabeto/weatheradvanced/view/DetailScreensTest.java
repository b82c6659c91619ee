package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import weather.UnderlinelessUrlSpan;

/** The detail, radar and About screens (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    @After
    public void closeDatabase() {
        AppStart.closeDatabase();
    }

    private static Activity open(MainActivity main, int link) throws Exception {
        main.viewPager.findViewWithTag("PageIndex1").findViewById(link).performClick();
        AppStart.idle();
        return AppStart.build(shadowOf(main).getNextStartedActivity());
    }

    private static List<String> row(Activity screen, int list, int position) {
        ListView rows = screen.findViewById(list);
        return AppStart.texts(rows.getAdapter().getView(position, null, rows));
    }

    @Test
    public void detailLinksOpenTheCitysHoursDaysMoonPhasesAndMap() throws Exception {
        AppStart.startStandIns();
        AppStart.storeCity("Berlin", 52.5170, 13.3889);
        AppStart.storeCity("Paris", 48.8589, 2.3469);
        MainActivity main = (MainActivity) AppStart.start(AppStart.launcherIntent().putExtra("PageIndex", 1));
        CityWeather paris = (CityWeather) SettingsStore.getInstance().cityWeathers.get(1);

        Activity hourly = open(main, R.id.sunrise_label);
        assertEquals("Paris", ((DetailedHourlyActivity) hourly).toolbarTitle.getText().toString());
        assertEquals(paris.getHourlyWeather().getHours().size(), ((ListView) hourly.findViewById(R.id.list01)).getCount());
        assertTrue(row(hourly, R.id.list01, 0).toString(), row(hourly, R.id.list01, 0).size() > 5);

        Activity daily = open(main, R.id.sunset);
        assertEquals(paris.getDailyWeather().getData().size(), ((ListView) daily.findViewById(R.id.list00)).getCount());
        assertTrue(row(daily, R.id.list00, 0).toString(), row(daily, R.id.list00, 0).get(2).contains(" / "));

        Activity moon = open(main, R.id.moon_phase);
        assertEquals(paris.getDailyWeather().getData().size(), ((ListView) moon.findViewById(R.id.list02)).getCount());
        assertEquals(5, row(moon, R.id.list02, 1).size());

        RadarActivity radar = (RadarActivity) open(main, R.id.hourly_label);
        String url = shadowOf(radar.mapView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://embed.windy.com/") && url.contains("lat=48.8589&lon=2.3469"));
    }

    @Test
    public void anIndexPastTheStoredCitiesStopsTheScreen() {
        Intent intent = new Intent().putExtra("PageIndex", 3);
        assertThrows(IndexOutOfBoundsException.class,
                () -> Robolectric.buildActivity(DetailedDailyActivity.class, intent).setup());
    }

    @Test
    public void aboutShowsItsTextsAndBothButtonsAct() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> texts = AppStart.texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Version 1.2.2.8") && texts.contains(about.getString(R.string.about_description)));
        Spanned copyright = (Spanned) about.copyrightText.getText();
        assertEquals(1, copyright.getSpans(0, copyright.length(), UnderlinelessUrlSpan.class).length);

        about.primaryButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
        about.secondaryButton.performClick();
        assertEquals("market://details?id=com.drabeto.weatheradvanced", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
