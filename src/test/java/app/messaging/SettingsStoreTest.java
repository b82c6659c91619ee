/*
 * Runs SettingsStore under Robolectric against the app's real resources and preferences.
 * SettingsStore is built with different arguments here: 9 and 11 for settings and formatting, and
 * a Calendar for the moon phase. Each test works with one of these.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.forecast.db.CityWeather;

import com.drabeto.weatheradvanced.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsValuesInTheChosenUnits() {
        // Kind 9 reads and writes the unit preferences, and kind 11 turns values into display
        // text.
        SettingsStore settings = new SettingsStore(context, 9);
        SettingsStore formatter = new SettingsStore(context, 11);
        // With the default unit, 20.4 is shown rounded as "20".
        assertEquals("20", SettingsStore.formatTemperature(20.4, settings.getTemperatureUnit()));
        settings.putString("temp_unit", "1");
        settings.putString("wind_unit", "mph");
        settings.putString("pressure_unit", "inhg");
        // Unit "1" turns 20 into 68, since 20 × 9 / 5 + 32 = 68.
        assertEquals("68", SettingsStore.formatTemperature(20.0, settings.getTemperatureUnit()));
        // The label after a temperature comes from the unit arrays that the code names by number.
        assertEquals("°F", context.getResources().getStringArray(2130903057)[settings.getTemperatureUnit()]);
        // 10 becomes "22 mph". This matches an input in metres per second, because 10 × 2.237 ≈
        // 22.4 rounds to 22.
        assertEquals("22 mph", formatter.formatWindSpeed(settings.getWindSpeedUnit(), 10.0));
        // 1013.25 hPa divided by about 33.86 gives 29.92 inHg, shown to two decimals.
        assertEquals("29.92 inHg", formatter.formatPressure(settings.getPressureUnit(), 1013.25));
        // The unit can also be passed as text. In hPa the value is rounded to a whole number.
        assertEquals("1013 hPa", formatter.formatPressure("hpa", 1013.25));
        // The value is a fraction, so 0.65 is shown as 65%.
        assertEquals("65%", formatter.formatPercent(0.65));
    }

    @Test
    public void findsTheIconForAConditionName() {
        SettingsStore formatter = new SettingsStore(context, 11);
        assertEquals(R.drawable.partly_cloudy_day, formatter.getIconResource("partly-cloudy-day"));
        assertEquals(R.drawable.rain_alt, formatter.getAlternateIconResource("rain"));
    }

    @Test
    public void givesTheMoonPhaseOfADay() {
        // Each Calendar is built in UTC, so the phase does not depend on the host's time zone.
        SettingsStore newMoon = new SettingsStore(context, utc(2000, Calendar.JANUARY, 6, 18));
        assertEquals("New moon", newMoon.getMoonPhaseName());
        // Illumination is a whole percentage, from 0 at new moon to 100 at full moon.
        assertEquals(0, newMoon.getIllumination());
        SettingsStore waxing = new SettingsStore(context, utc(2000, Calendar.JANUARY, 10, 0));
        assertEquals("Waxing crescent", waxing.getMoonPhaseName());
        assertEquals("Waxing", waxing.getDetailText());
        SettingsStore fullMoon = new SettingsStore(context, utc(2000, Calendar.JANUARY, 21, 4));
        assertEquals("Full moon", fullMoon.getMoonPhaseName());
        assertEquals(100, fullMoon.getIllumination());
        assertEquals(R.drawable.moon_phase_full, fullMoon.getMoonPhaseIcon());
        SettingsStore waning = new SettingsStore(context, utc(2000, Calendar.JANUARY, 30, 0));
        assertEquals("Waning crescent", waning.getMoonPhaseName());
        assertEquals("Waning", waning.getDetailText());
    }

    @Test
    public void theCacheHoldsTheLoadedLocations() {
        CityWeather city = new CityWeather();
        // getInstance returns a shared cache that outlives the test. It is cleared at the end so
        // other tests start empty.
        SettingsStore.getInstance().cityWeathers.add(city);
        assertSame(city, SettingsStore.getInstance().cityWeathers.get(0));
        SettingsStore.getInstance().cityWeathers.clear();
    }

    private static Calendar utc(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() resets the milliseconds and all other fields, so the moment depends only on the
        // values set next.
        calendar.clear();
        calendar.set(year, month, day, hour, 0, 0);
        return calendar;
    }
}
