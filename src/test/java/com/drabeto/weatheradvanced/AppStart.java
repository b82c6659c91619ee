/*
 * Starts the app under Robolectric as a launcher would, and reports the first screen that stops
 * starting others. It also has helpers that other tests call: they fill the database through the
 * app's own WeatherViewModel, drive the main looper, and reset the app between tests. Local
 * forecast and geocoding servers start first, so that stored places and refreshes never leave the
 * machine. The helpers share static state: the WeatherDatabase instance and the SettingsStore
 * cache.
 */
package com.drabeto.weatheradvanced;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;
import com.drabeto.weatheradvanced.view.MainActivity;
import server.ForecastServer;
import server.GeocodingServer;
import weather.AddressLocation;
import weather.WeatherLoadListener;
import weather.WeatherViewModel;

/**
 * The program's start command. Robolectric is the host here: this starts the manifest's launcher
 * activity the way a launcher does (ACTION_MAIN, CATEGORY_LAUNCHER, a new task), lets it hand off
 * to the screens it starts, prints the screen that shows with its visible texts and saves a PNG of
 * its window to target/screen.png. It first starts the forecast and geocoding stand-ins
 * (stubs/server) on 127.0.0.1 and points the app at them.
 *
 *     mvn -B test -Dtest=AppStart [-Dstart.places="Berlin;Paris"] [-Dstart.pageIndex=N] [-Drobolectric.graphicsMode=NATIVE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The order matters. The servers come first because storing a place fetches its forecast, and
     * the places are stored before launch so the first screen shows them.
     */
    @Test
    public void start() throws Exception {
        startStandIns();
        // An unset property splits into one empty name, which is skipped; "Berlin; Paris" gives
        // two trimmed names.
        for (String place : System.getProperty("start.places", "").split(";"))
            if (!place.isBlank())
                storePlace(place.trim());
        Intent intent = launcherIntent();
        // A value that is not an integer stops the run with NumberFormatException.
        if (System.getProperty("start.pageIndex") != null)
            intent.putExtra("PageIndex", Integer.parseInt(System.getProperty("start.pageIndex")));
        // The result is the activity that shows last, or the intent of a screen that could not be
        // built.
        Object shown = start(intent);
        System.out.println(describe(shown));
        if (shown instanceof Activity) {
            // The path is relative to the working directory, which is the module directory under
            // Maven.
            File png = new File("target/screen.png");
            savePng((Activity) shown, png);
            System.out.println("Window saved to " + png.getAbsolutePath());
        }
    }

    /** Starts the stand-in servers on free ports of 127.0.0.1 and points the app's hosts at them. */
    public static void startStandIns() throws Exception {
        // Port 0 leaves the choice of port to the system, and the port actually bound is read
        // back.
        String forecast = "http://127.0.0.1:" + ForecastServer.start(0).getAddress().getPort();
        String geocoder = "http://127.0.0.1:" + GeocodingServer.start(0).getAddress().getPort();
        // The property holds host=address pairs separated by commas. The second pair ends in a
        // slash, as the app's base URL for that host does.
        System.setProperty("weatheradvanced.hosts", "api.darksky.net=" + forecast
                + ",weather-service.example=" + forecast + "/,nominatim.openstreetmap.org=" + geocoder);
    }

    /**
     * Stores a place the way Manage locations adds one: the app's WeatherViewModel looks the name
     * up with the geocoder and saves the place with its forecast.
     */
    public static void storePlace(String name) throws Exception {
        // A null location makes WeatherViewModel add the first place the geocoder finds for the
        // name.
        store(viewModel -> viewModel.geocodeAndFetch(null, name), name);
    }

    /** Stores a place at a position with its forecast, through the app's WeatherViewModel. */
    public static void storeCity(String name, double latitude, double longitude) throws Exception {
        AddressLocation place = new AddressLocation(name);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.shortAddress = name;
        place.fullAddress = name;
        // requestForecast adds a new location without a name lookup, so the position and names are
        // exactly the ones given.
        store(viewModel -> viewModel.requestForecast(place), name);
    }

    /** A listener that records every answer of a WeatherViewModel into heard, in order. */
    public static WeatherLoadListener recordInto(java.util.Collection<Object> heard) {
        // Each kind of answer is added in its own form: lists, Integer counts, tagged strings and
        // Long ids. A test can then tell them apart in the collection.
        return new WeatherLoadListener() {
            public void onListLoaded(List values) { heard.add(values); }
            public void onCountLoaded(int count) { heard.add(count); }
            public void onUpdated() { heard.add("updated"); }
            public void onError(String message) { heard.add("error " + message); }
            public void onComplete(long id) { heard.add(id); }
        };
    }

    private static void store(java.util.function.Consumer<WeatherViewModel> request, String name) throws Exception {
        // The queue is thread-safe, because the answers can come from network or pool threads and
        // not only from the main looper.
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        WeatherViewModel viewModel = new WeatherViewModel(RuntimeEnvironment.getApplication());
        // Only an error or a completion ends the wait. Other answers are ignored.
        viewModel.listener = new WeatherLoadListener() {
            public void onListLoaded(List values) {}
            public void onCountLoaded(int count) {}
            public void onUpdated() {}
            public void onError(String message) { results.add("error: " + message); }
            public void onComplete(long id) { results.add(id); }
        };
        request.accept(viewModel);
        Object result = null;
        // Runs up to 300 rounds. Each round idles the main looper, so posted callbacks can run,
        // and then polls for up to 50 ms. That gives about 15 seconds of polling before giving up.
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(50, TimeUnit.MILLISECONDS);
        }
        // A timeout leaves null and a failure leaves an "error:" string. Either one fails with its
        // value in the message, and any Long id counts as stored.
        if (!(result instanceof Long))
            throw new AssertionError(name + " was not stored: " + result);
    }

    /** Lets the main looper run what is posted, its clock included. */
    public static void idle() {
        // Moves the looper's clock forward one second and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** resetApp under the name the locations test calls. */
    public static void closeDatabase() {
        resetApp();
    }

    /** Around a test: lets the app's background work end, then empties its data. */
    public static void resetApp() {
        // Ten rounds, each one second of looper time and 50 ms of real time. Main-thread posts and
        // background threads both get a chance to finish before the data is removed.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The database is closed and its static reference dropped before the file is deleted. The
        // next test then opens a new database and does not reuse a handle to the deleted file.
        if (WeatherDatabase.instance != null) {
            WeatherDatabase.instance.close();
            WeatherDatabase.instance = null;
        }
        RuntimeEnvironment.getApplication().deleteDatabase("WeatherAdvancedDatabase");
        // The cache is a singleton, so without this, cities from one test would still be listed in
        // the next.
        SettingsStore.getInstance().cityWeathers.clear();
    }

    /** The current temperature of the stored city at index, as the main screen formats it. */
    public static String temperature(MainActivity main, int index) {
        CityWeather city = SettingsStore.getInstance().cityWeathers.get(index);
        // Reads the cache and not the database. The index must already be loaded, and the unit is
        // the one main's preferences hold.
        return SettingsStore.formatTemperature(city.getCurrentWeather().getTemperature(), main.prefStore.getTemperatureUnit());
    }

    /** What a launcher sends: the launcher activity that the manifest names. */
    public static Intent launcherIntent() {
        // setPackage limits the lookup to this app's own launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The explicit class gives build a component to load, and NEW_TASK matches what a launcher
        // sends.
        return intent.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Starts the intent's activity and every activity that it and its followers start, letting
     * the main looper's clock and the background threads run, until no further screen is
     * started. Returns the last activity, or the last started intent whose class can't be had.
     */
    public static Object start(Intent intent) throws Exception {
        // Providers must exist before the first activity is created, as they do on a device.
        createProviders();
        Activity activity = build(intent);
        while (true) {
            Intent next = null;
            // Each round moves the looper's clock forward 200 ms and sleeps 20 ms of real time.
            // After 40 rounds, about 8 seconds of looper time, it stops waiting on an activity
            // that is still open. An activity that is finishing gets up to 100 rounds to hand off,
            // because it may start its follower late.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                // This takes the intent off Robolectric's record, so the same start is never seen
                // twice.
                next = shadowOf(activity).getNextStartedActivity();
                // A permission request goes to the system's dialog, not to a screen of the app.
                if (next != null && next.getComponent() == null)
                    next = null;
                if (next == null && !activity.isFinishing() && i >= 40)
                    break;
            }
            // No new screen was started, so the current activity is the one shown.
            if (next == null)
                return activity;
            try {
                // The built activity becomes the one whose starts the next pass watches.
                activity = build(next);
            } catch (ClassNotFoundException e) {
                // The class is not on the classpath, so the intent is returned to be described by
                // name.
                return next;
            }
        }
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts and
     * Robolectric does not (Picasso's gives Picasso.get() its context).
     */
    public static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every listed provider class must load and extend ContentProvider, or the start stops
        // with an exception.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
    }

    public static Activity build(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. An implicit intent has none, and would fail here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views exist to be read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen's name and title, then each text shown on it. */
    public static String describe(Object shown) {
        // An intent that could not be built is described only by its class name.
        if (!(shown instanceof Activity))
            return "Screen: " + ((Intent) shown).getComponent().getShortClassName() + " (started, not built here)";
        Activity activity = (Activity) shown;
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView()))
            out.append("\n  ").append(text);
        return out.toString();
    }

    /**
     * Walks the tree depth first in child order, so the texts appear in the order of the view
     * tree.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Shown and on the screen: a pager's neighbouring pages are laid out beside it.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a window that was never laid out gives a 1×1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory if the build has not already made it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the saved file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
