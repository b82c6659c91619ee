/*
 * Exercises the background work the app starts: the scheduled update job, weather-alert and
 * temperature notifications, battery caching, pull-to-refresh and forced updates. One
 * WeatherViewModel per test reports loaded lists and completed saves into the heard queue, which
 * stored() and the save helpers poll with a five-second limit. Most tests store cities through
 * AppStart, change their times or icons and save them again. They then run the job or a
 * BackgroundUpdater load and poll with waitFor until the expected result appears.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.control.AppContext;
import com.drabeto.weatheradvanced.control.UpdateService;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;

/** The update job, weather alerts and the status-bar temperature, with the forecast stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
    final Context context = RuntimeEnvironment.getApplication();
    final WeatherViewModel viewModel = new WeatherViewModel((AppContext) context);
    /**
     * Receives loaded lists as List objects and completed saves as Long ids, so callers tell the
     * two apart by type.
     */
    final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    {
        viewModel.listener = new WeatherLoadListener() {
            public void onListLoaded(List values) { heard.add(values); }
            public void onCountLoaded(int count) {}
            public void onUpdated() {}
            public void onError(String message) {}
            public void onComplete(long id) { heard.add(id); }
        };
    }

    @After
    public void resetApp() throws InterruptedException {
        // Closing the database after each test keeps the next test from seeing this test's cities.
        AppStart.closeDatabase();
    }

    /**
     * Clears the queue first so an earlier save result is not mistaken for the list; returns null
     * if no list arrives within five seconds.
     */
    List<CityWeather> stored() throws InterruptedException {
        heard.clear();
        viewModel.loadSavedLocation();
        return (List<CityWeather>) heard.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about ten seconds, idling the main looper each
     * time so posted callbacks run before the check; returns false on timeout instead of failing.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Stores three cities and makes the first two older than the 30-minute update interval. */
    long[] storeCities() throws Exception {
        AppStart.storeCity("Oslo", 59.91, 10.75);
        AppStart.storeCity("Lima", -12.05, -77.04);
        AppStart.storeCity("Perth", -31.95, 115.86);
        List<CityWeather> cities = stored();
        // Times are in seconds, so this is 3600 seconds, one hour, before now, which is past the
        // 30-minute interval.
        long old = System.currentTimeMillis() / 1000 - 3600;
        for (CityWeather city : cities.subList(0, 2)) {
            city.getCurrentWeather().setTime(old);
            // Each save reports its id, which confirms the old time is stored before the job runs.
            WeatherViewModel.fetchWeather(viewModel, city);
            assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof Long);
        }
        // Returns the old time and the untouched third city's time so the test can compare against
        // them.
        return new long[] {old, cities.get(2).getCurrentWeather().getTime()};
    }

    /** Runs the update job that the app's start scheduled. */
    void runScheduledJob() {
        // The job must already be pending with the scheduler; it is then started by hand, with
        // null job parameters.
        assertEquals(UpdateService.class.getName(), shadowOf(context.getSystemService(JobScheduler.class))
                .getPendingJob(0xFF).getService().getClassName());
        Robolectric.setupService(UpdateService.class).onStartJob(null);
    }

    @Test
    public void theJobRefreshesTheCitiesThatAreDueAndSkipsTheFreshOne() throws Exception {
        AppStart.startStandIns();
        long[] times = storeCities();
        runScheduledJob();
        // Both due cities count as refreshed once their stored time passes the old value; every
        // round reloads the cities from the database.
        assertTrue(waitFor(() -> {
            try {
                List<CityWeather> cities = stored();
                return cities.get(0).getCurrentWeather().getTime() > times[0] && cities.get(1).getCurrentWeather().getTime() > times[0];
            } catch (InterruptedException e) {
                return false;
            }
        }));
        // The fresh third city keeps its exact time, which shows the job skipped it.
        assertEquals(times[1], stored().get(2).getCurrentWeather().getTime());
    }

    @Test
    public void withWifiOnlyOnMobileDataNothingIsFetched() throws Exception {
        AppStart.startStandIns();
        storeCities();
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port; the server counts every request and answers 500, so a fetch
        // that got through would still store nothing.
        HttpServer counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        counter.createContext("/", exchange -> { requests.incrementAndGet(); exchange.sendResponseHeaders(500, -1); exchange.close(); });
        counter.start();
        String url = "http://127.0.0.1:" + counter.getAddress().getPort();
        // Points the app's forecast hosts at the counting server, so any request the job makes is
        // counted.
        System.setProperty("weatheradvanced.hosts", "api.darksky.net=" + url + ",weather-service.example=" + url + "/");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi_only_updates", true).commit();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Leaves only a connected mobile network active, which the wifi-only preference must
        // refuse.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);

        runScheduledJob();
        // The condition never holds, so this just waits the full ten seconds for any late request.
        waitFor(() -> false);
        counter.stop(0);
        assertEquals(0, requests.get());
    }

    /** Stores one city and returns it as stored. */
    CityWeather storeOneCity() throws Exception {
        AppStart.startStandIns();
        AppStart.storeCity("Oslo", 59.91, 10.75);
        return stored().get(0);
    }

    Notification notification(int id) throws InterruptedException {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    /** Stores one city whose current icon is "snow", with "Snow" ticked in the alert conditions. */
    void storeSnowWithSnowTicked() throws Exception {
        CityWeather city = storeOneCity();
        city.getCurrentWeather().setIcon("snow");
        // Saving the changed icon and waiting for its id ensures the snow condition is stored
        // before the alert check.
        WeatherViewModel.fetchWeather(viewModel, city);
        assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof Long);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("selected_alert_conditions", "snow").commit();
    }

    @Test
    public void aRefreshWithItsCurrentConditionTickedPostsTheAlert() throws Exception {
        storeSnowWithSnowTicked();
        // The cities are loaded the way the update does at its end, through BackgroundUpdater.
        new BackgroundUpdater(context).viewModel.loadSavedLocation();
        // notification waits up to ten seconds for the notification and returns null if it never
        // appears.
        Notification alert = notification(210);
        assertEquals("CHANNEL_ADV_ALERT", alert.getChannelId());
        assertEquals(context.getString(R.string.snow), alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notification_alert, alert.getSmallIcon().getResId());
        // No tone picked: the channel keeps the default sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, context.getSystemService(NotificationManager.class).getNotificationChannel("CHANNEL_ADV_ALERT").getSound());
        // The alert text begins with the city name and a separator.
        assertTrue(alert.extras.getString(Notification.EXTRA_TEXT).startsWith("Oslo - "));
    }

    @Test
    public void withWeatherAlertsOffARefreshPostsNoAlert() throws Exception {
        storeSnowWithSnowTicked();
        // Only enableAlert changes; snow stays ticked, so this switch alone must stop the alert.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enableAlert", false).commit();
        new BackgroundUpdater(context).viewModel.loadSavedLocation();
        assertNull(notification(210));
    }

    @Test
    public void withoutDailyDataANightIconMeansNight() {
        // With an empty daily list, the night icon alone has to decide, and isActiveNow must
        // return false.
        CityWeather city = new Gson().fromJson("{\"currently\":{\"icon\":\"clear-night\",\"summary\":\"Clear\"},\"daily\":{\"data\":[]}}", CityWeather.class);
        assertFalse(CalendarHelper.isActiveNow(city, TimeZone.getTimeZone("UTC")));
    }

    @Test
    public void theStatusBarShowsTheCurrentTemperature() throws Exception {
        CityWeather city = storeOneCity();
        new BackgroundUpdater(context).viewModel.loadSavedLocation();
        Notification temperature = notification(200);
        // The title before " - " is the temperature cut to an integer plus a degree sign, so 3.7
        // gives "3°" and -2.5 gives "-2°".
        assertEquals((int) city.getCurrentWeather().getTemperature() + "\u00b0", temperature.extras.getString(Notification.EXTRA_TITLE).split(" - ")[0]);
    }

    @Test
    public void theBatteryLevelAndStatusAreCachedForTheWidgets() {
        // The receiver that the app's start registered gets the battery broadcast.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling the main looper delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsStore settings = new SettingsStore(context, 9);
        // Level 45 on a scale of 50 is cached as a percentage: 45 * 100 / 50 = 90.
        assertEquals(90, settings.getBatteryLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, settings.getBatteryStatus());
    }

    @Test
    public void aLaterPullThatSkipsEveryCityStillStopsTheSpinner() throws Exception {
        AppStart.startStandIns();
        storeCities();
        MainActivity main = (MainActivity) AppStart.start(AppStart.launcherIntent());
        // The first pull refreshes the two old cities, the second finds every city fresh.
        for (int pull = 0; pull < 2; pull++) {
            // Each pull must end with the spinner stopped, even when every city is skipped and
            // nothing is fetched.
            main.onRefresh();
            assertTrue(waitFor(() -> !main.swipeRefresh.isRefreshing()));
        }
    }

    @Test
    public void aForcedUpdateOfflineTellsWhy() {
        // A null active network means the app sees no connection at all.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The broadcast is limited to the app's own package.
        context.sendBroadcast(new Intent("com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
