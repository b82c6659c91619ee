/*
 * Sets up one placed widget of a given provider over fixed data, then sends it broadcasts and
 * reads back what it drew. The constructor fills the shared SettingsStore with two cities built by
 * city, empties its widget entries and registers a calendar provider with two upcoming events.
 * send and settle call the provider's onReceive, then wait for the view model's executor and the
 * main looper. shown searches the widget's view tree for text, and tappedPage recovers the page a
 * tap would open. checkCityJobs and checkEnforce bundle the checks that several widget tests
 * share.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import app.widget.CityEntry;

import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import weather.RefreshViewModel;

/**
 * One placed widget with two stored cities (Paris 61°, Oslo 73°; cloud cover 40%, humidity 67%,
 * pressure 1011.2, dew point -3) and, for the calendar widgets,
 * two calendar events; it sends the widget its broadcasts and reads what the widget drew.
 */
final class WidgetRig {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final AppWidgetProvider widget;
    final int widgetId;
    /**
     * The calendar provider serving the widget's queries, kept so a test can change its first
     * event.
     */
    final Events events;

    WidgetRig(AppWidgetProvider widget, int layout) {
        this.widget = widget;
        // Grants the calendar permission before registering the provider, so the widget's queries
        // reach it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        events = Robolectric.setupContentProvider(Events.class, "com.android.calendar");
        // SettingsStore.getInstance() is shared across tests. Both lists are cleared before the
        // two cities are added and before the widget is created, so no earlier test's entries
        // remain.
        SettingsStore.getInstance().cityWeathers.clear();
        SettingsStore.getInstance().cityWeathers.add(city("Paris", 61));
        SettingsStore.getInstance().cityWeathers.add(city("Oslo", 73));
        SettingsStore.getInstance().widgetEntries.clear();
        // Creates the widget with the given layout. Every broadcast and read-back here addresses
        // the returned id.
        widgetId = shadowOf(manager).createWidget(widget.getClass(), layout);
        // Placed widgets are of an installed provider, which the app's redraw requests address.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, widget.getClass());
        shadowOf(manager).addInstalledProvider(info);
    }

    static CityWeather city(String name, int temperature) {
        // Seconds since the epoch, which is how the JSON's time fields are given.
        long now = System.currentTimeMillis() / 1000;
        StringBuilder hours = new StringBuilder();
        StringBuilder days = new StringBuilder();
        // 48 hourly entries one hour apart; the third, for example, is at now + 7200. The first
        // gets no leading comma, so the array stays valid JSON.
        for (int i = 0; i < 48; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"time\":").append(now + 3600L * i)
                    .append(",\"icon\":\"rain\",\"temperature\":40}");
        }
        // 8 daily entries one day apart. Each has sunrise at now and sunset ten hours later, at
        // now + 36000.
        for (int i = 0; i < 8; i++) {
            days.append(i == 0 ? "" : ",").append("{\"time\":").append(now + 86400L * i)
                    .append(",\"icon\":\"rain\",\"temperatureHigh\":45,\"temperatureLow\":35,\"sunriseTime\":")
                    .append(now).append(",\"sunsetTime\":").append(now + 36000).append('}');
        }
        // Only the current temperature differs between cities. Cloud cover 0.4 and humidity 0.67
        // are the fractions behind the 40% and 67% above.
        CityWeather city = new Gson().fromJson("{\"timezone\":\"UTC\",\"currently\":{\"time\":" + now
                + ",\"icon\":\"clear-day\",\"summary\":\"Clear\",\"temperature\":" + temperature
                + ",\"windSpeed\":3,\"windBearing\":90,\"cloudCover\":0.4,\"humidity\":0.67,\"pressure\":1011.2,\"dewPoint\":-3},\"hourly\":{\"data\":[" + hours
                + "]},\"daily\":{\"data\":[" + days + "]},\"flags\":{}}", CityWeather.class);
        // Name and address are set to the same text.
        city.setLocationName(name);
        city.setLocationAddress(name);
        return city;
    }

    /** Sends the widget a broadcast and lets its view model's thread and the main looper finish. */
    void send(Intent intent) throws Exception {
        // Calls onReceive directly with the application as context; settle then waits for what the
        // call started.
        widget.onReceive(app, intent);
        settle();
    }

    /** Lets the widget's view model thread and the main looper finish what they were given. */
    void settle() throws Exception {
        // Each round waits on an empty task submitted to the view model's executor, then idles the
        // main looper. Six rounds give work that passes back and forth between the two several
        // turns to finish.
        for (int i = 0; i < 6; i++) {
            RefreshViewModel.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    boolean shows(String start) {
        return shown(start) != null;
    }

    /** The widget's text that starts with start, or null. */
    TextView shown(String start) {
        // Searches the view the manager's shadow holds for this widget.
        return shown(shadowOf(manager).getViewFor(widgetId), start);
    }

    /**
     * Depth-first: the view itself is checked before its children, and the first match in child
     * order wins.
     */
    private static TextView shown(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        // The loop condition doubles as the type check, so a view that is not a group runs no
        // rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page that a tap on the widget opens Splash at (request code = widget id). */
    int tappedPage() {
        // Must build the same intent the widget used for its tap. PendingIntent matching compares
        // package and class but not extras.
        Intent open = new Intent().setPackage(app.getPackageName()).setClass(app, Splash.class);
        // FLAG_NO_CREATE only looks up a pending intent already made with request code widgetId.
        // Its saved intent carries the page, or -1 without the extra.
        PendingIntent tap = PendingIntent.getActivity(app, widgetId, open,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return shadowOf(tap).getSavedIntent().getIntExtra("PageIndex", -1);
    }

    /** Update draws the first city and a tap opens it; ROTATE_CITY moves to the second and stores it. */
    void checkCityJobs(String... events) throws Exception {
        // Each event title passed in must appear after the first draw, alongside Paris at 61.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertTrue(shows("Paris") && shows("61"));
        assertEquals(0, tappedPage());
        for (String event : events) {
            assertTrue(event, shows(event));
        }
        // The stored entry before rotation, kept to show that the rotation replaced it.
        CityEntry before = SettingsStore.getInstance().widgetEntries.get(0);
        // Addressed to this widget through the appWidgetId extra.
        send(new Intent("com.drabeto.weatheradvanced.ROTATE_CITY").putExtra("appWidgetId", widgetId));
        assertTrue(shows("Oslo") && shows("73"));
        // Page 1 is Oslo, the second stored city.
        assertEquals(1, tappedPage());
        // The rows were read back from the database after the save.
        CityEntry after = SettingsStore.getInstance().widgetEntries.get(0);
        assertNotSame(before, after);
        assertEquals(1, after.getPageIndex());
    }

    /** Empties and closes the app's database (the view-model factory keeps the first test's application). */
    static void closeDatabase() throws Exception {
        // Runs on the view model's executor and blocks until the task is done.
        RefreshViewModel.executor.submit(() -> {
            // Nothing to do if no test opened the database. After closing, the static field is
            // cleared so it no longer holds the closed instance.
            if (WeatherDatabase.instance != null) {
                WeatherDatabase.instance.clearAllTables();
                WeatherDatabase.instance.close();
                WeatherDatabase.instance = null;
            }
        }).get();
    }

    /** ENFORCE_WIDGET_UPDATE asks the service for fresh forecasts. */
    void checkEnforce() throws Exception {
        // Asks for the refresh of page 0.
        send(new Intent("com.drabeto.weatheradvanced.ENFORCE_WIDGET_UPDATE").putExtra("PageIndex", 0));
        boolean sent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Scans every broadcast sent so far; |= keeps the flag set once any one has the
            // service action.
            sent |= "com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE".equals(intent.getAction());
        }
        assertTrue(sent);
    }

    /** The calendar provider with two events in the coming hours. */
    public static class Events extends ContentProvider {
        /**
         * Read on each query, so a change to it shows on the widget's next query.
         */
        String first = "Dentist";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Milliseconds here, unlike the seconds in city: Dentist runs from one to two hours
            // from now, and Concert from three to four.
            long now = System.currentTimeMillis();
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, first, "Main St", now + 3600000, now + 7200000, 0, 1});
            cursor.addRow(new Object[] {2, "Concert", "Hall", now + 10800000, now + 14400000, 0, 1});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
