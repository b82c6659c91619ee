/*
 * Application subclass that builds the shared objects when the process starts: a SettingsStore and
 * a CalendarHelper kept as public fields, a content observer on calendar events, and then a
 * TaskRunner run in place. Permission results only trigger a refresh through that same
 * SettingsStore. This depends on onCreate having run first, which Android ensures for the
 * Application before other components are created.
 */
package com.drabeto.weatheradvanced.control;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import app.messaging.SettingsStore;
import app.runnables.TaskRunner;
import weather.CalendarHelper;
import weather.SettingsObserver;

/**
 * The application: at start it registers the WeatherReceiver, schedules the update job and sends
 * the app-start broadcast (TaskRunner kind 8). It also takes the results of the permission
 * notifications' request screen.
 */
public class AppContext extends Application implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "AppContext";
    // An empty value lets the geocoder pick a browser-like user agent.
    public static String customUserAgent = "";

    public Intent startIntent;
    public IntentFilter intentFilter;
    public SettingsStore settings;
    public CalendarHelper calendarHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new SettingsStore(this, 11);
        calendarHelper = new CalendarHelper(this, 1);
        // A changed calendar event redraws the widgets that list the events.
        getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, new SettingsObserver(this, new Handler()));
        // run() is called directly, not posted, so its work finishes on the main thread before
        // onCreate returns.
        new TaskRunner(this, 8).run();
    }

    /**
     * requestCode, permissions and grantResults are all ignored: every result, granted or denied,
     * leads to the same requestRefresh(false).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The widgets are redrawn, so that what a granted permission allows (location, calendar
        // events) shows.
        settings.requestRefresh(false);
    }
}
