/*
 * Checks the 2x1 and 4x1 widget providers end to end under Robolectric. Before each test, Oslo at
 * 3 degrees and Lima at 20 are saved and loaded through the app's own tasks and added to the
 * shared SettingsStore list that the widgets read. Each test places a widget with the shadow
 * AppWidgetManager and sends it an update and then a rotate broadcast. After each broadcast it
 * waits for the shared executor and the main looper to drain, then reads the drawn views and the
 * tap PendingIntent. The calendar widget also reads events from a fake calendar provider backed by
 * a static row list that the test fills.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import weather.CalendarHelper;
import weather.LoadTask;
import weather.RefreshViewModel;
import weather.SaveTask;
import weather.WeatherLoadListener;
import weather.WeatherViewModel;

/** The 2x1 and 4x1 home-screen widgets: each shows a stored city, rotates to the next and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class Widgets2x1And4x1Test {
    /**
     * Column names of the rows the fake provider returns; each row in events must give its values
     * in this order: id, title, location, begin, end, all-day flag and calendar id.
     */
    private static final String[] EVENT_COLUMNS = {"event_id", "title", "eventLocation", "begin", "end", "allDay", "calendar_id"};
    /**
     * Static so that the provider, which Robolectric creates itself, and the test share the same
     * rows; it outlives each test, so a test must clear it before filling it.
     */
    private static final List<Object[]> events = new ArrayList<>();
    private Application app;
    private AppWidgetManager manager;

    /** The calendar provider's instances, as the widget queries them. */
    public static class CalendarInstances extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order and returns every stored row, so
         * the widget sees events in exactly the order the test added them.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(EVENT_COLUMNS);
            for (Object[] row : events) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void storeTwoCities() throws Exception {
        // Resets before as well as after, so a test never starts on state left by an earlier test
        // in the same JVM.
        resetApp();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Collects whatever the load task reports; onError throws, so a failed save or load fails
        // the setup at once.
        List<Object> loaded = new ArrayList<>();
        WeatherViewModel store = new WeatherViewModel(app);
        store.listener = new WeatherLoadListener() {
            public void onListLoaded(List values) { loaded.addAll(values); }
            public void onCountLoaded(int count) { }
            public void onUpdated() { }
            public void onError(String message) { throw new AssertionError(message); }
            public void onComplete(long id) { }
        };
        // The tasks touch Room, so each one runs on its own thread and is joined before the next
        // starts; this keeps Oslo saved before Lima, which is why Oslo is the first city the
        // widget shows.
        offMainThread(new SaveTask(store, city("Oslo", 3), 1));
        offMainThread(new SaveTask(store, city("Lima", 20), 1));
        offMainThread(new LoadTask(store, 0));
        // what the activity does with the loaded list
        for (Object city : loaded) SettingsStore.getInstance().cityWeathers.add((CityWeather) city);
    }

    @After
    public void resetApp() {
        // widgetEntries is cleared separately so a rotated widget's page index from one test
        // cannot leak into the next test's checks on entry 0.
        AppStart.resetApp();
        SettingsStore.getInstance().widgetEntries.clear();
    }

    /**
     * Builds a minimal city with one current reading and a single empty day, enough for the
     * widgets to draw; a temperature of 3 is later shown as "3°C".
     */
    private static CityWeather city(String name, double temperature) {
        CityWeather city = new CityWeather(0);
        city.setLocationName(name);
        city.setLocationAddress(name);
        city.setTimezone("UTC");
        CurrentWeather current = new CurrentWeather(0);
        current.setTemperature(temperature);
        current.setIcon("clear-day");
        current.setSummary("Clear");
        city.setCurrentWeather(current);
        DailyWeather daily = new DailyWeather(0);
        daily.setData(Arrays.asList(new DayWeather(0)));
        city.setDailyWeather(daily);
        return city;
    }

    /**
     * Starts the task on a new thread and waits for it, so the caller sees its results as if the
     * task had run synchronously.
     */
    private static void offMainThread(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
    }

    // Lets the widget-row reads and writes and the redraws they post run out.
    private static void settle() throws Exception {
        // Each round submits an empty task to the shared executor and waits up to ten seconds for
        // it, then runs everything posted to the main looper; five rounds give chains of
        // background read, redraw and write room to finish, and a stuck executor makes get throw a
        // TimeoutException.
        for (int i = 0; i < 5; i++) {
            RefreshViewModel.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void send(Class<? extends AppWidgetProvider> type, Intent intent) throws Exception {
        // the system builds a new receiver for each broadcast
        type.newInstance().onReceive(app, intent);
        // Settling after every broadcast lets callers assert on the views as soon as send returns.
        settle();
    }

    private String text(int widgetId, int viewId) {
        // Reads the text from the RemoteViews the shadow manager last applied for that widget; the
        // view id must belong to a TextView in that layout.
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Places the widget, updates it, rotates it and checks the city, temperature and tap intent. */
    private int placeAndRotate(Class<? extends AppWidgetProvider> type, int layout, int cityView, int temperatureView) throws Exception {
        // createWidget registers a new widget id for the provider class with the given layout.
        int id = shadowOf(manager).createWidget(type, layout);
        // The first update shows the first stored city, Oslo, and its tap intent opens page 0.
        send(type, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertEquals("Oslo", text(id, cityView));
        assertEquals("3°C", text(id, temperatureView));
        assertEquals(0, pageOfTap(id));

        // The rotate action names the widget id in the extra so the provider knows which widget to
        // advance.
        send(type, new Intent("com.drabeto.weatheradvanced.ROTATE_CITY").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("Lima", text(id, cityView));
        assertEquals("20°C", text(id, temperatureView));
        // the widget row read back from the database holds the second city
        assertEquals(id, SettingsStore.getInstance().widgetEntries.get(0).getWidgetId());
        // Page index 1 is Lima's position in the two-city list; only one widget is placed per
        // test, so its row is entry 0.
        assertEquals(1, SettingsStore.getInstance().widgetEntries.get(0).getPageIndex());
        assertEquals(1, pageOfTap(id));
        return id;
    }

    private int pageOfTap(int widgetId) {
        // Must match the widget's own intent in component and package so that FLAG_NO_CREATE finds
        // its PendingIntent; the request code is the widget id, so each widget has its own.
        Intent splash = new Intent(app, Splash.class).setPackage("com.drabeto.weatheradvanced");
        PendingIntent tap = PendingIntent.getActivity(app, widgetId, splash, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_NO_CREATE gives null when no matching intent was registered, so a missing tap
        // intent fails here; -1 means the intent carries no PageIndex extra.
        return shadowOf(tap).getSavedIntent().getIntExtra("PageIndex", -1);
    }

    @Test
    public void widget2x1ShowsAndRotatesCities() throws Exception {
        placeAndRotate(Widget2x1.class, R.layout.widget_2x1, R.id.widget_city, R.id.widget_temperature);
    }

    @Test
    public void widget4x1ShowsAndRotatesCities() throws Exception {
        placeAndRotate(Widget4x1.class, R.layout.widget_4x1, R.id.weather_city_name, R.id.weather_temperature);
    }

    @Test
    public void widget4x1CurShowsAndRotatesCities() throws Exception {
        placeAndRotate(Widget4x1Cur.class, R.layout.widget_4x1_cur, R.id.cityTitle, R.id.cityTemperature);
    }

    @Test
    public void widget4x1CalShowsCitiesAndTheNextEvents() throws Exception {
        // The permission is granted and the fake provider registered under the calendar authority
        // before the widget is placed, so its first update can already query events.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(CalendarInstances.class, CalendarContract.AUTHORITY);
        // Adds one timed event starting in an hour and one all-day event (flag 1) starting a day
        // later, both in calendar 1.
        long hour = 3600000L, now = System.currentTimeMillis();
        events.clear();
        events.add(new Object[]{1L, "Dentist", "Main street", now + hour, now + 2 * hour, 0, 1L});
        events.add(new Object[]{2L, "Holiday", "Beach", now + 24 * hour, now + 48 * hour, 1, 1L});
        int id = placeAndRotate(Widget4x1Cal.class, R.layout.widget_4x1_v22, R.id.app_widget4x1_big_city_name, R.id.app_widget4x1_big_current_temp);
        // The first event's date line shows its location here, and the events keep the order the
        // fake provider returns.
        assertEquals("Dentist", text(id, R.id.widget_event1_title));
        assertEquals("Main street", text(id, R.id.widget_event1_date));
        assertEquals("Holiday", text(id, R.id.widget_event2_title));

        // With no rows, the next update puts the empty-calendar text on the first line and blanks
        // the second title instead of keeping the old events.
        events.clear();
        send(Widget4x1Cal.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertEquals(app.getString(R.string.no_event_scheduled_text), text(id, R.id.widget_event1_date));
        assertEquals("", text(id, R.id.widget_event2_title));
    }

    @Test
    public void eventTimesSayTodayOrTomorrowOnlyForThoseDays() {
        // The start of next month must not be labelled today, while a time one day ahead must
        // start with the tomorrow label; each event lasts one hour and is not all-day.
        CalendarHelper helper = new CalendarHelper(app, 1);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        long hour = 3600000L;
        assertFalse(helper.formatEventTime(nextMonth.getTimeInMillis(), nextMonth.getTimeInMillis() + hour, false).startsWith(app.getString(R.string.today)));
        assertTrue(helper.formatEventTime(tomorrow.getTimeInMillis(), tomorrow.getTimeInMillis() + hour, false).startsWith(app.getString(R.string.tomorrow)));
    }
}
