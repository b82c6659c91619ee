/*
 * Drives the app's Room-backed location storage through the same tasks the app uses: SaveTask,
 * LoadTask, UpdateRangeTask and DeleteTask, each run on its own thread and joined. Results reach
 * the test through a listener from AppStart.recordInto that appends to heard, so every helper
 * clears heard first and reads the entry the task added. Widget rows go through RefreshViewModel's
 * asynchronous calls, whose callbacks land in a queue. The shared database is closed and dropped
 * after each test so the next test opens a new, empty one.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.DayWeather;
import app.forecast.db.Flags;
import app.forecast.db.HourWeather;
import app.forecast.db.HourlyWeather;
import app.widget.CityEntry;

/** Saved locations and widget rows on the app's Room database, through the app's own tasks. */
@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {
    /**
     * Written from the task threads; the join in runOffMainThread makes those writes visible
     * before the test reads them.
     */
    private final List<Object> heard = new ArrayList<>();
    private WeatherViewModel viewModel;

    @Before
    public void setUp() {
        viewModel = new WeatherViewModel(RuntimeEnvironment.getApplication());
        viewModel.listener = AppStart.recordInto(heard);
    }

    @After
    public void closeDatabase() {
        // Both steps are needed, because closing alone would leave the closed instance in the
        // static field for the next test.
        WeatherDatabase.instance.close();
        WeatherDatabase.instance = null;
    }

    /**
     * Each level is offset from the given temperature so the read-back checks can tell them apart:
     * for Oslo at 3, the hour holds 4 and the day's high holds 8.
     */
    private static CityWeather city(String name, double temperature) {
        CityWeather city = new CityWeather(0);
        city.setLocationName(name);
        city.setTimezone("Europe/Oslo");
        CurrentWeather current = new CurrentWeather(0);
        current.setTemperature(temperature);
        city.setCurrentWeather(current);
        HourWeather hour = new HourWeather(0);
        hour.setTemperature(temperature + 1);
        HourlyWeather hourly = new HourlyWeather(0);
        hourly.setHours(Arrays.asList(hour));
        city.setHourlyWeather(hourly);
        DayWeather day = new DayWeather(0);
        day.setTemperatureHigh(temperature + 5);
        DailyWeather daily = new DailyWeather(0);
        daily.setData(Arrays.asList(day));
        city.setDailyWeather(daily);
        Flags flags = new Flags();
        flags.setSources(Arrays.asList("frca"));
        city.setFlags(flags);
        return city;
    }

    // Room refuses the main thread, so each task runs on its own thread, as the app runs them.
    private static void runOffMainThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so the helpers need no checked exception.
            throw new AssertionError(e);
        }
    }

    private List<CityWeather> saveTwoAndList() {
        // Oslo is saved first, so it becomes the default location and is listed first.
        runOffMainThread(new SaveTask(viewModel, city("Oslo", 3), 1));
        runOffMainThread(new SaveTask(viewModel, city("Lima", 20), 1));
        return list();
    }

    /**
     * LoadTask with 0 reports the saved list as its only result.
     */
    private List<CityWeather> list() {
        heard.clear();
        runOffMainThread(new LoadTask(viewModel, 0));
        return (List<CityWeather>) heard.get(0);
    }

    /**
     * LoadTask with 1 reports the count instead of the list.
     */
    private Object count() {
        heard.clear();
        runOffMainThread(new LoadTask(viewModel, 1));
        return heard.get(0);
    }

    @Test
    public void savedLocationsAreListedWithTheirForecasts() {
        List<CityWeather> cities = saveTwoAndList();
        assertEquals(2, cities.size());
        CityWeather oslo = cities.get(0);
        assertEquals("Oslo", oslo.getLocationName());
        assertTrue(oslo.isDefaultLocation());
        assertEquals(false, cities.get(1).isDefaultLocation());
        assertEquals(3.0, oslo.getCurrentWeather().getTemperature(), 0);
        assertEquals(4.0, ((HourWeather) oslo.getHourlyWeather().getHours().get(0)).getTemperature(), 0);
        assertEquals(8.0, ((DayWeather) oslo.getDailyWeather().getData().get(0)).getTemperatureHigh(), 0);
        assertEquals(Arrays.asList("frca"), oslo.getFlags().getSources());
    }

    @Test
    public void savedLocationsAreCounted() {
        saveTwoAndList();
        assertEquals(2, count());
    }

    @Test
    public void reorderingSwapsTwoLocations() {
        List<CityWeather> cities = saveTwoAndList();
        // Swapping the first and second ids reverses their order, and the listener records
        // "updated".
        runOffMainThread(new UpdateRangeTask(viewModel, cities.get(0).getId(), cities.get(1).getId()));
        assertEquals("updated", heard.get(heard.size() - 1));
        cities = list();
        assertEquals("Lima", cities.get(0).getLocationName());
        assertEquals("Oslo", cities.get(1).getLocationName());
    }

    @Test
    public void reorderingWithAMissingLocationReportsAnErrorAndChangesNothing() {
        long oslo = saveTwoAndList().get(0).getId();
        // No location is stored under an id 100 past Oslo's, so the task records a message
        // starting with "error" and leaves the order as it was.
        runOffMainThread(new UpdateRangeTask(viewModel, oslo, oslo + 100));
        assertTrue(heard.get(heard.size() - 1).toString().startsWith("error"));
        assertEquals("Oslo", list().get(0).getLocationName());
    }

    @Test
    public void deletingRemovesOnlyThatLocation() {
        long oslo = saveTwoAndList().get(0).getId();
        // After the delete, Lima is first and the count falls from 2 to 1.
        runOffMainThread(new DeleteTask(viewModel, oslo));
        assertEquals("Lima", list().get(0).getLocationName());
        assertEquals(1, count());
    }

    @Test
    public void widgetRowsAreSavedAndReadBack() throws Exception {
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        RefreshViewModel refresh = new RefreshViewModel((Application) RuntimeEnvironment.getApplication());
        refresh.listener = new ResultCallback() {
            public void onResult(List<CityEntry> entries) { events.add(entries); }
            public void onWriteComplete() { events.add("written"); }
        };
        CityEntry entry = new CityEntry(0);
        entry.setWidgetId(42);
        // The row is not stored yet, so this call ends with a write rather than a result; the
        // ten-second poll waits for the background executor.
        refresh.loadLocationAsync(entry);
        assertEquals("written", events.poll(10, TimeUnit.SECONDS));
        entry.setPageIndex(1);
        refresh.saveLocationAsync(entry);
        assertEquals("written", events.poll(10, TimeUnit.SECONDS));
        // clearCacheAsync reports the stored rows through onResult; exactly one row with page 1
        // shows that the second save updated the first row instead of adding another.
        refresh.clearCacheAsync();
        List<CityEntry> rows = (List<CityEntry>) events.poll(10, TimeUnit.SECONDS);
        assertEquals(1, rows.size());
        assertEquals(42, rows.get(0).getWidgetId());
        assertEquals(1, rows.get(0).getPageIndex());
    }
}
