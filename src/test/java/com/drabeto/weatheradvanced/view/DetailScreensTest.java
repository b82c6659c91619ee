/*
 * Exercises the screens reached from the main screen's second page, and the About screen. The open
 * helper clicks a link on that page, idles the looper and builds whatever activity was started.
 * The detail test then checks that the hourly, daily, moon and radar screens show Paris's stored
 * data. It also checks row recycling, the radar map's URL and how the map handles a followed link.
 * Two shorter tests cover an out-of-range page index and the About screen's texts and buttons.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.forecast.db.CityWeather;
import app.forecast.db.HourWeather;
import app.messaging.SettingsStore;
import app.weather.ui.RadarWebViewClient;
import weather.UnderlinelessUrlSpan;

/** The detail, radar and About screens. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Runs before and after each test, so no test sees the cities or state another test left
     * behind.
     */
    @Before
    @After
    public void resetApp() throws Exception {
        AppStart.resetApp();
    }

    /**
     * The page tagged "PageIndex1" is the second city's page. Every link here is clicked on
     * Paris's page, not Berlin's.
     */
    private static Activity open(MainActivity main, int link) throws Exception {
        main.viewPager.findViewWithTag("PageIndex1").findViewById(link).performClick();
        AppStart.idle();
        return AppStart.build(shadowOf(main).getNextStartedActivity());
    }

    /** The text of a view in the list's row at position. */
    private static String text(Activity screen, int list, int position, int view) {
        ListView rows = screen.findViewById(list);
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(view)).getText().toString();
    }

    @Test
    public void detailLinksOpenTheCitysHoursDaysMoonPhasesAndMap() throws Exception {
        AppStart.startStandIns();
        AppStart.storeCity("Berlin", 52.5170, 13.3889);
        AppStart.storeCity("Paris", 48.8589, 2.3469);
        // PageIndex 1 makes the second stored city, Paris, the current page.
        MainActivity main = (MainActivity) AppStart.start(AppStart.launcherIntent().putExtra("PageIndex", 1));
        // cityWeathers keeps the order the cities were stored in, so index 1 is Paris.
        CityWeather paris = (CityWeather) SettingsStore.getInstance().cityWeathers.get(1);

        // The link ids do not match the screens' names. sunrise_label opens the hourly screen,
        // sunset the daily one, moon_phase the moon list and hourly_label the radar.
        Activity hourly = open(main, R.id.sunrise_label);
        assertEquals("Paris", ((DetailedHourlyActivity) hourly).toolbarTitle.getText().toString());
        assertEquals(paris.getHourlyWeather().getHours().size(), ((ListView) hourly.findViewById(R.id.list01)).getCount());
        assertTrue(text(hourly, R.id.list01, 0, R.id.hour_time).length() > 0);
        // The row's temperature is shown in Celsius, so it must end with "°C".
        assertTrue(text(hourly, R.id.list01, 0, R.id.hour_temp).endsWith("°C"));

        // A calm hour's row, recycled from a windy one, shows no wind arrow.
        ((HourWeather) paris.getHourlyWeather().getHours().get(1)).setWindSpeed(0);
        ListView hours = hourly.findViewById(R.id.list01);
        View windy = hours.getAdapter().getView(0, null, hours);
        ImageView arrow = windy.findViewById(R.id.hour_wind_direction);
        assertTrue(arrow.getDrawable() != null);
        // Reuses the windy row as convertView. The adapter must set the arrow to null, not merely
        // leave the old drawable in place.
        hours.getAdapter().getView(1, windy, hours);
        assertEquals(null, arrow.getDrawable());

        Activity daily = open(main, R.id.sunset);
        assertEquals(paris.getDailyWeather().getData().size(), ((ListView) daily.findViewById(R.id.list00)).getCount());
        // Matches text such as "12 / -3°C": two whole numbers, each possibly negative, then the
        // unit.
        assertTrue(text(daily, R.id.list00, 1, R.id.day_temp).matches("-?\\d+ / -?\\d+°C"));

        Activity moon = open(main, R.id.moon_phase);
        assertEquals(paris.getDailyWeather().getData().size(), ((ListView) moon.findViewById(R.id.list02)).getCount());
        assertTrue(text(moon, R.id.list02, 1, R.id.moon_illumination).startsWith("Illumination: "));
        // Only "Waxing" or "Waning" matches the pattern.
        assertTrue(text(moon, R.id.list02, 1, R.id.moon_detail).matches("Trend: Wa(x|n)ing"));

        RadarActivity radar = (RadarActivity) open(main, R.id.hourly_label);
        String url = shadowOf(radar.mapView).getLastLoadedUrl();
        // Passing url as the message prints the actual URL if the check fails. The coordinates are
        // Paris's as stored.
        assertTrue(url, url.startsWith("https://embed.windy.com/") && url.contains("lat=48.8589&lon=2.3469"));
        // A link followed in the map loads that link.
        Uri link = Uri.parse(url.replace("zoom=7", "zoom=8"));
        // Only getUrl matters to the check. The other methods return fixed values to satisfy the
        // interface.
        new RadarWebViewClient(radar).shouldOverrideUrlLoading(radar.mapView, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        assertEquals(link.toString(), shadowOf(radar.mapView).getLastLoadedUrl());
    }

    @Test
    public void anIndexPastTheStoredCitiesStopsTheScreen() {
        // No city is stored in this test, so index 99 lies past the end of the list and setup must
        // throw IndexOutOfBoundsException.
        Intent intent = new Intent().putExtra("PageIndex", 99);
        assertThrows(IndexOutOfBoundsException.class,
                () -> Robolectric.buildActivity(DetailedDailyActivity.class, intent).setup());
    }

    @Test
    public void aboutShowsItsTextsAndBothButtonsAct() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> texts = AppStart.texts(about.getWindow().getDecorView());
        // Passing texts.toString() as the message lists every text found if the check fails.
        assertTrue(texts.toString(), texts.contains("Version 1.2.2.8") && texts.contains(about.getString(R.string.about_description)));
        Spanned copyright = (Spanned) about.copyrightText.getText();
        assertEquals(1, copyright.getSpans(0, copyright.length(), UnderlinelessUrlSpan.class).length);

        about.primaryButton.performClick();
        // The primary button starts a chooser, and the secondary one opens a market URI for the
        // app's package.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
        about.secondaryButton.performClick();
        assertEquals("market://details?id=com.drabeto.weatheradvanced", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
